/*
 * Stand-in for com.android.billingclient.api.h, a purchase as BrowserHomeActivity reads it.
 * Not served here: only billing 4.0 and later is, with another API. The stand-in client never
 * reports a purchase.
 */
package com.android.billingclient.api;

public class h {

    private final String purchaseToken;

    public h(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    /** The purchase token. */
    public String a() {
        return purchaseToken;
    }
}
