/*
 * Holds the IronSource app key; an empty value turns the manager's calls into no-ops.
 */
package com.norvolio.ads.ironsrc;

public class IronSrcAdcConstants {
    public static String APP_KEY = "YOUR_IRONSOURCE_APP_KEY";
}
