/*
 * Settings screen that sends row taps to other screens, saves a checkbox preference, checks for
 * and downloads app updates, switches the map type and logs the user out. App.isHasVersion is
 * shared state read in three places: "2" starts a network check, "0" means no newer version, and
 * any other value is the download URL stored by onSuccess. Update checks go out through SWHttpApi
 * with this activity as the callback, and onSuccess/onFailure dismiss the progress HUD. Logout
 * runs only after ExitDialogActivity returns result 1 for request 101, then clears user state and
 * opens LoginActivity.
 */
package com.brasavel.capsule.ui.slidingmenu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.it.capsule.R;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.ui.AlarmRemindSetActivity;
import com.brasavel.capsule.ui.FeedBackActivity;
import com.brasavel.capsule.ui.LoginActivity;
import com.brasavel.capsule.ui.SystemMsgActivity;
import com.brasavel.capsule.ui.WebViewActivity;
import com.brasavel.capsule.ui.widget.LocationFrequenyDialog;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.CommonUtils;
import com.brasavel.capsule.utils.DBAdapter;
import com.brasavel.capsule.utils.DownloadManager;
import com.brasavel.capsule.utils.DownloadService;
import com.brasavel.capsule.utils.PrefsWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class SystemSettingsActivity extends MyBaseActivity implements
		BaseApi.Callback {
	/**
	 * Holds this activity, set in onCreate, so SWHttpApi.checkUpdate can report back through
	 * onSuccess and onFailure.
	 */
	private BaseApi.Callback callBAck;
	private CheckBox ck_switch;
	private RelativeLayout msgLayout, exitLayout, llCheckUpdate, llAboutSoft,
			about_advice_layout, mapset_layout, rl_sosremind,
			offlinemap_layout;
	/**
	 * Shown only while an update request is in flight; both result callbacks dismiss it if it is
	 * showing.
	 */
	private ZProgressHUD hud;
	private ImageView iv_line;
	private TextView tvAccount, tv_newversion, tv_maptype;
	/**
	 * Points at the private "capsuleset" prefs file; editor is re-created from it on every
	 * checkbox change.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	/**
	 * One listener shared by every row, dispatching on the clicked view's id.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.rl_sosremind:
				startActivity(new Intent(SystemSettingsActivity.this,AlarmRemindSetActivity.class));
				break;
			case R.id.msg_layout:
				startActivity(new Intent(SystemSettingsActivity.this,
						SystemMsgActivity.class));
				break;
			case R.id.mapset_layout:
				setMapType();
				break;
			case R.id.about_advice_layout:
				startActivity(new Intent(SystemSettingsActivity.this,
						FeedBackActivity.class));
				break;
			case R.id.check_update_layout:
				// Three-way branch on the sentinel: "0" shows a toast only, "2" asks the server,
				// and anything else, such as a URL saved by onSuccess, starts or refuses a
				// download.
				if (App.isHasVersion.equals("0")) {// 无新版本
					Toast.makeText(SystemSettingsActivity.this,
							getString(R.string.checking_no_newversion),
							Toast.LENGTH_SHORT).show();
				} else if (App.isHasVersion.equals("2")) {// 请求版本更新
					hud.setMessage(getResources()
							.getString(R.string.checking));
					hud.show();
					// Sends the local version code; the answer arrives in onSuccess, which
					// compares it against the server's code.
					SWHttpApi.checkUpdate(callBAck,
							CommonUtils.getVersionCode(SystemSettingsActivity.this));
				} else {// 有新版本再次点击更新
					if (App.isDownload) {// 有更新任务还未结束
						Toast.makeText(SystemSettingsActivity.this,
								getString(R.string.set_downloading),
								Toast.LENGTH_SHORT).show();
					} else {// 启动更新service
						// The flag is set before the service starts so a second tap while
						// downloading shows the set_downloading toast instead of starting a second
						// service.
						App.isDownload = true;
						Intent it = new Intent(SystemSettingsActivity.this,
								DownloadService.class);
						// In this branch isHasVersion holds the download URL, not a status code.
						it.putExtra("downloadUrl", App.isHasVersion);
						startService(it);
					}
				}
				break;
			case R.id.about_soft_layout:
				Intent intent = new Intent();
				intent.setClass(SystemSettingsActivity.this,
						WebViewActivity.class);
				intent.putExtra("url",
						getString(R.string.set_user_install_html));
				intent.putExtra("title",
						getString(R.string.set_user_install_xieyi));
				startActivity(intent);
				break;
			case R.id.exit_layout:
				showPopupMenu();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_settings);
		setTitle(getResources().getString(R.string.about_software));
		// Must be assigned before any row can be clicked, since the update-check branch passes it
		// to SWHttpApi.
		callBAck = this;
		hud = new ZProgressHUD(this);
		// Views are looked up first; the checkbox restore and setListen below read these fields
		// and would hit null without it.
		findId();
		sp = getSharedPreferences("capsuleset", MODE_PRIVATE);
		// Restores the saved "isline" state, defaulting to false; it runs before setListen
		// attaches the change listener, so restoring does not trigger a redundant commit.
		if (sp.getBoolean("isline", false)) {
			ck_switch.setChecked(true);
		} else {
			ck_switch.setChecked(false);
		}
		setListen();
		ImageButton backButton = (ImageButton) findViewById(R.id.ActCapsule_BackBtn);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The screen opens in its Google map state: offline map row and divider hidden; choosing
		// the Baidu option in setMapType shows them.
		offlinemap_layout.setVisibility(View.GONE);
		iv_line.setVisibility(View.GONE);
		tv_maptype.setText(R.string.set_googlemap);
		// Same sentinel-to-label mapping as at the end of onSuccess: "2" blank, "0" no new
		// version, otherwise a new version is available.
		if (App.isHasVersion.equals("2")) {
			tv_newversion.setText("");
		} else if (App.isHasVersion.equals("0")) {
			tv_newversion.setText(R.string.checking_no_newversion);
		} else {
			tv_newversion.setText(R.string.set_hasnewversion);// 有新版本,更新吧
		}
	}

	private void findId() {
		tv_newversion = (TextView) findViewById(R.id.tv_newversion);
		llCheckUpdate = (RelativeLayout) findViewById(R.id.check_update_layout);
		llAboutSoft = (RelativeLayout) findViewById(R.id.about_soft_layout);
		about_advice_layout = (RelativeLayout) findViewById(R.id.about_advice_layout);
		msgLayout = (RelativeLayout) findViewById(R.id.msg_layout);
		mapset_layout = (RelativeLayout) findViewById(R.id.mapset_layout);
		offlinemap_layout = (RelativeLayout) findViewById(R.id.offlinemap_layout);
		tvAccount = (TextView) findViewById(R.id.account_textview);
		tv_maptype = (TextView) findViewById(R.id.tv_maptype);
		exitLayout = (RelativeLayout) findViewById(R.id.exit_layout);
		iv_line = (ImageView) findViewById(R.id.iv_line);
		ck_switch = (CheckBox) findViewById(R.id.ck_switch);
		rl_sosremind=(RelativeLayout) findViewById(R.id.rl_sosremind);
		// Shows the logged-in user's mobile number after CommonUtils.respaceJtoA; App.getUser must
		// return a user here.
		tvAccount.setText(CommonUtils.respaceJtoA(App.getUser(this).getMobile()));
	}

	private void setListen() {
		rl_sosremind.setOnClickListener(onClickListener);
		about_advice_layout.setOnClickListener(onClickListener);
		llCheckUpdate.setOnClickListener(onClickListener);
		llAboutSoft.setOnClickListener(onClickListener);
		msgLayout.setOnClickListener(onClickListener);
		exitLayout.setOnClickListener(onClickListener);
		offlinemap_layout.setOnClickListener(onClickListener);
		mapset_layout.setOnClickListener(onClickListener);
		
		/**
		 * 开关状态切换时保存到 isline
		 */
		ck_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Both branches store the new checked state under "isline", and commit writes it
				// synchronously.
				if (isChecked) {
					editor = sp.edit();
					editor.putBoolean("isline", true);
					editor.commit();
				} else {
					editor = sp.edit();
					editor.putBoolean("isline", false);
					editor.commit();
				}
			}
			
		});
		
	}

	/**
	 * 退出确定框
	 */
	private void showPopupMenu() {
		// Request code 101 is what onActivityResult matches to run the logout sequence.
		Intent intent = new Intent(this, ExitDialogActivity.class);
		startActivityForResult(intent, 101);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 logs out; any other result, including a cancelled dialog, leaves the
		// session untouched.
		if (requestCode == 101 && resultCode == 1) {
			try {
				// Broadcasts flag 6 on the "android.home.location.record" action to whatever
				// receivers listen for it.
				Intent intent = new Intent("android.home.location.record");
				intent.putExtra("flag", 6);
				sendBroadcast(intent);
				// 关闭进程
				killProcess(this);
				// Topic name is the user's alias plus "_ANDROID" with "$", "@" and "." replaced by
				// "_"; for example alias "a.b@c" gives "a_b_c_ANDROID".
				FirebaseMessaging.getInstance()
					.unsubscribeFromTopic((App.getUser(this).getAlias() + "_" + "ANDROID").replace("$", "_").replace("@", "_").replace(".","_"));
				PrefsWrapper wrapper = new PrefsWrapper(this);
				// Removes two stored entries through PrefsWrapper before the wrapper is closed.
				wrapper.delete("ijkd79");
				wrapper.delete("jiod23");
				App.setUser(null); // 退出登录就把对象的内容去掉
				App.setHolder(null);
				wrapper.close();
				DBAdapter db = new DBAdapter(this);
				db.open();
				// Deletes all locally stored data through DBAdapter before returning to the login
				// screen.
				db.delAllData();
				db.close();
				startActivity(new Intent(SystemSettingsActivity.this,
						LoginActivity.class));
				finish();
				// Also finishes the activity hosting the home fragment so it does not stay in the
				// back stack under LoginActivity.
				App.getHomeGoogleFragment().getActivity().finish();
			
			} catch (Exception e) {
				// Any exception stops the remaining logout steps where it occurred; it is only
				// printed.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops the "com.brasavel.capsule:push" process by scanning `ps` output and sending `kill -15`
	 * (SIGTERM) to it.
	 */
	private void killProcess(Context mAct) {
		// Looks for the "com.brasavel.capsule:push" process in `ps` output and sends it SIGTERM.
		Log.i("SystemSetting", "killProcess");
		String packageName = "com.brasavel.capsule:push";
		String processId = "";
		try {
			Process p;
			Runtime r = Runtime.getRuntime();
			// get process
			p = r.exec("ps");
			String inline;
			// read input stream
			BufferedReader br = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			// Stops at the first line containing the name, leaving that line in inline; if no line
			// matches, inline ends as null.
			while ((inline = br.readLine()) != null) {
				if (inline.contains(packageName)) {
					Log.i("SystemSetting", "" + inline);
					break;
				}
			}
			br.close();
			// No matching process means there is nothing to kill.
			if (inline == null) {
				return;
			}
			// formated information
			StringTokenizer processInfoTokenizer = new StringTokenizer(inline);

			// Keeps the second whitespace-separated token, the PID column of `ps` output; for
			// "u0_a12 4567 123 ..." processId becomes "4567".
			int count = 0;
			while (processInfoTokenizer.hasMoreTokens()) {
				count++;
				processId = processInfoTokenizer.nextToken();
				if (count == 2)
					break;
			}
			// Sends signal 15 (SIGTERM); the returned Process is not waited on.
			r.exec("kill -15 " + processId);
		} catch (IOException ex) {
			// Only IOException from exec or reading is caught, and it is only logged.
			Log.e("SystemSetting", "" + ex.getStackTrace());
		}
	}

	/**
	 * 地图类型设置
	 */
	private void setMapType() {
		// Builds a two-option map chooser dialog whose selected option shows the checked radio
		// icon on its left.
		View mapset = getLayoutInflater().inflate(
				R.layout.system_mapset_dialog, null);
		final TextView googlemap = (TextView) mapset.findViewById(R.id.googlemap);
		final TextView baidumap = (TextView) mapset.findViewById(R.id.baidumap);
		Button btn_cancel = (Button) mapset.findViewById(R.id.btn_cancel);
		final LocationFrequenyDialog dialong = new LocationFrequenyDialog(this,
				R.style.dw_dialog, mapset);
		final Drawable drawable = getResources().getDrawable(
				R.drawable.ic_radiobutton_checked);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		final Drawable normalDrawable = getResources().getDrawable(
				R.drawable.ic_radiobutton_normal);
		// Uses the checked drawable's size so both icons take the same bounds and the text does
		// not shift when swapping.
		normalDrawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		// The Google option is marked as selected every time the dialog opens.
		googlemap.setCompoundDrawables(drawable, null, null, null);
		dialong.show();
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialong.dismiss();
			}
		});
		googlemap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
	            baidumap.setCompoundDrawables(normalDrawable, null, null, null);
				googlemap.setCompoundDrawables(drawable, null, null, null);
				// Saves the Google choice through App.updateType, then hides the offline map row
				// and divider to match onCreate's initial state.
				App.updateType(2, true);
				offlinemap_layout.setVisibility(View.GONE);
				iv_line.setVisibility(View.GONE);
				tv_maptype.setText(R.string.set_googlemap);
				dialong.dismiss();
			}
		});
		baidumap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				baidumap.setCompoundDrawables(drawable, null, null, null);
				googlemap.setCompoundDrawables(normalDrawable, null, null, null);
				// Saves the Baidu choice through App.updateType and reveals the offline map row
				// and divider that the Google choice hides.
				App.updateType(1, true);
				offlinemap_layout.setVisibility(View.VISIBLE);
				iv_line.setVisibility(View.VISIBLE);
				tv_maptype.setText(R.string.set_baidumap);
				dialong.dismiss();
			}
		});
	}

	@Override
	public void onLoading(long total, long current, int apiInt, Object tag) {

	}

	@Override
	public void onStart(int apiInt, Object tag) {

	}

	@Override
	public void onFailure(int error, int apiInt, Object tag) {
		// A failed check only removes the progress HUD; the sentinel and version label stay as
		// they were.
		if (hud != null && hud.isShowing()) {
			hud.dismiss();
		}

	}

	@Override
	public void onSuccess(Object result, int apiInt, Object tag) {
		if (hud != null && hud.isShowing()) {
			hud.dismiss();
		}
		ReturnBean<String> returnBean = (ReturnBean<String>) result;
		// The server's code field carries the latest version number and is parsed as a float; for
		// example "12" against a local code of 11 counts as newer.
		float versionN = Float.parseFloat(returnBean.getCode());
		if (versionN > CommonUtils.getVersionCode(this)) {// 如果新版本大于本地版本
			// Only a non-empty object, the download URL, replaces the sentinel and opens the
			// download notice; otherwise isHasVersion keeps its previous value.
			if (returnBean.getObject() != null
					&& returnBean.getObject().toString().length() > 0) {
				App.isHasVersion = returnBean.getObject().toString();// 更新下载地址
				DownloadManager downloadManager = new DownloadManager(this,
						returnBean.getObject().toString(), returnBean
								.getMessage().toString());
				downloadManager.showNoticeDialog();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.checking_no_newversion),
					Toast.LENGTH_SHORT).show();
			// Stores "0" so later taps on the update row show the toast without asking the server
			// again.
			App.isHasVersion = "0";
		}
		// Refreshes the label from the sentinel after this response may have changed it.
		if (App.isHasVersion.equals("2")) {
			tv_newversion.setText("");
		} else if (App.isHasVersion.equals("0")) {
			tv_newversion.setText(R.string.checking_no_newversion);
		} else {
			tv_newversion.setText(R.string.set_hasnewversion);// 有新版本,更新吧
		}
	}

	/**
	 * Same `ps` scan, PID extraction and SIGTERM as the other killProcess, but for the process
	 * name passed in.
	 */
	private void killProcess(Context mAct, String pakageName) {
		Log.i("SystemSetting", "killProcess");
		String packageName = pakageName;
		String processId = "";
		try {
			Process p;
			Runtime r = Runtime.getRuntime();
			// get process
			p = r.exec("ps");
			String inline;
			// read input stream
			BufferedReader br = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			while ((inline = br.readLine()) != null) {
				if (inline.contains(packageName)) {
					Log.i("SystemSetting", "" + inline);
					break;
				}
			}
			br.close();
			if (inline == null) {
				return;
			}
			// formated information
			StringTokenizer processInfoTokenizer = new StringTokenizer(inline);

			int count = 0;
			while (processInfoTokenizer.hasMoreTokens()) {
				count++;
				processId = processInfoTokenizer.nextToken();
				if (count == 2)
					break;
			}
			r.exec("kill -15 " + processId);
		} catch (IOException ex) {
			Log.e("SystemSetting", "" + ex.getStackTrace());
		}
	}
}
