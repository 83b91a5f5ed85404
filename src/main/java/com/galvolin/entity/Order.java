package com.galvolin.entity;

import com.galvolin.manager.PaymentManager;

/**
 * An order the server created for a pay request, cached by its order id.
 */
public class Order {
    /**
     * Null until setOrderId is called.
     */
    private String orderId;

    public Order(PaymentManager.PaymentRequest paymentRequest) {
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
