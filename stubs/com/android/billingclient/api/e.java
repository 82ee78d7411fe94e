/*
 * Stand-in for com.android.billingclient.api.e, the purchase flow parameters as
 * BrowserHomeActivity builds them. Not served here: only billing 4.0 and later is, with another
 * API.
 */
package com.android.billingclient.api;

public class e {

    private final String sku;
    private final String type;

    private e(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public static Builder h() {
        return new Builder();
    }

    public static class Builder {

        private String sku;
        private String type;

        private Builder() {
        }

        /** The item id. */
        public Builder a(String sku) {
            this.sku = sku;
            return this;
        }

        /** The item type, e.g. "inapp". */
        public Builder b(String type) {
            this.type = type;
            return this;
        }

        public e a() {
            return new e(sku, type);
        }
    }
}
