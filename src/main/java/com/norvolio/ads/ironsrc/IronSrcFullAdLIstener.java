package com.norvolio.ads.ironsrc;

import com.norvolio.utils.LogUtil;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

/**
 * Tracks whether an interstitial is on screen and forwards load and close events to scripts. The
 * placement id sent is empty because these callbacks carry none.
 */
public class IronSrcFullAdLIstener implements InterstitialListener {
    // Debug Tag
    private static String TAG = IronSrcFullAdLIstener.class.getCanonicalName();

    //Invoked when Interstitial Ad is ready to be shown after load function was called.
    @Override
    public void onInterstitialAdReady() {
        LogUtil.d(TAG, "onInterstitialAdReady");
        IronSrcAdsHelper.onInterstitialAdLoadSucc("");
    }

    //Invoked when Interstitial Ad failed to load.
    @Override
    public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
        LogUtil.e(TAG, "onInterstitialAdLoadFailed : " + ironSourceError.toString());
        IronSrcAdsHelper.onInterstitialAdLoadFailure("");
    }

    //Invoked when the Interstitial Ad Unit has opened.
    @Override
    public void onInterstitialAdOpened() {
        LogUtil.d(TAG, "onInterstitialAdOpened");
        // Set on open and cleared on close; isShowing reports this value.
        isShowing = true;
    }

    //Invoked when the ad is Clicked
    @Override
    public void onInterstitialAdClicked() {
        LogUtil.d(TAG, "onInterstitialAdClicked");
    }

    //Invoked when the ad is shown.
    @Override
    public void onInterstitialAdShowSucceeded() {
        LogUtil.d(TAG, "onInterstitialAdShowSucceeded");
    }

    //Invoked when the ad failed to show.
    @Override
    public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
        // A failed show neither notifies scripts nor changes isShowing.
        LogUtil.d(TAG, "onInterstitialAdShowFailed");

    }

    //Invoked when the Interstitial Ad Unit is closed.
    @Override
    public void onInterstitialAdClosed() {
        LogUtil.d(TAG, "onInterstitialAdClosed");
        isShowing = false;
        IronSrcAdsHelper.onInterstitialAdClose("");
    }

    /**
     * Written by the SDK callbacks and read through isShowing.
     */
    private boolean isShowing = false;

    public boolean isShowing() {
        return isShowing;
    }
}
