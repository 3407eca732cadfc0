/*
 * Checks DBHelp's queries over the fast_pushup table: per-period sums for the day, week, month and
 * a time range, the best result for each interval, and the date given to a row saved without one.
 * Rows are inserted through TestSupport as (time, seconds, pushups), and results come back as rows
 * of three strings.
 */
package com.velsazo;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.text.format.DateFormat;

import com.velsazo.db.DBHelp;
import com.velsazo.db.ReactReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DBHelpTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Date n days before today as "yyyy-MM-dd".
     */
    private static String day(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        return DateFormat.format("yyyy-MM-dd", c).toString();
    }

    /**
     * Groups the flat cells three at a time into rows.
     */
    private static List<List<String>> rows(String... cells) {
        List<List<String>> out = new java.util.ArrayList<List<String>>();
        for (int i = 0; i < cells.length; i += 3) {
            out.add(Arrays.asList(cells[i], cells[i + 1], cells[i + 2]));
        }
        return out;
    }

    @Test
    public void periodsSumPushupsAndCountSetsFromTheirFirstDay() {
        String now = DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date()).toString();
        TestSupport.insertSet(app, now, 10, 5);
        TestSupport.insertSet(app, now, 10, 7);
        TestSupport.insertSet(app, now, 30, 20);
        TestSupport.insertSet(app, day(1) + " 11:00:00", 10, 1);
        TestSupport.insertSet(app, day(40) + " 10:00:00", 10, 100);

        // Each row is seconds, summed pushups and set count. For example, 5 + 7 gives 12 over 2
        // sets at 10 s. Yesterday's set of 1 makes that 13 over 3.
        List<List<String>> today = rows("10.0", "12.0", "2.0", "30.0", "20.0", "1.0");
        List<List<String>> withYesterday = rows("10.0", "13.0", "3.0", "30.0", "20.0", "1.0");
        Calendar c = Calendar.getInstance();
        assertEquals(today, (Object) DBHelp.getCurrentDayData(app));
        // On the first day of the week or month, yesterday falls outside the period. The
        // 40-day-old row is always outside both.
        assertEquals(c.get(Calendar.DAY_OF_WEEK) == c.getFirstDayOfWeek() ? today : withYesterday,
                (Object) DBHelp.getWeekData(app));
        assertEquals(c.get(Calendar.DAY_OF_MONTH) == 1 ? today : withYesterday, (Object) DBHelp.getMonthData(app));
        // The end bound has a trailing space, so as a string it sorts just after "10:00:00" and
        // that row is inside the range.
        assertEquals(rows("10.0", "100.0", "1.0"),
                (Object) DBHelp.getDataByTime(app, day(40) + " 10:00:00", day(40) + " 10:00:00 "));
        assertEquals(5, DBHelp.getAll(app).size());
    }

    @Test
    public void bestResultKeepsTiesPerInterval() {
        // The 60 s sets of 30 tie and both are kept, while the 20 is dropped. The 10 s interval
        // comes first, then the ties in date order.
        TestSupport.insertSet(app, "2026-01-02", 60, 30);
        TestSupport.insertSet(app, "2026-01-03", 60, 20);
        TestSupport.insertSet(app, "2026-01-04", 60, 30);
        TestSupport.insertSet(app, "2026-01-05", 10, 8);
        assertEquals(Arrays.asList(Arrays.asList("2026-01-05", "10.0", "8.0"), Arrays.asList("2026-01-02", "60.0", "30.0"),
                Arrays.asList("2026-01-04", "60.0", "30.0")), (Object) DBHelp.getBestResult(app));
    }

    @Test
    public void setStoredWithoutTimeGetsTodaysUtcDate() {
        ContentValues values = new ContentValues();
        values.put("seconds", 10);
        values.put("pushups", 3);
        // Inserted with no time column, so the stored date is the default; it must equal today's
        // UTC date, since %tF prints yyyy-MM-dd.
        new ReactReader(app).getWritableDatabase().insert("fast_pushup", null, values);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        assertEquals(String.format("%tF", utc), DBHelp.getAll(app).get(0).get(0));
    }
}
