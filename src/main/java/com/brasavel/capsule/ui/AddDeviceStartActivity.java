/*
 * Entry screen of the add-device flow. Back closes it, and start opens CodeScanActivity while this
 * screen stays on the back stack.
 */
package com.brasavel.capsule.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.it.capsule.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AddDeviceStartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_adddevicestart);
		ViewUtils.inject(this);
	}
	@OnClick({R.id.btn_start, R.id.back_button})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_button:
				finish();
				break;
			case R.id.btn_start:
				// This screen is not finished here, so leaving the scanner returns to it.
				Intent intent = new Intent(this, CodeScanActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

}
