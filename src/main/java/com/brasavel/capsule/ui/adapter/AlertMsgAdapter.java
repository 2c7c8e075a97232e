/*
 * Backs a list of alert messages that has a normal mode and an edit mode. setEdit switches the
 * mode and redraws every row. In edit mode each row gets a delete icon that removes its item from
 * the held list and refreshes. Rows show the bean's type as an image resource and its date as
 * text.
 */
package com.brasavel.capsule.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.it.capsule.R;
import com.brasavel.capsule.bean.AlertMsgBean;

import java.util.ArrayList;
import java.util.List;

public class AlertMsgAdapter extends BaseAdapter
{
    private List<AlertMsgBean> msgs;
    private LayoutInflater inflater;
    private boolean isEdit;

    public boolean isEdit()
    {
        return isEdit;
    }

    public void setEdit(boolean isEdit)
    {
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    public AlertMsgAdapter(List<AlertMsgBean> msgs,Context context)
    {
        this.inflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        if(msgs==null){
            this.msgs = new ArrayList<AlertMsgBean>();
        }else{
            this.msgs = msgs;
        }
    }
    
    public void updateData(List<AlertMsgBean> msgs)
    {
        // A null argument keeps the current list but still redraws.
        if(msgs != null)
        {
            this.msgs = msgs;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return msgs.size();
    }

    @Override
    public AlertMsgBean getItem(int position)
    {
        return msgs.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id comes from the bean's hashCode, so it is only as distinct as AlertMsgBean's
        // hashCode.
        return msgs.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final AlertMsgBean bean = getItem(position);
        View view = null;
        // A new row is inflated on every call and convertView is ignored, so each row always has
        // the layout of the current mode.
        if(isEdit){
            view = inflater.inflate(R.layout.alert_msg_edit, null);
            ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
            ivDelete.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    // This removes from the list the adapter holds, which is the caller's own list
                    // when one was given, and then redraws.
                    msgs.remove(position);
                    updateData(msgs);
                    Log.i("info", "updateData(msgs)");
                }
            });
        }else{
            view = inflater.inflate(R.layout.alert_msg_normal, null);
        }
        
        TextView tvMsgTime = (TextView) view.findViewById(R.id.tv_msg_time);
        TextView tvMsgTitle = (TextView) view.findViewById(R.id.tv_msg_title);
        TextView tvMsgContent = (TextView) view.findViewById(R.id.tv_msg_content);
        ImageView ivMsgPic = (ImageView) view.findViewById(R.id.iv_msg_pic);
        // gettype() is used directly as a drawable resource id.
        ivMsgPic.setImageResource(bean.gettype());
        tvMsgTime.setText(bean.getdate());
        
        
        return view;
    }

}
