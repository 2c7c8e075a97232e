/*
 * Static helpers that show short toasts from a string, a resource ID, or several resource IDs; the
 * private constructor keeps the class from being instantiated.
 */
package com.brasavel.capsule.support.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    private ToastUtil() {}

    public static final void toastShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
    
    public static final void toastShort(Context context, int msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Resource strings are joined with no separator, and passing no IDs gives an empty toast; a
     * call with exactly one int matches the single-int overload instead.
     */
    public static final void toastShort(Context context, int... str) {
        String msg = "";
        for (int i=0; i < str.length; i++) {
            int id = str[i];
            msg += context.getString(id);
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

}
