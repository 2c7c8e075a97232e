/*
 * A service that fetches an update package into the app's data directory with xUtils HttpUtils and
 * then hands it to the system installer. DownloadManager starts it with the URL extra. Each start
 * begins its own download to the same target file, and the success callback and the failure
 * callback both stop the service.
 */
package com.brasavel.capsule.utils;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.it.capsule.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * Downloads the new version from the extra "downloadUrl", opens the installer on it and stops.
 * App.isDownload is cleared when the download ends either way.
 */
public class DownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent.getStringExtra("downloadUrl");
        // The file name is fixed, so every download writes to the same path in the app-private
        // directory.
        String target = CommonUtils.getDir(this) + "capsule_update.apk";
        new HttpUtils().download(url, target, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                App.isDownload = false;
                Intent install = new Intent(Intent.ACTION_VIEW);
                // The installer reads the app-private file through the FileProvider's content URI.
                Uri apk = FileProvider.getUriForFile(DownloadService.this,
                        getPackageName() + ".fileprovider", responseInfo.result);
                install.setDataAndType(apk, "application/vnd.android.package-archive");
                // NEW_TASK is needed because a Service has no activity task to start into, and the
                // read grant lets the installer open the content URI.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(install);
                stopSelf();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                App.isDownload = false;
                Toast.makeText(DownloadService.this, R.string.message_download_failed,
                        Toast.LENGTH_SHORT).show();
                stopSelf();
            }
        });
        // NOT_STICKY means a killed process does not restart the service with a null intent, which
        // this method could not handle because it reads the extra directly.
        return START_NOT_STICKY;
    }
}
