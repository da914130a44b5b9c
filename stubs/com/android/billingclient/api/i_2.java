// Stand-in for Play Billing's consume listener (shrunk name i_2).
package com.android.billingclient.api;

public interface i_2 {
    void onConsumeResponse(g_2 result, String purchaseToken);
}
