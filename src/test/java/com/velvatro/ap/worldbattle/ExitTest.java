/*
 * Drives the game-over dialog twice through Robolectric: the first ask is cancelled and must only
 * toast, and the second is confirmed and must end the process. Each GameOver call and each click
 * is followed by idling the main looper, because the dialog and the toast only appear once that
 * queued work has run.
 */
package com.velvatro.ap.worldbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;

import com.cocos.helper.RGAndroidCocosHelper;
import com.galvolin.utils.GalvolinString;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The game's game-over asks in ExitDialog; cancel toasts "Cancel", confirm ends the process. */
public class ExitTest extends NativeTest {

    @Test
    public void gameOverCancelToastsThenConfirmKillsProcess() throws Exception {
        startNative();
        assertTrue(RGAndroidCocosHelper.GameOver());
        // GameOver returns before the dialog exists, so idling runs the queued work and lets
        // getLatestAlertDialog find it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(GalvolinString.exit_title, shadowOf(asked).getMessage());
        asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cancel", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // ShadowProcess records the kill instead of ending the test JVM
        RGAndroidCocosHelper.GameOver();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A cancelled dialog is not reused: the second GameOver call builds a fresh one.
        assertNotSame(asked, again);
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Still only one toast, so confirming shows no toast of its own.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
