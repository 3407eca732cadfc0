/*
 * Reads pushup statistics and reminder flags from the SQLite database that ReactReader manages,
 * and returns the rows as nested lists of strings. Each method opens its own ReactReader, runs one
 * query, copies every cursor row into a new list and closes the database before returning, so
 * calls share no connection or cursor. The day, week and month reports differ only in the lower
 * date bound they put on the tm column. They and getDataByTime group by the seconds column and
 * return, for each group, the seconds value, the pushup sum and the entry count. The two private
 * Calendar helpers at the end build the date bounds.
 */
package com.velsazo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;

import com.velsazo.db.ReactReader.AlertEnableEntry;
import com.velsazo.db.ReactReader.ImageEnableEntry;
import com.velsazo.db.ReactReader.PushupEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DBHelp {

	/**
	 * Returns every pushup entry as [tm, seconds, pushups], sorted by seconds. The numeric columns
	 * come back as float text, so a stored 30 becomes "30.0". An empty table yields an empty list.
	 */
	public static ArrayList<ArrayList<String>> getAll(Context context) {
		ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();
		String sql = "select tm,"+PushupEntry.COLUMN_NAME_SECONDS+","+PushupEntry.COLUMN_NAME_PUSHUPS+" from "+PushupEntry.TABLE_NAME+" order by "+PushupEntry.COLUMN_NAME_SECONDS;
		ReactReader mDb = new ReactReader(context);
		// getWritableDatabase creates or upgrades the schema on first use, so even these read-only
		// calls can run ReactReader.onCreate or onUpgrade.
		SQLiteDatabase db = mDb.getWritableDatabase();
	
		Cursor cursor = db.rawQuery(sql, null);

		// moveToFirst is false on an empty result, so the do-while never reads a row that does not
		// exist.
		if (cursor.moveToFirst()) {
		do {
			ArrayList<String> l = new ArrayList<String>();
			l.add(cursor.getString(0));
			l.add(Float.toString(cursor.getFloat(1)));
			l.add(Float.toString(cursor.getFloat(2)));
			data.add(l);
		} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return data;
	}
	
	/**
	 * Sums today's entries for each seconds value. Each row is [seconds, sum of pushups, entry
	 * count], all as float text. For example, two entries today at 60 seconds with 20 and 25
	 * pushups give ["60.0", "45.0", "2.0"].
	 */
	public static ArrayList<ArrayList<Object>> getCurrentDayData(Context context) {

		DateFormat dtf = new DateFormat();
	
		// The pattern ends in a space, which trim() removes before the value goes into the SQL,
		// leaving a bare zero-padded year-month-day string.
		String dtfS = dtf.format("yyyy-MM-dd ", new Date()).toString();
	
		// tm is compared as text. For values in the same zero-padded year-month-day layout, text
		// order matches date order, so >= keeps every entry from the bound day onward.
		String sql = "select d1."+PushupEntry.COLUMN_NAME_ENTRY_TIME+","
				+"d1."+PushupEntry.COLUMN_NAME_SECONDS+","
				+" SUM(d1."+PushupEntry.COLUMN_NAME_PUSHUPS+")"
				+", count(" +PushupEntry._ID+") as id_cnt from "+PushupEntry.TABLE_NAME+" d1"
				+" where  "
				+"d1."+PushupEntry.COLUMN_NAME_ENTRY_TIME+" >=  '"+dtfS.trim()+"'"
				+" GROUP by d1."+PushupEntry.COLUMN_NAME_SECONDS;
	
		ReactReader mDb = new ReactReader(context);
		SQLiteDatabase db = mDb.getWritableDatabase();
	
		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<ArrayList<Object>> data = new ArrayList<ArrayList<Object>>();
		if (cursor.moveToFirst()) {
			do {
			ArrayList<Object> l = new ArrayList<Object>();
			// Column 0 (tm) is selected but never copied; getFloat also turns the integer count in
			// column 3 into float text.
			l.add(Float.toString(cursor.getFloat(1)));
			l.add(Float.toString(cursor.getFloat(2)));
			l.add(Float.toString(cursor.getFloat(3)));
			data.add(l);
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		db.close();
		return data;
	}
	
	/**
	 * Uses the same grouping and row layout as getCurrentDayData, but the lower bound is the first
	 * day of the current week in the device locale.
	 */
	public static ArrayList<ArrayList<Object>> getWeekData(Context context) {

		DateFormat dtf = new DateFormat();
	
		// The date part of getFirstDateOfWeek is kept and its time of day is dropped.
		String dtfS = dtf.format("yyyy-MM-dd ", getFirstDateOfWeek()).toString();
	
		String sql = "select d1."+PushupEntry.COLUMN_NAME_ENTRY_TIME+","
				+"d1."+PushupEntry.COLUMN_NAME_SECONDS+","
				+" SUM(d1."+PushupEntry.COLUMN_NAME_PUSHUPS+")"
				+", count(" +PushupEntry._ID+") as id_cnt from "+PushupEntry.TABLE_NAME+" d1"
				+" where  "
				+"d1."+PushupEntry.COLUMN_NAME_ENTRY_TIME+" >=  '"+dtfS.trim()+"'"
				+" GROUP by d1."+PushupEntry.COLUMN_NAME_SECONDS;
		ReactReader mDb = new ReactReader(context);
		SQLiteDatabase db = mDb.getWritableDatabase();
	
		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<ArrayList<Object>> data = new ArrayList<ArrayList<Object>>();
		if (cursor.moveToFirst()) {
			do {
			ArrayList<Object> l = new ArrayList<Object>();
			l.add(Float.toString(cursor.getFloat(1)));
			l.add(Float.toString(cursor.getFloat(2)));
			l.add(Float.toString(cursor.getFloat(3)));
			data.add(l);
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		db.close();
		return data;
	}
	
	/**
	 * Groups entries whose tm falls between startTime and endTime, with both ends inclusive, and
	 * uses the same row layout as getCurrentDayData. The trimmed bounds are passed as bind
	 * arguments and compared as text against tm. A null bound throws NullPointerException at
	 * trim().
	 */
	public static ArrayList<ArrayList<Object>> getDataByTime(Context context, String startTime, String endTime
			) {
	
	
		String sql = "select d1."+PushupEntry.COLUMN_NAME_ENTRY_TIME+","
				+"d1."+PushupEntry.COLUMN_NAME_SECONDS+","
				+" SUM(d1."+PushupEntry.COLUMN_NAME_PUSHUPS+")"
				+", count(" +PushupEntry._ID+") as id_cnt from "+PushupEntry.TABLE_NAME+" d1"
				+" where  "
				+"d1."+PushupEntry.COLUMN_NAME_ENTRY_TIME+" >=  ?"
				+" and  "
				+"d1."+PushupEntry.COLUMN_NAME_ENTRY_TIME+" <=  ?"
				+" GROUP by d1."+PushupEntry.COLUMN_NAME_SECONDS;
	
	
		ReactReader mDb = new ReactReader(context);
	
	
		SQLiteDatabase db = mDb.getWritableDatabase();
	
		Cursor cursor = db.rawQuery(sql, new String[] { startTime.trim(), endTime.trim() });
		ArrayList<ArrayList<Object>> data = new ArrayList<ArrayList<Object>>();
		if (cursor.moveToFirst()) {
			do {
			ArrayList<Object> l = new ArrayList<Object>();
			l.add(Float.toString(cursor.getFloat(1)));
			l.add(Float.toString(cursor.getFloat(2)));
			l.add(Float.toString(cursor.getFloat(3)));
			data.add(l);
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		db.close();
		return data;
	}
	
	/**
	 * Works like getWeekData, with the lower bound at day 1 of the current month.
	 */
	public static ArrayList<ArrayList<Object>> getMonthData(Context context) {

		DateFormat dtf = new DateFormat();
	
		String dtfS = dtf.format("yyyy-MM-dd ", getFirstDateOfCurrentMonth()).toString();
	
		String sql = "select d1."+PushupEntry.COLUMN_NAME_ENTRY_TIME+","
				+"d1."+PushupEntry.COLUMN_NAME_SECONDS+","
				+" SUM(d1."+PushupEntry.COLUMN_NAME_PUSHUPS+")"
				+", count(" +PushupEntry._ID+") as id_cnt from "+PushupEntry.TABLE_NAME+" d1"
				+" where  "
				+"d1."+PushupEntry.COLUMN_NAME_ENTRY_TIME+" >=  '"+dtfS.trim()+"'"
				+" GROUP by d1."+PushupEntry.COLUMN_NAME_SECONDS;
		ReactReader mDb = new ReactReader(context);
		SQLiteDatabase db = mDb.getWritableDatabase();
	
		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<ArrayList<Object>> data = new ArrayList<ArrayList<Object>>();
		if (cursor.moveToFirst()) {
			do {
			ArrayList<Object> l = new ArrayList<Object>();
			l.add(Float.toString(cursor.getFloat(1)));
			l.add(Float.toString(cursor.getFloat(2)));
			l.add(Float.toString(cursor.getFloat(3)));
			data.add(l);
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		db.close();
		return data;
	}
	
	/**
	 * Returns the enable value from the first row of alerts_enable, or 0 when the table has no
	 * rows; any later rows are ignored.
	 */
	public static int isAlarmEnabled(Context context) {
		int value = 0;
		String sql = "select "+AlertEnableEntry.COLUMN_NAME_ENABLE+" from "+AlertEnableEntry.TABLE_NAME;
		ReactReader mDb = new ReactReader(context);
		SQLiteDatabase db = mDb.getWritableDatabase();
	
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			value = cursor.getInt(0);
			cursor.close();
			db.close();
		} else {
			cursor.close();
			db.close();
		}

		return value;
	}
	
	/**
	 * Works like isAlarmEnabled, but reads the enable column of the first image_enable row.
	 */
	public static int isImgAlarmEnabled(Context context) {
		int value = 0;
		String sql = "select "+ImageEnableEntry.COLUMN_NAME_ENABLE+" from "+ImageEnableEntry.TABLE_NAME;
		ReactReader mDb = new ReactReader(context);
		SQLiteDatabase db = mDb.getWritableDatabase();
	
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			value = cursor.getInt(0);
			cursor.close();
			db.close();
		} else {
			cursor.close();
			db.close();
		}

		return value;
	}
	
	/**
	 * The left self-join pairs each row with rows that have the same seconds and more pushups.
	 * d2.tm is null where no such row was found, so every row at the maximum comes back, ties
	 * included. For example, seconds 60 with pushups 20, 30 and 30 returns both rows with 30.
	 */
	public static ArrayList<ArrayList<Object>> getBestResult(Context context) {
		ArrayList<ArrayList<Object>> data = new ArrayList<ArrayList<Object>>();
		// rows with the highest pushup count for each seconds value
		String sql = "select d1.* from "+PushupEntry.TABLE_NAME+" d1 left outer join "+PushupEntry.TABLE_NAME+" d2 on (d1."+PushupEntry.COLUMN_NAME_SECONDS+" =  d2."+PushupEntry.COLUMN_NAME_SECONDS+" and d1."+PushupEntry.COLUMN_NAME_PUSHUPS+" <  d2."+PushupEntry.COLUMN_NAME_PUSHUPS+") where d2."+PushupEntry.COLUMN_NAME_ENTRY_TIME+" is null order by "+PushupEntry.COLUMN_NAME_SECONDS;
		ReactReader mDb = new ReactReader(context);
		SQLiteDatabase db = mDb.getWritableDatabase();
	
		Cursor cursor = db.rawQuery(sql, null);

		if (cursor.moveToFirst()) {
		do {
			ArrayList<Object> l = new ArrayList<Object>();
			// d1.* follows the table's column order (_id, tm, seconds, pushups), so index 1 is tm
			// and _id is dropped. Reordering the CREATE TABLE columns would shift these indexes.
			l.add(cursor.getString(1));
			l.add(Float.toString(cursor.getFloat(2)));
			l.add(Float.toString(cursor.getFloat(3)));
			data.add(l);
		} while (cursor.moveToNext());
		}
		
		cursor.close();
		db.close();
		return data;
	}
	
	/**
	 * Moves today to the locale's first weekday within the same week and leaves the time of day
	 * unchanged. For example, with Monday as the first day, a Thursday gives the Monday three days
	 * earlier.
	 */
	private static Date getFirstDateOfWeek() {
	    Calendar cal = Calendar.getInstance();
	    cal.set(Calendar.DAY_OF_WEEK,
	            Calendar.getInstance().getFirstDayOfWeek());
	    return cal.getTime();
	}
	
	/**
	 * Returns midnight on day 1 of the current month in the default time zone; getMonthData uses
	 * only its date part.
	 */
	private static Date getFirstDateOfCurrentMonth() {
	    Calendar cal = Calendar.getInstance();
	    cal.set(Calendar.DAY_OF_MONTH, 1);
	    cal.set(Calendar.HOUR_OF_DAY, 0);
	    cal.set(Calendar.MINUTE, 0);
	    cal.set(Calendar.SECOND, 0);
	    cal.set(Calendar.MILLISECOND, 0);
	    return cal.getTime();
	}

}
