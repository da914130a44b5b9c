/*
 * Owns the app's single IronSource setup and answers or carries out ad requests coming through
 * IronSrcAdsHelper. onCreate registers the rewarded video and interstitial listeners, then
 * initializes the SDK for both ad units; onResume and onPause forward activity lifecycle events.
 * Every method but getInstance first returns, or returns false, when the app key is empty, so with
 * no key nothing reaches the SDK. The placement id is passed along to callbacks but never given to
 * the SDK, so readiness and showing are global rather than per placement.
 */
package com.norvolio.ads.ironsrc;

import com.norvolio.utils.LogUtil;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

public class IronSrcAdsManager {
    // Debug Tag
    private static String TAG = IronSrcAdsManager.class.getCanonicalName();

    private static IronSrcAdsManager sInstance;
    private IronSrcRewardedVideoListener mVideoListener;
    private IronSrcFullAdLIstener mFullAdListener;

    /**
     * Created on the first call and then reused for every later one.
     */
    public static IronSrcAdsManager getInstance() {
        if (sInstance == null) {
            sInstance = new IronSrcAdsManager();
        }
        return sInstance;
    }

    public void onCreate(final Cocos2dxActivity activity) {
        if (IronSrcAdcConstants.APP_KEY.length() < 1) {
            return;
        }
        //Set the IronSourceRewardedVideoListener
        mVideoListener = new IronSrcRewardedVideoListener();
        IronSource.setRewardedVideoListener(mVideoListener);

        // initial ad listener
        mFullAdListener = new IronSrcFullAdLIstener();
        IronSource.setInterstitialListener(mFullAdListener);

        // Initializes only the rewarded video and interstitial units with the app key;
        // validateIntegration then checks the SDK setup against the activity.
        IronSource.init(activity,
                IronSrcAdcConstants.APP_KEY,
                IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);
        IntegrationHelper.validateIntegration(activity);
    }

    public void onResume(final Cocos2dxActivity activity) {
        if (IronSrcAdcConstants.APP_KEY.length() < 1) {
            return;
        }
        IronSource.onResume(activity);
    }

    public void onPause(final Cocos2dxActivity activity) {
        if (IronSrcAdcConstants.APP_KEY.length() < 1) {
            return;
        }
        IronSource.onPause(activity);
    }

    public boolean isAdLoaded() {
        if (IronSrcAdcConstants.APP_KEY.length() < 1) {
            return false;
        }
        return IronSource.isRewardedVideoAvailable();
    }

    public boolean isInterstitialAdLoaded(final String strPlacementID) {
        if (IronSrcAdcConstants.APP_KEY.length() < 1) {
            return false;
        }
        return IronSource.isInterstitialReady();
    }

    public boolean isInterstitialAdShowing(final String strPlacementID) {
        if (IronSrcAdcConstants.APP_KEY.length() < 1) {
            return false;
        }
        // Relies on onCreate having run with a key, since mFullAdListener is assigned only there.
        return mFullAdListener.isShowing();
    }

    public void loadInterstitialAd(final String strPlacementID) {
        if (IronSrcAdcConstants.APP_KEY.length() < 1) {
            return;
        }
        // if ad is loaded, just call ad load succ callback
        if (isInterstitialAdLoaded(strPlacementID)) {
            // An ad that is already ready is reported as loaded at once, through the GL thread,
            // instead of being loaded again.
            IronSrcAdsHelper.onInterstitialAdLoadSucc(strPlacementID);
            return;
        }
        LogUtil.d(TAG, "loadInterstitialAd : " + strPlacementID);
        IronSource.loadInterstitial();
    }

    public void showInterstitialAd(final String strPlacementID) {
        if (IronSrcAdcConstants.APP_KEY.length() < 1) {
            return;
        }
        // check if the ad is ready to show
        if (!isInterstitialAdLoaded(strPlacementID)) {
            // not ready, report a load failure
            IronSrcAdsHelper.onInterstitialAdLoadFailure(strPlacementID);
            return;
        }
        IronSource.showInterstitial();
    }

    public void showVideoAd() {
        if (IronSrcAdcConstants.APP_KEY.length() < 1) {
            return;
        }
        // Display the rewarded ad
        IronSource.showRewardedVideo("DefaultRewardedVideo");
    }
}
