/*
 * Stand-in for com.android.billingclient.api.i, the purchases listener as BrowserHomeActivity
 * calls it. Not served here: only billing 4.0 and later is, with another API.
 */
package com.android.billingclient.api;

import java.util.List;

public interface i {

    /** Purchases were updated with this response code (0 is OK, 1 is user cancelled). */
    void a(int responseCode, List<h> purchases);
}
