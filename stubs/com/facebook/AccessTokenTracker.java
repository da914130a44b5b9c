// Stand-in for the Facebook SDK's token tracker: hears each change of the current token until
// stopTracking.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {
    private static final List<AccessTokenTracker> sLive = new ArrayList<AccessTokenTracker>();

    public AccessTokenTracker() { sLive.add(this); }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking() { sLive.remove(this); }

    static void changed(AccessToken old, AccessToken current) {
        for (AccessTokenTracker t : new ArrayList<AccessTokenTracker>(sLive)) {
            t.onCurrentAccessTokenChanged(old, current);
        }
    }
}
