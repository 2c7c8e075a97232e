/*
 * Lists the security zones of the current holder, fetched from the server on every onResume. The
 * add button is visible only when the holder's isAdmin is 1. Tapping a row opens SetSecurityZone
 * with the zone's fields and coordinates in microdegrees; a long press asks for confirmation and
 * sends a delete request. One onSuccess handles both the list and delete responses, refetching the
 * list after a successful delete, and mDailog is shown for each request.
 */
package com.brasavel.capsule.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.it.capsule.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.bean.json.SecurityZoneBean;
import com.brasavel.capsule.support.http.ApiInt;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.ui.adapter.SecurityZoneListAdapter;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;

import java.util.List;

public class SecurityZoneListActivity extends MyBaseActivity implements BaseApi.Callback {
	@ViewInject(R.id.ActFollow_BackBtn)
	private ImageButton btnBack;
	@ViewInject(R.id.ActSecurity_AddBtn)
	private ImageButton btnAdd;
	@ViewInject(R.id.listview)
	private ListView listView;
	@ViewInject(R.id.tv_nodata)
	private TextView tv_nodata;
	private ZProgressHUD mDailog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ac_security_zone_list);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Only a holder whose isAdmin is 1 sees the add button; any other value hides it without
		// keeping its space.
		if (App.getHolder(this).getIsAdmin() == 1) {
			btnAdd.setVisibility(View.VISIBLE);
		} else {
			btnAdd.setVisibility(View.GONE);
		}
		mDailog = new ZProgressHUD(this);
		setListen();
	}

	private void setListen() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				SecurityZoneBean bean= (SecurityZoneBean)parent.getItemAtPosition((int)id);
				// Degrees become integer microdegrees, e.g. 116.4 becomes 116400000; a zero in
				// either coordinate shows a toast instead of opening the editor.
				int lon = (int) ( bean.getLongitude()* 1E6);
				int lat = (int) ( bean.getLatitude()* 1E6);
				if(lon == 0 || lat == 0){
					Toast.makeText(SecurityZoneListActivity.this, getResources().getString(R.string.coordinate_info),
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.setClass(SecurityZoneListActivity.this, SetSecurityZone.class);		
					intent.putExtra("longitude", lon);
					intent.putExtra("latitude", lat);	
					intent.putExtra("radius", bean.getRadius());
					intent.putExtra("name", bean.getRailName());
					intent.putExtra("startTime", bean.getStartHours());
					intent.putExtra("endTime", bean.getEndHours());
					intent.putExtra("weekTime", bean.getWeekTime());
					intent.putExtra("barrierId", bean.getBarrierId());
					intent.putExtra("address", bean.getAddress());
					startActivity(intent);
				}



			}
		});
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final SecurityZoneBean bean = (SecurityZoneBean) parent.getItemAtPosition((int) id);
				AlertDialog.Builder builder = new AlertDialog.Builder(SecurityZoneListActivity.this);
			    builder.setTitle(R.string.secourity_delete);
			    LayoutInflater inflater = LayoutInflater.from(SecurityZoneListActivity.this);
		        View layout = inflater.inflate(R.layout.softupdate_progress, null);
			    ProgressBar progress  = (ProgressBar) layout.findViewById(R.id.update_progress);
			    progress.setVisibility(View.GONE);
			    builder.setMessage(getString(R.string.if_secourity_delete));
			    // The button labeled for deletion sends the delete request with the holder id and
			    // the user's getId, whereas the list fetch uses getAccountId.
			    builder.setNegativeButton(R.string.secourity_delete, new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			            dialog.dismiss();
			            mDailog.setMessage(R.string.loading);
						mDailog.show();
						SWHttpApi.delSecurityZone(SecurityZoneListActivity.this,""+App.getHolder(SecurityZoneListActivity.this).getHolderId(),""+App.getUser(SecurityZoneListActivity.this).getId(),bean.getBarrierId());
			        }
			    });
			    Dialog dialog = builder.create(); 
			    dialog.show();
				// Returning true consumes the long press so no item click follows it.
				return true;
			}
        	
        });
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@OnClick({R.id.ActSecurity_BackBtn, R.id.ActSecurity_AddBtn })
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ActSecurity_BackBtn:
			onBackPressed();
			break;
		case R.id.ActSecurity_AddBtn:
			intent.setClass(this, SetSecurityZone.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetching on every resume shows zones added or edited in SetSecurityZone after
		// returning here.
		getListData(true);
	}

	public void getListData(boolean toast) {
		String holderId = "" + App.getHolder(SecurityZoneListActivity.this).getHolderId();
		String memberId = ""+App.getUser(SecurityZoneListActivity.this).getAccountId();
		mDailog.setMessage(R.string.loading);
		mDailog.show();
		SWHttpApi.getSecurityZone(SecurityZoneListActivity.this, holderId,memberId);
	}

	@Override
	public void onLoading(long total, long current, int apiInt, Object tag) {
		
	}

	@Override
	public void onStart(int apiInt, Object tag) {
		
	}

	@Override
	public void onFailure(int error, int apiInt, Object tag) {
		processDialog("");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(Object result, int apiInt, Object tag) {
		// Both list and delete responses are cast to the list type; for a delete only the code is
		// read.
		ReturnBean<List<SecurityZoneBean>> returnBean = (ReturnBean<List<SecurityZoneBean>>) result;
		if ("1".equals(returnBean.getCode())) {
			if (apiInt == ApiInt.DELETE_SECURITY_ZONE) {
				// A successful delete re-requests the list instead of removing the row locally.
				getListData(true);
			} else {
				List<SecurityZoneBean> lists = returnBean.getObject();
				if (lists.size() > 0) {
					tv_nodata.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					// The adapter is rebuilt from the new list on each successful fetch.
					SecurityZoneListAdapter adapter = new SecurityZoneListAdapter(
							SecurityZoneListActivity.this, lists, this);
					listView.setAdapter(adapter);
				} else {
					if (App.getHolder(SecurityZoneListActivity.this).getIsAdmin() == 1) {
						tv_nodata.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						tv_nodata.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				}
			}
			mDailog.dismiss();
		} else {
			// A null server message makes processDialog close the dialog without failure text.
			String message =  returnBean.getMessage();
			processDialog(message);
		}
	}
	
	/**
	 * Null closes the dialog; any other string is shown as a failure message.
	 */
	private void processDialog(String msg) {
		if (msg != null) {
			mDailog.dismissWithFailure(msg);
		} else {
			mDailog.dismiss();
		}
	}
}
