// Stand-in for Play Billing's product details (shrunk name k): b() is the product id.
package com.android.billingclient.api;

public class k {
    final String id;
    final String type;

    k(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public String b() {
        return id;
    }
}
