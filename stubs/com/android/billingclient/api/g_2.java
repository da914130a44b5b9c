// Stand-in for Play Billing's result under the shrunk name g_2: b() is the response code.
package com.android.billingclient.api;

public class g_2 {
    private final int code;

    g_2(int code) {
        this.code = code;
    }

    public int b() {
        return code;
    }
}
