/*
 * Creates the notification channel, then starts each platform manager in a fixed order and
 * forwards resume, pause, destroy and activity results to those managers that take them. The
 * Amazon flag is worked out from the installing store before the Amazon purchase helper is
 * initialised.
 */
package org.cocos2dx.javascript;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.games.card.ginrummy.R;
import com.norvolio.ads.ironsrc.IronSrcAdsManager;
import com.norvolio.network.smartfox.SFSSDKManager;
import com.norvolio.notification.NtfctProxy;
import com.norvolio.pay.google.GooglePayManager;
import com.norvolio.social.facebook.FBSDKManager;
import com.norvolio.utils.AmazonInAppPurchaseUtil;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: creates the platform managers and forwards the lifecycle to them.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // NtfctReceiver posts to this channel, which must exist from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.default_notification_channel_id);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The channel id doubles as its user-visible name; creating a channel that already
            // exists does not add a second one.
            manager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
        }

        SFSSDKManager.getInstance().onCreate(this);
        NtfctProxy.getInstance().onCreate(this);
        FBSDKManager.getInstance().onCreate(this);
        IronSrcAdsManager.getInstance().onCreate(this);
        GooglePayManager.getInstance().onCreate(this);
        // getInstallerPackageName returns null for sideloaded installs, and calling equals on the
        // constant then gives false rather than throwing; the flag is assigned before init is
        // called.
        AmazonInAppPurchaseUtil.isAmazon = "com.amazon.venezia".equals(getPackageManager().getInstallerPackageName(getPackageName()));
        AmazonInAppPurchaseUtil.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SFSSDKManager.getInstance().onResume(this);
        IronSrcAdsManager.getInstance().onResume(this);
        AmazonInAppPurchaseUtil.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        IronSrcAdsManager.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Managers are torn down before super.onDestroy, while the activity is still intact.
        SFSSDKManager.getInstance().onDestroy(this);
        FBSDKManager.getInstance().onDestroy();
        GooglePayManager.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on whatever its requestCode; any filtering is left to
        // FBSDKManager.
        FBSDKManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
