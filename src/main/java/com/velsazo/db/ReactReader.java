/*
 * Defines the SQLite schema for the pushup log, the alarm times and two enable flags, and opens
 * the PushUps.db file through SQLiteOpenHelper. The nested classes hold the table and column names
 * that DBHelp uses to build its queries, and the CREATE strings here are built from the same
 * names. All four tables are created when the database is first opened. On any version change, up
 * or down, they are dropped and created again empty.
 */
package com.velsazo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReactReader extends SQLiteOpenHelper {
private static final String COMMA_SEP = ",";

/**
 * Changing this number makes the next open run onUpgrade or onDowngrade, and both discard every
 * stored row.
 */
public static final int DATABASE_VERSION = 3;
/**
 * This is the same name as the file that MyBackupAgent registers for backup.
 */
public static final String DATABASE_NAME = "PushUps.db";

private static final String TEXT_TYPE = " TEXT";
private static final String INTEGER_TYPE = " INTEGER";
private static final String REAL_TYPE = " REAL";
private static final String DATE_TYPE = " DATE";

/**
 * Names for the pushup log. DBHelp.getBestResult reads d1.* by position, so its indexes depend on
 * the column order in SQL_CREATE_PUSHUPS_TBL, not on the order declared here.
 */
public static abstract class PushupEntry implements BaseColumns {
    public static final String TABLE_NAME = "fast_pushup";
    public static final String COLUMN_NAME_ENTRY_ID = "entryid";
    public static final String COLUMN_NAME_ENTRY_TIME = "tm";
    public static final String COLUMN_NAME_SECONDS = "seconds";
    public static final String COLUMN_NAME_PUSHUPS = "pushups";
}

/**
 * Alarm times, one row per weekday, hour and minute, all stored as INTEGER.
 */
public static abstract class AlertEntry implements BaseColumns {
    public static final String TABLE_NAME = "alerts";
    public static final String COLUMN_NAME_ENTRY_ID = "entryid";
    public static final String COLUMN_NAME_ENTRY_HOURS = "hours";
    public static final String COLUMN_NAME_ENTRY_MIN = "minutes";
    public static final String COLUMN_NAME_WEEK_DAY = "weekday";
}

/**
 * Holds the flag that DBHelp.isAlarmEnabled reads from the first row.
 */
public static abstract class AlertEnableEntry implements BaseColumns {
    public static final String TABLE_NAME = "alerts_enable";
    public static final String COLUMN_NAME_ENTRY_ID = "entryid";
    public static final String COLUMN_NAME_ENABLE = "enable";
}

/**
 * A flag plus date, hour and minute columns; DBHelp.isImgAlarmEnabled reads only enable.
 */
public static abstract class ImageEnableEntry implements BaseColumns {
    public static final String TABLE_NAME = "image_enable";
    
    public static final String COLUMN_NAME_ENTRY_ID = "entryid";
    public static final String COLUMN_NAME_ENABLE = "enable";
    public static final String COLUMN_DATE_ENTRY = "date";
    public static final String COLUMN_HOUR_ENTRY = "hour";
    public static final String COLUMN_MIN_ENTRY = "minutes";
    
}

/**
 * tm defaults to CURRENT_DATE, which SQLite fills with the UTC date as year-month-day text. The
 * date-bound queries in DBHelp compare it as text against locally formatted dates.
 */
private static final String SQL_CREATE_PUSHUPS_TBL =
    "CREATE TABLE IF NOT EXISTS " + PushupEntry.TABLE_NAME + " (" +
    		PushupEntry._ID + " INTEGER PRIMARY KEY," +
    		PushupEntry.COLUMN_NAME_ENTRY_TIME + DATE_TYPE + " default CURRENT_DATE " + COMMA_SEP  +
    		PushupEntry.COLUMN_NAME_SECONDS + REAL_TYPE + COMMA_SEP +
    		PushupEntry.COLUMN_NAME_PUSHUPS + REAL_TYPE +
    " ); ";

private static final String SQL_CREATE_ALERT_TBL =
	    "CREATE TABLE IF NOT EXISTS " + AlertEntry.TABLE_NAME + " (" +
				 AlertEntry._ID + " INTEGER PRIMARY KEY," +
				 AlertEntry.COLUMN_NAME_WEEK_DAY + INTEGER_TYPE + COMMA_SEP +
				 AlertEntry.COLUMN_NAME_ENTRY_HOURS + INTEGER_TYPE + COMMA_SEP +
				 AlertEntry.COLUMN_NAME_ENTRY_MIN + INTEGER_TYPE +
	    " ); ";
	
/**
 * A single flag column; DBHelp reads it with getInt.
 */
private static final String SQL_CREATE_ALERT_ENABLE_TBL =
		    "CREATE TABLE IF NOT EXISTS " + AlertEnableEntry.TABLE_NAME + " (" +
		    		AlertEnableEntry._ID + " INTEGER PRIMARY KEY," +
		    		AlertEnableEntry.COLUMN_NAME_ENABLE + INTEGER_TYPE +
		    " ); ";

/**
 * All four extra columns are INTEGER, including the date column.
 */
private static final String SQL_CREATE_IMAGE_ENABLE_TBL =
			    "CREATE TABLE IF NOT EXISTS " + ImageEnableEntry.TABLE_NAME + " (" +
			    		ImageEnableEntry._ID + " INTEGER PRIMARY KEY," +
			    		ImageEnableEntry.COLUMN_NAME_ENABLE + INTEGER_TYPE + COMMA_SEP +
			    		ImageEnableEntry.COLUMN_DATE_ENTRY + INTEGER_TYPE + COMMA_SEP +
			    		ImageEnableEntry.COLUMN_HOUR_ENTRY + INTEGER_TYPE + COMMA_SEP +
			    		ImageEnableEntry.COLUMN_MIN_ENTRY + INTEGER_TYPE +

			    " ); ";


/**
 * Only onUpgrade and onDowngrade use these; IF EXISTS lets them run even when a table was never
 * created.
 */
private static final String SQL_DROP_ALERT_TBL = "DROP TABLE IF EXISTS " + AlertEntry.TABLE_NAME;
private static final String SQL_DROP_TBL = "DROP TABLE IF EXISTS " + PushupEntry.TABLE_NAME;
private static final String SQL_DROP_ALERT_ENABLE_TBL = "DROP TABLE IF EXISTS " + AlertEnableEntry.TABLE_NAME;
private static final String SQL_DROP_IMAGE_ENABLE_TBL = "DROP TABLE IF EXISTS " + ImageEnableEntry.TABLE_NAME;

/**
 * The constructor does not open the file. The first getWritableDatabase call creates it and runs
 * onCreate, onUpgrade or onDowngrade as needed.
 */
public ReactReader(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
}
@Override
public void onCreate(SQLiteDatabase db) {
    // onUpgrade and onDowngrade also call this right after dropping the tables, so the tables come
    // back empty with the current layout.
    db.execSQL(SQL_CREATE_PUSHUPS_TBL);
    db.execSQL(SQL_CREATE_ALERT_TBL);
    db.execSQL(SQL_CREATE_ALERT_ENABLE_TBL);
    db.execSQL(SQL_CREATE_IMAGE_ENABLE_TBL);
    
}
@Override
public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Every version change drops all four tables, whatever oldVersion and newVersion are, so the
    // pushup history and alarm settings are lost.
    db.execSQL(SQL_DROP_TBL);
    db.execSQL(SQL_DROP_ALERT_TBL);
    db.execSQL(SQL_DROP_ALERT_ENABLE_TBL);
    db.execSQL(SQL_DROP_IMAGE_ENABLE_TBL);
    onCreate(db);
}
@Override
public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Mirrors onUpgrade. Without this override, SQLiteOpenHelper throws when the file's version is
    // higher than DATABASE_VERSION.
    db.execSQL(SQL_DROP_TBL);
    db.execSQL(SQL_DROP_ALERT_TBL);
    db.execSQL(SQL_DROP_ALERT_ENABLE_TBL);
    db.execSQL(SQL_DROP_IMAGE_ENABLE_TBL);
    onCreate(db);
}

public static void getCurrentDate() {
	SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	Date date = new Date();

	ContentValues initialValues = new ContentValues();
	initialValues.put("date_created", dateFormat.format(date));
}

}
