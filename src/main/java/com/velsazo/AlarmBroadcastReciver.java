/*
 * Posts a notification that opens MainActivity, but only for a broadcast whose "alarm" extra
 * matches this receiver's class string. Devices before Jelly Bean get a legacy notification with a
 * training prompt. Newer devices get one built with Notification.Builder that carries a camera
 * prompt.
 */
package com.velsazo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AlarmBroadcastReciver extends BroadcastReceiver {
	private NotificationManager mManager;

	@Override
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onReceive(Context context, Intent intent) {
		try {
			String alarmClassName = intent.getStringExtra("alarm");
			// Class.toString() includes the "class " prefix, so the sender must use that full
			// string, with case ignored, e.g. "class com.velsazo.AlarmBroadcastReciver".
			if (alarmClassName != null && alarmClassName.equalsIgnoreCase(this.getClass().toString())) {
				mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				Intent intent1 = new Intent(context, MainActivity.class);
				// Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and
				// refreshes its extras.
				PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, 0, intent1,
						PendingIntent.FLAG_UPDATE_CURRENT);

				Notification notification;
				// Notification.Builder.build needs Jelly Bean; older devices take the legacy path.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					notification = new Notification(R.drawable.ic_launcher, "Pushup Training alert",
							System.currentTimeMillis());
					intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					notification.setLatestEventInfo(context, "Pushups Training Program", "Start Pushaps Now!",
							pendingNotificationIntent);
				} else {
					Notification.Builder builder = new Notification.Builder(context);
					builder.setContentTitle("Pushups Take Photo for this Month")
					.setContentText("From Menu Select Camera")
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentIntent(pendingNotificationIntent);
					notification = builder.build();
				}
				// Dismiss the notification once it is tapped
				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				// Uses the fixed id 0, so each alarm replaces the earlier notification instead of
				// adding another.
				mManager.notify(0, notification);

			}
		} catch (Exception ex) {
			// On any failure the broadcast ends with no notification; only the stack trace is
			// printed.
			ex.printStackTrace();
		}
	}
}
