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
    protected File getFilePath(long j, DownloadManager downloadManager) {
        File file;
        DownloadManager.Query filterById = new DownloadManager.Query().setFilterById(j);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(filterById);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            if (Build.VERSION.SDK_INT < 24) {
                String string = cursor.getString(cursor.getColumnIndex("local_filename"));
                Debug.e("getFilePath", string);
                file = new File(string);
            } else {
                String string2 = cursor.getString(cursor.getColumnIndex("local_uri"));
                Debug.e("getFilePath", string2);
                file = new File(Uri.parse(string2).getPath());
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
        Intent intent = new Intent("android.intent.action.VIEW");
        if (Build.VERSION.SDK_INT < 24) {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(268435456);
        } else {
            intent.setFlags(268435456 | 1);
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long longExtra = intent.getLongExtra("extra_download_id", -1L);
        if (longExtra == context.getSharedPreferences("download_id", 0).getLong("download_id", 0L)) {
            File filePath = getFilePath(longExtra, (DownloadManager) context.getSystemService("download"));
            if (filePath != null) {
                openApkFile(filePath, context);
            }
        }
    }
}
