package com.brasavel.capsule.support.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brasavel.capsule.utils.GetPathForKit;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class Utility {

    /**
     * Builds "k1=v1&k2=v2" with URL-encoded keys and values, without a leading '?'.
     */
    public static String encodeUrl(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * File path of a picture Uri, or "" when it cannot be resolved.
     */
    public static String getPicPathFromUri(Uri uri, Activity activity) {
        String path = GetPathForKit.getPath(activity, uri);
        return path != null ? path : "";
    }

    /**
     * True when some activity can handle the intent.
     */
    public static boolean isIntentSafe(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
