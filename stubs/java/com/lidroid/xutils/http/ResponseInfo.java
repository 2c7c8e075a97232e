// Stand-in for the xUtils library class com.lidroid.xutils.http.ResponseInfo.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
