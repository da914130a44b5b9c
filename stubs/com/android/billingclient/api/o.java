// Stand-in for Play Billing's owned purchases listener (shrunk name o).
package com.android.billingclient.api;

import java.util.List;

public interface o {
    void onQueryPurchasesResponse(g_2 result, List<m> purchases);
}
