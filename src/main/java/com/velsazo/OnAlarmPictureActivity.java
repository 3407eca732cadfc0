/*
 * Broadcast receiver that answers an alarm broadcast tagged with its own class by posting a
 * reminder to take a photo. Before Jelly Bean, tapping the notification opens ImageCaptureActivity;
 * on newer versions it opens MainActivity and has an extra Camera action.
 */
package com.velsazo;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class OnAlarmPictureActivity extends BroadcastReceiver {

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onReceive(Context context, Intent intent) {

		String key = intent.getStringExtra("alarm");
		// Handles only broadcasts whose alarm extra equals this class's toString(), "class
		// com.velsazo.OnAlarmPictureActivity", ignoring case; all others are ignored.
		if (key != null && key.equalsIgnoreCase(getClass().toString())) {
			Intent mainIntend = new Intent(context, MainActivity.class);
			PendingIntent pIntent = PendingIntent.getActivity(context, 0,
					mainIntend, 0);
			Intent cameraIntent = new Intent(context, ImageCaptureActivity.class);
			PendingIntent camPending = PendingIntent.getActivity(context, 0,
					cameraIntent, 0);
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification noti = null;
			// Notification.Builder's addAction and build are not available below Jelly Bean, so
			// older devices use the legacy constructor and setLatestEventInfo.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				noti = new Notification(R.drawable.ic_launcher,
						"Pushup Take Photo Alert",
						System.currentTimeMillis());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				noti.setLatestEventInfo(context, "Pushups Photo Alert",
						"Please Take your Photo Now!", camPending);
			} else {
				noti = new Notification.Builder(context)
						.setContentTitle("Pushups Take Photo for this Month")
						.setContentText("From Menu Select Camera")
						.setSmallIcon(R.drawable.ic_launcher)
						.setContentIntent(pIntent)
						.addAction(R.drawable.camera, "Camera", camPending)
						.build();
			}
			// Hide the notification after its selected
			noti.flags |= Notification.FLAG_AUTO_CANCEL;
			// Posting with id 0 replaces any earlier reminder from this receiver instead of adding
			// another.
			notificationManager.notify(0, noti);
		}
	}
}
