/*
 * Shows and edits the holder that App.getHolder returns: name, avatar, relation, location
 * frequency, move reminder and a silent-time window. onCreate fills the screen in three passes:
 * first from App's holder, then from the local database and the "holderdetail" preference cache,
 * and last from getHolderDetail's server reply, which rewrites both the cache and the database.
 * Detail and avatar edits go out through ServiceApi with inline RequestCallBack handlers.
 * Frequency, move-reminder and silent-time requests go through SWHttpApi, and their answers all
 * come back to this activity's onSuccess and onFailure, switched on apiInt. Photo selection is a
 * chain of activity results that ends with a thumbnail path in mCurrentPhotoPath and an
 * avatar-only updataData(-1) call.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.brasavel.capsule.ui.widget.ArrayWheelAdapter;
import com.brasavel.capsule.ui.widget.LocationFrequenyDialog;
import com.brasavel.capsule.ui.widget.WheelView;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.CommonUtils;
import com.brasavel.capsule.utils.DBAdapter;
import com.brasavel.capsule.utils.GetPathForKit;
import com.brasavel.capsule.view.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的详细信息
 */
public class MyDetailActivity extends MyBaseActivity implements BaseApi.Callback {

	private static final String TAG = MyDetailActivity.class.getSimpleName();
	/**
	 * 图片选择Request code
	 */
	private static final int PHOTO_CAPTURE_REQUEST_CODE = 101;
	/**
	 * Request code for the album picker below KitKat, and also for the crop step that follows a
	 * camera shot there; its handler thumbnails the file named by mCurrentPhotoPath.
	 */
	private static final int PHOTO_PICK_REQUEST_CODE = 110;
	/**
	 * Picker request code used instead of PHOTO_PICK_REQUEST_CODE from KitKat on; its result
	 * carries a content Uri that GetPathForKit turns into a file path.
	 */
	private static final int PHOTO_PICK44_REQUEST_CODE = 111;

	/**
	 * Request code for HeadImageChoiceActivity; in onActivityResult, result 2 starts the camera
	 * and result 3 the album picker.
	 */
	private static final int IMAGE_HEAD_PICK_REQUEST_CODE = 112;

	public static final String EXTRA_HOLDER_DETAIL_MONITORID = "extra_monitor_id";
	/**
	 * Keys under which holderId and the IMEI travel to IcapsooActivity.
	 */
	public static final String EXTRA_HOLDER_DETAIL_HOLDERID = "extra_holder_id";
	public static final String EXTRA_HOLDER_DETAIL_IMEI = "extra_imei";
	private View iv_line;
	// UI References
	private RelativeLayout rl_relation, rl_basic_info, rl_effective_time, rl_family_member;
	private CheckBox cb_play_switch,ck_open_switch;
	private TextView tv_relation, tv_dtime;
	private CircleImageView avatar;
	private EditText et_name;
	private ImageButton btnBack;
	/** 时间静默静默开关 */
	private LinearLayout ll_device_info, location_hz_button, ll_dtime;

	private RelativeLayout location_play_switch;
	/**
	 * 保存实例数据时保存ImageView
	 */
	public static final String SAVE_INSTANCE_IMAGE_PATH = "save_instance_image_path";
	/**
	 * 保存实例数据时保存holderId
	 */
	public static final String SAVE_INSTANCE_HOLDERID = "instance_holder_id";

	/**
	 * Written to the saved state together with the holder id and the photo path, but onCreate
	 * reads back only the photo path, because both ids come from App.getHolder each time.
	 */
	public static final String SAVE_INSTANCE_MONITORID = "instance_monitor_id";
	private String[] relationItems;
	private String mCurrentPhotoPath;
	/**
	 * Static, so a value written here before this screen resumes is copied into the name field by
	 * onResume; onDestroy resets it to empty.
	 */
	public static String name = "";
	private String imei;
	private long monitorId;
	/**
	 * Both ids come from App's holder in onCreate, and getHolderDetail sends nothing while either
	 * is 0.
	 */
	private long holderId;
	/**
	 * Decides whether edits are sent or refused with an administrator toast. It is first read from
	 * App's holder, then replaced by the server's admin flag in getHolderDetail.
	 */
	private boolean isAdmin = false;
	private boolean needRefresh;
	private SharedPreferences spf;
	private SharedPreferences.Editor editor;
	/**
	 * The holder that updataData and the frequency callbacks write to the database; getCacaheInfo
	 * and each successful detail reply replace it with a new object.
	 */
	private HolderBean currentHolder;
	HolderDetailBean holderDetailBean;
	/**
	 * Silent-time window as "HH:mm" strings. When start and end are missing or equal, the window
	 * falls back to 00:00 and 23:59, and these values go out with every setStaticOpen call.
	 */
	String eTime, sTime;
	private String sex = "male";
	/**
	 * Progress dialog for frequency requests; the callback's onSuccess and onFailure dismiss it
	 * together with mDailog.
	 */
	private ZProgressHUD hud;
	private String deviceType;
	/**
	 * Points at this activity, so every SWHttpApi reply comes back through onSuccess or onFailure
	 * below.
	 */
	private BaseApi.Callback callBack;
	private GetHolderDetailResponse response;
	/**
	 * Frequency code last chosen or loaded. The callbacks write this value, not one from the
	 * reply, to the database once a request succeeds.
	 */
	private int updateFreq;
	private View view_family_member;
	/**
	 * Holder read from App in onCreate; updataData passes it to the relation update.
	 */
	HolderBean bean = null;
	/** 生效时间 */
	String[] hours = { "00:00", "01:00", "02:00", "03:00", "04:00", "05:00", "06:00", "07:00", "08:00", "09:00",
			"10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00", "20:00", "21:00",
			"22:00", "23:00" };
	/**
	 * Progress dialog for detail loads, detail submissions, move-reminder requests and silent-time
	 * requests.
	 */
	ZProgressHUD mDailog;
	/**
	 * Row read from the database in onCreate; a successful SET_STATIC_OPEN reply passes it to
	 * updateCurrentHolderStaticOpen.
	 */
	HolderBean sqlbean;
	/**
	 * True when the move reminder was changed by tapping the checkbox, which has already flipped.
	 * False when the row was tapped, so a successful reply must flip the checkbox.
	 */
	private boolean isChecBox = false;
	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_detail_settings);
		mDailog = new ZProgressHUD(MyDetailActivity.this);
		// Ids, device type, IMEI, admin flag and frequency all start from the holder App keeps; no
		// id is read from the saved state.
		bean = App.getHolder(MyDetailActivity.this);
		monitorId = bean.getMonitorId();
		holderId = bean.getHolderId();
		deviceType = bean.getDevicetype();
		imei = bean.getImei();
		isAdmin = bean.getIsAdmin() == 1 ? true : false;
		// Until the cache or the server fills them, the screen works on the current holder's values.
		currentHolder = bean;
		updateFreq = bean.getFrequency();
		// Only the photo path survives recreation, so an avatar that was chosen but not yet
		// uploaded is drawn again by initView.
		if (savedInstanceState != null) {
			mCurrentPhotoPath = savedInstanceState.getString(SAVE_INSTANCE_IMAGE_PATH);
		}
		hud = new ZProgressHUD(this);
		callBack = this;
		// initView must run before setListen, which attaches listeners to the views it looks up,
		// and both must run before the code below touches any view.
		initView();
		setListen();
		
		// Only device type "2" shows the family-member row and its divider.
		if (deviceType.equals("2")) {
			view_family_member.setVisibility(View.VISIBLE);
			rl_family_member.setVisibility(View.VISIBLE);
		} else {
			view_family_member.setVisibility(View.GONE);
			rl_family_member.setVisibility(View.GONE);
		}

		// Loaded before the relation label below indexes into it; the relation dialog and
		// updataData's success handler use the same array.
		relationItems = getResources().getStringArray(R.array.add_capsule_relation);

		// Cache of detail replies: entries joined by ';', each one "holderId:" followed by the
		// comma-separated fields that getHolderDetail writes.
		spf = getSharedPreferences("holderdetail", Context.MODE_PRIVATE);
		editor = spf.edit();

		/** 静默数据 **/
		DBAdapter db = new DBAdapter(this);
		// The database row decides the silent switch. Only the string "false" turns it off and
		// hides the time row and divider; null or any other value leaves it on.
		db.open();
		sqlbean = db.getCurrentHolder();
		db.close();
		if(sqlbean.getStaticOpne() != null && sqlbean.getStaticOpne().equals("false")) {
			ck_open_switch.setChecked(false);
			iv_line.setVisibility(View.GONE);
			ll_dtime.setVisibility(View.GONE);
			sTime = sqlbean.getStartHours();
			eTime = sqlbean.getEndHours();
			// A null start or end, or equal times, means the whole day. Example: 08:00 and 22:00
			// make between true and give the label "08:00-22:00"; 22:00 and 06:00 make it false
			// and use the set_disturb_time1 format.
			if (sTime != null && eTime != null && !sTime.equals(eTime)) {
				if (between(sTime, eTime)) {
					tv_dtime.setText(sTime + "-" + eTime);
				} else {
					tv_dtime.setText(String.format(getString(R.string.set_disturb_time1), sTime, eTime));
				}
			} else {
				tv_dtime.setText("00:00-23:59");
				sTime = "00:00";
				eTime = "23:59";
			}
		}else {
			ck_open_switch.setChecked(true);
			sTime = sqlbean.getStartHours();
			eTime = sqlbean.getEndHours();
			if (sTime != null && eTime != null && !sTime.equals(eTime)) {
				if (between(sTime, eTime)) {
					tv_dtime.setText(sTime + "-" + eTime);
				} else {
					tv_dtime.setText(String.format(getString(R.string.set_disturb_time1), sTime, eTime));
				}
			} else {
				tv_dtime.setText("00:00-23:59");
				sTime = "00:00";
				eTime = "23:59";
			}
		}

		// Cached fields are used only when this holder has an entry, and the field count chooses
		// the layout. 8 fields have no play-switch flag, so "0" is passed for it; 9 run through
		// the IMEI; 13 or 14 run through grade; 15 or more add move reminder and relation. Counts
		// of 12 or fewer other than 8 and 9 leave the screen unchanged. String.split drops
		// trailing empty fields, so a record ending in empty values counts shorter.
		if (isContainHolderId(spf.getString("detail", ""), holderId)) {
			String detail = getContainHolderId(spf.getString("detail", ""), holderId);

			String[] details = detail.split(",");

			if (details.length > 6) {
				if (details.length == 8) {
					getCacaheInfo(details[0], details[1], details[2], details[3], details[4], details[5], "0",details[6],details[7], "", "", "", "", "", "");
				} else if (details.length == 9) {
					getCacaheInfo(details[0], details[1], details[2], details[3], details[4], details[5], details[6], details[7], details[8], "", "", "", "", "", "");
				} else if (details.length > 14) {
					getCacaheInfo(details[0], details[1], details[2], details[3], details[4], details[5], details[6],details[7], details[8], details[9], details[10], details[11], details[12], details[13], details[14]);
				} else if (details.length > 12) {
					getCacaheInfo(details[0], details[1], details[2], details[3], details[4], details[5], details[6],details[7], details[8], details[9], details[10], details[11], details[12], "","");
				}

			}

		}
		DBAdapter ad = new DBAdapter(this);
		ad.open();
		// The relation label comes from a fresh database read. A value that is not a number, or
		// that is past the end of relationItems, leaves the label unchanged.
		HolderBean sqlbean = ad.getCurrentHolder();
		ad.close();
		String relations = sqlbean.getRelation();
		if (relations != null) {
			try {
				int relation = Integer.parseInt(relations);
				if (relation < relationItems.length) {
					tv_relation.setText(relationItems[relation]);
				}

			} catch (NumberFormatException e) {

				e.printStackTrace();
			}
		}
		// Runs after the cache pass, so the server reply overwrites whatever the cache put on
		// screen.
		getHolderDetail();
	}
	
	/**
	 * Removes '-', whitespace and ':' and compares the remaining digits as numbers, so "08:00"
	 * becomes 800 and "22:00" becomes 2200. Returns true when end is not before start, so equal
	 * times also return true. Any other characters left over make Long.valueOf throw
	 * NumberFormatException.
	 */
	public boolean between(String startTime, String endTime){  
	    long start=  Long.valueOf(startTime.replaceAll("[-\\s:]",""));
	    long end=  Long.valueOf(endTime.replaceAll("[-\\s:]",""));
	     if(end >= start){  
	        return true;  
	    }else{  
	        return false;  
	    }  
	} 

	/**
	 * 跟本地缓存
	 */
	private void getCacaheInfo(String avata, String name, String birthday, String sim, String isadmin, String fre, String isPlayswitch,String monitorid ,String imei,String sex,String height,String weight,String grade,String ismoveremind,String relations) {
		// Builds a fresh currentHolder from cached strings and shows the name, the move-reminder
		// switch and, when no photo is pending, the avatar. The holder id comes from the field,
		// not from the cache.
		currentHolder = new HolderBean();
		currentHolder.setAvatar(avata);
		// A frequency that is not a number is logged and skipped.
		try {
			int frequency = Integer.parseInt(fre);
			currentHolder.setFrequency(frequency);
		} catch (NumberFormatException e) {

			e.printStackTrace();
		}
		currentHolder.setHolderId(holderId);
		currentHolder.setHolderName(name);
		currentHolder.setMonitorId(Integer.parseInt(monitorid));
		currentHolder.setSex(sex);
		currentHolder.setHeight(height);
		currentHolder.setWeight(weight);
		currentHolder.setGrade(grade);
		// The frequency the holder keeps is updateFreq, taken from App's holder in onCreate, not
		// the cached one.
		currentHolder.setFrequency(updateFreq);
		try {
			currentHolder.setIsPlayswitch(Integer.parseInt(isPlayswitch));
		} catch (NumberFormatException e) {

			e.printStackTrace();
		}
		currentHolder.setDevicetype(deviceType);
		currentHolder.setSim(sim);
		et_name.setText(name);
		// The cached IMEI replaces the one from App's holder and is what IcapsooActivity receives.
		this.imei = imei;
		Log.d(TAG, "----------------------------" + fre);
		// Only the exact string "true" checks the move-reminder switch; onCreate passes "" when
		// the record has no such field.
		if (ismoveremind != null && ismoveremind.equals("true")) {
			cb_play_switch.setChecked(true);
		} else {
			cb_play_switch.setChecked(false);
		}
		// A photo chosen before recreation takes priority over the cached avatar.
		if (mCurrentPhotoPath == null) {
			CommonUtils.setUserHead(avata, avatar, false, MyDetailActivity.this, holderId, sex);
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared static name so the next instance does not pick it up in onResume.
		name = "";
	}

	/**
	 * Lists relationItems; the chosen index is sent at once through updataData.
	 */
	private void ShowRelateionDialog() {
		new AlertDialog.Builder(this).setTitle(R.string.add_capsule_relatrion_hint)
				.setItems(relationItems, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, final int which) {
						updataData(which);
					}
				}).setNegativeButton(R.string.cancel, null).create().show();
	}

	/**
	 * Sends name, relation and avatar in one request. which is the relation index, or -1 for an
	 * avatar-only update from the photo flow, and then no relation is set. The avatar is the
	 * pending thumbnail path, or "" when there is none.
	 */
	private void updataData(final int which) {
		UpdateHolderDetailRequest request = new UpdateHolderDetailRequest();
		request.setName(et_name.getText().toString().trim());
		request.setId(holderId);
		request.setGrade("");
		if (which != -1) {
			request.setRelation(which + "");
		}
		request.setMonitorId(monitorId);
		if (mCurrentPhotoPath != null) {
			request.setAvatar(mCurrentPhotoPath);
		} else {
			request.setAvatar("");
		}

		ServiceApi serviceApi = new ServiceApiImpl();
		// The progress dialog opens in onStart and closes in both onSuccess and onFailure.
		serviceApi.updateHolderDetail(new RequestCallBack<String>() {
			@Override
			public void onStart() {

				super.onStart();
				mDailog.setMessage(getResources().getString(R.string.submit));
				mDailog.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				mDailog.dismiss();
				Log.d(TAG, "-----------------------" + info.result);
				UpdateHolderDetailResponse response = JsonUtil.toBean(info.result, UpdateHolderDetailResponse.class);
				// A reply that parses but reports failure shows the failure toast and changes
				// nothing locally.
				if (response.isSuccess()) {
					// The relation is saved locally only after the server accepts it, and only for
					// a real selection, not the -1 avatar case.
					if (which != -1) {
						tv_relation.setText(relationItems[which]);
						DBAdapter db = new DBAdapter(MyDetailActivity.this);
						db.open();
						db.updateCurrentHolderRelation(which + "", bean);
						db.close();
					}
					// The local head copy is written only when decodeFile yields a bitmap from the
					// uploaded path.
					Bitmap bitMap = BitmapFactory.decodeFile(mCurrentPhotoPath);
					if (bitMap != null) {
						CommonUtils.saveHeadToLocal(bitMap, "", MyDetailActivity.this, holderId);
					}
					ToastUtil.toastShort(MyDetailActivity.this, getResources().getString(R.string.submit_succeed));
					DBAdapter db = new DBAdapter(MyDetailActivity.this);
					db.open();
					// After a successful update the holder is stored as admin, with the name from
					// the screen and the frequency in updateFreq. When a photo was sent, the
					// avatar URL comes from the reply's "object" field.
					currentHolder.setHolderName(et_name.getText().toString());
					currentHolder.setFrequency(updateFreq);
					currentHolder.setIsAdmin(1);
					currentHolder.setImei(imei);
					if (mCurrentPhotoPath != null) {
						currentHolder.setAvatar(getImageVataer(info.result));
					}

					db.updateHolder(currentHolder);
					db.close();
					// Emptying the cache string drops every holder's entry, so the next onCreate
					// skips the cache pass and getHolderDetail shows its loading dialog again.
					editor.putString("detail", "");
					editor.commit();
					// Flag 3 on this broadcast is the same signal that a 113 result sends before
					// returning to MainActivity.
					Intent intent = new Intent("android.home.location.record");
					intent.putExtra("flag", 3);
					sendBroadcast(intent);
				} else {
					ToastUtil.toastShort(MyDetailActivity.this, getResources().getString(R.string.submit_failure));
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mDailog.dismiss();
				ToastUtil.toastShort(MyDetailActivity.this, getResources().getString(R.string.submit_failure));
			}

		}, request);

	}

	/**
	 * The avatar listener is registered only if isAdmin is true when onCreate runs; a later admin
	 * flag from the server neither adds nor removes it.
	 */
	private void setListen() {
		if (isAdmin) {
			avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showPopupMenu();
				}
			});
		}

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// 设置关系
		rl_relation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowRelateionDialog();
			}
		});
		// 设置定位模式
		location_hz_button.setOnClickListener(new View.OnClickListener() {
			String save = getResources().getString(R.string.freq_model_save);
			String normal = getResources().getString(R.string.freq_model_normal);
			String hign = getResources().getString(R.string.freq_model_high);
			String trace = getResources().getString(R.string.freq_model_track);
			String[] itemKeys = { save, normal, hign, trace };

			@Override
			public void onClick(View v) {
				// Each tap inflates a new dialog and marks the current mode with the checked
				// drawable. setBounds is needed because setCompoundDrawables draws nothing for a
				// drawable without bounds.
				View dialogView = LayoutInflater.from(MyDetailActivity.this).inflate(R.layout.view_dialog, null);
				final TextView superSaveItem = (TextView) dialogView.findViewById(R.id.jsd);
				final TextView saveItem = (TextView) dialogView.findViewById(R.id.sd);
				final TextView normalItem = (TextView) dialogView.findViewById(R.id.zc);
				final TextView highItem = (TextView) dialogView.findViewById(R.id.gao);
				final TextView traceItem = (TextView) dialogView.findViewById(R.id.zcms);
				Drawable drawable = getResources().getDrawable(R.drawable.ic_radiobutton_checked);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				// The highlighted option follows the stored frequency: 0, 1, 2 and 3 map to
				// saveItem, normalItem, highItem and traceItem, and any other value maps to
				// superSaveItem, which is sent as 4.
				updateFreq = App.getHolder(MyDetailActivity.this).getFrequency();
				if (updateFreq == 0) {
					saveItem.setCompoundDrawables(drawable, null, null, null);
				} else if (updateFreq == 1) {
					normalItem.setCompoundDrawables(drawable, null, null, null);
				} else if (updateFreq == 2) {
					highItem.setCompoundDrawables(drawable, null, null, null);
				} else if (updateFreq == 3) {
					traceItem.setCompoundDrawables(drawable, null, null, null);
				} else {
					superSaveItem.setCompoundDrawables(drawable, null, null, null);
				}

				final LocationFrequenyDialog dialong = new LocationFrequenyDialog(MyDetailActivity.this,
						R.style.dw_dialog, dialogView);
				dialong.show();
				View.OnClickListener dialogListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Non-admins get a toast and nothing is sent.
						if (isAdmin) {
							HolderBean holder = App.getHolder(MyDetailActivity.this);
							// The ids come from App's holder again, not from the fields, and are
							// sent as strings. updateFreq is set as the request goes out, so after
							// a failed request it keeps the new value until the dialog is opened
							// again and reloads it from App.
							String monitorId = holder.getMonitorId() + "";
							String holderId = holder.getHolderId() + "";

							if (v == saveItem) {
								hud.setMessage(MyDetailActivity.this.getResources().getString(R.string.sos_seting));
								hud.show();
								SWHttpApi.setFrequency(callBack, holderId, monitorId, 0);
								updateFreq = 0;
							} else if (v == normalItem) {
								hud.setMessage(MyDetailActivity.this.getResources().getString(R.string.sos_seting));
								hud.show();
								SWHttpApi.setFrequency(callBack, holderId, monitorId, 1);
								updateFreq = 1;
							} else if (v == highItem) {
								hud.setMessage(MyDetailActivity.this.getResources().getString(R.string.sos_seting));
								hud.show();
								SWHttpApi.setFrequency(callBack, holderId, monitorId, 2);
								updateFreq = 2;
							} else if (v == traceItem) {
								// Tracking mode is not set directly. A code is requested first,
								// and frequency 3 is sent only from the GET_LOCATION_CODE success
								// branch. Choosing it while already at 3 sends nothing.
								if (updateFreq != 3) {
									hud.setMessage(MyDetailActivity.this.getResources().getString(R.string.sos_seting));
									hud.show();
									SWHttpApi.getLocationCode(callBack, App.getUser(MyDetailActivity.this).getId() + "");
								}
							} else {
								hud.setMessage(MyDetailActivity.this.getResources().getString(R.string.sos_seting));
								hud.show();
								SWHttpApi.setFrequency(callBack, holderId, monitorId, 4);
								updateFreq = 4;
							}
						} else {
							Toast.makeText(MyDetailActivity.this, R.string.administrator_permissions, Toast.LENGTH_SHORT).show();
						}
						// The dialog closes on every tap, whether or not a request was sent.
						dialong.dismiss();
					}
				};
				saveItem.setOnClickListener(dialogListener);
				normalItem.setOnClickListener(dialogListener);
				highItem.setOnClickListener(dialogListener);
				traceItem.setOnClickListener(dialogListener);
				superSaveItem.setOnClickListener(dialogListener);
			}
		});
		// 修改基本信息
		rl_basic_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// HolderDetailActivity answers as request 114, which onActivityResult handles.
				Intent intent = new Intent(MyDetailActivity.this, HolderDetailActivity.class);
				startActivityForResult(intent, 114);
			}
		});
		// The two move-reminder views and the three silent-time views share one listener that
		// switches on the view id.
		cb_play_switch.setOnClickListener(onClickListener);
		location_play_switch.setOnClickListener(onClickListener);
		ck_open_switch.setOnClickListener(onClickListener);
		rl_effective_time.setOnClickListener(onClickListener);
		ll_dtime.setOnClickListener(onClickListener);
	}

	/**
	 * Handles the move-reminder checkbox and row, the silent switch and row, and the time label.
	 * Setting values are sent as "1" for on and "0" for off.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String moveRemind = "";
			switch (v.getId()) {
			// A CheckBox has already toggled when onClick runs, so isChecked is the new state and
			// a checked box sends "1".
			case R.id.cb_play_switch:
				if(isAdmin){
					isChecBox = true;
				if(cb_play_switch.isChecked()){
					moveRemind ="1";
				}else{
					moveRemind ="0";
				}
				mDailog.setMessage(getResources().getString(R.string.submit));
				mDailog.show();
				SWHttpApi.setMoveRemind(MyDetailActivity.this,holderId +"",moveRemind);
				}else {
					Toast.makeText(MyDetailActivity.this, R.string.administrator_permissions, Toast.LENGTH_SHORT).show();
					// Puts the checkbox back to the state it had before the tap.
					cb_play_switch.setChecked(cb_play_switch.isChecked()?false:true);
				}
				break;
			// Tapping the row leaves the checkbox as it was, so the opposite of its state is sent.
			// isChecBox false makes a successful SET_MOVE_REMIND reply flip the checkbox to match.
			case R.id.location_play_switch:
				if(isAdmin){
					isChecBox = false;
				if(cb_play_switch.isChecked()){
					moveRemind ="0";
				}else{
					moveRemind ="1";
				}
				mDailog.setMessage(getResources().getString(R.string.submit));
				mDailog.show();
				SWHttpApi.setMoveRemind(MyDetailActivity.this,holderId +"",moveRemind);
				}else {
					Toast.makeText(MyDetailActivity.this, R.string.administrator_permissions, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.ck_open_switch:
				if(isAdmin){
					// The time row and divider change before the server answers. A rejected
					// SET_STATIC_OPEN reply restores the switch and the time row.
					if(ck_open_switch.isChecked()){
						mDailog.setMessage(getResources().getString(R.string.submit));
						mDailog.show();
						// sTime and eTime go out unchanged; only the flag differs between the two
						// branches.
						SWHttpApi.setStaticOpen(callBack, holderId +"","1",sTime,eTime);
						iv_line.setVisibility(View.VISIBLE);
						ll_dtime.setVisibility(View.VISIBLE);
					}else{
						mDailog.setMessage(getResources().getString(R.string.submit));
						mDailog.show();
						SWHttpApi.setStaticOpen(callBack, holderId+"", "0",sTime,eTime);
						iv_line.setVisibility(View.GONE);
						ll_dtime.setVisibility(View.GONE);
					}
				}else {
					Toast.makeText(MyDetailActivity.this, R.string.administrator_permissions, Toast.LENGTH_SHORT).show();
					ck_open_switch.setChecked(ck_open_switch.isChecked()?false:true);
				}
				break;
			// The row toggles the switch itself and then sends the same request the switch sends,
			// so a tap on either ends in the same state. Non-admins get only the toast, and
			// nothing is toggled.
			case R.id.rl_effective_time:
				if(isAdmin){
					ck_open_switch.setChecked(ck_open_switch.isChecked()?false:true);
					if(ck_open_switch.isChecked()){
						mDailog.setMessage(getResources().getString(R.string.submit));
						mDailog.show();
						SWHttpApi.setStaticOpen(callBack, holderId +"","1",sTime,eTime);
						iv_line.setVisibility(View.VISIBLE);
						ll_dtime.setVisibility(View.VISIBLE);
					}else{
						mDailog.setMessage(getResources().getString(R.string.submit));
						mDailog.show();
						SWHttpApi.setStaticOpen(callBack, holderId+"", "0",sTime,eTime);
						iv_line.setVisibility(View.GONE);
						ll_dtime.setVisibility(View.GONE);
					}
				}else {
					Toast.makeText(MyDetailActivity.this, R.string.administrator_permissions, Toast.LENGTH_SHORT).show();
				}
				break;
				
			case R.id.ll_dtime:
				showDialog();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Two wheels over hours pick a start and an end. Confirming relabels the window, sends
	 * setStaticOpen with "1" and closes the dialog.
	 */
	private void showDialog() {
		View dialogView = getLayoutInflater().inflate(R.layout.add_dtime_dialog, null);
		TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
		final WheelView start_time = (WheelView) dialogView.findViewById(R.id.start_time);
		final WheelView end_time = (WheelView) dialogView.findViewById(R.id.end_time);
		Button btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
		Button btn_add = (Button) dialogView.findViewById(R.id.btn_add);
		final LocationFrequenyDialog dialong = new LocationFrequenyDialog(this, R.style.dw_dialog, dialogView);

		tv_title.setText(R.string.notification_static_time);
		start_time.setVisibleItems(4);
		start_time.setAdapter(new ArrayWheelAdapter<String>(hours));

		end_time.setVisibleItems(4);
		end_time.setAdapter(new ArrayWheelAdapter<String>(hours));

		String startTime = sTime;
		String endTime = eTime;
		// With no stored window both wheels start at 00:00; otherwise each wheel moves to the
		// entry equal to its time. The whole-day end "23:59" matches no entry, so the loop does
		// not move the end wheel.
		if (startTime == null || endTime == null || startTime.equals("") || endTime.equals("")) {
			start_time.setCurrentItem(0);
			end_time.setCurrentItem(0);
		} else {
			for(int i=0;i<hours.length;i++){
				if(startTime.equals(hours[i])){
					start_time.setCurrentItem(i);
				}
				if(endTime.equals(hours[i])){
					end_time.setCurrentItem(i);
				}
			}
			
		}

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialong.dismiss();
			}
		});

		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// sTime and eTime change before the request, so a rejected reply leaves them at
				// the new values.
				sTime = start_time.getAdapter().getItem(start_time.getCurrentItem());
				eTime = end_time.getAdapter().getItem(end_time.getCurrentItem());
				String time = String.format(getString(R.string.notification_static_time1), sTime, eTime);
					// Example: 22:00 and 06:00 are indices 22 and 6, so the start is greater and
					// the set_disturb_time1 format is used; 08:00 and 22:00 keep
					// notification_static_time1. Equal indices store the whole day, 00:00 to
					// 23:59.
					if(start_time.getCurrentItem() == end_time.getCurrentItem()){
						time = "00:00-23:59";
						sTime = "00:00";
						eTime = "23:59";
					}else if(start_time.getCurrentItem() > end_time.getCurrentItem()){
						time = String.format(getString(R.string.set_disturb_time1), sTime, eTime);						
					}
					tv_dtime.setText(time);
					mDailog.setMessage(getResources().getString(R.string.submit));
					mDailog.show();
					// The flag is always "1" here. A success then stores the switch's current
					// checked state together with these times.
					SWHttpApi.setStaticOpen(callBack, holderId +"","1",sTime,eTime);
					dialong.dismiss();		
			}
		});
		dialong.show();
	}


	/**
	 * Reads the "object" member of the update reply as the new avatar; a reply that is not valid
	 * JSON yields "".
	 */
	private String getImageVataer(String json) {
		JSONObject jsonObject;
		String avatar = "";
		try {
			jsonObject = new JSONObject(json);
			avatar = jsonObject.opt("object").toString();
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return avatar;

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any non-empty static name replaces the name field each time the screen resumes.
		if (!name.equals("")) {
			et_name.setText(name);
		}
	}

	/**
	 * Looks up every view and wires the device-info and family-member rows; an avatar from a
	 * restored photo path is drawn here.
	 */
	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.back_button);
		view_family_member = findViewById(R.id.view_jtcy);
		rl_family_member = (RelativeLayout) findViewById(R.id.rl_family_member);
		ll_dtime = (LinearLayout) findViewById(R.id.ll_dtime);
		tv_dtime = (TextView) findViewById(R.id.tv_dtime);
		ck_open_switch = (CheckBox) findViewById(R.id.ck_open_switch);
		rl_effective_time = (RelativeLayout) findViewById(R.id.rl_effective_time);
		iv_line = findViewById(R.id.view_line);
		ll_device_info = (LinearLayout) findViewById(R.id.ll_device_info);
		location_hz_button = (LinearLayout) findViewById(R.id.location_hz_button);
		rl_relation = (RelativeLayout) findViewById(R.id.rl_relation);
		tv_relation = (TextView) findViewById(R.id.tv_relation);
		cb_play_switch = (CheckBox) findViewById(R.id.cb_play_switch);
		location_play_switch = (RelativeLayout) findViewById(R.id.location_play_switch);
		rl_basic_info = (RelativeLayout) findViewById(R.id.rl_jbxx);
		avatar = (CircleImageView) findViewById(R.id.avatar);

		et_name = (EditText) findViewById(R.id.name);

		ll_device_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request 113; a result of 113 makes onActivityResult open MainActivity, broadcast
				// flag 3 and finish.
				Intent intent = new Intent(MyDetailActivity.this, IcapsooActivity.class);
				intent.putExtra("extra_icapsoo_num", currentHolder.getSim());
				intent.putExtra(EXTRA_HOLDER_DETAIL_HOLDERID, holderId);
				intent.putExtra(EXTRA_HOLDER_DETAIL_IMEI, imei);
				intent.putExtra("isAdmin", isAdmin);
				intent.putExtra("holderId", holderId + "");
				startActivityForResult(intent, 113);
			}
		});

		// mCurrentPhotoPath is set at this point only after recreation, because onCreate restores
		// it before calling initView.
		if (mCurrentPhotoPath != null) {
			avatar.setImageBitmap(BitmapFactory.decodeFile(mCurrentPhotoPath));
		}
		rl_family_member.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyDetailActivity.this, FollowMemberActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(SAVE_INSTANCE_MONITORID, monitorId);
		outState.putLong(SAVE_INSTANCE_HOLDERID, holderId);
		outState.putString(SAVE_INSTANCE_IMAGE_PATH, mCurrentPhotoPath);
	}

	/**
	 * Routes the head-image choice to the camera or the picker; other codes do nothing.
	 */
	private void dispatchIntent(int requestCode) {
		switch (requestCode) {
		case PHOTO_CAPTURE_REQUEST_CODE:
			takePicture(PHOTO_CAPTURE_REQUEST_CODE);
			break;
		case PHOTO_PICK_REQUEST_CODE:
			pickPicture(requestCode);
			break;
		default:
			break;
		}
	}

	/**
	 * 相册
	 * 
	 * @param requestCode
	 */
	private void pickPicture(int requestCode) {

		// Asks for an image with crop extras, a 5 by 5 aspect and output into a fresh album file.
		// If that file cannot be made, the picker still starts without an output extra, and
		// mCurrentPhotoPath keeps its old value.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 5);
		intent.putExtra("aspectY", 5);
		intent.putExtra("scale", true);// 去黑边
		intent.putExtra("return-data", false);
		try {
			File f = setUpPhotoFile();
			mCurrentPhotoPath = f.getAbsolutePath();
			// 指定输出到file， 上述代码已经设定了文件路径
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		} catch (IOException e) {
			e.printStackTrace();
		}

		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		// From KitKat on, the result goes to PHOTO_PICK44_REQUEST_CODE, whose handler resolves the
		// returned Uri.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			startActivityForResult(intent, PHOTO_PICK44_REQUEST_CODE);
		} else {
			startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * The camera writes into a new album file whose path is kept in mCurrentPhotoPath; if that
	 * file cannot be created, nothing is started.
	 */
	private void takePicture(int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			File f = setUpPhotoFile();
			mCurrentPhotoPath = f.getAbsolutePath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Creates the output file and records its path as the pending photo.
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

	/**
	 * The three directories differ only in the name passed to getAlbumStorageDir.
	 */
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
	 * The name becomes Umex_IMG_, a yyyyMMdd_HHmmss stamp, an underscore, the digits
	 * File.createTempFile adds to make it unique, and .jpg. If mkDir returns null, createTempFile
	 * uses the system temporary directory.
	 */
	private File createImageFile() throws IOException {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = getPhotoPrefix() + timeStamp + "_";
		File albumF = mkDir(getPhotoAlbumFile());
		Log.d("AlbumDir", albumF + "---");
		File imageF = File.createTempFile(imageFileName, getPhotoSuffix(), albumF);
		return imageF;
	}

	/**
	 * Compresses the file into the thumbnail directory and returns the path compressImage gives
	 * back; a null path returns null.
	 */
	private String createThum(String filePath) {
		if (filePath == null) {
			return null;
		}

		// The thumbnail takes the source file's name, so picking the same file twice writes to the
		// same thumbnail path.
		File thumFile = new File(mkDir(getPhotoThumFile()), new File(filePath).getName());
		filePath = ImageResizer.compressImage(filePath, thumFile.getAbsolutePath(), 600, 600, 40);
		return filePath;
	}

	/**
	 * mkdirs returns false when the directory already exists, so null is returned only if the
	 * directory is still missing afterwards. With storage not mounted, the directory is returned
	 * unchanged, whether it exists or not.
	 */
	private File mkDir(File dir) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (dir != null) {
				if (!dir.mkdirs()) {
					if (!dir.exists()) {
						Log.e(TAG, "failed to create directory");
						dir = null;
					}
				}
			}
		} else {
			Log.v(TAG, "External storage is not mounted READ/WRITE.");
		}
		return dir;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String uploadFilePath = "";
		switch (requestCode) {
		case PHOTO_CAPTURE_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// From KitKat on, the camera shot is thumbnailed and uploaded at once. Below
				// KitKat it first goes through the system crop, whose result arrives as
				// PHOTO_PICK_REQUEST_CODE.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					File f = new File(getPhotoPatchFromCamera());
					Uri uri = Uri.fromFile(f);
					// The thumbnail path replaces the raw shot, so the thumbnail is what
					// updataData uploads and what the avatar shows.
					uploadFilePath = createThum(getPhotoPatchFromCamera());
					mCurrentPhotoPath = uploadFilePath;
					updataData(-1);
				} else {
					File f = new File(getPhotoPatchFromCamera());
					Uri uri = Uri.fromFile(f);
					startPhotoCrop(uri, PHOTO_PICK_REQUEST_CODE);
				}
			} else {
				// A cancelled camera or picker drops the pending path, so later cache and server
				// loads draw their avatar again.
				mCurrentPhotoPath = null;
			}
			break;
		case PHOTO_PICK_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// mCurrentPhotoPath here names the file the picker or the crop wrote into.
				uploadFilePath = createThum(mCurrentPhotoPath);
				mCurrentPhotoPath = uploadFilePath;
				updataData(-1);
			} else {
				mCurrentPhotoPath = null;
			}
			break;
		case PHOTO_PICK44_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// The Uri is resolved to a file path first; if that fails, the album file prepared
				// by pickPicture is used. With neither, nothing is uploaded.
				String filePath = GetPathForKit.getPath(this, data.getData());
				if (filePath != null) {
					uploadFilePath = createThum(filePath);
					mCurrentPhotoPath = uploadFilePath;
					updataData(-1);
				} else if (mCurrentPhotoPath != null) {
					uploadFilePath = createThum(mCurrentPhotoPath);
					mCurrentPhotoPath = uploadFilePath;
					updataData(-1);
				}
			} else {
				mCurrentPhotoPath = null;
			}
			break;
		case IMAGE_HEAD_PICK_REQUEST_CODE:
			// Result 2 starts the camera and result 3 the album picker; any other result does
			// nothing.
			if (resultCode == 2) {
				dispatchIntent(PHOTO_CAPTURE_REQUEST_CODE);
			} else if (resultCode == 3) {
				dispatchIntent(PHOTO_PICK_REQUEST_CODE);
			}
			break;
		case 114:
			// Result 114 reloads the details from the server. Result 113 is the number screen's,
			// forwarded by the edit screen, and is handled as below.
			if (resultCode == 114) {
				getHolderDetail();
			}
		// Returns to MainActivity with isinit false, broadcasts flag 3 and closes this screen.
		case 113:
			if (resultCode == 113) {
				Intent intent = new Intent(MyDetailActivity.this, MainActivity.class);
				intent.putExtra("isinit", false);
				startActivity(intent);
				Intent iFlag = new Intent("android.home.location.record");
				iFlag.putExtra("flag", 3);
				sendBroadcast(iFlag);
				finish();
			}
			break;
		default:
			break;
		}

		// After a photo result the avatar shows whichever file mCurrentPhotoPath names last.
		// Starting the camera or picker, or cancelling it, keeps the avatar shown.
		if (resultCode == RESULT_OK && mCurrentPhotoPath != null) {
			avatar.setImageBitmap(BitmapFactory.decodeFile(mCurrentPhotoPath));
		}
	}

	/**
	 * Returns the DATA column of the picked image. It returns null for Uris whose text after the
	 * first ten characters starts with com.sec.android.gallery3d.
	 */
	private String selectImage(Context context, Intent data) {
		Uri selectedImage = data.getData();
		if (selectedImage != null) {
			String uriStr = selectedImage.toString();
			String path = uriStr.substring(10, uriStr.length());
			if (path.startsWith("com.sec.android.gallery3d")) {
				Log.e(TAG, "It's auto backup pic path:" + selectedImage.toString());
				return null;
			}
		}
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		cursor.moveToFirst();
		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		String picturePath = cursor.getString(columnIndex);
		cursor.close();
		return picturePath;
	}

	/**
	 * The crop writes its result over the input Uri, and mCurrentPhotoPath is set to that file so
	 * the PHOTO_PICK branch thumbnails the cropped image.
	 */
	public void startPhotoCrop(Uri uri, int request) {
		// 调用系统中自带的图片剪裁
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop = true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);// 去黑边
		mCurrentPhotoPath = uri.getPath();
		intent.putExtra("output", uri);// uri
		// aspectX , aspectY 是宽高的比例
		intent.putExtra("aspectX", 5);
		intent.putExtra("aspectY", 5);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, request);
	}

	/**
	 * Returns null if the Uri cannot be opened.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * The camera writes into the file named by mCurrentPhotoPath, so that path is the shot's path.
	 */
	private String getPhotoPatchFromCamera() {
		return mCurrentPhotoPath;
	}

	/**
	 * Reads the DATA column of the first row the resolver returns for the picked Uri.
	 */
	private String getPhotoPathFromAlbum(Intent data) {
		Uri selectedImage = data.getData();
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		cursor.moveToFirst();
		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		String picturePath = cursor.getString(columnIndex);
		return picturePath;
	}

	/**
	 * The choice comes back as IMAGE_HEAD_PICK_REQUEST_CODE and is routed through dispatchIntent.
	 */
	private void showPopupMenu() {
		Intent intent = new Intent(this, HeadImageChoiceActivity.class);
		startActivityForResult(intent, IMAGE_HEAD_PICK_REQUEST_CODE);
	}

	/**
	 * Loads the holder's details. On success it rebuilds currentHolder, writes the cache entry,
	 * and updates the database row when the name or the frequency differs.
	 */
	private void getHolderDetail() {
		if (holderId != 0 && monitorId != 0) {
			ServiceApi serviceApi = new ServiceApiImpl();
			GetHolderDetailRequest request = new GetHolderDetailRequest();
			request.setHolderId(holderId);
			request.setMonitorId(monitorId);
			serviceApi.getHolderDetail(new RequestCallBack<String>() {
				@Override
				public void onStart() {
					// With a cached entry the screen already shows data, so the loading dialog is
					// skipped.
					if (!isContainHolderId(spf.getString("detail", ""), holderId))

					{
						mDailog.setMessage(R.string.loading);
						mDailog.show();
					}
					super.onStart();
				}

				@Override
				public void onSuccess(final ResponseInfo<String> info) {
					if (mDailog.isShowing()) {
						mDailog.dismiss();
					}
					// A reply that is not successful changes nothing and shows no toast.
					response = JsonUtil.toBean(info.result, GetHolderDetailResponse.class);
					Log.d(TAG, "-------------" + info.result);
					if (response.isSuccess()) {
						// updateFreq takes the server's frequency, so the database check below and
						// later frequency callbacks work from it.
						updateFreq = response.getObject().getFrequency();
						holderDetailBean = response.getObject();
						currentHolder = new HolderBean();
						currentHolder.setAvatar(response.getObject().getAvatar());
						currentHolder.setFrequency(response.getObject().getFrequency());
						currentHolder.setHolderId(response.getObject().getHolderId());
						currentHolder.setHolderName(response.getObject().getName());
						currentHolder.setMonitorId(response.getObject().getMonitorId());
						currentHolder.setSex(response.getObject().getGender());
						currentHolder.setHeight(response.getObject().getHeight());
						currentHolder.setWeight(response.getObject().getWeight());
						currentHolder.setGrade(response.getObject().getGrade());
						currentHolder.setFrequency(updateFreq);

						String sex = response.getObject().getGender();
						// An existing entry is replaced in place. Otherwise the record is appended
						// after a ';', or becomes the whole string when the cache is empty.
						if (isContainHolderId(spf.getString("detail", ""), holderId)) {
							// Values are joined unescaped, so the positional layout read in
							// onCreate holds only while no value contains ',' or ';'. The
							// field order here must match the indexes read there.
							String nowItems = response.getObject().getAvatar() + ","
								+ response.getObject().getName()
									+ "," + response.getObject().getBirthday() + ","
									+ response.getObject().getSim() + "," + response.getObject().isAdmin() + ","
									+ response.getObject().getFrequency() + ","
									+ response.getObject().getIsPlayswitch()+","+response.getObject().getMonitorId()+","+response.getObject().getImei()
									+","+response.getObject().getGender()+","+response.getObject().getHeight()+","+response.getObject().getWeight()
									+","+response.getObject().getGrade()+","+response.getObject().getIsMoveRemind()+","+response.getObject().getRelation();
							
							isUpdateContainHolderId(spf.getString("detail", ""), holderId, nowItems);
							
						} else {
							if (spf.getString("detail", "").equals("")) {
								// The record starts with the holder id and ':' like every other
								// entry.
								String value = holderId + ":" + response.getObject().getAvatar() + ","
										+ response.getObject().getName() + "," + response.getObject().getBirthday()
										+ "," + response.getObject().getSim() + "," + response.getObject().isAdmin()+ ","
										+ response.getObject().getFrequency() + ","
										+ response.getObject().getIsPlayswitch()+","+response.getObject().getMonitorId()+","
										+response.getObject().getImei()+","
										+response.getObject().getGender()+","+response.getObject().getHeight()+","
										+response.getObject().getWeight()+","
										+response.getObject().getGrade()+","+response.getObject().getIsMoveRemind()
										+","+response.getObject().getRelation();
								editor.putString("detail", value);
								editor.commit();
							} else {
								String value = spf.getString("detail", "") + ";" + holderId + ":"
										+ response.getObject().getAvatar() + "," + response.getObject().getName() + ","
										+ response.getObject().getBirthday() + "," + response.getObject().getSim() + ","
										+ response.getObject().isAdmin() + "," + response.getObject().getFrequency()
										+ "," + response.getObject().getIsPlayswitch()+","+
										response.getObject().getMonitorId()+
										","+ response.getObject().getImei()+","+
										response.getObject().getGender()+","+
										response.getObject().getHeight()+","
										+response.getObject().getWeight()+","
										+response.getObject().getGrade()+","+response.getObject().getIsMoveRemind()
										+","+response.getObject().getRelation();
								editor.putString("detail", value);
								editor.commit();
							}
						}
						/** 请求成功后判断 是否 本地数据跟这次的数据不同 ，不同替换本地 **/
						DBAdapter db = new DBAdapter(MyDetailActivity.this);
						db.open();
						// The selection flag is copied from the local row onto the new holder.
						HolderBean beanlocle = db.getHolderById(response.getObject().getHolderId() + "");
						currentHolder.setSelect(beanlocle.getSelect());
						currentHolder.setSim(response.getObject().getSim());
						currentHolder.setImei(response.getObject().getImei());
						currentHolder.setIsAdmin(response.getObject().isAdmin() ? 1 : 0);
						currentHolder.setIsMoveRemind(response.getObject().getIsMoveRemind());
						currentHolder.setDevicetype(deviceType);
						// && binds tighter than ||, so the row is written when both names are
						// present and differ, or when the local frequency differs from the
						// reply's.
						if (response.getObject().getName() != null && beanlocle.getHolderName() != null 
								&& !beanlocle.getHolderName().equals(response.getObject().getName()) || beanlocle.getFrequency() != updateFreq) {
								db.updateHolder(currentHolder);
						}
						db.close();

						// The server's admin flag replaces the one from App's holder for later
						// edit checks.
						if (response.getObject().isAdmin()) {
							isAdmin = true;
						} else {
							isAdmin = false;
						}
						// The server's IMEI replaces the cached one for IcapsooActivity.
						imei = response.getObject().getImei();
						et_name.setText(response.getObject().getName());
						if (response.getObject().getIsMoveRemind() != null
								&& response.getObject().getIsMoveRemind().equals("true")) {
							cb_play_switch.setChecked(true);

						} else {
							cb_play_switch.setChecked(false);
						}

						if (mCurrentPhotoPath == null) {
							CommonUtils.setUserHead(response.getObject().getAvatar(), avatar, false, MyDetailActivity.this, response.getObject().getHolderId(), response.getObject().getGender());
						}

					}

				}

				@Override
				public void onFailure(HttpException error, String msg) {
					if (mDailog.isShowing()) {
						mDailog.dismiss();
					}
					ToastUtil.toastShort(MyDetailActivity.this, "加载宝贝信息失败");
				}
			}, request);
		}
	}

	/**
	 * Splits the cache on ';' and each entry on ':', then matches the text before the first ':'
	 * against the decimal id. Example: "12:a,b;34:c,d" contains 34 but not 3.
	 */
	private boolean isContainHolderId(String detail, long holderid) {
		if (!detail.equals("")) {
			String[] holderids = detail.split(";");
			for (int i = 0; i < holderids.length; i++) {
				String[] holder = holderids[i].split(":");
				if (holder.length > 0&&holder[0].equals(holderid + "")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns everything after the first ':' of the matching entry, or null when no entry matches.
	 */
	private String getContainHolderId(String detail, long holderid) {
		if (!detail.equals("")) {
			String[] holderids = detail.split(";");
			for (int i = 0; i < holderids.length; i++) {
				// Only the first colon ends the id, so a value such as an avatar URL keeps its own.
				String[] holder = holderids[i].split(":", 2);
				if (holder.length > 1&&holder[0].equals(holderid + "")) {
					return holder[1];
				}
			}
		}
		return null;
	}

	/**
	 * Rebuilds the cache string entry by entry, swapping in nowItems for the matching id and
	 * keeping the others in order; an empty cache is left untouched.
	 */
	private void isUpdateContainHolderId(String detail, long holderid, String nowItems) {

		String nowDetails = "";
		String[] holderids;
		if (!detail.equals("")) {
			holderids = detail.split(";");
			for (int i = 0; i < holderids.length; i++) {
				String items = holderids[i];
				String[] holder = holderids[i].split(":");
				// The id match uses only the text before the first ':', while other entries are
				// copied whole.
				if (holder.length > 0&&holder[0].equals(holderid + "")) {
					items = holder[0] + ":" + nowItems;
				}
				// Joining with ';' only between entries keeps the layout that isContainHolderId
				// and getContainHolderId parse.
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
	 * Puts the entered text into the given view when it is not blank; cancel and OK both close the
	 * dialog.
	 */
	private void showEditDialog(final TextView textView) {
		final EditText editTextName = new EditText(this);
		editTextName.setPadding(10, 10, 10, 10);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(editTextName).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!editTextName.getText().toString().trim().equals(""))
					textView.setText(editTextName.getText().toString());
				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * Opens a date picker on today's date and writes the pick as year-month-day. DatePicker months
	 * start at 0: 0 becomes "01", 9 first becomes "010" and is then replaced by "10", and 11
	 * becomes "12".
	 */
	private void showStartTimeDialog(final TextView textView) {
		Calendar c = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				String month = String.valueOf(monthOfYear);
				if (monthOfYear < 10) {
					month = String.format("0%d", monthOfYear + 1);
				}

				if (monthOfYear + 1 >= 10) {
					month = String.format("%d", monthOfYear + 1);
				}
				String day = String.valueOf(dayOfMonth);
				// Days below 10 get a leading zero, so 5 becomes "05".
				if (dayOfMonth < 10) {
					day = String.format("0%d", dayOfMonth);
				}
				textView.setText(String.format("%d-%s-%s", year, month, day));

			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	@Override
	public void onLoading(long total, long current, int apiInt, Object tag) {
	}

	@Override
	public void onStart(int apiInt, Object tag) {
	}

	/**
	 * Any failed SWHttpApi request closes both dialogs; the switches and fields keep what the tap
	 * set.
	 */
	@Override
	public void onFailure(int error, int apiInt, Object tag) {
		hud.dismiss();
		if (mDailog != null) {
			mDailog.dismiss();
		}
	}

	@Override
	public void onSuccess(Object result, int apiInt, Object tag) {
		if (mDailog != null) {
			mDailog.dismiss();
		}
		ReturnBean<Object> returnBean = (ReturnBean<Object>) result;
		if ("1".equals(returnBean.getCode())) {
			// Stores the frequency chosen in the dialog on currentHolder and in the database.
			if (apiInt == ApiInt.LOCATION_FREQ) {
				DBAdapter db = new DBAdapter(MyDetailActivity.this);
				db.open();
				currentHolder.setFrequency(updateFreq);
				db.updateFreHolder(currentHolder, updateFreq);
				db.close();

				Toast.makeText(MyDetailActivity.this, getResources().getString(R.string.sos_set_succeed), Toast.LENGTH_SHORT)
					.show();

			} else if (apiInt == ApiInt.GET_LOCATION_CODE) {

				// Tracking mode 3 is sent only once the code arrives. The code is then texted to
				// the holder's SIM with u_sms_tracking and the user's mobile number, unless the
				// SIM is empty.
				HolderBean bean = App.getHolder(MyDetailActivity.this);
				SWHttpApi.setFrequency(callBack, bean.getHolderId() + "", bean.getMonitorId() + "", 3);
				updateFreq = 3;
				
				String capsulePhone = App.getHolder(this).getSim();
				String code = returnBean.getObject().toString();
				if (!capsulePhone.equals("")) {
					CommonUtils.sendSMS(capsulePhone, code + ",u_sms_tracking," + App.getUser(this).getMobile(), this);
				}
			}else if (apiInt == ApiInt.SET_MOVE_REMIND) {
				// A row tap did not flip the checkbox, so it is flipped now to show the accepted
				// state.
				if(!isChecBox){
					cb_play_switch.setChecked(cb_play_switch.isChecked()?false:true);
				}
				Toast.makeText(MyDetailActivity.this, getResources().getString(R.string.sos_set_succeed), Toast.LENGTH_SHORT)
				.show();
			}else if (apiInt == ApiInt.SET_STATIC_OPEN) {
				// Stores the checked state as "true" or "false", the form onCreate reads back,
				// together with the current window.
				String isStaticOpenLocal;
				if(ck_open_switch.isChecked()){
					isStaticOpenLocal = "true";
				}
				else {
					isStaticOpenLocal = "false";
				}
				DBAdapter db = new DBAdapter(this);
				db.open();
				db.updateCurrentHolderStaticOpen(isStaticOpenLocal,sTime,eTime,sqlbean);
				db.close();
				
				Toast.makeText(MyDetailActivity.this, getResources().getString(R.string.sos_set_succeed), Toast.LENGTH_SHORT).show();
			} else {
				// Any other successful request writes updateFreq into App's holder and broadcasts
				// flag 4 with that value.
				DBAdapter db = new DBAdapter(MyDetailActivity.this);
				db.open();
				HolderBean holder = App.getHolder(this);
				holder.setFrequency(updateFreq);
				db.updateHolder(holder);
				db.close();

				Intent intent = new Intent("android.home.location.record");
				intent.putExtra("flag", 4);
				intent.putExtra("fre", updateFreq);
				sendBroadcast(intent);
				Toast.makeText(MyDetailActivity.this, getResources().getString(R.string.sos_set_succeed), Toast.LENGTH_SHORT)
					.show();
			}
		} else {
			// The switch was toggled before the request, so a rejected SET_STATIC_OPEN reply flips
			// it back and sets the time row to match.
			if (apiInt == ApiInt.SET_STATIC_OPEN) {
				ck_open_switch.setChecked(ck_open_switch.isChecked()?false:true);
				if(ck_open_switch.isChecked()){
					ll_dtime.setVisibility(View.VISIBLE);
				}else {
					ll_dtime.setVisibility(View.GONE);
				}
			}
			// Every rejected request shows the server's message.
			Toast.makeText(MyDetailActivity.this, returnBean.getMessage(), Toast.LENGTH_SHORT).show();
			
		}
		// hud is closed here after every reply, success or not; mDailog was closed at the start.
		hud.dismiss();
	}


}
