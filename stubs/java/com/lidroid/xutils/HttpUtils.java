// Stand-in for the xUtils library class com.lidroid.xutils.HttpUtils: starts each request as an
// HttpHandler. There is no response cache, so no request is answered from one.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class HttpUtils {

    private int timeout = 15000;

    public HttpUtils configTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    /** No response is ever cached here, so there is no expiry to keep. */
    public HttpUtils configCurrentHttpCacheExpiry(long currentHttpCacheExpiry) {
        return this;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
            RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>(method, url, params, callBack, timeout, null);
        handler.start();
        return handler;
    }

    /** Saves the body of a GET of url to the file target; the result is that File. */
    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<File>(HttpRequest.HttpMethod.GET, url, null, callBack,
                timeout, target);
        handler.start();
        return handler;
    }
}
