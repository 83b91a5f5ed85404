/*
 * Holds one pay page outcome: the result code plus the order and product it concerns, all set once
 * in the constructor and afterwards only read.
 */
package com.galvolin.event.exevent;

/**
 * Result of the pay page; the codes are those of GaveGamePaymentManagerImpl.
 */
public class ActivityPayResultEvent {
    private int resultCode;
    private String orderId;
    private String productId;

    public ActivityPayResultEvent(int resultCode, String orderId, String productId) {
        this.resultCode = resultCode;
        this.orderId = orderId;
        this.productId = productId;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }
}
