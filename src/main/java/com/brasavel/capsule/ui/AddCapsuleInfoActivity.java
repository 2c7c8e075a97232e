/*
 * Collects profile details for a newly added holder, posts them to the server, and then polls the
 * holder list until the new holder shows up. The details are nickname, birthday, sex, relation, an
 * optional avatar photo, and, only when deviceType is "2", height, weight and grade. onCreate
 * injects the views and reads holderId and deviceType. uploadInfo sends the form with this
 * activity as callback, and onSuccess starts a 15 second poll through StartTimer and getHolderOne.
 * initHolder caches each returned holder in DBAdapter and opens MainActivity once holderId is
 * found, or after more than eight polls. The avatar goes from HeadImageChoiceActivity to the
 * camera or gallery and then to a thumbnail. Along the way mCurrentPhotoPath is the shared state,
 * and headFile is the upload result.
 */
package com.brasavel.capsule.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.it.capsule.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.imageUtils.BaseAlbumDirFactory;
import com.brasavel.capsule.imageUtils.ImageResizer;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.ui.slidingmenu.HeadImageChoiceActivity;
import com.brasavel.capsule.ui.slidingmenu.HolderDetailActivity;
import com.brasavel.capsule.ui.slidingmenu.MainActivity;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.DBAdapter;
import com.brasavel.capsule.utils.GetPathForKit;
import com.brasavel.capsule.utils.PrefsWrapper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 添加设备信息
 * 
 * @ClassName: AddCapsuleInfoActivity
 */
public class AddCapsuleInfoActivity extends MyBaseActivity implements BaseApi.Callback {

	public final static String EXTRA_HOLDER_DETAIL_HOLDERID = "extra_holder_id";
	public final static String EXTRA_HOLDER_DETAIL_IMEI = "extra_imei";
	public final static String EXTRA_HOLDER_DETAIL_MONITORID = "extra_monitor_id";

	/**
	 * The key to save the holder ID to the instance state.
	 */
	public final static String SAVE_INSTANCE_HOLDERID = "instance_holder_id";

	/**
	 * The key to save the monitor ID to the instance state.
	 */
	public final static String SAVE_INSTANCE_MONITORID = "instance_monitor_id";

	/**
	 * The key to save the image path.
	 */
	public final static String SAVE_INSTANCE_IMAGE_PATH = "save_instance_image_path";

	/**
	 * Tag for the storage log lines written by mkDir.
	 */
	private static final String TAG = HolderDetailActivity.class
			.getSimpleName();
	/**
	 * Comes from the launching extras. "2" shows the height, weight and grade rows, and any other
	 * value hides them; onCreate calls equals on it, so the extra must be present.
	 */
	String deviceType = "";

	@ViewInject(R.id.ActVerify_BackBtn)
	private ImageButton btnBack;

	@ViewInject(R.id.ActVerify_CommitBtn)
	private Button btnCommit;

	@ViewInject(R.id.ed_height)
	private EditText ed_height;
	@ViewInject(R.id.ed_weight)
	private EditText ed_weight;

	@ViewInject(R.id.avatar)
	private ImageView headImage;

	@ViewInject(R.id.name)
	private EditText etName;

	@ViewInject(R.id.name_button)
	public RelativeLayout nameButton;

	@ViewInject(R.id.birthday_button)
	public RelativeLayout birthdayButton;

	@ViewInject(R.id.birthday)
	private TextView tvBirthday;

	@ViewInject(R.id.ll_height)
	private LinearLayout ll_height;

	@ViewInject(R.id.ll_weight)
	private LinearLayout ll_weight;

	@ViewInject(R.id.ll_grade)
	private LinearLayout ll_grade;

	@ViewInject(R.id.rl_relation)
	private LinearLayout rl_relation;

	@ViewInject(R.id.radiogroup)
	private RadioGroup radiogroup;

	@ViewInject(R.id.radio_m)
	private RadioButton radio_m;

	@ViewInject(R.id.radio_w)
	private RadioButton radio_w;

	@ViewInject(R.id.tv_relation)
	private TextView tv_relation;

	@ViewInject(R.id.tv_grade)
	private TextView tv_grade;

	/**
	 * Both arrays are loaded from resources in onCreate; the dialogs show them and store only the
	 * chosen index, which is what gets uploaded.
	 */
	String[] relation;
	String[] grade;

	/**
	 * Read from the "holderId" extra (0 if absent) and compared with every polled HolderBean to
	 * tell when the server list contains the new holder.
	 */
	private long holderId;
	private ZProgressHUD mDialog;
	/**
	 * Set by initHolder when a polled item matches holderId, and reset right after navigating
	 * away.
	 */
	private boolean isAddSuccess = false;// 标记添加是否成功
	/**
	 * Sent as-is: "male" by default, "woman" when radio_w is checked.
	 */
	private String sex = "male";
	/**
	 * Index into relation; uploadInfo refuses to send until tv_relation has text, which the
	 * relation dialog sets along with this index.
	 */
	private int relationflag;
	/**
	 * Index into grade; stays 9 when the grade dialog is never used, including for devices whose
	 * grade row is hidden.
	 */
	private int gradeflag = 9;

	/**
	 * The one scheduled poll task; it is cancelled when the holder is found, after the poll limit,
	 * and in onDestroy.
	 */
	private TimerTask getHolderTask;

	private Timer getHolderTimer;

	/**
	 * Null until a photo result arrives, and passed to addHolderInfo as it stands.
	 */
	private File headFile;

	/**
	 * Counts polls. Each tick increments it before calling getHolderOne, so the ninth poll is the
	 * first to see a value above 8, reached 120 s after polling starts.
	 */
	private int timeCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_add_capsule_info);
		super.onCreate(savedInstanceState);
		// Fills the @ViewInject fields and binds the @OnClick handler; setEvents and the
		// visibility switch below need those fields to be set.
		ViewUtils.inject(this);

		// Assumes the launching Intent carries extras; a missing bundle throws here.
		Bundle bundle = getIntent().getExtras();
		holderId = bundle.getLong("holderId");
		deviceType = bundle.getString("deviceType");
		mDialog = new ZProgressHUD(this);

		Resources res = getResources();

		relation = res.getStringArray(R.array.add_capsule_relation);
		grade = res.getStringArray(R.array.add_capsule_grade);

		setEvents();

		if (deviceType.equals("2")) {
			ll_height.setVisibility(View.VISIBLE);
			ll_weight.setVisibility(View.VISIBLE);
			ll_grade.setVisibility(View.VISIBLE);
		} else {
			ll_height.setVisibility(View.GONE);
			ll_weight.setVisibility(View.GONE);
			ll_grade.setVisibility(View.GONE);
		}

	}

	/**
	 * Wires the sex radio group and the relation row; the grade row is handled through the
	 * annotated onClick instead.
	 */
	private void setEvents() {
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_m:
					sex = "male";
					break;

				case R.id.radio_w:
					sex = "woman";
					break;
				}
			}

		});

		rl_relation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowRelateionDialog();
			}
		});
	}

	/**
	 * Picking an item sets both the label and relationflag; cancelling keeps the previous choice.
	 */
	private void ShowRelateionDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.add_capsule_relatrion_hint)
				.setItems(relation, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						tv_relation.setText(relation[which]);

						relationflag = which;
					}
				}).setNegativeButton(R.string.cancel, null).create().show();

	}

	private void ShowGradeDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.add_capsule_grade)
				.setItems(grade, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						tv_grade.setText(grade[which]);
						gradeflag = which;
					}
				}).setNegativeButton(R.string.cancel, null).create().show();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Marks the add-info step as done for the rest of the app, and cancels the poll task so no
		// tick runs against a destroyed activity.
		App.isAddInfo = true;

		if (getHolderTask != null) {
			getHolderTask.cancel();
			getHolderTask = null;
		}
		finish();
	}

	/**
	 * 点击事件存放处
	 * 
	 * @param v
	 */
	@OnClick({ R.id.ActVerify_BackBtn, R.id.name_button, R.id.head_button,
			R.id.birthday_button, R.id.ll_grade, R.id.commit_button })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ActVerify_BackBtn:
			onBackPressed();
			break;
		case R.id.head_button:
			showPopupMenu();
			break;
		case R.id.birthday_button:
			showStartTimeDialog(tvBirthday);
			break;

		case R.id.ll_grade:
			ShowGradeDialog();
			break;
		case R.id.commit_button:

			uploadInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks nickname, then birthday, then relation, and shows only the first failing hint. Height
	 * and weight go out as raw text, even empty. The reply comes back to onSuccess or onFailure
	 * because this activity is passed as the callback.
	 */
	private void uploadInfo() {
		String nickname = etName.getText().toString();
		String birthday = tvBirthday.getText().toString();
		if (nickname.trim().length() <= 0) {
			Toast.makeText(this,
					getResources().getString(R.string.add_capsule_nickname_hint),
					Toast.LENGTH_SHORT).show();
		} else if (birthday.trim().length() <= 0) {
			Toast.makeText(this,
					getResources().getString(R.string.add_capsule_birthday_hint),
					Toast.LENGTH_SHORT).show();
		} else if (tv_relation.getText().toString().equals("")) {
			Toast.makeText(this,
					getResources().getString(R.string.add_capsule_relatrion_hint),
					Toast.LENGTH_SHORT).show();
		} else {
			mDialog.setMessage(getResources().getString(
					R.string.add_capsule_adding));
			mDialog.show();
			SWHttpApi.addHolderInfo(AddCapsuleInfoActivity.this, holderId + "",
					nickname, birthday, sex, "" + relationflag, headFile,
					ed_height.getText().toString(), ed_weight.getText()
							.toString(), "" + gradeflag);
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
		// 添加失败
		mDialog.dismiss();
		Toast.makeText(this,
				getResources().getString(R.string.add_capsule_info_failure),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * A code of "1" keeps the progress dialog up and starts polling. Any other code dismisses it
	 * and shows the waiting-for-check notice instead.
	 */
	@Override
	public void onSuccess(Object result, int apiInt, Object tag) {
		// 添加成功，获取列表
		if ("1".equals(((ReturnBean) result).getCode())) {
			LogUtils.i("正在刷新设备...");
			StartTimer();
		} else {
			mDialog.dismiss();
			Toast.makeText(this,
					getResources().getString(R.string.add_capsule_wating_check),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs on the UI thread for each poll result, inserting every item into the local store. Each
	 * item sits in its own try, so one failing item does not stop the rest.
	 */
	private void initHolder(List<HolderBean> lists) {
		DBAdapter db = new DBAdapter(this);
		db.open();

		for (int i = 0; i < lists.size(); i++) {
			try {
				// Only the match stops further polls; the loop still goes on to cache the
				// remaining items.
				if (lists.get(i).getHolderId() == holderId) {
					isAddSuccess = true;
					// 获取成功，取消timer,把holder压入Holder数据库缓存
					if (getHolderTask != null) {
						getHolderTask.cancel();
						getHolderTask = null;
					}
				}
				// The size is read again on every pass, so with an empty store only item 0 is
				// selected, saved to prefs and made current. By item 1 the store already holds it
				// and the outer else runs.
				if (db.getHolders().size() == 0) {
					if (i == 0) {
						lists.get(i).setSelect(1);
						lists.get(i).saveToPrefs(this);
						App.setHolder(lists.get(0));
						db.addHolder(lists.get(0));
					} else {
						db.addHolder(lists.get(i));
					}
				} else {
					// With a non-empty store, the first list item becomes the app's holder only if
					// none is set yet.
					if (App.getHolder(this) == null) {
						App.setHolder(lists.get(0));
					}
					db.addHolder(lists.get(i));
				}
			} catch (Exception e) {
			}
		}
		if (isAddSuccess) {
			if (!isFinishing() && mDialog != null) {
				mDialog.dismiss();
			}
			if (lists != null && lists.size() > 0) {
				// When the new holder is found, the current holder becomes the last list item,
				// replacing any holder chosen above, in the local store as well.
				db.updateCurrentHolder(lists.get(lists.size() - 1));
			}
			isAddSuccess = false;
			// 设备更新成功发送广播
			LogUtils.i("添加设备成功");
			// Broadcast with flag 7 so listeners refresh; the timeout path below sends the same
			// one.
			Intent sintent = new Intent("android.home.location.record");
			sintent.putExtra("flag", 7);
			sendBroadcast(sintent);

			// 跳到首页
			Intent mainIntent = new Intent(this, MainActivity.class);
			mainIntent.putExtra("isinit", false);
			startActivity(mainIntent);
			App.isAddInfo = true;
			PrefsWrapper wrapper = new PrefsWrapper(this);
			// Clears the "refresh_holder" preference, which only the success path does.
			wrapper.delete("refresh_holder");
			wrapper.close();
			finish();
		}
		// 刷新超过8次仍未获取到设备，则取消循环，跳转到首页
		db.close();
		LogUtils.d("第" + timeCount + "次刷新");
		// After the success branch has called finish in this same call, isFinishing is true, so
		// MainActivity is not started a second time.
		if (timeCount > 8 && !isFinishing()) {
			if (getHolderTask != null) {
				getHolderTask.cancel();
				getHolderTask = null;
			}
			if (!isFinishing() && mDialog != null) {
				mDialog.dismiss();
			}

			Intent sintent = new Intent("android.home.location.record");
			sintent.putExtra("flag", 7);
			sendBroadcast(sintent);

			// 跳到首页
			Intent mainIntent = new Intent(this, MainActivity.class);
			mainIntent.putExtra("isinit", false);
			startActivity(mainIntent);
			App.isAddInfo = true;
			finish();

		}
	}

	/**
	 * 显示编辑框以编辑textview
	 * 
	 * @param textView
	 *            要修改的内容
	 */
	private void showEditDialog(final TextView textView) {
		// The text entered is applied to textView only when non-blank; blank input leaves it
		// unchanged.
		final EditText editTextName = new EditText(this);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(editTextName)
				.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}

						})
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (!editTextName.getText().toString().trim()
										.equals(""))
									textView.setText(editTextName.getText()
											.toString());
								dialog.dismiss();
							}
						}).create().show();
	}

	/**
	 * 显示开始时间对话框
	 */
	private void showStartTimeDialog(final TextView textView) {
		// The picker opens on today's date.
		final Calendar c = Calendar.getInstance();

		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// monthOfYear is zero-based. For 2 the first test gives "03". For 9 the first test
				// gives "010", but the second test replaces it with "10". With dayOfMonth 5 the
				// label becomes the year followed by -03-05.
				String month = String.valueOf(monthOfYear);
				if (monthOfYear < 10) {
					month = String.format("0%d", monthOfYear + 1);
				}
				if (monthOfYear + 1 >= 10) {
					month = String.format("%d", monthOfYear + 1);
				}

				String day = String.valueOf(dayOfMonth);
				if (dayOfMonth < 10) {
					day = String.format("0%d", dayOfMonth);
				}
				textView.setText(String.format("%d-%s-%s", year, month, day));
			}

		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * 点击头像弹出的选择界面
	 */
	private void showPopupMenu() {
		// HeadImageChoiceActivity answers with result code 2 for the camera or 3 for the album,
		// and onActivityResult routes that through dispatchIntent.
		Intent intent = new Intent(this, HeadImageChoiceActivity.class);
		startActivityForResult(intent, IMAGE_HEAD_PICK_REQUEST_CODE);
	}

	private final static int PHOTO_CAPTURE_REQUEST_CODE = 101;
	private final static int PHOTO_PICK_REQUEST_CODE = 110;
	/**
	 * Used in place of PHOTO_PICK_REQUEST_CODE on KitKat and later, so the result path is resolved
	 * from the returned Uri first.
	 */
	private final static int PHOTO_PICK44_REQUEST_CODE = 111;

	private final static int IMAGE_HEAD_PICK_REQUEST_CODE = 112;

	/**
	 * Shared by every photo step: it is set to the output file before a camera or picker launch
	 * and replaced by the thumbnail path after the result. Finally it is copied into headFile.
	 */
	private String mCurrentPhotoPath;

	private void dispatchIntent(int requestcode) {
		switch (requestcode) {
		case PHOTO_CAPTURE_REQUEST_CODE:
			takePicture(PHOTO_CAPTURE_REQUEST_CODE);
			break;
		case PHOTO_PICK_REQUEST_CODE:
			pickPicture(requestcode);
			break;
		}
	}

	/**
	 * 从相册获取照片
	 */
	private void pickPicture(int requestcode) {
		// Asks the picker for a square crop written to a new album file. If that file cannot be
		// created, the intent is still sent without EXTRA_OUTPUT.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 5);
		intent.putExtra("aspectY", 5);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		try {
			File f = setUpPhotoFile();
			mCurrentPhotoPath = f.getAbsolutePath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		} catch (IOException e) {
			e.printStackTrace();
		}
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			startActivityForResult(intent, PHOTO_PICK44_REQUEST_CODE);
		} else {
			startActivityForResult(intent, requestcode);
		}
	}

	/**
	 * 拍照
	 */
	private void takePicture(int requestcode) {
		// Unlike pickPicture, the camera is not launched at all when the output file cannot be
		// created.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			File f = setUpPhotoFile();
			mCurrentPhotoPath = f.getAbsolutePath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		startActivityForResult(intent, requestcode);

	}

	/********************* 产生图片时需要的文件夹名称以及文件名称基本信息[start] *********************************/

	private File setUpPhotoFile() throws IOException {
		// Records the path here as well, so the field matches the file even if a caller does not
		// set it.
		File f = createImageFile();
		mCurrentPhotoPath = f.getAbsolutePath();
		return f;
	}

	/**
	 * 获取图片名称的前缀
	 * 
	 * @return
	 */
	public String getPhotoPrefix() {
		return "Umex_IMG_";
	}

	/**
	 * 获取图片名称的后缀
	 * 
	 * @return
	 */
	public String getPhotoSuffix() {
		return ".jpg";
	}

	/**
	 * 获取APP产生图片存储的文件夹
	 * 
	 * @return
	 */
	public File getPhotoAlbumFile() {
		return new BaseAlbumDirFactory().getAlbumStorageDir("/photoAlbum");
	}

	public File getPhotoCacheFile() {
		return new BaseAlbumDirFactory().getAlbumStorageDir("/photoCache");
	}

	public File getPhotoThumFile() {
		return new BaseAlbumDirFactory().getAlbumStorageDir("/photoThum");
	}

	/********************* 产生图片时需要的文件夹名称以及文件名称基本信息[end] ********************************/
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		// The name is the prefix plus the timestamp plus "_", and createTempFile adds unique
		// characters and ".jpg". If mkDir returned null, createTempFile falls back to the system
		// temp directory.
		String imageFileName = getPhotoPrefix() + timeStamp + "_";
		File albumF = mkDir(getPhotoAlbumFile());
		Log.d("AlbumDir", albumF + "---");
		File imageF = File.createTempFile(imageFileName, getPhotoSuffix(),
				albumF);
		return imageF;
	}

	/**
	 * Returns null for a null path. Otherwise it writes a compressed copy under the same file name
	 * into the photoThum folder and returns whatever path compressImage gives back.
	 */
	private String createThum(String filePath) {
		if (filePath == null)
			return null;
		File photoThum = mkDir(getPhotoThumFile());
		File f = new File(photoThum, new File(filePath).getName());
		filePath = ImageResizer.compressImage(filePath, f.getAbsolutePath(),
				600, 600, 40);
		return filePath;
	}

	/**
	 * mkdirs returns false for a folder that already exists, so exists() separates that case from
	 * a real failure. Null comes back only when storage is mounted and creation failed; unmounted
	 * storage returns dir unchanged.
	 */
	private File mkDir(File dir) {
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			if (dir != null) {
				if (!dir.mkdirs()) {
					if (!dir.exists()) {
						Log.e(TAG, "failed to create directory");
						dir = null;
					}
				}
			}
		} else {
			Log.v(TAG, "External storage is not mounted READ/WRITE.");
		}
		return dir;
	}

	/**
	 * Crops in place, since the output Uri is the input Uri and mCurrentPhotoPath points at it.
	 * The cropped image is then thumbnailed when the result returns under the given request code.
	 */
	public void startPhotoCrop(Uri uri, int request) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		mCurrentPhotoPath = uri.getPath();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("aspectX", 5);
		intent.putExtra("aspectY", 5);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);// no face detection
		startActivityForResult(intent, request);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case PHOTO_CAPTURE_REQUEST_CODE: {
			if (resultCode == RESULT_OK) {
				// On KitKat and later the camera file is thumbnailed directly. Earlier versions
				// crop it first, and the crop result comes back as PHOTO_PICK_REQUEST_CODE.
				File f = new File(getPhotoPatchFromCamera());
				Uri uri = Uri.fromFile(f);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
					mCurrentPhotoPath = createThum(getPhotoPatchFromCamera());
				} else {
					// Until the crop returns, the step after the switch already points headFile
					// and the preview at the uncropped camera file.
					startPhotoCrop(uri, PHOTO_PICK_REQUEST_CODE);
				}
			}
			break;
		}
		case PHOTO_PICK_REQUEST_CODE: {
			if (resultCode == RESULT_OK) {
				mCurrentPhotoPath = createThum(mCurrentPhotoPath);
			}
			break;
		}
		case PHOTO_PICK44_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// Assumes a result Intent with data. When no path can be resolved from it, the
				// temp file given as EXTRA_OUTPUT is used instead.
				String photoPath = GetPathForKit.getPath(this, data.getData());
				if (photoPath != null) {
					mCurrentPhotoPath = createThum(photoPath);
				} else {
					if (mCurrentPhotoPath != null) {
						mCurrentPhotoPath = createThum(mCurrentPhotoPath);
					}
				}
			}
			break;
		case IMAGE_HEAD_PICK_REQUEST_CODE:
			// Any result code other than 2 or 3, such as a cancel, launches nothing.
			if (resultCode == 2) {
				dispatchIntent(PHOTO_CAPTURE_REQUEST_CODE);
			} else if (resultCode == 3) {
				dispatchIntent(PHOTO_PICK_REQUEST_CODE);
			}
			break;
		}
		// After a photo result, whatever path is current after the switch becomes the upload file
		// and the avatar preview. Starting the camera or picker, or cancelling it, keeps the last.
		if (resultCode == RESULT_OK && mCurrentPhotoPath != null) {
			headFile = new File(mCurrentPhotoPath);
			// decodeFile yields null if the file cannot be decoded, which clears the preview.
			headImage.setImageBitmap(BitmapFactory.decodeFile(mCurrentPhotoPath));
		}
	}

	private String getPhotoPatchFromCamera() {
		return mCurrentPhotoPath;
	}

	@SuppressWarnings("unused")
	private String getPhotoPathFromAlbum(Intent data) {
		// Reads the DATA column of the first row of the query for the returned Uri.
		Uri selectedImage = data.getData();
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(selectedImage,
				filePathColumn, null, null, null);

		cursor.moveToFirst();

		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		String picturePath = cursor.getString(columnIndex);
		return picturePath;
	}

	/**
	 * 开启计时器
	 */
	private void StartTimer() {
		// Reuses the progress dialog from uploadInfo with a new message; a new dialog is only
		// created when none exists.
		if (mDialog != null) {
			mDialog.setMessage(R.string.get_holder_capsule);
			if (!isFinishing() && !mDialog.isShowing()) {
				mDialog.show();
			}
		} else {
			mDialog = new ZProgressHUD(this);
		}

		// A daemon timer, so it does not keep the process alive on its own.
		getHolderTimer = new Timer(true);
		// Cancelling the previous task keeps at most one poll task live.
		if (getHolderTask != null) {
			getHolderTask.cancel();
		}
		getHolderTask = new TimerTask() {
			@Override
			public void run() {
				// The tick runs on the timer thread, so it is handed to the UI thread, where
				// timeCount, initHolder and the dialog are used.
				AddCapsuleInfoActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogUtils.i("刷新设备" + timeCount + "次");
						timeCount++;
						getHolderOne(AddCapsuleInfoActivity.this);
					}
				});
			}
		};
		LogUtils.i("15s后刷新设备");
		// Delay 0 and period 15000 ms: polls run at 0, 15, 30 s and onward until the task is
		// cancelled.
		getHolderTimer.schedule(getHolderTask, 0, 15000);
	}

	/**
	 * 获取设备列表
	 */
	public void getHolderOne(Context context) {
		// 刷新超过8次仍未获取到设备，则取消循环，跳转到首页
		if (timeCount > 8 && getHolderTask != null) {
			getHolderTask.cancel();
			getHolderTask = null;
		}
		DBAdapter db = new DBAdapter(context);
		db.open();
		db.getHolders();
		// Requires a logged-in user; the list is fetched for that account.
		String accountId = App.getUser(context).getId() + "";
		SWHttpApi.getHolderList(new BaseApi.Callback() {

			@Override
			public void onSuccess(Object result, int apiInt, Object tag) {
				// A code of "1" passes the list to initHolder, which handles both the match and
				// the timeout.
				if ("1".equals(((ReturnBean) result).getCode())) {
					ReturnBean<List<HolderBean>> holderBean = (ReturnBean<List<HolderBean>>) result;
					List<HolderBean> lists = holderBean.getObject();
					initHolder(lists);
				} else {
					// 没有成功刷新，判断计时
					if (timeCount > 8) {
						if (!isFinishing() && mDialog != null) {
							mDialog.dismiss();
						}

						// 跳到首页
						Intent intent = new Intent(
								AddCapsuleInfoActivity.this, MainActivity.class);
						intent.putExtra("isinit", false);
						startActivity(intent);
						App.isAddInfo = true;
						finish();

					}
				}
			}

			@Override
			public void onStart(int apiInt, Object tag) {

			}

			@Override
			public void onLoading(long total, long current, int apiInt,
					Object tag) {

			}

			// A failed request does nothing, so the next tick simply tries again.
			@Override
			public void onFailure(int error, int apiInt, Object tag) {
			}
		}, accountId);
		db.close();
	}
}
