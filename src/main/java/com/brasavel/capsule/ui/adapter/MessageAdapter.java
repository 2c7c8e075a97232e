/*
 * Backs a list view of push messages: getView inflates or reuses a row through ViewHolder, then
 * picks the icon, time label, content text and visible buttons from the message's type code, its
 * state and whether the current user is the member or the admin. Row buttons call SWHttpApi to
 * approve, refuse or delete a message. When the reply code is "1", they write the change to the
 * local database through DBAdapter, update the in-memory list and redraw. A single MediaPlayer and
 * a single AnimationDrawable field serve every row, so starting one recording stops the animation
 * of the previous one. The adapter is also its own BaseApi.Callback for FileApi downloads:
 * playRecord stores the target path in localPath, and onSuccess plays that file once the download
 * completes.
 */
package com.brasavel.capsule.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.it.capsule.R;
import com.brasavel.capsule.bean.json.DeleteReturnBean;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.push.PushMessageData;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.FileApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.support.utils.ToastUtil;
import com.brasavel.capsule.ui.PushMsgDetailGoogleMapActivity;
import com.brasavel.capsule.ui.slidingmenu.MainActivity;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.CommonUtils;
import com.brasavel.capsule.utils.DBAdapter;
import com.brasavel.capsule.utils.PrefsWrapper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 推送消息列表适配器
 */
public class MessageAdapter extends BaseAdapter implements BaseApi.Callback {

    /**
     * Used for inflating rows, reading strings and locale, opening DBAdapter, showing toasts and
     * starting the map screen.
     */
    Context mContext;

    /**
     * The list passed to the constructor is kept by reference, so the removals and state changes
     * made here show up in the caller's list too.
     */
    List<PushMessageData> lists;

    /**
     * Shared by every row; playRecord resets it before each new source, and stopPlay stops it from
     * outside.
     */
    private MediaPlayer mediaPlayer;

    /**
     * The same dialog is reused by every request: the approve and refuse handlers show it on
     * click, the delete handlers show it in onStart, and each callback dismisses it.
     */
    ZProgressHUD mDailog;

    /**
     * Needed only by the agree handler, which starts MainActivity and then finishes this activity.
     */
    Activity activity;

    /**
     * Self reference so the anonymous Handler can redraw the list.
     */
    MessageAdapter adapter;

    /**
     * Animation of the row that was played most recently; completion, playback errors and download
     * failure each stop it.
     */
    private AnimationDrawable adPlaying;


    /**
     * A Handler built without a Looper attaches to the looper of the thread that creates the
     * adapter. It is passed to the address lookup in setAdress, and only what == 1 triggers a
     * redraw; any other what value is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    /**
     * Creates the player and dialog once per adapter, so the same instances serve every row for
     * the adapter's whole lifetime.
     */
    public MessageAdapter(Context context, List<PushMessageData> list, Activity activity) {
        this.mContext = context;
        mediaPlayer = new MediaPlayer();
        mDailog = new ZProgressHUD(this.mContext);
        this.activity = activity;
        adapter = this;
        this.lists = list;
    }

    /**
     * Only stops the player if it is playing; the row animation and its icon are left as they are.
     */
    public void stopPlay() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the views found once per inflated row. A reused row keeps the visibility its previous
     * message left, so each branch of getView sets the views that branch depends on.
     */
    public class ViewHolder {
        public ImageView iv_message_type, iv_delete, iv_record_to_play,
                iv_read;

        public TextView tv_time_one, tv_content;

        public Button btnAgree = null;

        public Button btnAccept = null;

        public Button btnIsAccept = null;

        public Button btnIsAgree = null;

        public Button btnIsRefuse = null;

        public Button btnIsIgnore = null;

        public Button btnIgnore = null;

        public Button btnRefuse = null;

        public LinearLayout ll_agress, rl_longonclik, ll_record;
    }
    /**
     * Expects "date time" separated by a space. The time is cut at its last colon, so "08:30:15"
     * becomes "08:30". A CommonUtils.getDay result of 0 shows the today string, 1 shows the
     * yesterday string, and anything else shows the date part.
     */
    public void setTextView(TextView tv, String time) {
        if (time != null) {
            String[] time_a = time.split(" ");
            if (time_a.length > 1) {
                long day = CommonUtils.getDay(time_a[0]);
                String hoursecend = "";

                // The last colon must be at index 2 or later: "8:30" has it at index 1, giving 0,
                // which is not > 0, so the time part is blank. A time with no colon gives -2 and
                // is also blank.
                if ((time_a[1].lastIndexOf(":") - 1) > 0) {
                    hoursecend = time_a[1].substring(0,
                            time_a[1].lastIndexOf(":"));
                }
                if (day == 0) {
                    tv.setText(" " + mContext.getString(R.string.home_today)
                            + " " + hoursecend);
                } else if (day == 1) {
                    tv.setText(" " + mContext.getString(R.string.home_yestoday)
                            + " " + hoursecend);
                } else {
                    // A three-part "yyyy-MM-dd" date is shown as "MM-dd". A date with fewer dash
                    // parts is shown whole.
                    String[] dateParts = time_a[0].split("-");

                    if (dateParts.length > 2) {
                        tv.setText(dateParts[1] + "-" + dateParts[2] + " " + hoursecend);
                    } else {
                        tv.setText(time_a[0] + " " + hoursecend);
                    }
                }
            } else {
                // A value with no space gets a single blank, while a null time leaves the view's
                // existing text untouched.
                tv.setText(" ");
            }

        }
    }
    /**
     * Shows the stored text when it is non-empty. Otherwise it shows the parsing-address
     * placeholder and hands the coordinates, a language tag, the handler, the list and the
     * position to CommonUtils for a lookup.
     */
    private void setAdress(final TextView adressView, int position) {
        PushMessageData msg = lists.get(position);
        if (msg.getMsg() != null && !msg.getMsg().equals("")) {
            adressView.setText(msg.getMsg());
        } else {
            adressView.setText(R.string.message_jiexi_adress);
            Log.d("MessageAdapter", "更新地址");
            // The tag joins language and country with a dash, for example "en" and "US" give
            // "en-US".
            Locale locale = mContext.getResources().getConfiguration().locale;
            String country = locale.getCountry();
            String language = locale.getLanguage();
            language = language + "-" + country;
            CommonUtils.queryPushAddressByPoiInsertoSql(mContext,
                    msg.getLatitude(), msg.getLongitude(), language,
                    handler, lists, position);
        }

    }

    /**
     * Reads the item at position, sets up the row for that item's type, and then attaches fresh
     * listeners on every bind, so each closure captures this row's data and position.
     */
    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the row is not attached here; the ListView adds it
            // itself.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.ac_message_listitems, null);
            holder.iv_message_type = (ImageView) convertView
                    .findViewById(R.id.iv_message_type);
            holder.iv_delete = (ImageView) convertView
                    .findViewById(R.id.iv_delete);

            holder.iv_record_to_play = (ImageView) convertView
                    .findViewById(R.id.iv_record_to_play);
            holder.iv_read = (ImageView) convertView
                    .findViewById(R.id.iv_read);

            holder.tv_time_one = (TextView) convertView
                    .findViewById(R.id.tv_time_one);
            holder.tv_content = (TextView) convertView
                    .findViewById(R.id.tv_content);
            holder.ll_agress = (LinearLayout) convertView
                    .findViewById(R.id.ll_agress);

            holder.btnAgree = (Button) convertView
                    .findViewById(R.id.item_agree_button);

            holder.btnAccept = (Button) convertView
                    .findViewById(R.id.item_accept_button);

            holder.btnIgnore = (Button) convertView
                    .findViewById(R.id.item_ignore_button);

            holder.btnRefuse = (Button) convertView
                    .findViewById(R.id.item_refuse_button);

            holder.btnIsAgree = (Button) convertView
                    .findViewById(R.id.item_isagree_button);

            holder.btnIsAccept = (Button) convertView
                    .findViewById(R.id.item_isaccept_button);

            holder.btnIsRefuse = (Button) convertView
                    .findViewById(R.id.item_isrefuse_button);

            holder.btnIsIgnore = (Button) convertView
                    .findViewById(R.id.item_isignore_button);
            holder.rl_longonclik = (LinearLayout) convertView
                    .findViewById(R.id.rl_longonclik);
            holder.ll_record = (LinearLayout) convertView
                    .findViewById(R.id.ll_record);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both data and holder1 are final so the anonymous listeners below can capture them.
        final PushMessageData data = lists.get(position);

        final ViewHolder holder1 = holder;

        // Type 14 row: shows the SOS icon, the unread dot when isRead is 0, and an address, with
        // the record area hidden and the long-click area shown.
        if (data.getType() == 14) {// sos
            holder.iv_message_type.setImageResource(R.drawable.message_sos_icon);
            holder.ll_agress.setVisibility(View.GONE);
            if (data.getIsRead() == 0) {
                holder1.iv_read.setVisibility(View.VISIBLE);
            } else{
                holder1.iv_read.setVisibility(View.GONE);
            }

            setTextView(holder.tv_time_one, data.getDate());

            setAdress(holder.tv_content, position);
            holder.ll_record.setVisibility(View.GONE);
            holder.rl_longonclik.setVisibility(View.VISIBLE);
            holder.ll_agress.setVisibility(View.GONE);


        } else if (data.getType() == 13) {// record消息
            holder.iv_message_type
                    .setImageResource(R.drawable.message_record_icon);
            holder.ll_agress.setVisibility(View.GONE);
            if (data.getIsRead() == 0) {
                holder1.iv_read.setVisibility(View.VISIBLE);
            } else {
                holder1.iv_read.setVisibility(View.GONE);
            }

            setTextView(holder.tv_time_one, data.getDate());
            setAdress(holder.tv_content, position);
            if (data.getTapeurl() != null
                    && data.getTapeurl().length() > 0) {
                holder.ll_agress.setVisibility(View.VISIBLE);
                holder.ll_record.setVisibility(View.VISIBLE);
                holder.rl_longonclik.setVisibility(View.GONE);
                holder.btnAgree.setVisibility(View.GONE);
                holder.btnRefuse.setVisibility(View.GONE);
                holder.btnAccept.setVisibility(View.GONE);
                holder.btnIgnore.setVisibility(View.GONE);
                holder.btnIsAgree.setVisibility(View.GONE);
                holder.btnIsAccept.setVisibility(View.GONE);
                holder.btnIsRefuse.setVisibility(View.GONE);
                holder.btnIsIgnore.setVisibility(View.GONE);
            } else {
                holder.ll_agress.setVisibility(View.GONE);
            }
        } else if (data.getType() == 12) { // 定位消息
            // Type 12 row: laid out the same way as the SOS row, but with its own icon.
            holder.iv_message_type.setImageResource(R.drawable.message_location_icon);
            holder.ll_agress.setVisibility(View.GONE);
            if (data.getIsRead() == 0) {
                holder1.iv_read.setVisibility(View.VISIBLE);
            } else {
                holder1.iv_read.setVisibility(View.GONE);
            }

            setTextView(holder.tv_time_one, data.getDate());
            setAdress(holder.tv_content, position);
            holder.ll_agress.setVisibility(View.GONE);
            holder.ll_record.setVisibility(View.GONE);
            holder.rl_longonclik.setVisibility(View.VISIBLE);
        } else if (data.getType() == 17) {// 电子围栏消息
            // Type 17 row: laid out the same way as types 14 and 12, with its own icon.
            holder.iv_message_type
                    .setImageResource(R.drawable.message_electic_icon);
            holder.ll_agress.setVisibility(View.GONE);
            if (data.getIsRead() == 0) {
                holder1.iv_read.setVisibility(View.VISIBLE);
            } else {
                holder1.iv_read.setVisibility(View.GONE);
            }

            setTextView(holder.tv_time_one, data.getDate());

            setAdress(holder.tv_content, position);
            holder.ll_agress.setVisibility(View.GONE);
            holder.ll_record.setVisibility(View.GONE);
            holder.rl_longonclik.setVisibility(View.VISIBLE);
        } else if (data.getType() == 15) {// 安全区域警报
            // Type 15 row: a non-null message is shown as is, even when it is empty. Only a null
            // message falls back to setAdress, which itself also treats an empty string as
            // missing.
            holder.iv_message_type
                    .setImageResource(R.drawable.message_secrity_icon);
            holder.ll_agress.setVisibility(View.GONE);
            if (data.getIsRead() == 0) {
                holder1.iv_read.setVisibility(View.VISIBLE);
            } else {
                holder1.iv_read.setVisibility(View.GONE);
            }

            setTextView(holder.tv_time_one, data.getDate());

            if (data.getMsg() != null) {
                holder.tv_content.setText(data.getMsg());
            } else {
                setAdress(holder.tv_content, position);
            }
            holder.ll_agress.setVisibility(View.GONE);
            holder.ll_record.setVisibility(View.GONE);
            holder.rl_longonclik.setVisibility(View.VISIBLE);
        } else if (data.getType() == 20) {// 人体感应消息
            // Type 20 row: the same content rule as type 15, with the movement icon.
            holder.iv_message_type
                    .setImageResource(R.drawable.message_move_icon);
            holder.ll_agress.setVisibility(View.GONE);
            if (data.getIsRead() == 0) {
                holder1.iv_read.setVisibility(View.VISIBLE);
            } else {
                holder1.iv_read.setVisibility(View.GONE);
            }

            setTextView(holder.tv_time_one, data.getDate());

            if (data.getMsg() != null) {
                holder.tv_content.setText(data.getMsg());
            } else {
                setAdress(holder.tv_content, position);
            }
            holder.ll_agress.setVisibility(View.GONE);
            holder.ll_record.setVisibility(View.GONE);
            holder.rl_longonclik.setVisibility(View.VISIBLE);
        } else {// 系统消息
            setTextView(holder.tv_time_one, data.getDate());
            holder1.iv_read.setVisibility(View.GONE);
            holder.iv_message_type
                    .setImageResource(R.drawable.message_system_icon);
            holder.ll_agress.setVisibility(View.VISIBLE);

            // Type 4: the wording depends on whether the current user is the message's member.
            // When the member is someone else, the member's mobile number is included.
            if (data.getType() == 4) {
                // 自己申请关注
                if (data.getMemberId() == App.getCurrentUser().getId()) {
                    holder.tv_content.setText(String.format(mContext.getString(R.string.message_apply_attention),
                                    data.getImei()));
                } else {
                    // 别人申请关注
                    holder.tv_content.setText(String.format(mContext.getString(R.string.message_apply_attention_byphone),
                                    data.getMemberMobile(), data.getImei()));
                }
                // State 0 shows Agree and Refuse only to a user other than the member; state 1
                // shows the agreed label and -1 the refused label. Any other state leaves the
                // buttons as the reused row had them.
                if (data.getState().intValue() == 0) {
                    // 自己申请的状态为未处理
                    if (data.getMemberId() == App.getCurrentUser().getId()) {
                        holder.btnAgree.setVisibility(View.GONE);
                        holder.btnRefuse.setVisibility(View.GONE);
                        holder.btnAccept.setVisibility(View.GONE);
                        holder.btnIgnore.setVisibility(View.GONE);
                        holder.btnIsAgree.setVisibility(View.GONE);
                        holder.btnIsAccept.setVisibility(View.GONE);
                        holder.btnIsRefuse.setVisibility(View.GONE);
                        holder.btnIsIgnore.setVisibility(View.GONE);
                        holder.ll_record.setVisibility(View.GONE);
                        holder.rl_longonclik.setVisibility(View.VISIBLE);
                    } else {
                        // 别人的申请关注消息，可以同意拒绝
                        holder.btnAgree.setVisibility(View.VISIBLE);
                        holder.btnRefuse.setVisibility(View.VISIBLE);
                        holder.btnAccept.setVisibility(View.GONE);
                        holder.btnIgnore.setVisibility(View.GONE);
                        holder.btnIsAgree.setVisibility(View.GONE);
                        holder.btnIsAccept.setVisibility(View.GONE);
                        holder.btnIsRefuse.setVisibility(View.GONE);
                        holder.btnIsIgnore.setVisibility(View.GONE);
                        holder.ll_record.setVisibility(View.GONE);
                        holder.rl_longonclik.setVisibility(View.VISIBLE);
                    }
                } else if (data.getState().intValue() == 1) {
                    holder.btnAgree.setVisibility(View.GONE);
                    holder.btnRefuse.setVisibility(View.GONE);
                    holder.btnAccept.setVisibility(View.GONE);
                    holder.btnIgnore.setVisibility(View.GONE);
                    holder.btnIsAgree.setVisibility(View.VISIBLE);
                    holder.btnIsAccept.setVisibility(View.GONE);
                    holder.btnIsRefuse.setVisibility(View.GONE);
                    holder.btnIsIgnore.setVisibility(View.GONE);
                    holder.ll_record.setVisibility(View.GONE);
                    holder.rl_longonclik.setVisibility(View.VISIBLE);
                } else if (data.getState().intValue() == -1) {
                    holder.btnAgree.setVisibility(View.GONE);
                    holder.btnRefuse.setVisibility(View.GONE);
                    holder.btnAccept.setVisibility(View.GONE);
                    holder.btnIgnore.setVisibility(View.GONE);
                    holder.btnIsAgree.setVisibility(View.GONE);
                    holder.btnIsAccept.setVisibility(View.GONE);
                    holder.btnIsRefuse.setVisibility(View.VISIBLE);
                    holder.btnIsIgnore.setVisibility(View.GONE);
                    holder.ll_record.setVisibility(View.GONE);
                    holder.rl_longonclik.setVisibility(View.VISIBLE);
                }
            }
            // 别人申请关注的消息
            else if (data.getType() == 5) {
                // Type 5 compares the admin id with the current user; the result picks both the
                // wording and, further down, whether the accepted label appears.
                boolean isSelfImei = data.getAdminId() == App.getCurrentUser().getId();

                if (isSelfImei) {
                    // 别人申请关注自己管理的手机的通知
                    holder.tv_content.setText(String.format(mContext.getString(R.string.message_phone_apply_other_attention),
                                    CommonUtils.respaceJtoA(data.getAdminMobile()),
                                    CommonUtils.respaceJtoA(data.getMemberMobile()), data.getImei())
                            );
                } else {
                    // 自己管理的手机申请关注别的管理员
                    holder.tv_content.setText(String.format(mContext.getString(R.string.message_phone_apply_attention),
                                 CommonUtils.respaceJtoA(data.getAdminMobile()),  data.getImei())
                            );
                }
                // With state 0, only a non-admin viewer gets Accept and Ignore; the admin sees no
                // buttons.
                if (data.getState().intValue() == 0) {

                    if (data.getAdminId() == App.getCurrentUser().getId()) {
                        // 他人的手机申请关注自己的手机，不需要处理
                        holder.btnAgree.setVisibility(View.GONE);
                        holder.btnRefuse.setVisibility(View.GONE);
                        holder.btnAccept.setVisibility(View.GONE);
                        holder.btnIgnore.setVisibility(View.GONE);
                        holder.btnIsAgree.setVisibility(View.GONE);
                        holder.btnIsAccept.setVisibility(View.GONE);
                        holder.btnIsRefuse.setVisibility(View.GONE);
                        holder.btnIsIgnore.setVisibility(View.GONE);
                        holder.ll_record.setVisibility(View.GONE);
                        holder.rl_longonclik.setVisibility(View.VISIBLE);

                    } else {
                        // 自己的手机申请关注别人的手机
                        holder.btnAgree.setVisibility(View.GONE);
                        holder.btnRefuse.setVisibility(View.GONE);
                        holder.btnAccept.setVisibility(View.VISIBLE);
                        holder.btnIgnore.setVisibility(View.VISIBLE);
                        holder.btnIsAgree.setVisibility(View.GONE);
                        holder.btnIsAccept.setVisibility(View.GONE);
                        holder.btnIsRefuse.setVisibility(View.GONE);
                        holder.btnIsIgnore.setVisibility(View.GONE);
                        holder.ll_record.setVisibility(View.GONE);
                        holder.rl_longonclik.setVisibility(View.VISIBLE);
                    }
                } else if (data.getState().intValue() == 1) {
                    holder.btnAgree.setVisibility(View.GONE);
                    holder.btnRefuse.setVisibility(View.GONE);
                    holder.btnAccept.setVisibility(View.GONE);
                    holder.btnIgnore.setVisibility(View.GONE);
                    holder.btnIsAgree.setVisibility(View.GONE);
                    if (isSelfImei) {

                        holder.btnIsAccept.setVisibility(View.GONE);
                    } else {
                        holder.btnIsAccept.setVisibility(View.VISIBLE);
                    }

                    holder.btnIsRefuse.setVisibility(View.GONE);
                    holder.btnIsIgnore.setVisibility(View.GONE);
                    holder.ll_record.setVisibility(View.GONE);
                    holder.rl_longonclik.setVisibility(View.VISIBLE);
                } else if (data.getState().intValue() == -1) {
                    holder.btnAgree.setVisibility(View.GONE);
                    holder.btnRefuse.setVisibility(View.GONE);
                    holder.btnAccept.setVisibility(View.GONE);
                    holder.btnIgnore.setVisibility(View.GONE);
                    holder.btnIsAgree.setVisibility(View.GONE);
                    holder.btnIsAccept.setVisibility(View.GONE);
                    holder.btnIsRefuse.setVisibility(View.GONE);
                    holder.btnIsIgnore.setVisibility(View.VISIBLE);
                    holder.ll_record.setVisibility(View.GONE);
                    holder.rl_longonclik.setVisibility(View.VISIBLE);
                }
            } else {

                // Types 1 and 2 have their own strings; every remaining system type uses the fence
                // string. All three fill in the member's mobile, and no buttons are shown.
                if (data.getType() == 1) {
                    holder.tv_content.setText(String.format(mContext.getString(R.string.message_electricity_shortage),
                                    data.getMemberMobile())
                           );
                } else if (data.getType() == 2) {
                    holder.tv_content.setText(String.format(mContext.getString(R.string.message_is_charging), data.getMemberMobile())
                           );
                } else {
                    holder.tv_content.setText(String.format(mContext.getString(R.string.message_Beyond_the_fence),
                                    data.getMemberMobile())
                            );
                }

                holder.btnAgree.setVisibility(View.GONE);
                holder.btnRefuse.setVisibility(View.GONE);
                holder.btnAccept.setVisibility(View.GONE);
                holder.btnIgnore.setVisibility(View.GONE);
                holder.btnIsAgree.setVisibility(View.GONE);
                holder.btnIsAccept.setVisibility(View.GONE);
                holder.btnIsRefuse.setVisibility(View.GONE);
                holder.btnIsIgnore.setVisibility(View.GONE);
                holder.ll_record.setVisibility(View.GONE);
                holder.rl_longonclik.setVisibility(View.VISIBLE);

            }
        }

        // A tap while the delete icon is showing only hides the icon. Otherwise it stops the
        // previous row's animation, starts this row's animation, plays the recording and marks the
        // message read in "push_record".
        holder.ll_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (holder1.iv_delete.getVisibility() == View.VISIBLE) {
                    holder1.iv_delete.setVisibility(View.GONE);
                } else {
                    if (adPlaying != null) {
                        adPlaying.stop();
                        holder1.iv_record_to_play
                                .setImageResource(R.drawable.record_play_1);
                    }
                    holder1.iv_record_to_play.setImageResource(R.drawable.record_play);
                    adPlaying = (AnimationDrawable) holder1.iv_record_to_play
                            .getDrawable();
                    adPlaying.start();
                    // Setting the listener again replaces the one left by an earlier row, so only
                    // the row played last gets its icon reset when playback completes.
                    mediaPlayer
                            .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    adPlaying.stop();
                                    holder1.iv_record_to_play
                                            .setImageResource(R.drawable.record_play_1);
                                }
                            });

                    // playRecord returns false only after one of its caught exceptions; the toast
                    // helper then stops the animation.
                    if (!playRecord(data, holder1.iv_record_to_play)) {
                        ToastFileEorrer();
                    }
                    // Only the database row is marked read here; the list item's isRead is left
                    // unchanged.
                    if (data.getIsRead()==0) {
                        DBAdapter db = new DBAdapter(mContext);
                        db.open();
                        db.updateIsRead("push_record", data);
                        db.close();
                    }
                }
            }
        });

        // The play icon runs the same sequence as the record area, but without checking the delete
        // icon first.
        holder.iv_record_to_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (adPlaying != null) {
                    adPlaying.stop();
                    holder1.iv_record_to_play
                            .setImageResource(R.drawable.record_play_1);
                }

                holder1.iv_record_to_play.setImageResource(R.drawable.record_play);
                adPlaying = (AnimationDrawable) holder1.iv_record_to_play
                        .getDrawable();
                adPlaying.start();
                mediaPlayer
                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                adPlaying.stop();
                                holder1.iv_record_to_play
                                        .setImageResource(R.drawable.record_play_1);
                            }
                        });

                if (!playRecord(data, holder1.iv_record_to_play)) {
                    ToastFileEorrer();
                }
                if (data.getIsRead()==0) {
                    DBAdapter db = new DBAdapter(mContext);
                    db.open();
                    db.updateIsRead("push_record", data);
                    db.close();
                }
            }
        });

        // Agree sends the member id, IMEI and message id. On a "1" code it swaps in the agreed
        // label, opens MainActivity with isinit true, stores state 1, and finishes the current
        // activity.
        holder.btnAgree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mDailog.setMessage(R.string.loading);
                mDailog.show();
                SWHttpApi.agreeApply(new BaseApi.Callback() {

                    @Override
                    public void onSuccess(Object result, int apiInt, Object tag) {

                        // "1".equals(...) keeps a null code from throwing; a null code counts as
                        // failure.
                        ReturnBean<String> rb = (ReturnBean<String>) result;
                        if ("1".equals(rb.getCode())) {

                            holder1.btnAgree.setVisibility(View.GONE);
                            holder1.btnRefuse.setVisibility(View.GONE);
                            holder1.btnAccept.setVisibility(View.GONE);
                            holder1.btnIgnore.setVisibility(View.GONE);
                            holder1.btnIsAgree.setVisibility(View.VISIBLE);
                            holder1.btnIsAccept.setVisibility(View.GONE);
                            holder1.btnIsRefuse.setVisibility(View.GONE);
                            holder1.btnIsIgnore.setVisibility(View.GONE);

                            Toast.makeText(mContext, mContext.getString(R.string.message_operation_success),
                                    Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(activity, MainActivity.class);
                            intent.putExtra("isinit", true);
                            activity.startActivity(intent);

                            // This runs after startActivity and before finish, so the database
                            // holds state 1 by the time this screen closes.
                            updateSystem(data, position, 1);

                            activity.finish();

                        } else {
                            Toast.makeText(mContext,mContext.getString(R.string.message_operation_failed),
                                    Toast.LENGTH_SHORT).show();
                        }

                        // The dialog is dismissed on success and on a failing code alike;
                        // onFailure dismisses it separately.
                        mDailog.dismiss();
                    }

                    @Override
                    public void onStart(int apiInt, Object tag) {

                    }

                    @Override
                    public void onLoading(long count, long current, int apiInt,
                                          Object tag) {

                    }

                    @Override
                    public void onFailure(int error, int apiInt, Object tag) {
                        mDailog.dismiss();
                        Toast.makeText(mContext, mContext.getString(R.string.message_operation_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                }, String.valueOf(data.getMemberId()), data.getImei(),
                        String.valueOf(data.getMessageId()));
            }
        });

        // Accept calls the same agreeApply endpoint as Agree. It also sets the "refresh_holder"
        // preference to true and shows the accepted label, but stays on this screen.
        holder.btnAccept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mDailog.setMessage(R.string.loading);
                mDailog.show();
                SWHttpApi.agreeApply(new BaseApi.Callback() {

                    @Override
                    public void onSuccess(Object result, int apiInt, Object tag) {

                        ReturnBean<String> rb = (ReturnBean<String>) result;
                        if ("1".equals(rb.getCode())) {
                            PrefsWrapper pw = new PrefsWrapper(mContext);
                            pw.setValue("refresh_holder", true);
                            pw.close();

                            holder1.btnAgree.setVisibility(View.GONE);
                            holder1.btnRefuse.setVisibility(View.GONE);
                            holder1.btnAccept.setVisibility(View.GONE);
                            holder1.btnIgnore.setVisibility(View.GONE);
                            holder1.btnIsAgree.setVisibility(View.GONE);
                            holder1.btnIsAccept.setVisibility(View.VISIBLE);
                            holder1.btnIsRefuse.setVisibility(View.GONE);
                            holder1.btnIsIgnore.setVisibility(View.GONE);

                            Toast.makeText(mContext, mContext.getString(R.string.message_operation_success),
                                    Toast.LENGTH_SHORT).show();

                            updateSystem(data, position, 1);

                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.message_operation_failed),
                                    Toast.LENGTH_SHORT).show();
                        }

                        mDailog.dismiss();
                    }

                    @Override
                    public void onStart(int apiInt, Object tag) {

                    }

                    @Override
                    public void onLoading(long count, long current, int apiInt,
                                          Object tag) {

                    }

                    @Override
                    public void onFailure(int error, int apiInt, Object tag) {
                        mDailog.dismiss();
                        Toast.makeText(mContext, mContext.getString(R.string.message_operation_failed),
                                Toast.LENGTH_SHORT).show();

                    }
                }, String.valueOf(data.getMemberId()), data.getImei(),
                        String.valueOf(data.getMessageId()));
            }
        });

        // Refuse sends only the message id. On a "1" code it shows the refused label and stores
        // state -1.
        holder.btnRefuse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mDailog.setMessage(R.string.loading);
                mDailog.show();
                SWHttpApi.refuseApply(new BaseApi.Callback() {

                    @Override
                    public void onStart(int apiInt, Object tag) {

                    }

                    @Override
                    public void onSuccess(Object result, int apiInt, Object tag) {
                        ReturnBean<String> rb = (ReturnBean<String>) result;
                        if ("1".equals(rb.getCode())) {

                            holder1.btnAgree.setVisibility(View.GONE);
                            holder1.btnRefuse.setVisibility(View.GONE);
                            holder1.btnAccept.setVisibility(View.GONE);
                            holder1.btnIgnore.setVisibility(View.GONE);
                            holder1.btnIsAgree.setVisibility(View.GONE);
                            holder1.btnIsAccept.setVisibility(View.GONE);
                            holder1.btnIsRefuse.setVisibility(View.VISIBLE);
                            holder1.btnIsIgnore.setVisibility(View.GONE);
                            Toast.makeText(mContext, mContext.getString(R.string.message_operation_success),
                                    Toast.LENGTH_SHORT).show();

                            updateSystem(data, position, -1);

                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.message_operation_failed),
                                    Toast.LENGTH_SHORT).show();
                        }
                        mDailog.dismiss();
                    }

                    @Override
                    public void onLoading(long count, long current, int apiInt,
                                          Object tag) {

                    }

                    @Override
                    public void onFailure(int error, int apiInt, Object tag) {
                        mDailog.dismiss();
                        Toast.makeText(mContext, mContext.getString(R.string.message_operation_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                }, String.valueOf(data.getMessageId()));

            }
        });

        // Ignore calls the same refuseApply endpoint and stores the same -1 state as Refuse; the
        // two differ only in which label is shown.
        holder.btnIgnore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mDailog.setMessage(R.string.loading);
                mDailog.show();
                SWHttpApi.refuseApply(new BaseApi.Callback() {

                    @Override
                    public void onStart(int apiInt, Object tag) {

                    }

                    @Override
                    public void onSuccess(Object result, int apiInt, Object tag) {
                        ReturnBean<String> rb = (ReturnBean<String>) result;
                        if ("1".equals(rb.getCode())) {

                            holder1.btnAgree.setVisibility(View.GONE);
                            holder1.btnRefuse.setVisibility(View.GONE);
                            holder1.btnAccept.setVisibility(View.GONE);
                            holder1.btnIgnore.setVisibility(View.GONE);
                            holder1.btnIsAgree.setVisibility(View.GONE);
                            holder1.btnIsAccept.setVisibility(View.GONE);
                            holder1.btnIsRefuse.setVisibility(View.GONE);
                            holder1.btnIsIgnore.setVisibility(View.VISIBLE);
                            Toast.makeText(mContext, mContext.getString(R.string.message_operation_success),
                                    Toast.LENGTH_SHORT).show();
                            updateSystem(data, position, -1);

                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.message_operation_failed),
                                    Toast.LENGTH_SHORT).show();

                        }
                        mDailog.dismiss();
                    }

                    @Override
                    public void onLoading(long count, long current, int apiInt,
                                          Object tag) {

                    }

                    @Override
                    public void onFailure(int error, int apiInt, Object tag) {
                        mDailog.dismiss();
                        Toast.makeText(mContext, mContext.getString(R.string.message_operation_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                }, String.valueOf(data.getMessageId()));

            }
        });
        // Hidden on each bind, so a reused row never starts with the delete icon of the message it
        // showed before.
        holder.iv_delete.setVisibility(View.GONE);

        // Both areas get a listener that holds this bind's position; the delete handler looks the
        // item up by that index later.
        holder.rl_longonclik
                .setOnLongClickListener(new OnLongClickListener(
                        holder.rl_longonclik, holder.iv_delete, position));
        holder.ll_record
                .setOnLongClickListener(new OnLongClickListener(
                        holder.ll_record, holder.iv_delete, position));

        // A tap hides a visible delete icon first. Otherwise, only types 14, 12, 15, 20 and 17
        // open the map through startInfo; type 13 and system messages do nothing.
        holder.rl_longonclik.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (holder1.iv_delete.getVisibility() == View.VISIBLE) {
                    holder1.iv_delete.setVisibility(View.GONE);
                } else {
                    if (data.getType() == 14 || data.getType() == 12
                            || data.getType() == 15
                            || data.getType() == 20
                            || data.getType() == 17) {
                        startInfo(position);
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * 更新数据库及列表中消息的处理状态：0未处理，1通过，-1拒绝
     */

    private void updateSystem(PushMessageData currentMsg, int position,
                              int value) {

        // The database is updated first, then the in-memory item. The list is redrawn, because
        // the callers' row may have been reused for another message meanwhile.
        DBAdapter dbAdapter = new DBAdapter(mContext);
        dbAdapter.open();
        // Agree and Accept pass 1, Refuse and Ignore pass -1. The same value is written to the
        // list item, so the state branches in getView pick the matching label on redraw.
        dbAdapter.updateSystemMessage(currentMsg, value);
        dbAdapter.close();
        currentMsg.setState(value);
        notifyDataSetChanged();
    }

    /**
     * Written by playRecord and read by onSuccess. A second play started before a download
     * finishes replaces it, so onSuccess plays whichever path was set last.
     */
    String localPath;

    /**
     * The url is the file host plus the tape url, and the local name is the text after the last
     * "/": for example "a/b/c.amr" becomes "Voice/c.amr" under CommonUtils.getDir. A cached file
     * is played at once. Otherwise a download is started with this adapter as callback, and true
     * is returned before any sound plays.
     */
    private boolean playRecord(PushMessageData bean, final ImageView image) {
        try {
            String netPath = App.REAL_FILE_HOST + bean.getTapeurl();
            // When the tape url adds nothing to the host, a download-failed toast is shown and the
            // animation is stopped.
            if (netPath.equals(App.REAL_FILE_HOST)) {
                ToastUtil.toastShort(mContext,mContext.getString(R.string.message_download_failed));
                adPlaying.stop();
                image.setImageResource(R.drawable.record_play_1);
            }
            String fileName = netPath.substring(
                    netPath.lastIndexOf("/") + 1, netPath.length());
            localPath = CommonUtils.getDir(mContext) + "Voice/"
                    + fileName;
            // reset puts the shared player back into its idle state, which setDataSource requires
            // after any earlier playback.
            mediaPlayer.reset();
            File file = new File(localPath);
            if (file.exists()) {
                mediaPlayer.setDataSource(localPath);
                // prepare runs synchronously on the calling thread before start.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } else {
                file = new File(localPath);
                // Playback continues in onSuccess, or onFailure reports the error, depending on
                // the download result.
                FileApi.downloadFile(MessageAdapter.this, netPath, localPath);
            }
            return true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            image.setImageResource(R.drawable.record_play_1);
        } catch (SecurityException e) {
            e.printStackTrace();
            image.setImageResource(R.drawable.record_play_1);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            image.setImageResource(R.drawable.record_play_1);
        } catch (IOException e) {
            e.printStackTrace();
            image.setImageResource(R.drawable.record_play_1);
        }
        return false;
    }

    /**
     * The coordinate strings are scaled by one million and truncated to int, so "12.5" becomes
     * 12500000. A result of 0 on either axis shows the coordinate toast instead of opening the
     * map. The read flag is handled afterwards, whether or not the map opened.
     */
    private void startInfo(int postion) {
        PushMessageData bean = lists.get(postion);
        int lon = (int) (Double.parseDouble(bean.getLongitude()) * 1E6);
        int lat = (int) (Double.parseDouble(bean.getLatitude()) * 1E6);

        if (lon == 0 || lat == 0) {
            ToastUtil.toastShort(mContext, mContext.getString(R.string.coordinate_info));
        } else {
            Intent intent = new Intent();
            intent.setClass(mContext, PushMsgDetailGoogleMapActivity.class);
            intent.putExtra("longitude",
                    lon);
            intent.putExtra("latitude",
                    lat);
            mContext.startActivity(intent);
        }

        String tabName = null;

        // Maps the message type to the database table whose read flag is updated.
        switch (bean.getType()) {
            case 12:
                tabName = "push_position";
                break;
            case 17:
                tabName = "push_electric";
                break;
            case 15:
                tabName = "push_range";
                break;
            case 14:
                tabName = "push_sos";
                break;
            default:
                break;
        }
        // Unlike the record handlers, this updates both the database and the list item, then
        // redraws so the unread dot disappears.
        if (bean.getIsRead()==0) {
            DBAdapter db = new DBAdapter(mContext);
            db.open();
            db.updateIsRead(tabName, bean);
            lists.get(postion).setIsRead(1);
            notifyDataSetChanged();
            db.close();
        }
    }

    /**
     * Deletes from the database by type, then removes the item by index and redraws, so every
     * later item moves up one position.
     */
    private void deleteMsg(PushMessageData data, int type, int position) {

        DBAdapter db = new DBAdapter(mContext);
        db.open();
        db.delPushMsg(data, type);
        db.close();
        lists.remove(position);
        this.notifyDataSetChanged();

    }

    /**
     * For this adapter's own callback download progress produces no message; a failed download
     * stops the animation and says so.
     */
    @Override
    public void onLoading(long count, long current, int apiInt, Object tag) {

    }

    /**
     * Download start needs no action here; the animation was already started by the row handler.
     */
    @Override
    public void onStart(int apiInt, Object tag) {

    }

    /**
     * The download-failure toast is shown and the current animation stopped; the row icon keeps
     * its animated drawable.
     */
    @Override
    public void onFailure(int error, int apiInt, Object tag) {
        ToastUtil.toastShort(mContext, mContext.getString(R.string.message_download_failed));
        adPlaying.stop();
    }

    /**
     * 录音文件下载完成后播放
     */
    @Override
    public void onSuccess(Object result, int apiInt, Object tag) {
        // The player was reset in playRecord before the download began, so setDataSource here is
        // called while it is idle.
        try {
            mediaPlayer.setDataSource(localPath);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            ToastFileEorrer();
        } catch (SecurityException e) {
            e.printStackTrace();
            ToastFileEorrer();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            ToastFileEorrer();
        } catch (IOException e) {
            e.printStackTrace();
            ToastFileEorrer();
        }
    }

    /**
     * Shows the play-error string and stops the current row animation; both playRecord callers and
     * onSuccess use it.
     */
    private void ToastFileEorrer() {
        ToastUtil.toastShort(mContext, mContext.getString(R.string.paly_erreor));
        adPlaying.stop();
    }

    /**
     * Captures the position at bind time, and the delete handler takes the item at that index when
     * tapped.
     */
    private class OnLongClickListener implements
            View.OnLongClickListener {
        /**
         * The view is stored here but not read by onLongClick.
         */
        View view;
        ImageView iv_delete;
        int position;

        public OnLongClickListener(View view, ImageView iv_delete, int position) {
            this.view = view;
            this.iv_delete = iv_delete;
            this.position = position;
        }

        @Override
        public boolean onLongClick(View arg0) {
            // Each long click shows the delete icon and installs a new delete handler on it.
            // Returning true consumes the event, so the row's click handler does not fire for the
            // same press.
            if (iv_delete.getVisibility() == View.GONE) {
                iv_delete.setVisibility(View.VISIBLE);
            }

            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The item is taken now, as an earlier delete may shift the list before the
                    // reply comes.
                    final PushMessageData item = lists.get(position);
                    // The six location and record types are deleted through delPushMessage with
                    // the id as a string; every other type goes through delMsgList with the raw
                    // id.
                    if (lists.get(position).getType() != 14
                            && lists.get(position).getType() != 12
                            && lists.get(position).getType() != 17
                            && lists.get(position).getType() != 13
                            && lists.get(position).getType() != 20
                            && lists.get(position).getType() != 15) {
                        SWHttpApi.delMsgList(
                                new BaseApi.Callback() {
                                    @Override
                                    public void onSuccess(Object result, int apiInt, Object tag) {
                                        // The dialog opened in onStart is closed before the reply
                                        // code is checked.
                                        mDailog.dismiss();
                                        DeleteReturnBean<String> rb = (DeleteReturnBean<String>) result;
                                        if ("1".equals(rb.getCode())) {
                                            DBAdapter
                                                    db = new DBAdapter(mContext);
                                            db.open();
                                            db.deleteSystemMessage(item);
                                            db.close();
                                            // The item is removed by reference rather than by
                                            // index, so the right message goes even if the list
                                            // shifted while the request was running.
                                            lists.remove(item);
                                            notifyDataSetChanged();
                                        } else {
                                            // A failing code shows the message text that the
                                            // server returned.
                                            ToastUtil.toastShort(mContext, rb.getMessage());
                                        }
                                    }

                                    @Override
                                    public void onStart(int apiInt, Object tag) {
                                        mDailog.setMessage(mContext.getString(R.string.zzsc));
                                        mDailog.show();
                                    }

                                    @Override
                                    public void onLoading(long count, long current,
                                                          int apiInt, Object tag) {
                                    }

                                    @Override
                                    public void onFailure(int error, int apiInt, Object tag) {
                                        // A transport failure only closes the dialog; the icon and
                                        // the item stay as they were.
                                        mDailog.dismiss();
                                    }
                                }, lists.get(position).getMessageId());

                    } else {
                        SWHttpApi.delPushMessage(
                                new BaseApi.Callback() {
                                    @Override
                                    public void onSuccess(Object result, int apiInt, Object tag) {
                                        mDailog.dismiss();
                                        ReturnBean<String> rb = (ReturnBean<String>) result;
                                        if ("1".equals(rb.getCode())) {
                                            DBAdapter db = new DBAdapter(mContext);
                                            db.open();
                                            // Location and record messages are deleted with
                                            // delPushMessageDatas, not deleteSystemMessage as the
                                            // branch above does.
                                            db.delPushMessageDatas(item);
                                            db.close();
                                            lists.remove(item);
                                            notifyDataSetChanged();
                                        } else {
                                            ToastUtil.toastShort(mContext, rb.getMessage());
                                        }
                                    }

                                    @Override
                                    public void onStart(int apiInt, Object tag) {
                                        mDailog.setMessage(mContext.getString(R.string.zzsc));
                                        mDailog.show();
                                    }

                                    @Override
                                    public void onLoading(long count, long current,
                                                          int apiInt, Object tag) {
                                    }

                                    @Override
                                    public void onFailure(int error, int apiInt, Object tag) {
                                        mDailog.dismiss();
                                    }
                                }, lists.get(position).getMessageId() + "");
                    }

                }
            });
            return true;
        }
    }
}
