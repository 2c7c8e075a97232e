/*
 * Wraps one shared xUtils HttpUtils client and adapts its string callbacks to the Callback
 * interface. StringCallback carries an API key and an optional tag. On success it asks ApiInt for
 * that key's Gson Type and hands Callback.onSuccess either the parsed bean or the raw body; on
 * failure it forwards the exception code.
 */
package com.brasavel.capsule.support.http;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.brasavel.capsule.support.utils.JsonUtil;

import java.lang.reflect.Type;

public class BaseApi {

    /**
     * 100 * 100 = 10000, handed to configTimeout on the shared client.
     */
    private static final int TIMEOUT = 100 * 100;

    private static HttpUtils httpUtils;

    /**
     * Builds the client once, on first call, with cache expiry set to 0, and returns the same
     * instance afterwards.
     */
    protected static HttpUtils getHttp() {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
            httpUtils.configTimeout(TIMEOUT);
            httpUtils.configCurrentHttpCacheExpiry(0L);
        }
        return httpUtils;
    }

    protected static class StringCallback extends RequestCallBack<String> {
        private Callback callback;
        private int apiInt;
        private Object tag;

        public StringCallback(Callback callback, int apiInt) {
            this.callback = callback;
            this.apiInt = apiInt;
        }

        /**
         * The tag is passed back untouched to every Callback method; the two-argument form leaves
         * it null.
         */
        public StringCallback(Callback callback, int apiInt, Object tag) {
            this(callback, apiInt);
            this.tag = tag;
        }

        @Override
        public void onFailure(HttpException he, String msg) {
            LogUtils.e("Failed:" + he.getExceptionCode() + "Msg:" + msg);
            callback.onFailure(he.getExceptionCode(), apiInt, tag);
        }

        @Override
        public void onSuccess(ResponseInfo<String> info) {
            // Only the length is logged; responses can carry login tokens
            LogUtils.i("onSuccess:" + (info.result == null ? 0 : info.result.length()));
            Type type = ApiInt.getApiType(apiInt);
            LogUtils.i("onSuccess Type:" + type);
            // A null Type, as for DOWN_FILE, sends the unparsed response string to onSuccess.
            if (type != null)
                callback.onSuccess(JsonUtil.toBean(info.result, type), apiInt, tag);
            else
                callback.onSuccess(info.result, apiInt, tag);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            callback.onLoading(total, current, apiInt, tag);
        }

        @Override
        public void onStart() {
            callback.onStart(apiInt, tag);
        }
    }

    public interface Callback {
        public void onStart(int apiInt, Object tag);

        public void onLoading(long total, long current, int apiInt, Object tag);

        public void onSuccess(Object obj, int apiInt, Object tag);

        public void onFailure(int code, int apiInt, Object tag);
    }

}
