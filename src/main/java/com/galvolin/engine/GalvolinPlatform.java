/*
 * Provides the game-facing static entry points for the Galvolin engine and holds the single
 * platform instance behind them. Initialization reads the run config, sets up GalvolinController,
 * builds either this class or a reflected proxy subclass into the static instance, and then runs
 * an optional version check that ends in exactly one callback report through
 * notifyPlatformInitComplete. After that, the login, payment, user-info and toolbar calls delegate
 * to the managers that createManager stores on the instance. Activity and application lifecycle
 * calls are turned into events on the controller's event manager. Exit works through a dialog
 * whose outcome is also sent out as an event.
 */
package com.galvolin.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.manager.impl.GaveGamePaymentManagerImpl;
import com.galvolin.engine.manager.impl.ToolBarManagerImpl;
import com.galvolin.engine.manager.impl.UserManagerImpl;
import com.galvolin.event.ExitEvent;
import com.galvolin.event.exevent.ActivityBackPressedEvent;
import com.galvolin.event.exevent.ActivityConfigurationChangedEvent;
import com.galvolin.event.exevent.ActivityNewIntentEvent;
import com.galvolin.event.exevent.ActivityPauseEvent;
import com.galvolin.event.exevent.ActivityRequestPermissionsResultEvent;
import com.galvolin.event.exevent.ActivityRestartEvent;
import com.galvolin.event.exevent.ActivityResultEvent;
import com.galvolin.event.exevent.ActivityResumeEvent;
import com.galvolin.event.exevent.ActivityStartEvent;
import com.galvolin.event.exevent.ActivityStopEvent;
import com.galvolin.event.handler.AccountEventHandler;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.event.handler.ExitHandler;
import com.galvolin.event.handler.IdentityHandler;
import com.galvolin.event.handler.PaymentHandler;
import com.galvolin.event.handler.UserLoginHandler;
import com.galvolin.event.handler.UserLogoutHandler;
import com.galvolin.manager.ExceptionManager;
import com.galvolin.manager.PaymentManager;
import com.galvolin.manager.ShareManager;
import com.galvolin.manager.ToolBarManager;
import com.galvolin.manager.TrackManager;
import com.galvolin.manager.UserManager;
import com.galvolin.network.CheckUpdateRequest;
import com.galvolin.service.DownloadService;
import com.galvolin.service.FloatBallWindow;
import com.galvolin.ui.ExitDialog;
import com.galvolin.utils.BuglyHelper;
import com.galvolin.utils.Debug;
import com.galvolin.utils.NotProguard;
import com.galvolin.utils.PackConfig;
import com.galvolin.utils.TR;
import com.galvolin.utils.GalvolinString;
import com.galvolin.utils.XGHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds the managers and the init callback for one platform instance, while the static fields keep
 * the shared instance and the init result that the static API methods read. Most static API
 * methods assume init has already stored an instance; if it has not, dereferencing it throws and
 * the surrounding catch only logs the error.
 */
public class GalvolinPlatform implements NotProguard {


    /**
     * Set by createManager during construction. Subclasses can replace these by overriding that
     * method.
     */
    protected PaymentManager paymentManager;
    protected UserManager userManager;
    protected ToolBarManager toolbarManager;
    /**
     * Receives the final init state. It is kept so the version-check callbacks, which run later on
     * another thread or from a dialog, can still report to it.
     */
    protected PlatformInitCompleteCallback callback;

    /**
     * Becomes true only when SUCCESS is reported to a non-null callback. onActivityResume reads it
     * to switch the scene tag to the in-game scene.
     */
    protected static boolean initSuccess = false;
    protected static GalvolinPlatform instance = null;

    /**
     * The base class does not read config here. createManager is called from the constructor, so a
     * subclass override runs before that subclass's own field initializers.
     */
    protected GalvolinPlatform(GalvolinRunConfig config, PlatformInitCompleteCallback callback) {
        this.callback = callback;
        createManager();
    }

    public static GalvolinPlatform getInstance() {
        // A missing instance is logged but not prevented, so callers get null back and must check
        // it themselves.
        if (instance == null) {
            Debug.e("GalvolinPlatform", "GalvolinPlatform has not init");
        }
        return instance;
    }

    public static String getChannelID() {
        return getChannel();
    }

    //实际作用跟getChannelID一样
    public static String getChannel() {
        // Stays null if the controller is not initialized or getChannelId throws, because the
        // catch only logs the exception.
        String channelId = null;
        try {
            channelId = GalvolinController.getInstance().getChannelId();
        } catch (Exception e) {
            Debug.e("getChannelID");
            Debug.e(e);
        }
        Debug.i("GalvolinPlatform", "getChannelID = " + channelId);
        return channelId;
    }

    public static String getAppID() {
        // Returns null on any controller failure, the same way getChannel does.
        String appId = null;
        try {
            appId = GalvolinController.getInstance().getAppId();
            Debug.i("GalvolinPlatform", "getAppID = " + appId);
        } catch (Exception e) {
            Debug.e("getAppID");
            Debug.e(e);
        }
        return appId;
    }

    public static void Identity(Activity activity, IdentityHandler handler) {
        // Only registers the handler with the event manager. A null handler is ignored, and a
        // registration failure is just logged.
        if (handler != null) {
            try {
                GalvolinController.getInstance().getEventManager().registerEventHandler(handler);
            } catch (Exception e) {
                Debug.e("exit");
                Debug.e(e);
            }
        }
    }

    /**
     * 游戏初始化接口
     */
    public static void init(final Context context, PlatformInitCompleteCallback callback) {
        // The context must be an Activity because it is cast to one below. A non-Activity context
        // makes that cast throw, and the catch then reports INIT_FAILED.
        try {
            BuglyHelper.setUserSceneTag(context, PackConfig.SCENE_TAG_SDK_INIT);
            Debug.i("xg token = " + XGHelper.getToken(GalvolinController.getApplicationContext()));
            // The controller has to be initialized with the parsed config before getAppID and
            // getChannelID are used below. Otherwise both would fall back to null through their
            // catch blocks.
            GalvolinRunConfig config = GalvolinRunConfig.initFromXML(context);
            GalvolinController.init(config);

            // Builds the tag from the app id and the channel id. For example, app id 100 and
            // channel 7 give "gavegame_100_7".
            XGHelper.setTag(GalvolinController.getApplicationContext(), "gavegame_" + getAppID() +
                    "_" + getChannelID());

            Debug.i("xg tag = " + "gavegame_" + getAppID() +
                    "_" + getChannelID());

            // Stores the launching Activity as pending before the platform instance is built, so
            // it is in place while init(config, callback) runs.
            GalvolinController.getInstance().getActivityManager().setPendingActivity((Activity) context);
            init(config, callback);
            GalvolinController.getInstance().requestNotify(15);
        } catch (Exception e) {
            Debug.e(e);
            Debug.e("GalvolinPlatform", "init failed ");
            notifyPlatformInitComplete(callback, PlatformInitCompleteCallback.INIT_FAILED);
        }
    }

    /**
     * 根据config.xml提供的数据进行sdk初始化
     */
    public static void init(GalvolinRunConfig config, PlatformInitCompleteCallback callback) throws
            ClassNotFoundException, IllegalAccessException, InstantiationException,
            NoSuchMethodException, InvocationTargetException {
        // A non-blank extraSDK other than "Galvolin" selects a proxy subclass by reflection,
        // unless a GaveGame login is forced. The class name is built as
        // com.galvolin.engine.sdkproxy.<extraSDK>PlatformProxy and must declare a
        // (GalvolinRunConfig, PlatformInitCompleteCallback) constructor. Any reflection failure
        // propagates to the caller, which reports INIT_FAILED.
        String extraSDK = config.getExtraAttribute("extraSDK");
        // Permissions are checked in both branches before the instance is built. The instance then
        // calls checkVersion, which decides when and whether the callback hears about success.
        if (extraSDK != null && !extraSDK.trim().equals("") && !extraSDK.equalsIgnoreCase("Galvolin") &&
                !GalvolinApplication.getForceGaveGameLogin()) {
            // Marks the controller as third-party, which changes later behavior: SUCCESS is no
            // longer forwarded to the callback here, and the lifecycle methods stop showing and
            // hiding the float ball.
            GalvolinController.getInstance().setThirdPlatform(true);
            PermissionManager.checkPermissions(config.getContext());
            instance = (GalvolinPlatform) Class.forName
                    ("com.galvolin.engine.sdkproxy." + extraSDK +
                            "PlatformProxy").getConstructor(GalvolinRunConfig.class,
                    PlatformInitCompleteCallback
                            .class).newInstance(config, callback);
        } else {
            PermissionManager.checkPermissions(config.getContext());
            instance = new GalvolinPlatform(config, callback);
        }
        // Completion is reported from checkVersion, either right away or after the update check
        // finishes. init itself does not call the callback.
        instance.checkVersion(config.enableCheckVersion());
    }

    protected static void notifyPlatformInitComplete(PlatformInitCompleteCallback callback,
                                                     int state) {
        //回调初始化结果
        if (callback != null) {
            // Only SUCCESS sets initSuccess, and only when a callback is present. For a
            // third-party platform the SUCCESS callback is then skipped. For example, SUCCESS with
            // a third-party platform sets the flag and returns, while INIT_FAILED always calls
            // onPlatformInitComplete(-2).
            if (state == PlatformInitCompleteCallback.SUCCESS) {
                initSuccess = true;
                if (GalvolinController.getInstance().isThirdPlatform()) {
                    return;
                }
            }
            callback.onPlatformInitComplete(state);
        }
    }

    protected void checkVersion(boolean enableCheckVersion) {
        // When the check is enabled, the network request runs on a new thread and each outcome
        // picks the next step. No update reports SUCCESS, an available update opens the update
        // dialog, and a failure opens the retry dialog. When the check is disabled, SUCCESS is
        // reported straight away on the calling thread.
        if (enableCheckVersion) {
            //检查更新
            new Thread() {
                @Override
                public void run() {
                    new CheckUpdateRequest() {
                        @Override
                        protected void onUpdateAvailable(JSONObject json) {
                            Debug.d("onNewVersion : " + json);
                            newVersion(json);
                        }

                        @Override
                        protected void onNoUpdate() {
                            Debug.i("onLastestVersion");
                            notifyPlatformInitComplete
                                    (callback,
                                            PlatformInitCompleteCallback.SUCCESS);
                        }

                        @Override
                        protected void onCheckUpdateFailed(int resultCode, String errorMsg) {
                            Debug.d("onCheckVersionFailed : " + resultCode);
                            checkFaild(resultCode, errorMsg);
                        }

                    }.connect();
                }
            }.start();
        } else {
            notifyPlatformInitComplete(callback, PlatformInitCompleteCallback.SUCCESS);
        }
    }

    protected void checkFaild(final int resultCode, final String msg) {
        // A result code equal to NETWORK_FAILED (-1) selects the network-error title and content.
        // Any other code, such as -2, selects the generic check-failed strings.
        final String title = (resultCode == PlatformInitCompleteCallback
                .NETWORK_FAILED) ? GalvolinString
                .update_check_title_net_error
                : GalvolinString.update_check_title_failed;
        final String content = (resultCode == PlatformInitCompleteCallback
                .NETWORK_FAILED) ? GalvolinString
                .update_check_content_net_error
                : GalvolinString.update_check_content_failed;
        // The dialog is built on the main thread because this method is reached from the
        // update-check thread.
        GalvolinController.getInstance().post2MainThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(GalvolinController.getInstance().getContext())
                        .setTitle(title)
                        .setMessage(content)
                        .setPositiveButton(TR
                                        .string.gg_update_retry, new DialogInterface
                                .OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry starts a new checkVersion run, which means a new thread
                                // and a new request, so nothing is reported to the callback until
                                // that run finishes.
                                checkVersion(true);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing the dialog without retrying ends init with
                                // INIT_FAILED.
                                notifyPlatformInitComplete(callback, PlatformInitCompleteCallback
                                        .INIT_FAILED);
                            }
                        })
                        .create().show();
            }
        });
    }

    protected void newVersion(final JSONObject versionInfo) {
        // Like checkFaild, this is reached from the check thread, so the dialog is posted to the
        // main thread.
        GalvolinController.getInstance().post2MainThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(GalvolinController.getInstance().getContext())
                        .setTitle(TR.string.gg_check_update)
                        .setMessage(TR.string.gg_new_version_update)
                        .setPositiveButton(TR.string.gg_update, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Accepting the update starts DownloadService with the version
                                // fields copied from the JSON. optString gives an empty string for
                                // any missing key. Taking this path sends no init result to the
                                // callback.
                                Context context = GalvolinController.getInstance().getContext();
                                Intent intent = new Intent(context, DownloadService.class);
                                intent.putExtra("download_url",
                                        versionInfo.optString
                                                ("download_url"));
                                intent.putExtra("size", versionInfo
                                        .optString("size"));
                                intent.putExtra("version_name",
                                        versionInfo.optString("version_name"));
                                intent.putExtra("version_code",
                                        versionInfo.optString("version_code"));
                                intent.putExtra("description", versionInfo
                                        .optString("description"));
                                context.startService(intent);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling the update dialog ends init with INIT_FAILED, so the
                                // game is not told of success when an update was declined.
                                notifyPlatformInitComplete(callback, PlatformInitCompleteCallback
                                        .INIT_FAILED);
                            }
                        })
                        .create().show();
            }
        });
    }

    /**
     * 注册事件监听
     */
    public void registerEventHandler(EventHandler handler) {
        // Instance-level registration that goes to the same controller event manager used by the
        // static dispatch methods below.
        Debug.i("registerEventHandler");
        GalvolinController.getInstance().getEventManager().registerEventHandler(handler);
    }

    /**
     * 取消事件监听
     */
    public void unRegisterEventHandler(EventHandler handler) {
        Debug.i("unRegisterEventHandler");
        GalvolinController.getInstance().getEventManager().unregisterEventHandler(handler);
    }

    /**
     * 系统方法: Activity 相关方法的转发
     */

    public static void onActivityNewIntent(Intent intent) {
        // Each lifecycle forwarder wraps its dispatch in a try block, so an uninitialized
        // controller or a failing handler is logged and never reaches the host Activity.
        Debug.i("onActivityNewIntent");
        try {
            GalvolinController.getInstance().getEventManager().dispatchEvent(new ActivityNewIntentEvent(intent));
        } catch (Exception e) {
            Debug.e("onActivityNewIntent throw exception");
            Debug.e(e);
        }
    }


    public static void onActivityConfigurationChanged(Configuration newConfig) {
        Debug.i("onActivityConfigurationChanged");
        try {
            GalvolinController.getInstance().getEventManager().dispatchEvent(new ActivityConfigurationChangedEvent(newConfig));
        } catch (Exception e) {
            Debug.e("onActivityConfigurationChanged throw exception");
            Debug.e(e);
        }
    }

    public static void onActivityPause() {
        Debug.i("onActivityPause");
        try {
            //判断是否接入第三方
            Debug.i("onActivityPause","pingt=" + GalvolinController.getInstance().isThirdPlatform() );
            // The float ball is hidden only when the platform is not third-party and a user is
            // logged in. The hide is posted to the main thread.
            if (!GalvolinController.getInstance().isThirdPlatform()) {
                if (GalvolinController.getInstance().isLoginSuccess()) {
                    GalvolinController.getInstance().post2MainThread(new Runnable() {
                        @Override
                        public void run() {
                            FloatBallWindow.getInstance().hideAll();
                        }
                    });
                }
            }

            // The pause event is dispatched after the float ball handling, and then the lifecycle
            // stat is posted. The code 3 used here is different from the code 2 posted on resume.
            GalvolinController.getInstance().getEventManager().dispatchEvent(new ActivityPauseEvent());
            //上报生命周期
            GalvolinController.getInstance().postLifeStats(3);
        } catch (Exception e) {
            Debug.e("onActivityPause throw exception");
            Debug.e(e);
        }
    }

    public static void onActivityStop() {
        Debug.i("onActivityStop");
        try {
            GalvolinController.getInstance().getEventManager().dispatchEvent(new ActivityStopEvent());
        } catch (Exception e) {
            Debug.e("onActivityStop throw exception");
            Debug.e(e);
        }
    }

    public static void onActivityRestart() {
        Debug.i("onActivityRestart");
        try {
            GalvolinController.getInstance().getEventManager().dispatchEvent(new ActivityRestartEvent());
        } catch (Exception e) {
            Debug.e("onActivityRestart throw exception");
            Debug.e(e);
        }
    }

    public static void onActivityBackPressed() {
        Debug.i("onActivityBackPressed");
        try {
            GalvolinController.getInstance().getEventManager().dispatchEvent(new ActivityBackPressedEvent());
        } catch (Exception e) {
            Debug.e("onActivityBackPressed throw exception");
            Debug.e(e);
        }
    }

    public static void onActivityStart() {
        Debug.i("onActivityStart");
        try {
            GalvolinController.getInstance().getEventManager().dispatchEvent(new ActivityStartEvent());
        } catch (Exception e) {
            Debug.e("onActivityStart throw exception");
            Debug.e(e);
        }
    }

    public static void onActivityResume() {
        Debug.i("onActivityResume");
        try {
            // Moves the scene tag back to the in-game scene only after init has reported SUCCESS,
            // so resumes during startup keep the init scene tag.
            if (initSuccess) {
                BuglyHelper.setUserSceneTag(GalvolinController.getInstance().getContext(),
                        PackConfig.SCENE_TAG_SDK_GAME);
            }

            // Mirrors onActivityPause: the float ball is shown again only when the platform is not
            // third-party and a user is logged in.
            if (!GalvolinController.getInstance().isThirdPlatform()) {
                if (GalvolinController.getInstance().isLoginSuccess()) {
                    GalvolinController.getInstance().post2MainThread(new Runnable() {
                        @Override
                        public void run() {
                            FloatBallWindow.getInstance().show();
                        }
                    });
                }
            }

            GalvolinController.getInstance().getEventManager().dispatchEvent(new ActivityResumeEvent());
            //上报生命周期
            GalvolinController.getInstance().postLifeStats(2);
        } catch (Exception e) {
            Debug.e("onActivityResume throw exception");
            Debug.e(e);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Debug.i("onActivityResult");
        try {
            GalvolinController.getInstance().getEventManager().dispatchEvent(new ActivityResultEvent(requestCode, resultCode, data));
        } catch (Exception e) {
            Debug.e("onActivityResult throw exception");
            Debug.e(e);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Debug.i("onRequestPermissionsResult");
        try {
            // PermissionManager handles the result before the event is dispatched, so it has
            // processed the grant results by the time handlers see them.
            PermissionManager.onPermissionsResult(requestCode, permissions, grantResults, GalvolinController.getInstance().getContext());
            GalvolinController.getInstance().getEventManager().dispatchEvent(new ActivityRequestPermissionsResultEvent(requestCode, permissions, grantResults));
        } catch (Exception e) {
            Debug.e("onRequestPermissionsResult throw exception");
            Debug.e(e);
        }
    }

    public static void onApplicationCreate(Context context) {
        Debug.i("onApplicationCreate");
        // The context is cast to Application, so this must be called with the application context.
        GalvolinController.preInit((Application) context);
    }

    public static void onApplicationAttachBaseContext(Context base) {
        Debug.i("onApplicationAttachBaseContext");
        // Only logs. This hook has no further effect in this class.
        return;
    }

    public static void onApplicationTerminate(Context context) {
        Debug.i("onApplicationTerminate");
        // Releases the controller but leaves the static platform instance as it is. The static
        // release method clears that separately.
        GalvolinController.release();
    }

    /**
     * 隐藏用户中心浮标
     */
    public static void hide() {
        try {
            // Float-window changes are posted to the main thread, so these methods can be called
            // from any thread.
            GalvolinController.getInstance().post2MainThread(new Runnable() {
                @Override
                public void run() {
                    FloatBallWindow.getInstance().hideAll();
                }
            });
        } catch (Exception e) {
            Debug.e("hide float window");
            Debug.e(e);
        }
    }

    /**
     * 显示用户中心浮标
     */
    public static void show() {
        try {
            GalvolinController.getInstance().post2MainThread(new Runnable() {
                @Override
                public void run() {
                    FloatBallWindow.getInstance().show();
                }
            });
        } catch (Exception e) {
            Debug.e("show float window");
            Debug.e(e);
        }
    }

    /**
     * 登录接口
     */
    public static void requestLogin(Activity activity, UserLoginHandler handler) {
        try {
            // The device id is generated before login begins. The null passed to setShowLeft
            // afterwards clears any position set by an earlier call to the overload that takes a
            // position.
            GalvolinController.getInstance().getSystemInfo().generateDeviceID(activity);
            BuglyHelper.setUserSceneTag(activity, PackConfig.SCENE_TAG_SDK_LOGIN);
            instance.userManager.requestLogin(activity, handler);
            GalvolinController.getInstance().setShowLeft(null);
        } catch (Exception e) {
            Debug.e("requestLogin");
            Debug.e(e);
        }
    }

    /**
     * Same as the plain login, except that it stores the caller's float-ball side and vertical
     * position instead of clearing the side.
     */
    public static void requestLogin(Activity activity, Boolean showLeft, int showY,
                                    UserLoginHandler handler) {
        try {
            GalvolinController.getInstance().getSystemInfo().generateDeviceID(activity);
            BuglyHelper.setUserSceneTag(activity, PackConfig.SCENE_TAG_SDK_LOGIN);
            instance.userManager.requestLogin(activity, handler);
            GalvolinController.getInstance().setShowLeft(showLeft);
            GalvolinController.getInstance().setShowY(showY);
        } catch (Exception e) {
            Debug.e("requestLogin");
            Debug.e(e);
        }
    }

    /**
     * 注销接口
     */
    public static void requestLogout(UserLogoutHandler handler) {
        try {
            // Delegates to the instance's user manager. The next four methods follow the same
            // pattern, with every exception only logged and never passed back to the caller.
            instance.userManager.requestLogout(handler);
        } catch (Exception e) {
            Debug.e("requestLogout");
            Debug.e(e);
        }
    }

    /**
     * 充值接口
     */
    public static void requestPay(Activity activity, PaymentManager.PaymentRequest payInfo, PaymentHandler
            handler) {
        try {
            // Sets the payment scene tag before handing the request to the payment manager created
            // by createManager.
            BuglyHelper.setUserSceneTag(activity, PackConfig.SCENE_TAG_SDK_PAYMENT);
            instance.paymentManager.requestPay(activity, payInfo, handler);
        } catch (Exception e) {
            Debug.e("requestPay");
            Debug.e(e);
        }
    }

    /**
     * 游戏用户信息更新接口
     */
    public static void updateGameUserInfo(UserManager.GameUserInfo userInfo) {
        try {
            instance.userManager.updateGameUserInfo(userInfo);
        } catch (Exception e) {
            Debug.e("updateGameUserInfo");
            Debug.e(e);
        }
    }

    /**
     * 用户中心相关接口
     */
    public static void registerAccountEvent(Activity activity, AccountEventHandler handler) {
        try {
            Debug.i("registerAccountEvent");
            // Goes through the toolbar manager, which is also the only manager that release shuts
            // down.
            instance.toolbarManager.registerAccountEvent(activity, handler);
        } catch (Exception e) {
            Debug.e("registerAccountEvent");
            Debug.e(e);
        }
    }

    public static void release() {
        Debug.i("GalvolinPlatform", "release");
        // Releases the toolbar, drops the instance and destroys the float ball. The login flag is
        // cleared even when no instance exists. A later call to any API method that uses instance
        // will throw until init runs again.
        if (instance != null) {
            if (instance.toolbarManager != null) {
                instance.toolbarManager.release();
            }

            instance = null;
            FloatBallWindow.getInstance().destroy();
        }
        GalvolinController.getInstance().setLoginSuccess(false);
    }

    /**
     * Tells handlers that exit was cancelled with ExitEvent(1) and sets the scene tag back to the
     * in-game scene.
     */
    protected void notifyCancelExit() {
        BuglyHelper.setUserSceneTag(GalvolinController.getInstance().getContext(),
                PackConfig.SCENE_TAG_SDK_GAME);
        GalvolinController.getInstance().getEventManager().dispatchEvent(new ExitEvent(1));
    }

    /**
     * Tells handlers that exit succeeded with ExitEvent(0) and marks the user as logged out.
     */
    protected void notifyExitSuccess() {
        GalvolinController.getInstance().getEventManager().dispatchEvent(new ExitEvent(0));
        GalvolinController.getInstance().setLoginSuccess(false);

    }

    public static void exit(Activity activity, ExitHandler handler) {
        try {
            BuglyHelper.setUserSceneTag(activity, PackConfig.SCENE_TAG_SDK_EXIT);
            // The handler is registered before the dialog opens, so it is already listening when
            // the ExitEvent is dispatched. The handler remains registered after the exit
            // completes.
            if (handler != null) {
                GalvolinController.getInstance().getEventManager().registerEventHandler(handler);
            }
            instance.doExit(activity);
        } catch (Exception e) {
            Debug.e("exit");
            Debug.e(e);
        }
    }

    protected void doExit(Activity activity) {


        // Confirm and cancel each turn into an ExitEvent. Subclasses can override doExit to
        // replace the dialog.
        new ExitDialog().exit(activity, new ExitDialog.ExitListener() {
            @Override
            public void onConfirm() {
                notifyExitSuccess();
            }

            @Override
            public void onCancel() {
                notifyCancelExit();
            }
        });
    }

    /**
     * Called from the constructor, so the toolbar manager captures the controller context that is
     * current at the moment the platform is built.
     */
    protected void createManager() {
        userManager = new UserManagerImpl();
        paymentManager = new GaveGamePaymentManagerImpl();
        toolbarManager = new ToolBarManagerImpl(GalvolinController.getInstance().getContext());
    }

    /**
     * State codes passed to onPlatformInitComplete: SUCCESS is 0 and every failure code is
     * negative.
     */
    public interface PlatformInitCompleteCallback extends NotProguard {
        int INIT_FAILED = -2;
        int WRONG_CONFIG = -3;
        int NETWORK_FAILED = -1;
        int SUCCESS = 0;

        void onPlatformInitComplete(int state);
    }

    /**
     * 获取支付管理器
     *
     * @return 支付管理器
     */
    public PaymentManager getPaymentManager() {
        return paymentManager;
    }

    /**
     * 获取统计事件管理器
     *
     * @return 统计管理器
     */
    public TrackManager getTrackManager() {
        // The track, exception and share managers come from the controller rather than this
        // instance, so they do not depend on createManager.
        return GalvolinController.getInstance().getTrackManager();
    }

    /**
     * 获取上报Java异常管理器
     *
     * @return 上报异常管理器
     */
    public ExceptionManager getExceptionManager() {
        return GalvolinController.getInstance().getExceptionManager();
    }

    /**
     * 获取用户相关管理器
     *
     * @return 用户相关管理器
     */
    public UserManager getUserManager() {
        return userManager;
    }

    /**
     * 获取分享相关管理器
     *
     * @return 分享相关
     */
    public ShareManager getShareManager() {
        return GalvolinController.getInstance().getShareManager();
    }

    /**
     * 获取平台工具相关管理器
     *
     * @return 平台工具相关管理器
     */
    public ToolBarManager getToolbarManager() {
        return toolbarManager;
    }


    public void sendActionInfo(String event_detail_id, String event_type, Map<String, String>
            params) {


        // Wraps all params into one JSON string under the single key "event_detail". For example,
        // params {level=3} become {event_detail={"level":"3"}} before being reported.
        JSONObject json = new JSONObject(params);


        Map<String, String> par = new HashMap<String, String>();
        par.put("event_detail", json.toString());

        GalvolinController.getInstance().getStatisticManager().reportAction(event_detail_id, event_type, par);
    }
}
