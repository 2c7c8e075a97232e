/*
 * Guide screen shown before login. Its start button stores the installed version as the one whose
 * guide was seen, opens LoginActivity and finishes, so Back does not return to the guide.
 */
package com.brasavel.capsule.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.it.capsule.R;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.utils.CommonUtils;

/**
 * 第一次运行(或升级后)的引导界面
 */
public class NavigationActivity extends MyBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_navigation);
		super.onCreate(savedInstanceState);
		findViewById(R.id.btn_navigation_start).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						saveGuide();
						startActivity(new Intent(NavigationActivity.this,
								LoginActivity.class));
						// Removes the guide from the back stack.
						finish();
					}
				});
	}

	/**
	 * Saves "versionCode,versionName" under "isload", the record WelcomeActivity compares with
	 * the installed version. The name part must not be empty, or the record reads as missing.
	 */
	private void saveGuide() {
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// A failed lookup leaves "", and the package info may give null; either case is stored as
		// "0", e.g. "12,0".
		if (versionName == null || versionName.length() == 0) {
			versionName = "0";
		}
		// commit writes synchronously, so the record is on disk before LoginActivity starts.
		getSharedPreferences("isLoadGuide", Context.MODE_PRIVATE).edit()
				.putString("isload", CommonUtils.getVersion(this) + "," + versionName)
				.commit();
	}
}
