/*
 * Presents a popup of three buttons for changing the head image and hands the pick back to the
 * calling activity as a result code, returning its own launching intent before finishing.
 */
package com.brasavel.capsule.ui.slidingmenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.it.capsule.R;

/**
 * 修改头像时PopupMenu选择拍照或从图库获取
 */
public class HeadImageChoiceActivity extends Activity {

	Button takePicButton, choicePicButton, dismissButton;
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_popupmenu);

		takePicButton = (Button) findViewById(R.id.button_take_picture);
		choicePicButton = (Button) findViewById(R.id.button_choice_from_photo);
		dismissButton = (Button) findViewById(R.id.button_dismiss);

		takePicButton.setOnClickListener(popupButtonOnClickListener);
		choicePicButton.setOnClickListener(popupButtonOnClickListener);
		dismissButton.setOnClickListener(popupButtonOnClickListener);

		// Kept so each result is sent back on the same intent the caller launched this activity
		// with.
		intent = getIntent();

	}

	private View.OnClickListener popupButtonOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Result codes: 2 for take picture, 3 for choose from gallery, and 1 for dismiss or
			// any other view sharing this listener.
			if (v == takePicButton) {
				setResult(2, intent);
			} else if (v == choicePicButton) {
				setResult(3, intent);
			} else {
				setResult(1, intent);
			}

			finish();
		}
	};
}
