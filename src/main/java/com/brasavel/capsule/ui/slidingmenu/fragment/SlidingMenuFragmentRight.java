/*
 * Right-hand sliding menu fragment. Its rows open the SOS, security-zone and follow-member
 * screens, or a dialog for choosing the location reporting frequency. The fragment is its own HTTP
 * callback. Choices 0–2 call setFrequency directly. Tracking first fetches a location code, then
 * onSuccess sets frequency 3 and texts the code to the holder's SIM. updateFreq carries the chosen
 * mode from the click to the reply that saves it locally, and failures redraw from stored data
 * through updateUI.
 */
package com.brasavel.capsule.ui.slidingmenu.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.it.capsule.R;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.support.http.ApiInt;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.ui.FollowMemberActivity;
import com.brasavel.capsule.ui.SOSActivity;
import com.brasavel.capsule.ui.SecurityZoneListActivity;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.CommonUtils;
import com.brasavel.capsule.utils.DBAdapter;

public class SlidingMenuFragmentRight extends Fragment implements BaseApi.Callback{

	private LinearLayout llSOS;
	private LinearLayout llLocation;
	private LinearLayout llSecurity;
	private LinearLayout llFollowMember;
	private ZProgressHUD hud;
	private BaseApi.Callback callBack;
	private TextView tvFreq;
	/**
	 * Mode codes: 0 save, 1 normal, 2 high, and 3 (or any other value) tracking.
	 */
	private int updateFreq;
	public  int admin;

	public static SlidingMenuFragmentRight newInstance(Bundle bundle) {
		SlidingMenuFragmentRight fragment = new SlidingMenuFragmentRight();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_sliding_menu2, null);
		hud = new ZProgressHUD(getActivity());
		// Kept as a field so the anonymous listeners can hand this fragment to SWHttpApi as the
		// callback.
		callBack =this;
		findId(view);
		setListen();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateUI();
	}

	/**
	 * Reads the stored holder on resume and after any failed or rejected request, which overwrites
	 * any label set before the server replied.
	 */
	public void updateUI() {
		admin=App.getHolder(getActivity()).getIsAdmin();
		// An isAdmin of 0 disables the frequency row, so its dialog cannot be opened.
		if(admin==0){
			llLocation.setEnabled(false);
		}
		else{
			llLocation.setEnabled(true);
		}
		updateFreq = App.getHolder(getActivity()).getFrequency();
		if (updateFreq == 0) {
			tvFreq.setText(getResources().getString(R.string.save_mode));
		} else if (updateFreq == 1) {
			tvFreq.setText(getResources().getString(R.string.normal_mode));
		} else if (updateFreq == 2) {
			tvFreq.setText(getResources().getString(R.string.hight_mode));
		} else {
			tvFreq.setText(getResources().getString(R.string.trace_mode));
		}

	}

	private void findId(View view) {
		llSOS = (LinearLayout) view.findViewById(R.id.sos_layout);
		llLocation = (LinearLayout) view.findViewById(R.id.location_layout);
		llSecurity = (LinearLayout) view.findViewById(R.id.security_layout);
		llFollowMember = (LinearLayout) view
				.findViewById(R.id.follow_member_layout);
		tvFreq = (TextView) view.findViewById(R.id.freq_textview);
	}

	private void setListen() {
		llSOS.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A holder id of 0 shows App.addCapsuleDialog instead of opening the screen; the
				// security and follow-member rows do the same.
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
			String trace = getResources().getString(R.string.freq_model_track);

			String itemKeys[] = {save, normal, hign, trace,
			};

			@Override
			public void onClick(View v) {
				LayoutInflater factory = getActivity().getLayoutInflater();
				View dialogView = factory.inflate(R.layout.view_dialog, null);
				final TextView saveItem = (TextView) dialogView.findViewById(R.id.sd);
				final TextView normalItem = (TextView) dialogView.findViewById(R.id.zc);
				final TextView highItem = (TextView) dialogView.findViewById(R.id.gao);
				final TextView traceItem = (TextView) dialogView.findViewById(R.id.zcms);
				Drawable drawable = getResources().getDrawable(R.drawable.ic_radiobutton_checked);
				// setCompoundDrawables draws using the drawable's own bounds, so without this the
				// check mark would have zero size.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

				updateFreq = App.getHolder(getActivity()).getFrequency();
				// The check mark goes on the stored mode; values above 2 mark the tracking row,
				// matching updateUI.
				if (updateFreq == 0) {
					saveItem.setCompoundDrawables(drawable, null, null, null);
				} else if (updateFreq == 1) {
					normalItem.setCompoundDrawables(drawable, null, null, null);
				} else if (updateFreq == 2) {
					highItem.setCompoundDrawables(drawable, null, null, null);
				} else {
					traceItem.setCompoundDrawables(drawable, null, null, null);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				final AlertDialog dialong = builder.setView(dialogView).create();
				dialong.show();

				// One listener serves all four rows, telling them apart by view identity. The
				// label and updateFreq change before the server answers; a failure or non-"1" code
				// later restores them through updateUI.
				View.OnClickListener dialogListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HolderBean holder = App.getHolder(getActivity());
						String monitorId = holder.getMonitorId() + "";
						String holderId = holder.getHolderId() + "";
						if (v == saveItem) {
							hud.setMessage(getResources().getString(
									R.string.sos_seting));
							hud.show();
							SWHttpApi.setFrequency(callBack, holderId, monitorId, 0);
							tvFreq.setText(getResources().getString(R.string.save_mode));
							updateFreq = 0;
						}

						else if (v == normalItem) {
							hud.setMessage(getResources().getString(
									R.string.sos_seting));
							hud.show();
							SWHttpApi.setFrequency(callBack, holderId, monitorId, 1);
							tvFreq.setText(getResources().getString(R.string.normal_mode));
							updateFreq = 1;
						} else if (v == highItem) {
							hud.setMessage(getResources().getString(
									R.string.sos_seting));
							hud.show();
							SWHttpApi.setFrequency(callBack, holderId, monitorId, 2);
							tvFreq.setText(getResources().getString(R.string.hight_mode));
							updateFreq = 2;
						} else {
							hud.setMessage(getResources().getString(
									R.string.sos_seting));
							hud.show();
							// Tracking is not set here: the user's location code is requested
							// first, and updateFreq keeps its old value until that reply arrives.
							SWHttpApi.getLocationCode(callBack, App.getUser(getActivity()).getId() + "");

						}
						// Closed for every choice; the result is reported later through the HUD
						// and a toast.
						dialong.dismiss();
					}
				};

				saveItem.setOnClickListener(dialogListener);
				normalItem.setOnClickListener(dialogListener);
				highItem.setOnClickListener(dialogListener);
				traceItem.setOnClickListener(dialogListener);
			}
		});
		llSecurity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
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
			public void onClick(View view) {
				if (App.getHolder(getActivity()).getHolderId() != 0) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), FollowMemberActivity.class);
					startActivity(intent);
				} else {
					App.addCapsuleDialog(getActivity());
				}
			}
		});
	}

	/**
	 * Progress and start events are ignored; the HUD shown before each request is the only
	 * activity indicator.
	 */
	@Override
	public void onLoading(long total, long current, int apiInt, Object tag) {

	}

	@Override
	public void onStart(int apiInt, Object tag) {

	}

	@Override
	public void onFailure(int error, int apiInt, Object tag) {
		// Besides hiding the HUD, updateUI puts the label back to the stored frequency.
		hud.dismiss();
		updateUI();
	}

	@Override
	public void onSuccess(Object result, int apiInt, Object tag) {
		ReturnBean<Object> returnBean = (ReturnBean<Object>) result;
		// A code of "1" counts as success; any other code shows the server's message and restores
		// the label.
		if ("1".equals(returnBean.getCode())) {
			if (apiInt == ApiInt.GET_LOCATION_CODE) {
				HolderBean bean = App.getHolder(getActivity());
				// Chained request for tracking mode. A later successful reply whose apiInt is not
				// GET_LOCATION_CODE reaches the else branch, which saves the 3 set on the next
				// line.
				SWHttpApi.setFrequency(callBack, bean.getHolderId() + "", bean.getMonitorId() + "", 3);
				updateFreq = 3;
				String capsulePhone = App.getHolder(getActivity()).getSim();
				String code = returnBean.getObject().toString();
				// The SMS is skipped when the SIM is empty. With code "A1" and mobile "555", the
				// text would be "A1,u_sms_tracking,555".
				if (!capsulePhone.equals("")) {
					CommonUtils.sendSMS(capsulePhone, code + ",u_sms_tracking,"
							+ App.getUser(getActivity()).getMobile(), getActivity());
				}
				tvFreq.setText(getResources().getString(R.string.trace_mode));
			} else {
				// 本地更新
				DBAdapter db = new DBAdapter(getActivity());
				// Writes updateFreq onto the holder and saves it, keeping the database open only
				// for this one update.
				db.open();
				HolderBean holder = App.getHolder(getActivity());
				holder.setFrequency(updateFreq);
				db.updateHolder(holder);
				db.close();
				Toast.makeText(getActivity(),
						getResources().getString(R.string.sos_set_succeed), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getActivity(), returnBean.getMessage(), Toast.LENGTH_SHORT).show();
			updateUI();
		}
		// Dismissed after both branches, even when the tracking branch has just sent another
		// request.
		hud.dismiss();
	}

}
