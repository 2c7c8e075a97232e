/*
 * Binds each SecurityZoneBean from the list given at construction to a row showing its address,
 * hour range and rail name, with a head icon and a check box that both reflect whether the zone is
 * open. Tapping the check box shows a progress HUD and sends operateSecurityZone for the current
 * holder with the opposite open value, using the adapter itself as the callback. On success a
 * toast appears only when the returned code is "1", but the owning SecurityZoneListActivity is
 * asked to reload its list in every success case, and the HUD is dismissed. On failure only the
 * HUD is dismissed. The adapter never edits the list itself, so a row's new state comes only
 * through the parent's reload.
 */
package com.brasavel.capsule.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.it.capsule.R;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.bean.json.SecurityZoneBean;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.ui.SecurityZoneListActivity;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;

import java.util.List;

public class SecurityZoneListAdapter extends BaseAdapter implements BaseApi.Callback {

    private List<SecurityZoneBean> list;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Holds only the HUD from the latest click; onSuccess and onFailure dismiss whatever this
     * field holds when the reply arrives.
     */
    private ZProgressHUD hud;
    /**
     * Set to this in the constructor so the anonymous click listener can hand the adapter to
     * SWHttpApi as the reply handler.
     */
    private BaseApi.Callback callBack;
    /**
     * Used after each successful reply to reload the zone list.
     */
    SecurityZoneListActivity parent;

    public SecurityZoneListAdapter(Context context,
            List<SecurityZoneBean> list, SecurityZoneListActivity parent) {
        this.list = list;
        this.parent=parent;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.callBack = this;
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.ac_security_zone_list_item, null);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.name = (TextView) convertView
                    .findViewById(R.id.security_item_name);
            holder.address = (TextView) convertView
                    .findViewById(R.id.security_item_address);
            holder.relation = (TextView) convertView
                    .findViewById(R.id.security_item_relation);
            holder.radius = (TextView) convertView
                    .findViewById(R.id.security_item_radius);
            holder.head = (ImageView) convertView
                    .findViewById(R.id.security_user_head_image);
            holder.check = (CheckBox) convertView.findViewById(R.id.item_check);
            convertView.setTag(holder);
        }

        final SecurityZoneBean item = list.get(position);
        // The name and address views both show the zone's address.
        holder.name.setText(item.getAddress());
        holder.address.setText(item.getAddress());
        // Joins the two hour values with "--"; for example, start "08:00" and end "18:00" show as
        // "08:00--18:00".
        holder.relation.setText(item.getStartHours() + "--" + item.getEndHours());
        holder.radius.setText(item.getRailName());
        final String barrierId = item.getBarrierId();
        // Checked only when open is exactly 1; any other value shows unchecked.
        holder.check.setChecked(item.getOpen() == 1);
        // The holder is read once per bind and captured by the listener, so the id sent and the
        // admin flag are those current at bind time.
        final HolderBean bean = App.getHolder(this.context);
        holder.check.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hud = new ZProgressHUD(context);
                hud.setMessage(R.string.sos_seting);
                hud.show();
                // toggle the zone's current open state
                int open = 0;
                // An open value of 0 requests 1; any other value, including 1, requests 0.
                open = item.getOpen() == 0 ? 1 : 0;
                String holderId = bean.getHolderId() + "";
                SWHttpApi.operateSecurityZone(callBack, holderId, barrierId,
                        open);
            }
        });
        // Only a holder with isAdmin 1 sees the check box; GONE also removes it from the layout,
        // so other users cannot toggle zones.
        if (bean.getIsAdmin() == 1) {
            holder.check.setVisibility(View.VISIBLE);
        } else {
            holder.check.setVisibility(View.GONE);
        }
        // Follows the same rule as the check box: open 1 shows the normal icon, and any other
        // value shows the closed one.
        holder.head.setImageResource(item.getOpen() == 1 ? R.drawable.security_item_icon:R.drawable.security_item_icon_close);
        return convertView;
    }

    class ViewHolder {
        public TextView name = null;
        public ImageView head = null;
        public TextView address = null;
        public TextView relation = null;
        public TextView radius = null;
        public CheckBox check = null;
    }

    @Override
    public void onLoading(long count, long current, int apiInt, Object tag) {
    }

    @Override
    public void onStart(int apiInt, Object tag) {

    }

    @Override
    public void onFailure(int error, int apiInt, Object tag) {
        hud.dismiss();
    }

    @Override
    public void onSuccess(Object data, int apiInt, Object tag) {
        // The reply data is cast to ReturnBean, and only the code "1" earns the success toast.
        if ("1".equals((((ReturnBean) data).getCode()))) {
            Toast.makeText(context, R.string.sos_set_succeed,
                    Toast.LENGTH_SHORT).show();
        } 
        // Reloads whatever the code, so the list shows the server's state even when the toggle was
        // not accepted.
        parent.getListData(true);
        hud.dismiss();
    }

}
