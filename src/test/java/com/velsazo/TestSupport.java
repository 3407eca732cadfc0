package com.velsazo;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsazo.db.ReactReader;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** Shared steps of the tests: stored sets, the main looper's clock and the texts on a screen. */
final class TestSupport {
    private TestSupport() {
    }

    private static void insert(Context context, String table, ContentValues values) {
        ReactReader db = new ReactReader(context);
        db.getWritableDatabase().insert(table, null, values);
        db.close();
    }

    static void insertSet(Context context, String tm, int seconds, int pushups) {
        ContentValues values = new ContentValues();
        values.put("tm", tm);
        values.put("seconds", seconds);
        values.put("pushups", pushups);
        insert(context, "fast_pushup", values);
    }

    /** Three 60 s sets with a tie at the best count and one 10 s set, all at tm. */
    static void insertTiedSets(Context context, String tm) {
        insertSet(context, tm, 60, 30);
        insertSet(context, tm, 60, 30);
        insertSet(context, tm, 60, 20);
        insertSet(context, tm, 10, 5);
    }

    static void insertAlarm(Context context, int weekday, int hours, int minutes) {
        ContentValues values = new ContentValues();
        values.put("weekday", weekday);
        values.put("hours", hours);
        values.put("minutes", minutes);
        insert(context, "alerts", values);
    }

    static void enable(Context context, String table) {
        ContentValues values = new ContentValues();
        values.put("enable", 1);
        insert(context, table, values);
    }

    static void idleSeconds(double seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    /** Every text shown below the view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Puts the default time zone at a fixed offset where today is not the avoided day (Monday, so
     * that a stored earlier weekday exists) and the hour lies in 1..22, so that no midnight falls
     * inside a test. Returns the zone it replaced.
     */
    static TimeZone zoneAwayFromMidnightAndDay(int avoidedDay) {
        TimeZone old = TimeZone.getDefault();
        for (int offset = -12; offset <= 14; offset++) {
            TimeZone zone = TimeZone.getTimeZone(String.format("GMT%+03d:00", offset));
            Calendar c = Calendar.getInstance(zone);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            if (c.get(Calendar.DAY_OF_WEEK) != avoidedDay && hour >= 1 && hour <= 22) {
                TimeZone.setDefault(zone);
                return old;
            }
        }
        throw new IllegalStateException("no zone");
    }

    /** Today's weekday in the stored numbering, 0 = Monday .. 6 = Sunday. */
    static int storedWeekday() {
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }
}
