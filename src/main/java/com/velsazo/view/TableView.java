/*
 * Builds three TableLayoutExt tables from the fast_pushup table. setAll lists every row ordered by
 * seconds. setBestMonth sums push-ups and counts sets per seconds value from the first day of the
 * current month. setBestResul keeps, for each seconds value, the rows with the highest push-up
 * count. Each method opens a ReactReader, runs one raw query, and turns each cursor row into a
 * TableRow of three TextViewExt cells. It then closes the cursor and the helper before returning.
 * Every call overwrites mDb and sql, so calls on one instance must not overlap.
 */
package com.velsazo.view;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.velsazo.R;
import com.velsazo.db.ReactReader;
import com.velsazo.help.DisplayHelper;

import java.util.Calendar;
import java.util.Date;

public class TableView {
     private ReactReader mDb;
    private String sql;

    /**
     * Moves the day of month to its smallest value and keeps the current time of day. The result
     * is used only for its year, month and day.
     */
    private Date getFirstDateOfCurrentMonth(){
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().getActualMinimum(Calendar.DAY_OF_MONTH));
        return cal.getTime();
    }

    public TableLayout setAll (Context context) {
        // The selected columns are tm, seconds and pushups, at cursor indexes 0, 1 and 2.
        sql = "select tm,seconds,pushups from fast_pushup order by seconds";

        mDb = new ReactReader(context);
        SQLiteDatabase db = mDb.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);


  // create table
        TableLayoutExt tableLayout = new TableLayoutExt(context);
        // 15dp margins around the whole table.
        TableRow.LayoutParams p1 = new TableRow.LayoutParams();
        p1.rightMargin = DisplayHelper.dpToPixel(15, context);
        p1.leftMargin = DisplayHelper.dpToPixel(15, context);
        p1.topMargin = DisplayHelper.dpToPixel(15, context);
        p1.bottomMargin = DisplayHelper.dpToPixel(15, context);

        tableLayout.setLayoutParams(p1);

        // Header
        TableRow tableRow;
        TextViewExt textView;

        tableRow = new TableRow(context);
        tableRow.setBackgroundResource(R.drawable.round_corners) ;

        textView  = new TextViewExt(context);
        textView.setBackgroundResource(R.drawable.round_corners);
        textView.setText("Personal Best (Record)");

        // The title is a single cell with no span, so it sits only in column 0 above three data
        // columns.
        tableRow.addView(textView);

        tableLayout.addView(tableRow);


        TableRow.LayoutParams p = new TableRow.LayoutParams();
        p.rightMargin = DisplayHelper.dpToPixel(3, context);
        p.leftMargin = DisplayHelper.dpToPixel(3, context);
        p.topMargin = DisplayHelper.dpToPixel(3, context);
        p.bottomMargin = DisplayHelper.dpToPixel(3, context);

        // These styles reach the title cell after it was added to its row. Layout params set later
        // replace the ones it was added with.
        textView.setBackgroundColor(Color.BLACK);
        textView.setTextColor(Color.WHITE);
        textView.setLayoutParams(p);

        // moveToFirst is false on an empty result, so the table then holds only the title row.
        if (cursor.moveToFirst()) {
            do {
                tableRow = new TableRow(context);
                tableRow.setBackgroundResource(R.drawable.round_corners);
                tableRow.setBackgroundColor(Color.WHITE);

                // first
                textView  = new TextViewExt(context);
                textView.setBackgroundResource(R.drawable.round_corners);
                // tm is read as text. seconds and pushups are read as floats, so a stored 30 is
                // shown as "30.0".
                textView.setText(cursor.getString(0));
                tableRow.addView(textView);

                textView.setBackgroundColor(Color.BLACK);
                textView.setTextColor(Color.WHITE);
                // p is one shared params object with 3dp margins on each side, reused by every
                // data cell.
                textView.setLayoutParams(p);
                // second
                textView = new TextViewExt(context);
                textView.setBackgroundResource(R.drawable.round_corners);
                textView.setText(Float.toString(cursor.getFloat(1)));
                tableRow.addView(textView);
                textView.setBackgroundColor(Color.BLACK);
                textView.setTextColor(Color.WHITE);
                textView.setLayoutParams(p);
                // third
                textView = new TextViewExt(context);
                textView.setBackgroundResource(R.drawable.round_corners);
                textView.setText(Float.toString(cursor.getFloat(2)));
                tableRow.addView(textView);
                textView.setBackgroundColor(Color.BLACK);
                textView.setTextColor(Color.WHITE);
                textView.setLayoutParams(p);

                tableLayout.addView(tableRow);

            } while (cursor.moveToNext());
        }
        // The views hold plain strings, so the cursor and database can be closed before the table
        // is returned.
        cursor.close();
        mDb.close();

        return tableLayout;
    }

    public TableLayout setBestMonth (Context context){
        DateFormat df = new DateFormat();
        // format is called through an instance. The trailing space in the pattern is removed by
        // trim() in the query.
        String firstDateOfMonth = df.format("yyyy-MM-dd ",getFirstDateOfCurrentMonth()).toString();

        // SQLite compares the date as text, so the filter matches this month's rows only when tm
        // begins with the same year-month-day layout. GROUP BY seconds gives one row per duration:
        // SUM is the total push-ups and the count is the number of sets. tm is selected but not
        // displayed.
        sql = "select d1.tm,d1.seconds, SUM(d1.pushups), count(_id) as id_cnt from fast_pushup d1 where  d1.tm >=  '" + firstDateOfMonth.trim() + "' GROUP by d1.seconds";
        mDb = new ReactReader(context);
        SQLiteDatabase db = mDb.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        // create table
        TableLayoutExt tableLayout = new TableLayoutExt(context);
        // Only columns 0 and 2 stretch to use spare width, and column 1 keeps its natural size.
        tableLayout.setColumnStretchable(0, true);
        tableLayout.setColumnStretchable(2, true);

        TableRow.LayoutParams p1 = new TableRow.LayoutParams();
        p1.rightMargin = DisplayHelper.dpToPixel(15, context);
        p1.leftMargin = DisplayHelper.dpToPixel(15, context);
        p1.topMargin = DisplayHelper.dpToPixel(15, context);
        p1.bottomMargin = DisplayHelper.dpToPixel(15, context);

        tableLayout.setLayoutParams(p1);

        TableRow.LayoutParams p = new TableRow.LayoutParams();
        p.rightMargin = DisplayHelper.dpToPixel(3, context);
        p.leftMargin = DisplayHelper.dpToPixel(3, context);
        p.topMargin = DisplayHelper.dpToPixel(3, context);
        p.bottomMargin = DisplayHelper.dpToPixel(3, context);


        // Header
        TableRow tableRow;
        TextViewExt textView;
        tableRow = new TableRow(context);
        tableRow.setBackgroundResource(R.drawable.round_corners) ;
        tableRow.setGravity(Gravity.CENTER_HORIZONTAL);

        // header..
        textView = new TextViewExt(context);
        textView.setBackgroundResource(R.drawable.round_corners);
        textView.setText("Moth perfomance ");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);

        // A span of 3 lets the title cover all three columns, unlike the single-column titles in
        // the other two methods.
        TableRow.LayoutParams params = new TableRow.LayoutParams();
        params.span = 3;

        tableRow.addView(textView,params);
        tableLayout.addView(tableRow);

        tableRow = new TableRow(context);
        tableRow.setBackgroundResource(R.drawable.round_corners) ;

        // first
        textView = new TextViewExt(context);
        textView.setBackgroundResource(R.drawable.round_corners);
        textView.setText("Time");
        textView.setTypeface(Typeface.DEFAULT_BOLD);
       textView.setGravity(Gravity.CENTER_HORIZONTAL);
       textView.setBackgroundColor(Color.GRAY);
        textView.setTextColor(Color.WHITE);
       textView.setLayoutParams(p);
       // setPadding takes raw pixels, not dp, so the inset looks smaller on dense screens.
       textView.setPadding(5, 5, 5, 5);
       tableRow.addView(textView);

        // second
        textView = new TextViewExt(context);
        textView.setBackgroundResource(R.drawable.round_corners);
        textView.setText("(Sum)");
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setBackgroundColor(Color.GRAY);
        textView.setTextColor(Color.WHITE);
        textView.setLayoutParams(p);
        textView.setPadding(5, 5, 5, 5);
        tableRow.addView(textView);

        // third
        textView = new TextViewExt(context);
        textView.setBackgroundResource(R.drawable.round_corners);
        textView.setText("Sets ");
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setBackgroundColor(Color.GRAY);
        textView.setTextColor(Color.WHITE);
        textView.setLayoutParams(p);
        textView.setPadding(5, 5, 5, 5);
        tableRow.addView(textView);

        tableLayout.addView(tableRow);

        // With no rows this month, only the title and the column header row are shown.
        if (cursor.moveToFirst()) {
            do {
                tableRow = new TableRow(context);
                tableRow.setBackgroundResource(R.drawable.round_corners);

                tableRow.setGravity(Gravity.CENTER_HORIZONTAL);

                tableRow.setBackgroundResource(R.drawable.round_corners) ;
                tableRow.setBackgroundColor(Color.WHITE);
                // first
                textView = new TextViewExt(context);
                textView.setBackgroundResource(R.drawable.round_corners);
                // Indexes 1, 2 and 3 are seconds, sum and set count. Example: three sets of 20 at
                // 30 seconds show "30.0", "60.0" and "3.0".
                textView.setText(Float.toString(cursor.getFloat(1)));
                textView.setGravity(Gravity.CENTER_HORIZONTAL);

                tableRow.addView(textView);
                textView.setBackgroundColor(Color.BLACK);
                textView.setTextColor(Color.WHITE);
                textView.setLayoutParams(p);
                // The 40px right padding applies to every data cell and sets them apart from the
                // header cells, which use 5px.
                textView.setPadding(5, 5, 40, 5);

                // second
                textView = new TextViewExt(context);
                textView.setBackgroundResource(R.drawable.round_corners);
                textView.setText(Float.toString(cursor.getFloat(2)));
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                tableRow.addView(textView);
                textView.setBackgroundColor(Color.BLACK);
                textView.setTextColor(Color.WHITE);
                textView.setLayoutParams(p);
                textView.setPadding(5, 5, 40, 5);

                // third
                textView = new TextViewExt(context);
                textView.setBackgroundResource(R.drawable.round_corners);
                textView.setText(Float.toString(cursor.getFloat(3)));
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                tableRow.addView(textView);
                textView.setBackgroundColor(Color.BLACK);
                textView.setTextColor(Color.WHITE);
                textView.setLayoutParams(p);
                textView.setPadding(5, 5, 40, 5);

                tableLayout.addView(tableRow);
            } while (cursor.moveToNext());
        }
        cursor.close();
        mDb.close();

        return tableLayout;
    }

    public TableLayout setBestResul(Context context) {
        // Self anti-join: a d1 row is kept when the join finds no d2 with the same seconds and
        // more push-ups, shown by d2.tm being null. Ties all stay. Example: rows (30, 20), (30,
        // 25), (30, 25) keep both 25 rows.
        sql = "select d1.* from fast_pushup d1 left outer join fast_pushup d2 on (d1.seconds =  d2.seconds and d1.pushups <  d2.pushups) where d2.tm is null order by seconds";
        mDb = new ReactReader(context);
        SQLiteDatabase db = mDb.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        // create table
        TableLayoutExt tableLayout = new TableLayoutExt(context);
        // As in setBestMonth, only columns 0 and 2 stretch.
        tableLayout.setColumnStretchable(0, true);
        tableLayout.setColumnStretchable(2, true);

        TableRow.LayoutParams p1 = new TableRow.LayoutParams();
        p1.rightMargin = DisplayHelper.dpToPixel(15, context);
        p1.leftMargin = DisplayHelper.dpToPixel(15, context);
        p1.topMargin = DisplayHelper.dpToPixel(15, context);
        p1.bottomMargin = DisplayHelper.dpToPixel(15, context);

        tableLayout.setLayoutParams(p1);

        // Header
        TableRow tableRow;
        TextViewExt textView;

        tableRow = new TableRow(context);
        tableRow.setGravity(Gravity.CENTER_HORIZONTAL);
        tableRow.setBackgroundResource(R.drawable.round_corners);

        textView = new TextViewExt(context);
        textView.setBackgroundResource(R.drawable.round_corners);
        textView.setText("Personal Best (Record)");

        tableRow.addView(textView);
        tableLayout.addView(tableRow);

        TableRow.LayoutParams p = new TableRow.LayoutParams();
        p.rightMargin = DisplayHelper.dpToPixel(3, context);
        p.leftMargin = DisplayHelper.dpToPixel(3, context);
        p.topMargin = DisplayHelper.dpToPixel(3, context);
        p.bottomMargin = DisplayHelper.dpToPixel(3, context);

        textView.setBackgroundColor(Color.BLACK);
        textView.setTextColor(Color.WHITE);
        textView.setLayoutParams(p);

        // An empty table gives only the title row.
        if (cursor.moveToFirst()) {
            do {
                tableRow = new TableRow(context);
                tableRow.setBackgroundResource(R.drawable.round_corners);
                tableRow.setBackgroundColor(Color.WHITE);

                // first
                textView  = new TextViewExt(context);
                textView.setBackgroundResource(R.drawable.round_corners);
                // Indexes 1 to 3 are positions within d1.*, so they follow the column order of
                // fast_pushup. Changing that order changes what each cell shows.
                textView.setText(cursor.getString(1));
                tableRow.addView(textView);

                textView.setBackgroundColor(Color.BLACK);
                textView.setTextColor(Color.WHITE);
                textView.setLayoutParams(p);
                // second
                textView = new TextViewExt(context);
                textView.setBackgroundResource(R.drawable.round_corners);
                textView.setText(Float.toString(cursor.getFloat(2)));
                tableRow.addView(textView);
                textView.setBackgroundColor(Color.BLACK);
                textView.setTextColor(Color.WHITE);
                textView.setLayoutParams(p);
                // third
                textView = new TextViewExt(context);
                textView.setBackgroundResource(R.drawable.round_corners);
                textView.setText(Float.toString(cursor.getFloat(3)));
                tableRow.addView(textView);
                textView.setBackgroundColor(Color.BLACK);
                textView.setTextColor(Color.WHITE);
                textView.setLayoutParams(p);

                tableLayout.addView(tableRow);

            } while (cursor.moveToNext());
        }
        // Closed only after the last row is read, because the loop above reads straight from the
        // open cursor.
        cursor.close();
        mDb.close();

        return tableLayout;
    }

}
