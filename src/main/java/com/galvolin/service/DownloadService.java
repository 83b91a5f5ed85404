/*
 * Downloads one file through DownloadManager into the external Download folder, showing a
 * non-cancelable dialog titled with the updating string. A background thread polls DownloadManager
 * once a second and feeds the byte counts to the dialog until the download fails, succeeds or
 * disappears, then stops the service. The download id is saved in the "download_id" preferences,
 * where the completion receiver compares it against broadcast ids. The running flag makes a second
 * start command a no-op while a download is active. onDestroy clears the flag and asks the
 * controller to exit the context.
 */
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
    // Written once in onStartCommand before the poll thread starts, then only read by that thread.
    protected long downloadId;
    protected AlertDialog progressDialog;
    protected DownloadProgressView progressView;
    // Set on the first accepted start; cleared in onDestroy and when the poll thread fails.
    protected boolean running;

    public class DownloadProgressView {
        protected final int layoutId = TR.layout.gg_download_service_dialog;
        protected ProgressBar progressBar;
        protected TextView progressText;
        protected View rootView;
        protected TextView titleText;
        protected TextView totalText;

        public DownloadProgressView() {
            // The layout is inflated with the controller's active context and no parent; the
            // dialog adopts it later through setContentView.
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

        /**
         * Called from the poll thread, so the view changes are posted to the main thread, where
         * Android views must be touched.
         */
        public void updateProgress(final int bytesSoFar, final int totalBytes) {
            try {
                GalvolinController.getInstance().post2MainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: 5242880 of 10485760 bytes gives 0.5 * 100 = 50, shown as "50%".
                        DownloadProgressView.this.progressText.setText(((int) ((bytesSoFar * 1.0d) / totalBytes * 100.0d)) + "%");
                        DownloadProgressView.this.totalText.setText(DownloadService.this.formatMegabytes(bytesSoFar) + "MB / " + DownloadService.this.formatMegabytes(totalBytes) + "MB");
                        // The max is set before the progress because ProgressBar clamps progress
                        // to the current max, and a stale smaller max would cut the new value.
                        DownloadProgressView.this.progressBar.setMax(totalBytes);
                        DownloadProgressView.this.progressBar.setProgress(bytesSoFar);
                    }
                });
            } catch (Exception e) {
                Debug.w("DownloadService", "updatePrograss");
                Debug.w(e);
            }
        }
    }

    // returns {bytes so far, total size, status}
    private int[] queryDownloadStatus(long downloadId) {
        // Defaults of -1 bytes and status 0 stay in place when no row exists for the id. No
        // DownloadManager status constant is 0, so the poll loop reads 0 as the download having
        // vanished.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        int[] status = {-1, -1, 0};
        Cursor cursor = null;
        try {
            cursor = this.downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                status[0] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                status[1] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                status[2] = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return status;
    }

    protected File getDownloadFile(String url) {
        String downloadDirPath = Environment.getExternalStorageDirectory() + "/Download/";
        File downloadDir = new File(downloadDirPath);
        if (!downloadDir.exists()) {
            // mkdir creates only the last directory and its result is not checked.
            downloadDir.mkdir();
        }
        File downloadFile = new File(downloadDirPath + url.substring(url.lastIndexOf("/") + 1));
        // An existing file with that name is deleted so the new download starts at a fresh path.
        if (downloadFile.exists()) {
            downloadFile.delete();
        }
        return downloadFile;
    }

    protected String formatMegabytes(int bytes) {
        // Truncates to two decimals rather than rounding: 5500000 bytes / 1048576 = 5.245...,
        // times 100 gives 524.5, cast to 524, divided back gives "5.24".
        return "" + (int) (bytes / 1024.0f / 1024.0f * 100.0f) / 100.0f;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onDestroy() {
        this.running = false;
        // Removes any foreground notification; the download keeps its own DownloadManager
        // notification.
        stopForeground(true);
        GalvolinController.getInstance().requestExitContext();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String downloadUrl;
        try {
            // A start while a download is running is only logged, so repeated update requests
            // never enqueue a second download.
            if (!this.running) {
                this.running = true;
                downloadUrl = intent.getStringExtra("download_url");
                // A null intent or a missing "download_url" throws here, and the outer catch stops
                // the service.
                File downloadFile = getDownloadFile(downloadUrl);
                this.progressView = new DownloadProgressView();
                Context context = GalvolinController.getInstance().getContext();
                this.progressDialog = new AlertDialog.Builder(context, TR.style.tivic_dialog_activity).create();
                // setContentView comes after show() because AlertDialog installs its own layout
                // when first shown, which would replace a view set earlier.
                this.progressDialog.show();
                this.progressDialog.setContentView(this.progressView.getView());
                this.progressDialog.setCancelable(false);
                this.downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                request.setAllowedOverRoaming(true);
                request.setVisibleInDownloadsUi(true);
                request.setDestinationUri(Uri.fromFile(downloadFile));
                this.downloadId = this.downloadManager.enqueue(request);
                // The id is committed synchronously before polling begins, so the completion
                // broadcast can be matched against it even if it arrives quickly.
                SharedPreferences.Editor edit = getSharedPreferences("download_id", Context.MODE_PRIVATE).edit();
                edit.putLong("download_id", this.downloadId);
                edit.commit();
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            while (true) {
                                int[] status = DownloadService.this.queryDownloadStatus(DownloadService.this.downloadId);
                                // Progress is pushed before the status check, so the final byte
                                // counts are shown even on the iteration that ends the loop.
                                DownloadService.this.updateProgress(status[0], status[1]);
                                // stop once the download has failed, succeeded or can no longer be found
                                if (status[2] == DownloadManager.STATUS_FAILED || status[2] == DownloadManager.STATUS_SUCCESSFUL || status[2] == 0) {
                                    break;
                                }
                                sleep(1000L);
                            }
                            // Stopping the service leads to onDestroy, which resets running and
                            // calls requestExitContext.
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
        // The base implementation returns the default sticky start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    protected void updateProgress(int bytesSoFar, int totalBytes) {
        // progressView is assigned before the poll thread starts, so it is set whenever the thread
        // calls this.
        this.progressView.updateProgress(bytesSoFar, totalBytes);
    }
}
