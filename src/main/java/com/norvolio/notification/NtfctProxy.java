/*
 * Schedules and cancels alarm-driven notification broadcasts through AlarmManager, and onCreate
 * must store the activity context before any other call. startCountdownNotification copies fields
 * from a JSON config into intent extras and arms a one-shot or repeating RTC_WAKEUP alarm. Its
 * PendingIntent is keyed by the request code id. CancelNotification builds an intent with the same
 * action and request code to cancel that alarm. CancelAll repeats this for a fixed range of ids
 * and then clears notifications already on screen.
 */
package com.norvolio.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.norvolio.utils.LogUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class NtfctProxy {

    private static String TAG = NtfctProxy.class.getSimpleName();

    private Context context;// Context for show Notification
    
    private static NtfctProxy sInstance;
    
    public static NtfctProxy getInstance() {
    	if(sInstance == null){
    		sInstance = new NtfctProxy();
    	}
    	
    	return sInstance;
    }

	public void onCreate(Cocos2dxActivity activity) {

		context = activity;

	}

    public void CancelAll() {
        // Only ids 0 to 9 are cancelled; alarms scheduled with any other id stay armed.
        int count = 10;

        for(int i=0;i<count;i++){
            CancelNotification(i);
        }
        NotificationManager manager = (NotificationManager)context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
    public void CancelNotification(int id) {
        // cancel notification.
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction("com.norvolio.ginrummy.TIMER_ACTION_ONCE");
        // PendingIntent matching ignores extras, so the same action plus request code id is enough
        // to find the alarm set in startCountdownNotification.
        PendingIntent pi = PendingIntent.getBroadcast(context, id, intent, Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? 0 : PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pi);
    }

    public void startCountdownNotification(int id, long delay_sec, long interval_sec, String json) {
        // start next timer
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction("com.norvolio.ginrummy.TIMER_ACTION_ONCE");
        // The id is stored under both "id" and "ntfctId"; NtfctReceiver reads "ntfctId".
        intent.putExtra("id", id);

        // parse json
        try {
            // A missing task, userId, device, title or msg key throws JSONException, which is
            // logged, and no alarm is set.
            JSONObject root = new JSONObject(json);

            intent.putExtra("ntfctId", id);
            intent.putExtra("taskid", root.getString("task"));
            intent.putExtra("userid", root.getString("userId"));
            intent.putExtra("device", root.getString("device"));
            intent.putExtra("title", root.getString("title"));
            intent.putExtra("message", root.getString("msg"));
            intent.addFlags(16777216); // 0x01000000: also deliver to background receivers

            if(root.has("count")) {
                root.getInt("count");
            }

        } catch(JSONException e){
            LogUtil.e(TAG, "Notify Config Parse Error ", e);
            return;
        }
        LogUtil.i(TAG, "-------- start Countdown Notification ---------" + id + " " + delay_sec);

        // Timer  start
        SharedPreferences sharedPreferences  = this.context.getSharedPreferences("AE_Notification", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Both values are in seconds and are converted to milliseconds. With delay 3600 and
        // interval 86400, the first alarm fires an hour from now and then every 24 hours. An
        // interval of zero or less arms a single alarm.
        if(interval_sec >  0){
            // Below Android 12, FLAG_UPDATE_CURRENT replaces the extras of an existing
            // PendingIntent with the same id, so rescheduling refreshes the title and message.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay_sec * 1000, interval_sec * 1000, PendingIntent.getBroadcast(context, id, intent, Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_IMMUTABLE));
        }else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay_sec * 1000, PendingIntent.getBroadcast(context, id, intent, Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_IMMUTABLE));
        }
    }
   
}
