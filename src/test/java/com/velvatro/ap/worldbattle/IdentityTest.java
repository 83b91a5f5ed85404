/*
 * Starts the native game with an identity handler that records each outcome in events, then logs
 * in as a guest. It waits for the identity screen to be requested and builds that screen from the
 * request's intent. Each test fills the name and ID fields, clicks submit, and checks the toasts,
 * whether the screen finishes, and which single outcome arrived.
 */
package com.velvatro.ap.worldbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.event.handler.IdentityHandler;
import com.galvolin.network.NetworkUtil;
import com.galvolin.ui.IdentityAuthenticationActivity;
import com.galvolin.utils.GalvolinString;
import com.galvolin.utils.TR;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The anti-addiction query after login opens the identity screen; its outcome is an IdentityEvent. */
public class IdentityTest extends NativeTest {

    /**
     * Outcomes are added from the handler, which can run on a thread other than the test's, so a
     * copy-on-write list lets the test read it while it changes.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();

    @Test
    public void adultIdentityChecksInputsThenPasses() throws Exception {
        IdentityAuthenticationActivity screen = identityScreenAfterLogin();
        EditText name = screen.findViewById(TR.id.gg_et_identity_authentication_username);
        EditText id = screen.findViewById(TR.id.gg_et_identity_authentication_id);
        screen.findViewById(TR.id.gg_btn_identity_authentication).performClick();
        // Submitting with empty fields is refused with the enter-name toast before any ID check
        // runs.
        await(() -> GalvolinString.please_enter_name.equals(ShadowToast.getTextOfLatestToast()));
        name.setText("Zhang San");
        id.setText("11010119900307");
        screen.findViewById(TR.id.gg_btn_identity_authentication).performClick();
        await(() -> GalvolinString.id_card_format_error.equals(ShadowToast.getTextOfLatestToast()));
        // The 14-digit ID is rejected as badly formed: the ID field is cleared, while the name is
        // kept for a retry.
        assertEquals("", id.getText().toString());
        assertEquals("Zhang San", name.getText().toString());

        id.setText("110101199003070011");
        screen.findViewById(TR.id.gg_btn_identity_authentication).performClick();
        await(() -> screen.isFinishing());
        // An 18-digit ID with an adult birth date finishes the screen with exactly one success
        // outcome.
        assertEquals(List.of("success"), events);
    }

    @Test
    public void minorIsReportedRestrictedOnly() throws Exception {
        IdentityAuthenticationActivity screen = identityScreenAfterLogin();
        // A birth date twelve years before today, written as yyyyMMdd between the six-digit prefix
        // and the four-digit suffix, makes an 18-digit card for a minor.
        String birth = LocalDate.now().minusYears(12).format(DateTimeFormatter.BASIC_ISO_DATE);
        ((EditText) screen.findViewById(TR.id.gg_et_identity_authentication_username)).setText("Li Si");
        ((EditText) screen.findViewById(TR.id.gg_et_identity_authentication_id)).setText("110101" + birth + "0012");
        screen.findViewById(TR.id.gg_btn_identity_authentication).performClick();
        await(() -> screen.isFinishing());
        Thread.sleep(200); // a second outcome would follow at once on the query's thread
        // The list must hold minor alone; no success is reported for a restricted player.
        assertEquals(List.of("minor"), events);
    }

    @Test
    public void cardTheServerRefusesShowsItsErrorOnce() throws Exception {
        IdentityAuthenticationActivity screen = identityScreenAfterLogin();
        ((EditText) screen.findViewById(TR.id.gg_et_identity_authentication_username)).setText("Wang Wu");
        ((EditText) screen.findViewById(TR.id.gg_et_identity_authentication_id)).setText("110101" + "20991301" + "0012");
        // Reset so that the count below covers only the toasts from this submission.
        ShadowToast.reset();
        screen.findViewById(TR.id.gg_btn_identity_authentication).performClick();
        await(() -> NetworkUtil.getCommonErrorMessage(-211).equals(ShadowToast.getTextOfLatestToast()));
        Thread.sleep(200); // a second toast would follow at once
        shadowOf(Looper.getMainLooper()).idle();
        // The server's refusal, with the message NetworkUtil gives for code -211, is toasted once,
        // and the screen stays open for another try.
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(screen.isFinishing());
    }

    /** The game registers its identity handler; a new account's check, a second after login, opens the screen. */
    private IdentityAuthenticationActivity identityScreenAfterLogin() throws Exception {
        GalvolinPlatform.Identity(startNative().get(), new IdentityHandler() {
            @Override
            protected void onIdentitySuccess() {
                events.add("success");
            }

            @Override
            protected void onIdentityFailed() {
                events.add("failed");
            }

            @Override
            protected void onMinorRestricted() {
                events.add("minor");
            }
        });
        loginAsGuest();
        // Waits up to 500 ms for the identity screen's start intent after login.
        Intent check = started(IdentityAuthenticationActivity.class, Duration.ofMillis(500));
        // The screen is built from the recorded intent, so it receives whatever extras the
        // platform put into it.
        IdentityAuthenticationActivity screen = Robolectric.buildActivity(IdentityAuthenticationActivity.class, check).setup().get();
        // No outcome may arrive just from opening the screen.
        assertTrue(events.isEmpty());
        return screen;
    }
}
