/*
 * Holds the game's one running activity in a static field once onCreate gets past the task-root
 * check. The launch image and the fix button are extra content views laid over the Cocos view, and
 * the game removes them later through removeImgView and hideFixButton. Each lifecycle callback
 * calls super first and then the matching RGSDKManager method. The link data from both the first
 * intent and later intents is stored in RGAndroidCocosHelper.DeepLink before the SDK sees the
 * intent.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cocos.helper.RGAndroidCocosHelper;
import com.cocos.helper.RGCocosCallbackHelper;
import com.velvatro.sdkManager.RGSDKManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: shows the launch image and the fix-client button over the game view until
 * the game removes them, and forwards its lifecycle to RGSDKManager and its foreground/background
 * changes to the game.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate after the task-root check. It stays null until then, and also when that
     * check finishes the activity.
     */
    private static AppActivity instance = null;

    private ImageView imgView;
    private Button fixButton;

    public static AppActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launcher starts a second copy above a running task, that copy finishes before
        // touching instance, views or the SDK. The return is needed so the rest of onCreate does
        // not run on a finishing activity.
        if (RGSDKManager.rg_needCheckIsTaskRoot() && !isTaskRoot()) {
            finish();
            return;
        }
        instance = this;
        keepDeepLink(getIntent());

        imgView = new ImageView(this);
        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The drawable is found by its name at runtime instead of through a compiled R constant.
        imgView.setImageResource(getResources().getIdentifier("bg_loading_view", "drawable", getPackageName()));
        // Added after super.onCreate has built the game view, so the image covers it at full size.
        addContentView(imgView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        fixButton = new Button(this);
        fixButton.setText("修复客户端");
        // FrameLayout params carry the gravity, placing the button in the top end corner over the
        // image.
        addContentView(fixButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        RGSDKManager.rg_onCreate(savedInstanceState);
    }

    public void hideFixButton() {
        // GONE also takes the button out of layout, not just out of sight.
        fixButton.setVisibility(View.GONE);
    }

    public void removeImgView() {
        ((ViewGroup) findViewById(android.R.id.content)).removeView(imgView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        RGSDKManager.rg_onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RGSDKManager.rg_onResume();
        // Tells the game it is in the foreground after the SDK has resumed. onPause reports the
        // background in the same order.
        RGCocosCallbackHelper.OnShowCallback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        RGSDKManager.rg_onPause();
        RGCocosCallbackHelper.OnHideCallback();
    }

    @Override
    protected void onStop() {
        super.onStop();
        RGSDKManager.rg_onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        RGSDKManager.rg_onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RGSDKManager.rg_onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The link is stored first, so whatever the SDK does with the intent, the game's
        // GetDeepLinkData already sees the new link.
        keepDeepLink(intent);
        RGSDKManager.rg_onNewIntent(intent);
    }

    // The link that started the game or brought it back, for the game's GetDeepLinkData.
    private void keepDeepLink(Intent intent) {
        // An intent without data leaves the earlier link in place.
        if (intent.getData() != null) {
            RGAndroidCocosHelper.DeepLink = intent.getDataString();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        RGSDKManager.rg_onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RGSDKManager.rg_onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        RGSDKManager.rg_onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
