// Stand-in for the ironSource ads SDK's integration check: there is no SDK to check, so it logs
// that the stand-in is in use.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        // Checks nothing here, unlike the real helper.
        Log.i("IntegrationHelper", "ads SDK stand-in in use for " + activity.getClass().getName());
    }
}
