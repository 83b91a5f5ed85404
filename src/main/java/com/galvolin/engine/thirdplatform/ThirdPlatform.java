package com.galvolin.engine.thirdplatform;

import com.galvolin.manager.ShareManager;
import com.galvolin.utils.NotProguard;

/**
 * A third platform loaded by ThirdPlatformManager (a class with a Map constructor), found by its
 * name; ShareActivity hands it the share request.
 */
public interface ThirdPlatform extends NotProguard {

    String getName();

    void requestShare(ShareManager.ShareRequest request);
}
