// Stand-in for Play Billing's owned purchases query (shrunk name r) and its builder.
package com.android.billingclient.api;

public class r {
    final String type;

    r(String type) {
        this.type = type;
    }

    public static a a() {
        return new a();
    }

    public static class a {
        private String type;

        public a b(String type) {
            this.type = type;
            return this;
        }

        public r a() {
            return new r(type);
        }
    }
}
