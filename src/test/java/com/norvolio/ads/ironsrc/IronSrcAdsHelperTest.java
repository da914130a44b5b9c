/*
 * Launches AppActivity under Robolectric and drives IronSrcAdsHelper's interstitial and
 * rewarded-video calls. Interstitial results are read from log lines under the
 * Cocos2dxJavascriptJavaBridge tag, and the two video callbacks are shadowed to record into calls.
 * Pausing and resuming the activity stands in for coming back from an ad, and idle flushes the
 * main looper so posted callbacks land before each assertion.
 */
package com.norvolio.ads.ironsrc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import java.util.ArrayList;
import java.util.List;
import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = IronSrcAdsHelperTest.ShadowHelper.class)
public class IronSrcAdsHelperTest {
    /**
     * Replaces the two video callbacks with recorders; calls is static, so launch clears it before
     * every test.
     */
    @Implements(IronSrcAdsHelper.class)
    public static class ShadowHelper {
        static List<String> calls = new ArrayList<>();

        @Implementation
        protected static void onIronSrcVideoAdLoad(boolean isLoad) {
            calls.add("load " + isLoad);
        }

        @Implementation
        protected static void onIronSrcVideoAdClose(boolean complete) {
            calls.add("close " + complete);
        }
    }

    ActivityController<AppActivity> controller;

    @Before
    public void launch() {
        ShadowHelper.calls.clear();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Matches the whole logged line exactly, e.g. "IAdsIronSrc.onInterstitialAdLoadSucc('');".
     */
    static boolean told(String script) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            if (item.msg.equals("IAdsIronSrc." + script + ";")) return true;
        }
        return false;
    }

    @Test
    public void interstitialLoadsShowsAndClosesWhenAppComesBack() {
        IronSrcAdsHelper.loadInterstitialAd("Ad_Full");
        idle();
        assertTrue(told("onInterstitialAdLoadSucc('')"));
        assertTrue(IronSrcAdsHelper.isInterstitialAdLoaded("Ad_Full"));
        IronSrcAdsHelper.showInterstitialAd("Ad_Full");
        idle();
        assertTrue(IronSrcAdsHelper.isInterstitialAdShowing("Ad_Full"));
        // The close is reported only once the activity has gone through pause and resume.
        controller.pause().resume();
        idle();
        assertTrue(told("onInterstitialAdClose('')"));
        assertFalse(IronSrcAdsHelper.isInterstitialAdShowing("Ad_Full"));
    }

    @Test
    public void rewardedVideoIsLoadedAndRewardedWhenAppComesBack() {
        // After setup a video is already loaded, and exactly one "load true" has been recorded.
        assertTrue(IronSrcAdsHelper.isVideoAdLoaded());
        assertEquals("[load true]", ShadowHelper.calls.toString());
        IronSrcAdsHelper.showVideoAd();
        controller.pause().resume();
        idle();
        assertTrue(ShadowHelper.calls.contains("close true"));
    }

    @Test
    public void testerButtonsDriveTheInterstitial() {
        AppActivity activity = controller.get();
        IronSrcTester.getInstance().onCreate(activity);
        ViewGroup content = activity.getContentView();
        Button load = null, show = null;
        // Every child of the content view is cast to Button, so this expects the tester's buttons
        // to be its only children.
        for (int i = 0; i < content.getChildCount(); i++) {
            Button b = (Button) content.getChildAt(i);
            if (b.getText().equals("Load")) load = b;
            if (b.getText().equals("Show")) show = b;
        }
        load.performClick();
        idle();
        assertTrue(told("onInterstitialAdLoadSucc('')"));
        // The first Load click reports an empty placement and the second reports 'Ad_Full'.
        load.performClick();
        idle();
        assertTrue(told("onInterstitialAdLoadSucc('Ad_Full')"));
        show.performClick();
        idle();
        assertTrue(IronSrcAdsHelper.isInterstitialAdShowing("Ad_Full"));
    }

    @Test
    public void failedShowsAreReported() {
        // A quote and a newline in the placement come out escaped as \' and \n inside the quoted
        // script argument.
        IronSrcAdsHelper.showInterstitialAd("x'y\nz");
        IronSrcAdsHelper.showVideoAd();
        IronSrcAdsHelper.showVideoAd();
        idle();
        assertTrue(told("onInterstitialAdLoadFailure('x\\'y\\nz')"));
        // After the "load true" from setup, the two video shows record "load false" and then
        // "close false".
        assertEquals("[load true, load false, close false]", ShadowHelper.calls.toString());
    }
}
