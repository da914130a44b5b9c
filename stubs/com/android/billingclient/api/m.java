// Stand-in for Play Billing's purchase (shrunk name m): a() product id, b() state (1 = purchased),
// d() the purchase data JSON, which carries the purchase token.
package com.android.billingclient.api;

public class m {
    final String id;
    final String type;
    final String token;

    m(String id, String type, String token) {
        this.id = id;
        this.type = type;
        this.token = token;
    }

    public String a() {
        return id;
    }

    public int b() {
        return 1;
    }

    public String d() {
        return "{\"productId\":\"" + id + "\",\"purchaseToken\":\"" + token + "\"}";
    }
}
