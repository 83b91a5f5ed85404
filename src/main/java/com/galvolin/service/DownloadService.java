package com.galvolin.service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

import java.io.File;

@SuppressLint({"NewApi"})
public class DownloadService extends Service {
    protected DownloadManager downloadManager;
    protected long downloadId;
    protected AlertDialog progressDialog;
    protected DownloadProgressView progressView;
    protected boolean running;

    public class DownloadProgressView {
        protected final int layoutId = TR.layout.gg_download_service_dialog;
        protected ProgressBar progressBar;
        protected TextView progressText;
        protected View rootView;
        protected TextView titleText;
        protected TextView totalText;

        public DownloadProgressView() {
            this.rootView = LayoutInflater.from(GalvolinController.getInstance().getActiveContext()).inflate(this.layoutId, null);
            this.titleText = (TextView) this.rootView.findViewById(TR.id.gg_download_title);
            this.progressBar = (ProgressBar) this.rootView.findViewById(TR.id.gg_progress_download);
            this.progressText = (TextView) this.rootView.findViewById(TR.id.gg_download_progress_text);
            this.totalText = (TextView) this.rootView.findViewById(TR.id.gg_download_total);
            this.titleText.setText(TR.string.gg_updating);
        }

        public View getView() {
            return this.rootView;
        }

        public void updateProgress(final int i, final int i2) {
            try {
                GalvolinController.getInstance().post2MainThread(new Runnable() {
                    @Override
                    public void run() {
                        DownloadProgressView.this.progressText.setText(((int) ((i * 1.0d) / i2 * 100.0d)) + "%");
                        DownloadProgressView.this.totalText.setText(DownloadService.this.formatMegabytes(i) + "MB / " + DownloadService.this.formatMegabytes(i2) + "MB");
                        DownloadProgressView.this.progressBar.setMax(i2);
                        DownloadProgressView.this.progressBar.setProgress(i);
                    }
                });
            } catch (Exception e) {
                Debug.w("DownloadService", "updatePrograss");
                Debug.w(e);
            }
        }
    }

    // returns {bytes so far, total size, status}
    private int[] queryDownloadStatus(long j) {
        DownloadManager.Query filterById = new DownloadManager.Query().setFilterById(j);
        int[] iArr = {-1, -1, 0};
        Cursor cursor = null;
        try {
            cursor = this.downloadManager.query(filterById);
            if (cursor != null && cursor.moveToFirst()) {
                iArr[0] = cursor.getInt(cursor.getColumnIndexOrThrow("bytes_so_far"));
                iArr[1] = cursor.getInt(cursor.getColumnIndexOrThrow("total_size"));
                iArr[2] = cursor.getInt(cursor.getColumnIndex("status"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return iArr;
    }

    protected File getDownloadFile(String str) {
        String str2 = Environment.getExternalStorageDirectory() + "/Download/";
        File file = new File(str2);
        if (!file.exists()) {
            file.mkdir();
        }
        String str3 = str2 + str.substring(str.lastIndexOf("/") + 1);
        File file2 = new File(str3);
        if (file2.exists()) {
            file2.delete();
        }
        return file2;
    }

    protected String formatMegabytes(int i) {
        return "" + (int) (i / 1024.0f / 1024.0f * 100.0f) / 100.0f;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        this.running = false;
        stopForeground(true);
        GalvolinController.getInstance().requestExitContext();
    }

    @Override
    public int onStartCommand(Intent intent, int i, int i2) {
        String stringExtra;
        try {
            if (!this.running) {
                this.running = true;
                stringExtra = intent.getStringExtra("download_url");
                File downloadFile = getDownloadFile(stringExtra);
                this.progressView = new DownloadProgressView();
                Context context = GalvolinController.getInstance().getContext();
                this.progressDialog = new AlertDialog.Builder(context, TR.style.tivic_dialog_activity).create();
                this.progressDialog.show();
                this.progressDialog.setContentView(this.progressView.getView());
                this.progressDialog.setCancelable(false);
                this.downloadManager = (DownloadManager) getSystemService("download");
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(stringExtra));
                request.setAllowedNetworkTypes(3);
                request.setNotificationVisibility(0);
                request.setAllowedOverRoaming(true);
                request.setVisibleInDownloadsUi(true);
                request.setDestinationUri(Uri.fromFile(downloadFile));
                this.downloadId = this.downloadManager.enqueue(request);
                SharedPreferences.Editor edit = getSharedPreferences("download_id", 0).edit();
                edit.putLong("download_id", this.downloadId);
                edit.commit();
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            while (true) {
                                int[] queryDownloadStatus = DownloadService.this.queryDownloadStatus(DownloadService.this.downloadId);
                                DownloadService.this.updateProgress(queryDownloadStatus[0], queryDownloadStatus[1]);
                                // stop once the download has failed, succeeded or can no longer be found
                                if (queryDownloadStatus[2] == 16 || queryDownloadStatus[2] == 8 || queryDownloadStatus[2] == 0) {
                                    break;
                                }
                                sleep(1000L);
                            }
                            DownloadService.this.stopSelf();
                        } catch (Exception e) {
                            Debug.w("DownloadService", "Download throws Exception : ");
                            Debug.w(e);
                            DownloadService.this.running = false;
                            DownloadService.this.stopSelf();
                        }
                    }
                }.start();
            } else {
                Debug.i("DownloadService is Running.");
            }
        } catch (Exception e) {
            Debug.w("DownloadService", "onStartCommand");
            Debug.w(e);
            stopSelf();
        }
        return super.onStartCommand(intent, i, i2);
    }

    protected void updateProgress(int i, int i2) {
        this.progressView.updateProgress(i, i2);
    }
}
