/*
 * Screen reached when no code is found. Back closes it, and start opens CodeScanActivity and
 * removes this screen.
 */
package com.brasavel.capsule.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.it.capsule.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AddNoFindEwmActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_add_noewm);
		ViewUtils.inject(this);
	}

	@OnClick({R.id.btn_start,R.id.back_button})
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back_button:
				finish();
				break;
			case R.id.btn_start:
				Intent intent = new Intent(this, CodeScanActivity.class);
				startActivity(intent);
				// Finishing after the launch means backing out of the scanner skips this screen.
				finish();
				break;
		}
	}
}
