// Stand-in for Play Billing's purchases updated listener (shrunk name p).
package com.android.billingclient.api;

import java.util.List;

public interface p {
    void onPurchasesUpdated(g_2 result, List<m> purchases);
}
