// Stand-in for the Facebook SDK's profile tracker: hears each change of the current token's user
// until stopTracking.
package com.facebook;

public abstract class ProfileTracker {
    private final AccessTokenTracker tokens = new AccessTokenTracker() {
        protected void onCurrentAccessTokenChanged(AccessToken old, AccessToken current) {
            // Fires on each token change here, same user included, unlike the SDK.
            onCurrentProfileChanged(Profile.of(old), Profile.of(current));
        }
    };

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() { tokens.stopTracking(); }
}
