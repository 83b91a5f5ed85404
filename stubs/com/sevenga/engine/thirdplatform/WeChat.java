// Stand-in for the WeChat share SDK, a third platform that ThirdPlatformManager loads by the name
// that assets/config.xml lists. It sends nothing: it keeps and logs each share request it is
// handed and answers it as shared (ShareEvent 0), as the SDK does once the player has shared.
package com.sevenga.engine.thirdplatform;

import android.util.Log;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.thirdplatform.ThirdPlatform;
import com.galvolin.event.ShareEvent;
import com.galvolin.manager.ShareManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WeChat implements ThirdPlatform {

    /** Every request handed to the platform, in order. */
    public static final List<ShareManager.ShareRequest> requests = new ArrayList<ShareManager.ShareRequest>();

    public WeChat(Map<String, String> params) {
        Log.i("WeChat", "init " + params);
    }

    @Override
    public String getName() {
        return "WeChat";
    }

    @Override
    public void requestShare(ShareManager.ShareRequest request) {
        requests.add(request);
        Log.i("WeChat", "share " + request.getCaption() + " / " + request.getMessage() + " / " + request.getDescription());
        GalvolinController.getInstance().getEventManager().dispatchEvent(new ShareEvent(0, null));
    }
}
