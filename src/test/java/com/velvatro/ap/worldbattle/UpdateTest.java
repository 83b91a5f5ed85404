/*
 * Runs the platform init's update check against the test server. With the server stopped the check
 * fails and shows a retry dialog; a restarted server then offers a newer version, and accepting it
 * starts DownloadService. The test acts as the download manager through the QueuedDownloads
 * shadow, setting the queued request's sizes and status and reading the progress texts. It then
 * sends the completion broadcast and checks the install intent and the file that the provider
 * serves. noUpdate resets the version code after the test.
 */
package com.velvatro.ap.worldbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.OpenableColumns;
import android.widget.TextView;

import com.galvolin.service.DownloadService;
import com.galvolin.utils.GalvolinString;
import com.galvolin.utils.TR;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import platformserver.PlatformServer;

/** The update check of the platform init: retry after a failure, update dialog, download, install. */
@Config(shadows = UpdateTest.QueuedDownloads.class)
public class UpdateTest extends AppTest {

    /**
     * Android's download manager: a request is queued as pending and its cursor reads the sizes as
     * ints too (Robolectric's leaves status 0 and reads only the status as an int).
     */
    @Implements(DownloadManager.class)
    public static class QueuedDownloads extends ShadowDownloadManager {
        /**
         * This holds the id of the last queued request. It is static so the test can look up that
         * request and name it in the completion broadcast.
         */
        static long lastId;

        @Implementation
        @Override
        protected long enqueue(DownloadManager.Request request) {
            lastId = super.enqueue(request);
            ((ShadowRequest) Shadow.extract(request)).setStatus(DownloadManager.STATUS_PENDING);
            return lastId;
        }

        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            // Only these four columns are copied, in this order.
            String[] columns = {"status", "bytes_so_far", "total_size", "local_uri"};
            MatrixCursor rows = new MatrixCursor(columns);
            Cursor c = super.query(query);
            for (boolean row = c.moveToFirst(); row; row = c.moveToNext()) {
                // The values go into a MatrixCursor, which converts them on read, so the sizes
                // stored as longs can also be read with getInt.
                rows.addRow(new Object[] {c.getInt(c.getColumnIndex(columns[0])), c.getLong(c.getColumnIndex(columns[1])),
                        c.getLong(c.getColumnIndex(columns[2])), c.getString(c.getColumnIndex(columns[3]))});
            }
            // The original cursor is closed once copied, and the caller receives the copy.
            c.close();
            return rows;
        }
    }

    @After
    public void noUpdate() {
        // Setting the version code back to 0 means no update is offered after this test.
        server.updateVersionCode = 0;
    }

    private static AlertDialog awaitAlert(String title) throws Exception {
        return await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // The dialog is returned only while it is the latest one, is showing, and has this
            // title. Otherwise the result is null and the wait continues.
            return d != null && d.isShowing() && title.contentEquals(shadowOf(d).getTitle()) ? d : null;
        });
    }

    private static String progress(int id) {
        TextView text = ShadowDialog.getLatestDialog().findViewById(id);
        // When the latest dialog lacks this view, an empty text is returned, so a wait on its text
        // keeps going.
        return text == null ? "" : text.getText().toString();
    }

    @Test
    public void failedCheckRetriesThenUpdateDownloadsAndOpensTheApk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server is stopped before the game starts, so the init's update check fails and shows
        // the failed dialog.
        server.stop();
        startGame();
        AlertDialog failed = awaitAlert(GalvolinString.update_check_title_failed);
        assertEquals(GalvolinString.update_check_content_failed, shadowOf(failed).getMessage().toString());

        // A new server is assigned to the test's server field and given the update offer before
        // the retry click.
        server = PlatformServer.start("e6b2f3d1a9c84b57");
        server.updateVersionCode = 19091700;
        server.updateVersionName = "1.9.1";
        server.updateDownloadUrl = "https://server1001-service.sdk.example/download/worldbattle_1.9.1.apk";
        // The positive button retries the check, which now finds the update.
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog update = awaitAlert(app.getString(TR.string.gg_check_update));
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent start = await(() -> shadowOf(app).getNextStartedService());
        assertEquals(server.updateDownloadUrl, start.getStringExtra("download_url"));
        // The service is started by hand with the intent the update dialog started, which carries
        // the download url.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, start)
                .create().startCommand(0, 1);

        // the system's download manager fetches the queued request into its destination
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest queued = Shadow.extract(
                ((ShadowDownloadManager) Shadow.extract(manager)).getRequest(QueuedDownloads.lastId));
        byte[] apk;
        // The package bytes are fetched from the queued request's address. These bytes are later
        // written as the finished download.
        try (InputStream in = new URL(queued.getUri().toString()).openStream()) {
            apk = in.readAllBytes();
        }
        // This sets the download halfway: 25480192 of 50960384 bytes shows 50%. In MB of 1048576
        // bytes, the values 24.299 and 48.599 show as 24.29MB / 48.59MB, cut to two decimal
        // places.
        queued.setTotalSize(50960384);
        queued.setBytesSoFar(50960384 / 2);
        queued.setStatus(DownloadManager.STATUS_RUNNING);
        await(() -> progress(TR.id.gg_download_progress_text).equals("50%"));
        assertEquals("24.29MB / 48.59MB", progress(TR.id.gg_download_total));
        // The real size and file are set before success, so the finished download matches the
        // fetched bytes.
        queued.setTotalSize(apk.length);
        Files.write(new File(queued.getDestination().getPath()).toPath(), apk);
        queued.setBytesSoFar(apk.length);
        queued.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        await(() -> progress(TR.id.gg_download_progress_text).equals("100%"));
        // Once the download has succeeded, the service stops itself.
        assertTrue(await(() -> shadowOf(service.get()).isStoppedBySelf()));

        // The system's completion broadcast, naming the queued id, is what leads to the install.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, QueuedDownloads.lastId));
        Intent install = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is offered through the app's file provider under its download path, not as a
        // plain file path.
        assertEquals("content://com.velvatro.ap.worldbattle.fileProvider/download/worldbattle_1.9.1.apk",
                install.getData().toString());
        // the installer reads the downloaded package through the provider
        try (Cursor shared = app.getContentResolver().query(install.getData(), null, null, null, null)) {
            // The provider's size column must equal the fetched byte count, so the file it serves
            // is the one that was written.
            assertTrue(shared.moveToFirst());
            assertEquals(apk.length, shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}
