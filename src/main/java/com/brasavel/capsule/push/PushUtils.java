/*
 * Registers this device's push alias with JPush through one shared instance. setAlias resumes a
 * stopped push service, records whether a non-empty alias was given, and posts the alias to
 * mHandler. mHandler then calls setAliasAndTags with mAliasCallback. On timeout code 6002, the
 * callback reposts the same alias after 60 seconds, but only while isLogin holds. stopPush
 * registers an empty alias, which clears isLogin so that no retry follows.
 */
package com.brasavel.capsule.push;

import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lidroid.xutils.util.LogUtils;
import com.brasavel.capsule.support.utils.StringUtil;
import com.brasavel.capsule.utils.App;

import java.util.Set;

public class PushUtils {
	private static final int MSG_SET_ALIAS = 1001;
	
	private static final String TAG = PushUtils.class.getSimpleName();
	
	/**
	 * Set true by a non-empty alias; it gates the timeout retry in mAliasCallback.
	 */
	private boolean isLogin = false;
	
	private static volatile PushUtils instance;
	 
	private PushUtils() {
		
	}
	
	/**
	 * Double-checked locking; the volatile field makes a fully constructed instance visible to
	 * other threads.
	 */
	public static PushUtils getInstance() {
		if (instance == null) {
			synchronized (PushUtils.class) {
				if (instance == null) {
					instance = new PushUtils();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 昵称
	 * @param alias 唯一标识用
     */
	public void setAlias(String alias){
		LogUtils.e("极光推送注册别名");
		if(JPushInterface.isPushStopped(App.getAppContext())){
			JPushInterface.resumePush(App.getAppContext());
		}
		// isLogin is updated before posting, so a timeout callback for an older alias stops
		// retrying once stopPush has run.
		isLogin = !StringUtil.isEmpty(alias);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
	}
	
	public void stopPush(){
		setAlias("");
	}

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				break;
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				if (isLogin)
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000*60);
				break;
			default:
				logs = "Failed with errorCode = " + code;
			}
			LogUtils.d(new StringBuilder(TAG)
					.append("->").append(logs).toString());
		}
	};

	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
	 * the instance, and handleMessage and the delayed retries run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				// 调用 Handler 来异步设置别名
				LogUtils.d(new StringBuilder(TAG)
						.append("->Set alias :").append(msg.obj).toString());
				JPushInterface.setAliasAndTags(App.getAppContext(),
						(String) msg.obj, null, mAliasCallback);
				break;

			default:

				break;
			}
		}
	};
}
