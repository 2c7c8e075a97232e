/*
 * Every data change clears the inner row and asks the adapter for fresh views, with no recycling.
 * The adapter is watched through a single observer, which moves with each setAdapter call.
 */
package com.brasavel.capsule.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Horizontally scrolling row of an adapter's views. The row is rebuilt whenever the adapter's
 * data changes; the item views handle their own clicks.
 */
public class HorizontalListView extends HorizontalScrollView {

    private LinearLayout row;
    private ListAdapter adapter;
    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // A HorizontalScrollView takes a single child, so every item goes into row.
        addView(row);
    }

    public void setAdapter(ListAdapter adapter) {
        // Without this, changes in the old adapter would keep rebuilding this row.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // adapter must not be null.
        adapter.registerDataSetObserver(observer);
        fillRow();
    }

    private void fillRow() {
        row.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // convertView is always null, so the adapter builds a new view for every item on each
            // rebuild.
            row.addView(adapter.getView(i, null, row));
        }
    }
}
