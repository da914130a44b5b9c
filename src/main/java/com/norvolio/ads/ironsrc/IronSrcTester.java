/*
 * Adds two test buttons to the activity's content view that load and show an interstitial under
 * the placement id Ad_Full, and can relabel a video button with the rewarded video's load state.
 * Button clicks call IronSrcAdsManager directly on the UI thread, so they skip the helper's thread
 * posting.
 */
package com.norvolio.ads.ironsrc;

import android.view.View;
import android.widget.Button;

import com.norvolio.utils.ViewUtil;

import org.cocos2dx.lib.Cocos2dxActivity;

public class IronSrcTester {
    // Debug Tag
    private static String TAG = IronSrcTester.class.getCanonicalName();
    private static IronSrcTester sInstance;
    private Button mVideoButton;

    public static IronSrcTester getInstance() {
        if (sInstance == null) {
            sInstance = new IronSrcTester();
        }
        return sInstance;
    }

    public void onCreate(Cocos2dxActivity activity) {
        Button loadBtn = new Button(activity);
        loadBtn.setText("Load");
        // Each button is positioned vertically by ViewUtil after being added, the load button at
        // 50 and the show button at 200.
        activity.getContentView().addView(loadBtn);

        //set btn pos
        ViewUtil.setPosYOnTestButton(loadBtn, 50);

        //set event
        loadBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // load ad
                IronSrcAdsManager.getInstance().loadInterstitialAd("Ad_Full");
            }
        });

        Button showBtn = new Button(activity);
        showBtn.setText("Show");
        activity.getContentView().addView(showBtn);

        //set btn pos
        ViewUtil.setPosYOnTestButton(showBtn, 200);

        showBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // show ad
                IronSrcAdsManager.getInstance().showInterstitialAd("Ad_Full");
            }
        });
    }

    /**
     * Returns at once while mVideoButton is null; otherwise the text change is posted to the UI
     * thread, since callers may be on another thread and views may be changed only on the UI
     * thread.
     */
    public void onAdVideoLoaded(final boolean bAdLoaded) {
        if (mVideoButton == null) {
            return;
        }
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity
                .getContext();
        activity.runOnUiThread(new Runnable() {
            @ Override
            public void run() {
                if (bAdLoaded) {
                    mVideoButton.setText("Video: Ad is Loaded");
                } else {
                    mVideoButton.setText("Video: Ad is not Loaded");
                }
            }
        });
    }
}
