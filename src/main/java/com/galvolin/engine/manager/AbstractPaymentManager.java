package com.galvolin.engine.manager;

import android.app.Activity;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.handler.PaymentHandler;
import com.galvolin.manager.PaymentManager;

import java.lang.ref.SoftReference;

/**
 * Keeps the handler of the latest pay request; the notify methods that doPay's flow calls pass the
 * result to it. A manager that was never asked to pay has no handler, and its results go nowhere.
 */
public abstract class AbstractPaymentManager implements PaymentManager {
    /**
     * Soft, so keeping the activity here does not stop it from being collected.
     */
    protected SoftReference<Activity> activityRef;

    /**
     * Holds only the latest request's handler. A new requestPay replaces it, so a late result from
     * an older flow goes to the newer handler.
     */
    private PaymentHandler handler;

    /**
     * Falls back to the controller context when no activity was kept or it has been collected; the
     * cast fails if that context is not an Activity.
     */
    protected Activity getActivityContext() {
        if (activityRef == null || activityRef.get() == null) {
            return (Activity) GalvolinController.getInstance().getContext();
        }
        return activityRef.get();
    }

    protected abstract void doPay(PaymentRequest paymentRequest);

    @Override
    public void requestPay(Activity activity, PaymentRequest request, PaymentHandler handler) {
        // Set before doPay, so getActivityContext inside doPay returns this activity.
        activityRef = new SoftReference<Activity>(activity);
        this.handler = handler;
        doPay(request);
    }

    /**
     * Each notify method does nothing when requestPay was never called or was given a null
     * handler.
     */
    protected void notifyPaySuccess(String orderId, String productId) {
        if (handler != null) {
            handler.onPaySuccess(orderId, productId);
        }
    }

    protected void notifyPayFailed() {
        if (handler != null) {
            handler.onPayFailed();
        }
    }

    protected void notifyCancelPay() {
        if (handler != null) {
            handler.onPayCancel();
        }
    }

    protected void notifyPayProcessing() {
        if (handler != null) {
            handler.onPayProcessing();
        }
    }

    protected void notifyUserTokenUnavailable() {
        if (handler != null) {
            handler.onUserTokenUnavailable();
        }
    }
}
