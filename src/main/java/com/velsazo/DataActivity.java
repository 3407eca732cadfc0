/*
 * Shows one month of push-up progress as a scrollable vertical list. At the top is a row of
 * thumbnails for photos in the public DCIM pushups folder whose names start with that year and
 * month. Below it are result tables that CreateTableView builds from DBHelp queries. The month and
 * year come from intent extras and default to today. The prev and next methods, the Current menu
 * item and horizontal swipes all move by starting a new DataActivity with new extras rather than
 * redrawing this one. The current month shows best, daily, weekly and monthly tables; any other
 * month shows one table per seven-day block plus a whole-month table.
 */
package com.velsazo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.Toast;

import com.velsazo.db.DBHelp;
import com.velsazo.help.CreateTableView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Calendar;

public class DataActivity extends Activity {
	/**
	 * Path of the most recently added thumbnail; each click listener keeps its own copy in
	 * fileName, so after onCreate this field holds only the last path.
	 */
	private String imgFile;
	/**
	 * Zero-based Calendar month, where 0 is January and 11 is December; with year it is read from
	 * the extras in onCreate and passed on to every activity started from here.
	 */
	private int month;
	private int year;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.data_ctivity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Calendar c = Calendar.getInstance();
		switch (item.getItemId()) {
		case R.id.prev:
			prev();
			break;
		case R.id.current:
			// Current opens a new DataActivity with today's month and year, the same way prev and
			// next do; this screen keeps its own month.
			int month = c.get(Calendar.MONTH);
			int year = c.get(Calendar.YEAR);
			Intent i = new Intent(getApplicationContext(), DataActivity.class);
			i.putExtra("month", month);
			i.putExtra("year", year);
			startActivity(i);
			break;
		case R.id.next:
			next();
			break;
		case R.id.back:
			// Opens MainActivity with a plain intent and leaves this activity on the back stack.
			Intent i1 = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(i1);
			break;
		case R.id.mnuHelp1:
			showHelp();
			break;
		}
		// Returns true for every item, including ids not handled above, so each selection counts
		// as consumed.
		return true;
	}

	/**
	 * Moves forward one month, wrapping December to January of the next year (month 11 of 2023
	 * becomes month 0 of 2024). It then starts a new DataActivity for that month; this instance
	 * keeps the month it displays.
	 */
	void next() {
		int month = this.month + 1, year = this.year;
		if (month > Calendar.DECEMBER) {
			month = Calendar.JANUARY;
			year++;
		}

		Intent i = new Intent(getApplicationContext(), DataActivity.class);
		i.putExtra("month", month);
		i.putExtra("year", year);
		startActivity(i);
	}

	/**
	 * Mirror of next: month 0 of 2024 becomes month 11 of 2023 before the new screen is started.
	 */
	void prev() {
		int month = this.month - 1, year = this.year;
		if (month < Calendar.JANUARY) {
			month = Calendar.DECEMBER;
			year--;
		}

		Intent i = new Intent(getApplicationContext(), DataActivity.class);
		i.putExtra("month", month);
		i.putExtra("year", year);
		startActivity(i);
	}

	private void showHelp() {
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			alertDialogBuilder.setTitle("Help Dialog");
			// Not cancelable, so back or an outside tap does not dismiss it; only the OK button,
			// which cancels the dialog, closes it.
			alertDialogBuilder.setCancelable(false);
			String msg = " Display Training Progress. Every Screen display"
					+ "Daily best result if is selected current month "
					+ " Best weekly and best monthly result. If is selected previous months will display all "
					+ " weekly result and month overall results "
					+ " Menu Prev will move to the next previous month "
					+ " Menu Next will move to the next month "
					+ " Menu Current will display current month "
					+ " Menu Go to Main will take you to the Main push ups screen";
			alertDialogBuilder.setMessage(msg);
			alertDialogBuilder.setIcon(R.drawable.ic_launcher);
			alertDialogBuilder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.cancel();
						}
					});

			alertDialogBuilder.show();
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(), ex.getMessage(),
					Toast.LENGTH_LONG);
		}
	}

	/**
	 * Lists files in DCIM/pushups on public external storage whose names start with the year
	 * followed directly by the zero-based month and "_"; year 2023 and month 4 give the prefix
	 * "20234_", which month 1 ("20231_") does not share with months 10 and 11. It
	 * returns null both when the folder cannot be listed and when nothing matches, so callers need
	 * only a null check.
	 */
	private File[] getImageFile(final int year, final int month) {
		File dir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		String img_dir = dir.getAbsolutePath() + "/pushups/";
		File f = new File(img_dir);
		File[] matchingFiles = f.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				return pathname.getName().startsWith(imagePrefix(year, month));
			}
		});
		if (matchingFiles == null)
			return null;
		else
			return matchingFiles.length > 0 ? matchingFiles : null;
	}

	/**
	 * The start of a month's photo names, which ImageCaptureActivity writes: the year, the
	 * zero-based month and "_".
	 */
	static String imagePrefix(int year, int month) {
		return Integer.toString(year) + Integer.toString(month) + "_";
	}

	public static Bitmap decodeFile(String file, int imgSize) {
		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		// With inJustDecodeBounds the first decode fills only outWidth and outHeight and allocates
		// no pixels, which makes measuring cheap.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, o);
		// The new size we want to scale to
		final int IMAGE_MAX_SIZE = imgSize;
		int width_tmp = o.outWidth;
		int height_tmp = o.outHeight;
		// Find the scale exponent; the sample size is a power of 2.
		int scale = 2;
		// Halves both sides while both halves stay at or above imgSize, adding one to scale each
		// time. For a 400x300 image and imgSize 58: 200x150 is fine (scale 3), 100x75 is fine
		// (scale 4), then 50 is below 58 and the loop stops.
		while (true) {
			if (width_tmp / 2 < IMAGE_MAX_SIZE || height_tmp / 2 < IMAGE_MAX_SIZE) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale++;
		}
		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();

		// A scale above 2 gives inSampleSize 2^(scale-2), so 4 in the example above. With no
		// halving, scale stays 2 and the second branch gives 2^1, so even small images are decoded
		// at half size.
		if (scale > 2)
			o2.inSampleSize = (int) Math.pow(2, scale - 2);
		else
			o2.inSampleSize = (int) Math.pow(2, scale - 1);
		return BitmapFactory.decodeFile(file, o2);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All the building below runs inside try; on failure the exception message is shown in a
		// toast and no content view is set.
		super.onCreate(savedInstanceState);
		try {
			ScrollView scrool = new ScrollView(getApplicationContext());
			LinearLayout l = new LinearLayout(getApplicationContext());

			// Touches on the scroll view go to this detector, which calls onFling in
			// SwipeGestureDetector so horizontal swipes change the month.
			final GestureDetector gestureDetector = new GestureDetector(
					new SwipeGestureDetector());

			View.OnTouchListener gestureListener = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			};
			scrool.setOnTouchListener(gestureListener);
			l.setOrientation(LinearLayout.VERTICAL);
			scrool.setBackgroundResource(R.drawable.draw_dark_dark);
			Calendar c = Calendar.getInstance();

			scrool.addView(l);
			Intent myIntent = getIntent();
			// Missing extras fall back to today's month and year, so a plain launch shows the
			// current month.
			month = myIntent.getIntExtra("month", c.get(Calendar.MONTH));
			year = myIntent.getIntExtra("year", c.get(Calendar.YEAR));

			// month images
			File[] f = getImageFile(year, month);
			if (f != null) {
				// The layout keeps the default horizontal orientation, so all thumbnails sit side
				// by side in one row.
				LinearLayout imgLayout = new LinearLayout(
						getApplicationContext());
				for (int i = 0; i < f.length; i++) {
					imgFile = f[i].getAbsolutePath();
					// Copied to a final local so each listener keeps the path from its own pass;
					// imgFile is overwritten on the next pass.
					final String fileName = imgFile;
					ImageButton b = new ImageButton(getApplicationContext());
					b.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							try {
								Intent nextPage = new Intent(
										getApplicationContext(),
										ImageViewActivity.class);
								nextPage.putExtra("filename", fileName);
								// Sends this screen's month and year with the chosen file, so
								// ImageViewActivity receives the month being viewed.
								nextPage.putExtra("month", month);
								nextPage.putExtra("year", year);
								startActivity(nextPage);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
					// Decodes a downsampled bitmap through decodeFile instead of the full photo to
					// keep thumbnail memory small.
					Bitmap bm = decodeFile(f[i].getAbsolutePath(), 58);
					b.setImageBitmap(bm);
					b.setScaleType(ImageView.ScaleType.FIT_START);
					imgLayout.addView(b);
				}
				l.addView(imgLayout);
			}

			// Create table view
			CreateTableView tblViewHelp = new CreateTableView();
			int headerBackgroundColor = Color.LTGRAY;
			int headerTextColor = Color.WHITE;
			int dataBackgroundColor = Color.BLACK;
			int dataTextColor = Color.WHITE;
			int tableRowColor = Color.WHITE;
			ArrayList<ArrayList<Object>> data = null;
			ArrayList<String> header = null;
			ArrayList<String> header1 = null;
			DateFormat df = new DateFormat();
			TableLayout tbl = null;

			// The current-month test decides the whole layout. It is repeated twice below,
			// once negated, so exactly one set of tables is built.
			if (month == c.get(Calendar.MONTH) && year == c.get(Calendar.YEAR)) {
				// Best Personal result
				data = DBHelp.getBestResult(getApplicationContext());
				header = new ArrayList<String>();
				header.add("Best Personal result");

				header1 = new ArrayList<String>();
				header1.add("Date");
				header1.add("Time(s)");
				header1.add("Reps");

				tbl = tblViewHelp.createTable(getApplicationContext(), header,
						header1, data, headerBackgroundColor, headerTextColor,
						dataBackgroundColor, dataTextColor, tableRowColor);
				tbl.setBackgroundResource(R.drawable.round_corners);
				l.addView(tbl);

				// Daily
				data = DBHelp.getCurrentDayData(getApplicationContext());
				header = new ArrayList<String>();
				header.add("Daily Training Data");

				header1 = new ArrayList<String>();
				header1.add("Time(s0");
				header1.add("(Sum)");
				header1.add("Sets");

				tbl = tblViewHelp.createTable(getApplicationContext(), header,
						header1, data, headerBackgroundColor, headerTextColor,
						dataBackgroundColor, dataTextColor, tableRowColor);
				tbl.setBackgroundResource(R.drawable.round_corners);
				l.addView(tbl);
			}

			if (month != c.get(Calendar.MONTH) || year != c.get(Calendar.YEAR)) {
				Calendar monthCal = Calendar.getInstance();
				monthCal.set(Calendar.DAY_OF_MONTH, 1);
				monthCal.set(Calendar.MONTH, month);
				monthCal.set(Calendar.YEAR, year);
				monthCal.set(Calendar.HOUR, 0);
				monthCal.set(Calendar.MINUTE, 0);
				// Cuts the chosen month into blocks that start on days 1, 8, 15, 22 and 29. Each
				// block runs from monthCal's current date to six days later, or to the last day if
				// that comes sooner. A 31-day month gives 1-7, 8-14, 15-21, 22-28 and 29-31, each
				// with its own table headed by its end date.
				int i = 1, endMonth = monthCal
						.getActualMaximum(Calendar.DATE);
				while (i <= endMonth) {
					String startDate = df.format("yyyy-MM-dd 00:00", monthCal)
							.toString();
					if ((i + 6) > endMonth)
						monthCal.set(Calendar.DATE, endMonth);
					else
						monthCal.set(Calendar.DATE, i + 6);
					String endDt = df
							.format("yyyy-MM-dd 23:59:59", monthCal)
							.toString();
					// The bounds run from 00:00 of the block's first day to 23:59:59 of its last,
					// as text in the 24-hour layout that tm is stored in.
					data = DBHelp.getDataByTime(getApplicationContext(),
							startDate, endDt);
					header = new ArrayList<String>();
					header.add("week end [" + endDt + "]");

					header1 = new ArrayList<String>();
					header1.add("Time(s)");
					header1.add("(Sum)");
					header1.add("Sets");

					tbl = tblViewHelp.createTable(getApplicationContext(),
							header, header1, data, headerBackgroundColor,
							headerTextColor, dataBackgroundColor,
							dataTextColor, tableRowColor);
					tbl.setBackgroundResource(R.drawable.round_corners);
					l.addView(tbl);
					// Steps to the first day of the next block so the next startDate begins there.
					i += 7;
					monthCal.set(Calendar.DATE, i);
				}
			} else {
				// week result
				data = DBHelp.getWeekData(getApplicationContext());
				header = new ArrayList<String>();
				header.add("weekly Training Data");

				header1 = new ArrayList<String>();
				header1.add("Time(s)");
				header1.add("(Sum)");
				header1.add("Sets");

				tbl = tblViewHelp.createTable(getApplicationContext(), header,
						header1, data, headerBackgroundColor, headerTextColor,
						dataBackgroundColor, dataTextColor, tableRowColor);
				tbl.setBackgroundResource(R.drawable.round_corners);
				l.addView(tbl);
			}

			if (month == c.get(Calendar.MONTH) && year == c.get(Calendar.YEAR)) {
				// month
				data = DBHelp.getMonthData(getApplicationContext());
				header = new ArrayList<String>();
				header.add("Montly Training Data");

				header1 = new ArrayList<String>();
				header1.add("Time(s)");
				header1.add("(Sum)");
				header1.add("Sets");

				tbl = tblViewHelp.createTable(getApplicationContext(), header,
						header1, data, headerBackgroundColor, headerTextColor,
						dataBackgroundColor, dataTextColor, tableRowColor);
				tbl.setBackgroundResource(R.drawable.round_corners);
				l.addView(tbl);
			} else {
				// Any other month gets one table covering day 1 through its last day, with the end
				// date also shown in the header.
				Calendar monthCal = Calendar.getInstance();
				monthCal.set(Calendar.DAY_OF_MONTH, 1);
				monthCal.set(Calendar.MONTH, month);
				monthCal.set(Calendar.YEAR, year);
				monthCal.set(Calendar.HOUR, 0);
				monthCal.set(Calendar.MINUTE, 0);
				int endMonth = monthCal
						.getActualMaximum(Calendar.DATE);

				String startDate = df.format("yyyy-MM-dd 00:00", monthCal)
						.toString();
				monthCal.set(Calendar.DATE, endMonth);
				String endDt = df.format("yyyy-MM-dd 23:59:59", monthCal)
						.toString();

				data = DBHelp.getDataByTime(getApplicationContext(), startDate,
						endDt);
				header = new ArrayList<String>();
				header.add("Month Data [" + endDt + "]");

				header1 = new ArrayList<String>();
				header1.add("Time(s)");
				header1.add("(Sum)");
				header1.add("Sets");

				tbl = tblViewHelp.createTable(getApplicationContext(), header,
						header1, data, headerBackgroundColor, headerTextColor,
						dataBackgroundColor, dataTextColor, tableRowColor);
				tbl.setBackgroundResource(R.drawable.round_corners);
				l.addView(tbl);
			}

			// Set only after every table has been added, so the screen appears fully built or not
			// at all.
			setContentView(scrool);
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(), ex.getMessage(),
					Toast.LENGTH_LONG).show();
			ex.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finishFromChild(this);
	}

	/**
	 * Reacts only to mostly horizontal flings. A vertical drift above 200 px cancels the gesture.
	 * Otherwise a move of more than 50 px at over 200 px/s horizontally opens the next month if it
	 * goes left and the previous month if it goes right.
	 */
	private class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
		private static final int SWIPE_MIN_DISTANCE = 50;
		private static final int SWIPE_MAX_OFF_PATH = 200;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				// right to left swipe
				float deltaX = e1.getX() - e2.getX();
				if (deltaX > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					next();
				} else if (-deltaX > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					prev();
				}
			} catch (Exception e) {
			}
			// Always returns false, even after a month change, and any exception above is ignored,
			// so the gesture never counts as handled here.
			return false;
		}
	}
}
