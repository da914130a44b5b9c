/*
 * Receives the alarm broadcasts armed by NtfctProxy and posts them as a system notification. It
 * posts nothing if the flag saved by NtfctHelper is off or if one was shown within the last two
 * hours. The preference file and key names must match those in NtfctHelper. After posting, it
 * saves the current time in seconds for the next throttle check.
 */
package com.norvolio.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.norvolio.utils.LogUtil;
import com.games.card.ginrummy.R;

import org.cocos2dx.javascript.AppActivity;

public class NtfctReceiver extends BroadcastReceiver {

    private static String TAG = NtfctReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.i(TAG, "-------- Sender Notification ---------");

        // Defaults to 0 when absent. It serves as both the tap PendingIntent's request code and
        // the notification id, so a later notification with the same id replaces the earlier one.
        int ntfctId = intent.getIntExtra("ntfctId", 0);
		String taskId = intent.getStringExtra("taskid");
        String userId = intent.getStringExtra("userid");
        String device = intent.getStringExtra("device");
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        boolean fcm = intent.getBooleanExtra("fcm", false);

        // Check
        final String NTFCT_ENABLE = "Ntfct_Enable";
        final String NTFCT_TIME_LAST = "Ntfct_Time_Last";
        SharedPreferences sharedPreferences = context.getSharedPreferences("AE_Notification", Context.MODE_PRIVATE);
        // A missing flag counts as enabled, so notifications work before setNotifyEnable is ever
        // called.
        if(sharedPreferences == null || sharedPreferences.getBoolean(NTFCT_ENABLE, true) == false) {
            LogUtil.i(TAG, "Notification is not enable!");
            return;
        }

        // Times are in seconds. With a last time of 10000, a broadcast at 16000 (6000 < 7200) is
        // skipped and one at 17200 is shown; a stored default of 0 lets the first one through.
        long time_now = (long)(System.currentTimeMillis() * 0.001);
        long time_last = sharedPreferences.getLong(NTFCT_TIME_LAST, 0);
        long time_interval = 60 * 60 * 2; // 2 hour
        if(time_now - time_last < time_interval) {
            LogUtil.i(TAG, "Notification interval is less than 2 hour!");
            return;
        }

        // Create Intent
        Intent resumeIntent = new Intent(context, AppActivity.class);
        // CLEAR_TOP brings an existing AppActivity forward and finishes any activities above it.
        resumeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Below Android 12, FLAG_ONE_SHOT lets the tap intent fire only once.
        int flags = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? PendingIntent.FLAG_ONE_SHOT : PendingIntent.FLAG_IMMUTABLE;
        PendingIntent contentIntent = PendingIntent.getActivity(context, ntfctId, resumeIntent, flags);

        ///API 26 以上需要通知渠道 ID
        String NOTIFICATION_CHANNEL_ID = context.getString(R.string.default_notification_channel_id);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher); //默认图标即可
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(soundUri);
        notificationBuilder.setContentIntent(contentIntent);

        //调用系统NotificationManager
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = notificationBuilder.build();
        //系统调用
        manager.notify(ntfctId, notification);

        // update last time
        sharedPreferences.edit().putLong(NTFCT_TIME_LAST, time_now).apply();
    }
}
