/*
 * Static entry points that save the notification on/off flag in the AE_Notification preferences
 * read by NtfctReceiver. They also pass scheduling and cancelling on to the NtfctProxy singleton.
 */
package com.norvolio.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.cocos2dx.lib.Cocos2dxActivity;

public class NtfctHelper {

	public static void setNotifyEnable(boolean enable) {
		Context context = Cocos2dxActivity.getContext();
		SharedPreferences sp = context.getSharedPreferences("AE_Notification", Context.MODE_PRIVATE);
		if(sp == null) {
			return;
		}
		
		final String NTFCT_ENABLE = "Ntfct_Enable";
		sp.edit().putBoolean(NTFCT_ENABLE, enable).apply();
	}

	public static void startNotifyCountdown(int id, long delaysec, long intervalsec, String config) {
		// config must be Base64; the decoded bytes become the JSON text in the platform default
		// charset.
		String json = new String(Base64.decode(config, Base64.DEFAULT));
		NtfctProxy.getInstance().startCountdownNotification(id, delaysec, intervalsec, json);
	}

	public static void cancelAllNotifyCountdown() {
		NtfctProxy.getInstance().CancelAll();
	}
}
