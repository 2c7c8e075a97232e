/*
 * Shows messages for the current holder and account in a list, fetched from the server when the
 * screen opens and shown in the reverse of the returned order. The request passes a start-of-day
 * timestamp built from the CommonUtils date helpers. The progress HUD shown meanwhile is closed by
 * onSuccess or onFailure. getMessage reads stored messages from the local database instead, and
 * falls back to the server request when none are stored.
 */
package com.brasavel.capsule.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.it.capsule.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.bean.json.MessageDto;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.ui.adapter.SystemMsgAdapter;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.CommonUtils;
import com.brasavel.capsule.utils.DBAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SystemMsgActivity extends MyBaseActivity implements BaseApi.Callback {
	@ViewInject(R.id.ActFollow_BackBtn)
	private ImageButton btnBack;
	@ViewInject(R.id.follow_member_listview)
	private ListView listView;
	private ZProgressHUD mDailog = null;
	SystemMsgAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ac_system_msg);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mDailog = new ZProgressHUD(this);
		getListData(true);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the HUD in case a request is still pending when the screen closes.
		mDailog.dismiss();
	}
	
	@OnClick({R.id.ActFollow_BackBtn})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ActFollow_BackBtn:			
			 onBackPressed();						
			break;
 
		default:
			break;
		}
	}
	private void getListData(boolean toast) {

		long holderId = App.getHolder(this).getHolderId();
		long memberId = App.getUser(this).getAccountId();
		String date = CommonUtils.getNowDateYMD(new Date());
		String lastDate = CommonUtils.getSpecifiedDayBefore(date);
		String newDate = lastDate + " 00:00:00";
		mDailog.setMessage(R.string.loading);
		mDailog.show();
		// The activity passes itself, so the reply comes back through the Callback methods below.
		SWHttpApi.getMsgList(SystemMsgActivity.this, memberId, holderId, newDate, 100);
	}
	
	@Override
	public void onLoading(long total, long current, int apiInt, Object tag) {
		}

	@Override
	public void onStart(int apiInt, Object tag) {
	}
	@Override
	public void onFailure(int error, int apiInt, Object tag) {
		processDialog(getResources().getString(R.string.progress_dialog_msg_failed_default));
	}
	@Override
	public void onSuccess(Object obj, int apiInt, Object tag) {
		ReturnBean<List<MessageDto>> result = (ReturnBean<List<MessageDto>>) obj;
		if ("1".equals(result.getCode())) {
			List<MessageDto> members = result.getObject();
			// Reverses the list, e.g. [a, b, c] becomes [c, b, a]. A null list stays null, and the
			// adapter is given null.
			members = reverseList(members);
			adapter = new SystemMsgAdapter(SystemMsgActivity.this, members);
			adapter.setSystemMsg(this);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			mDailog.dismiss();
		} else {
			// A failure code shows the server's message. If that message is null, the HUD just
			// closes.
			processDialog(result.getMessage());
		}
	}

	
	/**
	 * A null message dismisses quietly; otherwise the HUD shows it as a failure, unless the screen
	 * is already closing.
	 */
	private void processDialog(String s) {
		if (s != null && !isFinishing()) {
			mDailog.dismissWithFailure(s);
		} else {
			mDailog.dismiss();
		}
	}
	public void getMessage(){
		DBAdapter db = new DBAdapter(this);
		db.open();
		List<MessageDto> members = db.getMessages();
		// An empty database table triggers the server request, whose reply replaces this adapter.
		if(members.size()>0){
			adapter = new SystemMsgAdapter(SystemMsgActivity.this, members);
			listView.setAdapter(adapter);
		}else{
			getListData(true);
		}
		db.close();
	}

	/**
	 * Builds a new list and leaves the input unchanged. It returns null for null input and an
	 * empty list for an empty one.
	 */
	private List<MessageDto> reverseList(List<MessageDto> members) {
		List<MessageDto> results = null;
                    if (members != null) {
	                    		results = new ArrayList<MessageDto>();
		                    for (int i = members.size() - 1; i >= 0; i--) {
		                    	results.add(members.get(i));
		                    }
	              }
		return results;
	}
}
