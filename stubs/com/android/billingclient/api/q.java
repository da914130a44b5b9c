// Stand-in for Play Billing's product details query (shrunk name q) and its builders.
package com.android.billingclient.api;

import java.util.List;

public class q {
    final List<b> products;

    q(List<b> products) {
        this.products = products;
    }

    public static a a() {
        return new a();
    }

    public static class a {
        private List<b> products;

        public a b(List<b> products) {
            this.products = products;
            return this;
        }

        public q a() {
            return new q(products);
        }
    }

    public static class b {
        final String id;
        final String type;

        b(String id, String type) {
            this.id = id;
            this.type = type;
        }

        public static a a() {
            return new a();
        }

        public static class a {
            private String id;
            private String type;

            public a b(String id) {
                this.id = id;
                return this;
            }

            public a c(String type) {
                this.type = type;
                return this;
            }

            public b a() {
                return new b(id, type);
            }
        }
    }
}
