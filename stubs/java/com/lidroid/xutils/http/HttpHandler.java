// Stand-in for the xUtils library class com.lidroid.xutils.http.HttpHandler: one request, made on
// a background thread with HttpURLConnection; its callback is called on the main thread.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This handler cannot be cancelled and reports no progress, while in xUtils it can be cancelled
 * and reports loading progress to the callback.
 */
public class HttpHandler<T> implements Runnable {

    private HttpRequest.HttpMethod method;
    private String url;
    private RequestParams params;
    private RequestCallBack<T> callBack;
    private int timeout;
    // When set, the body is saved to this file and the result is the File.
    private String target;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params,
            RequestCallBack<T> callBack, int timeout, String target) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.callBack = callBack;
        this.timeout = timeout;
        this.target = target;
    }

    public void start() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        // Each request gets its own thread here, while xUtils runs requests on a shared thread
        // pool with priorities.
        new Thread(this).start();
    }

    @Override
    public void run() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(method.toString());
            boolean withBody = method != HttpRequest.HttpMethod.GET;
            if (params != null) {
                params.writeTo(conn, withBody);
            } else if (withBody) {
                conn.setDoOutput(true);
                conn.getOutputStream().close();
            }
            int code = conn.getResponseCode();
            if (code >= 300) {
                String reason = conn.getResponseMessage();
                conn.disconnect();
                fail(new HttpException(code, reason), reason);
                return;
            }
            InputStream in = conn.getInputStream();
            Object result;
            try {
                if (target != null) {
                    File file = new File(target);
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    OutputStream out = new FileOutputStream(file);
                    try {
                        copy(in, out);
                    } finally {
                        out.close();
                    }
                    result = file;
                } else {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    copy(in, out);
                    result = out.toString("UTF-8");
                }
            } finally {
                in.close();
            }
            @SuppressWarnings("unchecked")
            final ResponseInfo<T> info = new ResponseInfo<T>((T) result);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(info);
                }
            });
        } catch (IOException e) {
            fail(new HttpException(e), e.toString());
        }
    }

    private void fail(final HttpException error, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
