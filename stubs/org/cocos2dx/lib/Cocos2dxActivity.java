// Stand-in for the Cocos Creator engine's base activity org.cocos2dx.lib.Cocos2dxActivity (the
// engine is not part of this project). Its GL thread is a plain HandlerThread and its game view an
// empty FrameLayout, since there is no engine to draw.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    private static Context sContext = null;

    private HandlerThread glThread;
    private Handler glHandler;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        glThread = new HandlerThread("GLThread");
        glThread.start();
        glHandler = new Handler(glThread.getLooper());
        // the game view the engine would draw into
        setContentView(new FrameLayout(this));
    }

    /**
     * Runs tasks in order but with no GL context, unlike the engine's GL thread.
     */
    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }

    @Override
    protected void onDestroy() {
        glThread.quitSafely();
        super.onDestroy();
    }
}
