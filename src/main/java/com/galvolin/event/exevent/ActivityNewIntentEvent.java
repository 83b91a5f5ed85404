package com.galvolin.event.exevent;

import android.content.Intent;

public class ActivityNewIntentEvent {
    private Intent intent;

    public ActivityNewIntentEvent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
