/*
 * Stand-in for Play Billing's Purchase: a paid order, as the store reports it. The stand-in store
 * never makes one (it answers unpaid); only a test that stands in for a paying store does.
 */
package com.android.billingclient.api;

public class Purchase {
    private final String orderId;
    private final String purchaseToken;
    private final long purchaseTime;
    private final String signature;

    public Purchase(String orderId, String purchaseToken, long purchaseTime, String signature) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
        this.signature = signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getSignature() {
        return signature;
    }
}
