/*
 * Checks DataActivity's monthly statistics screen: which tables it builds for the current month
 * and for other months, how its menu and horizontal swipes move between months through the "month"
 * and "year" extras, and which screens the other menu items open. Months are zero-based as in
 * Calendar, so 11/2025 is December. Tables are read as flat lists of their texts.
 */
package com.velsazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The month extra is zero-based, so 0 is January.
     */
    static DataActivity open(int month, int year) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DataActivity.class);
        i.putExtra("month", month);
        i.putExtra("year", year);
        return Robolectric.buildActivity(DataActivity.class, i).setup().get();
    }

    /** The vertical list below the scroll view: thumbnails first, then the tables. */
    static ViewGroup list(DataActivity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /**
     * Each call takes the next start from the shadow's queue, so consecutive calls see consecutive
     * starts.
     */
    private static Intent nextStarted(DataActivity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Formats as "month/year", for example "0/2026", with -1 for a missing extra.
     */
    private static String monthOf(Intent i) {
        return i.getIntExtra("month", -1) + "/" + i.getIntExtra("year", -1);
    }

    @Test
    public void currentMonthShowsBestDailyWeeklyAndMonthlyTables() {
        // The tied sets give one 10 s set of 5 and three 60 s sets of 30, 30 and 20. The best
        // table therefore keeps both 30s, and every period sums 80 over 3 sets.
        String now = DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date()).toString();
        TestSupport.insertTiedSets(app, now);
        // No extras opens the current month.
        DataActivity a = Robolectric.buildActivity(DataActivity.class).setup().get();
        ViewGroup list = list(a);
        // One best-result table, then the daily, weekly and monthly tables.
        assertEquals(4, list.getChildCount());
        assertEquals(Arrays.asList("Best Personal result", "Date", "Time(s)", "Reps",
                now, "10.0", "5.0", now, "60.0", "30.0", now, "60.0", "30.0"), TestSupport.texts(list.getChildAt(0)));
        List<String> sums = Arrays.asList("10.0", "5.0", "1.0", "60.0", "80.0", "3.0");
        String[] titles = {"Daily Training Data", "weekly Training Data", "Montly Training Data"};
        for (int i = 0; i < 3; i++) {
            List<String> table = TestSupport.texts(list.getChildAt(i + 1));
            assertEquals(titles[i], table.get(0));
            // The first four texts are the title and three column headers; the rest are data
            // cells.
            assertEquals(sums, table.subList(4, table.size()));
        }
    }

    @Test
    public void otherMonthShowsOneTablePerSevenDaysAndTheMonth() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        // Dates in the table are one-based, hence month + 1. The 1st and the 7th both fall in the
        // first seven-day block.
        TestSupport.insertSet(app, String.format("%04d-%02d-01 05:00:00", year, month + 1), 30, 12);
        TestSupport.insertSet(app, String.format("%04d-%02d-07 15:00:00", year, month + 1), 30, 12);
        ViewGroup list = list(open(month, year));
        // Months longer than 28 days need a fifth block for days 29 and on. For example, a 30-day
        // month gives 5 blocks plus the month table, 6 children in all.
        int blocks = c.getActualMaximum(Calendar.DATE) > 28 ? 5 : 4;
        assertEquals(blocks + 1, list.getChildCount());
        for (int i = 0; i <= blocks; i++) {
            List<String> table = TestSupport.texts(list.getChildAt(i));
            assertTrue(table.get(0).startsWith(i == blocks ? "Month Data [" : "week end ["));
            List<String> rows = table.subList(4, table.size());
            // Only the first block and the month table hold data: 2 sets of 12 at 30 s sum to 24.
            assertEquals(i == 0 || i == blocks ? Arrays.asList("30.0", "24.0", "2.0") : Arrays.asList(), rows);
        }
    }

    @Test
    public void menuMovesBetweenMonthsOpensMainAndHelp() {
        // Next from December rolls over to January of the next year. A second Next on the same
        // activity again gives 0/2026, because each press works from the activity's own month.
        DataActivity a = open(11, 2025);
        shadowOf(a).clickMenuItem(R.id.next);
        assertEquals("0/2026", monthOf(nextStarted(a)));
        shadowOf(a).clickMenuItem(R.id.next);
        assertEquals("0/2026", monthOf(nextStarted(a)));
        DataActivity b = open(0, 2026);
        shadowOf(b).clickMenuItem(R.id.prev);
        assertEquals("11/2025", monthOf(nextStarted(b)));
        // Current returns to today's zero-based month and year.
        shadowOf(b).clickMenuItem(R.id.current);
        Calendar c = Calendar.getInstance();
        assertEquals(c.get(Calendar.MONTH) + "/" + c.get(Calendar.YEAR), monthOf(nextStarted(b)));
        // Prev after Current is still relative to b's own month.
        shadowOf(b).clickMenuItem(R.id.prev);
        assertEquals("11/2025", monthOf(nextStarted(b)));
        shadowOf(b).clickMenuItem(R.id.back);
        assertEquals(MainActivity.class.getName(), nextStarted(b).getComponent().getClassName());
        shadowOf(b).clickMenuItem(R.id.mnuHelp1);
        assertEquals("Help Dialog", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /**
     * Presses, moves halfway and lifts within 20 ms at a fixed height, a fast horizontal motion on
     * the scroll view.
     */
    private static void swipe(DataActivity a, float fromX, float toX) {
        View scroll = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void swipeLeftOpensNextMonthAndSwipeRightThePrevious() {
        DataActivity a = open(5, 2025);
        // Right to left (300 → 100) opens the next month; left to right opens the previous one.
        swipe(a, 300, 100);
        assertEquals("6/2025", monthOf(nextStarted(a)));
        DataActivity b = open(5, 2025);
        swipe(b, 100, 300);
        assertEquals("4/2025", monthOf(nextStarted(b)));
    }
}
