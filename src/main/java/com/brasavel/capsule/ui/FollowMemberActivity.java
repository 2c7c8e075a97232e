/*
 * Lists the members following the current holder and, when the holder marks the user as admin,
 * lets a long-pressed non-admin member be removed after confirmation. onCreate sends the list
 * request and then reads the holder and user. Both replies reach onSuccess, which tells them apart
 * by the what code: ApiInt.DEL_ATTENTION is the removal reply and any other code is handled as the
 * list reply. Between the long press and the removal reply, the chosen row is kept in flage. One
 * ZProgressHUD is shown for each request and is dismissed, or shows the failure, in the callbacks.
 */
package com.brasavel.capsule.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.it.capsule.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.bean.json.HolderMembersDto;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.support.http.ApiInt;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.ui.adapter.FollowMemberAdapter;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;

import java.util.List;

public class FollowMemberActivity extends MyBaseActivity implements BaseApi.Callback {
    @ViewInject(R.id.ActFollow_BackBtn)
    private ImageButton btnBack;
    @ViewInject(R.id.ActFollow_InviteBtn)
    private Button btnInvite;
    /**
     * Row position waiting for the removal reply; it is written on long press only when holdeId is
     * non-zero, and read in onSuccess to drop that row from members.
     */
    int flage;

    @ViewInject(R.id.follow_member_listview)
    private ListView listView;

    private ZProgressHUD mDailog=null;
    /**
     * Copied from the holder in onCreate; it stays 0 when no holder is stored.
     */
    private long holdeId=0;
    /**
     * Stays 0 without a user, and then confirming a removal sends nothing.
     */
    private int id = 0;//用户id

    FollowMemberAdapter adapter=null;
    List<HolderMembersDto> members=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate and inject, so the injected fields resolve
        // against this layout.
        setContentView(R.layout.ac_follow_member);

        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        mDailog = new ZProgressHUD(this);
        // getListData reads App.getHolder itself without a null check, so a holder must exist
        // before this screen opens.
        getListData(true);
        HolderBean p = App.getHolder(this);
        User user = App.getUser(this);
        if (user != null) {
            id = user.getId();
        }
        if(p!=null){
            // Only isAdmin == 1 shows the invite button and attaches the long-press removal; for
            // other users the list has no removal path.
            if(p.getIsAdmin()==1){
                    btnInvite.setVisibility(View.VISIBLE);
                    listView.setOnItemLongClickListener(onItemLongClickListener);
                }
            else{
                btnInvite.setVisibility(View.GONE);
            }
            holdeId=p.getHolderId();
        }
    }
    /**
     * The message fills member_cancel_attention with user then nickname. The long-press caller
     * passes the member's mobile both as user and as mobile.
     */
    private void showDeleteDialog(String user, String  nickname,long holderId,String mobile) {//取消关注说明信息
        String message = String.format(getString(R.string.member_cancel_attention), user, nickname);
        new AlertDialog.Builder(this)
                .setTitle(R.string.OperationNotify)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If no user id was loaded, the dialog just closes without a request or a
                        // HUD.
                        if (id!=0) {
                            mDailog.setMessage(R.string.loading);
                            mDailog.show();
                            // Ids are sent as decimal strings, so a holderId of 42 goes out as
                            // "42".
                            SWHttpApi.admincancelAttention(FollowMemberActivity.this, holderId+"", mobile, id + "");
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    AdapterView.OnItemLongClickListener onItemLongClickListener  = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            final HolderMembersDto data = (HolderMembersDto) parent.getAdapter().getItem(position);
            // Members are treated as admins when their isAdmin string equals "1"; for them the
            // press does nothing, but it still returns true.
            if (data.getIsAdmin() != null && data.getIsAdmin().equals("1")) {//管理员不允许删除
            } else {
                // With holdeId 0, flage keeps its earlier value while the dialog still opens.
                if(holdeId!=0){
                    flage=position;
                }
                showDeleteDialog(data.getMobile(),data.getHolderName(), holdeId,data.getMobile());//取消关注说明信息
            }
            // Returning true consumes the long press so no ordinary item click follows it.
            return true;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @OnClick({R.id.ActFollow_BackBtn, R.id.ActFollow_InviteBtn})
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.ActFollow_BackBtn:
                onBackPressed();
                break;
            case R.id.ActFollow_InviteBtn:
                intent.setClass(this, InviteFollowActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取关注成员列表
     */
    private void getListData(boolean toast) {
        // The holder id becomes a decimal string; the toast flag is not read.
        String holderId=""+App.getHolder(this).getHolderId();
        SWHttpApi.getFollowMember(this, holderId);
        mDailog.setMessage(R.string.loading);
        mDailog.show();
    }


    @Override
    public void onLoading(long count, long current, int what, Object tag) {
    }

    @Override
    public void onStart(int what, Object tag) {
    }

    @Override
    public void onFailure(int error, int what, Object tag) {
        // Either request failing shows the same request_failure text on the HUD.
        processDialog(getResources().getString(R.string.request_failure));
    }

    @Override
    public void onSuccess(Object result, int what, Object tag) {
        ReturnBean<HolderMembersDto> returnBean = (ReturnBean<HolderMembersDto>) result;
        if(what==ApiInt.DEL_ATTENTION){//取消关注
            if ("1".equals(returnBean.getCode())) {
                // The row is removed only when a list is loaded and flage is inside it; with 3
                // members, a flage of 3 is skipped.
                if(adapter!=null&&members!=null&&flage<members.size()){
                    members.remove(flage);
                    adapter.notifyDataSetChanged();
                }
            }else{
                Toast.makeText(this, R.string.scsb, Toast.LENGTH_SHORT).show();
            }
            // The HUD is closed after both outcomes of a removal reply.
            mDailog.dismiss();
        }else{
            if ("1".equals(returnBean.getCode())) {
                // Each list reply replaces both members and adapter, so flage always indexes the
                // newest list.
                members = (List<HolderMembersDto> )returnBean.getObject();
                adapter = new FollowMemberAdapter(this,members);
                listView .setAdapter(adapter);
                adapter.notifyDataSetChanged();
                mDailog.dismiss();
            } else {
                processDialog(returnBean.getMessage());
            }
        }
    }

    /**
     * A null message only dismisses the HUD; any other text is shown as a failure.
     */
    private void processDialog(String errStr) {
        if (errStr != null) {
            mDailog.dismissWithFailure(errStr);
        } else {
            mDailog.dismiss();
        }
    }
}
