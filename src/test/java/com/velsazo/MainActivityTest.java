/*
 * Drives MainActivity under Robolectric through its push-up workout cycle. A click on the ring or
 * an accelerometer sample starts a set, and later touches or samples count push-ups. The set ends
 * after its interval and is stored, a rest follows, and the interval buttons restart the screen.
 * Time moves only through idleSeconds on the main looper, so each wait is sized just past the
 * timer it targets. Stored sets are read back through DBHelp, and the checks rest on toasts,
 * dialogs, started intents, spoken text and the vibrator.
 */
package com.velsazo;

import static com.velsazo.TestSupport.idleSeconds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velsazo.db.DBHelp;
import com.velsazo.view.PushupView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Message of the most recent alert dialog; the sensor, speech and help menu actions report
     * through it.
     */
    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Seconds and push-ups of the first stored row. subList(1, 3) keeps elements 1 and 2, so a 10
     * s set with two counts reads "[10.0, 2.0]"; element 0 holds the time text.
     */
    private static String savedSet(Context context) {
        return DBHelp.getAll(context).get(0).subList(1, 3).toString();
    }

    @Test
    public void startShowsIntervalButtonsRingAndAdContainer() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("10sec", ((Button) a.findViewById(R.id.btn10Sec)).getText().toString());
        assertEquals("30sec", ((Button) a.findViewById(R.id.btn30Sec)).getText().toString());
        assertEquals("60sec", ((Button) a.findViewById(R.id.btn60Sec)).getText().toString());
        assertTrue(a.findViewById(R.id.my_view) instanceof PushupView);
        // One child only: the banner row, which stays empty until the idle monitor fills it at 30
        // s.
        assertEquals(1, ((LinearLayout) a.findViewById(R.id.tbl)).getChildCount());
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        assertEquals("Statistics", menu.findItem(R.id.action_settings).getTitle().toString());
        // The inflated options menu holds seven items.
        assertEquals(7, menu.size());
    }

    @Test
    public void touchSetIsSavedThenRestsThenGoesIdle() {
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Shifts the default zone by a whole-hour offset that makes the local hour 14, so the
        // stored time text contains " 14:". For a UTC hour of 3 the offset is +11 and the zone
        // reads GMT+11:00; UTC hours 0 to 23 give offsets from +14 down to -09.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 14 - utcHour)));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        View ring = a.findViewById(R.id.my_view);
        // The first click starts the set and each later click counts one push-up, so three clicks
        // store two counts.
        ring.performClick();
        ring.performClick();
        ring.performClick();
        // While a set runs, the sensor menu is refused with a toast instead of a dialog.
        shadowOf(a).clickMenuItem(R.id.mnuSensor);
        assertEquals("Can not change sensor in workout mode ", ShadowToast.getTextOfLatestToast());
        // Half a second past the default 10 s interval, so the set-end timer has surely fired.
        idleSeconds(10.5);
        assertEquals(1, DBHelp.getAll(a).size());
        assertEquals("[10.0, 2.0]", savedSet(a));
        assertTrue(DBHelp.getAll(a).get(0).get(0).contains(" 14:"));
        // Restores the zone once the time text has been checked, since nothing after this depends
        // on it.
        TimeZone.setDefault(zone);
        // A stored set is followed by a rest, during which an interval button only toasts the
        // remaining time and the screen stays open.
        a.findViewById(R.id.btn10Sec).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You are in Rest mode for another ["));
        assertFalse(a.isFinishing());
        // After another 10 s the rest is over, and an interval button finishes the activity to
        // restart it.
        idleSeconds(10);
        a.findViewById(R.id.btn30Sec).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void setWithNoPushupIsNotSavedAndScreenGoesIdle() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A single click only starts the set, so no push-up is counted.
        a.findViewById(R.id.my_view).performClick();
        idleSeconds(10.5);
        assertTrue(DBHelp.getAll(a).isEmpty());
        shadowOf(a).clickMenuItem(R.id.mnuSensor);
        assertTrue(dialogMessage().startsWith("Sensor change to ACCELEROMETER MODE"));
        // No rest follows an empty set, so the button restarts the screen at once.
        a.findViewById(R.id.btn10Sec).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void intervalButtonRestartsWithItsIntervalAndCountsDuringASet() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Outside a set, an interval button finishes this activity and starts its replacement. The
        // new intent carries a bundle under "savedBundle" with the interval and the background
        // drawable.
        a.findViewById(R.id.btn30Sec).performClick();
        assertTrue(a.isFinishing());
        Intent restart = shadowOf(a).getNextStartedActivity();
        Bundle saved = restart.getBundleExtra("savedBundle");
        assertEquals(30, saved.getInt("sec"));
        assertEquals(R.drawable.bg_shape_light, saved.getInt("bakGrd"));

        // Built from that intent, the new screen applies the bundle's background to the ring.
        MainActivity b = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(R.drawable.bg_shape_light,
                shadowOf(b.findViewById(R.id.my_view).getBackground()).getCreatedFromResId());
        b.findViewById(R.id.my_view).performClick();
        // Pressed mid-set, the 60 s button does not restart the screen. The row below still shows
        // the 30 s interval, with the one count this press adds.
        b.findViewById(R.id.btn60Sec).performClick();
        // 30.5 s covers the 30 s interval taken from the bundle.
        idleSeconds(30.5);
        assertEquals("[30.0, 1.0]", savedSet(b));
    }

    @Test
    public void accelerometerModeCountsSamplesWithVibration() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        SensorManager sensors = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is registered with the shadow sensor manager before the mode switch,
        // so the activity finds a sensor to listen to.
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(a).clickMenuItem(R.id.mnuSensor);
        assertTrue(dialogMessage().startsWith("Sensor change to ACCELEROMETER MODE"));
        a.findViewById(R.id.my_view).performClick();
        float g = SensorManager.GRAVITY_EARTH;
        Vibrator vibrator = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
        // z-axis readings above gravity by 5, 5 and 15 m/s²; the nanosecond timestamps put them
        // one second apart, at 5, 6 and 7 s.
        float[][] samples = {{0, 0, g + 5}, {0, 0, g + 5}, {0, 0, g + 15}};
        for (int i = 0; i < samples.length; i++) {
            // After each sample the vibrator's last duration is read: 0 after the first, then 100
            // ms after the second and third, matching the two stored counts.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(samples[i]).setTimestamp(1000000000L * (5 + i)).build());
            // The set's first sample only starts the clock.
            assertEquals(i == 0 ? 0 : 100, shadowOf(vibrator).getMilliseconds());
        }
        idleSeconds(10.5);
        assertEquals("[10.0, 2.0]", savedSet(a));
        // Waits out the 10 s rest; only then does the sensor menu switch back to touch mode.
        idleSeconds(10);
        shadowOf(a).clickMenuItem(R.id.mnuSensor);
        assertEquals("Sensor change to TOUCH MODE ", dialogMessage());
    }

    @Test
    public void setTimerGoesOnAfterTheScreenReturns() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        a.findViewById(R.id.my_view).performClick();
        a.findViewById(R.id.my_view).performClick();
        // A 2 s pause followed by a resume and 10 s more gives 12 s in all, and the set still
        // saves its single count.
        controller.pause();
        idleSeconds(2);
        controller.resume();
        idleSeconds(10);
        assertEquals("[10.0, 1.0]", savedSet(a));
    }

    @Test
    public void speechMenuSwitchesSpokenMessages() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        shadowOf(a).clickMenuItem(R.id.mnuSpeech);
        assertEquals("Speech Enabled !", dialogMessage());
        // A pause and resume between the toggle and the next message checks that the speech
        // setting carries over.
        controller.pause().resume();
        shadowOf(a).clickMenuItem(R.id.mnuSensor);
        // The sensor message is read from the TextToSpeech instance created last.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertTrue(shadowOf(tts).getLastSpokenText().startsWith("Sensor change to ACCELEROMETER MODE"));
        shadowOf(a).clickMenuItem(R.id.mnuSpeech);
        assertEquals("Speech Disabled !", dialogMessage());
    }

    @Test
    public void helpMenuShowsHelpDialog() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(a).clickMenuItem(R.id.mnuHelp);
        assertEquals("Help Dialog", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(dialogMessage().startsWith("Welcome to Pushups Training!"));
    }

    @Test
    public void exitStopsTimersAndLeaves() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.my_view).performClick();
        a.findViewById(R.id.my_view).performClick();
        // Exit mid-set finishes the activity.
        shadowOf(a).clickMenuItem(R.id.exit);
        assertTrue(a.isFinishing());
        // 75 s is longer than the set interval, a rest and the 30 s and 60 s idle marks. No stored
        // row and no toast show that the set and idle timers no longer run.
        idleSeconds(75);
        assertTrue(DBHelp.getAll(a).isEmpty());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void idleMonitorAddsBannerThenRemindsToStart() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout banner = (LinearLayout) ((LinearLayout) a.findViewById(R.id.tbl)).getChildAt(0);
        // 29.5 s is just short of the 30 s mark at which the ad is added; one more second crosses
        // it.
        idleSeconds(29.5);
        assertEquals(0, banner.getChildCount());
        idleSeconds(1);
        assertEquals(1, banner.getChildCount());
        assertEquals(0, ShadowToast.shownToastCount());
        // The reminder toast comes only after the ad, and by 60.5 s it has been shown.
        idleSeconds(30);
        assertEquals("Please Start Pushups.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menusOpenStatisticsAlarmSettingsAndCamera() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Parallel arrays: the menu item at index i must start the activity class at the same
        // index.
        int[] items = {R.id.action_settings, R.id.action_alarm, R.id.camera};
        Class<?>[] screens = {DataActivity.class, AlarmSettingsFragmentActivity.class, ImageCaptureActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(a).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
