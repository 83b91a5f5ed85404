/*
 * Checks the init notices that NotifyActivity pages through: a notice list is put on the test
 * server, the game started, and the notice screen opened from the activity the app starts. Swipes
 * move between pages, where a text notice shows no confirm button, a redirect notice's confirm
 * opens a browser, and a url notice shows its page in a WebView; each notice with report set is
 * reported once, however often it is shown. Further tests cover closing a notice that cannot be
 * cancelled, which finishes the game too, and rebuilding the screen from its intent, where an
 * empty list closes it at once.
 */
package com.velvatro.ap.worldbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galvolin.ui.NotifyActivity;
import com.galvolin.utils.TR;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The init notices: NotifyActivity pages them, reports each once and closes. */
public class NoticeTest extends AppTest {

    /**
     * Builds one entry of the server's notice list; the content is derived from the subject and
     * every button is labelled "Go".
     */
    private static JSONObject notice(int id, String action, String subject, String url, boolean report,
                                     boolean cancelable) throws Exception {
        return new JSONObject().put("id", id).put("subject", subject).put("content", subject + " text")
                .put("url", url).put("report", report).put("cancelable", cancelable).put("action", action)
                .put("btn_name", "Go");
    }

    /** A horizontal swipe over the pager, as the player's finger makes it. */
    private static void swipe(View pager, boolean toNext) {
        // The finger goes down, moves and lifts within 20 ms along y 20: from x 250 to 20 for the
        // next page, from 20 to 250 for the previous one.
        long t = SystemClock.uptimeMillis();
        float from = toNext ? 250 : 20;
        float to = toNext ? 20 : 250;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 20, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to, 20, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 20, 0));
    }

    private List<Integer> reported(Integer... ids) {
        // retainAll keeps only the given ids in the order they were reported, so reports from
        // other tests drop out, while a repeated report of one id would stay and be caught.
        List<Integer> mine = new ArrayList<Integer>(server.reportedEvents());
        mine.retainAll(Arrays.asList(ids));
        return mine;
    }

    private static String text(NotifyActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void noticesArePagedReportedOnceAndClosed() throws Exception {
        String page = "http://message.sdk.example/notice/303";
        server.notices.put(15, new JSONArray()
                .put(notice(301, "text", "Maintenance", "", true, true))
                .put(notice(302, "redirect", "Festival", "https://www.example.com/festival", true, true))
                .put(notice(303, "url", "News", page, false, true)));
        AppActivity game = startGame();
        NotifyActivity screen = next(NotifyActivity.class);
        View pager = screen.findViewById(TR.id.gg_vp);
        assertEquals("Maintenance", text(screen, TR.id.gg_tv_title));
        // The first notice has the text action, which shows no confirm button.
        assertEquals(View.GONE, screen.findViewById(TR.id.gg_btn_confirm).getVisibility());
        // Only the notice on screen is reported at first: one of the three.
        await(() -> reported(301, 302, 303).size() == 1);

        swipe(pager, true);
        assertEquals("Festival", text(screen, TR.id.gg_tv_title));
        screen.findViewById(TR.id.gg_btn_confirm).performClick();
        // The redirect notice's confirm starts an ACTION_VIEW intent on its url.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/festival", browser.getDataString());

        swipe(pager, true);
        WebView web = screen.findViewById(TR.id.gg_webview_notify);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The url notice makes the WebView visible and loads its url there.
        assertEquals(page, await(() -> shadowOf(web).getLastLoadedUrl()));

        swipe(pager, false);
        swipe(pager, false);
        assertEquals("Maintenance", text(screen, TR.id.gg_tv_title));
        // Going back over Festival to Maintenance brings the count to two: 303 has report set to
        // false, and 301 is not reported again.
        await(() -> reported(301, 302, 303).size() == 2);
        // The pause gives a late duplicate report time to arrive before the exact list is
        // compared.
        Thread.sleep(300);
        assertEquals(Arrays.asList(301, 302), reported(301, 302, 303));

        screen.findViewById(TR.id.gg_btn_close).performClick();
        // A cancelable notice's close finishes only the notice screen and leaves the game running.
        assertTrue(screen.isFinishing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void closingANoticeThatCannotBeCancelledLeavesTheGame() throws Exception {
        // The single notice has cancelable set to false.
        server.notices.put(15, new JSONArray().put(notice(311, "text", "Closed", "", true, false)));
        AppActivity game = startGame();
        NotifyActivity screen = next(NotifyActivity.class);
        screen.findViewById(TR.id.gg_btn_close).performClick();
        assertTrue(screen.isFinishing());
        // Closing it also finishes the game activity.
        assertTrue(game.isFinishing());
    }

    @Test
    public void aNoticeScreenBuiltAgainShowsItsNoticeAndOneWithoutNoticesCloses() throws Exception {
        server.notices.put(15, new JSONArray().put(notice(321, "text", "Again", "", false, true)));
        startGame();
        Intent intent = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The raw intent is kept so the screen can be recreated, as after a restored process, and
        // later rebuilt with other data.
        ActivityController<NotifyActivity> screen = Robolectric.buildActivity(NotifyActivity.class, intent).setup();
        // as after the process was restored
        screen.recreate();
        // After recreate the title still comes from the intent's notice.
        assertEquals("Again", text(screen.get(), TR.id.gg_tv_title));

        // With an empty "data" array the screen finishes during setup.
        intent.putExtra("data", "[]");
        assertTrue(Robolectric.buildActivity(NotifyActivity.class, intent).setup().get().isFinishing());
    }
}
