/*
 * Stand-in for com.android.billingclient.api.d, the billing connection listener as
 * BrowserHomeActivity calls it. Not served here: only billing 4.0 and later is, with another API.
 */
package com.android.billingclient.api;

public interface d {

    /** The billing service disconnected. */
    void a();

    /** Setup finished with this response code (0 is OK). */
    void a(int responseCode);
}
