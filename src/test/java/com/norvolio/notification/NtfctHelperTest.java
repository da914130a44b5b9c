/*
 * Drives NtfctHelper through Robolectric's alarm and notification shadows. A countdown is
 * scheduled from a Base64 JSON config and its alarm is fired to post a notification. The tests
 * also turn notifications off and on, cancel everything, and check that a bad config or a second
 * alarm too soon after the first gives nothing.
 */
package com.norvolio.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.games.card.ginrummy.R;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystem;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NtfctHelperTest {
    /**
     * All five keys are present; the bad-config test leaves out msg and expects nothing to be
     * scheduled.
     */
    private static final String CONFIG = "{\"task\":\"t1\",\"userId\":\"u1\",\"device\":\"d1\",\"title\":\"Come back\",\"msg\":\"Your table waits\"}";

    private AppActivity activity;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The receiver compares with wall-clock seconds: start the fake clock well past two hours.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3));
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
    }

    private ScheduledAlarm schedule(int id) {
        NtfctHelper.startNotifyCountdown(id, 3600, 0, encode(CONFIG));
        // Arguments are id, delay seconds, repeat interval seconds (0 for one shot) and the
        // encoded config; the returned alarm is the next one scheduled.
        return alarms.peekNextScheduledAlarm();
    }

    private void fire(ScheduledAlarm alarm) {
        alarms.fireAlarm(alarm);
        // Idling runs whatever the fired alarm posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startNotifyCountdownSetsRepeatingOrSingleAlarm() {
        long before = ShadowSystem.currentTimeMillis();
        NtfctHelper.startNotifyCountdown(3, 3600, 86400, encode(CONFIG));
        NtfctHelper.startNotifyCountdown(4, 60, 0, encode(CONFIG));

        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // The order of the scheduled alarms is not relied on; the two are told apart by their
        // interval.
        ScheduledAlarm repeating = scheduled.get(0).getIntervalMs() > 0 ? scheduled.get(0) : scheduled.get(1);
        ScheduledAlarm single = scheduled.get(0) == repeating ? scheduled.get(1) : scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, repeating.getType());
        assertEquals(86400 * 1000L, repeating.getIntervalMs());
        // Seconds become milliseconds: a delay of 3600 gives a trigger at least 3,600,000 ms after
        // before, and a repeat of 86400 gives an interval of 86,400,000 ms.
        assertTrue(repeating.getTriggerAtMs() >= before + 3600 * 1000L);
        assertEquals(0, single.getIntervalMs());
        assertTrue(single.getTriggerAtMs() < before + 3600 * 1000L);
    }

    @Test
    public void firedAlarmPostsNotificationUnderItsId() {
        fire(schedule(3));

        Notification posted = shadowOf(notifications).getNotification(3);
        assertNotNull(posted);
        assertEquals("Come back", shadowOf(posted).getContentTitle().toString());
        assertEquals("Your table waits", shadowOf(posted).getContentText().toString());
        assertEquals(activity.getString(R.string.default_notification_channel_id), posted.getChannelId());
        // Posting also records a time under "Ntfct_Time_Last" in the "AE_Notification"
        // preferences.
        assertTrue(activity.getSharedPreferences("AE_Notification", 0).getLong("Ntfct_Time_Last", 0) > 0);
    }

    @Test
    public void setNotifyEnableTurnsNotificationsOffAndOn() {
        NtfctHelper.setNotifyEnable(false);
        // While disabled, a fired alarm posts nothing; after re-enabling, the next fired alarm
        // posts as usual.
        fire(schedule(5));
        assertEquals(0, shadowOf(notifications).size());

        NtfctHelper.setNotifyEnable(true);
        fire(schedule(5));
        assertNotNull(shadowOf(notifications).getNotification(5));
    }

    @Test
    public void cancelAllRemovesAlarmsAndShownNotifications() {
        fire(schedule(2));
        NtfctHelper.startNotifyCountdown(0, 60, 0, encode(CONFIG));
        NtfctHelper.startNotifyCountdown(9, 60, 0, encode(CONFIG));

        // Clears the pending alarms for ids 0 and 9 as well as the notification already shown for
        // id 2.
        NtfctHelper.cancelAllNotifyCountdown();

        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void nothingIsScheduledOrShownOnBadConfigOrTooSoon() {
        NtfctHelper.startNotifyCountdown(1, 60, 0, encode("{\"task\":\"t\",\"userId\":\"u\",\"device\":\"d\",\"title\":\"x\"}"));
        assertNull(alarms.peekNextScheduledAlarm());

        // Id 6 posts, and id 7, fired straight after it, posts nothing because too little time has
        // passed since the last notification.
        fire(schedule(6));
        fire(schedule(7));
        assertNotNull(shadowOf(notifications).getNotification(6));
        assertNull(shadowOf(notifications).getNotification(7));
    }
}
