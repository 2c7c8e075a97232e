/*
 * Shows a dialog announcing a newer version with the given notes. Confirming sets App.isDownload
 * and passes the URL to DownloadService, which downloads and installs it; cancel only closes the
 * dialog.
 */
package com.brasavel.capsule.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.it.capsule.R;

/**
 * 版本更新提示: shows the notes of a new version, and its update button starts DownloadService
 * with the download URL.
 */
public class DownloadManager {

    private Context mContext;
    private String downloadUrl;
    private String message;

    public DownloadManager(Context context, String downloadUrl, String message) {
        this.mContext = context;
        this.downloadUrl = downloadUrl;
        this.message = message;
    }

    /**
     * Each call builds and shows a new dialog, so mContext must be able to show a window, such as
     * an Activity.
     */
    public void showNoticeDialog() {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.set_hasnewversion)
                .setMessage(message)
                .setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before the service starts; DownloadService clears it when the
                        // download succeeds or fails.
                        App.isDownload = true;
                        Intent it = new Intent(mContext, DownloadService.class);
                        // The key must match the extra that DownloadService reads in
                        // onStartCommand.
                        it.putExtra("downloadUrl", downloadUrl);
                        mContext.startService(it);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }
}
