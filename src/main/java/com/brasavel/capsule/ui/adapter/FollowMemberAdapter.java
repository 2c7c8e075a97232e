/*
 * Adapter over a list of member DTOs. A null list counts as empty. Each row reuses the recycled
 * view when one is passed in, and shows the admin mark only when isAdmin equals "1".
 */
package com.brasavel.capsule.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.it.capsule.R;
import com.brasavel.capsule.bean.json.HolderMembersDto;

import java.util.List;

/**
 * The members who follow the current holder: each row shows the member's mobile, and marks the
 * administrator.
 */
public class FollowMemberAdapter extends BaseAdapter {

    private List<HolderMembersDto> list;
    private LayoutInflater inflater;

    public FollowMemberAdapter(Context context, List<HolderMembersDto> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ac_follow_member_item, null);
        }
        HolderMembersDto item = list.get(position);
        ((TextView) convertView.findViewById(R.id.follow_item_mobile))
                .setText(item.getMobile());
        // Visibility is set in both cases, because a recycled row keeps the previous row's mark.
        convertView.findViewById(R.id.follow_item_admin).setVisibility(
                "1".equals(item.getIsAdmin()) ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
