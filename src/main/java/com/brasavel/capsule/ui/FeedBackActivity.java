/*
 * Collects a feedback text with a category chosen in a radio group and posts it through
 * SWHttpApi.sFeedBack, together with the current user's mobile, the holder's imei and the device's
 * Android release and model. The radio listener stores the category in the type field, which
 * starts at "1" until another button is checked. The activity is its own request callback. Only
 * onSuccess reacts: it closes the screen when the server code is "1" and otherwise shows the
 * server's message.
 */
package com.brasavel.capsule.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.it.capsule.R;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.support.utils.ToastUtil;
import com.brasavel.capsule.utils.App;

public class FeedBackActivity extends Activity implements BaseApi.Callback {
    ImageButton ActCapsule_BackBtn;
    RadioGroup radiogroup;
    private EditText et_content;
    private Button btn_submit;
    /**
     * Holds "1" to "4" for rb_bind, rb_location, rb_message and rb_other; an unlisted checked id
     * leaves the previous value in place.
     */
    String type = "1";//设备绑定

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feedback);
        findViewId();
        setEvents();
    }

    private void findViewId() {
        ActCapsule_BackBtn = (ImageButton) findViewById(R.id.ActCapsule_BackBtn);
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        et_content = (EditText) findViewById(R.id.et_content);
        btn_submit = (Button) findViewById(R.id.btn_submit);
    }

    private void setEvents() {
        ActCapsule_BackBtn.setOnClickListener(onClickListener);
        btn_submit.setOnClickListener(onClickListener);
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the four known buttons change type, so the value sent always comes from the
                // last of them that was checked.
                switch (checkedId) {
                    case R.id.rb_bind:
                        type = "1";
                        break;
                    case R.id.rb_location:
                        type = "2";
                        break;
                    case R.id.rb_message:
                        type = "3";
                        break;
                    case R.id.rb_other:
                        type = "4";
                        break;
                }
            }
        });
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ActCapsule_BackBtn:
                    finish();
                    break;
                case R.id.btn_submit:
                    // Only a completely empty field is stopped here; text made only of spaces
                    // passes and is sent trimmed to an empty string.
                    if (et_content.getText().toString().equals("")) {
                        ToastUtil.toastShort(FeedBackActivity.this, getString(R.string.set_feedback_txt));
                        return;
                    }
                    User user = App.getCurrentUser();
                    // With no current user, nothing is sent and no message appears; the screen
                    // stays open.
                    if (user != null) {
                        String imei = App.getHolder(FeedBackActivity.this).getImei();
                        // OS release and model are appended to "" so the request always gets
                        // String values.
                        SWHttpApi.sFeedBack(FeedBackActivity.this, user.getMobile(), imei, type,
                                et_content.getText().toString().trim(), "Android", Build.VERSION.RELEASE + "", Build.MODEL + "");
                    }
                    break;
            }
        }
    };

    /**
     * Builds a single label with the device model followed by the Android release, using Chinese
     * field names.
     */
    private String getHandSetInfo() {
        String handSetInfo = "手机型号:" + android.os.Build.MODEL +
                ",SDK版本:" + android.os.Build.VERSION.RELEASE;
        return handSetInfo;
    }

    @Override
    public void onLoading(long count, long current, int what, Object tag) {

    }

    @Override
    public void onStart(int what, Object tag) {

    }

    @Override
    public void onFailure(int error, int what, Object tag) {

    }

    @Override
    public void onSuccess(Object result, int what, Object tag) {
        // The result is cast unchecked to ReturnBean; only the code "1" counts as success and
        // closes the screen.
        ReturnBean<Object> returnBean = (ReturnBean<Object>) result;
        if ("1".equals(returnBean.getCode())) {
            ToastUtil.toastShort(this, getString(R.string.set_advice_info_hint));
            finish();
        } else {
            ToastUtil.toastShort(this, returnBean.getMessage());
        }
    }


}
