/*
 * Lets a subclass get a picture from a camera app or a content picker, depending on the index of
 * the dialog item forwarded to onClick. For the camera, an empty media store entry is created
 * first, and its URI is given as the capture output. The result handler turns either URI into a
 * file path. It passes that path to handleTakePicture only if the file exists; otherwise it shows
 * a toast.
 */
package com.brasavel.capsule.base;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.it.capsule.R;
import com.brasavel.capsule.support.utils.ToastUtil;
import com.brasavel.capsule.support.utils.Utility;

import java.io.File;

public class PictureActivity extends BaseActivity implements
		DialogInterface.OnClickListener {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult, so the two
	 * values must stay distinct.
	 */
	public static final int CAMERA_RESULT = 1001;
	public static final int PIC_RESULT = 1002;

	private static final String SAVE_IMAGE_FILE_URI = "save_image_file_uri";

	/**
	 * Set before the camera is launched and read back in onActivityResult to find the captured
	 * file. Kept in the saved state, as the screen may be recreated while the camera runs.
	 */
	private Uri imageFileUri = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the pending camera URI after recreation; on a fresh start it stays null.
		if (savedInstanceState != null) {
			imageFileUri = savedInstanceState.getParcelable(SAVE_IMAGE_FILE_URI);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(SAVE_IMAGE_FILE_URI, imageFileUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Cancelled or failed results fall through silently, with no toast.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_RESULT:
				// Reads the field set in onClick rather than the returned intent, because the
				// camera writes into the URI it was given.
				String filePath = Utility.getPicPathFromUri(imageFileUri, this);
				File file = new File(filePath);
				if (file.exists()) {
					handleTakePicture(filePath);
				} else {
					ToastUtil.toastShort(this, R.string.cant_found_select_image);
				}
				break;
			case PIC_RESULT:
				// The picker reports the chosen content URI as the intent data.
				Uri imageFileUri = intent.getData();
				String mFilePath = Utility.getPicPathFromUri(imageFileUri, this);
				File mFile = new File(mFilePath);
				if (mFile.exists()) {
					handleTakePicture(mFilePath);
				} else {
					ToastUtil.toastShort(this, R.string.cant_found_select_image);
				}
				break;
			}
		}
	}

	/** Called with the path of the captured or selected picture; subclasses override. */
	public void handleTakePicture(String picPath) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// Item 0 launches the camera and item 1 the picker; any other index does nothing.
		case 0:
			imageFileUri = getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
			if (imageFileUri != null) {
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				i.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
				// Launches only if some app can handle the capture intent; otherwise a toast is
				// shown.
				if (Utility.isIntentSafe(this, i)) {
					startActivityForResult(i, CAMERA_RESULT);
				} else {
					ToastUtil.toastShort(this, R.string.dont_have_camera_app);
				}
			} else {
				ToastUtil.toastShort(this, R.string.cant_insert_album);
			}
			break;
		case 1:
			try {
				Intent choosePictureIntent = new Intent(
						Intent.ACTION_GET_CONTENT);
				choosePictureIntent.setType("image/*");
				startActivityForResult(choosePictureIntent, PIC_RESULT);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.toastShort(this, R.string.cant_select_album);
			}
			break;
		default:
			break;
		}
	}
}
