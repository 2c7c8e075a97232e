/*
 * Collects a name and number for a new SOS entry, typed or picked from the phone's contacts, and
 * sends them with SWHttpApi.addSOSNumber for the current holder. A successful reply sets RESULT_OK
 * and finishes, so the caller can reload its list; a failed or rejected reply leaves the form open
 * with a toast. Optional "name" and "phonenumber" extras prefill the two fields.
 */
package com.brasavel.capsule.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.it.capsule.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;

public class SOSAddActivity extends Activity implements
        BaseApi.Callback {
    /**
     * Request code for the contact picker; onActivityResult reads contacts only for this code.
     */
    public static final int PhoneRequestCode = 1;

    @ViewInject(R.id.et_name)
    private EditText et_name;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    private ZProgressHUD hud;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_addsos_activity);
        ViewUtils.inject(this);
        Bundle bundle = getIntent().getExtras();
        hud = new ZProgressHUD(this);
        // Extras are optional; without them the form starts empty.
        if(bundle!=null){
        	et_name.setText(bundle.getString("name"));
        	et_phone.setText(bundle.getString("phonenumber"));
        }
        
    }

    @OnClick({R.id.ActSos_BackBtn, R.id.btn_ok, R.id.tv_byphone})
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.ActSos_BackBtn:
                finish();
                break;
            case R.id.tv_byphone:
                // ACTION_GET_CONTENT with the phone item type lets the user pick one phone entry,
                // whose Uri arrives in onActivityResult.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("vnd.android.cursor.item/phone_v2");
                startActivityForResult(intent, PhoneRequestCode);

                break;
            case R.id.btn_ok:
                // Both fields must be non-empty; break leaves the switch without sending. Only the
                // empty string is refused, so a single space passes.
                if (et_name.getText().toString().equals("")) {
                    Toast.makeText(this, R.string.add_sos_input_name, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (et_phone.getText().toString().equals("")) {
                    Toast.makeText(this, R.string.add_sos_input_number, Toast.LENGTH_SHORT).show();
                    break;
                }
                HolderBean bean = App.getHolder(this);
                // With no holder nothing is sent and no spinner is shown.
                if (bean != null) {
                	//显示ProgressHUD，进行添加。
                	hud.setMessage(R.string.loading);
                	hud.show();
                    SWHttpApi.addSOSNumber(this, bean.getHolderId() + "", et_name.getText().toString(), et_phone.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for PhoneRequestCode with data fills the form; every other result just
        // goes to super.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case PhoneRequestCode:
                        if (data != null) {
                            String phoneName = null;
                            String phoneNumber = null;
                            Uri uri = data.getData();
                            // managedQuery ties this cursor to the activity's lifecycle, so only
                            // the phones cursor below is closed here.
                            Cursor cursor = managedQuery(uri, null, null, null, null);
                            // 获得用户手机通讯录联系人姓名
                            cursor.moveToFirst();
                            phoneName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                            // 获得所选记录的ID号
                            String ContactsContractId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                            // 获得联系人电话号码
                            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone._ID + " = ?", new String[]{ContactsContractId}, null);
                            // 只取第一条号码
                            while (phones.moveToNext()) {
                                phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                                break;
                            }
                            phones.close();
                            if (phoneNumber != null) {
                                // Dashes and spaces are removed, e.g. "555-010 0199" becomes
                                // "5550100199".
                                et_phone.setText(phoneNumber.replace("-", "")
                                        .replace(" ", ""));
                            }
                            if (phoneName != null) {
                                et_name.setText(phoneName);
                            }
                            super.onActivityResult(requestCode, resultCode, data);
                        }
                        break;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onLoading(long count, long current, int apiInt, Object tag) {

    }

    @Override
    public void onStart(int apiInt, Object tag) {

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onFailure(int errorNo, int apiInt, Object tag) {
    	// On network failure the typed input stays so the user can try again.
    	hud.dismiss();
        Toast.makeText(this, R.string.request_failure, Toast.LENGTH_SHORT).show();
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public void onSuccess(Object result, int apiInt, Object tag) {
    	// Code "1" returns RESULT_OK with the launching Intent; any other code shows the server's
    	// message and keeps the form open.
    	hud.dismiss();
        ReturnBean<Object> bean=(ReturnBean<Object>) result;
        if("1".equals(bean.getCode())){
           Intent intent = getIntent();
           setResult(Activity.RESULT_OK, intent);
           finish();
        }else{
            Toast.makeText(this, bean.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }
}
