package com.galvolin.event.exevent;

import android.content.res.Configuration;

public class ActivityConfigurationChangedEvent {
    private Configuration newConfig;

    public ActivityConfigurationChangedEvent(Configuration newConfig) {
        this.newConfig = newConfig;
    }

    public Configuration getNewConfig() {
        return newConfig;
    }
}
