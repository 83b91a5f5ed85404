package com.galvolin.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galvolin.utils.Debug;

/**
 * The SDK's background service, started by GalvolinController.init when SdkConfig.serviceEnabled
 * is set. It is started, not bound.
 */
public class GalvolinService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        Debug.i("GalvolinService", "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Debug.i("GalvolinService", "onStartCommand");
        // Not sticky: if the system kills the process, the service stays stopped until it is
        // started again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding; the service can only be started.
        return null;
    }

    @Override
    public void onDestroy() {
        Debug.i("GalvolinService", "onDestroy");
        super.onDestroy();
    }
}
