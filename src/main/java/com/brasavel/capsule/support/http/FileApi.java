/*
 * Wraps the shared HTTP client's download so that its events reach a BaseApi.Callback. Each event
 * is tagged ApiInt.DOWN_FILE and carries a null last argument. The target's parent directory is
 * made first, and then the client writes the file to targetPath. The handler the client returns is
 * passed back to the caller unchanged.
 */
package com.brasavel.capsule.support.http;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * File downloads, reported to a BaseApi.Callback under ApiInt.DOWN_FILE.
 */
public class FileApi {

    /**
     * Downloads url to targetPath, creating its directory. onSuccess gets the saved File.
     */
    public static HttpHandler<File> downloadFile(final BaseApi.Callback callback, String url,
            String targetPath) {
        // getParentFile returns null for a bare file name with no directory, which makes this line
        // throw. mkdirs returning false, as it does when the directory already exists, is ignored.
        new File(targetPath).getParentFile().mkdirs();
        return BaseApi.getHttp().download(url, targetPath, new RequestCallBack<File>() {
            @Override
            public void onStart() {
                callback.onStart(ApiInt.DOWN_FILE, null);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Progress is passed on as total then current bytes; the isUploading flag is
                // dropped.
                callback.onLoading(total, current, ApiInt.DOWN_FILE, null);
            }

            @Override
            public void onSuccess(ResponseInfo<File> info) {
                callback.onSuccess(info.result, ApiInt.DOWN_FILE, null);
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                // Only the exception's code reaches the callback; the failure message text is not
                // passed on.
                callback.onFailure(e.getExceptionCode(), ApiInt.DOWN_FILE, null);
            }
        });
    }
}
