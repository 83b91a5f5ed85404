/*
 * Checks the statistics the platform sends to the test server, found by filtering
 * server.statEvents() on an event name and one parameter's value. The first test sends an install
 * referrer before the game starts and grants the requested permissions. It expects the referrer
 * only with the first open action, later referrers to be sent on their own, and a game action to
 * arrive. The second test enables SdkConfig.statEnabled, hands the bound connection a StatService,
 * and follows the lifecycle events and the heartbeat log across pause, service restart and an
 * immediate destroy.
 */
package com.velvatro.ap.worldbattle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;

import com.cocos.helper.RGAndroidCocosHelper;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.controller.SdkConfig;
import com.galvolin.engine.log.LifeCycleItem;
import com.galvolin.engine.log.LifeCycleLogDatabase;
import com.galvolin.entity.User;
import com.galvolin.service.StatService;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Statistics: open action with the install referrer, game actions, the StatService lifecycle log. */
public class StatisticsTest extends AppTest {

    @After
    public void statsOff() {
        // statEnabled is static and the second test sets it, so it is turned off again after each
        // test.
        SdkConfig.statEnabled = false;
    }

    /** The statistics events of a kind that carry the given parameter value. */
    private List<JSONObject> events(String event, String key, String value) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject e : server.statEvents()) {
            // optString returns an empty string for a missing key, so an event without the key
            // matches only an empty value.
            if (event.equals(e.optString("event")) && value.equals(e.optString(key))) {
                found.add(e);
            }
        }
        return found;
    }

    private static void installReferrer(Application app, String referrer) {
        // The referrer is sent URL-encoded. The events are matched in decoded form, with %3D as =
        // and %26 as &.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
    }

    @Test
    public void referrerGoesOutOnceWithTheOpenActionAndGameActionsAreSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the store's broadcast comes before the platform runs: the referrer is kept
        installReferrer(app, "utm_source%3Dstore%26utm_campaign%3Dt3-open");
        // Idling the main looper delivers the broadcast before the game starts.
        shadowOf(Looper.getMainLooper()).idle();
        AppActivity game = startGame();

        // the player grants the permissions the init asked for: the device id and the open action follow
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so every requested
        // permission is reported as granted.
        int[] granted = new int[asked.requestedPermissions.length];
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        JSONObject open = await(() -> {
            List<JSONObject> opens = events("pingback", "android_referrer", "utm_source=store&utm_campaign=t3-open");
            return opens.isEmpty() ? null : opens.get(0);
        });
        assertEquals("2", open.getString("action"));
        // This records the open actions counted so far, so the extra sendOpenAction shows up as
        // the count rising by exactly one.
        int opens = events("pingback", "action", "2").size();
        GalvolinController.getInstance().sendOpenAction();
        await(() -> events("pingback", "action", "2").size() == opens + 1);
        // After the second open action, the early referrer still appears in exactly one event,
        // which shows it went out only once.
        assertEquals(1, events("pingback", "android_referrer", "utm_source=store&utm_campaign=t3-open").size());

        // once the platform runs, a referrer is sent as it comes
        installReferrer(app, "utm_source%3Dstore%26utm_campaign%3Dt3-later");
        await(() -> events("install_referrer", "referrer", "utm_source=store&utm_campaign=t3-later").size() == 1);

        // The detail map arrives as a JSON string in event_detail, so it is read back with a
        // second JSONObject.
        GalvolinPlatform.getInstance().sendActionInfo("t3-7001", "level_up", Collections.singletonMap("level", "12"));
        JSONObject action = await(() -> {
            List<JSONObject> actions = events("action", "event_detail_id", "t3-7001");
            return actions.isEmpty() ? null : actions.get(0);
        });
        assertEquals("level_up", action.getString("event_type"));
        assertEquals("12", new JSONObject(action.getString("event_detail")).getString("level"));
    }

    @Test
    public void statServiceLogsHeartbeatsAndReportsTheLifecycle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkConfig.statEnabled = true;
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        // The test logs in through the baidu platform login so that the lifecycle events carry a
        // user id.
        RGAndroidCocosHelper.PFLogin("baidu");
        User user = await(() -> GalvolinController.getInstance().getUserSession().getActiveUser());
        String uid = user.getUserId();

        // the system connects the stat service the init bound
        List<ServiceConnection> bound = shadowOf(app).getBoundServiceConnections();
        // Exactly one connection is expected: the one the init bound for the stat service.
        assertEquals(1, bound.size());
        Intent intent = new Intent(app, StatService.class);
        ServiceController<StatService> first = Robolectric.buildService(StatService.class, intent).create();
        // The test acts as the system here: it creates the service and passes the service's binder
        // to the bound connection.
        bound.get(0).onServiceConnected(new ComponentName(app, StatService.class), first.get().onBind(intent));
        await(() -> events("lifecycle", "type", "onCreate").stream().anyMatch(e -> uid.equals(e.optString("user_id")))
                && events("lifecycle", "type", "onResume").stream().anyMatch(e -> uid.equals(e.optString("user_id"))));
        LifeCycleLogDatabase log = new LifeCycleLogDatabase(app);
        LifeCycleItem heartbeat = await(() -> log.queryLatest());
        // The newest row of the lifecycle log is the heartbeat. Its stored type is "hearbeat", and
        // it carries the user id.
        assertEquals("hearbeat", heartbeat.getType());
        assertEquals(uid, heartbeat.get("user_id"));

        game.pause();
        await(() -> events("lifecycle", "type", "onPause").stream().anyMatch(e -> uid.equals(e.optString("user_id"))));
        game.resume();

        // the next session's service reports the end of this one at its last heartbeat
        first.destroy();
        Robolectric.buildService(StatService.class, intent).create();
        // The end of the earlier session is matched by the last heartbeat's timestamp in seconds,
        // compared as a string with the event's timestamp.
        String end = String.valueOf(heartbeat.getTimestampSeconds());
        await(() -> events("lifecycle", "timestamp", end).stream().anyMatch(e -> "onDestory".equals(e.optString("type"))));
        log.close();

        // a service destroyed before its log thread has started its work
        Robolectric.buildService(StatService.class, intent).create().destroy();
    }
}
