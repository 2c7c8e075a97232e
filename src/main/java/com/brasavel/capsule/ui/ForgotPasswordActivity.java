/*
 * Resets the password of the account named by the "phone" extra and then logs in with the new
 * password. Opening the screen asks for a verification code at once and starts a 60-second
 * countdown that keeps the resend button disabled. A value containing "@" goes through the email
 * code request, and anything else through the SMS one. Submitting checks both password fields and
 * the code, then calls SWHttpApi.modifyPassword. A success reply triggers a token login, and the
 * login reply stores the user, the access token and the cached account before opening
 * MainActivity. Every reply is routed in onSuccess by its what code; a non-"1" code or a network
 * failure ends in a failure HUD.
 */
package com.brasavel.capsule.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.it.capsule.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.bean.Oauth2LoginBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.support.http.ApiInt;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.support.utils.StringUtil;
import com.brasavel.capsule.support.utils.ToastUtil;
import com.brasavel.capsule.ui.slidingmenu.MainActivity;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.CommonUtils;
import com.brasavel.capsule.utils.MD5_;

public class ForgotPasswordActivity extends MyBaseActivity implements BaseApi.Callback, Runnable {

    @ViewInject(R.id.et_forgot_password)
    private EditText mPasswordEdt;

    @ViewInject(R.id.et_forgot_password_again)
    private EditText mPasswordAgainEdt;

    @ViewInject(R.id.tv_phone_number)
    private TextView tvPhone;


    @ViewInject(R.id.et_forgot_code)
    private EditText mVerifyCodeEdt;

    @ViewInject(R.id.ActForgot_VerifyBtn)
    private Button identifyingCodeTimeoutBtn;

    private String phoneNumber;
    /**
     * These action and extra keys are not read anywhere in this class.
     */
    public static final String ACTION_REGISTER = "register";
    public static final String ACTION_RELOGIN = "relogin";
    private SharedPreferences mPrefs;

    public static final String EXTRA_USER = "extra_user";
    public static final String EXTRA_PASS = "extra_pass";

    private ZProgressHUD mDailog;

    private Intent mActivityIntent;



    /**
     * 60 * 1000 = 60000 ms in total, with a tick every 1000 ms, so the resend button counts down
     * for a minute before it is enabled again.
     */
    private final int MILLIS_IN_FUTURE = 60 * 1000;
    private final int COUNT_DOWN_INTERVAL = 1000;

    private IdentifyingCodeCountDown identifyingCodeCountDown = null;

    /**
     * mPassword is set in modifyPassword and login and later stored in plain form on the logged-in
     * User.
     */
    private String mPassword = null;
    private String mPasswordAgain = null;
    private String mVerifyCode = null;

    private Intent mXmppServiceIntent;
    private EditText mOldPasswordEdt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_forgot_password);
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // The launching intent must carry extras; getExtras returns null without them and this
        // line would throw.
        phoneNumber = getIntent().getExtras().getString("phone");
        tvPhone.setText(phoneNumber);
        mDailog = new ZProgressHUD(this);
        identifyingCodeCountDown = new IdentifyingCodeCountDown(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);

        // getVerifyCode below cancels this timer and starts a fresh one, so the minute counts from
        // the code request.
        identifyingCodeTimeoutBtn.setEnabled(false);
        identifyingCodeCountDown = new IdentifyingCodeCountDown(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
        identifyingCodeCountDown.start();

        //第一次请求获取验证码
        getVerifyCode(true);
        // mPrefs is assigned after the first request is sent; it is only read in the login
        // branches of onSuccess, which run later.
        mPrefs = getSharedPreferences("date", MODE_PRIVATE);
    }


    @Override
    protected void onDestroy() {
        mDailog.dismiss();
        // The countdown is cancelled so its callbacks stop updating the button after the activity
        // is gone.
        identifyingCodeCountDown.cancel();
        super.onDestroy();
    }


    /**
     * Ends the current step on the HUD: a non-null reason is shown as a failure, while null just
     * dismisses it.
     */
    private void setLoginEnd(final String reason) {
        run();
        if (reason != null) {
            mDailog.dismissWithFailure(reason);
        } else {
            mDailog.dismiss();
        }
    }

    /**
     * Resolves a string resource so callers can pass an id instead of text.
     */
    private void setLoginEnd(int reason) {
        setLoginEnd(getString(reason));
    }





    @Override
    public void run() {

    }


    @OnClick({R.id.back_button, R.id.ActForgot_VerifyBtn, R.id.ActForgot_ForgotBtn})
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.ActForgot_VerifyBtn:
                getVerifyCode(true);
                break;
            case R.id.ActForgot_ForgotBtn:
                modifyPassword(true);
                break;
        }
    }

    @Override
    public void onLoading(long count, long current, int what, Object tag) {

    }

    @Override
    public void onStart(int what, Object tag) {

    }

    @Override
    public void onFailure(int error, int what, Object tag) {

        // Code, password and login requests all report this same network error text when they
        // fail.
        setLoginEnd(R.string.unknown_network_error);
    }

    @Override
    public void onSuccess(Object result, int what, Object tag) {

        ReturnBean<Object> returnBean = (ReturnBean<Object>) result;

        // Only the code "1" moves the flow forward; any other code shows the server's message
        // through setLoginEnd.
        if ("1".equals(returnBean.getCode())) {
            // A successful code request only closes the HUD; the countdown keeps running.
            if (what == ApiInt.GET_CHECK_CODE || what == ApiInt.GET_GOOGLECHECK_CODE) {
                mDailog.dismiss();
            }else if(what ==ApiInt.MODIFY_PASSWORD){
                // A successful password change goes straight into login with the password the user
                // just typed.
                login(true);
            } else if (what == ApiInt.LOGIN) {
                ToastUtil.toastShort(this, getResources().getString(R.string.login_success));
                ReturnBean<User> bean = (ReturnBean<User>) result;
                User loginBean = bean.getObject();
                // The plain password is kept on the User, and accountId is set equal to the server
                // id before it is stored globally and in prefs.
                loginBean.setPassword(mPassword);
                loginBean.setAccountId(loginBean.getId());
                App.setUser(loginBean);
                loginBean.saveToPrefs(ForgotPasswordActivity.this);
                // The "date" prefs file caches the login name and account id for later use.
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putString("username", loginBean.getMobile());
                editor.putInt("accountId", loginBean.getId());
                editor.commit();
                Intent intent = new Intent(ForgotPasswordActivity.this, MainActivity.class);//跳转主界面
                intent.putExtra("isinit", true);
                startActivity(intent);
                ForgotPasswordActivity.this.finish();
            }else if (what == ApiInt.LOGIN_) {
                ToastUtil.toastShort(this, getResources().getString(R.string.login_success));
                User user = new User();
                ReturnBean<Oauth2LoginBean> bean = (ReturnBean<Oauth2LoginBean>) result;
                Oauth2LoginBean oauth2LoginBean = bean.getObject();
                // memberId is narrowed to int, so an id above 2147483647 would wrap to a different
                // value.
                user.setId((int) oauth2LoginBean.getMemberId());
                user.setAccountId((int) oauth2LoginBean.getMemberId());
                user.setAlias(oauth2LoginBean.getAlias());
                user.setPassword(mPassword);
                user.setMobile(oauth2LoginBean.getMobile());//账号mobile
                App.setUser(user);
                App.getSharedPrefs(this).edit().putString("access_token", oauth2LoginBean.getAccess_token()).apply();
                // apply updates the in-memory prefs right away, so this read returns the token
                // just saved; the fallback text is used only if the key were missing.
                App.Authorization = App.getSharedPrefs(this).getString("access_token", "YOUR_ACCESS_TOKEN");


                //缓存用户登录信息
                user.saveToPrefs(ForgotPasswordActivity.this);
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putString("username", oauth2LoginBean.getMobile());
                editor.putInt("accountId", user.getId());
                editor.commit();

                Intent intent = new Intent(ForgotPasswordActivity.this, MainActivity.class);
                intent.putExtra("isinit", true);
                startActivity(intent);
                finish();
            }
        } else {
            setLoginEnd(returnBean.getMessage());
        }
    }

    /**
     * 自动登入功能
     */
    private void login(boolean toast) {

            mPassword = mPasswordEdt.getText().toString();//密码


        // The same "@" test as getVerifyCode decides the login type: 2 for an email address, 1
        // otherwise.
        if (phoneNumber.contains("@")) {
            //邮箱登录
            App.updateType(2, true);
        } else {
            App.updateType(1, true);
        }
            // The login name passes through CommonUtils.respaceAtoJ and the password is sent as
            // its MD5 hash, while modifyPassword sends the new password as typed.
            SWHttpApi.oauth2TokenLogin2(this, App.client_id, App.client_secret, CommonUtils.respaceAtoJ(phoneNumber), MD5_.MD5Hash(mPassword), App.version, App.lang, App.timezone, "");
            mDailog.setMessage(getResources().getString(R.string.login_logining));
            mDailog.show();

    }

    private void getVerifyCode(boolean toast) {
        // An empty phone number sends nothing; the toast appears only when toast is true.
        if (StringUtil.isEmpty(phoneNumber)) {
            if (toast) {
                ToastUtil.toastShort(this, R.string.login_username_empty);
            }
            return;
        } else {
            identifyingCodeTimeoutBtn.setEnabled(false);
            // The running timer is cancelled before a new one starts, so two timers never write to
            // the button at once.
            identifyingCodeCountDown.cancel();
            identifyingCodeCountDown = new IdentifyingCodeCountDown(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
            identifyingCodeCountDown.start();
            // SMS requests use phoneNumber unchanged; email requests pass it through
            // CommonUtils.respaceAtoJ first.
            if (!phoneNumber.contains("@")) {
                SWHttpApi.getCheckCode(this, phoneNumber, 1);
            } else {
                SWHttpApi.getGoogleCheckCode(this, CommonUtils.respaceAtoJ(phoneNumber), 1);
            }
            mDailog.setMessage(getResources().getString(R.string.register_first_step_getting_identifying_code));
            mDailog.show();
        }


    }

    private void modifyPassword(boolean toast) {
        mPassword = mPasswordEdt.getText().toString();
        mPasswordAgain = mPasswordAgainEdt.getText().toString();
        mVerifyCode = mVerifyCodeEdt.getText().toString();
        // Checks run in order: password, confirmation, match, then code, and the first one that
        // fails shows its toast. With toast false, a failed check sends nothing and shows nothing.
        if (StringUtil.isEmpty(mPassword)) {
            if (toast) {
                ToastUtil.toastShort(this, R.string.login_password_empty);
                return;
            }
        } else if (StringUtil.isEmpty(mPasswordAgain)) {
            if (toast) {
                ToastUtil.toastShort(this, getResources().getString(R.string.forgot_password_third_step_comfirm_password));
                return;
            }
        } else if (!mPassword.equals(mPasswordAgain)) {
            if (toast) {
                ToastUtil.toastShort(this, getResources().getString(R.string.forgot_password_third_step_comfirm_password_false));
                return;
            }
        } else if (StringUtil.isEmpty(mVerifyCode)) {
            if (toast) {
                ToastUtil.toastShort(this, getResources().getString(R.string.forgot_password_second_step_title));
                return;
            }
        } else {
            // Only when every check passes is the request sent and the HUD shown.
            SWHttpApi.modifyPassword(this, CommonUtils.respaceAtoJ(phoneNumber), mPassword, mVerifyCode);
            mDailog.setMessage(getResources().getString(R.string.change_password_title));
            mDailog.show();
        }
    }




    /**
     * 倒计时
     */
    public class IdentifyingCodeCountDown extends CountDownTimer {

        /**
         * Inner class so the timer callbacks can reach identifyingCodeTimeoutBtn: each tick
         * rewrites its label, and onFinish restores the retry text and enables it.
         */
        public IdentifyingCodeCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            identifyingCodeTimeoutBtn.setText(R.string.register_second_step_retry_2);
            identifyingCodeTimeoutBtn.setEnabled(true);
        }

        @SuppressLint("StringFormatMatches")
        @Override
        public void onTick(long millisUntilFinished) {
            String identifyingCode = getResources().getString(R.string.register_second_step_retry_1);
            // Seconds left come from integer division, so 42700 ms remaining puts 42 into the
            // format string.
            identifyingCode = String.format(identifyingCode, millisUntilFinished / 1000);
            identifyingCodeTimeoutBtn.setText(identifyingCode);
        }
    }
}
