// Stand-in for Play Billing's connection state listener (shrunk name e_2).
package com.android.billingclient.api;

public interface e_2 {
    void onBillingSetupFinished(g_2 result);

    void onBillingServiceDisconnected();
}
