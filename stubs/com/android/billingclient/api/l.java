// Stand-in for Play Billing's product details listener (shrunk name l).
package com.android.billingclient.api;

import java.util.List;

public interface l {
    void onProductDetailsResponse(g_2 result, List<k> details);
}
