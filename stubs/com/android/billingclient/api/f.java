/*
 * Stand-in for com.android.billingclient.api.f, the consume listener as BrowserHomeActivity
 * calls it. Not served here: only billing 4.0 and later is, with another API.
 */
package com.android.billingclient.api;

public interface f {

    void a(int responseCode, String purchaseToken);
}
