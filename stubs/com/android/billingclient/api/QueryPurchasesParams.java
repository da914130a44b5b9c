// Stand-in for Play Billing's owned purchases query and its builder.
package com.android.billingclient.api;

public class QueryPurchasesParams {
    final String type;

    QueryPurchasesParams(String type) {
        this.type = type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String type;

        public Builder setProductType(String type) {
            this.type = type;
            return this;
        }

        public QueryPurchasesParams build() {
            // A null type is accepted here; Play Billing's build throws.
            return new QueryPurchasesParams(type);
        }
    }
}
