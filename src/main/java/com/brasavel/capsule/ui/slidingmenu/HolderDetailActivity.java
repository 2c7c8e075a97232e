/*
 * Shows and edits the profile of the holder returned by App.getHolder: name, birthday, gender,
 * height, weight, grade, avatar and location frequency. onCreate first fills the screen from a
 * text cache in SharedPreferences. getHolderDetail then loads the server copy, redraws the screen,
 * rewrites the cache entry and updates the local DB when the name or frequency differ. Admins edit
 * fields and press save, which sends an UpdateHolderDetailRequest and, on success, updates the DB,
 * broadcasts, and finishes with result 114. Frequency changes go straight to the server through
 * SWHttpApi, with this activity as the callback that stores them. mCurrentPhotoPath carries the
 * avatar file through the chooser, camera or picker, optional crop and createThum before save
 * reads it.
 */
package com.brasavel.capsule.ui.slidingmenu;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.it.capsule.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.bean.json.HolderDetailBean;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.imageUtils.BaseAlbumDirFactory;
import com.brasavel.capsule.imageUtils.ImageResizer;
import com.brasavel.capsule.service.message.GetHolderDetailRequest;
import com.brasavel.capsule.service.message.GetHolderDetailResponse;
import com.brasavel.capsule.service.message.UpdateHolderDetailRequest;
import com.brasavel.capsule.service.message.UpdateHolderDetailResponse;
import com.brasavel.capsule.support.http.ApiInt;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.support.http.ServiceApi;
import com.brasavel.capsule.support.http.ServiceApiImpl;
import com.brasavel.capsule.support.utils.JsonUtil;
import com.brasavel.capsule.support.utils.ToastUtil;
import com.brasavel.capsule.ui.FollowMemberActivity;
import com.brasavel.capsule.ui.widget.LocationFrequenyDialog;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.CommonUtils;
import com.brasavel.capsule.utils.DBAdapter;
import com.brasavel.capsule.utils.GetPathForKit;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two callback paths meet here. The xUtils RequestCallBack objects handle loading and saving the
 * profile. The BaseApi.Callback methods at the end of the class handle the SWHttpApi frequency and
 * location-code requests started from the frequency dialog.
 */
public class HolderDetailActivity extends MyBaseActivity implements BaseApi.Callback {

	private static final String TAG = HolderDetailActivity.class
			.getSimpleName();

	/**
	 * Request codes for startActivityForResult, each matched by one case in onActivityResult.
	 * PHOTO_PICK44 is used instead of PHOTO_PICK on KitKat and later, where the picked image
	 * arrives as a content URI rather than in the prepared output file.
	 */
	private static final int PHOTO_PICK_REQUEST_CODE = 110;
	private static final int PHOTO_PICK44_REQUEST_CODE = 111;
	private static final int PHOTO_CAPTURE_REQUEST_CODE = 101;

	/**
	 * Used for the chooser screen; its result code 2 starts the camera and 3 starts the picker.
	 */
	private static final int IMAGE_HEAD_PICK_REQUEST_CODE = 112;

	/**
	 * Keys for onSaveInstanceState. onCreate reads back only the image path; the ids are taken
	 * again from App.getHolder.
	 */
	public static final String SAVE_INSTANCE_HOLDERID = "instance_holder_id";
	public static final String SAVE_INSTANCE_MONITORID = "instance_monitor_id";
	public static final String SAVE_INSTANCE_IMAGE_PATH = "save_instance_image_path";

	/**
	 * Extras passed to IcapsooActivity when the number row is tapped.
	 */
	public static final String EXTRA_HOLDER_DETAIL_HOLDERID = "extra_holder_id";
	public static final String EXTRA_HOLDER_DETAIL_MONITORID = "extra_monitor_id";
	public static final String EXTRA_HOLDER_DETAIL_IMEI = "extra_imei";

	/**
	 * Path of the avatar file being prepared. It is set when the camera or picker is started,
	 * replaced by the thumbnail path once a result arrives, and set back to null on cancel. Save
	 * sends it as the avatar, or "" when it is null.
	 */
	private String mCurrentPhotoPath;

	private ImageButton btnBack;
	private Button btnSave;
	private long monitorId;
	private long holderId;
	private String imei;
	private RadioGroup radiogroup;
	private RadioButton radio_m, radio_w;
	/**
	 * Set by the radio listener to "male" or "woman". The save request reads the radio buttons
	 * directly, not this field.
	 */
	private String sex = "male";
	private EditText ed_height, ed_weight;
	private LinearLayout ll_height, ll_weight, ll_grade;
	private TextView tv_grade;
	private CheckBox ck_player;
	private RelativeLayout location_play_switch;
	/**
	 * Grade labels. gradeflag is an index into this array, and the index, not the label, is sent
	 * and cached.
	 */
	String[] grades;// 年级

	// view
	private LayoutView layoutView;

	/**
	 * Starts from the holder bean, then is replaced by the cached value and later by the server
	 * value. updateButton and the avatar click listener depend on it.
	 */
	private boolean isAdmin = false;

	private boolean needRefresh;
	/**
	 * Null until the server load succeeds. The birthday and frequency rows do nothing while it is
	 * null, so they stay inactive on cached data alone.
	 */
	HolderDetailBean holderDetailBean;
	private GetHolderDetailResponse response;
	/**
	 * The bean written to the DB on save and after frequency changes. Depending on which source
	 * came last, it is the App holder, a bean built from the cache, or a bean built from the
	 * server response.
	 */
	private HolderBean currentHolder;
	private ZProgressHUD hud;
	/**
	 * Holds this activity so the anonymous dialog listeners can pass the activity, not themselves,
	 * to SWHttpApi.
	 */
	private BaseApi.Callback callBack;
	/**
	 * Frequency code that save sends and that the DB gets after a frequency change: 0 save, 1
	 * normal, 2 high, 3 trace, 4 for the extra item.
	 */
	private int updateFreq;
	/**
	 * The launching intent, handed back unchanged with setResult(114) after a successful save.
	 */
	private Intent resultItent;

	private HolderBean bean = null;
	private SharedPreferences spf;
	private SharedPreferences.Editor editor;
	private String deviceType;

	/**
	 * Grade index sent on save. It stays 9 until the cache, the server or the grade dialog sets
	 * it; labels show only when the index is inside grades.
	 */
	private int gradeflag = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_holder_settings);
		bean = App.getHolder(this);
		// Grades must be loaded before getCacaheInfo and the server response index into them.
		grades = getResources().getStringArray(R.array.add_capsule_grade);
		monitorId = bean.getMonitorId();
		holderId = bean.getHolderId();
		deviceType = bean.getDevicetype();
		isAdmin = bean.getIsAdmin() == 1 ? true : false;
		imei = App.getHolder(this).getImei();
		// Until the cache or the server fills them, a save keeps the current holder's values.
		currentHolder = bean;
		updateFreq = bean.getFrequency();

		// Restores the photo path so a half-finished camera or crop round trip survives the
		// activity being recreated; initView then shows that file as the avatar.
		if (savedInstanceState != null) {
			mCurrentPhotoPath = savedInstanceState
					.getString(SAVE_INSTANCE_IMAGE_PATH);
		}
		hud = new ZProgressHUD(this);
		callBack = this;
		// initView must run before the cache and server code below, because both write into the
		// views it looks up.
		initView();
		setListen();
		// Only holders whose device type is "2" show the height, weight and grade rows; the values
		// are still sent on save either way.
		if (deviceType.equals("2")) {
			ll_height.setVisibility(View.VISIBLE);
			ll_weight.setVisibility(View.VISIBLE);
			ll_grade.setVisibility(View.VISIBLE);
		} else {
			ll_height.setVisibility(View.GONE);
			ll_weight.setVisibility(View.GONE);
			ll_grade.setVisibility(View.GONE);
		}
		resultItent = getIntent();
		// Cache format: entries joined by ";", each "holderId:" followed by comma-joined fields in
		// the order avatar, name, birthday, sim, isAdmin, frequency, isPlayswitch, monitorId,
		// imei, gender, height, weight, grade.
		spf = this.getSharedPreferences("holderdetail", MODE_PRIVATE);
		editor = spf.edit();
		// With a cached entry the screen fills at once, and getHolderDetail's onStart then skips
		// the loading dialog.
		if (isContainHolderId(spf.getString("detail", ""), holderId)) {
			String[] details = getContainHolderId(spf.getString("detail", ""),
					holderId).split(",");
			// String.split drops trailing empty fields. So an entry whose last values are empty
			// can come out shorter than 13 fields, and the 10 to 12 field case matches none of the
			// branches below.
			if (details.length > 6) {
				// An 8-field entry has no isPlayswitch. "0" is put in its place, so fields 6 and 7
				// become monitorId and imei, and gender, height, weight and grade are blank.
				if (details.length == 8)
					getCacaheInfo(details[0], details[1], details[2],
							details[3], details[4], details[5], "0", details[6],
							details[7], "", "", "", "");
				else if (details.length == 9) {
					// A 9-field entry has isPlayswitch but none of the fields that follow imei, so
					// those four are passed as empty strings.
					getCacaheInfo(details[0], details[1], details[2],
							details[3], details[4], details[5], details[6],
							details[7], details[8], "", "", "", "");
				} else if (details.length > 12) {
					// Full entry, for example "2015-03-02" as birthday, "true" as isAdmin, "1" as
					// frequency and "2" as grade. These put "true" into isAdmin, show the
					// normal-mode label and set gradeflag to 2.
					getCacaheInfo(details[0], details[1], details[2],
							details[3], details[4], details[5], details[6],
							details[7], details[8], details[9], details[10],
							details[11], details[12]);
				}
			}
		}
		// Runs even after the cache filled the screen, so server data replaces the cached values
		// when it arrives.
		getHolderDetail();
		// Only admins get the gender listener that shows the save button; others have the button
		// hidden and the group disabled.
		if (isAdmin) {
			radiogroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							switch (checkedId) {
							case R.id.radio_m:
								sex = "male";
								updateButton();
								break;
							case R.id.radio_w:
								sex = "woman";
								updateButton();
								break;
							default:
								break;
							}
						}
					});
		} else {
			btnSave.setVisibility(View.GONE);
			radiogroup.setEnabled(false);
		}
	}

	/**
	 * Builds currentHolder from cached text and fills the views. Values that were null when cached
	 * come back as the text "null", because string concatenation stored them that way.
	 */
	private void getCacaheInfo(String avatar, String name, String birthday,
			String sim, String isadmin, String fre, String isPlayswitch,
			String monitorid, String imei, String sex, String height,
			String weight, String grade) {
		currentHolder = new HolderBean();
		currentHolder.setAvatar(avatar);
		// Stays 0 when the cached frequency is not a number, so the label below then shows save
		// mode.
		int frequency = 0;
		try {
			frequency = Integer.parseInt(fre);
			currentHolder.setFrequency(frequency);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		currentHolder.setHolderId(holderId);
		currentHolder.setHolderName(name);
		// monitorId is parsed without a guard, unlike frequency, isPlayswitch and grade.
		currentHolder.setMonitorId(Integer.parseInt(monitorid));
		currentHolder.setSex(sex);
		currentHolder.setHeight(height);
		currentHolder.setWeight(weight);
		currentHolder.setGrade(grade);
		// updateFreq holds the current holder's frequency from onCreate, so the bean keeps it. The
		// label below uses the parsed cache value.
		currentHolder.setFrequency(updateFreq);

		// Gender rule shared with the server path: null, empty or "male" checks the male button,
		// and any other text checks the female one.
		if (sex != null && !sex.equals("") && !sex.equals("male")) {
			radio_w.setChecked(true);
		} else {
			radio_m.setChecked(true);
		}

		try {
			currentHolder.setIsPlayswitch(Integer.parseInt(isPlayswitch));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		currentHolder.setDevicetype(deviceType);
		currentHolder.setSim(sim);

		layoutView.name.setText(name);
		layoutView.birthday.setText(birthday);
		layoutView.icapsooNum.setText(sim);

		ed_height.setText(height);
		ed_weight.setText(weight);
		try {
			// A grade that does not parse leaves gradeflag and the label as they were.
			gradeflag = Integer.parseInt(grade);
			if (grades.length > gradeflag) {
				tv_grade.setText(grades[gradeflag]);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		// The cache holds the boolean as the text "true" or "false", so only "true" grants admin
		// here.
		isAdmin = isadmin.equals("true") ? true : false;
		this.imei = imei;
		if (isAdmin) {
			layoutView.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopupMenu();
				}
			});
		}
		Log.d(TAG, "----------------------------" + fre);
		// Maps the code to a label: 0 save, 1 normal, 2 high, 3 trace, and any other value the
		// extra mode.
		if (frequency == 0) {
			layoutView.locationHz.setText(getResources().getString(
					R.string.save_mode));
		} else if (frequency == 1) {
			layoutView.locationHz.setText(getResources().getString(
					R.string.normal_mode));
		} else if (frequency == 2) {
			layoutView.locationHz.setText(getResources().getString(
					R.string.hight_mode));
		} else if (frequency == 3) {
			layoutView.locationHz.setText(getResources().getString(
					R.string.trace_mode));
		} else {
			layoutView.locationHz.setText(getResources().getString(
					R.string.jsave_mode));
		}
		// The play switch row and checkbox are enabled only for admins.
		if (isAdmin) { // 管理者
			location_play_switch.setEnabled(true);
			ck_player.setEnabled(true);
			layoutView.relationship.setText(getResources().getString(
					R.string.admin_identity));
		} else {
			location_play_switch.setEnabled(false);
			ck_player.setEnabled(false);
			layoutView.relationship.setText(getResources().getString(
					R.string.follow_identify));
		}

		if (mCurrentPhotoPath == null) {
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Wires the back button and the save button. Save collects the current field values into one
	 * request, so every edit made on the screen is sent together.
	 */
	private void setListen() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 保存
				UpdateHolderDetailRequest request = new UpdateHolderDetailRequest();
				// The birthday is sent as shown, in the "year-MM-dd" form written by
				// showStartTimeDialog or as the server sent it.
				request.setBirthday(layoutView.birthday.getText().toString());
				request.setName(layoutView.name.getText().toString().trim());
				request.setId(holderId);
				request.setGender(radio_m.isChecked() ? "male" : "woman");
				request.setGrade("");
				request.setHeight(ed_height.getText().toString());
				request.setWeight(ed_weight.getText().toString());
				// This second setGrade replaces the "" above, so the grade index is what is sent.
				request.setGrade(gradeflag + "");
				request.setMonitorId(monitorId);

				// A non-null path is the thumbnail made by createThum; "" is sent when no new
				// picture was chosen.
				if (mCurrentPhotoPath != null) {
					request.setAvatar(mCurrentPhotoPath);
				} else {
					request.setAvatar("");
				}
				request.setFrequency(updateFreq + "");
				ServiceApi serviceApi = new ServiceApiImpl();
				serviceApi.updateHolderDetail(new RequestCallBack<String>() {

					// A separate progress dialog for the save, so it does not share state with hud
					// used by the frequency calls.
					ZProgressHUD mDailog = new ZProgressHUD(
							HolderDetailActivity.this);

					@Override
					public void onStart() {
						super.onStart();
						mDailog.setMessage(getResources().getString(
								R.string.submit));
						mDailog.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						mDailog.dismiss();
						Log.d(TAG, "-----------------------" + info.result);
						UpdateHolderDetailResponse response = JsonUtil.toBean(
								info.result,
								UpdateHolderDetailResponse.class);
						// The response is mapped by JsonUtil, and only isSuccess decides between
						// the success path and the failure toast.
						if (response.isSuccess()) {
							// The saved thumbnail is also stored locally as this holder's head
							// image whenever the file decodes.
							Bitmap bitMap = BitmapFactory
									.decodeFile(mCurrentPhotoPath);
							if (bitMap != null) {
								CommonUtils.saveHeadToLocal(bitMap, "",
										HolderDetailActivity.this, holderId);
							}
							ToastUtil
									.toastShort(
											HolderDetailActivity.this,
											getResources().getString(
													R.string.submit_succeed));
							DBAdapter db = new DBAdapter(
									HolderDetailActivity.this);
							db.open();

							// The DB row keeps the edited name and current frequency and is marked
							// as admin, since only admins can reach save.
							currentHolder.setHolderName(layoutView.name
									.getText().toString());
							currentHolder.setFrequency(updateFreq);
							currentHolder.setIsAdmin(1);
							currentHolder.setImei(imei);

							if (radio_m.isChecked()) {
								sex = "male";
							} else {
								sex = "womale";
							}
							currentHolder.setSex(sex);

							// With a new picture, the stored avatar is whatever the server
							// returned in "object", not the local path.
							if (mCurrentPhotoPath != null) {
								currentHolder
										.setAvatar(getImageVataer(info.result));
							}
							db.updateHolder(currentHolder);
							db.close();

							// Broadcast with flag 3 and the static MyDetailActivity.name let other
							// screens pick up the change before this one finishes.
							Intent intent = new Intent(
									"android.home.location.record");
							intent.putExtra("flag", 3);
							sendBroadcast(intent);
							MyDetailActivity.name = layoutView.name.getText()
									.toString();
							setResult(114, resultItent);
							finish();
						} else {
							ToastUtil
									.toastShort(
											HolderDetailActivity.this,
											getResources().getString(
													R.string.submit_failure));
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						mDailog.dismiss();
						ToastUtil
								.toastShort(
										HolderDetailActivity.this,
										getResources().getString(
												R.string.submit_failure));
					}
				}, request);
			}
		});
	}

	/**
	 * Reads the top-level "object" field of the save response as text; returns "" when the JSON
	 * cannot be parsed.
	 */
	private String getImageVataer(String json) {
		String avatar = "";
		try {
			JSONObject job = new JSONObject(json);
			avatar = job.opt("object").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return avatar;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Looks up the views, attaches their listeners, and sets the arrow drawables by admin state.
	 * Server data is not needed here, since the row listeners check holderDetailBean when tapped.
	 */
	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.back_button);
		btnSave = (Button) findViewById(R.id.save_button);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		radio_m = (RadioButton) findViewById(R.id.radio_m);
		radio_w = (RadioButton) findViewById(R.id.radio_w);
		ed_height = (EditText) findViewById(R.id.ed_height);
		ed_weight = (EditText) findViewById(R.id.ed_weight);
		ll_grade = (LinearLayout) findViewById(R.id.ll_grade);
		tv_grade = (TextView) findViewById(R.id.tv_grade);

		ll_height = (LinearLayout) findViewById(R.id.ll_height);
		ll_weight = (LinearLayout) findViewById(R.id.ll_weight);

		// Opens the grade list; the choice lands in gradeflag and tv_grade.
		ll_grade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowGradeDialog();
				updateButton();
			}
		});

		location_play_switch = (RelativeLayout) findViewById(R.id.location_play_switch);
		ck_player = (CheckBox) findViewById(R.id.ck_player);
		// Tapping the row flips the checkbox; the row is disabled for non-admins by the cache and
		// server code.
		location_play_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ck_player.setChecked(!ck_player.isChecked());
			}
		});
		layoutView = new LayoutView();
		layoutView.avatar = (ImageView) findViewById(R.id.avatar);

		// On recreation the restored photo path is shown straight away.
		if (mCurrentPhotoPath != null) {
			layoutView.avatar.setImageBitmap(BitmapFactory
					.decodeFile(mCurrentPhotoPath));
		}

		layoutView.name = (EditText) findViewById(R.id.name);
		// Name editing follows the holder bean's admin flag at creation time.
		if (App.getHolder(this).getIsAdmin() == 1) {
			layoutView.name.setEnabled(true);

		} else {
			layoutView.name.setEnabled(false);
		}
		
		// Taps and focus changes on the editable fields all call updateButton, which shows save
		// for admins.
		ed_height.setOnClickListener(Onfocusclick);
		ed_weight.setOnClickListener(Onfocusclick);
		layoutView.name.setOnClickListener(Onfocusclick);
		layoutView.name.setOnFocusChangeListener(focusChangeListener);
		ed_height.setOnFocusChangeListener(focusChangeListener);
		ed_weight.setOnFocusChangeListener(focusChangeListener);
		layoutView.birthday = (TextView) findViewById(R.id.birthday);
		layoutView.birthdayButton = (RelativeLayout) findViewById(R.id.birthday_button);
		// Opens the date picker only for an admin once the server load has set holderDetailBean.
		layoutView.birthdayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (holderDetailBean != null && holderDetailBean.isAdmin()) {
					showStartTimeDialog(layoutView.birthday);
					needRefresh = true;
					updateButton();
				}
			}
		});
		layoutView.icapsooNum = (TextView) findViewById(R.id.icapsoo_num);
		layoutView.icapsooNumButton = (RelativeLayout) findViewById(R.id.icapsoo_button);
		// Forwards the number, ids and admin flag to the number screen, then finishes this one so
		// the forwarded result goes past it.
		layoutView.icapsooNumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HolderDetailActivity.this,
						IcapsooActivity.class);
				intent.putExtra("extra_icapsoo_num",
						layoutView.icapsooNum.getText().toString());
				intent.putExtra(EXTRA_HOLDER_DETAIL_HOLDERID, holderId);
				intent.putExtra(EXTRA_HOLDER_DETAIL_IMEI, imei);
				intent.putExtra("isAdmin", isAdmin);
				intent.putExtra("holderId", holderId + "");
				// The number screen's result goes on to the summary that opened this screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				startActivity(intent);
				finish();
			}
		});
		layoutView.relationship = (TextView) findViewById(R.id.relationship);
		layoutView.memberFocusButton = (RelativeLayout) findViewById(R.id.member_focus);
		// Opens the follower list with no extras.
		layoutView.memberFocusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HolderDetailActivity.this,
						FollowMemberActivity.class);
				startActivity(intent);
			}
		});
		layoutView.locationHz = (TextView) findViewById(R.id.location_hz);
		// Shows the frequency dialog for admins once the server load has set holderDetailBean.
		// Each choice sends a request at once, without waiting for save.
		layoutView.locationHz.setOnClickListener(new View.OnClickListener() {
			String[] itemKeys = { getResources().getString(R.string.save_mode),
					getResources().getString(R.string.normal_mode),
					getResources().getString(R.string.hight_mode),
					getResources().getString(R.string.trace_mode) };

			@Override
			public void onClick(View v) {
				if (holderDetailBean != null && holderDetailBean.isAdmin()) {
					needRefresh = true;
					updateButton();

					View dialogView = getLayoutInflater().inflate(
							R.layout.view_dialog, null);
					final TextView superSaveItem = (TextView) dialogView
							.findViewById(R.id.jsd);
					final TextView saveItem = (TextView) dialogView
							.findViewById(R.id.sd);
					final TextView normalItem = (TextView) dialogView
							.findViewById(R.id.zc);
					final TextView highItem = (TextView) dialogView
							.findViewById(R.id.gao);
					final TextView traceItem = (TextView) dialogView
							.findViewById(R.id.zcms);

					// setCompoundDrawables draws nothing without bounds, so the bounds are set to
					// the drawable's minimum size first.
					Drawable drawable = getResources().getDrawable(
							R.drawable.ic_radiobutton_checked);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					// Marks the current choice in the dialog. 0 marks saveItem, 1 normalItem, 2
					// highItem, and any other value marks traceItem.
					if (updateFreq == 0) {
						saveItem.setCompoundDrawables(drawable, null, null, null);
					} else if (updateFreq == 1) {
						normalItem.setCompoundDrawables(drawable, null, null, null);
					} else if (updateFreq == 2) {
						highItem.setCompoundDrawables(drawable, null, null, null);
					} else {
						traceItem.setCompoundDrawables(drawable, null, null, null);
					}
					final LocationFrequenyDialog dialong = new LocationFrequenyDialog(
							HolderDetailActivity.this, R.style.dw_dialog,
							dialogView);
					dialong.show();

					View.OnClickListener dialogListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Ids are read from App.getHolder again at click time, and they shadow
							// the fields of the same name inside this listener.
							HolderBean holder = App
									.getHolder(HolderDetailActivity.this);
							String monitorId = holder.getMonitorId() + "";
							String holderId = holder.getHolderId() + "";
							// 省电
							if (v == saveItem) {
								// Each choice shows hud, which onSuccess or onFailure dismisses
								// when SWHttpApi reports back.
								hud.setMessage(getResources().getString(
										R.string.sos_seting));
								hud.show();
								SWHttpApi.setFrequency(
										callBack,
										holderId,
										monitorId,
										0);
								layoutView.locationHz.setText(getResources()
										.getString(R.string.save_mode));
								// updateFreq changes as soon as the request is sent, before the
								// server answers. onSuccess with LOCATION_FREQ then writes it to
								// the DB.
								updateFreq = 0;
							} else
							// 普通
							if (v == normalItem) {
								hud.setMessage(getResources().getString(
										R.string.sos_seting));
								hud.show();
								SWHttpApi
										.setFrequency(
												callBack,
												holderId,
												monitorId,
												1);
								layoutView.locationHz.setText(getResources()
										.getString(R.string.normal_mode));
								updateFreq = 1;
							} else
							// 高频
							if (v == highItem) {
								hud.setMessage(getResources().getString(
										R.string.sos_seting));
								hud.show();
								SWHttpApi
										.setFrequency(
												callBack,
												holderId,
												monitorId,
												2);
								layoutView.locationHz.setText(getResources()
										.getString(R.string.hight_mode));
								updateFreq = 2;
							} else
							// 轨迹模式
							if (v == traceItem) {
								// Trace mode first asks for a location code with the user's id.
								// updateFreq does not change here; onSuccess sets it to 3 and
								// sends frequency 3 after the code arrives.
								hud.setMessage(getResources().getString(
										R.string.sos_seting));
								hud.show();
								layoutView.locationHz.setText(getResources()
										.getString(R.string.trace_mode));
								SWHttpApi
										.getLocationCode(
												callBack,
												App.getUser(
														HolderDetailActivity.this)
														.getId() + "");
							} else {
								// Only superSaveItem reaches here, since the other four items are
								// matched above; it selects code 4.
								hud.setMessage(getResources().getString(
										R.string.sos_seting));
								hud.show();
								SWHttpApi
										.setFrequency(
												callBack,
												holderId,
												monitorId,
												4);
								layoutView.locationHz.setText(getResources()
										.getString(R.string.jsave_mode));
								updateFreq = 4;
							}
							// The dialog closes right after the request is sent, before any answer
							// comes back.
							dialong.dismiss();
						}
					};

					// One listener serves all five items and tells them apart by view identity.
					saveItem.setOnClickListener(dialogListener);
					normalItem.setOnClickListener(dialogListener);
					highItem.setOnClickListener(dialogListener);
					traceItem.setOnClickListener(dialogListener);
					superSaveItem.setOnClickListener(dialogListener);
				}
			}
		});

		// The number row always gets the arrow; the frequency and name rows get it only when the
		// holder is an admin.
		HolderBean holder = App.getHolder(this);
		layoutView.icapsooNum.setCompoundDrawablesWithIntrinsicBounds(null,
				null, getResources().getDrawable(R.drawable.ic_jt), null);
		if (holder != null) {
			if (holder.getIsAdmin() == 1) {
				layoutView.locationHz.setCompoundDrawablesWithIntrinsicBounds(
						null, null,
						getResources().getDrawable(R.drawable.ic_jt), null);
				layoutView.name.setCompoundDrawablesWithIntrinsicBounds(null,
						null, getResources().getDrawable(R.drawable.ic_jt),
						null);
			} else {
				layoutView.locationHz.setCompoundDrawablesWithIntrinsicBounds(
						null, null, null, null);
				layoutView.name.setCompoundDrawablesWithIntrinsicBounds(null,
						null, null, null);

			}
		} else {
			layoutView.locationHz.setCompoundDrawablesWithIntrinsicBounds(null,
					null, null, null);
			layoutView.name.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, null);

		}

		// The avatar takes the initial focus, so none of the edit fields starts focused when the
		// screen opens.
		layoutView.avatar.setFocusable(true);
		layoutView.avatar.setFocusableInTouchMode(true);
		layoutView.avatar.requestFocus();
		layoutView.avatar.requestFocusFromTouch();
	}

	/**
	 * A list dialog over grades; picking entry 2 shows grades[2] and sets gradeflag to 2. Cancel
	 * changes nothing.
	 */
	private void ShowGradeDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.add_capsule_grade)
				.setItems(grades, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tv_grade.setText(grades[which]);
						gradeflag = which;
					}
				}).setNegativeButton(R.string.cancel, null).create().show();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The ids are written for completeness; onCreate reads only the image path back.
		outState.putLong(SAVE_INSTANCE_MONITORID, monitorId);
		outState.putLong(SAVE_INSTANCE_HOLDERID, holderId);
		outState.putString(SAVE_INSTANCE_IMAGE_PATH, mCurrentPhotoPath);
	}

	/**
	 * Visibility depends only on the current isAdmin, so calling it from any edit shows save for
	 * admins and keeps it hidden for others.
	 */
	private void updateButton() {
		if (isAdmin) {
			btnSave.setVisibility(View.VISIBLE);
		} else {
			btnSave.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps the chooser's choice to the camera or the picker; other codes do nothing.
	 */
	private void dispatchIntent(int requestCode) {
		switch (requestCode) {
		case PHOTO_CAPTURE_REQUEST_CODE:
			takePicture(PHOTO_CAPTURE_REQUEST_CODE);
			break;
		case PHOTO_PICK_REQUEST_CODE:
			pickPicture(requestCode);
			break;
		}
	}

	/**
	 * Asks any content picker for an image with square crop extras and JPEG output into a fresh
	 * album file. The prepared path is used on older systems, while KitKat and later take the path
	 * from the returned URI.
	 */
	private void pickPicture(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 5); // 输出是X方向的比例
		intent.putExtra("aspectY", 5);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		File f;
		try {
			// If the file cannot be created, the picker still starts, just without an output
			// target.
			f = setUpPhotoFile();
			mCurrentPhotoPath = f.getAbsolutePath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		} catch (IOException e) {
			e.printStackTrace();
		}
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		// On KitKat and later the result comes under PHOTO_PICK44, and onActivityResult resolves
		// the returned URI with GetPathForKit.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			startActivityForResult(intent, PHOTO_PICK44_REQUEST_CODE);
		} else {
			startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Starts the camera with a fresh album file as output and remembers its path for
	 * onActivityResult.
	 */
	private void takePicture(int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File f;
		try {
			f = setUpPhotoFile();
			mCurrentPhotoPath = f.getAbsolutePath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		} catch (IOException e) {
			e.printStackTrace();
			// Without an output file the camera is not started at all.
			return;
		}
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Creates the file and records its path; callers set the same path again.
	 */
	private File setUpPhotoFile() throws IOException {
		File f = createImageFile();
		mCurrentPhotoPath = f.getAbsolutePath();
		return f;
	}

	public String getPhotoPrefix() {
		return "Umex_IMG_";
	}

	public String getPhotoSuffix() {
		return ".jpg";
	}

	public File getPhotoAlbumFile() {
		BaseAlbumDirFactory albumFactory = new BaseAlbumDirFactory();
		return albumFactory.getAlbumStorageDir("/photoAlbum");
	}

	public File getPhotoCacheFile() {
		BaseAlbumDirFactory albumFactory = new BaseAlbumDirFactory();
		return albumFactory.getAlbumStorageDir("/photoCache");
	}

	public File getPhotoThumFile() {
		BaseAlbumDirFactory albumFactory = new BaseAlbumDirFactory();
		return albumFactory.getAlbumStorageDir("/photoThum");
	}

	/**
	 * Builds a name from the prefix, a timestamp and an underscore, for example
	 * "Umex_IMG_20150302_141500_", and lets createTempFile add a unique suffix and ".jpg".
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = getPhotoPrefix() + timeStamp + "_";
		File albumF = mkDir(getPhotoAlbumFile());
		Log.d("AlbumDir", albumF + "---");
		// When mkDir returns null, File.createTempFile falls back to the system temp directory.
		File imageF = File.createTempFile(imageFileName, getPhotoSuffix(),
				albumF);
		return imageF;
	}

	/**
	 * 创建缩略图
	 */
	private String createThum(String filePath) {
		// The thumbnail goes into the photoThum directory under the source file's name, and
		// compressImage's return value becomes the new mCurrentPhotoPath.
		if (filePath == null) {
			return null;
		}
		File thumFile = new File(mkDir(getPhotoThumFile()),
				new File(filePath)
						.getName());
		 return ImageResizer.compressImage(filePath,
		 thumFile.getAbsolutePath(),
		 800, 600, 40);
	}

	/**
	 * Creates the directory only when external storage is mounted. It returns null only when
	 * creation fails and the directory is still absent; when storage is unmounted it returns dir
	 * unchanged and uncreated.
	 */
	private File mkDir(File dir) {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {

			if (dir != null && !dir.mkdirs() && !dir.exists()) {

				Log.e(TAG, "failed to create directory");
				return null;
			}

		} else {

			Log.v(TAG, "External storage is not mounted READ/WRITE.");
		}
		return dir;
	}

	/**
	 * Handles the camera, crop, picker and chooser results. Each photo case ends by replacing
	 * mCurrentPhotoPath with a thumbnail path, and each cancelled photo case clears it, so a later
	 * save sends no avatar.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String uploadFilePath;
		switch (requestCode) {
		// 拍照的时候
		case PHOTO_CAPTURE_REQUEST_CODE:
			// mCurrentPhotoPath still holds the camera output file set in takePicture.
			if (resultCode == RESULT_OK) {
				File f = new File(getPhotoPatchFromCamera());
				Uri uri = Uri.fromFile(f);
				// KitKat and later thumbnail the photo as taken. Older systems crop it in place
				// first, and the crop returns under PHOTO_PICK_REQUEST_CODE.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					uploadFilePath = createThum(getPhotoPatchFromCamera());
					mCurrentPhotoPath = uploadFilePath;
				} else {
					startPhotoCrop(uri, PHOTO_PICK_REQUEST_CODE);
				}
			} else {
				mCurrentPhotoPath = null;
			}
			break;
		// 截完图了,进行上传路径和上传封面生成操作
		case PHOTO_PICK_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// The crop or old-style pick wrote into the file prepared beforehand, so its path
				// is thumbnailed.
				uploadFilePath = createThum(mCurrentPhotoPath);
				mCurrentPhotoPath = uploadFilePath;
			} else {
				mCurrentPhotoPath = null;
			}
			break;
		// 安卓4.4版本以上的裁剪，进行上传路径和上传封面生成操作
		case PHOTO_PICK44_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// Here the image is identified by the returned URI, which GetPathForKit turns into
				// a file path.
				String path = GetPathForKit.getPath(this, data.getData());
				uploadFilePath = createThum(path);
				mCurrentPhotoPath = uploadFilePath;
			} else {
				mCurrentPhotoPath = null;
			}
			break;
		case IMAGE_HEAD_PICK_REQUEST_CODE:
			// Codes 2 and 3 come from the chooser screen; any other result leaves everything
			// unchanged.
			if (resultCode == 2) {
				dispatchIntent(PHOTO_CAPTURE_REQUEST_CODE);
				updateButton();
			} else if (resultCode == 3) {
				dispatchIntent(PHOTO_PICK_REQUEST_CODE);
				updateButton();
			}
			break;
		}
		// After a photo result the avatar reflects the latest path, unless createThum returned
		// null. Starting the camera or picker, or cancelling it, keeps the avatar shown.
		if (resultCode == RESULT_OK && mCurrentPhotoPath != null) {
			layoutView.avatar.setImageBitmap(BitmapFactory
					.decodeFile(mCurrentPhotoPath));
		}

	}

	/**
	 * Returns a file path for a picked image through the MediaStore DATA column. It returns null
	 * early when the URI text, after its first ten characters, starts with the gallery3d package
	 * name.
	 */
	private String selectImage(Context context, Intent data) {
		String picturePath = null;
		Uri selectedImage = data.getData();
		if (selectedImage != null) {
			String uriStr = selectedImage.toString();
			String path = uriStr.substring(10, uriStr.length());
			if (path.startsWith("com.sec.android.gallery3d")) {
				Log.e(TAG, "It's auto backup pic path:" + selectedImage.toString());
				return picturePath;
			}
		}
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(selectedImage,
				filePathColumn, null, null, null);
		cursor.moveToFirst();
		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		picturePath = cursor.getString(columnIndex);
		cursor.close();
		return picturePath;
	}

	/**
	 * Starts the system crop action on uri, with the output written back to the same file. That
	 * file's path becomes mCurrentPhotoPath, ready for the PHOTO_PICK case.
	 */
	public void startPhotoCrop(Uri uri, int request) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		mCurrentPhotoPath = uri.getPath();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("aspectX", 5); // 输出是X方向的比例
		intent.putExtra("aspectY", 5);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, request);
	}

	/**
	 * Decodes the image behind a content URI, or returns null when it cannot be opened.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	// 得到照相图片的路径
	private String getPhotoPatchFromCamera() {
		return mCurrentPhotoPath;
	}

	// 从相册里面选择图片
	private String getPhotoPathFromAlbum(Intent data) {
		// Resolves a gallery URI to a file path through the MediaStore DATA column of the first
		// row.
		Uri selectedImage = data.getData();
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(selectedImage,
				filePathColumn, null, null, null);
		cursor.moveToFirst();
		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		String picturePath = cursor.getString(columnIndex);
		return picturePath;
	}

	// 选择图片的方式
	private void showPopupMenu() {
		// The chooser screen answers through IMAGE_HEAD_PICK_REQUEST_CODE with result code 2 or 3.
		Intent intent = new Intent(this, HeadImageChoiceActivity.class);
		startActivityForResult(intent, IMAGE_HEAD_PICK_REQUEST_CODE);
	}

	/**
	 * Loads the holder from the server and applies the response. It also rewrites the cache entry
	 * and brings the DB row in line with the server.
	 */
	private void getHolderDetail() {
		// A zero id on either side skips the request, leaving only the cached data on screen.
		if (holderId != 0 && monitorId != 0) {
			ServiceApi serviceApi = new ServiceApiImpl();
			GetHolderDetailRequest request = new GetHolderDetailRequest();
			request.setHolderId(holderId);
			request.setMonitorId(monitorId);
			serviceApi.getHolderDetail(new RequestCallBack<String>() {
				ZProgressHUD mDailog = new ZProgressHUD(
						HolderDetailActivity.this);

				@Override
				public void onStart() {
					// The blocking dialog appears only when nothing is cached for this holder.
					if (!isContainHolderId(spf.getString("detail", ""), holderId)) {
						mDailog.setMessage("正在加载中...");
						mDailog.show();
					}
					super.onStart();
				}

				@Override
				public void onSuccess(ResponseInfo<String> info) {
					if(mDailog.isShowing()) {
						mDailog.dismiss();
					}
					response = JsonUtil.toBean(info.result, GetHolderDetailResponse.class);
					Log.d(TAG, "-------------" + info.result);
					// A failed response leaves the screen, cache and DB as they were, without a
					// message.
					if (response.isSuccess()) {
						// updateFreq follows the server, so a later save or frequency change
						// starts from the server's value.
						updateFreq = response.getObject().getFrequency();
						holderDetailBean = response.getObject();
						currentHolder = new HolderBean();
						currentHolder
								.setAvatar(response.getObject().getAvatar());
						currentHolder.setFrequency(response.getObject()
								.getFrequency());
						currentHolder.setHolderId(response.getObject()
								.getHolderId());
						currentHolder
								.setHolderName(response.getObject().getName());
						currentHolder.setMonitorId(response.getObject()
								.getMonitorId());
						currentHolder.setSex(response.getObject().getGender());
						currentHolder.setHeight(response.getObject()
								.getHeight());
						currentHolder
								.setWeight(response.getObject().getWeight());
						currentHolder
								.setGrade(response.getObject().getGrade());
						currentHolder.setFrequency(updateFreq);

						String sexs = response.getObject().getGender();
						if (sexs != null && !sexs.equals("")
								&& !sexs.equals("male")) {
							radio_w.setChecked(true);
						} else {
							radio_m.setChecked(true);
						}

						// An existing entry is replaced in place; otherwise a new entry is
						// written, on its own or appended after ";".
						if (isContainHolderId(spf.getString("detail", ""),
								holderId)) {
							String details =

							response.getObject().getAvatar()
									+ ","
									+ response.getObject().getName()
									+ ","
									+ response.getObject().getBirthday()
									+ "," + response.getObject().getSim() + ","
									+ response.getObject().isAdmin() + ","
									+ response.getObject().getFrequency()
									+ "," + response.getObject().getIsPlayswitch()
									+ ","
									+ response.getObject().getMonitorId() + ","
									+ response.getObject().getImei() + ","
									+ response.getObject().getGender() + ","
									+ response.getObject().getHeight() + ","
									+ response.getObject().getWeight() + ","
									+ response.getObject().getGrade();

							isUpdateContainHolderId(spf.getString("detail", ""),
									holderId, details);

						} else {
							String details = "";
							// The first entry has no leading ";", which keeps split(";") from
							// producing an empty first item.
							if (spf.getString("detail", "").equals("")) {
								details = holderId + ":"
										+

										response.getObject().getAvatar()
										+ ","
										+ response.getObject().getName()
										+ ","
										+ response.getObject().getBirthday()
										+ ","
										+ response.getObject().getSim()
										+ ","
										+ response.getObject().isAdmin()
										+ ","
										+ response.getObject().getFrequency()
										+ ","
										+ response.getObject()
												.getIsPlayswitch()
										+ ","
										+ response.getObject().getMonitorId()
										+ ","
										+ response.getObject().getImei()
										+ "," + response.getObject().getGender()
										+ "," + response.getObject().getHeight()
										+ ","
										+ response.getObject().getWeight()
										+ "," + response.getObject().getGrade();

							} else {
								details = spf.getString("detail", "")
										+ ";"
										+ holderId
										+ ":"
										+

										response.getObject().getAvatar()
										+ ","
										+ response.getObject().getName()
										+ ","
										+ response.getObject().getBirthday()
										+ ","
										+ response.getObject().getSim()
										+ ","
										+ response.getObject().isAdmin()
										+ ","
										+ response.getObject().getFrequency()
										+ ","
										+ response.getObject()
												.getIsPlayswitch()
										+ ","
										+ response.getObject().getMonitorId()
										+ ","
										+ response.getObject().getImei()
										+ "," + response.getObject().getGender()
										+ "," + response.getObject().getHeight()
										+ ","
										+ response.getObject().getWeight()
										+ "," + response.getObject().getGrade();
							}

							editor.putString("detail", details);
							editor.commit();
						}

						// The DB row is needed for its select flag, which the server does not
						// send.
						DBAdapter db = new DBAdapter(HolderDetailActivity.this);
						db.open();

						HolderBean dbHolder = db.getHolderById(response
								.getObject().getHolderId() + "");

						currentHolder.setSelect(dbHolder.getSelect());
						currentHolder.setSim(response.getObject().getSim());
						currentHolder.setImei(response.getObject().getImei());
						currentHolder.setIsAdmin(response.getObject()
								.isAdmin() ? 1 : 0);
						currentHolder.setDevicetype(deviceType);
						// Grouped as (both names non-null and different) or (frequency differs),
						// so a frequency change alone also updates the row.
						if ((response.getObject().getName() != null && dbHolder
								.getHolderName() != null)
								&& (!dbHolder.getHolderName().equals(
										response.getObject().getName()))
								|| dbHolder.getFrequency() != updateFreq) {
							db.updateHolder(currentHolder);

						}
						db.close();

						// These server values replace the cached ones that the save, number screen
						// and avatar listener read.
						isAdmin = response.getObject().isAdmin();
						imei = response.getObject().getImei();
						if (response.getObject().getIsPlayswitch() == 1) {// 打开
							ck_player.setChecked(true);
						} else {
							ck_player.setChecked(false);
						}
						
						ed_height.setText(response.getObject().getHeight());
						ed_weight.setText(response.getObject().getWeight());
						try {
							gradeflag = Integer.parseInt(response.getObject()
									.getGrade());
							if (grades.length > gradeflag) {
								tv_grade.setText(grades[gradeflag]);
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						
						layoutView.name.setText(response.getObject().getName());
						layoutView.birthday.setText(response.getObject()
								.getBirthday());
						layoutView.icapsooNum.setText(response.getObject()
								.getSim());
						// The avatar click listener is attached only for admins; an earlier
						// listener from the cache path stays if one was set.
						if (isAdmin) {
							layoutView.avatar
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											showPopupMenu();
										}
									});
						}
						Log.d(TAG,
								"----------------------------"
										+ response.getObject().getFrequency());
						if (response.getObject().getFrequency() == 0) {
							layoutView.locationHz.setText(getResources()
									.getString(R.string.save_mode));
						} else if (response.getObject().getFrequency() == 1) {
							layoutView.locationHz.setText(getResources()
									.getString(R.string.normal_mode));
						} else if (response.getObject().getFrequency() == 2) {
							layoutView.locationHz.setText(getResources()
									.getString(R.string.hight_mode));
						} else if (response.getObject().getFrequency() == 3) {
							layoutView.locationHz.setText(getResources()
									.getString(R.string.trace_mode));
						} else {
							layoutView.locationHz.setText(getResources()
									.getString(R.string.jsave_mode));
						}
						if (isAdmin) { // 管理者
							location_play_switch.setEnabled(true);
							ck_player.setEnabled(true);
							layoutView.relationship.setText(getResources()
									.getString(R.string.admin_identity));
						} else {
							location_play_switch.setEnabled(false);
							ck_player.setEnabled(false);
							layoutView.relationship.setText(getResources()
									.getString(R.string.follow_identify));
						}

						if (mCurrentPhotoPath == null) {
						}
					}
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					if(mDailog.isShowing()) {
						mDailog.dismiss();
					}
					ToastUtil.toastShort(HolderDetailActivity.this, "加载宝贝信息失败");
				}
			}, request);
		}
	}

	/**
	 * Returns true when any ";"-separated entry has exactly holderid before its first ":". For
	 * example, "7:...;12:..." with 12 is true, while 1 matches neither entry.
	 */
	private boolean isContainHolderId(String detail, long holderid) {
		if (!detail.equals("")) {
			String[] holderids = detail.split(";");
			for (int i = 0; i < holderids.length; i++) {
				String[] holder = holderids[i].split(":");
				if (holder.length > 0 && (holder[0].equals(holderid + ""))) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Returns everything after the first ":" of the matching entry, or null when nothing matches
	 * or detail is "".
	 */
	private String getContainHolderId(String detail, long holderid) {
		if (!detail.equals("")) {
			String[] holderids = detail.split(";");
			for (int i = 0; i < holderids.length; i++) {
				// The limit of 2 keeps colons inside values, such as an avatar URL, in the
				// returned part.
				String[] holder = holderids[i].split(":", 2);
				if (holder.length > 1 && (holder[0].equals(holderid + ""))) {
					return holder[1];
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Rebuilds the whole cache string with the matching entry's fields replaced by nowItems. Other
	 * entries keep their text and order, and an empty detail writes nothing.
	 */
	private void isUpdateContainHolderId(String detail, long holderid,
			String nowItems) {
		if (!detail.equals("")) {
			String[] holderids = detail.split(";");
			String nowDetails = "";
			for (int i = 0; i < holderids.length; i++) {
				String items = holderids[i];
				String[] holder = holderids[i].split(":");
				// Every entry with that id is replaced, not just the first.
				if (holder.length > 0 && (holder[0].equals(holderid + ""))) {
					items = holder[0] + ":" + nowItems;
				}
				if (i == 0) {
					nowDetails = items;
				} else {
					nowDetails = nowDetails + ";" + items;
				}
			}
			editor.putString("detail", nowDetails);
			editor.commit();
		}
	}

	/**
	 * A text dialog that copies its input into textView on OK, but only when the trimmed input is
	 * not empty.
	 */
	private void showEditDialog(final TextView textView) {
		final EditText editTextName = new EditText(this);
		editTextName.setPadding(10, 10, 10, 10);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(editTextName)
				.setNegativeButton(
						getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(
						getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (!editTextName.getText().toString().trim()
										.equals("")) {
									textView.setText(editTextName.getText()
											.toString());
								}
								dialog.dismiss();
							}
						}).create().show();
	}

	/**
	 * The date dialog opens at today's date and writes the chosen date as year-MM-dd.
	 */
	private void showStartTimeDialog(final TextView textView) {
		Calendar c = Calendar.getInstance();
		new DatePickerDialog(HolderDetailActivity.this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// monthOfYear counts from 0. For 5 October, monthOfYear 9 first gives
						// "010", then the second check gives "10", and the result is "2015-10-05";
						// March gives "03".
						String month = String.valueOf(monthOfYear);
						if (monthOfYear < 10) {
							month = String.format("0%d", monthOfYear + 1);
						}
						if (monthOfYear + 1 >= 10) {
							month = String.format("%d", monthOfYear + 1);
						}
						String day = String.valueOf(dayOfMonth);
						if (dayOfMonth < 10) {
							day = String.format("0%d", dayOfMonth);
						}
						textView.setText(String.format("%d-%s-%s", year, month,
								day));
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DATE)).show();

	}

	/**
	 * Groups the row views that initView looks up, so the cache and server code can reach them by
	 * name.
	 */
	public static class LayoutView {
		public ImageView avatar;
		public EditText name;
		public RelativeLayout nameButton;
		public TextView birthday;
		public RelativeLayout birthdayButton;
		public TextView icapsooNum;
		public RelativeLayout icapsooNumButton;
		public TextView relationship;
		public TextView locationHz;
		public RelativeLayout locationHzButton;
		public RelativeLayout memberFocusButton;
	}

	@Override
	public void onLoading(long total, long current, int apiInt, Object tag) {
	}

	@Override
	public void onStart(int apiInt, Object tag) {
	}

	/**
	 * Handles results of the frequency dialog's SWHttpApi calls. A code of "1" counts as success;
	 * any other code shows the server's message.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(Object result, int apiInt, Object tag) {
		ReturnBean<Object> returnBean = (ReturnBean<Object>) result;
		if ("1".equals(returnBean.getCode())) {
			// LOCATION_FREQ follows a frequency change and stores updateFreq in the DB.
			if (apiInt == ApiInt.LOCATION_FREQ) {// 设置上传频率
				DBAdapter db = new DBAdapter(this);
				db.open();
				currentHolder.setFrequency(updateFreq);
				db.updateHolder(currentHolder);
				db.close();

			} else if (apiInt == ApiInt.GET_LOCATION_CODE) {// 设置轨迹模式
				// Sending frequency 3 here brings another LOCATION_FREQ success, which then stores
				// updateFreq 3 in the DB.
				SWHttpApi.setFrequency(callBack, holderId + "",
						monitorId + "",
						3);
				updateFreq = 3;

				// With a SIM number on file, an SMS is sent that joins the returned object, the
				// tracking keyword and the user's mobile number.
				String capsulePhone = App.getHolder(this).getSim();
				if (!capsulePhone.equals("")) {
					CommonUtils.sendSMS(capsulePhone,
							returnBean.getObject() + ",u_sms_tracking," + App.getUser(this).getMobile(), this);
				}
			}

			Toast.makeText(this,
					getResources().getString(R.string.sos_set_succeed),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, returnBean.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
		// hud is dismissed after every result, success or not.
		hud.dismiss();
	}

	/**
	 * Failures only hide the progress dialog; the label and updateFreq keep the choice already
	 * made.
	 */
	@Override
	public void onFailure(int error, int apiInt, Object tag) {
		hud.dismiss();
	}

	/**
	 * Field initializers run before onCreate, so both listeners exist by the time initView
	 * attaches them.
	 */
	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			updateButton();
		}
	};
	View.OnClickListener Onfocusclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			updateButton();
		}
	};
}
