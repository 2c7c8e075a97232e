/*
 * Final step of binding a capsule device. The user types the verification code, and the activity
 * sends a bind request through SWHttpApi.boundDevice with itself as the BaseApi.Callback. The
 * outcome comes back through onSuccess or onFailure. The launching Intent supplies the device
 * phone, the IMEI and the device type. On a response code of "1" it texts the code to the device
 * phone, stores a refresh flag in preferences and moves on to AddCapsuleInfoActivity with the
 * returned holder id; any other result shows a toast and stays on this screen. The progress dialog
 * appears when the request goes out, and each result callback dismisses it.
 */
package com.brasavel.capsule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.it.capsule.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.support.utils.StringUtil;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.CommonUtils;
import com.brasavel.capsule.utils.PrefsWrapper;

public class AddCapsuleVerifyActivity extends MyBaseActivity implements BaseApi.Callback {
    @ViewInject(R.id.ActVerify_BackBtn)
    private ImageButton btnBack;
    @ViewInject(R.id.et_verify_code)
    private EditText etVerifyCode;
    @ViewInject(R.id.ActVerify_CommitBtn)
    private Button btnCommit;
    @ViewInject(R.id.iv_image_type)
    private ImageView iv_image_type;

    private ZProgressHUD mDialog;
    private String capsulePhone;
    private String imei;
    private String randomCode;

    /**
     * Device type from the launching Intent. "2" picks confirm_code_icon and any other value picks
     * the other icon, and the value is passed on unchanged to the next screen.
     */
    String deviceType="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_add_capsule_verify);
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // The launching Intent must carry extras, and deviceType must be non-null because it is
        // compared with equals below.
        capsulePhone = getIntent().getExtras().getString("phone");
        imei = getIntent().getExtras().getString("imei");
        deviceType = getIntent().getExtras().getString("deviceType");
        mDialog = new ZProgressHUD(this);

        if(deviceType.equals("2")){
            iv_image_type.setImageResource(R.drawable.confirm_code_icon);
        }else{
            iv_image_type.setImageResource(R.drawable.confirm_code_jn_icon);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick({R.id.ActVerify_BackBtn, R.id.ActVerify_CommitBtn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ActVerify_BackBtn:
                onBackPressed();
                break;

            case R.id.ActVerify_CommitBtn:
                boundDevice();
                break;
        }
    }

    /**
     * Texts the device phone a comma-joined body made of the trimmed code, the literal marker and
     * the user's mobile. For example, code " 4821 " gives "4821,u_sms_verifi,<mobile>".
     */
    private void sendMsg() {
        String content = etVerifyCode.getText().toString().trim() + ",u_sms_verifi,"
                + App.getUser(this).getMobile();
        CommonUtils.sendSMS(capsulePhone, content, this);
    }


    /**
     * 绑定设备
     */
    private void boundDevice() {
            String verifyCode = etVerifyCode.getText().toString();
            if (StringUtil.isEmpty(verifyCode)) {
                Toast.makeText(this
                        , getResources().getString(R.string.forgot_password_second_step_title), Toast.LENGTH_SHORT).show();
            } else {
                randomCode = CommonUtils.getRandomCode();
                // The user's id is sent as the account; when it is 0 the separate account id is
                // used instead.
                int accountId = App.getUser(this).getId();
                if (accountId == 0) {
                    accountId = App.getUser(this).getAccountId();
                }
                // With no IMEI, nothing is sent and no dialog appears.
                if (imei != null) {
                    SWHttpApi.boundDevice(this,
                            accountId + "", imei, etVerifyCode.getText().toString(), randomCode, capsulePhone);
                    // The dialog is shown only after the request is queued, and the callbacks
                    // below dismiss it.
                    mDialog.setMessage(getResources().getString(R.string.verifing));
                    mDialog.show();
                }
            }
        }

    @Override
    public void onLoading(long count, long current, int i, Object o) {

    }

    @Override
    public void onStart(int i, Object o) {

    }

    @Override
    public void onFailure(int statusCode, int i, Object o) {
        mDialog.dismiss();
        Toast.makeText(this
                , getResources().getString(R.string.bound_failure), Toast.LENGTH_SHORT).show();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(Object result, int i, Object o) {
        // A null result is handled the same way as a transport failure.
        if (result == null) {
            mDialog.dismiss();
            Toast.makeText(this
                    , getResources().getString(R.string.bound_failure), Toast.LENGTH_SHORT).show();
        } else {
            ReturnBean<String> bean = (ReturnBean<String>) result;
            // "1" marks success. The object field then carries the holder id as a decimal string,
            // which Long.parseLong converts for the extra, and a non-numeric value throws
            // NumberFormatException.
            if ("1".equals(bean.getCode())) {
                sendMsg();
                // 设置刷新设备标识
                PrefsWrapper pw = new PrefsWrapper(this);
                pw.setValue("refresh_holder", true);
                pw.close();

                Intent intent = new Intent(this, AddCapsuleInfoActivity.class);
                intent.putExtra("holderId", Long.parseLong(bean.getObject()));
                intent.putExtra("deviceType", deviceType);
                startActivity(intent);
                finish();
                mDialog.dismiss();
            }else{
                Toast.makeText(this, bean.getMessage(), Toast.LENGTH_SHORT).show();
            }
            mDialog.dismiss();
        }
    }
}
