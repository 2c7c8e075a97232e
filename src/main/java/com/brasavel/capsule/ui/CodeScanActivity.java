/*
 * Hosts a portrait QR scanner that accepts only a payload of exactly fifteen digits and passes it
 * to ScanResultActivity as the "imei" extra. The ZXingView reports back through the
 * QRCodeView.Delegate callbacks. Its camera is opened and spotting started in onStart and released
 * in onStop, so each return to the screen reopens the camera. A rejected scan restarts spotting so
 * the user can try again. The two text links leave the scanner, either for AddNoFindEwmActivity or
 * for ScanResultActivity with an empty "imei".
 */
package com.brasavel.capsule.ui;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.it.capsule.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.support.utils.ToastUtil;

public class CodeScanActivity extends Activity implements QRCodeView.Delegate {
    @ViewInject(R.id.zxingview)
    private ZXingView mQRCodeView;
    @ViewInject(R.id.input_imei_textview)
    private TextView tvInputIMEI;

    @ViewInject(R.id.tv_no_find)
    private TextView tv_no_find;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and ViewUtils.inject runs after it so the
        // annotated fields can find their views; setDelegate needs mQRCodeView already injected.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.act_zbar);
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        mQRCodeView.setDelegate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mQRCodeView.startCamera();
        mQRCodeView.showScanRect();
        mQRCodeView.startSpot();
    }

    @Override
    protected void onStop() {
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mQRCodeView.onDestroy();
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Every decoded result vibrates, whether or not it is then accepted.
        vibrate();
        if (isIMEI(result)) {
            Intent intent = new Intent();
            intent.setClass(this, ScanResultActivity.class);
            intent.putExtra("imei", result);
            startActivity(intent);
            finish();
        }else{
            // A non-matching result does not close the screen; spotting is restarted so scanning
            // continues.
            mQRCodeView.startSpot();
        }
    }

    /**
     * matches needs the whole string to fit, so "123456789012345" passes while a 14-digit string,
     * or one with a space or letter, fails; null is rejected before matching.
     */
    private boolean isIMEI(String data) {
        return data != null && data.matches("\\d{15}");
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        LogUtils.e("打开相机出错");
        ToastUtil.toastShort(this, "To start the camera failed, verify that the program is allowed to get the camera permissions.");
        finish();
    }

    /**
     * Lowercases the input and returns what follows the first "code=", so "id?CODE=Ab12" gives
     * "ab12"; without that marker the whole lowercased string is returned.
     */
    public String getCode(String code) {
        String c = code.toLowerCase();
        if (c.contains("code=")) {
            return c.substring(c.indexOf("code=") + 5, c.length());
        }
        return c;
    }


    @OnClick({R.id.tv_no_find, R.id.input_imei_textview})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_no_find:
                Intent intent = new Intent();
                intent.setClass(this, AddNoFindEwmActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.input_imei_textview:
                Intent intent1 = new Intent();
                intent1.setClass(this, ScanResultActivity.class);
                // An empty "imei" is sent rather than no extra, so the result screen gets the same
                // key as after a scan.
                intent1.putExtra("imei", "");
                startActivity(intent1);
                finish();
                break;
        }
    }
}
