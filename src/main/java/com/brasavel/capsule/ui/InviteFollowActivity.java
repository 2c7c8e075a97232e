/*
 * Collects a phone number and an optional message and sends an invitation for the current holder
 * through SWHttpApi, with this activity as the callback. Before sending, the number must be
 * non-empty and must differ from the signed-in account's mobile. A ZProgressHUD is shown when the
 * request starts and is closed by whichever callback answers. Code "1" toasts success, returns
 * RESULT_OK and finishes; "20002" toasts that no user was found; any other code shows the server
 * message on the HUD.
 */
package com.brasavel.capsule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.it.capsule.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.support.utils.StringUtil;
import com.brasavel.capsule.support.utils.ToastUtil;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.CommonUtils;

public class InviteFollowActivity extends MyBaseActivity implements BaseApi.Callback {

	@ViewInject(R.id.ActVerify_BackBtn)
	private ImageButton btnBack;

	@ViewInject(R.id.et_invite_follow_phone)
	private EditText etPhone;

	@ViewInject(R.id.et_invite_follow_msg)
	private EditText etMsg;

	@ViewInject(R.id.ActInvite_CommitBtn)
	private Button btnCommit;

	private String mMobile;
	private String mMsg;

	ZProgressHUD mDailog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before ViewUtils.inject, or the annotated view fields could not
		// be found and would stay null.
		setContentView(R.layout.ac_invite_follow);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mDailog = new ZProgressHUD(this);
		CommonUtils.setEditTextPhoneOrEmail(etPhone,2);
	}

	@Override
	protected void onDestroy() {
		mDailog.dismiss();
		super.onDestroy();
	}

	/**
	 * A null message only hides the HUD; a non-null one is shown as a failure on the HUD before it
	 * closes.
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

	@OnClick({ R.id.ActVerify_BackBtn, R.id.ActInvite_CommitBtn })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ActVerify_BackBtn:
			onBackPressed();
			break;

		case R.id.ActInvite_CommitBtn: {
			sendInvite();
		}
			break;
		default:
			break;
		}
	}

	private void sendInvite() {
		// Appending "" turns the holder id into the string form the request takes.
		final String holderId = App.getHolder(this).getHolderId() + "";
		final String accountId = App.getCurrentUser().getMobile();
		mMobile = etPhone.getText().toString();
		// The value returned by respaceAtoJ, not the raw text, is what gets checked and sent.
		mMobile = CommonUtils.respaceAtoJ(mMobile);
		mMsg = etMsg.getText().toString();
		if (StringUtil.isEmpty(mMobile)) {
			ToastUtil.toastShort(this,
					getResources().getString(R.string.register_first_step_title));
			return;
		} else if (mMobile.equals(accountId)) {
			ToastUtil.toastShort(this,
					getResources().getString(R.string.invite_self));
			return;
		} else {
			mDailog.setMessage(R.string.loading);
			mDailog.show();
			// The reply arrives through onFailure or onSuccess below, which are what close the
			// HUD.
			SWHttpApi.invitation(this, mMobile, holderId, mMsg);
		}
	}

	private void requestSever(String sn) {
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
		@SuppressWarnings("unchecked")
		ReturnBean<Object> returnBean = (ReturnBean<Object>) result;
		// Codes are compared as strings, so a null code falls through to the server-message
		// branch.
		if ("1".equals(returnBean.getCode())) {
			ToastUtil.toastShort(this,
					getResources().getString(R.string.invite_succeed));
			mDailog.dismiss();
			// The launching intent is echoed back as the result data only when one exists.
			Intent i = getIntent();
			if (i != null) {
				setResult(RESULT_OK, i);
			}
			finish();
		} else if ("20002".equals(returnBean.getCode())) {
			ToastUtil.toastShort(this,
					getResources().getString(R.string.invite_no_user));
			mDailog.dismiss();
		} else {
			setLoginEnd(returnBean.getMessage());
		}
	}
}
