/*
 * Builds an alarm settings screen entirely in code: a toggle for the weekly alarm, a table of
 * seven day buttons, a toggle for the picture alert, and two seek bars for sensor values. Day
 * times live in the alerts table. fillListData copies them into sql_data, and getButtonText and
 * getTimeForDay read only that copy. A day click stores its index in btnIndx and opens
 * TimePickerFragment, which passes the hour and minute through mCalendar to updateTimeButtonText;
 * that method writes the row, reloads the copy and relabels the clicked button. The two enable
 * flags go to the tables alerts_enable and image_enable, and the seek bar values go to the
 * preferences file sensorKey.
 */
package com.velsazo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.velsazo.db.DBHelp;
import com.velsazo.db.ReactReader;
import com.velsazo.help.CreateTableView;
import com.velsazo.help.DisplayHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class AlarmSettingsFragmentActivity extends FragmentActivity {

	private TimePicker timePicker;
	private TimePickerFragment timeFragment;
	/**
	 * Each inner list is [weekday, hours, minutes] as decimal strings, in ascending weekday order.
	 * The lookups below rely on that order.
	 */
	private ArrayList<ArrayList<String>> sql_data = new ArrayList<ArrayList<String>>();
	/**
	 * Only HOUR_OF_DAY and MINUTE are read back, by updateTimeButtonText; the fragment sets them
	 * just before calling it.
	 */
	public Calendar mCalendar;
	public Button b_mon, b_tue, b_wed, b_thu, b_fri, b_sat, b_sun;
	/**
	 * Index 0..6 of the last clicked day button (0 = Mon). It is -1 until a click happens, and it
	 * is shared by the click handlers, the fragment and every alerts write.
	 */
	private int btnIndx = -1;
	private SeekBar bar;
	private SeekBar bar1;
	/**
	 * Assigned in onResume, which runs before the user can touch a seek bar, so the listeners that
	 * write through it find it set.
	 */
	private SharedPreferences barConf;

	
	  @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.alarm_menu, menu);
	        return true;
	    }

	    /**
	     * Returns true for every item. Back only starts MainActivity with a plain intent; this
	     * activity is not finished here.
	     */
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        if (item.getItemId() == R.id.back) {
	        	Intent i = new Intent(getApplicationContext(),MainActivity.class);
	        	startActivity(i);
	        }
			
	    	return true;
	    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The whole build, including the database read, is guarded, so a failure is printed and
		// shown as a toast instead of closing the activity.
		try{
		// Must run before initButtons, whose initial on/off labels come from sql_data.
		fillListData();
		ScrollView scrool = new ScrollView(getApplicationContext());
		mCalendar = Calendar.getInstance();
		timePicker = new TimePicker(getApplicationContext());
		LinearLayout l = new LinearLayout(getApplicationContext());
		scrool.addView(l);
		setContentView(scrool);
		l.setOrientation(LinearLayout.VERTICAL);
		ToggleButton t_button = new ToggleButton(getApplicationContext());
		// This one params object is attached to every toggle, label and bar below, so those views
		// share its margins.
		TableRow.LayoutParams toggleParams=new TableRow.LayoutParams();
		toggleParams.leftMargin=DisplayHelper.dpToPixel(15, getApplicationContext());
		toggleParams.rightMargin=DisplayHelper.dpToPixel(150, getApplicationContext());
		toggleParams.topMargin=DisplayHelper.dpToPixel(15, getApplicationContext());
		toggleParams.bottomMargin=DisplayHelper.dpToPixel(15, getApplicationContext());
		t_button.setLayoutParams(toggleParams);
		// A stored flag of 1 means on. The state is set before the listener is attached, so
		// filling it in does not trigger a database write.
		t_button.setChecked(DBHelp.isAlarmEnabled(getApplicationContext())==1);
		t_button.forceLayout();
		
		t_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
			updateAlarmEnabled(isChecked ? 1 : 0);
				
			}
			
		});
		l.addView(t_button);
	
		l.setBackgroundResource(R.drawable.draw_dark_light);
		// A single data row holding the seven day buttons.
		ArrayList<ArrayList<Object>> data = new ArrayList<ArrayList<Object>>();
		data.add(initButtons());
		ArrayList<String> header = new ArrayList<String>();
		header.add("Alarm for Days of the Week");
		ArrayList<String> header1 = new ArrayList<String>();
		// The labels must stay in the same order as the buttons in initButtons, index 0 through 6.
		header1.add("Mon");
		header1.add("Tue");
		header1.add("Wen");
		header1.add("Thu");
		header1.add("Fri");
		header1.add("Sat");
		header1.add("Sun");
		int headerBackgroundColor = Color.LTGRAY;
		int headerTextColor = Color.WHITE;
		int dataBackgroundColor = Color.BLACK;
		int dataTextColor = Color.WHITE;
		int tableRowColor = Color.WHITE;
		CreateTableView tblViewHelp = new CreateTableView();
		TableLayout tbl = tblViewHelp.createTable(getApplicationContext(), header,header1, data, headerBackgroundColor, headerTextColor, dataBackgroundColor, dataTextColor, tableRowColor);
		tbl.setBackgroundResource(R.drawable.round_corners);
		l.addView(tbl);
		
		
		ToggleButton img_button = new ToggleButton(getApplicationContext());
		img_button.setLayoutParams(toggleParams);
		// Same rule as the alarm toggle: the stored flag is applied before the listener exists, so
		// no write happens at startup.
		img_button.setChecked(DBHelp.isImgAlarmEnabled(getApplicationContext())==1);
		img_button.setText("Montly Pic Alert");
		img_button.forceLayout();
		img_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
			updateImgAlarmEnabled(isChecked ? 1 : 0);
				
			}
			
		});
		l.addView(img_button);
		
		
		TextView txtSensor=new TextView(getApplicationContext());
		txtSensor.setText("Select sensor's sensitivity");
		
		toggleParams.bottomMargin=DisplayHelper.dpToPixel(5, getApplicationContext());
		txtSensor.setLayoutParams(toggleParams);
		l.addView(txtSensor);
		
		bar=new SeekBar(getApplicationContext());
		// The progress range is 0..350 and is saved under the key "sensor".
		bar.setMax(350);
		
		
		toggleParams.bottomMargin=DisplayHelper.dpToPixel(15, this);
		bar.setLayoutParams(toggleParams);
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				// Saving only when the touch ends writes once per drag, not on every progress
				// step. commit writes synchronously.
				SharedPreferences.Editor edit=barConf.edit();
				edit.putInt("sensor", seekBar.getProgress());
				edit.commit();
				
				
			}
			
		});
		
		l.addView(bar);
		
		
          TextView txtSensor1=new TextView(getApplicationContext());
		txtSensor1.setText("Select sensor's deviation");
		
		toggleParams.bottomMargin=DisplayHelper.dpToPixel(5, getApplicationContext());
		txtSensor1.setLayoutParams(toggleParams);
		l.addView(txtSensor1);
		
		bar1=new SeekBar(getApplicationContext());
		// The range is 0..300 and is saved under "sensorVal".
		bar1.setMax(300);
		
		
		toggleParams.bottomMargin=DisplayHelper.dpToPixel(15, this);
		bar1.setLayoutParams(toggleParams);
		bar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				SharedPreferences.Editor edit=barConf.edit();
				edit.putInt("sensorVal", seekBar.getProgress());
				edit.commit();
				
				
			}
			
		});
		
		l.addView(bar1);
		
		
		}
		
		catch(Exception ex){
			ex.printStackTrace();
			Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
		

	}
	
	/**
	 * Keeps image_enable at one row: it inserts when the table is empty and otherwise rewrites the
	 * existing row. For example, with a stored 0, checking the toggle runs UPDATE image_enable SET
	 * enable=1 WHERE enable=0.
	 */
	private void updateImgAlarmEnabled(int value){
		ContentValues values=new ContentValues();
		values.put("enable",value);
		ReactReader mDb=new ReactReader(AlarmSettingsFragmentActivity.this);
		SQLiteDatabase db=mDb.getWritableDatabase();
		// queryNumEntries counts rows, so a count of 0 means no row has been written yet.
		if(DatabaseUtils.queryNumEntries(db, "image_enable")==0)
			  db.insert("image_enable", null, values);
		else{
			
			// The WHERE matches the current stored value, read from DBHelp before the update, so
			// the existing row is rewritten in place.
			String[] whereArgs={Integer.toString(DBHelp.isImgAlarmEnabled(getApplicationContext()))};
			 db.update("image_enable", values,"enable = ?", whereArgs);
		}
		
		db.close();
	
	}
	
	/**
	 * Same upsert as the picture flag but for alerts_enable, with existence checked through
	 * hasAlarmRecord on its own connection.
	 */
	private void updateAlarmEnabled(int value){
		ContentValues values=new ContentValues();
		values.put("enable",value);
		ReactReader mDb=new ReactReader(AlarmSettingsFragmentActivity.this);
		SQLiteDatabase db=mDb.getWritableDatabase();
		if(!this.hasAlarmRecord())
			  db.insert("alerts_enable", null, values);
		else{
			
			// The match value is the flag stored before this update. For example, stored 0 and
			// toggle checked gives SET enable=1 WHERE enable=0.
			String[] whereArgs={Integer.toString(DBHelp.isAlarmEnabled(getApplicationContext()))};
			 db.update("alerts_enable", values,"enable = ?", whereArgs);
		}
		
		db.close();
	}
	
	/**
	 * Returns true when the select returns at least one row. Both branches close the cursor and
	 * the database before returning.
	 */
	private boolean hasAlarmRecord(){
		String sql="select enable from alerts_enable";
		ReactReader mDb=new ReactReader(getApplicationContext());
		SQLiteDatabase db=mDb.getWritableDatabase();
		Cursor cursor=db.rawQuery(sql,null);
		boolean hasRec=false;
		if(cursor.moveToFirst()){
			hasRec=true;
			cursor.close();
			db.close();
		}
		else{
			
			cursor.close();
			db.close();
			
		}
		return hasRec;
		
		
	}
	
	/**
	 * Reads every alerts row ordered by weekday and stores the integer columns as strings. An
	 * empty table leaves sql_data empty.
	 */
	private void fillListData(){
		
		String sql = "select weekday,hours,";
		sql += "minutes from ";
		sql += "alerts order by weekday ASC";
		
		ReactReader mDb=new ReactReader(getApplicationContext());
		SQLiteDatabase db=mDb.getWritableDatabase();
		Cursor cursor=db.rawQuery(sql,null);

		int cnt = 0;
		sql_data.clear();

		if (cursor.moveToFirst()) {
			do {

				ArrayList<String> l = new ArrayList<String>();
				l.add(Integer.toString(cursor.getInt(0)));
				l.add(Integer.toString(cursor.getInt(1)));
				l.add(Integer.toString(cursor.getInt(2)));
				// Rows are appended in query order; the list is emptied first, so a reload holds
				// only the fresh rows.
				sql_data.add(cnt, l);

				cnt++;
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();
	
	}
	
	/**
	 * The weekday is an int, concatenated into the query. The result is true when the query
	 * returns at least one row, and both branches close their resources.
	 */
	private boolean recordExist(int week_day)  {
		String sql = "select _id from ";
		sql += "alerts where weekday = "+week_day;
		
		ReactReader mDb=new ReactReader(getApplicationContext());
		SQLiteDatabase db=mDb.getWritableDatabase();
		Cursor  cursor = db.rawQuery(sql,null);

		boolean record_found=false;
			if (cursor != null && cursor.getCount() > 0) {
				
				record_found=true;
				cursor.close();
				db.close();
			}
			else{
				cursor.close();
				db.close();
			}

		return record_found;
	}
	
	/**
	 * Writes the time for btnIndx: it inserts when no row exists for that weekday and otherwise
	 * updates by weekday, which keeps one row per weekday. For example, btnIndx 2 with 7:30 picked
	 * stores weekday 2, hours 7, minutes 30, and the Wed button then reads "on".
	 */
	private void updateTimeButtonText() {

		boolean record_found=recordExist(btnIndx);
		int hh = mCalendar.get(Calendar.HOUR_OF_DAY);
		int mm = mCalendar.get(Calendar.MINUTE);

		ContentValues values = new ContentValues();
		values.put("weekday", btnIndx);
		values.put("hours", hh);
		values.put("minutes", mm);

		ReactReader mDb=new ReactReader(AlarmSettingsFragmentActivity.this);
		SQLiteDatabase db=mDb.getWritableDatabase();
		
		if (!record_found)
			db.insert("alerts", null, values);
		else {
			String[] whereArgs = { Integer.toString(btnIndx) };
			db.update("alerts", values,
					"weekday = ?", whereArgs);
			
		}
		
		// The write is closed before fillListData reopens the database, so the reload sees the new
		// row.
		db.close();
		
	    fillListData();
		updateButtonText();

	}
	
	/**
	 * Relabels only the button for btnIndx. An index outside 0..6, such as the initial -1, matches
	 * no case and changes nothing.
	 */
	private void updateButtonText(){
		
		
		switch (btnIndx){
		
		case 0:
			b_mon.setText(getButtonText(btnIndx));
			b_mon.invalidate();
			break;
		case 1:
			b_tue.setText(getButtonText(btnIndx));
			b_tue.invalidate();
			break;
		case 2:
			b_wed.setText(getButtonText(btnIndx));
			b_wed.invalidate();
			break;
		case 3:
			b_thu.setText(getButtonText(btnIndx));
			b_thu.invalidate();
		    break;
		case 4:
			b_fri.setText(getButtonText(btnIndx));
			b_fri.invalidate();
		    break;
		case 5:
			b_sat.setText(getButtonText(btnIndx));
			b_sat.invalidate();
			break;
		case 6:
			b_sun.setText(getButtonText(btnIndx));
			b_sun.invalidate();
			
		}
		
	}
	
	/**
	 * Returns [hours, minutes] as strings, or an empty list when the day has no row or its time is
	 * 00:00.
	 */
	private ArrayList<String> getTimeForDay(int day){
		ArrayList<String> l = new ArrayList<String>();
		
		for (int i = 0; i < sql_data.size(); i++) {
			ArrayList<String> d = sql_data.get(i);
			// The early exit holds because weekdays are distinct and sorted, so the row for day d
			// sits at index d or lower. For example, with rows only for days 1 and 3, day 3 is at
			// index 1.
			if(i>day)
				break;
			int week_indx = Integer.parseInt(d.get(0));
			String hh_indx = d.get(1);
			String mm_indx=d.get(2);
			if (week_indx == day && (Integer.parseInt(hh_indx)!=0 || Integer.parseInt(mm_indx)!=0)) {
				l.add(hh_indx);
				l.add(mm_indx);
				break;

			} 
		}

		return l;
	}
	
	/**
	 * Uses the same ordered scan and early exit as getTimeForDay, stopping after index indx.
	 */
	private String getButtonText(int indx){
		String btn_text = "off";
		for (int i = 0; i < sql_data.size(); i++) {
			ArrayList<String> l = sql_data.get(i);
			
			if(i>indx){
				break;
			}
			
			int week_indx = Integer.parseInt(l.get(0));
			 int hh_indx = Integer.parseInt(l.get(1));

			// A day counts as "on" only when a row exists and its time is not 00:00; no row, or
			// 00:00, leaves the default "off".
			if (week_indx == indx && (hh_indx!=0 || Integer.parseInt(l.get(2))!=0)) {

				btn_text = "on";
				break;
			}
		

		}

		return btn_text;
	}

	/**
	 * Creates the seven day buttons in Mon..Sun order, with indices 0..6, and returns them as the
	 * table's single data row. Each click sets btnIndx before showing the picker, because the
	 * dialog reads btnIndx when it is built.
	 */
	private ArrayList<Object> initButtons() {

		ArrayList<Object> butons = new ArrayList<Object>();
		b_mon = new Button(getApplicationContext());
		b_mon.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				AlarmSettingsFragmentActivity.this.btnIndx = 0;
				
				showTimePickerDialog(v);

			}

		});

		b_mon.setText(getButtonText(0));

		b_tue = new Button(getApplicationContext());
		b_tue.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				AlarmSettingsFragmentActivity.this.btnIndx = 1;
				showTimePickerDialog(v);

			}

		});

		b_tue.setText(getButtonText(1));
		
		b_wed = new Button(getApplicationContext());
		b_wed.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				AlarmSettingsFragmentActivity.this.btnIndx = 2;
				showTimePickerDialog(v);

			}

		});

		b_wed.setText(getButtonText(2));

		b_thu=new Button(getApplicationContext());
		b_thu.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				AlarmSettingsFragmentActivity.this.btnIndx = 3;
				showTimePickerDialog(v);

			}

		});

		b_thu.setText(getButtonText(3));
		
		b_fri=new Button(getApplicationContext());
		b_fri.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				AlarmSettingsFragmentActivity.this.btnIndx = 4;
				showTimePickerDialog(v);

			}

		});

		b_fri.setText(getButtonText(4));
		
		b_sat=new Button(getApplicationContext());
		b_sat.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				AlarmSettingsFragmentActivity.this.btnIndx = 5;
				showTimePickerDialog(v);

			}

		});

		b_sat.setText(getButtonText(5));
		
		b_sun=new Button(getApplicationContext());
		b_sun.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				AlarmSettingsFragmentActivity.this.btnIndx = 6;
				showTimePickerDialog(v);

			}

		});

		b_sun.setText(getButtonText(6));
		butons.add(b_mon);
		butons.add(b_tue);
		butons.add(b_wed);
		butons.add(b_thu);
		butons.add(b_fri);
		butons.add(b_sat);
		butons.add(b_sun);
		return butons;

	}
	
	/**
	 * A new fragment is created per click, so its isSet flag starts false each time.
	 */
	private void showTimePickerDialog(View v) {
		timeFragment = new TimePickerFragment();
		timeFragment.show(getSupportFragmentManager(), "timePicker");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Stored values default to 0 when a key has never been saved.
		barConf=getApplicationContext().getSharedPreferences("sensorKey",MODE_PRIVATE);
		// A screen left half-built by an exception in onCreate may lack the seek bars.
		if(bar!=null)
			bar.setProgress(barConf.getInt("sensor",0));
		if(bar1!=null)
			bar1.setProgress(barConf.getInt("sensorVal",0));
		
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finishFromChild(this);
	}
	
	
	/**
	 * As a non-static inner class, it reads and writes the activity's btnIndx and mCalendar
	 * directly.
	 */
	@SuppressLint("ValidFragment")
	public class TimePickerFragment extends DialogFragment implements
			TimePickerDialog.OnTimeSetListener, DialogInterface.OnDismissListener {
		/**
		 * Records that a time was picked, so onDismiss can tell a chosen time from a dialog closed
		 * without one.
		 */
		private boolean isSet;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the stored time for the day, or the current time if none is stored
			int hour;
			int minute;
			// Time comes from the rows loaded into sql_data, so it reflects the last fillListData
			// call; an empty list means no stored time other than 00:00 for this day and the
			// picker opens at the current time.
			ArrayList<String> tm = getTimeForDay(btnIndx);
			// A non-empty result always holds both the hour and the minute.
			if(tm.size()>0){
				 hour = Integer.parseInt(tm.get(0));
				 minute = Integer.parseInt(tm.get(1));
			}
			else{
				Calendar c = Calendar.getInstance();
				 hour = c.get(Calendar.HOUR_OF_DAY);
				 minute = c.get(Calendar.MINUTE);
			}
			// Create a new instance of TimePickerDialog and return it
			TimePickerDialog dlg = new TimePickerDialog(getActivity(), this,
					hour, minute, DateFormat.is24HourFormat(getActivity()));
			dlg.setOnCancelListener(this);
			return dlg;

		}

		/**
		 * Passes the picked hour and minute through mCalendar and persists them for btnIndx. For
		 * example, 18:05 stores hours 18, minutes 5, and the button turns "on".
		 */
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			

			isSet = true;
			
			mCalendar.set(Calendar.HOUR_OF_DAY,hourOfDay);
			mCalendar.set(Calendar.MINUTE,minute);
			updateTimeButtonText();
			
		}

		@Override
		public void onDismiss(DialogInterface dialog) {

			// Without a time, a day with no row is left untouched and stays "off" without an
			// insert.
			if (!isSet) {
				// Dismissed without a time: reset an existing alarm for the day to 00:00 (off)
				
				boolean record_found=recordExist(btnIndx);
				
				if(record_found){
					// 00:00 is the "off" marker: getButtonText and getTimeForDay both skip rows
					// at 00:00, so a real alarm at exactly 00:00 also reads as off.
					mCalendar.set(Calendar.HOUR_OF_DAY,0);
					mCalendar.set(Calendar.MINUTE,0);
					updateTimeButtonText();

				}
			}
			
			// Lets the DialogFragment complete its own dismissal handling after the reset above.
			super.onDismiss(dialog);
		}

	}

}
