/*
 * Records app lifecycle events and heartbeats on a dedicated HandlerThread and reports them
 * through the statistic manager. On creation it queues message 0, which reports the last stored
 * heartbeat as the end of the previous session, clears the store, posts the onCreate and onResume
 * events, and starts a Timer heartbeat. Bound clients go through LocalBinder to postLifecycle,
 * which wraps an event as message 1. Every database access and report runs on the log thread.
 * onDestroy nulls logHandler so later posts are refused, then releases the timer, store and looper
 * on that thread.
 */
package com.galvolin.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.log.LifeCycleItem;
import com.galvolin.engine.log.LifeCycleLogDatabase;
import com.galvolin.entity.User;
import com.galvolin.utils.Debug;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({"HandlerLeak"})
public class StatService extends Service {
    // postLifecycle indexes this array: 0 and 2 are posted at startup, and index 5 labels the
    // previous session's end.
    public static final String[] LIFECYCLE_EVENTS = {"onCreate", "onStart", "onResume", "onPause", "onStop", "onDestory"};
    protected Handler logHandler;
    protected TimerTask heartbeatTask;
    protected LogThread logThread;
    protected Timer timer;
    protected LifeCycleLogDatabase logStore;
    protected Object lock = new Object();
    protected final IBinder binder = new LocalBinder();
    // Milliseconds between heartbeats: 300000 ms is five minutes.
    protected long heartbeatInterval = 300000;

    public class LocalBinder extends Binder {
        public LocalBinder() {
        }

        public boolean postLifecycle(int eventIndex) {
            // Returns false when the service is being destroyed or no user is active.
            return StatService.this.postLifecycle(eventIndex);
        }
    }

    protected class LogThread extends HandlerThread implements Handler.Callback {
        public LogThread(String name) {
            super(name);
        }

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    // report the last stored heartbeat as the end of the previous session
                    StatService.this.logStore = new LifeCycleLogDatabase(StatService.this);
                    LifeCycleItem latestItem = StatService.this.logStore.queryLatest();
                    // A heartbeat written with no active user has an empty id; it is neither
                    // reported nor cleared.
                    if (latestItem != null && latestItem.get("user_id") != null && !latestItem.get("user_id").equals("")) {
                        HashMap params = new HashMap();
                        params.put("timestamp", "" + latestItem.getTimestampSeconds());
                        params.put("user_id", latestItem.get("user_id"));
                        GalvolinController.getInstance().getStatisticManager().trackEvent("lifecycle", StatService.LIFECYCLE_EVENTS[5], params);
                        Debug.d("StatService", "LogThread handleMessage msg = x" + latestItem.getFormattedTime() + "," + latestItem.getTimestamp());
                        // Clearing keeps the same heartbeat from being reported again on the next
                        // start.
                        StatService.this.logStore.clearAll();
                    }
                    // These calls queue message 1 on this same thread, so the events are sent
                    // after this message finishes.
                    StatService.this.postLifecycle(0);
                    StatService.this.postLifecycle(2);
                    StatService.this.startHeartbeat();
                    break;
                case 1:
                    LifeCycleItem lifeCycleItem = (LifeCycleItem) message.getData().getSerializable("item");
                    HashMap params = new HashMap();
                    params.put("timestamp", "" + lifeCycleItem.getTimestampSeconds());
                    params.put("user_id", lifeCycleItem.get("user_id"));
                    Debug.d("StatService", "LogThread handleMessage msg = 1 , type " + lifeCycleItem.getType());
                    GalvolinController.getInstance().getStatisticManager().trackEvent("lifecycle", lifeCycleItem.getType(), params);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too; the plain Handler used
            // here does nothing more.
            return false;
        }
    }

    public boolean startHeartbeat() {
        // Only the first call creates the timer; later calls leave it running and return false.
        if (this.timer == null) {
            this.timer = new Timer();
            this.heartbeatTask = new TimerTask() {
                @Override
                public void run() {
                    Debug.d("StatService", "task excute , thread = " + Thread.currentThread().getId());
                    // The time is taken on the timer thread when the tick fires, not when the log
                    // thread writes the item.
                    final long currentTimeMillis = System.currentTimeMillis();
                    // The field is read once into a local, so onDestroy nulling it cannot cause a
                    // failure between the check and the post.
                    Handler handler = StatService.this.logHandler;
                    // no handler once the service is destroyed
                    if (handler == null) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            LifeCycleItem lifeCycleItem = new LifeCycleItem("hearbeat", currentTimeMillis);
                            User activeUser = GalvolinController.getInstance().getUserSession().getActiveUser();
                            // With no active user the heartbeat is still stored, with an empty id
                            // that the startup check skips.
                            lifeCycleItem.put("user_id", activeUser == null ? "" : activeUser.getUserId());
                            StatService.this.logStore.insertItem(lifeCycleItem);
                            Debug.d("StatService", "task excute , thread = " + Thread.currentThread().getId() + " , blog.write");
                        }
                    });
                }
            };
            // A zero delay writes the first heartbeat at once, then one every heartbeatInterval.
            this.timer.schedule(this.heartbeatTask, 0L, this.heartbeatInterval);
            return true;
        }
        return false;
    }

    protected boolean postLifecycle(int eventIndex) {
        // An index outside 0..5 throws here, before any other check.
        Debug.d("StatService", "LogThread postStats status = " + LIFECYCLE_EVENTS[eventIndex]);
        if (this.logHandler != null) {
            User activeUser = GalvolinController.getInstance().getUserSession().getActiveUser();
            // With no active user nothing is queued and the caller gets false.
            if (activeUser == null) {
                return false;
            }
            LifeCycleItem lifeCycleItem = new LifeCycleItem(LIFECYCLE_EVENTS[eventIndex]);
            lifeCycleItem.put("user_id", activeUser.getUserId());
            Bundle bundle = new Bundle();
            bundle.putSerializable("item", lifeCycleItem);
            Message message = new Message();
            message.what = 1;
            message.setData(bundle);
            this.logHandler.sendMessage(message);
            return true;
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Debug.d("StatService", "onBind");
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.logThread = new LogThread("LOG_THREAD");
        this.logThread.start();
        // getLooper() blocks until the thread's looper exists; the LogThread is the callback that
        // receives every message.
        this.logHandler = new Handler(this.logThread.getLooper(), this.logThread);
        if (this.logHandler != null) {
            Message message = new Message();
            message.what = 0;
            this.logHandler.sendMessage(message);
        }
        Debug.i("StatService", "onCreate");
    }

    @Override
    public void onDestroy() {
        Debug.i("StatService", "onDestroy");
        final Handler handler = this.logHandler;
        this.logHandler = null;
        // The log thread stops the heartbeat and closes the store once the messages already queued
        // have run: neither is released while in use, and both are released even when the first
        // message makes them after this call.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (timer != null) {
                    timer.cancel();
                }
                if (logStore != null) {
                    logStore.close();
                }
                // quit() drops anything still queued behind this runnable, such as a heartbeat
                // posted just before the timer was cancelled.
                handler.getLooper().quit();
            }
        });
        super.onDestroy();
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onLowMemory() {
        Debug.d("StatService", "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Debug.d("StatService", "onStartCommand");
        // The base implementation returns the default sticky start mode; all work is driven by
        // onCreate and the binder.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onTrimMemory(int level) {
        Debug.d("StatService", "onTrimMemory");
        super.onTrimMemory(level);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Debug.d("StatService", "onUnbind");
        return super.onUnbind(intent);
    }
}
