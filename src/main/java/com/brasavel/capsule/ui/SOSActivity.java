/*
 * Shows and edits a holder's SOS number list. onCreate first draws the list cached in the
 * "soslist" preferences and may then ask SWHttpApi for a fresh one. onSuccess replaces listbean,
 * caches it through toJson and saveTosp, and rebuilds SOSAdapter. Admins (getIsAdmin()==1) get the
 * add button and can tap rows to open setSOSnumber's dialog, where SosOnClickListener sets slot 1
 * or 2, deletes a number, or asks through showDialog to cancel a followed number. The phonenumber
 * and index fields are stored before a request so that onSuccess can build the SMS sent after a
 * slot change.
 */
package com.brasavel.capsule.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.it.capsule.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.bean.json.SOSNumberBean;
import com.brasavel.capsule.support.http.ApiInt;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.ui.widget.LocationFrequenyDialog;
import com.brasavel.capsule.ui.widget.MessageDialog;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SOSActivity extends MyBaseActivity implements
        BaseApi.Callback {
    /**
     * Request codes for startActivityForResult; onActivityResult treats both alike and reloads the
     * list when either one returns RESULT_OK.
     */
    public static final int AddRequestCode = 2;
    public static final int Attention = 3;
    @ViewInject(R.id.lv_soslist)
    private ListView lv_soslist;
    @ViewInject(R.id.tv_message)
    private TextView tv_message;
    @ViewInject(R.id.ib_add_number)
    private ImageButton ib_add_number;
    private BaseApi.Callback callBack;
    private String mPhoneOne = null;
    private String mPhoneTwo = null;
    private String mPhoneThree = null;
    private ZProgressHUD mDailog = null;
    /**
     * Holder read in onCreate; its admin flag, holder id and SIM decide permissions, request
     * arguments and where the slot SMS goes.
     */
    HolderBean bean = null;
    /**
     * Rows drawn by SOSAdapter; the cache parse and each successful list reply replace the whole
     * list, so a new adapter is set each time.
     */
    List<SOSNumberBean> listbean;
    SOSAdapter adapter;
    /**
     * Built by setSOSnumber; SosOnClickListener dismisses it before acting.
     */
    LocationFrequenyDialog dialong;//sos设置
	/**
	 * Built by addSOSnumber; the shared onClickListener dismisses it after starting the chosen
	 * activity.
	 */
	LocationFrequenyDialog adddialong;//添加方式选择
	
    /**
     * Handles the two rows of addSOSnumber's dialog: invite opens InviteFollowActivity with
     * Attention, manual add opens SOSAddActivity with AddRequestCode, and either result reloads
     * the list in onActivityResult.
     */
    View.OnClickListener onClickListener = new View.OnClickListener(){
		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {
					switch (v.getId()) {
						case R.id.ll_yaoqing :
							Intent intent = new Intent(SOSActivity.this,InviteFollowActivity.class);
							SOSActivity.this.startActivityForResult(intent, Attention);
							adddialong.dismiss();
							break;
						case R.id.ll_add_sos :
							Intent addintent = new Intent(SOSActivity.this,SOSAddActivity.class);
							SOSActivity.this.startActivityForResult(addintent, AddRequestCode);
							adddialong.dismiss();
							break ;
						default :
							break ;
					}
	
					
				}
			};
			MessageDialog dialog;
	/**
	 * Spinner shown while a follow cancel runs; onFailure and the non-list branches of onSuccess
	 * hide it if it is showing.
	 */
	ZProgressHUD hud;
	private int type;
	/**
	 * Number of the row last opened in setSOSnumber, read later by the cancel request and by the
	 * SMS text once the server answers.
	 */
	String phonenumber;
	/**
	 * Slot "1" or "2" picked in SosOnClickListener, kept until onSuccess builds the SMS.
	 */
	String index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_sos);
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // 初始化progressHUD;
        mDailog = new ZProgressHUD(this);
        callBack = this;
        bean = App.getHolder(this);
        tv_message.setVisibility(View.GONE);
        // Only admins see the add button; the row click listener below checks the same flag.
        if(bean.getIsAdmin()==1){
        	ib_add_number.setVisibility(View.VISIBLE);
        }else{
        	ib_add_number.setVisibility(View.GONE);
        }
        //从SP取出以前获取的号码列表。
        String cashJson = getSp();
        // The cached list is drawn first, so rows appear before any network reply.
        parseCachedList(cashJson);
        //从网络请求获取号码列表。
        if(SOSNumberBean.getFromSP(this, bean.getHolderId()+"").equals("")){
        mDailog.setMessage(R.string.loading);
        // The spinner shows only when nothing is cached, so a cached list refreshes without
        // blocking; onSuccess and onFailure dismiss it.
        if(cashJson == null || cashJson.equals("")){
        	mDailog.show();
        }
        SWHttpApi.getSOSNumberList(this, bean.getHolderId() + "");
        }

        lv_soslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            		if(bean.getIsAdmin()==1){
            			// This local shadows the holder field and is the tapped row.
            			SOSNumberBean bean = listbean.get(position);
                        setSOSnumber(bean.getName(), bean.getMobile(), bean.getFamilyNumberId()+"", bean.getOrigin());
            		}else{
            			Toast.makeText(SOSActivity.this, R.string.administrator_permissions, Toast.LENGTH_SHORT).show();
            		}
            }
        });
    }

    /**
     * Rebuilds listbean from the array toJson writes. Each key is optional; a familyNumberId that
     * is not an integer is logged and left unset. A JSONException ends the loop but keeps the rows
     * parsed before it. Null or empty input leaves listbean and the list untouched. Example:
     * [{"familyNumberId":"7","sort":"1"}] gives one bean with id 7 and sort "1".
     */
    private void parseCachedList(String cashJson) {
    	if(cashJson != null && !cashJson.equals("")){
    	listbean = new ArrayList<SOSNumberBean>();
		try {
			JSONArray array = new JSONArray(cashJson);
			for(int i = 0;i < array.length();i++){
				SOSNumberBean bean = new SOSNumberBean();
				JSONObject object = (JSONObject) array.opt(i);
				//电话Id
				if (object.has("familyNumberId")) {
					try {
						bean.setFamilyNumberId(Integer.parseInt(object
								.get("familyNumberId").toString()));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				//电话号码
				if (object.has("mobile")) {
					bean.setMobile(object.get("mobile").toString());
				}
				//姓名
				if (object.has("name")) {
					bean.setName(object.get("name").toString());
				}
				//来源
				if(object.has("origin")) {
					bean.setOrigin(object.get("origin").toString());
				}
				//排序
				if(object.has("sort")) {
					bean.setSort(object.get("sort").toString());
				}
				listbean.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An array with no rows leaves the views as onCreate set them and sets no adapter.
		if(listbean.size() > 0){
			tv_message.setVisibility(View.GONE);
			lv_soslist.setVisibility(View.VISIBLE);
		adapter = new SOSAdapter();lv_soslist.setAdapter(adapter);
		}
    	}
    }

    /**
     * Confirms cancelling a followed number. Confirming shows hud and sends admincancelAttention
     * with the holder id, the phonenumber field and the user id; the reply reaches onSuccess's
     * last branch, which reloads the list.
     */
    private void showDialog() {
		// 取消关注EWM的提示框
		View view = LayoutInflater.from(this).inflate(
				R.layout.cancel_attention_dialog, null);
		Button btn_dismiss = (Button) view.findViewById(R.id.btn_sbgg);
		Button btn_add = (Button) view.findViewById(R.id.btn_add);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		// This local shadows the tv_message field and belongs to the dialog's view.
		TextView tv_message = (TextView) view
				.findViewById(R.id.tv_message);
		tv_title.setText(R.string.cancel_focused);
		tv_message
				.setText(R.string.sos_attention_after);
		dialog = new MessageDialog(this, R.style.dw_dialog, view);
		dialog.show();

		btn_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hud = new ZProgressHUD(SOSActivity.this);
				hud.setMessage(getResources().getString(R.string.canceling));
				hud.show();
				SWHttpApi.admincancelAttention(SOSActivity.this, bean.getHolderId()+"", phonenumber,App.getUser(SOSActivity.this).getId()+"");
				dialog.dismiss();
			}
		});
		btn_dismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	
	}
    @Override
    protected void onDestroy() {
        // Hides the spinner so it is not left attached to a finished activity.
        mDailog.dismiss();
        super.onDestroy();
    }

    @OnClick({R.id.ActSos_BackBtn, R.id.ib_add_number})
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.ActSos_BackBtn:
                finish();
                break;
            case R.id.ib_add_number:
                addSOSnumber();
                break;
            default:
                break;
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return reloads; a cancelled add or invite leaves the list as it is.
        // The holder is read again here rather than taken from the field.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case AddRequestCode:
                case Attention:
                    HolderBean bean = App.getHolder(this);
                    if (bean != null) {
                        mDailog.setMessage(R.string.loading);
                        mDailog.show();
                        SWHttpApi.getSOSNumberList(this, bean.getHolderId() + "");
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Progress and start events go unused; the spinner is shown by hand before each request.
     */
    @Override
    public void onLoading(long count, long current, int apiInt, Object tag) {
    }

    @Override
    public void onStart(int apiInt, Object tag) {
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onFailure(int errorNo, int apiInt, Object tag) {
        // Any failed request, whatever apiInt, hides both spinners and shows one generic error.
        mDailog.dismiss();
        if(hud!= null&&hud.isShowing()){
			hud.dismiss();
			}
        Toast.makeText(this, R.string.unknown_network_error, Toast.LENGTH_SHORT).show();
    }

    @SuppressWarnings({"unchecked"})
    @SuppressLint("ShowToast")
	@Override
    public void onSuccess(Object result, int apiInt, Object tag) {
        // Code "1" is success. A list reply replaces the rows, a slot reply sends the SMS and
        // fetches again, and any other reply (add, delete, follow cancel) hides hud and fetches
        // again. On a failure code, a list reply shows the server message in place of the list and
        // the others toast it. mDailog is dismissed at the end of every reply.
        ReturnBean<Object> returnBean = (ReturnBean<Object>) result;
        if ("1".equals(returnBean.getCode())) {
            if (apiInt == ApiInt.GET_SOSNUMBERLIST) {
                listbean = (List<SOSNumberBean>) returnBean.getObject();
                if (listbean.size() == 0) {
                    tv_message.setVisibility(View.VISIBLE);
                    lv_soslist.setVisibility(View.GONE);
                }else{
                	// Only a non-empty list is cached, so an empty reply leaves the older cache in
                	// place and a later launch still draws those rows.
                	String json = toJson(listbean);
                	saveTosp(json);
                	tv_message.setVisibility(View.GONE);
                	lv_soslist.setVisibility(View.VISIBLE);
                adapter = new SOSAdapter();lv_soslist.setAdapter(adapter);
                }
            } else if(apiInt == ApiInt.SET_SOSNUMBERINDEX){
            	if(bean != null){
            		// 发送短信
    				User user = App.getUser(this);
    				// SMS text is the user's mobile, the command word, then slot and number; for
    				// example mobile 111, index "2", number 222 gives "111,u_sms_phone,2@222".
    				String message = user.getMobile() + ",u_sms_phone,"+index+"@"+phonenumber;
    				CommonUtils.sendSMS(bean.getSim(), message, this);
    			}
                 mDailog.setMessage(R.string.loading);
                 mDailog.show();
                 SWHttpApi.getSOSNumberList(this, bean.getHolderId() + "");
            } else {
                if(hud!= null&&hud.isShowing()){
        			hud.dismiss();
        			}
                 mDailog.setMessage(R.string.loading);
                 mDailog.show();
                 SWHttpApi.getSOSNumberList(this, bean.getHolderId() + "");
            }
        } else {
            if (apiInt == ApiInt.GET_SOSNUMBERLIST) {
                tv_message.setVisibility(View.VISIBLE);
                lv_soslist.setVisibility(View.GONE);
                tv_message.setText(returnBean.getMessage());
            }else if(apiInt == ApiInt.SET_SOSNUMBERINDEX){
            	Toast.makeText(this, returnBean.getMessage(), Toast.LENGTH_SHORT).show();
            }else{
            	if(hud!= null&&hud.isShowing()){
        			hud.dismiss();
        			}
            	Toast.makeText(this, returnBean.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        mDailog.dismiss();

    }
	/**
	 * Writes the list in the shape parseCachedList reads back. String.valueOf turns a null field into the
	 * text "null", which is why getView treats "null" like no sort. quote escapes names that
	 * contain quotes or backslashes.
	 */
	private String toJson(List<SOSNumberBean> beans) {
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		for(int i = 0;i< beans.size();i++){
			SOSNumberBean data = beans.get(i);
			sb.append("{");
			sb.append("\"familyNumberId\":");
			// familyNumberId is written as a quoted string rather than a number, and parseCachedList expects
			// that form.
			sb.append("\"" + data.getFamilyNumberId() + "\"");
			sb.append(",\"mobile\":");
			sb.append(JSONObject.quote(String.valueOf(data.getMobile())));
			sb.append(",\"name\":");
			sb.append(JSONObject.quote(String.valueOf(data.getName())));
			sb.append(",\"origin\":");
			sb.append(JSONObject.quote(String.valueOf(data.getOrigin())));
			sb.append(",\"sort\":");
			sb.append(JSONObject.quote(String.valueOf(data.getSort())));
			sb.append("}");
			
			// Commas go only between objects, so one bean gives "[{...}]" and an empty list gives
			// "[]".
			if (i != beans.size()-1) {
				sb.append(",");
			}
		}
		sb.append("]");
		return sb.toString();
	}
	/**
	 * Opened lazily by both saveTosp and getSp; the list is stored under "listitems" in the
	 * "soslist" file.
	 */
	SharedPreferences sp = null;
	SharedPreferences.Editor editor;
	private void saveTosp(String json) {
		if(sp == null){
			sp = getSharedPreferences("soslist", MODE_PRIVATE);
		}
		editor = sp.edit();
			editor.putString("listitems", json);
		// commit writes synchronously, so the cache is stored before the adapter is rebuilt.
		editor.commit();
	}
	private String getSp(){
		if(sp == null){
			sp = getSharedPreferences("soslist", MODE_PRIVATE);
		}
		// Gives "" when nothing is cached, which parseCachedList treats as no cache.
		return sp.getString("listitems", "");
	}

	/**
	 * Reads listbean directly, so a new adapter is set whenever listbean is replaced.
	 */
	private class SOSAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return listbean.size();
		}

		@Override
		public Object getItem(int position) {
			return listbean.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row reuses the ViewHolder kept in its tag instead of looking the views up
			// again.
			if(view == null){
				view = LayoutInflater.from(SOSActivity.this).inflate(R.layout.sos_number_items, null);
				holder = new ViewHolder();
				holder.iv_isnumber = (Button) view.findViewById(R.id.iv_isnumber);
				holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
				holder.tv_number = (TextView) view.findViewById(R.id.tv_number);
				holder.tv_admin = (TextView) view.findViewById(R.id.tv_admin);
				holder.iv_attention = (ImageView) view.findViewById(R.id.iv_attention);
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			SOSNumberBean bean = listbean.get(position);
			// The slot badge shows only for a real sort; null, the text "null" that toJson writes
			// for a null sort, and "0" hide it but keep its space (INVISIBLE).
			if(bean.getSort() != null&&!bean.getSort().equals("null")&&!bean.getSort().equals("0")){
				holder.iv_isnumber.setVisibility(View.VISIBLE);
				holder.iv_isnumber.setText(bean.getSort());
			}else{
				holder.iv_isnumber.setVisibility(View.INVISIBLE);
			}
			// Origin "1" marks the admin's own number, "2" a followed number with the attention
			// icon, and any other value shows neither. equals is called on getOrigin, so each row
			// needs a non-null origin.
			if(bean.getOrigin().equals("1")){
				holder.tv_admin.setVisibility(View.VISIBLE);
				holder.tv_admin.setText(R.string.isadmin);
				holder.iv_attention.setVisibility(View.GONE);
			}else if(bean.getOrigin().equals("2")){
				holder.tv_admin.setVisibility(View.GONE);
				// Text and visibility are reset in every branch because rows are recycled.
				holder.tv_admin.setText("");
				holder.iv_attention.setVisibility(View.VISIBLE);
			}else{
				holder.tv_admin.setVisibility(View.GONE);
				holder.tv_admin.setText("");
				holder.iv_attention.setVisibility(View.GONE);
			}
			holder.tv_name.setText(bean.getName());
			holder.tv_number.setText(bean.getMobile());
			return view;
		}
		class ViewHolder{
			public Button iv_isnumber;
			public TextView tv_name;
			public TextView tv_admin;
			public TextView tv_number;
			private ImageView iv_attention;
		}
		
	}
    @Override
	protected void onResume() {
		super.onResume();
	}

    /**
     * Opens the chooser between inviting a follower and adding a number by hand.
     */
    private void addSOSnumber() {
        View view = getLayoutInflater().inflate(R.layout.sos_add_dialogview, null);
        LinearLayout ll_yaoqing = (LinearLayout) view.findViewById(R.id.ll_yaoqing);
        LinearLayout ll_add_sos = (LinearLayout) view.findViewById(R.id.ll_add_sos);
		ll_yaoqing.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		// This replaces the listener set just above.
		ll_yaoqing.setOnClickListener(onClickListener);
		ll_add_sos.setOnClickListener(onClickListener);
		adddialong = new LocationFrequenyDialog(this, R.style.dw_dialog, view);
		 adddialong.show();
    }
    //点击设置SOS
    private void setSOSnumber(String name, String phonenumber, String familyNumberId, String origin) {
        View view = getLayoutInflater().inflate(R.layout.sos_set_dialogview, null);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_number = (TextView) view.findViewById(R.id.tv_number);
        LinearLayout ll_set_number1 = (LinearLayout) view.findViewById(R.id.ll_set_number1);
        LinearLayout ll_set_number2 = (LinearLayout) view.findViewById(R.id.ll_set_number2);
        LinearLayout ll_delete = (LinearLayout) view.findViewById(R.id.ll_delete);
        
        tv_name.setText(name);
        tv_number.setText(phonenumber);
        // Stored on the activity because showDialog and onSuccess read it after this dialog is
        // gone.
        this.phonenumber = phonenumber;
        // All three rows share one listener class; the clicked view's id picks the action, and the
        // set-slot rows send sort 1 or 2 to the server.
        ll_set_number1.setOnClickListener(new SosOnClickListener(familyNumberId,1,phonenumber,origin));
        ll_set_number2.setOnClickListener(new SosOnClickListener(familyNumberId,2,phonenumber,origin));
        ll_delete.setOnClickListener(new SosOnClickListener(familyNumberId,3,phonenumber,origin));
        dialong = new LocationFrequenyDialog(this, R.style.dw_dialog, view);
		dialong.show();
    }
    /**
     * Carries one row's id, number and origin to whichever action is clicked in setSOSnumber's
     * dialog.
     */
    class SosOnClickListener implements View.OnClickListener{
    	String familyNumberId;
		int sort;
		String phonenumber;
		String origin;
		public SosOnClickListener(String familyNumberId,int sort,String phonenumber,String origin){
    		this.familyNumberId = familyNumberId;
    		this.sort = sort;
    		this.phonenumber = phonenumber;
    		this.origin = origin;
    	}
    	@Override
    	public void onClick(View view) {
    		if(dialong != null){
    			dialong.dismiss();
    		}
    		switch (view.getId()) {
    			case R.id.ll_set_number1 :
    				// index is set before the request so onSuccess builds the SMS for this slot.
    				index = "1";
    				SWHttpApi.setSOSNumberIndex(SOSActivity.this, familyNumberId, sort);
                    break;
                case R.id.ll_set_number2 :
                	index = "2";
                	SWHttpApi.setSOSNumberIndex(SOSActivity.this, familyNumberId, sort);
                    break;
                case R.id.ll_delete :
                	// The admin's own number (origin "1") can't be deleted; a followed number
                	// (origin "2") goes through showDialog's confirm; any other number is deleted
                	// at once and the reply reloads the list through onSuccess.
                	if(origin.equals("1")){
                		Toast.makeText(SOSActivity.this, R.string.sos_number_delete_self, Toast.LENGTH_SHORT).show();
                	}else if(origin.equals("2")){
                		if(bean!=null){
                        	showDialog();
                        }
                	}else{
	                    SWHttpApi.deleteSOSNumber(SOSActivity.this, familyNumberId);
                	}
                    break;
                default :
                    break;
            }
    	}
    }
}
