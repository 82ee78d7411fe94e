/*
 * Stand-in for com.android.billingclient.api.h, a purchase as BrowserHomeActivity reads it.
 * Not served here: only billing 4.0 and later is, with another API. The stand-in client never
 * reports a purchase, so none is ever made.
 */
package com.android.billingclient.api;

public abstract class h {

    /** The purchase token. */
    public abstract String a();
}
