/*
 * Bridges the game's script layer and the IronSource ad manager in both directions. Calls from
 * script are forwarded to IronSrcAdsManager, with loading and showing moved onto the Android UI
 * thread and readiness checks answered directly. Ad events travel the other way as JavaScript
 * strings such as IAdsIronSrc.onInterstitialAdClose('id'), run on the GL thread through
 * Cocos2dxJavascriptJavaBridge, while video events go through two native methods.
 */
package com.norvolio.ads.ironsrc;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class IronSrcAdsHelper {
    // escapes a value for use inside a single-quoted JS string literal
    private static String escapeJsString(String value) {
        // Backslashes are doubled first so the escapes added by later replacements are not doubled
        // again; for example a'b becomes a\'b and a line break becomes \n. A null value becomes
        // the text null through String.valueOf.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    public static void onInterstitialAdClose(final String strPlacementID) {
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity
                .getContext();
        // The script call is queued onto the GL thread, where the script engine runs, instead of
        // running on the caller's thread.
        activity.runOnGLThread(new Runnable() {
            @ Override
            public void run() {
                String evalString = "IAdsIronSrc.onInterstitialAdClose('" + escapeJsString(strPlacementID) + "');";
                Cocos2dxJavascriptJavaBridge.evalString(evalString);
            }
        });
    }

    public static void onInterstitialAdLoadFailure(final String strPlacementID) {
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity
                .getContext();
        activity.runOnGLThread(new Runnable() {
            @ Override
            public void run() {
                String evalString = "IAdsIronSrc.onInterstitialAdLoadFailure('" + escapeJsString(strPlacementID) + "');";
                Cocos2dxJavascriptJavaBridge.evalString(evalString);
            }
        });
    }

    public static void onInterstitialAdLoadSucc(final String strPlacementID) {
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity
                .getContext();
        activity.runOnGLThread(new Runnable() {
            @ Override
            public void run() {
                String evalString = "IAdsIronSrc.onInterstitialAdLoadSucc('" + escapeJsString(strPlacementID) + "');";
                Cocos2dxJavascriptJavaBridge.evalString(evalString);
            }
        });
    }

    public static boolean isInterstitialAdLoaded(final String strPlacementID) {
        // Runs on the caller's thread without posting, and returns false when no app key is set.
        return IronSrcAdsManager.getInstance().isInterstitialAdLoaded(strPlacementID);
    }

    public static void setAdUnitID(String strAdUnitID, String type) {
    }

    public static boolean isInterstitialAdShowing(String strPlacementID) {
        return IronSrcAdsManager.getInstance().isInterstitialAdShowing(strPlacementID);
    }

    // load ad in special placement id
    public static void loadInterstitialAd(String strPlacementID) {
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        // The SDK call is posted to the UI thread, so this returns before loading starts.
        activity.runOnUiThread(new Runnable() {
            @ Override
            public void run() {
                IronSrcAdsManager.getInstance().loadInterstitialAd(strPlacementID);
            }
        });

    }

    // show ad in special placement id
    public static void showInterstitialAd(String strPlacementID) {
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            @ Override
            public void run() {
                IronSrcAdsManager.getInstance().showInterstitialAd(strPlacementID);
            }
        });
    }

    // video ads
    public static boolean isVideoAdLoaded() {
        return IronSrcAdsManager.getInstance().isAdLoaded();
    }

    // video ads
    public static void showVideoAd() {
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            @ Override
            public void run() {
                IronSrcAdsManager.getInstance().showVideoAd();
            }
        });

    }

    //---> video ad
    public static native void onIronSrcVideoAdLoad(boolean isLoad);

    /**
     * Implemented in native code; the rewarded video listener calls it on the GL thread with true
     * only when the reward callback fired after the ad opened.
     */
    public static native void onIronSrcVideoAdClose(boolean isCompleteAVideoAd);
}
