package com.brasavel.capsule.utils;

import com.brasavel.capsule.push.PushMessageData;

import java.util.Comparator;

/**
 * Newest first by date text ("yyyy-MM-dd HH:mm:ss"); messages without a date go last.
 */
public class PushMessageComparator implements Comparator<PushMessageData> {

    @Override
    public int compare(PushMessageData lhs, PushMessageData rhs) {
        String l = lhs.getDate() == null ? "" : lhs.getDate();
        String r = rhs.getDate() == null ? "" : rhs.getDate();
        return r.compareTo(l);
    }
}
