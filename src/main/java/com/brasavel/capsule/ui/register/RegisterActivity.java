/*
 * Registration screen that takes a phone number or email, a password and a verification code. The
 * verify button requests a code, and a successful request starts a two-minute countdown that
 * disables the button. The register button validates the fields and calls the register API. Every
 * response comes back through onSuccess or onFailure, which branch on apiInt. A successful
 * registration starts a login with the same fields, and the login branches store the user before
 * opening ScanResultActivity. Failures go through setLoginEnd, which re-enables the verify button
 * and dismisses the progress dialog with a message.
 */
package com.brasavel.capsule.ui.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.it.capsule.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.bean.Oauth2LoginBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.support.http.ApiInt;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.support.utils.StringUtil;
import com.brasavel.capsule.support.utils.ToastUtil;
import com.brasavel.capsule.ui.LoginActivity;
import com.brasavel.capsule.ui.ScanResultActivity;
import com.brasavel.capsule.ui.slidingmenu.MainActivity;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.CommonUtils;
import com.brasavel.capsule.utils.DBAdapter;
import com.brasavel.capsule.utils.MD5_;

import java.util.List;

/**
 * 注册相关操作
 */
public class RegisterActivity extends Activity implements BaseApi.Callback,
		Runnable {

	public static final String ACTION_REGISTER = "register";
	public static final String ACTION_RELOGIN = "relogin";

	public static final String EXTRA_USER = "extra_user";
	public static final String EXTRA_PASS = "extra_pass";

	@ViewInject(R.id.ActRegister_VerifyBtn)
	private Button identifyingCodeTimeoutBtn;
	@ViewInject(R.id.ActRegister_RegisterBtn)
	private Button submit;
	@ViewInject(R.id.ActRegister_LoginBtn)
	private Button mLoginView;
	@ViewInject(R.id.et_register_username)
	private EditText mUserEdt;
	@ViewInject(R.id.et_register_password)
	private EditText mPassEdt;
	@ViewInject(R.id.et_register_verify_code)
	private EditText mVerifyCodeEdt;

	@ViewInject(R.id.iv_password1)
	private ImageView iv_password1;

	/**
	 * 2 * 60 * 1000 = 120000 ms. With the 1000 ms interval, the button label counts down from
	 * about 119 seconds.
	 */
	private static final int MILLIS_IN_FUTURE = 2 * 60 * 1000;
	private static final int COUNT_DOWN_INTERVAL = 1000;
	private Intent mXmppServiceIntent;
	private boolean isSuccess;
	private IdentifyingCodeCountDown identifyingCodeCountDown = null;
	private Intent mActivityIntent;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		// The layout is set before ViewUtils.inject, so the annotated fields can be found when
		// injection runs.
		setContentView(R.layout.act_register);
		super.onCreate(saveInstanceState);
		ViewUtils.inject(this);
		mDailog = new ZProgressHUD(this);
		// A timer exists from the start so that run() can cancel it even before any code has been
		// requested.
		identifyingCodeCountDown = new IdentifyingCodeCountDown(
				MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
		mPassEdt.setTypeface(Typeface.DEFAULT);
		// The password starts masked, which matches displayPwd starting as false.
		mPassEdt.setTransformationMethod(new PasswordTransformationMethod());
		CommonUtils.setEditTextPhoneOrEmail(mUserEdt, 2);
	}

	@Override
	protected void onDestroy() {
		mDailog.dismiss();
		super.onDestroy();
	}

	/**
	 * Hides the password status icon once the password field is emptied.
	 */
	TextWatcher passAgainTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			if (mPassEdt.getText().toString().equals("")) {
				if (iv_password1.getVisibility() == View.VISIBLE) {
					iv_password1.setVisibility(View.GONE);
				}
			}

		}
	};

	/**
	 * Every failure path resets the verify button through run(). A null message dismisses the
	 * dialog without a failure text.
	 */
	private void setLoginEnd(String msg) {
		run();
		if (msg != null) {
			mDailog.dismissWithFailure(msg);
		} else {
			mDailog.dismiss();
		}
	}

	private void setLoginEnd(int msg) {
		setLoginEnd(getString(msg));
	}

	@Override
	public void run() {
		identifyingCodeCountDown.cancel();
		identifyingCodeTimeoutBtn
				.setText(R.string.register_second_step_retry_2);
		identifyingCodeTimeoutBtn.setEnabled(true);
	}

	@OnClick({ R.id.ActRegister_VerifyBtn, // 验证码
			R.id.ActRegister_LoginBtn, // 登录
			R.id.ActRegister_RegisterBtn, // 注册
			R.id.back_button, R.id.bt_visible_pwd })
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back_button:
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.ActRegister_VerifyBtn: // 获取验证码
			getVerifyCode(true);
			break;
		case R.id.bt_visible_pwd:
			// When displayPwd is true the password is shown as plain text, and the button label
			// names the opposite action.
			if (displayPwd) {
				displayPwd = false;
				bt_visible_pwd.setText(getString(R.string.register_pwd_display));
				mPassEdt.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			} else {
				displayPwd = true;
				bt_visible_pwd.setText(getString(R.string.register_pwd_hide));
				mPassEdt.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			}
			break;
		case R.id.ActRegister_LoginBtn: // 点击登录
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.ActRegister_RegisterBtn: // 注册
			register(true);
			break;
		}
	}

	@Override
	public void onLoading(long total, long current, int apiInt, Object tag) {
	}

	@Override
	public void onStart(int apiInt, Object tag) {
	}

	@Override
	public void onFailure(int error, int apiInt, Object tag) {
		// Every network failure, whatever the request, shows the same generic message.
		setLoginEnd(R.string.unknown_network_error);
	}

	@Override
	public void onSuccess(Object result, int apiInt, Object tag) {

		// Assumes every result is a ReturnBean. Code "1" is success, and any other code goes to
		// the error branch below.
		ReturnBean<Object> returnBean = (ReturnBean<Object>) result;
		if ("1".equals(returnBean.getCode())) {
			if (apiInt == ApiInt.GET_CHECK_CODE) {
				// Each successful code request replaces the timer with a new one, so the countdown
				// always restarts from two minutes.
				identifyingCodeTimeoutBtn.setEnabled(false);
				identifyingCodeCountDown = new IdentifyingCodeCountDown(
						MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
				identifyingCodeCountDown.start();
				mDailog.dismiss();
			} else if (apiInt == ApiInt.GET_GOOGLECHECK_CODE) {
				identifyingCodeTimeoutBtn.setEnabled(false);
				identifyingCodeCountDown = new IdentifyingCodeCountDown(
						MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
				identifyingCodeCountDown.start();
				mDailog.dismiss();
			} else if (apiInt == ApiInt.REGISTER) {
				// After registering, the user is logged in immediately. login reads the input
				// fields again.
				login(true);
				mDailog.dismiss();
			} else if (apiInt == ApiInt.LOGIN) {
				ReturnBean<User> bean = (ReturnBean<User>) result;
				User loginBean = bean.getObject();
				loginBean.setAccountId(loginBean.getId());
				// The stored password is the plain text from the field, while login sent its MD5
				// hash.
				loginBean.setPassword(mPassword);
				App.setUser(loginBean);
				loginBean.saveToPrefs(this);
				startActivity(new Intent(this, ScanResultActivity.class));
				mDailog.dismiss();
				finish();
			} else if (apiInt == ApiInt.LOGIN_) {
				User oauthUser = new User();
				ReturnBean<Oauth2LoginBean> bean = (ReturnBean<Oauth2LoginBean>) result;
				Oauth2LoginBean loginOauthBean = bean.getObject();
				// memberId is narrowed to int by this cast.
				oauthUser.setId((int) loginOauthBean.getMemberId());
				oauthUser.setAccountId((int) loginOauthBean.getMemberId());
				oauthUser.setAlias(loginOauthBean.getAlias());
				oauthUser.setPassword(mPassword);
				oauthUser.setMobile(loginOauthBean.getMobile());
				App.setUser(oauthUser);
				// apply updates the in-memory preferences at once, so the read below sees the new
				// token. The default value is used only when the key is missing.
				App.getSharedPrefs(this)
						.edit()
						.putString("access_token",
								loginOauthBean.getAccess_token()).apply();
				App.Authorization = App.getSharedPrefs(this).getString(
						"access_token",
						"YOUR_DEFAULT_ACCESS_TOKEN");
				startActivity(new Intent(this, ScanResultActivity.class));
				mDailog.dismiss();
				finish();
			}
		} else {

			// Code "20001" shows the existing-username message. Any other code shows the server's
			// message.
			if ("20001".equals(returnBean.getCode())) {
				setLoginEnd(R.string.loginorregister_had_username);
			} else
				setLoginEnd(returnBean.getMessage());
		}

	}

	/**
	 * 注册功能
	 */
	private void register(boolean toast) {
		// Checks run in order: username, then password, then code. The first empty field stops the
		// method, and the toast only shows when toast is true.
		mUserName = mUserEdt.getText().toString().trim();
		mPassword = mPassEdt.getText().toString();
		mVerifyCode = mVerifyCodeEdt.getText().toString();
		if (StringUtil.isEmpty(mUserName)) {
			if (toast) {
				ToastUtil.toastShort(this, R.string.login_username_empty);
			}
			return;
		}

		if (StringUtil.isEmpty(mPassword)) {
			if (toast) {
				ToastUtil.toastShort(this, R.string.login_password_empty);
				// An empty password also shows the wrong-input icon next to the field.
				iv_password1.setVisibility(View.VISIBLE);
				iv_password1.setImageResource(R.drawable.icon_wrong);
			}
			return;
		}

		if (StringUtil.isEmpty(mVerifyCode)) {
			if (toast) {
				ToastUtil.toastShort(this, getResources().getString(
						R.string.register_second_step_title));
			}
			return;
		}

		// All fields passed, so the icon switches to the correct mark before the request is sent.
		iv_password1.setVisibility(View.VISIBLE);
		iv_password1.setImageResource(R.drawable.icon_yes);
		SWHttpApi
				.register(this, CommonUtils.respaceAtoJ(mUserName), mPassword,
						mVerifyCode);
		mDailog.setMessage(getResources().getString(R.string.loading));
		mDailog.show();
	}

	// 获取手机或邮箱验证码
	private void getVerifyCode(boolean toast) {
		mUserName = mUserEdt.getText().toString().trim();
		if (StringUtil.isEmpty(mUserName)) {
			if (toast) {
				ToastUtil.toastShort(this, R.string.login_username_empty);
			}
			return;
		}
		if (StringUtil.isEmpty(mUserName)) {
			if (toast) {
				ToastUtil.toastShort(this, R.string.check_username);
			}
			return;
		}
		if (!mUserName.contains("@")) {
			App.updateType(1, true);
			SWHttpApi.getCheckCode(this,
					CommonUtils.respaceAtoJ(mUserName), 0);
		} else {
			App.updateType(2, true);
			SWHttpApi.getGoogleCheckCode(this,
					CommonUtils.respaceAtoJ(mUserName), 0);
		}
		mDailog.setMessage(getResources().getString(
				R.string.register_first_step_getting_identifying_code));
		mDailog.show();
	}

	/**
	 * 登录功能
	 */
	private void login(boolean toast) {

		// The account type is set from the same '@' rule as getVerifyCode. The password is hashed
		// with MD5_.MD5Hash before sending, and loginInfo is sent as an empty string.
		mUserName = mUserEdt.getText().toString().trim();
		mPassword = mPassEdt.getText().toString();

		if (mUserName.contains("@")) {
			App.updateType(2, true);
		} else {
			App.updateType(1, true);
		}
		String client_id = App.client_id;
		String client_secret = App.client_secret;
		String version = App.version;
		String lang = App.lang;
		String timezone = App.timezone;
		String loginInfo = "";
		SWHttpApi.oauth2TokenLogin2(this, client_id, client_secret,
				CommonUtils.respaceAtoJ(mUserName), MD5_.MD5Hash(mPassword),
				version, lang, timezone, loginInfo);
		mDailog.setMessage(getResources().getString(R.string.login_logining));
		mDailog.show();
	}

	private ZProgressHUD mDailog = null;

	private String mUserName = null;
	private String mPassword = null;
	private String mPasswordAgain = null;
	private String mVerifyCode = null;
	private SharedPreferences mPrefs;

	@ViewInject(R.id.bt_visible_pwd)
	private Button bt_visible_pwd;

	/**
	 * Tracks whether the password is currently shown as plain text.
	 */
	private boolean displayPwd = false;

	/**
	 * Drives the verify button label while the code cannot be requested again.
	 */
	public class IdentifyingCodeCountDown extends CountDownTimer {

		public IdentifyingCodeCountDown(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the button is re-enabled for another request.
			identifyingCodeTimeoutBtn
					.setText(R.string.register_second_step_retry_2);
			identifyingCodeTimeoutBtn.setEnabled(true);
		}

		@SuppressLint("StringFormatMatches")
		@Override
		public void onTick(long millisUntilFinished) {
			String identifyingCode = getResources().getString(
					R.string.register_second_step_retry_1);
			// Integer division truncates the remaining time. Example: 119500 ms becomes 119.
			identifyingCode = String.format(identifyingCode,
					millisUntilFinished / 1000);
			identifyingCodeTimeoutBtn.setText(identifyingCode);
		}
	}

	/**
	 * Requests the holder list only when the local database has no holders. The database is closed
	 * right after the request is sent, and the callback opens its own through initHolder.
	 */
	public void getHolders(Context context) {
		mDailog = new ZProgressHUD(context);
		DBAdapter db = new DBAdapter(context);
		db.open();
		List<HolderBean> holders = db.getHolders();
		if (holders.size() == 0) {// 获取holders信息
			mDailog.setMessage(getResources().getString(R.string.loading));
			mDailog.show();
			String accountId = App.getUser(context).getId() + "";
			SWHttpApi.getHolderList(new BaseApi.Callback() {

				@Override
				public void onStart(int apiInt, Object tag) {
				}

				@Override
				public void onSuccess(Object result, int apiInt, Object tag) {
					mDailog.dismiss();
					ReturnBean<Object> returnBean = (ReturnBean<Object>) result;
					if ("1".equals(returnBean.getCode())) {
						ReturnBean<List<HolderBean>> holderBean = (ReturnBean<List<HolderBean>>) result;
						// Results are handled only when the code is "1". Any other code just
						// closes the dialog.
						List<HolderBean> lists = holderBean.getObject();
						initHolder(lists);
					}
				}

				@Override
				public void onLoading(long total, long current, int apiInt,
						Object tag) {
				}

				@Override
				public void onFailure(int error, int apiInt, Object tag) {
					mDailog.dismiss();
				}
			}, accountId);
		}
		db.close();
	}

	private void initHolder(List<HolderBean> lists) {
		DBAdapter db = new DBAdapter(RegisterActivity.this);
		db.open();
		// The first holder is marked selected and saved to preferences, and each holder is added
		// to the database. An exception on one item is swallowed, so the remaining items are still
		// added. An empty list saves nothing but still opens MainActivity.
		for (int i = 0; i < lists.size(); i++) {
			try {
				if (i == 0) {
					lists.get(i).setSelect(1);
					lists.get(i).saveToPrefs(this);
				}
				db.addHolder(lists.get(i));
			} catch (Exception e) {
			}
		}
		db.close();
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
}
