/*
 * Form for one security zone. onCreate fills the name, hours and day toggles from the intent
 * extras. The save button packs the toggles and hours into strings and sends either an edit or a
 * create request. The BaseApi callbacks close the progress box and report the outcome. Position,
 * address, radius and the ids come only from the extras; the user edits only the name, days and
 * hours.
 */
package com.brasavel.capsule.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.it.capsule.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.support.utils.ToastUtil;
import com.brasavel.capsule.ui.widget.ZProgressHUD;

/**
 * Names the zone drawn on SetSecurityZone and chooses its week days and hours, then saves it.
 * weekTime is the comma-separated numbers (1 = Monday … 7 = Sunday) of the chosen days. Result
 * code 2 tells SetSecurityZone to close as well.
 */
public class SecurityZoneInfoActivity extends MyBaseActivity implements BaseApi.Callback {

    @ViewInject(R.id.tv_zone_address)
    private TextView tvAddress;
    @ViewInject(R.id.et_zone_name)
    private EditText etName;
    @ViewInject(R.id.et_start_hour)
    private EditText etStart;
    @ViewInject(R.id.et_end_hour)
    private EditText etEnd;

    /**
     * Index i holds the toggle for day number i + 1.
     */
    private ToggleButton[] weekButtons = new ToggleButton[7];
    private ZProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_security_zone_info);
        ViewUtils.inject(this);
        hud = new ZProgressHUD(this);
        // Position in this array sets the day number, so the ids must stay in Monday-to-Sunday
        // order.
        int[] ids = { R.id.tb_week_1, R.id.tb_week_2, R.id.tb_week_3, R.id.tb_week_4,
                R.id.tb_week_5, R.id.tb_week_6, R.id.tb_week_7 };
        for (int i = 0; i < ids.length; i++) {
            weekButtons[i] = (ToggleButton) findViewById(ids[i]);
        }
        Bundle bundle = getIntent().getExtras();
        tvAddress.setText(bundle.getString("currentAddress"));
        // A new zone gets empty strings; an edited one its saved values.
        etName.setText(bundle.getString("name"));
        etStart.setText(bundle.getString("startTime"));
        etEnd.setText(bundle.getString("endTime"));
        // Wrapping the list in commas makes contains match whole numbers only: "1,3" becomes
        // ",1,3,", so ",3," checks day 3. A missing weekTime becomes ",null," and leaves every day
        // unchecked.
        String weekTime = "," + bundle.getString("weekTime") + ",";
        for (int i = 0; i < weekButtons.length; i++) {
            weekButtons[i].setChecked(weekTime.contains("," + (i + 1) + ","));
        }
    }

    @OnClick({ R.id.ActZoneInfo_BackBtn, R.id.btn_zone_save })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ActZoneInfo_BackBtn:
                onBackPressed();
                break;
            case R.id.btn_zone_save:
                save();
                break;
            default:
                break;
        }
    }

    private void save() {
        Bundle bundle = getIntent().getExtras();
        String weekTime = "";
        for (int i = 0; i < weekButtons.length; i++) {
            if (weekButtons[i].isChecked()) {
                // Example: Monday, Wednesday and Friday give "1,3,5"; no day checked gives "".
                weekTime += (weekTime.length() > 0 ? "," : "") + (i + 1);
            }
        }
        // Missing extras read as 0 or 0.0 through the Bundle getters and are sent as "0" or "0.0".
        String holderId = "" + bundle.getLong("holderId");
        String memberId = "" + bundle.getInt("memberId");
        String lat = "" + bundle.getDouble("lat");
        String lon = "" + bundle.getDouble("lon");
        String address = bundle.getString("currentAddress");
        String radius = "" + bundle.getInt("radius");
        String name = etName.getText().toString();
        String start = etStart.getText().toString();
        String end = etEnd.getText().toString();
        hud.setMessage(R.string.loading);
        hud.show();
        // The edit call also sends barrierId to name the existing zone; otherwise a new zone is
        // created.
        if (bundle.getBoolean("isedtor")) {
            SWHttpApi.editorSecurityZone(this, holderId, memberId, lat, lon, address, radius,
                    name, weekTime, start, end, bundle.getString("barrierId"));
        } else {
            SWHttpApi.setSecurityZone(this, holderId, memberId, lat, lon, address, radius,
                    name, weekTime, start, end);
        }
    }

    /**
     * Nothing to do at start or while loading; save already shows the progress box.
     */
    @Override
    public void onStart(int apiInt, Object tag) {
    }

    @Override
    public void onLoading(long total, long current, int apiInt, Object tag) {
    }

    @Override
    public void onSuccess(Object result, int apiInt, Object tag) {
        hud.dismiss();
        ReturnBean retBean = (ReturnBean) result;
        // Only code "1" counts as success. A null result or any other code shows the failure toast
        // and keeps the form open for another try.
        if (retBean != null && "1".equals(retBean.getCode())) {
            ToastUtil.toastShort(this, getResources().getString(R.string.secourity_add_succeed));
            setResult(2);
            finish();
        } else {
            ToastUtil.toastShort(this, getResources().getString(R.string.secourity_add_failure));
        }
    }

    @Override
    public void onFailure(int error, int apiInt, Object tag) {
        // The form stays open so the user can save again.
        hud.dismiss();
        ToastUtil.toastShort(this, getResources().getString(R.string.secourity_add_failure));
    }
}
