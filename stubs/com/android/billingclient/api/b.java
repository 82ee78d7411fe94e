/*
 * Stand-in for com.android.billingclient.api.b, the billing client as BrowserHomeActivity's
 * donation button calls it. Not served here: only billing 4.0 and later is, with another API.
 * Billing is not rebuilt: this client always answers that billing is unavailable, so a donation
 * ends unpaid.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

public class b {

    /** The billing response code "billing unavailable", the only answer this client gives. */
    private static final int BILLING_UNAVAILABLE = 3;

    private final i purchasesListener;

    private b(i purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder a(Context context) {
        return new Builder();
    }

    /** Starts the connection: setup finishes with billing unavailable. */
    public void a(d setupListener) {
        setupListener.a(BILLING_UNAVAILABLE);
    }

    /** Launches the purchase flow: the purchases listener hears billing unavailable, no purchase. */
    public int a(Activity activity, e params) {
        purchasesListener.a(BILLING_UNAVAILABLE, null);
        return BILLING_UNAVAILABLE;
    }

    /** Consumes a purchase: answers billing unavailable. */
    public void a(String purchaseToken, f consumeListener) {
        consumeListener.a(BILLING_UNAVAILABLE, purchaseToken);
    }

    public static class Builder {

        private i purchasesListener;

        private Builder() {
        }

        public Builder a(i purchasesListener) {
            this.purchasesListener = purchasesListener;
            return this;
        }

        public b a() {
            return new b(purchasesListener);
        }
    }
}
