package com.brasavel.capsule.ui.widget;

/**
 * Items of a WheelView.
 */
public interface WheelAdapter {

    int getItemsCount();

    String getItem(int index);
}
