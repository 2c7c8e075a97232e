/*
 * Picks the first screen shown at launch. If a stored user has both a mobile and a password, it
 * sends a token login request; onSuccess saves the returned user and access token and opens
 * MainActivity, while onFailure, a null reply or a code other than "1" opens LoginActivity.
 * Without stored credentials, it reads a comma-separated record from the "isLoadGuide" preferences
 * and opens NavigationActivity or LoginActivity. currentTime links the request to onSuccess, which
 * uses it to keep the welcome screen up for at least two seconds.
 */
package com.brasavel.capsule.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.it.capsule.R;
import com.lidroid.xutils.ViewUtils;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.bean.Oauth2LoginBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.ui.slidingmenu.MainActivity;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.CommonUtils;
import com.brasavel.capsule.utils.MD5_;

/**
 * 进入应用主界面的欢迎界面
 */
public class WelcomeActivity extends MyBaseActivity implements BaseApi.Callback {

	private String username = "";
	private String password = "";
	private long currentTime = 0;
	private BaseApi.Callback callBack;
	private SharedPreferences isGuidSp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_welcome);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		callBack = this;
		verifyData();	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void verifyData() {
		
		User user = App.getUser(this);
		username = user.getMobile();
		password = user.getPassword();
		if (username!=null&&username.length()>0&&password!=null&&password.length()>0) {
			// Taken before the request is sent so onSuccess can measure how long the login took.
			currentTime = System.currentTimeMillis();
			if (username.contains("@") || username.contains("$")) {
				App.updateType(2,true);
			} else {
				App.updateType(1,true);
			}
				// The stored password is MD5-hashed before it is sent, and the username goes
				// through CommonUtils.respaceAtoJ. This activity is passed in and implements
				// BaseApi.Callback, so the reply ends in onSuccess or onFailure.
				SWHttpApi.oauth2TokenLogin2(this, App.client_id, App.client_secret,
						CommonUtils.respaceAtoJ(username), MD5_.MD5Hash(password),
						App.version, App.lang, App.timezone, "");

		} else {
			// Only reached when the mobile or the password is null or empty.
			isGuidSp = getSharedPreferences("isLoadGuide", Context.MODE_PRIVATE);
			// With nothing stored, the default "," splits to an empty array, because split drops
			// trailing empty strings. That gives length 0 and goes to NavigationActivity in the
			// last branch.
			String[] strLoad = isGuidSp.getString("isload", ",").split(",");// 取得程序第一次运行以后保存的版本记录
			// A stored value such as "5,1.2" splits to ["5", "1.2"]. Only the first part is
			// compared below.
			if(strLoad.length>1){
				int version=-1;
				String currentVersion= strLoad[1];
				// If the first part is not an integer, version stays -1. Any installed version of
				// 0 or more then counts as newer, so NavigationActivity opens.
				try {
					 version= Integer.parseInt(strLoad[0]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				
				// For example, installed 6 and stored 5 opens NavigationActivity, while installed
				// 5 and stored 5 opens LoginActivity.
				if(CommonUtils.getVersion(WelcomeActivity.this)>version){//当前版本大于最后登录版本
					Intent intent = new Intent();
					intent.setClass(WelcomeActivity.this,
							NavigationActivity.class);
					startActivity(intent);// 跳转
					finish();// 释放资源
					
				}else{
					Intent intent = new Intent();
					intent.setClass(WelcomeActivity.this,
							LoginActivity.class);
					startActivity(intent);// 跳转
					finish();// 释放资源
					
				}
			}else{
				// A record with fewer than two parts is treated like a first run.
				Intent intent = new Intent();
				intent.setClass(WelcomeActivity.this,
						NavigationActivity.class);
				startActivity(intent);// 跳转
				finish();// 释放资源
			}
		}
	}

	@Override
	public void onLoading(long count, long current, int flag, Object obj) {

	}

	@Override
	public void onStart(int flag, Object obj) {

	}

	/**
	 * Any failure of the login request, whatever its error code, sends the user to the login
	 * screen.
	 */
	@Override
	public void onFailure(int error, int apiInt, Object tag) {
			Intent intent = new Intent();
			intent.setClass(WelcomeActivity.this, LoginActivity.class);
			startActivity(intent);// 跳转
			finish();// 释放资源
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(Object object, int flag, Object obj) {
		// A null reply is handled first, so the code check below never meets a null bean.
		ReturnBean<User> returnBean = (ReturnBean<User>) object;
		if (returnBean == null) {
			startActivity(new Intent(this, LoginActivity.class));
			this.finish();
			return;
		}
		// Only code "1" counts as a successful login. Every other code opens LoginActivity.
		if ("1".equals(returnBean.getCode())) {
			User oauthUser = new User();
			// The same reply object is cast again so its payload can be read as Oauth2LoginBean.
			// Both casts are unchecked because of generic erasure.
			ReturnBean<Oauth2LoginBean> bean = (ReturnBean<Oauth2LoginBean>) object;
			Oauth2LoginBean loginOauthBean = bean.getObject();
			// The long member id is cast to int and used as both the user id and the account id.
			oauthUser.setId((int) loginOauthBean.getMemberId());
			oauthUser.setAccountId((int) loginOauthBean.getMemberId());
			oauthUser.setAlias(loginOauthBean.getAlias());
			// The plain stored password is kept, not the hash, so the next launch hashes it again
			// before sending.
			oauthUser.setPassword(password);
			oauthUser.setMobile(loginOauthBean.getMobile());
			App.setUser(oauthUser);
			// apply() writes in the background, but the read on the next line already sees the new
			// token, because SharedPreferences updates its in-memory values at once.
			App.getSharedPrefs(this)
					.edit()
					.putString("access_token", loginOauthBean.getAccess_token())
					.apply();
			// The default string is only returned when no "access_token" entry exists.
			App.Authorization =  App.getSharedPrefs(this).getString("access_token", 
					"YOUR_DEFAULT_ACCESS_TOKEN");
			oauthUser.saveToPrefs(this);
			// Show the welcome screen for at least two seconds
			if (System.currentTimeMillis() - currentTime > 2000) {
				// Skips the start of MainActivity when the activity is already closing, for
				// example after the user pressed back.
				if (!isFinishing()) {
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			} else {
				// The delay is the rest of the two seconds: if the login took 800 ms, MainActivity
				// opens after 1200 ms.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						 if (!isFinishing()) {
							 Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
							 startActivity(intent);
							 finish();
						 }

					}

				}, (2000 - (System.currentTimeMillis() - currentTime)));
			}
		} else {
			startActivity(new Intent(this, LoginActivity.class));
			this.finish();
		}
	}

}
