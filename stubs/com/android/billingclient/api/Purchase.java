// Stand-in for Play Billing's purchase: getProducts() the product ids, getPurchaseState() (1 =
// purchased), getOriginalJson() the purchase data JSON, which carries the purchase token.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    final String id;
    final String type;
    final String token;

    Purchase(String id, String type, String token) {
        this.id = id;
        this.type = type;
        this.token = token;
    }

    public List<String> getProducts() {
        return Collections.singletonList(id);
    }

    public int getPurchaseState() {
        // Always 1 (purchased) in this stub; Play Billing can also report pending or unspecified.
        return 1;
    }

    public String getOriginalJson() {
        return "{\"productId\":\"" + id + "\",\"purchaseToken\":\"" + token + "\"}";
    }
}
