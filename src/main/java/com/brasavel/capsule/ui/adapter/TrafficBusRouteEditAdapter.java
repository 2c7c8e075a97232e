/*
 * The filter never narrows or replaces the data. performFiltering hands back the same list, and
 * publishResults only redraws, so the rows are whatever the owner last put into that list. Each
 * row shows the name on the first line and the district on the second line of the platform's
 * two-line item.
 */
package com.brasavel.capsule.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.brasavel.capsule.bean.AutoCompeliteSearchData;

import java.util.List;

/**
 * Place suggestions for the address search box of SetSecurityZone. The list comes already
 * matched from the suggestion service, so the filter keeps all of it; picking a row puts its
 * name in the box.
 */
public class TrafficBusRouteEditAdapter extends BaseAdapter implements Filterable {

    private List<AutoCompeliteSearchData> list;
    private LayoutInflater inflater;

    public TrafficBusRouteEditAdapter(List<AutoCompeliteSearchData> list, Context context) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // list must not be null.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing parent with attachToRoot false applies the parent's layout params without
            // adding the view to it.
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        AutoCompeliteSearchData data = list.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(data.getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(data.getDistrict());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // performFiltering runs on a worker thread; here it only reads the list reference
                // and its size.
                results.values = list;
                results.count = list.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Redraws from list for any constraint, including an empty one.
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Gets an item from list; its name replaces the typed text in the box.
                return ((AutoCompeliteSearchData) resultValue).getName();
            }
        };
    }
}
