/*
 * Stand-in for com.android.billingclient.api.e, the purchase flow parameters as
 * BrowserHomeActivity builds them. Not served here: only billing 4.0 and later is, with another
 * API. The stand-in client answers unpaid whatever they hold, so they are not kept.
 */
package com.android.billingclient.api;

public class e {

    private e() {
    }

    public static Builder h() {
        return new Builder();
    }

    public static class Builder {

        private Builder() {
        }

        /** The item id. */
        public Builder a(String sku) {
            return this;
        }

        /** The item type, e.g. "inapp". */
        public Builder b(String type) {
            return this;
        }

        public e a() {
            return new e();
        }
    }
}
