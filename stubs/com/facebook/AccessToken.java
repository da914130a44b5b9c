// Stand-in for the Facebook SDK's access token: the current one and its changes go to the trackers.
package com.facebook;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {
    private static AccessToken sCurrent;
    private final String token, userId;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String token, String userId, Collection<String> permissions, Date expires) {
        this.token = token;
        this.userId = userId;
        this.permissions = new HashSet<String>(permissions);
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() { return sCurrent; }

    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = sCurrent;
        sCurrent = token;
        // Trackers hear every call here, even when the token stays the same; the Facebook SDK
        // notifies only when it changes.
        AccessTokenTracker.changed(old, token);
    }

    public String getToken() { return token; }

    public String getUserId() { return userId; }

    public Set<String> getPermissions() { return permissions; }

    public Date getExpires() { return expires; }

    public boolean isExpired() { return new Date().after(expires); }
}
