package com.galvolin.manager;

import android.app.Activity;
import android.graphics.Bitmap;

public interface ShareManager {

    /**
     * True when the third platform of that name is loaded from the config.
     */
    boolean canShare(String platformName);

    /**
     * Opens the share screen for the request; the player sends it to the named third platform.
     * The result arrives as a ShareEvent.
     */
    void requestShare(Activity activity, String platformName, ShareRequest request);

    class ShareRequest {
        private String appName;
        private String caption;
        private String description;
        private String message;
        private Bitmap pictureSource;

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getCaption() {
            return caption;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public Bitmap getPictureSource() {
            return pictureSource;
        }

        /**
         * The request waiting for the share screen, which reads and clears it when it opens.
         */
        public static class PendingHolder {
            /**
             * One slot for the whole process. A second request set before the screen opens
             * replaces the first, and the slot holds the request and its bitmap until the screen
             * clears it.
             */
            public static ShareRequest request;
        }
    }
}
