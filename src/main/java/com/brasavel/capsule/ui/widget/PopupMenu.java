package com.brasavel.capsule.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.ui.adapter.HolderCapsuleAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup list of holders to switch between, half a screen high. Row ids are positions, so a
 * listener can read the holder with parent.getItemAtPosition((int) id).
 */
public class PopupMenu extends PopupWindow {

    public interface OnMenuItemClickListener {
        void onClick(PopupMenu menu, AdapterView<?> parent, View view, int index, long id);
    }

    private Context context;
    private ListView listView;
    private List<HolderBean> contentValues = new ArrayList<HolderBean>();

    public PopupMenu(Context context, int screenHeight) {
        super(context);
        this.context = context;
        listView = new ListView(context);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(screenHeight / 2);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /**
     * Fills the menu. The rows show a copy of items, so clearing getContentValues() afterwards
     * leaves the menu as it is.
     */
    public void create(List<HolderBean> items, final OnMenuItemClickListener listener) {
        contentValues = items;
        listView.setAdapter(new HolderCapsuleAdapter(context, new ArrayList<HolderBean>(items)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onClick(PopupMenu.this, parent, view, position, id);
            }
        });
    }

    /** The list the menu was created from. */
    public List<HolderBean> getContentValues() {
        return contentValues;
    }
}
