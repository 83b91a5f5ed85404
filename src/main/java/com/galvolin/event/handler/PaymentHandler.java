package com.galvolin.event.handler;

/**
 * Receives the result of the pay request it was passed with; the payment manager calls it, so its
 * methods are public.
 */
public abstract class PaymentHandler {

    /**
     * orderId is the platform's order id; PayHelper keeps the paid order under it.
     */
    public abstract void onPaySuccess(String orderId, String productId);

    public abstract void onPayFailed();

    public abstract void onPayCancel();

    public abstract void onPayProcessing();

    /**
     * The server refused the login token of the user, so the order was not created.
     */
    public abstract void onUserTokenUnavailable();
}
