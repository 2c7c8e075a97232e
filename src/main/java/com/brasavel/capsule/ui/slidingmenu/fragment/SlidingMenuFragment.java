/*
 * Builds the sliding side menu for the current holder: it shows the holder's name, avatar and
 * location-update mode, and each row opens another screen or a dialog. Every onResume calls
 * updateUI, which re-reads App.getHolder and shows or hides rows based on the device type and
 * admin flag. Mode changes go out through SWHttpApi with this fragment as the shared callback. The
 * updateFreq field carries the chosen mode from the click to onSuccess, which then writes it to
 * the database and broadcasts it. The holder switcher and the SOS dialog each open the local
 * DBAdapter themselves and close it before returning.
 */
package com.brasavel.capsule.ui.slidingmenu.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.it.capsule.R;
import com.lidroid.xutils.util.LogUtils;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.support.http.ApiInt;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.ui.AboutCapsuleActivity;
import com.brasavel.capsule.ui.FollowMemberActivity;
import com.brasavel.capsule.ui.MessageActivity;
import com.brasavel.capsule.ui.SOSActivity;
import com.brasavel.capsule.ui.ScanResultActivity;
import com.brasavel.capsule.ui.SecurityZoneListActivity;
import com.brasavel.capsule.ui.slidingmenu.MyDetailActivity;
import com.brasavel.capsule.ui.slidingmenu.SystemSettingsActivity;
import com.brasavel.capsule.ui.widget.LocationFrequenyDialog;
import com.brasavel.capsule.ui.widget.PopupMenu;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.CommonUtils;
import com.brasavel.capsule.utils.DBAdapter;
import com.brasavel.capsule.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements BaseApi.Callback so the frequency and location-code requests started from the menu
 * report back to onSuccess and onFailure here; callBack holds this same instance.
 */
public class SlidingMenuFragment extends Fragment implements BaseApi.Callback {
	private LinearLayout llSOS;
	private LinearLayout llLocation;
	private LinearLayout llSecurity;
	private LinearLayout llFollowMember;
	private LinearLayout llAppSet;
	private LinearLayout llAddCapule;
	/**
	 * Mode code: 0 save, 1 normal, 2 high, 3 trace, and any other value (4 is the only one sent)
	 * shows the jsave_mode text. The initial 1 is replaced by the holder's stored frequency in
	 * updateUI.
	 */
	private int updateFreq = 1;

	private ImageView capsuleHead;
	private TextView tvCapsuleName;
	private ZProgressHUD hud;
	private TextView tvFreq;

	private LinearLayout llCapsuleDetail;
	private ImageView iv_security;
	private ImageView iv_fre;
	private LinearLayout iv_editor; // 右边箭头，个人信息编辑
	private TextView tv_editorinfo;
	private ImageView iv_Ring;
	private ImageView iv_sos;
	/**
	 * Copied from the holder in updateUI; 0 greys the frequency text and hides its arrow, any
	 * other value shows them normally.
	 */
	public int admin;// 判断是不是管理员
	private BaseApi.Callback callBack;
	private LinearLayout message_layout;
	private View ll_image;
	private LinearLayout about_layout;
	private CircleImageView avatar;
	/**
	 * Becomes true only after an SOS_LIST reply with code "1". The SOS dialog's add button reads
	 * it to decide between sending a save and reloading the list.
	 */
	private boolean isLoadSOSList = false;

	/**
	 * 创建当前Fragment对象
	 * 
	 * @param args
	 * @return
	 */
	public static SlidingMenuFragment newInstance(Bundle args) {
		SlidingMenuFragment fragment = new SlidingMenuFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * 重写创建视图方法
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_sliding_menu, null);
		hud = new ZProgressHUD(getActivity());
		callBack = this;
		// findId must run before setListen, because setListen attaches listeners to the view
		// fields that findId fills; otherwise those fields are still null.
		findId(view);
		setListen();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on every resume makes a holder or frequency changed on another screen show up
		// when the menu comes back.
		updateUI();
	}

	public void updateUI() {
		// updateUI is public and can be called while the fragment is detached. isAdded is checked
		// first, so getActivity() is not null by the time isFinishing runs.
		if (!isAdded() || getActivity().isFinishing()) {
			return;
		}
		HolderBean holderb = App.getHolder(getActivity());
		admin = holderb.getIsAdmin();
		String type = holderb.getDevicetype();
		// Device type "2" shows the SOS row and hides the follow-member row. A null type or any
		// other value, such as "1", does the reverse.
		if (type == null || !type.equals("2")) {
			LogUtils.i("***********设备类型为：" + type + "*****************");
			llSOS.setVisibility(View.GONE);
			llFollowMember.setVisibility(View.VISIBLE);
		} else {
			llSOS.setVisibility(View.VISIBLE);
			llFollowMember.setVisibility(View.GONE);
		}
		llSecurity.setVisibility(View.VISIBLE);
		if (admin == 0) {
			tvFreq.setTextColor(Color.rgb(212, 212, 212));
			iv_fre.setVisibility(View.GONE);
		} else {
			tvFreq.setTextColor(Color.parseColor("#4D4D4D"));
			iv_fre.setVisibility(View.VISIBLE);
		}
		// The frequency row is hidden on each refresh, whatever the device type or admin flag.
		llLocation.setVisibility(View.GONE);
		updateFreq = App.getHolder(getActivity()).getFrequency();

		// Maps the stored code to its label, e.g. 2 gives hight_mode. Codes outside 0–3, including
		// 4, fall to jsave_mode.
		if (updateFreq == 0) {
			tvFreq.setText(getResources().getString(R.string.save_mode));
		} else if (updateFreq == 1) {
			tvFreq.setText(getResources().getString(R.string.normal_mode));
		} else if (updateFreq == 2) {
			tvFreq.setText(getResources().getString(R.string.hight_mode));
		} else if (updateFreq == 3) {
			tvFreq.setText(getResources().getString(R.string.trace_mode));
		} else {
			tvFreq.setText(getResources().getString(R.string.jsave_mode));
		}
		HolderBean holder = App.getHolder(getActivity());
		CommonUtils.setUserHead(holder.getAvatar(), capsuleHead, false,
				getActivity(), holder.getHolderId(), holder.getSex());
		tvCapsuleName.setText(holder.getHolderName());
	}

	/**
	 * capsuleHead and avatar are both bound to R.id.avatar and are the same view. updateUI draws
	 * the head image through capsuleHead, and setListen attaches the popup click through avatar.
	 */
	private void findId(View view) {
		iv_security = (ImageView) view.findViewById(R.id.iv_security);
		iv_fre = (ImageView) view.findViewById(R.id.iv_fre);
		iv_editor = (LinearLayout) view.findViewById(R.id.iv_editor);
		tv_editorinfo = (TextView) view.findViewById(R.id.tv_editorinfo);
		iv_Ring = (ImageView) view.findViewById(R.id.iv_Ring);
		iv_sos = (ImageView) view.findViewById(R.id.iv_sos);
		llSOS = (LinearLayout) view.findViewById(R.id.sos_layout);

		llLocation = (LinearLayout) view.findViewById(R.id.location_layout);
		llSecurity = (LinearLayout) view.findViewById(R.id.security_layout);
		llFollowMember = (LinearLayout) view
				.findViewById(R.id.follow_member_layout);
		llAppSet = (LinearLayout) view.findViewById(R.id.app_set_layout);
		llAddCapule = (LinearLayout) view.findViewById(R.id.add_capsule_layout);

		tvFreq = (TextView) view.findViewById(R.id.freq_textview);

		tvCapsuleName = (TextView) view.findViewById(R.id.capsule_name);

		capsuleHead = (ImageView) view.findViewById(R.id.avatar);
		llCapsuleDetail = (LinearLayout) view.findViewById(R.id.capsule_layout);
		message_layout = (LinearLayout) view.findViewById(R.id.message_layout);
		about_layout = (LinearLayout) view.findViewById(R.id.about_layout);
		ll_image = view.findViewById(R.id.ll_image);
		avatar = (CircleImageView) view.findViewById(R.id.avatar);
	}

	/**
	 * 获取sos号码
	 * 
	 * @param holderId
	 * @param btn_add
	 * @param et_sos_number_one
	 * @param et_sos_number_two
	 * @param et_sos_number_three
	 */
	private void getSOSList(String holderId, final Button btn_add,
			final EditText et_sos_number_one, final EditText et_sos_number_two,
			final EditText et_sos_number_three) {
		// Fills the SOS number fields for holderId and controls the add button. onStart disables
		// the button while loading. Both success and failure enable it again, with ok on success
		// or the sos_cs retry label on error.
		SWHttpApi.sosList(new BaseApi.Callback() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object result, int flag, Object obj) {
				ReturnBean<Object> bean = (ReturnBean<Object>) result;
				btn_add.setEnabled(true);
				btn_add.setText(R.string.ok);
				et_sos_number_one.setHint(R.string.forgot_password_first_step_title);
				// Only a reply code of "1" counts as success. With flag SOS_LIST the numbers are
				// parsed; any other flag only shows the success toast.
				if ("1".equals(bean.getCode())) {
					if (flag == ApiInt.SOS_LIST) { // SOS列表
						isLoadSOSList = true;
						// A null object in the reply throws inside this block and the exception is
						// only printed. The fields keep their contents and isLoadSOSList stays
						// true.
						try {
							String numberlist = bean.getObject().toString();
							// The reply is a comma-separated list. Whether array[0] contains "$"
							// decides the layout for the whole list. With "a,b,c", the fields get
							// one=a, two=b, three=c. With "$x,a,b", the entries rotate: three gets
							// "$x", one gets a, two gets b. Every entry passes through
							// CommonUtils.respaceJtoA, and entries after the third are ignored.
							String[] array = numberlist.split(",");
							for (int i = 0; i < array.length; i++) {
								if (array[0].contains("$")) {
									if (i == 0) {
										et_sos_number_three
												.setText(CommonUtils
														.respaceJtoA(array[i]));
									} else if (i == 1) {
										et_sos_number_one
												.setText(CommonUtils
														.respaceJtoA(array[i]));
									} else if (i == 2) {
										et_sos_number_two
												.setText(CommonUtils
														.respaceJtoA(array[i]));
									}
								} else {
									if (i == 0) {
										et_sos_number_one
												.setText(CommonUtils
														.respaceJtoA(array[i]));
									} else if (i == 1) {
										et_sos_number_two
												.setText(CommonUtils
														.respaceJtoA(array[i]));
									} else if (i == 2) {
										et_sos_number_three
												.setText(CommonUtils
														.respaceJtoA(array[i]));
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(
								getActivity(),
								getResources().getString(
										R.string.sos_set_succeed),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// A non-"1" code shows the server message and clears the flag, so the next tap
					// of the add button reloads instead of saving. The error text is put into the
					// first field itself, not its hint.
					Toast.makeText(getActivity(), bean.getMessage(),
							Toast.LENGTH_SHORT).show();
					isLoadSOSList = false;// 拉取失败
					btn_add.setEnabled(true);
					btn_add.setText(R.string.sos_cs);
					et_sos_number_one.setText(R.string.jzsbqcs);
				}
			}

			@Override
			public void onStart(int flag, Object obj) {
				// Keeps the add button disabled until a reply arrives, so it cannot send a save
				// against a list that is still loading.
				btn_add.setEnabled(false);
				et_sos_number_one.setHint(R.string.sos_londing_num);
			}

			@Override
			public void onLoading(long count, long current, int flag,
					Object obj) {

			}

			@Override
			public void onFailure(int errorNo, int flag, Object obj) {
				// A network failure also clears the flag and restores the retry label; here the
				// message goes into the hint rather than the text.
				isLoadSOSList = false; // 拉取失败
				btn_add.setEnabled(true);
				btn_add.setText(R.string.sos_cs);
				et_sos_number_one.setHint(R.string.jzsbqcs);
			}
		}, holderId);
	}

	/**
	 * 设置监听器
	 */
	private void setListen() {
		llSOS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A holder id of 0 opens App.addCapsuleDialog instead of the SOS screen. The
				// security and follow-member rows use the same check.
				if (App.getHolder(getActivity()).getHolderId() != 0) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), SOSActivity.class);
					startActivity(intent);
				} else {
					App.addCapsuleDialog(getActivity());
				}
			}
		});

		llLocation.setOnClickListener(new View.OnClickListener() {
			String save = getResources().getString(R.string.freq_model_save);
			String normal = getResources().getString(R.string.freq_model_normal);
			String hign = getResources().getString(R.string.freq_model_high);
			String trace = getResources()
					.getString(R.string.freq_model_track);

			
			String[] itemKeys = new String[] { save, normal, hign, trace };
			@Override
			public void onClick(View v) {
				View location = getActivity().getLayoutInflater().inflate(
						R.layout.view_dialog, null);
				final TextView superSaveItem = (TextView)location.findViewById(R.id.jsd);
				final TextView saveItem = (TextView) location.findViewById(R.id.sd);
				final TextView normalItem = (TextView) location.findViewById(R.id.zc);
				final TextView highItem = (TextView) location.findViewById(R.id.gao);
				final TextView traceItem = (TextView) location
						.findViewById(R.id.zcms);
				// setCompoundDrawables draws the drawable at its own bounds, so the bounds must be
				// set first or the check mark has zero size.
				Drawable checkedIcon = getResources().getDrawable(
						R.drawable.ic_radiobutton_checked);
				checkedIcon.setBounds(0, 0, checkedIcon.getMinimumWidth(),
						checkedIcon.getMinimumHeight());
				// The check mark follows the holder's stored frequency rather than the last tap.
				// Any value outside 0–3 marks the super-save item.
				updateFreq = App.getHolder(getActivity()).getFrequency();
				if (updateFreq == 0) {
					saveItem.setCompoundDrawables(checkedIcon, null, null, null);
				} else if (updateFreq == 1) {
					normalItem.setCompoundDrawables(checkedIcon, null, null, null);
				} else if (updateFreq == 2) {
					highItem.setCompoundDrawables(checkedIcon, null, null, null);
				} else if (updateFreq == 3) {
					traceItem.setCompoundDrawables(checkedIcon, null, null, null);
				} else {
					superSaveItem.setCompoundDrawables(checkedIcon, null, null, null);
				}
				final LocationFrequenyDialog dialong = 
						new LocationFrequenyDialog(getActivity(), R.style.dw_dialog, location);
				dialong.show();
				// One listener serves all five items and tells them apart by comparing view
				// identity.
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HolderBean holderb = App.getHolder(getActivity());
						String monitorID = holderb.getMonitorId() + "";
						String holderID = holderb.getHolderId() + "";
						// Each plain mode branch sets the label and updateFreq right away, before
						// the server replies. For example, tapping normal sends code 1 and sets
						// updateFreq = 1. When onSuccess gets code "1", it stores 1 in the holder
						// row and broadcasts fre = 1.
						if (v == saveItem) {
							hud.setMessage(getResources().getString(
									R.string.sos_seting));
							hud.show();
							SWHttpApi.setFrequency(callBack, holderID,
									monitorID, 0);
							tvFreq.setText(getResources().getString(
									R.string.save_mode));
							updateFreq = 0;
						} else if (v == normalItem) {
							hud.setMessage(getResources().getString(
									R.string.sos_seting));
							hud.show();
							SWHttpApi.setFrequency(callBack, holderID,
									monitorID, 1);
							tvFreq.setText(getResources().getString(
									R.string.normal_mode));
							updateFreq = 1;
						} else if (v == highItem) {
							hud.setMessage(getResources().getString(
									R.string.sos_seting));
							hud.show();
							SWHttpApi.setFrequency(callBack, holderID,
									monitorID, 2);
							tvFreq.setText(getResources().getString(
									R.string.hight_mode));
							updateFreq = 2;
						} else if (v == traceItem) {
							if (updateFreq != 3) {
								hud.setMessage(getResources().getString(
										R.string.sos_seting));
								hud.show();
								tvFreq.setText(getResources().getString(
										R.string.trace_mode));
								SWHttpApi.getLocationCode(
										callBack,
										App.getUser(getActivity()).getId() + "");
							}
						}else {
							hud.setMessage(getResources().getString(
									R.string.sos_seting));
							hud.show();
							SWHttpApi.setFrequency(callBack, holderID,
									monitorID, 4);
							tvFreq.setText(getResources().getString(
									R.string.jsave_mode));
							updateFreq = 4;
						}
						// The dialog closes after any item, even when the trace tap sent nothing.
						dialong.dismiss();
					}

				};
				saveItem.setOnClickListener(listener);
				normalItem.setOnClickListener(listener);
				highItem.setOnClickListener(listener);
				traceItem.setOnClickListener(listener);
				superSaveItem.setOnClickListener(listener);
			}
		});

		llSecurity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (App.getHolder(getActivity()).getHolderId() != 0) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), SecurityZoneListActivity.class);
					startActivity(intent);

				} else {
					App.addCapsuleDialog(getActivity());
				}
			}
		});

		llFollowMember.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (App.getHolder(getActivity()).getHolderId() != 0) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), FollowMemberActivity.class);
					startActivity(intent);
				} else {
					App.addCapsuleDialog(getActivity());
				}
			}
		});

		llAppSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						SystemSettingsActivity.class));
			}
		});

		llAddCapule.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						ScanResultActivity.class));
			}
		});

		iv_editor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the detail screen only if the database holds at least one holder; the
				// check is the list size, not the current holder id. tv_editorinfo below uses the
				// same logic.
				DBAdapter db = new DBAdapter(getActivity());
				db.open();
				List<HolderBean> lists = db.getHolders();
				db.close();
				if (lists.size() > 0) {
					startActivity(new Intent(getActivity(),
							MyDetailActivity.class));
				} else {
					App.addCapsuleDialog(getActivity());
				}
			}
		});
		tv_editorinfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DBAdapter db = new DBAdapter(getActivity());
				db.open();
				List<HolderBean> lists = db.getHolders();
				db.close();
				if (lists.size() > 0) {
					startActivity(new Intent(getActivity(),
							MyDetailActivity.class));
				} else {
					App.addCapsuleDialog(getActivity());
				}
			}
		});
		// Tapping the avatar opens the holder switcher built by showPop.
		avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPop(v);
			}
		});

		message_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MessageActivity.class);
				// The current holder id is passed as a long extra named "holderId".
				long holderId = App.getHolder(getActivity()).getHolderId();
				intent.putExtra("holderId", holderId);
				startActivity(intent);
			}
		});
		about_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), AboutCapsuleActivity.class));
			}
		});

	}

	/**
	 * 添加sos号码
	 */
	private void sosDialog() {
		// Builds the SOS dialog. The third field is hidden, but getSOSList still fills it and the
		// save still sends its contents.
		View add_sos = getActivity().getLayoutInflater().inflate(
				R.layout.add_sos_dialog, null);
		final EditText et_sos_number_one = (EditText) add_sos
				.findViewById(R.id.et_sos_number_one);
		final EditText et_sos_number_two = (EditText) add_sos
				.findViewById(R.id.et_sos_number_two);
		final EditText et_sos_number_three = (EditText) add_sos
				.findViewById(R.id.et_sos_number_three);
		final Button btn_cancel = (Button) add_sos
				.findViewById(R.id.btn_cancel);
		final Button btn_add = (Button) add_sos.findViewById(R.id.btn_add);
		final LocationFrequenyDialog dialong = new LocationFrequenyDialog(
				getActivity(), R.style.dw_dialog, add_sos);
		dialong.show();
		final String holderId = App.getHolder(getActivity()).getHolderId() + "";
		et_sos_number_one.setEnabled(true);
		et_sos_number_one.setVisibility(View.VISIBLE);
		et_sos_number_two.setVisibility(View.VISIBLE);
		et_sos_number_three.setVisibility(View.GONE);
		// Loading starts as soon as the dialog is shown; onStart disables the add button until the
		// reply comes back.
		getSOSList(holderId, btn_add, et_sos_number_one, et_sos_number_two,
				et_sos_number_three);

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialong.dismiss();
			}
		});
		btn_add.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				String accountId = App.getUser(getActivity()).getAccountId()
						+ "";
				String monitorId = App.getHolder(getActivity()).getMonitorId()
						+ "";
				// A save is sent only after the list has loaded in this dialog. Clearing the flag
				// first stops a second tap from sending twice. Any tap while the flag is false
				// reloads the list instead; a failed save says so and sets the flag again, so the
				// next tap sends the same edits.
				if (isLoadSOSList) {
					isLoadSOSList = false;
					// Sends the monitor, account and holder ids with the three numbers. The first
					// two are sent as typed; the third goes through CommonUtils.respaceAtoJ.
					SWHttpApi.GoogleSOSSet(new BaseApi.Callback() {

						@Override
						public void onSuccess(Object result, int flag,
								Object obj) {
							ReturnBean<Object> bean = (ReturnBean<Object>) result;
							// Any server reply closes the dialog, whatever its code. Only
							// onFailure leaves it open with the edits kept for another tap.
							dialong.dismiss();
							if ("1".equals(bean.getCode())) {
								Toast.makeText(
										getActivity(),
										getResources().getString(
												R.string.sos_set_succeed),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getActivity(),
										bean.getMessage(), Toast.LENGTH_SHORT)
										.show();
							}
						}

						@Override
						public void onStart(int flag, Object obj) {
						}

						@Override
						public void onLoading(long count, long current,
								int flag, Object obj) {

						}

						@Override
						public void onFailure(int errorNo, int flag, Object obj) {
							isLoadSOSList = true;
							Toast.makeText(getActivity(), R.string.request_failure, Toast.LENGTH_SHORT).show();
						}
					}, monitorId, accountId, holderId,
							et_sos_number_one.getText().toString(),
							et_sos_number_two.getText().toString(),
							CommonUtils.respaceAtoJ(et_sos_number_three.getText().toString()));
				} else {
					getSOSList(holderId, btn_add, et_sos_number_one,
							et_sos_number_two, et_sos_number_three);
				}
			}
		});
	}

	/**
	 * 显示选择胶囊菜单
	 * 
	 * @param view
	 */
	private void showPop(View view) {
		// The screen height is passed to the PopupMenu constructor.
		WindowManager wm = getActivity().getWindowManager();
		Display display = wm.getDefaultDisplay();
		int screenHeight = display.getHeight();

		final PopupMenu menu = new PopupMenu(getActivity(), screenHeight);
		PopupMenu.OnMenuItemClickListener listener = new PopupMenu.OnMenuItemClickListener() {

			@Override
			public void onClick(PopupMenu menu, AdapterView<?> parent,
					View view, int index, long id) {
				// Stores the picked holder as current. Its frequency is read before the database
				// closes, then broadcast with flag 3 together with its device type.
				HolderBean bean = (HolderBean) parent.getItemAtPosition((int) id);
				DBAdapter db = new DBAdapter(getActivity());
				db.open();
				db.updateCurrentHolder(bean);
				int fre = bean.getFrequency();
				db.close();
				Intent intent = new Intent("android.home.location.record");
				intent.putExtra("flag", 3);
				intent.putExtra("type", bean.getDevicetype());
				intent.putExtra("fre", fre);
				getActivity().sendBroadcast(intent);
				menu.dismiss();
			}
		};
		DBAdapter db = new DBAdapter(getActivity());
		db.open();
		List<HolderBean> lists = db.getHolders();
		// Reorders the list so the current holder comes first.
		lists = changeIndexByCruuent(lists, db, getActivity());

		db.close();

		menu.create(lists, listener);
		// With more than one holder the popup is shown above the tapped view. With none, flag 5 is
		// broadcast. With exactly one, a toast says there is nothing to switch to.
		if (lists.size() > 1) {
			menu.getContentValues().clear();
			menu.showAtLocation(view, Gravity.LEFT, 0, -view.getHeight());
		} else if (lists.size() == 0) {
			Intent intent = new Intent("android.home.location.record");
			intent.putExtra("flag", 5);
			getActivity().sendBroadcast(intent);
		} else if (lists.size() == 1) {
			Toast.makeText(getActivity(),
					getString(R.string.sliding_menu_only_one),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns a new list with the current holder first and the others in their original order. For
	 * example, ids [5,7,9] with current 7 give [7,5,9]. If there is no current holder, or it is
	 * not in the list, the result is empty and showPop takes its zero-holder branch. The adapter
	 * and lists are not modified.
	 */
	public static List<HolderBean> changeIndexByCruuent(List<HolderBean> lists, DBAdapter adapter,
			Context context) {
		List<HolderBean> listHolder = new ArrayList<HolderBean>();
		HolderBean cHolder = App.getHolder(context);
		if (cHolder != null) {
			for (int i = 0; i < lists.size(); i++) {
				if (lists.get(i).getHolderId() == cHolder.getHolderId()) {
					listHolder.add(lists.get(i));
					for (int j = 0; j < lists.size(); j++) {
						if (lists.get(j).getHolderId() != cHolder
								.getHolderId()) {
							listHolder.add(lists.get(j));
						}
					}
					break;
				}
			}
		}
		return listHolder;
	}

	/**
	 * 加载中
	 */
	@Override
	public void onLoading(long count, long current, int flag, Object obj) {

	}

	/**
	 * 开始加载
	 */
	@Override
	public void onStart(int flag, Object obj) {
	}

	/**
	 * Only closes the progress view. tvFreq and updateFreq keep the value set at click time, and
	 * nothing is written to the database.
	 */
	@Override
	public void onFailure(int errorNo, int flag, Object obj) {
		hud.dismiss();
	}

	/**
	 * 频率
	 */
	@Override
	public void onSuccess(Object result, int flag, Object obj) {
		@SuppressWarnings("unchecked")
		ReturnBean<Object> bean = (ReturnBean<Object>) result;
		if ("1".equals(bean.getCode())) {
			// The location-code reply triggers setFrequency with code 3, and that second reply
			// comes back through the else branch below, which stores updateFreq = 3. If the
			// holder's SIM is non-empty, an SMS is sent to it: the returned code, "u_sms_tracking"
			// and the user's mobile, joined by commas.
			if (flag == ApiInt.GET_LOCATION_CODE) {
				HolderBean holder = App.getHolder(getActivity());
				SWHttpApi.setFrequency(callBack, holder.getHolderId() + "",
						holder.getMonitorId() + "", 3);
				updateFreq = 3;
				String phone = App.getHolder(getActivity()).getSim();
				String code = bean.getObject().toString();
				if (!phone.equals("")) {
					CommonUtils.sendSMS(phone, code + ","
							+ "u_sms_tracking" + ","
							+ App.getUser(getActivity()).getMobile(),
							getActivity());
				}
				tvFreq.setText(getResources().getString(R.string.trace_mode));
			} else {
				// Any other flag with code "1" is taken as a saved frequency. updateFreq is
				// written into the holder row, and flag 4 is broadcast with the new value.
				DBAdapter db = new DBAdapter(getActivity());
				db.open();
				HolderBean holder = App.getHolder(getActivity());
				holder.setFrequency(updateFreq);
				db.updateHolder(holder);
				db.close();
				Intent intent = new Intent("android.home.location.record");
				intent.putExtra("flag", 4);
				intent.putExtra("fre", updateFreq);
				getActivity().sendBroadcast(intent);
				Toast.makeText(getActivity(),
						getResources().getString(R.string.sos_set_succeed),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// On a refused change the database is untouched. tvFreq keeps the click-time text
			// until the next updateUI re-reads the stored frequency.
			Toast.makeText(getActivity(), bean.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
		// Runs after every reply. After a location-code reply this happens even though the
		// setFrequency request it started is still pending.
		hud.dismiss();
	}
}
