package com.norvolio.ads.ironsrc;

import com.norvolio.utils.LogUtil;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * When a video closes, tells native code whether the user earned the reward.
 */
public class IronSrcRewardedVideoListener implements RewardedVideoListener {
    // Debug Tag
    private static String TAG = IronSrcRewardedVideoListener.class.getCanonicalName();

    /**
     * Reset when a video opens, set by the reward callback, and read when the close is reported.
     */
    private boolean m_bIsAdFinish = false;

    /**
     * Called after a video has started playing
     */
    @Override
    public void onRewardedVideoAdStarted() {

    }

    //Called after a video has ended
    @Override
    public void onRewardedVideoAdEnded() {

    }

    //Invoked when the RewardedVideo ad view has opened; resets the reward flag.
    @Override
    public void onRewardedVideoAdOpened() {
        m_bIsAdFinish = false;
        LogUtil.d(TAG, "User Open Video Ad!");
    }

    //    The RewardedVideo ad view is closed; reports whether the reward was earned.
    @Override
    public void onRewardedVideoAdClosed() {
        LogUtil.d(TAG, "User Close Video Ad!");
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity
                .getContext();
        // The flag is read when the runnable runs on the GL thread, not when the close fires. A
        // reward callback arriving before then is still counted.
        activity.runOnGLThread(new Runnable() {
            @ Override
            public void run() {
                IronSrcAdsHelper.onIronSrcVideoAdClose(m_bIsAdFinish);
            }
        });
    }


    //Invoked when the user completed the video and should be rewarded.
    //placement - the Placement the user completed a video from.
    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        LogUtil.i(TAG, "User Complete Watch A Video Ad!");
        m_bIsAdFinish = true;
    }


    //Invoked when RewardedVideo call to show a rewarded video has failed
    //IronSourceError contains the reason for the failure.
    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError error) {
        LogUtil.i(TAG, "Show Video Ad Failed!");
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity
                .getContext();
        activity.runOnGLThread(new Runnable() {
            @ Override
            public void run() {
                // A failed show is reported as a close without reward, so native code gets the
                // same signal as an unrewarded close.
                IronSrcAdsHelper.onIronSrcVideoAdClose(false);
            }
        });
    }

    //Invoked when the video ad was clicked.
    //placement - the Placement the user clicked on.
    @Override
    public void onRewardedVideoAdClicked(Placement placement) {

    }

    // Forwards changes of video ad availability to the native side.
    @Override
    public void onRewardedVideoAvailabilityChanged(boolean available) {
        LogUtil.i(TAG, "Iron Source Video Ad State Change: " + available);
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity
                .getContext();
        activity.runOnGLThread(new Runnable() {
            @ Override
            public void run() {
                // Forwards the availability value that was captured when the change was reported.
                IronSrcAdsHelper.onIronSrcVideoAdLoad(available);
            }
        });
    }
}
