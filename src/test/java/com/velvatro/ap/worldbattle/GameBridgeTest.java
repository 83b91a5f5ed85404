/*
 * Calls the static RGAndroidCocosHelper methods that the game's JavaScript uses and checks their
 * answers. Those answers come either as return values or as script strings recorded by
 * Cocos2dxJavascriptJavaBridge. Most tests start the game, clear the recorded scripts before a
 * call, and then wait through script() for the callback they expect. The tests cover device and
 * store values, platforms this build lacks, paid orders that are resent until consumed, role info
 * and launch, deep links, local pushes, the fast-line probe, and the clipboard, social-page, chat
 * and analytics calls.
 */
package com.velvatro.ap.worldbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.gamesdk.BDGameSDK;
import com.cocos.helper.RGAndroidCocosHelper;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.manager.UserManager;
import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/** The static calls the game's JavaScript makes on RGAndroidCocosHelper, after the start. */
public class GameBridgeTest extends AppTest {

    private static String script(String text) throws Exception {
        // Hands awaitScript a limit of 50 on each try and lets await wait until a script
        // containing the text is recorded.
        return await(() -> Cocos2dxJavascriptJavaBridge.awaitScript(text, 50));
    }

    @Test
    public void valueCallsAnswerFromAppDeviceAndProductList() throws Exception {
        AppActivity game = startGame();
        // Cleared first so that the script found next is the one this GetDeviceID call produced.
        Cocos2dxJavascriptJavaBridge.clearScripts();
        RGAndroidCocosHelper.GetDeviceID();
        String first = script("js_rgGetDeviceId");
        // Splitting on double quotes makes index 3 the text inside the second quoted argument: for
        // f("a","b") the pieces are f(, a, the comma, b and ); so index 3 is b.
        String id = first.split("\"")[3];
        assertFalse(id.isEmpty());
        Cocos2dxJavascriptJavaBridge.clearScripts();
        RGAndroidCocosHelper.GetDeviceID();
        // A second call must produce exactly the same script, so the ID stays the same across
        // calls.
        assertEquals(first, script("js_rgGetDeviceId"));

        assertEquals("1.9.0", RGAndroidCocosHelper.GetVersionName());
        assertEquals("tianci", RGAndroidCocosHelper.GetChannelId());
        assertEquals("apptianci", RGAndroidCocosHelper.GetPlatformSID());
        assertEquals("6.00", RGAndroidCocosHelper.GetStorePriceById("diamond_60"));
        // An empty product ID is priced as an empty string rather than failing.
        assertEquals("", RGAndroidCocosHelper.GetStorePriceById(""));
        assertEquals("CNY", RGAndroidCocosHelper.GetStoreCurrentyCode());
        assertTrue(RGAndroidCocosHelper.GetReleaseState());
        assertTrue(RGAndroidCocosHelper.IsInChina());
        assertEquals(Locale.getDefault().getCountry(), RGAndroidCocosHelper.GetDeviceCountry());
        assertEquals(Locale.getDefault().getLanguage(), RGAndroidCocosHelper.GetDeviceLanguage());
        String appsFlyerId = RGAndroidCocosHelper.GetAppsflyerDeviceId();
        assertFalse(appsFlyerId.isEmpty());
        assertEquals(appsFlyerId, RGAndroidCocosHelper.GetAppsflyerDeviceId());
        // The GAID can start out empty and be filled in later, so the test waits for a non-empty
        // value and then expects it to stay the same.
        String gaid = await(() -> RGAndroidCocosHelper.GetGaid().isEmpty() ? null : RGAndroidCocosHelper.GetGaid());
        assertEquals(gaid, RGAndroidCocosHelper.GetGaid());
        assertEquals("placeholder-umeng-appkey", UMConfigure.appkey);
        // GetAndroidId reads the secure setting when it is called, so the value written here is
        // the one it returns.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertEquals("a1b2c3d4e5f60718", RGAndroidCocosHelper.GetAndroidId());
        assertEquals("", RGAndroidCocosHelper.GetAppPushToken());
        // Answers false until a light sensor is added to the shadow SensorManager.
        assertFalse(RGAndroidCocosHelper.HasLightSensorManager());
        shadowOf((SensorManager) game.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        assertTrue(RGAndroidCocosHelper.HasLightSensorManager());
    }

    @Test
    public void platformsThisBuildLacksAnswerNoAndFailure() throws Exception {
        startGame();
        Cocos2dxJavascriptJavaBridge.clearScripts();
        // None of the login or share platforms is loaded, so every capability check answers false.
        assertFalse(RGAndroidCocosHelper.needGuestLogin());
        assertFalse(RGAndroidCocosHelper.IsGuestUser());
        assertFalse(RGAndroidCocosHelper.CanWxLogin());
        assertFalse(RGAndroidCocosHelper.CanQQLogin());
        assertFalse(RGAndroidCocosHelper.CanPFLogin("nosuch"));
        assertFalse(RGAndroidCocosHelper.CanPFShare("nosuch"));
        RGAndroidCocosHelper.GetWXCode();
        // A missing platform still answers through the callback, with the result failed, an empty
        // code and a reason that names the platform.
        assertTrue(script("js_wxLoginResultCallback").contains("\"failed\",'',\"unsupported platform appwx\""));
        RGAndroidCocosHelper.GetQQCode();
        assertTrue(script("js_pfLoginResultCallback").contains("\"failed\",'',\"unsupported platform appqq\""));
        // Cleared because GetQQCode also answered through js_pfLoginResultCallback, and script()
        // could otherwise match that earlier script.
        Cocos2dxJavascriptJavaBridge.clearScripts();
        RGAndroidCocosHelper.GetPFCode("nosuch");
        assertTrue(script("js_pfLoginResultCallback").contains("unsupported platform nosuch"));
        // no share screen for a platform that isn't loaded
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the activities the start opened
        }
        RGAndroidCocosHelper.PFShare("nosuch", "title", "content", "https://example.com");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void paidOrderIsResentUntilTheGameConsumesIt() throws Exception {
        AppActivity game = startGame();
        BaiduChannelTest.baiduLogin();
        // An empty item ID gives a failed result that still reports the game order ID.
        RGAndroidCocosHelper.Pay("", "g-bad", "", 1, "role-1", "");
        assertTrue(script("js_PayCallBack").contains("\"result\":\"failed\",\"gameOrderId\":\"g-bad\""));
        // the result is a string between single quotes: an apostrophe in it is escaped
        Cocos2dxJavascriptJavaBridge.clearScripts();
        RGAndroidCocosHelper.Pay("knight's_shield", "g-bad", "", 1, "role-1", "");
        // In Java source, knight\\'s becomes knight\'s in the script, with a backslash before the
        // apostrophe, so the single-quoted JavaScript string is not cut short.
        assertTrue(script("js_PayCallBack").contains("\"itemId\":\"knight\\'s_shield\""));

        Cocos2dxJavascriptJavaBridge.clearScripts();
        // The next payment is set to succeed, which leaves order g-lost paid but not yet consumed
        // by the game.
        BDGameSDK.setNextPayResult(BDGameSDK.SUCCESS);
        RGAndroidCocosHelper.Pay("diamond_60", "g-lost", "60 diamonds", 1, "role-1", "");
        assertTrue(script("js_PayCallBack").contains("\"result\":\"success\""));
        RGAndroidCocosHelper.CheckLostOrders();
        // CheckLostOrders resends the paid, unconsumed order through js_payResendCallBack.
        assertTrue(script("js_payResendCallBack").contains("\"gameOrderId\":\"g-lost\""));

        RGAndroidCocosHelper.ConsumeGoods("g-lost");
        // ConsumeGoods removes the order from the rg_paid_orders preferences, and the test waits
        // until that preference file is empty.
        await(() -> game.getSharedPreferences("rg_paid_orders", Context.MODE_PRIVATE).getAll().isEmpty());
        Cocos2dxJavascriptJavaBridge.clearScripts();
        RGAndroidCocosHelper.CheckLostOrders();
        // With no paid order left, no resend arrives within the limit, so awaitScript returns
        // null.
        assertNull(Cocos2dxJavascriptJavaBridge.awaitScript("js_payResendCallBack", 300));
    }

    @Test
    public void roleInfoLaunchSyncAndLogoutReachTheGameAndPlatform() throws Exception {
        AppActivity game = startGame();
        ViewGroup content = game.findViewById(android.R.id.content);
        // The last child of the content view right after the start is taken as the button that
        // LaunchOver must hide.
        View fixButton = content.getChildAt(content.getChildCount() - 1);
        BaiduChannelTest.baiduLogin();

        RGAndroidCocosHelper.UploadUserInfo("7", "Hero", "", "7", 30, "1600000000", 2, "");
        UserManager.GameUserInfo role = GalvolinPlatform.getInstance().getUserManager().getGameUserInfo();
        assertEquals("Hero", role.getUsername());
        // The server ID 7 is stored with an S prefix, as the server name S7.
        assertEquals("S7", role.getServerName());
        assertEquals(30, role.getUserLevel());

        MobclickAgent.calls.clear();
        RGAndroidCocosHelper.SyncGameData("10001", "Hero", "");
        // SyncGameData signs the role ID in to MobclickAgent, which records the call as
        // signIn:10001.
        assertEquals(Arrays.asList("signIn:10001"), MobclickAgent.calls);
        RGAndroidCocosHelper.LaunchOver();
        // The test waits for the button to reach GONE, then checks that no ImageView is left in
        // the content view.
        await(() -> fixButton.getVisibility() == View.GONE);
        for (int i = 0; i < content.getChildCount(); i++) {
            assertFalse(content.getChildAt(i) instanceof ImageView);
        }

        Cocos2dxJavascriptJavaBridge.clearScripts();
        RGAndroidCocosHelper.UserLogout();
        script("js_userLogoutCallback");
        // Logout reaches both sides: the game gets its callback script and BDGameSDK drops its
        // logged-in state.
        assertFalse(BDGameSDK.isLogined());
    }

    @Test
    public void linkStartsOrReturnsToTheGameAndTheGameReadsIt() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.velvatro.ap.worldbattle://invite?code=42"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        Context app = RuntimeEnvironment.getApplication();
        // The package manager must route the custom-scheme VIEW link to AppActivity; otherwise the
        // link would not start the game.
        assertEquals(AppActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class, link).setup();
        assertEquals("com.velvatro.ap.worldbattle://invite?code=42", RGAndroidCocosHelper.GetDeepLinkData());
        // A new link that arrives while the game runs replaces the stored deep link data instead
        // of keeping the first one.
        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("com.velvatro.ap.worldbattle://gift?id=7")));
        assertEquals("com.velvatro.ap.worldbattle://gift?id=7", RGAndroidCocosHelper.GetDeepLinkData());
    }

    @Test
    public void localPushIsScheduledAndShowsItsNotification() throws Exception {
        AppActivity game = startGame();
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        RGAndroidCocosHelper.AddTimeTriggerPushWithTitle("Energy", "Energy is full", "tomorrow", 7);
        // A trigger time that is not a number schedules no alarm.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        // The trigger time is in absolute milliseconds since the epoch: now plus 3,600,000 ms,
        // which is one hour ahead.
        long at = System.currentTimeMillis() + 3600000L;
        RGAndroidCocosHelper.AddTimeTriggerPushWithTitle("Energy", "Energy is full", String.valueOf(at), 7);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(at, alarm.getTriggerAtMs());
        shadowOf(alarms).fireAlarm(alarm);
        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // Firing the alarm shows the notification under ID 7, the push ID passed to
        // AddTimeTriggerPushWithTitle.
        Notification shown = await(() -> shadowOf(notifications).getNotification(7));
        assertEquals("Energy", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Energy is full", shown.extras.getString(Notification.EXTRA_TEXT));
        // Android's NotificationManager rejects a notification without a small icon
        assertNotNull(shown.getSmallIcon());
    }

    @Test
    public void fastLineTestReportsTheFastestReachableAddress() throws Exception {
        startGame();
        String host = System.getProperty("platformserver.address");
        Cocos2dxJavascriptJavaBridge.clearScripts();
        // Of two ports on the test server, only host:443 is expected back as the fastest reachable
        // address.
        RGAndroidCocosHelper.GetFastLineHost(host + ":1," + host + ":443");
        assertTrue(script("js_findBestConnectIpCallback").endsWith("(\"android\",\"" + host + ":443\");"));
        Cocos2dxJavascriptJavaBridge.clearScripts();
        RGAndroidCocosHelper.GetFastLineHost(host + ":1");
        // When no candidate can be reached, the callback still fires, with an empty address as its
        // second argument.
        assertTrue(script("js_findBestConnectIpCallback").endsWith("(\"android\",\"\");"));
    }

    @Test
    public void screenCallsReachClipboardSocialPageChatAndShowHide() throws Exception {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity game = controller.get();
        RGAndroidCocosHelper.CopyTopasteboard("invite-42");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Opening a social page needs the app installed: facebook is refused until its package
        // exists, and an unknown name is refused outright.
        assertFalse(RGAndroidCocosHelper.OpenSocialPage("facebook"));
        assertFalse(RGAndroidCocosHelper.OpenSocialPage("myspace"));
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(game.getPackageManager()).installPackage(facebook);
        assertTrue(RGAndroidCocosHelper.OpenSocialPage("facebook"));
        assertEquals("fb://page/100000000000001",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        RGAndroidCocosHelper.showElva("aihelp-key", "bot-1", "Hero", "10001", "vip,cn");
        Object[] chat = ELvaChatServiceSdk.shown.get(ELvaChatServiceSdk.shown.size() - 1);
        // ELvaChatServiceSdk records the arguments of each show: key, bot ID, name and user ID,
        // followed by a metadata map.
        assertEquals(Arrays.asList("aihelp-key", "bot-1", "Hero", "10001"), Arrays.asList(chat).subList(0, 4));
        HashMap<?, ?> details = (HashMap<?, ?>) ((HashMap<?, ?>) chat[4]).get("elva-custom-metadata");
        // The comma-separated tag string vip,cn arrives as a list under elva-tags inside
        // elva-custom-metadata.
        assertEquals(Arrays.asList("vip", "cn"), details.get("elva-tags"));

        MobclickAgent.calls.clear();
        MobclickAgent.eventParams.clear();
        RGAndroidCocosHelper.PostSDKEvent("tutorial_done");
        RGAndroidCocosHelper.PostLVUPEvent(5);
        assertEquals(Arrays.asList("event:tutorial_done", "event:rglevelup"), MobclickAgent.calls);
        // The level-up event is the second call, so its parameters sit at index 1 and hold level
        // 5.
        assertEquals(5, MobclickAgent.eventParams.get(1).get("level"));
        RGAndroidCocosHelper.ActiveOnShow();
        RGAndroidCocosHelper.ActiveOnHide();
        Cocos2dxJavascriptJavaBridge.clearScripts();
        // Cleared after ActiveOnShow and ActiveOnHide so that the list below holds only what the
        // pause and resume record.
        MobclickAgent.calls.clear();
        controller.pause();
        script("js_rgOnHideCallback");
        controller.resume();
        script("js_rgOnShowCallback");
        // Pause and resume produce the game's hide and show callbacks and, in that order, the
        // analytics calls onPause and onResume.
        assertEquals(Arrays.asList("onPause", "onResume"), MobclickAgent.calls);
    }
}
