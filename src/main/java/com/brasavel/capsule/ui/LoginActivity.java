/*
 * Signs the user in and prepares local data before MainActivity opens. onCreate fills the fields
 * from the stored User, using the "user" default preference when no mobile is stored. Unless
 * started with ACTION_RELOGIN or ACTION_REGISTER, it then tries a silent login. login validates
 * the fields and clears local data when a different account signs in. It sets the account type by
 * whether the name contains "@" and sends an OAuth2 token request with the MD5 of the password.
 * onSuccess stores the user and token and starts an initToken request. getHolders then opens
 * MainActivity directly if holders are already stored, or downloads them and saves them through
 * initHolder first.
 */
package com.brasavel.capsule.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.it.capsule.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.bean.Oauth2LoginBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.support.utils.StringUtil;
import com.brasavel.capsule.support.utils.ToastUtil;
import com.brasavel.capsule.ui.register.RegisterActivity;
import com.brasavel.capsule.ui.slidingmenu.MainActivity;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.CommonUtils;
import com.brasavel.capsule.utils.DBAdapter;
import com.brasavel.capsule.utils.MD5_;
import com.brasavel.capsule.utils.PrefsWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.StringTokenizer;

public class LoginActivity extends MyBaseActivity implements BaseApi.Callback {

	@ViewInject(R.id.ActLogin_Login)
	private View mLoginView;
	@ViewInject(R.id.et_login_password)
	private EditText mPassEdt;
	@ViewInject(R.id.et_login_username)
	private EditText mUserEdt;

	private String mUserName = null;
	private String mPassword = null;

	private ZProgressHUD mDailog = null;

	public static final String ACTION_RELOGIN = "relogin";
	public static final String ACTION_REGISTER = "register";
	public static final String EXTRA_USER = "extra_user";
	public static final String EXTRA_PASS = "extra_pass";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_login);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mDailog = new ZProgressHUD(this);
		mPassEdt.setTypeface(Typeface.DEFAULT);
		mPassEdt.setTransformationMethod(new PasswordTransformationMethod());
		User user = App.getUser(this);
		// A null or empty stored mobile falls back to the last username kept in the default
		// preferences, or "" if none.
		if(null == user.getMobile() || "".equalsIgnoreCase(user.getMobile())){
			user.setMobile(PreferenceManager.getDefaultSharedPreferences(this).getString("user",""));
		}
		// The field shows the respaceJtoA form; login converts it back with respaceAtoJ before
		// sending.
		mUserEdt.setText(CommonUtils.respaceJtoA(user.getMobile()));
		mPassEdt.setText(user.getPassword());
		// For a relogin the HUD was never shown, so this only makes sure it is closed and the user
		// logs in by hand. For a register launch the extra is only logged. Any other launch logs
		// in at once with isOnclick false, so empty fields fail without a toast.
		if (ACTION_RELOGIN.equals(getIntent().getAction())) {
			setLoginEnd(null);
		} else if (ACTION_REGISTER.equals(getIntent().getAction())) {
			String extraUser = getIntent().getStringExtra(EXTRA_USER);
			LogUtils.e("user:" + extraUser);
		} else {
			login(false);
		}
	}

	@Override
	protected void onDestroy() {
		mDailog.dismiss();
		super.onDestroy();
	}

	private void login(boolean isOnclick) {
		// The username is trimmed but the password is taken exactly as typed.
		mUserName = mUserEdt.getText().toString().trim();
		mPassword = mPassEdt.getText().toString();
		if (StringUtil.isEmpty(mUserName)) {
			if (isOnclick){
				ToastUtil.toastShort(this, R.string.login_username_empty);
			}
			return;
		}

		else if (StringUtil.isEmpty(mPassword)) {
			if (isOnclick){
				ToastUtil.toastShort(this, R.string.login_password_empty);
			}
			return;
		}
		// The trimmed text is compared with the stored mobile. On any mismatch the local database,
		// the current holder and all preferences are reset, so the next account does not see the
		// previous one's holders.
		if (!mUserName.equals(App.getUser(this).getMobile())) {
			DBAdapter db = new DBAdapter(this).open();
			db.delAllData();
			db.close();
			App.setHolder(null);
			
			final PrefsWrapper prefs = new PrefsWrapper(this);
	        prefs.resetAllDefaultValues();
	        prefs.close();
			
		}
		// Type 2 is set for input containing "@" and type 1 otherwise, before the request is
		// built.
		if(mUserName.contains("@"))
		App.updateType(2,true);
		else App.updateType(1,true);
		SWHttpApi.oauth2TokenLogin2(this, App.client_id, App.client_secret,CommonUtils.respaceAtoJ(mUserName),MD5_.MD5Hash(mPassword),
				App.version,App.lang,App.timezone,"");
		mDailog.setMessage(R.string.login_logining);	
		mDailog.show();
	}

	private void setLoginEnd(String msg) {
		if (msg != null) {
			mDailog.dismissWithFailure(msg);
		} else {
			mDailog.dismiss();
		}
	}

	private void setLoginEnd(int msg) {
		setLoginEnd(getString(msg));
	}

	@OnClick({ R.id.ActLogin_LoginBtn, R.id.ActLogin_RegisterBtn,
			R.id.tv_login_forgot_password })
	public void onClick(View v) {
		// One Intent is created per click; only the forgot-password and register branches fill and
		// use it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ActLogin_LoginBtn:
			login(true);
			break;

		case R.id.tv_login_forgot_password:
			// The account type is updated from the field even when the empty check below then
			// returns.
			if(mUserEdt.getText().toString().trim().contains("@"))
				App.updateType(2,true);
			else App.updateType(1,true);
			mUserName = mUserEdt.getText().toString().trim();
			if (StringUtil.isEmpty(mUserName)) {
				ToastUtil.toastShort(this, R.string.login_username_empty);
				return;
			} else {
				intent.setClass(this, ForgotPasswordActivity.class);
				intent.putExtra("phone", mUserName);
				startActivity(intent);
			}
			break;

		case R.id.ActLogin_RegisterBtn:
			intent.setClass(this, RegisterActivity.class);
			startActivity(intent);
			// Login is finished, so backing out of registration does not return here.
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onLoading(long count, long current, int apitype, Object obj) {

	}

	@Override
	public void onStart(int apitype, Object obj) {

	}

	@Override
	public void onFailure(int errcode, int apitype, Object obj) {
		setLoginEnd(R.string.unknown_network_error);
	}

	@Override
	public void onSuccess(Object result, int apitype, Object obj) {
		// A null result shows login_failed. Code "1" stores the session, "0" shows
		// login_failed_error, and any other code shows the server message.
		ReturnBean<Oauth2LoginBean> loginBean = (ReturnBean<Oauth2LoginBean>) result;

		if (loginBean == null) {
			setLoginEnd(getString(R.string.login_failed));
		} else if ("1".equals(loginBean.getCode())) {
			mDailog.dismiss();
			User u = new User();
			ReturnBean<Oauth2LoginBean> mainBean = (ReturnBean<Oauth2LoginBean>) result;
			final Oauth2LoginBean mOauth2Bean = mainBean.getObject();
			// getMemberId is narrowed to int, so an id outside the int range would wrap.
			u.setId((int) mOauth2Bean.getMemberId());
			u.setAccountId((int) mOauth2Bean.getMemberId());
			u.setAlias(mOauth2Bean.getAlias());
			// The typed password, not its hash, is stored, which is what onCreate later refills
			// into the field.
			u.setPassword(mPassword);
			u.setMobile(mOauth2Bean.getMobile());
			App.setUser(u);
			// apply updates the in-memory preferences at once, so the read on the next line sees
			// the new token. A null token removes the key, and the literal default is read
			// instead.
			App.getSharedPrefs(this).edit()
					.putString("access_token", mOauth2Bean.getAccess_token()).apply();
			App.Authorization = App.getSharedPrefs(this).getString("access_token", "ccae419c-f715-4bdf-bb0d-2ee96aaa58b3");
			u.saveToPrefs(this);
			String accountId = "" + App.getUser(LoginActivity.this).getId();
			// getHolders decides where to navigate; the initToken request below is sent after it,
			// and its callbacks ignore every outcome.
			getHolders(this);
			
			SWHttpApi.initToken(new BaseApi.Callback() {
				
				@Override
				public void onSuccess(Object result, int apitype, Object obj) {
					@SuppressWarnings("unchecked")
					ReturnBean<User> loginBean = (ReturnBean<User>) result;
				}
				
				@Override
				public void onStart(int apitype, Object obj) {
					
				}
				
				@Override
				public void onLoading(long count, long current, int apitype, Object obj) {
					
				}
				
				@Override
				public void onFailure(int errcode, int apitype, Object obj) {
					
				}
			},""+u.getId());
			
		} else if ("0".equalsIgnoreCase(loginBean.getCode())) {
			setLoginEnd(R.string.login_failed_error);
		} else {
			setLoginEnd(loginBean.getMessage());
		}
	}
/** 
	*获取手表列表信息
	*/
	public void getHolders(final Context mContext)
	{
		// mDailog is replaced here, so onDestroy and later setLoginEnd calls act on this HUD
		// rather than the one from onCreate.
		mDailog = new ZProgressHUD(mContext);
		DBAdapter db = new DBAdapter(mContext);
		db.open();
		List<HolderBean> mAllList = db.getHolders();
		db.close();
		// Holders are downloaded only when none are stored; otherwise MainActivity opens at once
		// without the "isinit" extra.
		if(mAllList.size() == 0 ){
			mDailog.setMessage(getResources().getString(R.string.init_data));
			mDailog.show();
			String accountId = "" + App.getUser(mContext).getId();
			SWHttpApi.getHolderList(new BaseApi.Callback() {
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Object result, int apitype, Object obj) {
					mDailog.dismiss();
					ReturnBean<?> returnBean = (ReturnBean<?>) result;
					// A reply without code "1" only closes the HUD, leaving the user on the login
					// screen.
					if ("1".equals(returnBean.getCode())) {
						ReturnBean<List<HolderBean>> holderBean = (ReturnBean<List<HolderBean>>) result;
						final List<HolderBean> lists = holderBean.getObject();
						initHolder(lists);
					}
				}

				@Override
				public void onStart(int apitype, Object obj) {
				}

				@Override
				public void onLoading(long count, long current, int apitype,
						Object obj) {
				}

				@Override
				public void onFailure(int errcode, int apitype, Object obj) {
					mDailog.dismiss();
				}
			}, accountId);
		}else{
			Intent intent = new Intent(this,MainActivity.class);
			finish();
			startActivity(intent);
		}
		
	}
	
	
	private void initHolder(List<HolderBean> lists) {
		DBAdapter db = new DBAdapter(this);
		db.open();
		// The first holder is marked selected and saved to preferences. An exception on one holder
		// is swallowed, so the rest are still added. An empty list stores nothing but still opens
		// MainActivity with isinit false.
		for(int i = 0; i < lists.size(); i++){
			try {
				if(i==0){
					lists.get(i).setSelect(1);
					lists.get(i).saveToPrefs(this);
				}
				db.addHolder(lists.get(i));
			} catch (Exception e) {
		    }
		}
		db.close();
		Intent intent = new Intent(this,MainActivity.class);
		intent.putExtra("isinit", false);
		// Login is finished, so it is not left in the back stack under MainActivity.
		finish();
		startActivity(intent);
	}
	
	@SuppressLint("MissingPermission") private void stopService() {
		// killBackgroundProcesses is given the ":push" process name as its package argument.
		ActivityManager mActivityManager=(ActivityManager)getSystemService (Context.ACTIVITY_SERVICE);
		
		String packageName = "com.brasavel.capsule:push";
			mActivityManager.killBackgroundProcesses(packageName);
	}
	
	private void killProcess(final Context mAct) {
		
		Log.i("SystemSetting", "killProcess");

		String packageName="com.brasavel.capsule:push";
	    Process process=null;
	    BufferedReader reader=null;
	    try {
	        String processId="";
	        String inline="";
	        Runtime r = Runtime.getRuntime();
	        // Reads the output of "ps" line by line and stops at the first line containing the
	        // ":push" name.
	        process=r.exec("ps");
	        reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
	        while((inline = reader.readLine())!= null)
	            if (inline.contains(packageName)) {
	                Log.i("SystemSetting", "" + inline);
	                break;
	            }
	        reader.close();
	        // If no line matched, the loop ended on null and nothing is killed.
	        if (inline==null)
	            return;
	        // the second column of a ps line is the process id
	        StringTokenizer processInfoTokenizer=new StringTokenizer(inline);
	        // Counts tokens until the second. For a line such as "u0_a5 1234 ..." it stops at
	        // "1234"; a line with one token leaves that token as processId.
	        int count=0;
	        while(processInfoTokenizer.hasMoreTokens())
	        {
	            count++;
	            processId=processInfoTokenizer.nextToken();
	            if (count==2)
	                break;
	        }
	        // Signal 15 is SIGTERM, which asks the process to exit rather than forcing it.
	        r.exec("kill -15 "+processId);
	    } catch (IOException ex) {
	        Log.e("SystemSetting", ex.getStackTrace()+"");
	        return;

	    }
	
	}
}
