/*
 * Central singleton for an SDK running inside an Android app. The host calls preInit(Application)
 * first: it stores the application context, starts the helper libraries and collects system info.
 * Then init(config) builds the controller, which reads that context, and runs init on every
 * manager field. Other code reaches the managers, the network client, the user session and the
 * cached orders through getInstance(). The controller also runs a small state machine for a single
 * progress dialog and posts UI work to the main thread. release() notifies listeners, releases the
 * managers, unbinds the stat service and clears the singleton, after which getInstance() returns
 * null.
 */
package com.galvolin.engine.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.engine.manager.EventManager;
import com.galvolin.engine.manager.LifecycleManager;
import com.galvolin.engine.manager.impl.ActivityManagerImpl;
import com.galvolin.engine.manager.impl.EventManagerImpl;
import com.galvolin.engine.manager.impl.ExceptionManagerImpl;
import com.galvolin.engine.manager.impl.ShareManagerImpl;
import com.galvolin.engine.pingback.StatisticManager;
import com.galvolin.engine.thirdplatform.ThirdPlatformManager;
import com.galvolin.engine.track.TrackManagerImpl;
import com.galvolin.entity.Order;
import com.galvolin.event.IdentityEvent;
import com.galvolin.event.PlatformReleaseEvent;
import com.galvolin.manager.ExceptionManager;
import com.galvolin.manager.ShareManager;
import com.galvolin.manager.TrackManager;
import com.galvolin.network.AntiAddictionRequest;
import com.galvolin.network.BadgeRequest;
import com.galvolin.network.EventRequest;
import com.galvolin.network.IpInfoRequest;
import com.galvolin.network.NetworkClient;
import com.galvolin.network.NetworkClientFactory;
import com.galvolin.service.StatService;
import com.galvolin.service.GalvolinService;
import com.galvolin.ui.IdentityAuthenticationActivity;
import com.galvolin.ui.NotifyActivity;
import com.galvolin.utils.BuglyHelper;
import com.galvolin.utils.Debug;
import com.galvolin.utils.PackConfig;
import com.galvolin.utils.ResourcesUtil;
import com.galvolin.utils.TR;
import com.galvolin.utils.TalkingDataHelper;
import com.galvolin.utils.GalvolinString;
import com.galvolin.utils.VerifyUtil;
import com.galvolin.utils.XGHelper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every instance field belongs to the singleton built in init. applicationContext, systemInfo and
 * statServiceBinder are static, so they outlive release(). Of these, the context and the system
 * info are set once in preInit.
 */
public final class GalvolinController {

    /**
     * Horizontal side and vertical position, held only for callers through getShowLeft/setShowLeft
     * and getShowY/setShowY; nothing in this class reads them.
     */
    private Boolean showLeft;
    private int currentY;
    protected boolean loginSuccess = false;
    protected boolean thirdPlatform = false;
    /**
     * Length of the last badge response's data array, written on the main thread by requestBadge.
     */
    private int updateBadgeViewCount;
    /**
     * Filled in preInit; requestIpInfo later writes its ip_info field from a network callback.
     */
    private static SystemInfo systemInfo;
    /**
     * Overwritten from the run config each time a controller is constructed.
     */
    public static boolean debug;

    /**
     * Non-null only while StatService is bound; postLifeStats checks it before each use.
     */
    protected static StatService.LocalBinder statServiceBinder;

    /**
     * One static connection object, so the same instance that init binds can be passed to
     * unbindService in release.
     */
    private static ServiceConnection statServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The service went away unexpectedly, so lifecycle posts must fail fast until it
            // reconnects.
            statServiceBinder = null;
            Debug.d("StatService", "onStatServiceDisconnected");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast relies on StatService being a local service in the same process that
            // returns its LocalBinder.
            statServiceBinder = (StatService.LocalBinder) service;
            Debug.d("StatService", "onStatServiceConnected");
        }
    };

    // progress dialog
    private int progressState = 0;
    /**
     * The progress dialog's lifecycle is tracked in progressState: 0 means idle, 1 means a show
     * was requested but onShow has not fired yet, 2 means it is visible and 3 means a dismiss was
     * requested. The dialog is created lazily and nulled on dismiss, so each new show builds it
     * against the context passed in.
     */
    private Dialog progressDialog;
    /**
     * Set when close is requested while the state is 1; the onShow listener then dismisses the
     * dialog as soon as it appears.
     */
    private boolean dismissPending;
    private TextView progressText;

    private static Context applicationContext;

    private Toast toast;

    private String appId;

    private String appKey;

    private String channelId;

    private String platformId;

    private int screenOrientation;

    private Map<String, String> extraAttributeMap;

    private String appLanguage;

    /**
     * Keyed by Order.getOrderId(); it is created in the constructor and never reassigned here.
     */
    private Map<String, Order> orderCache;

    /**
     * Bound to the main looper, so post2MainThread works from any thread.
     */
    private Handler mainHandler;

    private NetworkClient client;

    private float density;

    private UserSessionManager userSession;

    private ShareManager shareManager;

    private ExceptionManager exceptionManager;

    private ActivityManagerImpl activityManager;

    private ThirdPlatformManager thirdPlatformManager;
    private StatisticManager statisticManager;
    private EventManager eventManager;
    private TrackManager trackManager;

    private static GalvolinController instance;

    /**
     * Requires applicationContext to be set already, through preInit or setApplicationContext,
     * because the density lookup dereferences it.
     */
    private GalvolinController(GalvolinRunConfig config) {
        debug = config.isDebug();
        this.appId = config.getAppId();
        this.appKey = config.getAppKey();
        this.channelId = config.getChannelId();
        this.platformId = config.getPlatformId();
        this.screenOrientation = config.getScreenOrientation();
        this.extraAttributeMap = config.getExtraAttributeMap();
        Locale locale = config.getLocale();
        // Without an explicit locale, the device's current configuration locale from the config's
        // context is used.
        if (locale == null) {
            Resources resources = config.getContext().getResources();
            Configuration configuration = resources.getConfiguration();
            locale = configuration.locale;
        }
        // Only the language code is kept, so a locale of zh_CN yields "zh".
        this.appLanguage = locale.getLanguage();
        this.density = applicationContext.getResources().getDisplayMetrics().density;
        this.orderCache = new HashMap<String, Order>();
        // Every callback posted by this class runs on this handler, so dialog and toast work never
        // touches views from a background thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.client = NetworkClientFactory.createClient();
        this.userSession = new UserSessionManager();
        this.shareManager = new ShareManagerImpl();
        this.exceptionManager = new ExceptionManagerImpl();
        this.thirdPlatformManager = new ThirdPlatformManager();
        this.activityManager = new ActivityManagerImpl();
        this.statisticManager = new StatisticManager();
        this.eventManager = new EventManagerImpl();
        this.trackManager = new TrackManagerImpl();
    }

    /**
     * Needs systemInfo from preInit; a call before then throws a NullPointerException.
     */
    protected static void putSystemUserData(Context context) {
        //GG单独定义userData
        BuglyHelper.putUserData(context, "sdkVersion", "3.0.0");
        BuglyHelper.putUserData(context, "connectType", systemInfo.connection_type);
        BuglyHelper.putUserData(context, "screenResolution", systemInfo.screen_resolution);
        BuglyHelper.putUserData(context, "osVersion", systemInfo.os_version);
    }

    /**
     * Finds the managers by reflection rather than by a fixed list, so any new field whose
     * declared type is LifecycleManager or a subtype is started automatically. A field declared
     * with an interface type counts only if that interface itself extends LifecycleManager.
     */
    private void initManagers(GalvolinRunConfig config) {
        Field[] fields = GalvolinController.class.getDeclaredFields();
        for (Field field : fields) {
            // Needed because every field here is private; static fields are read too, and the
            // instance argument is ignored for them.
            field.setAccessible(true);
            Class<?> type = field.getType();
            try {
                // asSubclass throws ClassCastException for primitive or unrelated field types, and
                // those fields are skipped.
                type.asSubclass(LifecycleManager.class);
            } catch (ClassCastException e) {
                continue;
            }
            try {
                // Reads from the static instance, so this works only after init has assigned it. A
                // null field makes manager.init throw, which the catch below logs, and the loop
                // then moves on to the next field.
                LifecycleManager manager = (LifecycleManager) field.get(instance);
                manager.init(config);
            } catch (Exception e) {
                Debug.w("Init Manager Failed : " + field.getName());
                Debug.w(e);
            }
        }
    }

    /**
     * Must run on the main thread because it inflates views; showProgressDialog calls it from a
     * posted runnable.
     */
    private void createProgressDialog(Context context) {
        progressDialog = new Dialog(context, TR.style.tivic_transparent_dialog);
        progressDialog.setContentView(TR.layout.gg_progress_dialog);
        progressText = (TextView) progressDialog.findViewById(TR.id.gg_progress_dialog_text);
        // Not cancelable, so the dialog only goes away through closeProgressDialog, which keeps
        // progressState consistent.
        progressDialog.setCancelable(false);
        progressDialog.setOnShowListener(new Dialog.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // Handles a close that arrived between the show request and the dialog actually
                // appearing: the dialog is dismissed instead of staying on screen.
                if (dismissPending) {
                    dismissPending = false;
                    dismissProgressDialog();
                    return;
                }
                progressState = 2;
            }
        });
        progressDialog.setOnDismissListener(new Dialog.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Resetting to 0 and dropping the dialog lets the next showProgressDialog create a
                // fresh dialog for its context.
                progressState = 0;
                progressDialog = null;
            }
        });
    }

    /**
     * Mirrors initManagers with the same reflective field scan, calling release on each manager. A
     * failure is logged per field so the remaining managers are still released.
     */
    private void releaseManagers() {
        Field[] fields = GalvolinController.class.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            Class<?> type = field.getType();
            try {
                type.asSubclass(LifecycleManager.class);
            } catch (ClassCastException e) {
                continue;
            }
            try {
                LifecycleManager manager = (LifecycleManager) field.get(instance);
                manager.release();
            } catch (Exception e) {
                Debug.w("Release Manager Failed : " + field.getName());
                Debug.w(e);
            }
        }
    }

    /**
     * Posted so it can be called from any thread. When a dialog exists, state 3 lasts until
     * onDismiss sets it back to 0.
     */
    private void dismissProgressDialog() {
        post2MainThread(new Runnable() {

            @Override
            public void run() {
                try {
                    progressState = 3;
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    } else {
                        // There is no dialog to dismiss, so the state goes straight back to idle,
                        // since no onDismiss callback will ever reset it.
                        progressState = 0;
                    }
                } catch (Exception e) {
                    Debug.w("Dismiss ProgressDialog throw Exception  ");
                    Debug.w(e);
                }
            }

        });
    }

    private void displayProgressDialog() {
        post2MainThread(new Runnable() {

            @Override
            public void run() {
                try {
                    progressState = 1;
                    if (progressDialog != null) {
                        progressDialog.show();
                    } else {
                        // Without a dialog no onShow will fire, so the state is reset to allow a
                        // later show.
                        progressState = 0;
                    }
                } catch (Exception e) {
                    Debug.w("Show ProgressDialog throw Exception : ");
                    Debug.w(e);
                    // A failed show, for example on a finished activity's window, leaves the
                    // dialog hidden; resetting keeps later shows from being rejected.
                    progressState = 0;
                }
            }

        });
    }

    /**
     * Removes the stored referrer so that sendOpenAction reports it only once.
     */
    private void clearReferrer() {
        SharedPreferences sharedPreferences = getApplicationContext()
                .getSharedPreferences("SevengaReferrer",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.remove("Referrer");
        // commit writes synchronously, so the removal is on disk before the open pingback is
        // built.
        edit.commit();
    }

    private String getStoredReferrer() {
        Context context = getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("SevengaReferrer",
                Context.MODE_PRIVATE);
        // Returns null when no referrer was stored, and sendOpenAction then sends no run data.
        return sharedPreferences.getString("Referrer", null);
    }

    /* ---------------------- getter or setter ---------------------- */

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Returns null, after logging an error, before init or after release, so callers must handle
     * null.
     */
    public static GalvolinController getInstance() {
        if (instance == null) {
            Debug.e("GalvolinController", "Cannot get GaveGameController instance.");
        }
        return instance;
    }

    /**
     * Call only after preInit, since the constructor and the service calls use applicationContext.
     */
    public static void init(GalvolinRunConfig config) {
        instance = new GalvolinController(config);
        // Runs after the assignment because initManagers reads the fields through the static
        // instance.
        instance.initManagers(config);
        if (SdkConfig.serviceEnabled) {
            applicationContext.startService(new Intent(applicationContext, GalvolinService.class));
        }
        // release() unbinds under the same flag, so statEnabled must not change between init and
        // release.
        if (SdkConfig.statEnabled) {
            //启动统计服务
            Intent statIntent = new Intent(applicationContext, StatService.class);
            // BIND_AUTO_CREATE creates the service if needed. statServiceBinder stays null until
            // onServiceConnected arrives asynchronously.
            applicationContext.bindService(statIntent, statServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public static void preInit(Application application) {
        // Set first because every helper below and SystemInfo take this context.
        applicationContext = application;
        PackConfig.init(application);
        // TDrap preInit方法
        TalkingDataHelper.init(applicationContext);
        BuglyHelper.init(applicationContext);
        XGHelper.init(applicationContext);
        XGHelper.registerPush(applicationContext);
        // 获取系统信息
        systemInfo = new SystemInfo(applicationContext);

        // The request completes asynchronously, while the user data written below is set right
        // away from the system info just collected.
        requestIpInfo(applicationContext);
        putSystemUserData(applicationContext);

        ResourcesUtil.initResources(applicationContext);
    }

    public static void release() {
        if (instance != null) {
            // Dispatched before the managers are released, so listeners can still use them while
            // handling the event.
            instance.eventManager.dispatchEvent(new PlatformReleaseEvent());
            instance.releaseManagers();
            if (SdkConfig.statEnabled) {
                //取消绑定统计服务
                getApplicationContext().unbindService(statServiceConnection);
                // unbinding calls no onServiceDisconnected
                statServiceBinder = null;
            }
            // After this point getInstance() returns null, and the delayed callback in
            // sendOpenAction checks for that.
            instance = null;
        }
    }

    /**
     * Fire-and-forget. Both callbacks attach the current ip_info to the helper's user data. On
     * success the value is first replaced by the response's data string.
     */
    public static void requestIpInfo(final Context context) {
        try {
            new IpInfoRequest() {
                @Override
                protected void onIpInfoLoaded(JSONObject json) {
                    try {
                        systemInfo.ip_info = json.getString("data");
                    } catch (JSONException e) {
                        Debug.w(e);
                    } finally {
                        // Runs even when data is missing, so the previous ip_info value is logged
                        // and reported.
                        Debug.i("ipInfo = " + systemInfo.ip_info);
                        BuglyHelper.putUserData(context, "ipInfo", systemInfo.ip_info);
                    }
                }

                @Override
                protected void onIpInfoFailed(int state, String msg) {
                    BuglyHelper.putUserData(context, "ip_info", systemInfo.ip_info);
                }
            }.connect();
        } catch (Exception e) {
            // Exceptions thrown while building or connecting the request are logged and swallowed,
            // so preInit always continues.
            Debug.w("requestIpInfo throw exception");
            Debug.w(e);
        }
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }

    /**
     * State 1: the dialog has not appeared yet, so dismissal is deferred to onShow. State 2: it is
     * dismissed now. States 0 and 3 need nothing.
     */
    public void closeProgressDialog() {
        switch (progressState) {
            case 1:
                dismissPending = true;
                break;
            case 2:
                dismissProgressDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Uses the density of the application's display metrics, taken when the controller is built.
     */
    public int dp2px(int val) {
        // The cast truncates toward zero: with a density of 2.75, 10 dp gives 27.5, which becomes
        // 27 px.
        return (int) (val * density);
    }

    /**
     * Prefers the active activity and falls back to the pending one from getContext; the result
     * can still be null.
     */
    public Context getActiveContext() {
        Context context = getActivityManager().getActiveActivity();
        if (context == null) {
            context = getContext();
        }
        return context;
    }

    public ActivityManagerImpl getActivityManager() {
        return activityManager;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppLanguage() {
        return appLanguage;
    }

    public String getChannelId() {
        return channelId;
    }

    public NetworkClient getClient() {
        return client;
    }

    /**
     * Returns the activity manager's pending activity, which the activity launches and finish
     * requests below rely on.
     */
    public Context getContext() {
        return getActivityManager().getPendingActivity();
    }

    public EventManager getEventManager() {
        return eventManager;
    }

    public ExceptionManager getExceptionManager() {
        return exceptionManager;
    }

    public String getExtraAttribute(String key) {
        return extraAttributeMap.get(key);
    }

    public Map<String, String> getExtraAttributeMap() {
        return extraAttributeMap;
    }

    /**
     * Returns null when no order with this id has been cached.
     */
    public Order getOrderFromCache(String orderId) {
        if (orderCache != null) {
            return orderCache.get(orderId);
        } else {
            return null;
        }
    }

    public String getPlatformId() {
        return platformId;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public ShareManager getShareManager() {
        return shareManager;
    }

    public Boolean getShowLeft() {
        return showLeft;
    }

    public int getShowY() {
        return currentY;
    }

    public StatisticManager getStatisticManager() {
        return statisticManager;
    }

    public SystemInfo getSystemInfo() {
        return systemInfo;
    }

    public ThirdPlatformManager getThirdPlatformManager() {
        return thirdPlatformManager;
    }

    public TrackManager getTrackManager() {
        return trackManager;
    }

    public int getUpdateBadgeViewCount() {
        return updateBadgeViewCount;
    }

    public UserSessionManager getUserSession() {
        return userSession;
    }

    /**
     * isDestroyed only exists from API 17 onwards; older versions fall back to isFinishing, the
     * closest check available there.
     */
    @SuppressLint("NewApi")
    public boolean isActivityDestoryed(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity.isDestroyed();
        }
        return activity.isFinishing();
    }

    public boolean isLoginSuccess() {
        return loginSuccess;
    }

    public boolean isThirdPlatform() {
        return thirdPlatform;
    }

    /**
     * Guest logins carry no platform name or platform user id, so both are passed as null.
     */
    public void notifyGuestLoginSuccess(String userId, String token, String displayName) {
        userSession.setGuest(true);
        userSession.onLoginSuccess(userId, displayName, token, null, null);
    }

    /**
     * Remembers the mobile, or the username when the mobile is empty.
     */
    public void notifyNormalLoginSuccess(String mobile, String username, String password, String userId, String displayName,
                                         String token) {
        userSession.setGuest(false);
        userSession.onLoginSuccess(userId, displayName, token, null, null);
        // A null or empty mobile, as VerifyUtil.notEmpty decides, means the username is saved
        // instead.
        String historyName = mobile;
        if (!VerifyUtil.notEmpty(historyName)) {
            historyName = username;
        }
        userSession.saveHistoryUserName(historyName);
    }

    public void notifyRegisterSuccess(String userId, String userName, String token) {
        userSession.notifyRegisterSuccess(userId, userName, token);
    }

    /**
     * Unlike the guest and normal paths, this one forwards the third-party platform name and user
     * id to the session.
     */
    public void notifyTokenLoginSuccess(String userId, String displayName, String token, String platformName, String platformUserId) {
        userSession.setGuest(false);
        userSession.onLoginSuccess(userId, displayName, token, platformName, platformUserId);
    }

    public void post2MainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void post2MainThreadDelayed(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    /**
     * Returns false while StatService is not bound, including when statEnabled is off.
     */
    public boolean postLifeStats(int eventIndex) {
        if (statServiceBinder != null) {
            return statServiceBinder.postLifecycle(eventIndex);
        }
        return false;
    }

    /**
     * Returns the order previously cached under the same id, or null when there was none; a later
     * put with the same id replaces the entry.
     */
    public Order putOrderToCache(Order order) {
        if (orderCache != null) {
            return orderCache.put(order.getOrderId(), order);
        } else {
            return null;
        }
    }

    public void requestAntiAddictionRequest() {
        Debug.i("requestAntiAddictionRequest");
        // Without a logged-in user no request is sent and no IdentityEvent is dispatched.
        if (instance.getUserSession().getActiveUser() == null) {
            return;
        }

        new AntiAddictionRequest() {

            @Override
            protected void onQuerySuccess() {

                GalvolinController.getInstance().getEventManager().dispatchEvent(new IdentityEvent(0));
            }

            @Override
            protected void onQueryFailed(int state, String status_detail) {
                // Only this state code opens the identity authentication screen; any other failure
                // is ignored.
                if (state == -212) {
                    Debug.i("requestAntiAddictionRequest");
                    Intent notifyIntent = new Intent(instance.getContext(), IdentityAuthenticationActivity.class);
                    instance.getContext().startActivity(notifyIntent);
                }

            }

            @Override
            protected void onMinorRestricted(int status, String message) {
                // Minor restriction and success are both reported as IdentityEvent, with codes 2
                // and 0 respectively.
                GalvolinController.getInstance().getEventManager().dispatchEvent(new IdentityEvent(2));
            }
        }.connect();
    }

    public void requestBadge() {
        // No badge request is made for third-party platform logins or when no user is logged in.
        if (instance.isThirdPlatform()) {
            return;
        }
        if (instance.getUserSession().getActiveUser() == null) {
            return;
        }
        new BadgeRequest() {
            @Override
            protected void onBadgeLoaded(final JSONObject json) {
                Debug.d("Badge" + json.toString());
                // The count is updated on the main thread, so it stays in step with the UI that
                // reads it.
                GalvolinController.getInstance().post2MainThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // The badge count is the length of the data array; for a response with
                            // three entries, getUpdateBadgeViewCount returns 3. A missing array is
                            // logged and leaves the old count.
                            int length = json.getJSONArray("data").length();

                            GalvolinController.getInstance().setUpdateBadgeViewCount(length);
                        } catch (JSONException e) {
                            Debug.w(e);
                        }
                    }
                });
            }

            // A failed request leaves the previous count unchanged.
            @Override
            protected void onBadgeFailed(int state, String msg) {

            }
        }.connect();
    }

    /**
     * Only an Activity can be finished; a null or non-activity context is ignored.
     */
    public void requestExitContext() {
        Context context = getContext();
        if (context != null) {
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
    }

    /**
     * Hands the raw JSON array string to NotifyActivity as the "data" extra, started from the
     * pending activity's context.
     */
    public void requestNofityActivity(String json) {
        Debug.i("requestNofityActivity");
        Intent notifyIntent = new Intent(instance.getContext(), NotifyActivity.class);
        notifyIntent.putExtra("data", json);
        instance.getContext().startActivity(notifyIntent);
    }

    /**
     * Opens the notify screen only when the response's data array has at least one entry.
     */
    public void requestNotify(int requestCode) {
        Debug.i("requestNotify");
        new EventRequest(requestCode) {

            @Override
            protected void onEventLoaded(JSONObject json) {
                Debug.d("events" + json.toString());
                try {
                    JSONArray data = json.getJSONArray("data");
                    if (data.length() > 0) {
                        requestNofityActivity(json.getJSONArray("data").toString());
                    }
                } catch (JSONException e) {
                    Debug.w(e);
                }
            }

            @Override
            protected void onEventFailed(int state, String msg) {
                Debug.w(state + " " + msg);
            }
        }.connect();
    }

    /**
     * A stored referrer is sent once as android_referrer with pingback 2 and then deleted. The
     * OPEN track event follows two seconds later.
     */
    public void sendOpenAction() {
        Map<String, String> runData = null;
        String storedReferrer = getStoredReferrer();
        if (storedReferrer != null) {
            runData = new HashMap<String, String>();
            runData.put("android_referrer", storedReferrer);
            clearReferrer();
        }
        statisticManager.sendPingback(2, runData);

        getInstance().post2MainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // The controller may have been released during the 2000 ms delay, so the instance
                // is checked again.
                if (GalvolinController.getInstance() != null) {
                    GalvolinController.getInstance().getTrackManager().trackEvent(new TrackManager.TrackEvent("OPEN"));
                }
            }
        }, 2000);
    }

    public synchronized void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setLoginSuccess(boolean loginSuccess) {
        this.loginSuccess = loginSuccess;
    }

    public void setShowLeft(Boolean showLeft) {
        this.showLeft = showLeft;
    }

    public void setShowY(int y) {
        this.currentY = y;
    }

    public void setThirdPlatform(boolean thirdPlatform) {
        this.thirdPlatform = thirdPlatform;
    }

    public void setUpdateBadgeViewCount(int updateBadgeViewCount) {
        this.updateBadgeViewCount = updateBadgeViewCount;
    }

    /**
     * State is set to 1 on the calling thread before posting, so a second call made before the
     * dialog appears returns early instead of queuing another dialog.
     */
    public void showProgressDialog(final Context context, String text) {
        if (progressState == 2 || progressState == 1) {
            return;
        }
        // A null or empty text falls back to the default network loading string.
        if (!VerifyUtil.notEmpty(text)) {
            text = GalvolinString.network_loading_loading;
        }
        dismissPending = false;
        progressState = 1;

        final String displayText = text;
        post2MainThread(new Runnable() {

            @Override
            public void run() {
                // A dialog kept from an earlier show, for instance one still dismissing in state
                // 3, is reused together with its original context.
                if (progressDialog == null) {
                    createProgressDialog(context);
                }
                progressText.setText(displayText);
                displayProgressDialog();
            }
        });
    }

    /**
     * Picks the current activity first, then the active one, then the pending context. Nothing is
     * shown if none exists or the chosen one is destroyed. A pending context that is not an
     * Activity throws ClassCastException, which is logged.
     */
    public void showProgressDialog(String text) {
        try {
            Activity activity = activityManager.getCurrentActivity();
            if (activity == null) {
                activity = activityManager.getActiveActivity();
                if (activity == null) {
                    activity = (Activity) getContext();
                } else {
                    activity = activityManager.getActiveActivity();
                }
            } else {
                activity = activityManager.getCurrentActivity();
            }
            if (activity == null || isActivityDestoryed(activity)) {
                return;
            }
            showProgressDialog(activity, text);
        } catch (Exception e) {
            Debug.w("showProgressDialog error");
            Debug.w(e);
        }
    }

    /**
     * A single Toast is reused, so a new message replaces the text of the toast already shown
     * instead of queuing behind it. It is built from the application context so it does not depend
     * on an activity.
     */
    public void showToast(final String message) {
        post2MainThread(new Runnable() {

            @Override
            public void run() {
                if (toast == null) {
                    toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setText(message);
                toast.show();
            }
        });
    }

}
