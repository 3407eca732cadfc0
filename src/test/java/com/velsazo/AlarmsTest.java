/*
 * Checks the alarms the main screen schedules when it is left through Exit, and the notifications
 * the two receivers post when those alarms fire. Before each test, TestSupport picks a default
 * time zone for a given weekday, and the zone it returns is set back afterwards. Both alarm
 * switches are also turned on. Each test inserts its own weekday times. Scheduled alarms are
 * picked out of the AlarmManager shadow by the receiver class of their pending intent and compared
 * to the expected minute.
 */
package com.velsazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
    /**
     * The zone tearDown reinstates.
     */
    private TimeZone zone;
    private Application app;

    @Before
    public void setUp() {
        zone = TestSupport.zoneAwayFromMidnightAndDay(Calendar.MONDAY);
        app = RuntimeEnvironment.getApplication();
        // Both switches are on so Exit schedules both kinds of alarm.
        TestSupport.enable(app, "alerts_enable");
        TestSupport.enable(app, "image_enable");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Leaves the main screen through its Exit menu and returns the alarm set for the receiver, or null. */
    private ScheduledAlarm scheduledOnExitFor(Class<?> receiver) {
        // Each call builds a fresh MainActivity, so one test can look up an alarm more than once.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(a).clickMenuItem(R.id.exit);
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Matches on the component class of the pending intent's saved intent; the first match
            // wins.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        return null;
    }

    /** The intent of the alarm that Exit sets for the receiver, checked to ring at the expected minute. */
    private Intent alarmOnExitFor(Class<?> receiver, Calendar expected) {
        ScheduledAlarm alarm = scheduledOnExitFor(receiver);
        assertNotNull("no alarm for " + receiver, alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // Compares whole minutes, so 23:30:00.000 and 23:30:00.450 both count as 23:30.
        assertEquals(expected.getTimeInMillis() / 60000, alarm.triggerAtTime / 60000);
        return shadowOf(alarm.operation).getSavedIntent();
    }

    /**
     * Changes and returns the same calendar. Seconds are zeroed but milliseconds are left, which
     * is why alarms are compared by minute.
     */
    private static Calendar at(Calendar day, int hour, int minute) {
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        day.set(Calendar.SECOND, 0);
        return day;
    }

    /** Today if it is the 1st before 08:00, else the 1st of next month (December into January). */
    private static Calendar firstOfMonthFromToday() {
        // The day is set to 1 before adding a month so a long month cannot overflow. For example,
        // on the 31st, 1 plus one month gives the 1st of next month. On the 1st before 08:00,
        // today is kept.
        Calendar first = Calendar.getInstance();
        if (first.get(Calendar.DAY_OF_MONTH) != 1 || first.get(Calendar.HOUR_OF_DAY) >= 8) {
            first.set(Calendar.DAY_OF_MONTH, 1);
            first.add(Calendar.MONTH, 1);
        }
        return first;
    }

    /**
     * Fails unless exactly one notification was posted.
     */
    private Notification onlyNotification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        return shadowOf(nm).getAllNotifications().get(0);
    }

    @Test
    public void exitSetsTrainingAlarmForNextStoredTimeAndPictureAlarmForTheFirst() {
        // 23:30 on today's stored weekday is still ahead under the chosen zone, so the alarm is
        // expected today.
        TestSupport.insertAlarm(app, TestSupport.storedWeekday(), 23, 30);
        Intent training = alarmOnExitFor(AlarmBroadcastReciver.class, at(Calendar.getInstance(), 23, 30));
        // The "alarm" extra carries the receiver's class string, which the receivers match on, as
        // the last test shows.
        assertEquals(AlarmBroadcastReciver.class.toString(), training.getStringExtra("alarm"));
        // The picture alarm rings at 08:00 on the first of the month.
        Intent picture = alarmOnExitFor(OnAlarmPictureActivity.class, at(firstOfMonthFromToday(), 8, 0));
        assertEquals(OnAlarmPictureActivity.class.toString(), picture.getStringExtra("alarm"));
    }

    @Test
    public void earlierWeekdayWrapsToNextWeekAndAPassedTimeTodayIsSkipped() {
        // Yesterday's weekday next comes round in 6 days. Today's entry at the start of the
        // current hour has already passed, so the 9:15 entry six days ahead must win.
        int today = TestSupport.storedWeekday();
        TestSupport.insertAlarm(app, today - 1, 9, 15);
        TestSupport.insertAlarm(app, today, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), 0);
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DATE, 6);
        alarmOnExitFor(AlarmBroadcastReciver.class, at(expected, 9, 15));
    }

    @Test
    public void laterWeekdayAtAnEarlierHourIsSet() {
        // Under this zone, today + 1 is tomorrow, and an hour earlier than now still lies ahead
        // tomorrow. This relies on the zone keeping the current hour above 0.
        TestSupport.zoneAwayFromMidnightAndDay(Calendar.SUNDAY);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        TestSupport.insertAlarm(app, TestSupport.storedWeekday() + 1, hour - 1, 30);
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DATE, 1);
        alarmOnExitFor(AlarmBroadcastReciver.class, at(expected, hour - 1, 30));
    }

    @Test
    public void dayTurnedOffIsNotSet() {
        // A time of 0:0 marks a day that is off, as cancelling the picker stores, so nothing is
        // scheduled.
        TestSupport.insertAlarm(app, TestSupport.storedWeekday() - 1, 0, 0);
        assertNull(scheduledOnExitFor(AlarmBroadcastReciver.class));
    }

    @Test
    public void sundayTimeIsSetForTheComingSundayInASundayFirstLocale() {
        // In a Sunday-first locale, stored day 6 (Sunday, with Wednesday stored as 2) must still
        // be the coming Sunday. For example, Wednesday gives 6 − 2 = 4 days ahead, not a week
        // later.
        Locale.setDefault(Locale.US);
        TestSupport.zoneAwayFromMidnightAndDay(Calendar.SUNDAY);
        TestSupport.insertAlarm(app, 6, 23, 0);
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DATE, 6 - TestSupport.storedWeekday());
        alarmOnExitFor(AlarmBroadcastReciver.class, at(expected, 23, 0));
    }

    @Test
    public void trainingAlarmPostsNotificationOpeningMainScreen() {
        TestSupport.insertAlarm(app, TestSupport.storedWeekday(), 23, 30);
        Intent training = alarmOnExitFor(AlarmBroadcastReciver.class, at(Calendar.getInstance(), 23, 30));
        // Fires the receiver with the intent the alarm would deliver.
        new AlarmBroadcastReciver().onReceive(app, training);
        Notification n = onlyNotification();
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pictureAlarmPostsNotificationWithCameraAction() {
        Intent picture = alarmOnExitFor(OnAlarmPictureActivity.class, at(firstOfMonthFromToday(), 8, 0));
        // OnAlarmPictureActivity is used as a broadcast receiver here.
        new OnAlarmPictureActivity().onReceive(app, picture);
        Notification n = onlyNotification();
        assertEquals("Pushups Take Photo for this Month", shadowOf(n).getContentTitle().toString());
        // The first action, "Camera", opens ImageCaptureActivity.
        assertEquals("Camera", n.actions[0].title.toString());
        assertEquals(ImageCaptureActivity.class.getName(),
                shadowOf(n.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void receiversIgnoreBroadcastsNotTaggedWithTheirClass() {
        // No tag, and each receiver given the other's tag; none of these may post.
        new AlarmBroadcastReciver().onReceive(app, new Intent());
        new OnAlarmPictureActivity().onReceive(app, new Intent().putExtra("alarm", AlarmBroadcastReciver.class.toString()));
        new AlarmBroadcastReciver().onReceive(app, new Intent().putExtra("alarm", OnAlarmPictureActivity.class.toString()));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
