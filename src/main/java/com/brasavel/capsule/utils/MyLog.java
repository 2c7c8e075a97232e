package com.brasavel.capsule.utils;

import android.util.Log;

public class MyLog {

    /**
     * Logs t under the simple class name of tag.
     */
    public static void e(Object tag, Throwable t) {
        Log.e(tag.getClass().getSimpleName(), String.valueOf(t), t);
    }
}
