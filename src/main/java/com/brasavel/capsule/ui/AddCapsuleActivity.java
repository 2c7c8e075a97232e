/*
 * Shows the add-capsule screen and routes its three buttons to other screens. After
 * setContentView, xUtils injection binds onClick to the button ids.
 */
package com.brasavel.capsule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.it.capsule.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.ui.slidingmenu.MainActivity;

public class AddCapsuleActivity extends MyBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_add_capsule);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@OnClick(value = { R.id.ActCapsule_BackBtn, R.id.ActCapsule_AddBtn, R.id.look_button })
	public void onClick(View v) {
		// One Intent serves whichever case runs; only its target class differs.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ActCapsule_BackBtn:
			
			intent.setClass(AddCapsuleActivity.this, MainActivity.class);
	        startActivity(intent);
			
			// finish() removes this screen, so going back from MainActivity does not return here.
			finish();
			break;
		case R.id.ActCapsule_AddBtn:
			intent.setClass(AddCapsuleActivity.this, ScanResultActivity.class);
	        startActivity(intent);
			finish();
			break;
		case R.id.look_button:
			// look_button behaves exactly like the back button: it opens MainActivity and closes
			// this screen.
			intent.setClass(AddCapsuleActivity.this, MainActivity.class);
	        startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
}
