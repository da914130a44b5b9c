// Stand-in for Play Billing's consume params (shrunk name h_2) and their builder.
package com.android.billingclient.api;

public class h_2 {
    final String token;

    h_2(String token) {
        this.token = token;
    }

    public static a b() {
        return new a();
    }

    public static class a {
        private String token;

        public a b(String token) {
            this.token = token;
            return this;
        }

        public h_2 a() {
            return new h_2(token);
        }
    }
}
