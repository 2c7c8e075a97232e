// Stand-in for the xUtils library class com.lidroid.xutils.util.LogUtils: writes to android.util.Log.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "LogUtils";

    public static void d(String content) {
        Log.d(TAG, content);
    }

    public static void e(String content) {
        Log.e(TAG, content);
    }

    public static void i(String content) {
        Log.i(TAG, content);
    }
}
