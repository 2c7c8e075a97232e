/*
 * Do-not-disturb settings screen backed by DBAdapter. onCreate reads one AppSetBean snapshot and
 * sets the two switches and the time labels from it, falling back to off and 22:00-06:00 when
 * nothing is stored. Each switch can be flipped by tapping its row or the checkbox itself, and
 * each change is written at once as "1" or "0" through updateByName. The quiet period is picked
 * from two hour wheels in a dialog and saved as a "start-end" string. The database is opened and
 * closed around every access rather than held open.
 */
package com.brasavel.capsule.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.it.capsule.R;
import com.brasavel.capsule.bean.AppSetBean;
import com.brasavel.capsule.ui.widget.ArrayWheelAdapter;
import com.brasavel.capsule.ui.widget.LocationFrequenyDialog;
import com.brasavel.capsule.ui.widget.WheelView;
import com.brasavel.capsule.utils.DBAdapter;

/**
 * 免打扰设置
 */
public class AlarmRemindSetActivity extends Activity {
    ImageButton ActCapsule_BackBtn;
    private LinearLayout ll_dtime;
    private TextView tv_mdrtime,tv_dtime;
    private CheckBox ck_open_switch,ck_voice_switch;
    private RelativeLayout rl_mdr,rl_sos;
    /**
     * Snapshot read in onCreate and reloaded only after a time range is saved, so switch changes
     * do not show up in it. showDialog reads its time range to preselect the wheels.
     */
    AppSetBean setData = null;
    private ImageView iv_line;
    /**
     * Wheel entries, where the index equals the hour. A stored start or end must match one of
     * these strings exactly to be preselected.
     */
    String[] hours = new String[] {"00:00", "01:00", "02:00",
            "03:00", "04:00", "05:00", "06:00" ,"07:00", "08:00", "09:00",
            "10:00", "11:00", "12:00", "13:00", "14:00", "15:00",
            "16:00" ,"17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00" };
    /**
     * Opened and closed around each read or write, including inside the click handlers.
     */
    DBAdapter db = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_alarmremindset);
        findViewId();
        db = new DBAdapter(this);
        db.open();
        setData = db.getAppSet();
        db.close();
        // A missing row or "0" means off. The time row and its divider are shown only while the
        // switch is on.
        if (setData == null || setData.getApp_isdisturb().equals("0")) {
            ck_open_switch.setChecked(false);
            ll_dtime.setVisibility(View.GONE);
            iv_line.setVisibility(View.GONE);
        }else {
            ck_open_switch.setChecked(true);
            ll_dtime.setVisibility(View.VISIBLE);
            iv_line.setVisibility(View.VISIBLE);
        }
        if (setData == null || setData.getForced_ring().equals("0")) {
            ck_voice_switch.setChecked(false);
        }else {
            ck_voice_switch.setChecked(true);
        }
        setEvents();
        // The stored range must contain '-'. For example, "22:00-06:00" splits into start "22:00"
        // and end "06:00", and both labels are filled from that pair through two different format
        // strings.
        if (setData != null && !setData.getApp_disturb_time().equals("")) {
            String setTime = setData.getApp_disturb_time();
            String sTime = setTime.split("-")[0];
            String eTime = setTime.split("-")[1];
            String time = String.format(getString(R.string.set_disturb_time),sTime,eTime);
            String time1 = String.format(getString(R.string.set_disturb_time1),sTime,eTime);
            tv_mdrtime.setText(time);
            tv_dtime.setText(time1);
        }else {
            // These defaults are only displayed; nothing is written until the user saves a range
            // in the dialog.
            String sTime = "22:00";
            String eTime = "06:00";
            String time = String.format(getString(R.string.set_disturb_time),sTime,eTime);
            String time1 = String.format(getString(R.string.set_disturb_time1),sTime,eTime);
            tv_mdrtime.setText(time);
            tv_dtime.setText(time1);
        }
    }

    /**
     * One listener serves every clickable view on the screen and dispatches on view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.ActCapsule_BackBtn:
                    finish();
                    break;
                case R.id.rl_mdr:
                    // setChecked does not fire the OnClickListener, so a row tap toggles and
                    // persists exactly once.
                    ck_open_switch.setChecked(!ck_open_switch.isChecked());
                    if (ck_open_switch.isChecked()) {
                        db.open();
                        db.updateByName("app_isdisturb", "1");
                        db.close();
                        iv_line.setVisibility(View.VISIBLE);
                        ll_dtime.setVisibility(View.VISIBLE);
                    }else {
                        db.open();
                        db.updateByName("app_isdisturb", "0");
                        db.close();
                        iv_line.setVisibility(View.GONE);
                        ll_dtime.setVisibility(View.GONE);
                    }
                    break;
                case R.id.ll_dtime:
                    showDialog();
                    break;
                // CompoundButton toggles itself before delivering the click, so isChecked already
                // holds the new state here.
                case R.id.ck_open_switch:
                    if (ck_open_switch.isChecked()) {
                        db.open();
                        db.updateByName("app_isdisturb", "1");
                        db.close();
                        iv_line.setVisibility(View.VISIBLE);
                        ll_dtime.setVisibility(View.VISIBLE);
                    }else {
                        db.open();
                        db.updateByName("app_isdisturb", "0");
                        db.close();
                        iv_line.setVisibility(View.GONE);
                        ll_dtime.setVisibility(View.GONE);
                    }
                    break;
                // The forced-ring switch follows the same two paths as the do-not-disturb switch
                // but has no dependent views to show or hide.
                case R.id.rl_sos:
                    ck_voice_switch.setChecked(!ck_voice_switch.isChecked());
                    if (ck_voice_switch.isChecked()) {
                        db.open();
                        db.updateByName("forced_ring", "1");
                        db.close();
                    }else {
                        db.open();
                        db.updateByName("forced_ring", "0");
                        db.close();
                    }
                    break;
                case R.id.ck_voice_switch:
                    if (ck_voice_switch.isChecked()) {
                        db.open();
                        db.updateByName("forced_ring", "1");
                        db.close();
                    }else {
                        db.open();
                        db.updateByName("forced_ring", "0");
                        db.close();
                    }
                    break;
            }

        }
    };

    /**
     * Must run after setContentView and before setEvents, which attaches the shared listener to
     * these views.
     */
    private void findViewId() {
        ActCapsule_BackBtn = (ImageButton) findViewById(R.id.ActCapsule_BackBtn);
        ll_dtime = (LinearLayout) findViewById(R.id.ll_dtime);
        tv_mdrtime = (TextView) findViewById(R.id.tv_mdrtime);
        tv_dtime = (TextView) findViewById(R.id.tv_dtime);
        ck_open_switch = (CheckBox) findViewById(R.id.ck_open_switch);
        ck_voice_switch = (CheckBox) findViewById(R.id.ck_voice_switch);
        rl_mdr = (RelativeLayout) findViewById(R.id.rl_mdr);
        rl_sos = (RelativeLayout) findViewById(R.id.rl_sos);
        iv_line = (ImageView) findViewById(R.id.iv_line);
    }

    private void setEvents() {
        ActCapsule_BackBtn.setOnClickListener(onClickListener);
        rl_sos.setOnClickListener(onClickListener);
        rl_mdr.setOnClickListener(onClickListener);
        ll_dtime.setOnClickListener(onClickListener);
        ck_voice_switch.setOnClickListener(onClickListener);
        ck_open_switch.setOnClickListener(onClickListener);
    }

    private void showDialog() {
        View view = getLayoutInflater().inflate(R.layout.add_dtime_dialog,null);
        final WheelView start_time = (WheelView) view.findViewById(R.id.start_time);
        final WheelView end_time = (WheelView) view.findViewById(R.id.end_time);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        Button btn_add = (Button) view.findViewById(R.id.btn_add);
        // A new dialog and a new pair of wheels are built on each call, so the wheels start from
        // the current setData.
        final LocationFrequenyDialog dialong = new LocationFrequenyDialog(this, R.style.dw_dialog, view);

        start_time.setVisibleItems(4);
        start_time.setAdapter(new ArrayWheelAdapter<String>(hours));

        end_time.setVisibleItems(4);
        end_time.setAdapter(new ArrayWheelAdapter<String>(hours));

        if (setData != null && !setData.getApp_disturb_time().equals("")) {
            String setTime = setData.getApp_disturb_time();
            String sTime = setTime.split("-")[0];
            String eTime = setTime.split("-")[1];
            // Scans all 24 hours and moves each wheel to the matching index. A value not in the
            // list leaves that wheel where it starts.
            for (int i = 0; i < hours.length; i++) {
                if (sTime.equals(hours[i])) {
                    start_time.setCurrentItem(i);
                }
                if (eTime.equals(hours[i])) {
                    end_time.setCurrentItem(i);
                }
            }
        }else {
            // Indexes into hours that match the 22:00-06:00 defaults shown in onCreate.
            start_time.setCurrentItem(22);
            end_time.setCurrentItem(6);
        }
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialong.dismiss();
            }
        });
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No ordering between start and end is enforced, so ranges that cross midnight,
                // such as 22:00-06:00, are stored as picked.
                String sTime = start_time.getAdapter().getItem(start_time.getCurrentItem());
                String eTime = end_time.getAdapter().getItem(end_time.getCurrentItem());

                String time = String.format(getString(R.string.set_disturb_time),sTime,eTime);
                String time1 = String.format(getString(R.string.set_disturb_time1),sTime,eTime);
                tv_mdrtime.setText(time);
                tv_dtime.setText(time1);
                db.open();
                // Saved in the same "start-end" form that onCreate and this method split on '-'.
                db.updateByName("app_disturb_time", sTime + "-" + eTime);
                // Reloading setData here lets the next dialog open on the values just saved.
                setData = db.getAppSet();
                db.close();
                dialong.dismiss();
            }
        });
        dialong.show();
    }
}
