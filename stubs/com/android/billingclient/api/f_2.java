// Stand-in for Play Billing's purchase flow params (shrunk name f_2) and their builders.
package com.android.billingclient.api;

import java.util.List;

public class f_2 {
    final List<b> products;

    f_2(List<b> products) {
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

        public f_2 a() {
            return new f_2(products);
        }
    }

    public static class b {
        final k details;

        b(k details) {
            this.details = details;
        }

        public static a a() {
            return new a();
        }

        public static class a {
            private k details;

            public a b(k details) {
                this.details = details;
                return this;
            }

            public b a() {
                return new b(details);
            }
        }
    }
}
