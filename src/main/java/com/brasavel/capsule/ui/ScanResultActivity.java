/*
 * Lets the user type or scan a device IMEI and phone number, then binds the device through a chain
 * of server requests. Scanned text of the form "imei,phone" is split across the two fields. Commit
 * checks the IMEI length and the local holder list, then asks the server whether the device has an
 * admin; onSuccess routes each response by apiInt to the next request, ending either in a follow
 * request or in an SMS with server settings sent to the device followed by the verification
 * screen. The fields imei, randomCode and deviceType carry state between these steps, and mDailog
 * is shown before each request and dismissed when the chain stops.
 */
package com.brasavel.capsule.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.it.capsule.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.bean.json.UrlBean;
import com.brasavel.capsule.support.http.ApiInt;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.ui.slidingmenu.MainActivity;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.CommonUtils;
import com.brasavel.capsule.utils.DBAdapter;

import java.util.List;

/**
 * 扫描二维码后显示结果界面
 */
public class ScanResultActivity extends MyBaseActivity implements BaseApi.Callback{
	@ViewInject(R.id.tv_scan_result)
	private EditText tvScanResult;
	@ViewInject(R.id.et_capsule_phone)
	private EditText mCapsulePhoneEdt;
    /**
     * Holds the raw scanned text, possibly still containing the phone part, until isAdmin replaces
     * it with the trimmed IMEI field.
     */
    private String imei;
    /**
     * Set by sendSMS from the server response and forwarded to the verification screen.
     */
    String deviceType;
    private ZProgressHUD mDailog = null;
    /**
     * Set from a successful registration code response and placed first in the SMS text.
     */
    private String randomCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_zbar_result);
		super.onCreate(savedInstanceState);
		// Fills the @ViewInject fields; the text fields below are null before this call.
		ViewUtils.inject(this);
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().getString("imei").length() > 0) {
			imei = getIntent().getExtras().getString("imei");// IMEI
			if(imei != null){
				// For example "A,B" puts A in the IMEI field and B in the phone field; text
				// without a comma goes only into the IMEI field.
				String [] array = imei.split(",");
				if(array != null && array.length > 1){
					tvScanResult.setText(array[0]);
					mCapsulePhoneEdt.setText(array[1]);
				}else{
					tvScanResult.setText(imei);
				}
			}else{
				tvScanResult.setText(imei);
			}
		}
		// Created after the views so onDestroy and every request step can use it.
		mDailog = new ZProgressHUD(this);
	}

	@Override
	protected void onDestroy() {
		mDailog.dismiss();
		super.onDestroy();
	}

	/**
	 * A non-null message shows the dialog's failure state with that text; null just closes it.
	 */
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

	@OnClick({ R.id.btn_BackBtn, R.id.btn_saninput, R.id.AcCapsule_CommitBtn })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_BackBtn:
			finish();
			break;
		case R.id.btn_saninput:
			Intent intent = new Intent(this, CodeScanActivity.class);
			startActivityForResult(intent, 3);
			break;
		case R.id.AcCapsule_CommitBtn:
			 isAdmin();
			break;
		default:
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
		// Every failed request, whichever step it belongs to, ends with the same network error
		// text.
		setLoginEnd(R.string.unknown_network_error);
	}

	/**
	 * Chain of results: HAS_ADMIN with code "1" goes to applyFollow, and any other code requests a
	 * registration code. GET_REGIST_CODE stores randomCode and requests the URL. GET_URL sends the
	 * SMS and opens verification. APPLY_FOLLOW ends the flow.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(Object result, int apiInt, Object tag) {
		ReturnBean<Object> returnBean;
		if (apiInt == ApiInt.HAS_ADMIN) {
			returnBean = (ReturnBean<Object>) result;
			if ("1".equals(returnBean.getCode())) {
				applyFollow();

			} else {
				getCode();
			}
			// Returns without dismissing because applyFollow and getCode both show the dialog
			// again with their own message.
			return;
		} else if (apiInt == ApiInt.GET_URL) {
			returnBean = (ReturnBean<Object>) result;
			if ("1".equals(returnBean.getCode())) {
				// The same result object is recast to read its UrlBean payload.
				ReturnBean<UrlBean> urlBean = (ReturnBean<UrlBean>) result;
				UrlBean bean = urlBean.getObject();
				// Only a sent SMS leads to the verification screen; a response code other than "1"
				// shows nothing and just falls through to the dismiss.
				if (sendSMS(ScanResultActivity.this, bean)) {
			        Intent intent = new Intent();
					intent.putExtra("imei", imei);
					intent.putExtra("phone", mCapsulePhoneEdt.getText().toString());
					intent.putExtra("deviceType", deviceType);
					intent.setClass(ScanResultActivity.this,
							AddCapsuleVerifyActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(ScanResultActivity.this,
							getString(R.string.bund_send_msg_fauile),
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (apiInt == ApiInt.APPLY_FOLLOW) {
			returnBean = (ReturnBean<Object>) result;
			if ("1".equals(returnBean.getCode())) {
				Toast.makeText(ScanResultActivity.this,
						getResources().getString(R.string.apply_succeed), Toast.LENGTH_SHORT).show();

				Intent mainActivity = new Intent(ScanResultActivity.this,
						MainActivity.class); 
				mainActivity.putExtra("isinit", true);
				startActivity(mainActivity);
				
				ScanResultActivity.this.finish();
			}else if("30002".equals(returnBean.getCode())){
				Toast.makeText(ScanResultActivity.this, returnBean.getMessage(), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(ScanResultActivity.this,
						getResources().getString(R.string.apply_failure), Toast.LENGTH_SHORT).show();
			}
		}else if (apiInt == ApiInt.GET_REGIST_CODE) {
			returnBean = (ReturnBean<Object>) result;
			if("1".equals(returnBean.getCode())){
				// The payload's string form becomes the code used in sendSMS.
				randomCode = returnBean.getObject().toString();
				getUrl();
				return;
			} else {
				returnBean.getMessage();
				Toast.makeText(ScanResultActivity.this,
						getResources().getString(R.string.get_failure), Toast.LENGTH_SHORT).show();
			}
		}
		// Reached after GET_URL, APPLY_FOLLOW, a failed GET_REGIST_CODE, or any other apiInt.
		mDailog.dismiss(); 
	}

	private void getUrl() {
		mDailog.setMessage(getResources().getString(R.string.submit));
		mDailog.show();
		SWHttpApi.getUrl(this, imei);
	}
	/*获取验证码*/
	private void getCode() {
		mDailog.setMessage(getResources().getString(R.string.get_random_code));
		mDailog.show();
		if (imei != null) {
			SWHttpApi.getRegistCode(this, imei);
		}
	}
	/**
	 * 通过短信把服务器配置发送给设备
	 */
	public boolean sendSMS(Context context, UrlBean bean) {
		boolean result = false;
		String phone = mCapsulePhoneEdt.getText().toString();
		if (bean != null) {
			String message = null;
			if (bean.getDevicetype()==null||bean.getDevicetype().equals("")) {
				message = randomCode + ","
						+ "u_sms_ip" + "," + imei.trim() + ","
						+ bean.getIp() + "," + bean.getPort() + ","
						+ bean.getChannel() + ",apn,1";
			} else {
				message = randomCode + ","
						+ "u_sms_ip" + "," + imei.trim() + ","
						+ bean.getIp() + "," + bean.getPort() + ","
						+ bean.getChannel() + ",apn," + bean.getDevicetype();
			}
			result = CommonUtils.sendSMS(phone, message, context);
			deviceType = bean.getDevicetype();
		}
		return result;
	}
	
	/** 判断IMEI是否已经存在列表中 */
	private boolean isContainPhone(String imeii) {
		DBAdapter db = new DBAdapter(this);
		db.open();
		List<HolderBean> list = db.getHolders();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getImei()!=null)
			if (list.get(i).getImei().equals(imeii)) {
				db.close();
				return true;
			}
		}
		db.close();
		return false;
	}
	
	
	private void isAdmin() {
		// The trimmed IMEI field must be exactly 15 characters long.
		if (tvScanResult.getText().toString().trim().length() != 15) {
			Toast.makeText(this, getString(R.string.add_capsule_imei),
					Toast.LENGTH_SHORT).show();
			return;
		}
		boolean isContain = isContainPhone(tvScanResult.getText().toString().trim());
		if (isContain) {
			Toast.makeText(this, getString(R.string.add_self),
					Toast.LENGTH_SHORT).show();
			return;
		}
		mDailog.setMessage(getResources().getString(R.string.submit));
		mDailog.show();
		// Assigned only after both checks pass, so every later step uses the trimmed field content
		// rather than earlier scanned text.
		imei = tvScanResult.getText().toString().trim();
		SWHttpApi.hasAdmin(this, imei);
	}
	
	
	
	private void applyFollow() {
		mDailog.setMessage(getResources().getString(R.string.submit));
		mDailog.show();
        // The account id is turned into a string by concatenation.
        String memberId = "" + App.getUser(this).getAccountId();
		SWHttpApi.applyFollow(this, memberId, imei.trim());
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 3 matches the scan started in onClick, and result code 1 marks a scan that
		// returned a value.
		if (requestCode == 3 && resultCode == 1 ) {
			if(data != null){
				imei = data.getExtras().get("imei").toString();
				if(imei != null){
					String [] array = imei.split(",");
					if(array != null && array.length > 1){
						tvScanResult.setText(array[0]);
						mCapsulePhoneEdt.setText(array[1]);
					}else{
						tvScanResult.setText(imei);
					}
				}else{
					tvScanResult.setText(imei);
				}
			}
		}
	}
}
