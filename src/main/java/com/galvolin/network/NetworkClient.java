/*
 * Runs a NetworkRequest through a fixed sequence: the client's processRequest, the request's
 * onStart, the client's onRequestStart, the request's onFinish, then the client's
 * onRequestComplete. With asyncEnabled on, which is the default, the sequence runs on a new worker
 * thread watched by a second thread. With it off, it runs on the caller's thread before execute
 * returns.
 */
package com.galvolin.network;

import com.galvolin.utils.Debug;

public abstract class NetworkClient {
    /**
     * Read on each execute call, so setAsync affects only later calls.
     */
    protected boolean asyncEnabled = true;

    protected NetworkClient() {
    }

    public void setAsync(boolean enable) {
        asyncEnabled = enable;
    }

    protected abstract void onRequestStart(NetworkRequest request);

    protected abstract void processRequest(NetworkRequest request);

    protected abstract void onRequestComplete(NetworkRequest request);

    public void execute(final NetworkRequest request) {

        if (asyncEnabled) {
            final Thread thread = new Thread() {
                @Override
                public void run() {
                    processRequest(request);
                    request.onStart();
                    onRequestStart(request);
                    request.onFinish();
                    onRequestComplete(request);
                }
            };
            // The watchdog sleeps 1000 * 15 = 15000 ms and then interrupts the worker if it is
            // still alive. An interrupt only takes effect where the worker's code checks for it or
            // responds to it.
            new Thread() {
                // Network Daemon Thread.
                // Feature:
                // Interrupt Network Thread when 15s past.
                @Override
                public void run() {
                    int timeoutSeconds = 15;
                    try {
                        Thread.sleep(1000 * timeoutSeconds);
                    } catch (InterruptedException e) {
                        Debug.w("NetworkClient", "Network Daemon Thread has been interrupted.");
                    }
                    if (thread.isAlive()) {
                        Debug.i("NetworkClient", "Connect Thread run 10s , try interrupt it.");
                        thread.interrupt();
                    }
                }

                ;
            }.start();
            // The watchdog is started before the worker, so its 15 s count begins slightly earlier
            // than the work.
            thread.start();

        } else {
            processRequest(request);
            request.onStart();
            onRequestStart(request);
            request.onFinish();
            onRequestComplete(request);
        }

    }
}
