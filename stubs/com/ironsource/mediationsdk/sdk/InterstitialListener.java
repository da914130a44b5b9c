// Stand-in for the ironSource ads SDK's interstitial callbacks.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

/**
 * Receives an interstitial ad's load, show, click and close callbacks.
 */
public interface InterstitialListener {
    void onInterstitialAdReady();
    void onInterstitialAdLoadFailed(IronSourceError error);
    void onInterstitialAdOpened();
    void onInterstitialAdClicked();
    void onInterstitialAdShowSucceeded();
    void onInterstitialAdShowFailed(IronSourceError error);
    void onInterstitialAdClosed();
}
