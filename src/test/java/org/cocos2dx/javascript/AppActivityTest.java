/*
 * A single launch of AppActivity must create the AEApplication, the default notification channel
 * and every manager the game calls. Each manager is checked through one call whose effect
 * Robolectric can see: the SmartFox room list, a scheduled alarm, a login screen, a loaded video
 * ad and a connected billing client. BaseSplitActivity must also launch.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.games.card.ginrummy.R;
import com.norvolio.ads.ironsrc.IronSrcAdsHelper;
import com.norvolio.framework.AEApplication;
import com.norvolio.framework.BaseSplitActivity;
import com.norvolio.network.smartfox.SFSSDKHelper;
import com.norvolio.notification.NtfctHelper;
import com.norvolio.pay.google.GooglePayManager;
import com.norvolio.social.facebook.FBSDKHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void launchCreatesApplicationAndEveryManager() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Runs the work posted during launch, such as the billing stub's connection setup that
        // areSubscriptionsSupported depends on below.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(RuntimeEnvironment.getApplication() instanceof AEApplication);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id comes from resources and must already be registered at launch.
        assertNotNull(notifications.getNotificationChannel(activity.getString(R.string.default_notification_channel_id)));

        // Each manager answers through its own calls only once the launch has created it.
        SFSSDKHelper.setZoneName("zone");
        assertEquals("[]", SFSSDKHelper.getCurRoomUserList());
        NtfctHelper.startNotifyCountdown(1, 60, 0, Base64.encodeToString(
                "{\"task\":\"t\",\"userId\":\"u\",\"device\":\"d\",\"title\":\"x\",\"msg\":\"y\"}".getBytes(), Base64.DEFAULT));
        // Only the presence of an alarm is checked, not when it is due.
        assertNotNull(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        FBSDKHelper.login();
        shadowOf(Looper.getMainLooper()).idle();
        // Login must have started a screen for a result on this activity.
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(IronSrcAdsHelper.isVideoAdLoaded());
        assertTrue(GooglePayManager.getInstance().areSubscriptionsSupported());

        assertNotNull(Robolectric.buildActivity(BaseSplitActivity.class).setup().get());
    }
}
