// Stand-in for JPush's cn.jpush.android.api.JPushInterface: keeps the stopped state, alias and
// tags, and acknowledges a change (code 0) later on the main thread.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

    private static boolean stopped;
    private static String alias;
    private static Set<String> tags;

    public static synchronized boolean isPushStopped(Context context) {
        return stopped;
    }

    public static synchronized void resumePush(Context context) {
        stopped = false;
    }

    // A null alias or null tags leave the kept value as it is; "" clears the alias.
    public static synchronized void setAliasAndTags(Context context, String newAlias,
            Set<String> newTags, final TagAliasCallback callback) {
        if (newAlias != null) {
            alias = newAlias;
        }
        if (newTags != null) {
            tags = newTags;
        }
        final String keptAlias = alias;
        final Set<String> keptTags = tags;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, keptAlias, keptTags);
            }
        });
    }

    /** For the host: the alias kept now. */
    public static synchronized String getAlias() {
        return alias;
    }
}
