/*
 * Drives AlarmSettingsFragmentActivity through its views and checks where each control stores its
 * value. The two alarm toggles are read back through DBHelp, weekday times come from the alerts
 * table, and the two seek bars are read from the "sensorKey" shared preferences. Each test opens a
 * fresh activity. Views are reached by their position in the vertical list, so reordering the
 * screen breaks these tests.
 */
package com.velsazo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TimePicker;

import com.velsazo.db.DBHelp;
import com.velsazo.db.ReactReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsTest {

    /**
     * Runs the full create/start/resume lifecycle so the views are laid out and clickable.
     */
    private static AlarmSettingsFragmentActivity open() {
        return Robolectric.buildActivity(AlarmSettingsFragmentActivity.class).setup().get();
    }

    /** The vertical list: training toggle, weekday table, picture toggle, then the two seek bars. */
    private static ViewGroup list(AlarmSettingsFragmentActivity a) {
        // The list sits two levels below the content frame, and a change in that nesting breaks
        // every test that calls this.
        ViewGroup content = a.findViewById(android.R.id.content);
        return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /**
     * Dumps every alerts row as "weekday hours:minutes;" in cursor order. For example, Wednesday
     * at 07:30 reads "2 7:30;".
     */
    private static String alerts(Context context) {
        Cursor c = new ReactReader(context).getWritableDatabase()
                .rawQuery("select weekday, hours, minutes from alerts", null);
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            out.append(c.getInt(0)).append(' ').append(c.getInt(1)).append(':').append(c.getInt(2)).append(';');
        }
        c.close();
        return out.toString();
    }

    /**
     * Clicks the Wednesday button and idles so the time picker dialog is shown, then returns that
     * dialog.
     */
    private static TimePickerDialog openPicker(AlarmSettingsFragmentActivity a) {
        a.b_wed.performClick();
        TestSupport.idleSeconds(0);
        return (TimePickerDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void trainingAlarmToggleStoresOnAndOff() {
        AlarmSettingsFragmentActivity a = open();
        // Child 0 is the training toggle; each click flips the stored flag between 1 and 0.
        list(a).getChildAt(0).performClick();
        assertEquals(1, DBHelp.isAlarmEnabled(a));
        list(a).getChildAt(0).performClick();
        assertEquals(0, DBHelp.isAlarmEnabled(a));
    }

    @Test
    public void weekdayPickerStoresTimeAndDismissTurnsDayOff() {
        AlarmSettingsFragmentActivity a = open();
        // A fresh install shows Wednesday as "off".
        assertEquals("off", a.b_wed.getText().toString());
        TimePickerDialog picker = openPicker(a);
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleSeconds(0);
        assertEquals("2 7:30;", alerts(a));
        assertEquals("on", a.b_wed.getText().toString());

        // Reopening the picker shows the stored hour, found through the framework's own
        // "timePicker" id.
        picker = openPicker(a);
        TimePicker shown = picker.findViewById(a.getResources().getIdentifier("timePicker", "id", "android"));
        assertEquals(7, (int) shown.getHour());
        // Cancelling keeps the row but zeroes its time to "2 0:0;", and the button turns back to
        // "off".
        picker.cancel();
        TestSupport.idleSeconds(0);
        assertEquals("2 0:0;", alerts(a));
        assertEquals("off", a.b_wed.getText().toString());
    }

    @Test
    public void pictureAlertToggleStoresOnAndOff() {
        AlarmSettingsFragmentActivity a = open();
        // Child 2 is the picture toggle; child 1 is the weekday table.
        list(a).getChildAt(2).performClick();
        assertEquals(1, DBHelp.isImgAlarmEnabled(a));
        list(a).getChildAt(2).performClick();
        assertEquals(0, DBHelp.isImgAlarmEnabled(a));
    }

    @Test
    public void pictureAlertIsStoredApartFromTrainingAlarm() {
        // With both toggles on, each flag still reads 1, so they are stored separately.
        AlarmSettingsFragmentActivity a = open();
        list(a).getChildAt(0).performClick();
        list(a).getChildAt(2).performClick();
        assertEquals(1, DBHelp.isImgAlarmEnabled(a));
        assertEquals(1, DBHelp.isAlarmEnabled(a));
    }

    @Test
    public void seekBarsStoreSensitivityAndDeviation() {
        AlarmSettingsFragmentActivity a = open();
        // The key order matches the order of the bars in the list.
        String[] keys = {"sensor", "sensorVal"};
        for (int i = 0; i < 2; i++) {
            // The bars are children 4 and 6 of the list.
            SeekBar bar = (SeekBar) list(a).getChildAt(4 + 2 * i);
            long t = SystemClock.uptimeMillis();
            // A tap in the middle of the bar should move the progress to about half.
            float x = bar.getWidth() / 2f;
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, 5, 0));
            int stored = a.getSharedPreferences("sensorKey", Context.MODE_PRIVATE).getInt(keys[i], -1);
            assertEquals(bar.getProgress(), stored);
            // Allows a fifth of max either way. For example, with max 100 any stored value from 30
            // to 70 passes, which absorbs the bar's padding.
            assertEquals(bar.getMax() / 2.0, stored, bar.getMax() / 5.0);
        }
    }

    @Test
    public void goToMainOpensMainScreen() {
        AlarmSettingsFragmentActivity a = open();
        // The back menu item opens the main screen.
        shadowOf(a).clickMenuItem(R.id.back);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
