/*
 * Displays a device's number and a QR code of its IMEI, and lets the user end the link to that
 * holder after a confirmation dialog. Admins unbind the device; other users cancel their follow of
 * the holder. Both requests report back to this activity as the callback, and their success
 * handlers prune the local holder database, then request the account's holder list. The
 * holder-list success rebuilds local holders, returns result code 113 and finishes. The progress
 * HUD, holderId and dialog fields are shared between the click handlers and these callbacks.
 */
package com.brasavel.capsule.ui.slidingmenu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.it.capsule.R;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.support.http.ApiInt;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.support.utils.QRCodeUtils;
import com.brasavel.capsule.ui.widget.MessageDialog;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.DBAdapter;
import com.brasavel.capsule.utils.PrefsWrapper;

import java.util.List;

public class IcapsooActivity extends MyBaseActivity implements BaseApi.Callback {

	/**
	 * Bundle key for the shown number across recreation; the three EXTRA keys and the "isAdmin"
	 * extra are read from the launching intent.
	 */
	private static final String SAVE_ICAPSOO_NUM = "save_icapsoo_num";
	public static final String EXTRA_ICAPSOO_NUM = "extra_icapsoo_num";
	public static final String EXTRA_CAPSOO_HOLDERID = "extra_holder_id";
	public static final String EXTRA_CAPSOO_IMEI = "extra_imei";
	private ImageButton btnBack;
	private Button btnCancel;
	private ImageView QrCodeImage;
	private String icapsooNum;
	private TextView icapsooNumText;
	BaseApi.Callback callBack;
	ZProgressHUD hud;
	private long holderId;
	private String imei;
	MessageDialog dialog;
	private boolean isAdmin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_icapsoo);
		// Stored so the anonymous click listeners can pass this activity as the API callback.
		callBack = this;
		// Only the displayed number is restored on recreation.
		if (savedInstanceState != null) {
			icapsooNum = savedInstanceState.getString(SAVE_ICAPSOO_NUM);
		} else {
			icapsooNum = getIntent().getStringExtra(EXTRA_ICAPSOO_NUM);
		}

		// isAdmin, holder id and IMEI are re-read from the intent on every creation, so the
		// launching intent must carry extras.
		isAdmin = getIntent().getExtras().getBoolean("isAdmin");
		holderId = getIntent().getExtras().getLong(EXTRA_CAPSOO_HOLDERID);
		imei = getIntent().getExtras().getString(EXTRA_CAPSOO_IMEI);
		btnBack = (ImageButton) findViewById(R.id.back_button);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		btnCancel = (Button) findViewById(R.id.cancel_button);
		QrCodeImage = (ImageView) findViewById(R.id.icapsoo_image);
		icapsooNumText = (TextView) findViewById(R.id.icapsoo_num);

		icapsooNumText.setText(icapsooNum);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The QR code encodes the IMEI, not the displayed number, as a square of 220
		// density-independent pixels; on a 2.0 density screen that is 440 by 440 pixels.
		Bitmap QRImageBitp = QRCodeUtils.createImage(imei,
				(int) (220 * dm.density), (int) (220 * dm.density), null);
		QrCodeImage.setImageBitmap(QRImageBitp);// 设置QRCode图片
		// Admins see the cancel button relabeled as unbind; the same button opens the confirmation
		// either way.
		if (isAdmin) {
			btnCancel.setText(getResources().getString(R.string.unbound));
		}

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();

			}
		});

	}

	/**
	 * Confirmation dialog. btn_add runs unbind or cancel-follow depending on isAdmin; btn_dismiss
	 * only closes it.
	 */
	private void showDialog() {
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.cancel_attention_dialog, null);
		Button btn_dismiss = (Button) dialogView.findViewById(R.id.btn_sbgg);
		Button btn_add = (Button) dialogView.findViewById(R.id.btn_add);

		TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
		TextView tv_message = (TextView) dialogView
				.findViewById(R.id.tv_message);
		if (isAdmin) {
			tv_title.setText(R.string.unbound);
			tv_message.setText(R.string.unbund_after);
		} else {
			tv_title.setText(R.string.cancel_focused);
			tv_message.setText(R.string.unattention_after);
		}
		dialog = new MessageDialog(this, R.style.dw_dialog, dialogView);
		dialog.show();
		btn_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isAdmin) {
					HolderBean bean = App.getHolder(IcapsooActivity.this);
					// When the in-memory holder lacks an id or IMEI, the current holder stored in
					// the database is used instead.
					if (bean.getHolderId() == 0 || bean.getImei() == null
							|| bean.getImei().equals("")) {
						DBAdapter db = new DBAdapter(IcapsooActivity.this);
						db.open();
						bean = db.getCurrentHolder();
						db.close();
					}
					// If neither source has both values, no request is sent and no HUD is created;
					// the user is asked to log in again.
					if (bean.getHolderId() != 0 && bean.getImei() != null
							&& !bean.getImei().equals("")) {
						hud = new ZProgressHUD(IcapsooActivity.this);
						hud.setMessage(IcapsooActivity.this.getResources()
								.getString(R.string.unbound));
						hud.show();
						SWHttpApi.unBoundDevice(callBack, bean.getHolderId(),
								bean.getImei());
					} else {
						Toast.makeText(IcapsooActivity.this,
								R.string.set_again_login, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					// The member id is the user's id, sent as a string next to the holder id.
					String memberId = "" + App.getUser(IcapsooActivity.this).getId();
					HolderBean bean = App.getHolder(IcapsooActivity.this);
					// This overwrites the holderId field taken from the intent. onSuccess for
					// CANCEL_FOLLOW later looks up the holder by this value.
					holderId = bean.getHolderId();
					if (holderId == 0) {
						DBAdapter db = new DBAdapter(IcapsooActivity.this);
						db.open();
						bean = db.getCurrentHolder();
						holderId = bean.getHolderId();
						db.close();
					}
					if (holderId != 0) {
						hud = new ZProgressHUD(IcapsooActivity.this);
						hud.setMessage(IcapsooActivity.this.getResources()
								.getString(R.string.canceling));
						hud.show();
						SWHttpApi.cancelFollow(callBack, memberId,
								String.valueOf(holderId));
					} else {
						Toast.makeText(IcapsooActivity.this,
								R.string.set_again_login, Toast.LENGTH_SHORT)
								.show();
					}
				}
				// Closes the confirmation whichever branch ran, including the toast paths.
				dialog.dismiss();
			}
		});

		btn_dismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(SAVE_ICAPSOO_NUM, icapsooNum);
	}

	@Override
	public void onLoading(long total, long current, int apiInt, Object tag) {

	}

	@Override
	public void onStart(int apiInt, Object tag) {

	}

	@Override
	public void onFailure(int error, int apiInt, Object tag) {
		// A HUD is created before each request is sent, so one exists when a failure arrives; the
		// same failure message is shown for unbind, cancel-follow and holder-list failures.
		hud.dismiss();
		Toast.makeText(IcapsooActivity.this,
				getResources().getString(R.string.cancel_failure),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSuccess(Object result, int apiInt, Object tag) {
		// A code of "1" means the request succeeded; any other code shows the server's message and
		// changes nothing locally.
		ReturnBean<Object> returnBean = (ReturnBean<Object>) result;
		if ("1".equals(returnBean.getCode())) {
			// CANCEL_FOLLOW: drop the current holder locally. If none remain, clear the in-memory
			// holder, the stored "ijkd79" entry and all local data. Then refetch the holder list.
			if (apiInt == ApiInt.CANCEL_FOLLOW) {
				String accountId = "" + App.getUser(this).getAccountId();
				DBAdapter db = new DBAdapter(this);
				db.open();
				db.delHolder(App.getHolder(this));
				// Removes the current-holder entry matching holderId, which the cancel-follow
				// branch of showDialog set just before sending.
				db.delCurrentHolder(db.getHolderById("" + holderId));
				if (db.getHolders().size() == 0) {
					App.setHolder(null);
					PrefsWrapper wrapper = new PrefsWrapper(
							IcapsooActivity.this);
					wrapper.delete("ijkd79");
					wrapper.close();
					db.delAllData();
				}
				db.close();

				// The holder-list request goes through this same callback, so its success lands in
				// the GET_HOLDER_LIST branch below.
				SWHttpApi.getHolderList(callBack, accountId);
				Toast.makeText(this,
						getResources().getString(R.string.cancel_succeed),
						Toast.LENGTH_SHORT).show();
			} else if (apiInt == ApiInt.GET_HOLDER_LIST) {
				ReturnBean<List<HolderBean>> holderBean = (ReturnBean<List<HolderBean>>) result;
				List<HolderBean> lists = holderBean.getObject();
				// Rebuilds local holders from the server's list, then returns code 113 with the
				// launching intent so the caller can react.
				initHolder(lists);
				Intent intent = getIntent();
				setResult(113, intent);
				finish();
			} else if (apiInt == ApiInt.UNBOUND_DEVICE) {
				// Unbinding drops the app's holder and, when none remain, clears local data like
				// cancel-follow, but skips the current-holder removal and the success toast before
				// refetching.
				DBAdapter db = new DBAdapter(this);
				db.open();
				db.delHolder(App.getHolder(this));
				if (db.getHolders().size() == 0) {
					App.setHolder(null);
					PrefsWrapper wrapper = new PrefsWrapper(
							IcapsooActivity.this);
					wrapper.delete("ijkd79");
					wrapper.close();
					db.delAllData();
				}
				db.close();
				String accountId = "" + App.getUser(this).getAccountId();
				SWHttpApi.getHolderList(callBack, accountId);
			}
		} else {
			Toast.makeText(this, returnBean.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
		// Runs after every success callback, so a CANCEL_FOLLOW followed by GET_HOLDER_LIST
		// dismisses the same HUD twice.
		hud.dismiss();

	}

	/**
	 * Stores the server's holders locally. An empty list clears the app holder, the "ijkd79" entry
	 * and all local data. When the database starts empty the first entry is marked selected, saved
	 * to prefs and made the app holder; when it already has rows, each entry is added and the app
	 * holder defaults to the list's first if unset.
	 */
	private void initHolder(List<HolderBean> lists) {
		DBAdapter db = new DBAdapter(this);
		db.open();
		if (lists.size() == 0) {
			App.setHolder(null);
			PrefsWrapper wrapper = new PrefsWrapper(IcapsooActivity.this);
			wrapper.delete("ijkd79");
			wrapper.close();
			db.delAllData();
		}
		for (int i = 0; i < lists.size(); i++) {
			// A failure on one entry is swallowed so the remaining entries are still stored.
			try {
				// The row count is read on every pass: with an empty database and three entries, i
				// = 0 takes the first branch, and once that add stores a row, i = 1 and 2 take the
				// else branch.
				if (db.getHolders().size() == 0) {
					if (i == 0) {
						lists.get(i).setSelect(1);
						lists.get(i).saveToPrefs(this);
						App.setHolder(lists.get(0));
						db.addHolder(lists.get(0));
					} else {
						db.addHolder(lists.get(i));
					}
				} else {
					if (App.getHolder(this) == null) {
						App.setHolder(lists.get(0));
					}
					db.addHolder(lists.get(i));
				}
			} catch (Exception e) {
			}

		}
		db.close();
	}

}
