// Stand-in for the xUtils library class com.lidroid.xutils.BitmapUtils: shows the loading drawable,
// loads a file path or an http(s) URL on a background thread and hands the result over on the
// main thread. Without a callback the bitmap (or the failed drawable) is put into the view.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.util.LogUtils;

import java.io.InputStream;
import java.net.URL;

public class BitmapUtils {

    /**
     * The context is ignored and no memory or disk cache is kept, unlike xUtils, so every display
     * loads the image again.
     */
    public BitmapUtils(Context context) {
    }

    public <T extends View> void display(T container, String uri, BitmapDisplayConfig config) {
        display(container, uri, config, new BitmapLoadCallBack<T>() {
            @Override
            public void onLoadCompleted(T container, String uri, Bitmap bitmap,
                    BitmapDisplayConfig config, BitmapLoadFrom from) {
                setDrawable(container, new BitmapDrawable(container.getResources(), bitmap));
            }

            @Override
            public void onLoadFailed(T container, String uri, Drawable drawable) {
                setDrawable(container, drawable);
            }
        });
    }

    public <T extends View> void display(final T container, final String uri,
            final BitmapDisplayConfig config, final BitmapLoadCallBack<T> callBack) {
        if (TextUtils.isEmpty(uri)) {
            callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
            return;
        }
        setDrawable(container, config.getLoadingDrawable());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            // The source is always URI here because nothing is cached, while
                            // xUtils also reports hits from its memory and disk caches.
                            callBack.onLoadCompleted(container, uri, bitmap, config, BitmapLoadFrom.URI);
                        } else {
                            callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap load(String uri) {
        if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
            return BitmapFactory.decodeFile(uri);
        }
        try {
            InputStream in = new URL(uri).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LogUtils.e("load " + uri + ": " + e);
            return null;
        }
    }

    private static void setDrawable(View container, Drawable drawable) {
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(drawable);
        } else {
            container.setBackground(drawable);
        }
    }
}
