/*
 * Listens for DownloadManager broadcasts and acts only on the id that DownloadService stored in
 * the "download_id" preferences. It looks up where that download was saved and opens it with the
 * package installer. Ids of other downloads are ignored.
 */
package com.galvolin.service;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.galvolin.utils.Debug;

import java.io.File;

public class GaveGameDownloadRecevier extends BroadcastReceiver {
    /**
     * Returns null when the id has no row or when the query or path parsing throws; the cursor is
     * closed on every path.
     */
    protected File getFilePath(long downloadId, DownloadManager downloadManager) {
        File file;
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // Before Android N the local file name column is read directly; that column is
                // deprecated from N onward.
                String localFilename = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                Debug.e("getFilePath", localFilename);
                file = new File(localFilename);
            } else {
                String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                Debug.e("getFilePath", localUri);
                file = new File(Uri.parse(localUri).getPath());
            }
            return file;
        } catch (Exception e) {
            Debug.w("getFilePath", "getFilePath throws Exception : ");
            Debug.w(e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    protected void openApkFile(File file, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Below N a plain file URI can be passed to another app; from N a file URI leaving the app
        // throws FileUriExposedException, so a FileProvider content URI is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority is the package name plus ".fileProvider" and must match the provider
            // declared for the app. The read grant lets the installer open the content URI.
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file), "application/vnd.android.package-archive");
        }
        // NEW_TASK is set on both paths because a receiver's context is not an activity.
        context.startActivity(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields -1 and an unset preference yields 0, so neither default can match
        // the other.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
        if (downloadId == context.getSharedPreferences("download_id", Context.MODE_PRIVATE).getLong("download_id", 0L)) {
            File apkFile = getFilePath(downloadId, (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
            if (apkFile != null) {
                openApkFile(apkFile, context);
            }
        }
    }
}
