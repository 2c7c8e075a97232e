/*
 * Shows a list of MessageDto system messages, each with a date, a text and eight buttons whose
 * visibility depends on the message type, its state and whether the current user sent it. Type 4
 * rows offer agree and refuse to the receiving side, and type 5 rows offer accept and ignore. A
 * pending row the current user sent shows no buttons, and an answered row shows a single status
 * button. Each action button shows a progress HUD and calls SWHttpApi with its own callback. A
 * reply with code "1" switches the row to the matching status button and stores the new state in
 * the MessageDto. A successful agree restarts MainActivity through the activity passed to
 * setSystemMsg, so setSystemMsg must be called before any agree reply arrives.
 */
package com.brasavel.capsule.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.it.capsule.R;
import com.brasavel.capsule.bean.json.MessageDto;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.ui.SystemMsgActivity;
import com.brasavel.capsule.ui.slidingmenu.MainActivity;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.PrefsWrapper;

import java.util.List;

public class SystemMsgAdapter extends BaseAdapter {

  private List<MessageDto> list;
  private LayoutInflater inflater;
  private Context context;
  private MessageDto currentMsg;
  /**
   * The agree callback uses this to start MainActivity and finish the screen; it stays null until
   * setSystemMsg is called.
   */
  private SystemMsgActivity activity;

  public SystemMsgActivity getSystemMsg() {
    return activity;
  }

  public void setSystemMsg(SystemMsgActivity activity) {
    this.activity = activity;
  }

  public SystemMsgAdapter(Context context, List<MessageDto> list) {
    this.list = list;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.context = context;
  }

  @Override
  public int getCount() {
    return list.size();
  }

  @Override
  public Object getItem(int position) {
    return list.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * Shared by all rows: each click replaces it with a new HUD, and every callback dismisses
   * whatever this field holds when its reply arrives.
   */
  ZProgressHUD mDailog;

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.ac_system_msg_list_item, null);
    }
    ViewHolder holder = (ViewHolder) convertView.getTag();
    if (holder == null) {
      holder = new ViewHolder();

      holder.date = (TextView) convertView.findViewById(R.id.item_date);
      holder.msg = (TextView) convertView.findViewById(R.id.item_msg);
      holder.btnAgree = (Button) convertView.findViewById(R.id.item_agree_button);
      holder.btnAccept = (Button) convertView.findViewById(R.id.item_accept_button);
      holder.btnIgnore = (Button) convertView.findViewById(R.id.item_ignore_button);
      holder.btnRefuse = (Button) convertView.findViewById(R.id.item_refuse_button);
      holder.btnIsAgree = (Button) convertView.findViewById(R.id.item_isagree_button);
      holder.btnIsAccept = (Button) convertView.findViewById(R.id.item_isaccept_button);
      holder.btnIsRefuse = (Button) convertView.findViewById(R.id.item_isrefuse_button);
      holder.btnIsIgnore = (Button) convertView.findViewById(R.id.item_isignore_button);

      convertView.setTag(holder);
    }

    final MessageDto item = list.get(position);

    // Final copy of the holder for the callbacks below. The holder belongs to the view, not to the
    // message, so it points at whichever row that view shows when the reply arrives.
    final ViewHolder tempHolder = holder;

    holder.date.setText(item.getDate());
    // The remark is the default text; rows of type 4 or 5 overwrite it below.
    holder.msg.setText(item.getRemark());

    // type 4: follow request, type 5: follow invitation; state 0 pending, 1 accepted, -1 refused
    if (item.getType() == 4) {
      // When the current user is the applicant, the text is in the first person; otherwise it
      // names the applicant's mobile number and the IMEI.
      if (item.getMemberId() == App.getCurrentUser().getId()) {
        holder.msg.setText("我申请关注" + item.getImei());
      } else {
        holder.msg.setText("手机号为：" + item.getMemberMobile() + "申请关注" + item.getImei());
      }
      if (item.getState() == 0) {
        // The applicant sees no buttons on a pending request, while the receiving side gets only
        // agree and refuse.
        if (item.getMemberId() == App.getCurrentUser().getId()) {
          holder.btnAgree.setVisibility(View.GONE);
          holder.btnRefuse.setVisibility(View.GONE);
          holder.btnAccept.setVisibility(View.GONE);
          holder.btnIgnore.setVisibility(View.GONE);

          holder.btnIsAgree.setVisibility(View.GONE);
          holder.btnIsAccept.setVisibility(View.GONE);
          holder.btnIsRefuse.setVisibility(View.GONE);
          holder.btnIsIgnore.setVisibility(View.GONE);
        } else {
          holder.btnAgree.setVisibility(View.VISIBLE);
          holder.btnRefuse.setVisibility(View.VISIBLE);
          holder.btnAccept.setVisibility(View.GONE);
          holder.btnIgnore.setVisibility(View.GONE);

          holder.btnIsAgree.setVisibility(View.GONE);
          holder.btnIsAccept.setVisibility(View.GONE);
          holder.btnIsRefuse.setVisibility(View.GONE);
          holder.btnIsIgnore.setVisibility(View.GONE);
        }

      } else if (item.getState() == 1) {
        // An answered request shows one status button whoever sent it: IsAgree for state 1 and
        // IsRefuse for state -1.
        holder.btnAgree.setVisibility(View.GONE);
        holder.btnRefuse.setVisibility(View.GONE);
        holder.btnAccept.setVisibility(View.GONE);
        holder.btnIgnore.setVisibility(View.GONE);

        holder.btnIsAgree.setVisibility(View.VISIBLE);
        holder.btnIsAccept.setVisibility(View.GONE);
        holder.btnIsRefuse.setVisibility(View.GONE);
        holder.btnIsIgnore.setVisibility(View.GONE);
      } else if (item.getState() == -1) {
        holder.btnAgree.setVisibility(View.GONE);
        holder.btnRefuse.setVisibility(View.GONE);
        holder.btnAccept.setVisibility(View.GONE);
        holder.btnIgnore.setVisibility(View.GONE);

        holder.btnIsAgree.setVisibility(View.GONE);
        holder.btnIsAccept.setVisibility(View.GONE);
        holder.btnIsRefuse.setVisibility(View.VISIBLE);
        holder.btnIsIgnore.setVisibility(View.GONE);
      }
    } else if (item.getType() == 5) {
      // For invitations the admin is the sender: the admin sees a note naming the invitee's mobile
      // number, and everyone else sees the admin's mobile number and the IMEI.
      if (item.getAdminId() == App.getCurrentUser().getId()) {
        holder.msg.setText("我向手机号为：" + item.getMemberMobile() + "发送了邀请关注");
      } else {
        holder.msg.setText("手机号为：" + item.getAdminMobile() + "邀请你关注" + item.getImei() + "的位置。");
      }
      if (item.getState() == 0) {
        // The inviting admin sees no buttons on a pending invitation, while the invitee gets only
        // accept and ignore.
        if (item.getAdminId() == App.getCurrentUser().getId()) {
          holder.btnAgree.setVisibility(View.GONE);
          holder.btnRefuse.setVisibility(View.GONE);
          holder.btnAccept.setVisibility(View.GONE);
          holder.btnIgnore.setVisibility(View.GONE);

          holder.btnIsAgree.setVisibility(View.GONE);
          holder.btnIsAccept.setVisibility(View.GONE);
          holder.btnIsRefuse.setVisibility(View.GONE);
          holder.btnIsIgnore.setVisibility(View.GONE);
        } else {
          holder.btnAgree.setVisibility(View.GONE);
          holder.btnRefuse.setVisibility(View.GONE);
          holder.btnAccept.setVisibility(View.VISIBLE);
          holder.btnIgnore.setVisibility(View.VISIBLE);

          holder.btnIsAgree.setVisibility(View.GONE);
          holder.btnIsAccept.setVisibility(View.GONE);
          holder.btnIsRefuse.setVisibility(View.GONE);
          holder.btnIsIgnore.setVisibility(View.GONE);
        }

      } else if (item.getState() == 1) {
        // An answered invitation shows IsAccept for state 1 and IsIgnore for state -1.
        holder.btnAgree.setVisibility(View.GONE);
        holder.btnRefuse.setVisibility(View.GONE);
        holder.btnAccept.setVisibility(View.GONE);
        holder.btnIgnore.setVisibility(View.GONE);

        holder.btnIsAgree.setVisibility(View.GONE);
        holder.btnIsAccept.setVisibility(View.VISIBLE);
        holder.btnIsRefuse.setVisibility(View.GONE);
        holder.btnIsIgnore.setVisibility(View.GONE);
      } else if (item.getState() == -1) {
        holder.btnAgree.setVisibility(View.GONE);
        holder.btnRefuse.setVisibility(View.GONE);
        holder.btnAccept.setVisibility(View.GONE);
        holder.btnIgnore.setVisibility(View.GONE);

        holder.btnIsAgree.setVisibility(View.GONE);
        holder.btnIsAccept.setVisibility(View.GONE);
        holder.btnIsRefuse.setVisibility(View.GONE);
        holder.btnIsIgnore.setVisibility(View.VISIBLE);
      }
    }


    // Listeners are set on every bind, even on hidden buttons, so a recycled view never keeps the
    // previous message's listener. Each listener captures this bind's item and tempHolder.
    holder.btnAgree.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        currentMsg = item;
        // Each click creates a new HUD and stores it in the shared field; the callback later
        // dismisses the field, not a local copy.
        mDailog = new ZProgressHUD(context);
        mDailog.setMessage(R.string.loading);
        mDailog.show();

        BaseApi.Callback agreeCallback = new BaseApi.Callback() {

          @Override
          public void onStart(int apiInt, Object tag) {

          }

          @Override
          public void onSuccess(Object data, int apiInt, Object tag) {
            // Only code "1" changes the row; any other code leaves the buttons as they were and
            // shows a failure toast.
            if ("1".equals((((ReturnBean) data).getCode()))) {
              tempHolder.btnAgree.setVisibility(View.GONE);
              tempHolder.btnRefuse.setVisibility(View.GONE);
              tempHolder.btnAccept.setVisibility(View.GONE);
              tempHolder.btnIgnore.setVisibility(View.GONE);

              tempHolder.btnIsAgree.setVisibility(View.VISIBLE);
              tempHolder.btnIsAccept.setVisibility(View.GONE);
              tempHolder.btnIsRefuse.setVisibility(View.GONE);
              tempHolder.btnIsIgnore.setVisibility(View.GONE);
              item.setState(1); // kept, so a redrawn row still shows the answer
              Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
              // Unlike the other three actions, a successful agree leaves the screen: it starts
              // MainActivity with the isinit extra set to true and finishes the activity. This
              // fails if setSystemMsg was never called.
              Intent intent = new Intent(activity, MainActivity.class);
              intent.putExtra("isinit", true);
              activity.startActivity(intent);
              activity.finish();
            } else {
              Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
            }
            // Dismissed after both branches, so the HUD closes whatever the reply code.
            mDailog.dismiss();
          }

          @Override
          public void onLoading(long count, long current, int apiInt, Object tag) {

          }

          @Override
          public void onFailure(int error, int apiInt, Object tag) {
            mDailog.dismiss();
            Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
          }
        };
        // Agree sends the applicant's member id, the IMEI and the message id, with both ids turned
        // into strings.
        SWHttpApi.agreeApply(agreeCallback, String.valueOf(item.getMemberId()), item.getImei(),
            String.valueOf(item.getMessageId()));
      }
    });

    holder.btnAccept.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        currentMsg = item;
        mDailog = new ZProgressHUD(context);
        mDailog.setMessage(R.string.loading);
        mDailog.show();

        BaseApi.Callback acceptCallback = new BaseApi.Callback() {
          @Override
          public void onStart(int apiInt, Object tag) {


          }

          @Override
          public void onSuccess(Object data, int apiInt, Object tag) {
            if ("1".equals((((ReturnBean) data).getCode()))) {
              // Sets the refresh_holder preference to true before updating the row, then closes
              // the wrapper.
              PrefsWrapper prefs = new PrefsWrapper(context);
              prefs.setValue("refresh_holder", true);
              prefs.close();

              tempHolder.btnAgree.setVisibility(View.GONE);
              tempHolder.btnRefuse.setVisibility(View.GONE);
              tempHolder.btnAccept.setVisibility(View.GONE);
              tempHolder.btnIgnore.setVisibility(View.GONE);

              tempHolder.btnIsAgree.setVisibility(View.GONE);
              tempHolder.btnIsAccept.setVisibility(View.VISIBLE);
              tempHolder.btnIsRefuse.setVisibility(View.GONE);
              tempHolder.btnIsIgnore.setVisibility(View.GONE);
              item.setState(1); // kept, so a redrawn row still shows the answer
              notifyDataSetChanged(); // rebinds a row whose view was reused meanwhile
              Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
            } else {
              Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
            }
            mDailog.dismiss();
          }

          @Override
          public void onLoading(long count, long current, int apiInt, Object tag) {

          }

          @Override
          public void onFailure(int error, int apiInt, Object tag) {
            mDailog.dismiss();
            Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
          }
        };
        // Accept sends the same agreeApply request with the same arguments as agree; only the
        // handling of a successful reply differs.
        SWHttpApi.agreeApply(acceptCallback, String.valueOf(item.getMemberId()), item.getImei(),
            String.valueOf(item.getMessageId()));
      }
    });

    holder.btnRefuse.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        currentMsg = item;
        mDailog = new ZProgressHUD(context);
        mDailog.setMessage(R.string.loading);
        mDailog.show();
        BaseApi.Callback refuseCallback = new BaseApi.Callback() {

          @Override
          public void onSuccess(Object data, int apiInt, Object tag) {
            if ("1".equals((((ReturnBean) data).getCode()))) {
              tempHolder.btnAgree.setVisibility(View.GONE);
              tempHolder.btnRefuse.setVisibility(View.GONE);
              tempHolder.btnAccept.setVisibility(View.GONE);
              tempHolder.btnIgnore.setVisibility(View.GONE);
              tempHolder.btnIsAgree.setVisibility(View.GONE);
              tempHolder.btnIsAccept.setVisibility(View.GONE);
              tempHolder.btnIsRefuse.setVisibility(View.VISIBLE);
              tempHolder.btnIsIgnore.setVisibility(View.GONE);
              item.setState(-1); // kept, so a redrawn row still shows the answer
              notifyDataSetChanged(); // rebinds a row whose view was reused meanwhile
              Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
            } else {
              Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
            }
            mDailog.dismiss();
          }

          @Override
          public void onStart(int apiInt, Object tag) {

          }

          @Override
          public void onLoading(long count, long current, int apiInt, Object tag) {

          }

          @Override
          public void onFailure(int error, int apiInt, Object tag) {
            mDailog.dismiss();
            Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
          }
        };
        // Refuse needs only the message id.
        SWHttpApi.refuseApply(refuseCallback, String.valueOf(item.getMessageId()));
      }
    });


    holder.btnIgnore.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        currentMsg = item;
        mDailog = new ZProgressHUD(context);
        mDailog.setMessage(R.string.loading);
        mDailog.show();
        BaseApi.Callback refuseCallback = new BaseApi.Callback() {

          @Override
          public void onSuccess(Object data, int apiInt, Object tag) {
            if ("1".equals((((ReturnBean) data).getCode()))) {
              tempHolder.btnAgree.setVisibility(View.GONE);
              tempHolder.btnRefuse.setVisibility(View.GONE);
              tempHolder.btnAccept.setVisibility(View.GONE);
              tempHolder.btnIgnore.setVisibility(View.GONE);

              tempHolder.btnIsAgree.setVisibility(View.GONE);
              tempHolder.btnIsAccept.setVisibility(View.GONE);
              tempHolder.btnIsRefuse.setVisibility(View.GONE);
              tempHolder.btnIsIgnore.setVisibility(View.VISIBLE);
              // Stores the same -1 that refuse stores; on a rebind, the row's type decides which
              // status button appears, so type 5 with -1 shows IsIgnore.
              item.setState(-1); // kept, so a redrawn row still shows the answer
              notifyDataSetChanged(); // rebinds a row whose view was reused meanwhile
              Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
            } else {
              Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
            }
            mDailog.dismiss();
          }

          @Override
          public void onStart(int apiInt, Object tag) {

          }

          @Override
          public void onLoading(long count, long current, int apiInt, Object tag) {

          }

          @Override
          public void onFailure(int error, int apiInt, Object tag) {
            mDailog.dismiss();
            Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
          }
        };
        // Ignore sends the same refuseApply request as refuse; only the status button shown
        // differs.
        SWHttpApi.refuseApply(refuseCallback, String.valueOf(item.getMessageId()));
      }
    });
    return convertView;
  }

  /**
   * Caches four action buttons and four status buttons. For types 4 and 5, getView shows either
   * one action pair, one status button or nothing.
   */
  class ViewHolder {
    public TextView date = null;
    public TextView msg = null;
    public Button btnAgree = null;
    public Button btnAccept = null;
    public Button btnIsAccept = null;
    public Button btnIsAgree = null;
    public Button btnIsRefuse = null;
    public Button btnIsIgnore = null;
    public Button btnIgnore = null;
    public Button btnRefuse = null;

  }

}
