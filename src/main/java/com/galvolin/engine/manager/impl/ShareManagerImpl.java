package com.galvolin.engine.manager.impl;

import android.app.Activity;
import android.content.Intent;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.ShareEvent;
import com.galvolin.manager.ShareManager;
import com.galvolin.ui.share.ShareActivity;
import com.galvolin.utils.Debug;

/**
 * Hands the request to ShareActivity through ShareRequest.PendingHolder; the activity sends it to
 * the third platform named in its intent.
 */
public class ShareManagerImpl implements ShareManager {

    @Override
    public boolean canShare(String platformName) {
        // A platform can share only when ThirdPlatformManager has loaded it under this name.
        return GalvolinController.getInstance().getThirdPlatformManager().hasPlatform(platformName);
    }

    /**
     * A platform that is not loaded gets no share screen; a failed ShareEvent (code 1) is sent
     * instead.
     */
    @Override
    public void requestShare(Activity activity, String platformName, ShareRequest request) {
        if (!canShare(platformName)) {
            Debug.w("ShareManager", "no third platform " + platformName);
            GalvolinController.getInstance().getEventManager().dispatchEvent(new ShareEvent(1, null));
            return;
        }
        // A single static slot: a second request made before ShareActivity reads it replaces the
        // first.
        ShareRequest.PendingHolder.request = request;
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra("platform_name", platformName);
        // activity must not be null, because it starts ShareActivity.
        activity.startActivity(intent);
    }
}
