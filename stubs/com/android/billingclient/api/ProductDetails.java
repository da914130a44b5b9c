// Stand-in for Play Billing's product details.
package com.android.billingclient.api;

public class ProductDetails {
    final String id;
    final String type;

    ProductDetails(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public String getProductId() {
        return id;
    }
}
