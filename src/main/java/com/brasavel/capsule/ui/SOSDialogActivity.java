/*
 * Shows an SOS alert built from the launching intent's extras: a message with the sender's name,
 * the time, and an address. When the address extra is null or empty, a placeholder is shown and
 * CommonUtils.queryPushAddressByPoiInsertoSql is given the coordinates, a locale tag and this
 * activity's handler. The handler turns message what 0 into a loading text and what 1 into the
 * address from its data bundle. The look button opens the map detail screen when both coordinates
 * are usable, and in either case marks the record read before closing.
 */
package com.brasavel.capsule.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.it.capsule.R;
import com.brasavel.capsule.push.PushMessageData;
import com.brasavel.capsule.utils.CommonUtils;
import com.brasavel.capsule.utils.DBAdapter;

import java.util.Locale;

public class SOSDialogActivity extends Activity{
	private Button btn_close;
	private Button btn_look;
	private TextView tv_message;
	private TextView tv_time;
	private TextView tv_adress;
	/**
	 * Filled from the extras in onCreate and read later by the look button; they stay 0 or null
	 * when the intent has no extras.
	 */
	long holderId;
	String lat;
	String lon;
	String time;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_baidu_sos_dialog);
        // Views must be looked up before setEvent attaches listeners to the buttons, or the
        // listener calls would hit null fields.
        findViewID();
        setEvent();
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
        	String message = String.format(getString(R.string.act_sos_meeage), bundle.getString("name"));
        	time = bundle.getString("datatime");
        	tv_message.setText(message);
        	tv_time.setText(time);
        	holderId = bundle.getLong("holderId");
        	

			try {
				// Coordinates stay as strings here and are parsed only when the look button is
				// pressed.
				lat = bundle.getString("latitude");
				lon = bundle.getString("longitude");
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// Carries the time and message id into the address lookup so the resolved address can
			// be tied to this SOS record.
			PushMessageData pushMessageData = new PushMessageData();
			pushMessageData.setDatatime(time);
        	
        	pushMessageData.setMessageId(bundle.getLong("messageId"));
        	String address = bundle.getString("address");
        	if(address != null && !address.equals("")){
        		tv_adress.setText(address);
        	}else{
            	tv_adress.setText(R.string.message_jiexi_adress);
				Configuration configuration = getResources()
						.getConfiguration();
				Locale locale = configuration.locale;
				String country = locale.getCountry();
				String lang = locale.getLanguage();
				// Builds a tag such as "en-US" from language en and country US, passed to the
				// lookup for the address language.
				String langAndCountry = lang + "-" + country;

				CommonUtils.queryPushAddressByPoiInsertoSql(this, lat, lon,
						langAndCountry, handler, pushMessageData);
        	}
        }
        
    };
    private void findViewID(){
    	tv_message = (TextView) findViewById(R.id.tv_message);
    	tv_time = (TextView) findViewById(R.id.tv_time);
    	tv_adress = (TextView) findViewById(R.id.tv_adress);
    	btn_close = (Button) findViewById(R.id.btn_close);
    	btn_look = (Button) findViewById(R.id.btn_look);
    }
    private void setEvent(){
    	btn_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	btn_look.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Converts degrees to integer microdegrees, e.g. "52.5" becomes 52500000; a null
				// string yields 0.
				int ilon = lon == null ? 0 : (int)(Double.parseDouble(lon)*1E6);
				int ilat = lat == null ? 0 : (int)(Double.parseDouble(lat)*1E6);
				// A zero in either coordinate counts as missing, so a toast is shown instead of
				// opening the map.
				if(ilon == 0 || ilat == 0){
					Toast.makeText(SOSDialogActivity.this,
							getResources().getString(R.string.coordinate_info),
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.setClass(SOSDialogActivity.this,
							PushMsgDetailGoogleMapActivity.class);
					intent.putExtra("longitude", ilon);
					intent.putExtra("latitude", ilat);
					startActivity(intent);
				}
				// Runs after both branches, so the SOS entry in table "push_sos" is marked read by
				// time and holder id even when the map is not opened.
				DBAdapter dbAdapter = new DBAdapter(SOSDialogActivity.this);
				dbAdapter.open();
				dbAdapter.updateIsReadBy("push_sos", time, holderId);
				dbAdapter.close();
				finish();
			}
		});
    }
    @Override
    protected void onResume() {
        super.onResume();
        
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    /**
     * Created during activity construction on the main thread, so handleMessage runs on that
     * thread and may update tv_adress.
     */
    private Handler handler = new Handler(){
    	
    	@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 0:
				tv_adress.setText(R.string.adress_loading);
				break;
			case 1:
				Bundle bundle = msg.getData();
				// With no data bundle the address text is left as it was.
				if(bundle != null){
					String address = bundle.getString("address");
					tv_adress.setText(address);
				}
				
				break;
			default:
				break;
			}
		}
    	
    };
    
}
