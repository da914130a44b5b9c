// Stand-in for the ironSource ads SDK: no ad network is here. init with a key makes one rewarded
// video available; loadInterstitial readies one interstitial; a shown ad is used up and stays open
// until the app comes back (onResume). Callbacks are posted to the main thread.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL }

    private static RewardedVideoListener sVideoListener;
    private static InterstitialListener sInterstitialListener;
    private static boolean sVideoAvailable, sInterstitialReady, sVideoOpen, sInterstitialOpen;

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        sVideoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        sInterstitialListener = listener;
    }

    // A new session: nothing loaded or open; a key makes a rewarded video available.
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        sVideoAvailable = sInterstitialReady = sVideoOpen = sInterstitialOpen = false;
        if (appKey == null || appKey.isEmpty()) {
            return;
        }
        for (AD_UNIT unit : adUnits) {
            if (unit == AD_UNIT.REWARDED_VIDEO) {
                setVideoAvailable(true);
            }
        }
    }

    // The app is back in front, so an open ad has been closed.
    public static void onResume(Activity activity) {
        if (sInterstitialOpen) {
            sInterstitialOpen = false;
            post(new Runnable() { public void run() { sInterstitialListener.onInterstitialAdClosed(); } });
        }
        if (sVideoOpen) {
            sVideoOpen = false;
            post(new Runnable() { public void run() { sVideoListener.onRewardedVideoAdClosed(); } });
        }
    }

    /**
     * Empty in this stub; the ironSource SDK uses onPause to track the app's lifecycle.
     */
    public static void onPause(Activity activity) {
    }

    public static boolean isRewardedVideoAvailable() {
        return sVideoAvailable;
    }

    public static boolean isInterstitialReady() {
        return sInterstitialReady;
    }

    public static void loadInterstitial() {
        // Always succeeds here; the real SDK loads from the network and may call
        // onInterstitialAdLoadFailed.
        sInterstitialReady = true;
        post(new Runnable() { public void run() { sInterstitialListener.onInterstitialAdReady(); } });
    }

    public static void showInterstitial() {
        if (!sInterstitialReady) {
            post(new Runnable() { public void run() {
                sInterstitialListener.onInterstitialAdShowFailed(new IronSourceError(1, "no interstitial ready"));
            } });
            return;
        }
        sInterstitialReady = false;
        sInterstitialOpen = true;
        post(new Runnable() { public void run() {
            sInterstitialListener.onInterstitialAdOpened();
            sInterstitialListener.onInterstitialAdShowSucceeded();
        } });
    }

    public static void showRewardedVideo(final String placementName) {
        if (!sVideoAvailable) {
            post(new Runnable() { public void run() {
                sVideoListener.onRewardedVideoAdShowFailed(new IronSourceError(2, "no rewarded video available"));
            } });
            return;
        }
        // No next video is loaded here; the real SDK loads one after a show and reports
        // availability again.
        setVideoAvailable(false);
        sVideoOpen = true;
        post(new Runnable() { public void run() {
            RewardedVideoListener l = sVideoListener;
            l.onRewardedVideoAdOpened();
            l.onRewardedVideoAdStarted();
            l.onRewardedVideoAdEnded();
            // The reward comes at once here, with no video played; the real SDK gives it after the
            // video is watched.
            l.onRewardedVideoAdRewarded(new Placement(placementName));
        } });
    }

    private static void setVideoAvailable(final boolean available) {
        sVideoAvailable = available;
        post(new Runnable() { public void run() { sVideoListener.onRewardedVideoAvailabilityChanged(available); } });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
