/*
 * Runs a push-up training screen that counts repetitions from taps on the dial view or from
 * accelerometer motion, within timed sets of 10, 30 or 60 seconds. A mode field drives the flow:
 * idle (0) waits for the first tap, which starts a set timer (1). A set with at least one push-up
 * is stored in the database and followed by a rest timer of the same length (2), after which the
 * screen goes idle again. The set timer and the idle monitor read a per-class flag in the
 * "sensorKey" preferences, which onResume sets and onPause clears, and each cancels itself on the
 * first tick that finds it cleared. Choosing a new interval restarts the activity with its state
 * in an intent bundle, and leaving the app schedules the training and monthly picture alarms.
 */
package com.velsazo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.pelnetec.ActivityHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.velsazo.db.DBHelp;
import com.velsazo.db.ReactReader;
import com.velsazo.help.CurcleCalc;
import com.velsazo.help.DisplayHelper;
import com.velsazo.view.PushupView;

import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends Activity implements TextToSpeech.OnInitListener,SensorEventListener,View.OnClickListener{
    private float[] sensorValues;
    /**
     * Minimum change in acceleration, in m/s², between two accepted samples; onResume sets it to
     * MIN_SENSOR_VALUE plus the "sensor" preference times 0.01, so the default 100 gives 1.5.
     */
    private float sensorValue;
    /**
     * Values held by selectedSensor; they are saved in the state bundle as plain ints.
     */
    public  static int ACCELEROMETER_MODE=1;
    public  static int TOUCH_MODE=2;

    /**
     * Base of sensorValue before the user's preference is added.
     */
    public static float MIN_SENSOR_VALUE=0.5f;


    /**
     * Set once onResume passes the Play services check, and carried through the state bundle.
     */
    private boolean hasStart;


    /**
     * Banner created in onCreate but only placed in mobiLayout by the idle monitor or at the end
     * of an interval.
     */
    private AdView adView;
    private static final String AD_UNIT_ID="ca-app-pub-0000000000000000/0000000000";

    Button btn1,btn2,btn3;

    private int count;

    private int cycle;
    /**
     * minSensor and maxSensor are zeroed by onSensorChanged whenever an event arrives outside a
     * running accelerometer set.
     */
    private float maxSensor;
    private float minSensor;
    private float diff;

    private boolean endOfMaxCycle;


    private ActivityHelper helper;


    private String errorMsg;
    private Vibrator vibrator;
    private SensorManager mSensorManager;
    private TextToSpeech tts;
    /**
     * Length of a set and of its rest, in seconds; only changed while idle.
     */
    private int sec=10;
    private boolean countStart=false;
    private PushupView customView;
    private Animation slideUp;
    /**
     * Dial angle drawn by PushupView; reset to 360 at the end of every interval.
     */
    private int currentDegree=360;
    /**
     * Degrees taken off currentDegree on each timer tick.
     */
    private float moveDegree;
    /**
     * Seconds left in the running set or rest; loaded from sec when an interval starts and shown
     * in the rest message.
     */
    private int callOnTick=0;
    /**
     * Push-ups in the current set; stored by saveToDb when the set ends.
     */
    private int pushCount=0;
    /**
     * Seconds counted by the idle monitor while mode is 0; it wraps back to 0 after passing 60.
     */
    private int countIdle=0;

    /**
     * Drawable id for the dial background; 0 means not yet chosen and is replaced by bg_radial in
     * onCreate.
     */
    private int bakGrd=0;

    /**
     * Displacement, in metres, that the integrated motion must pass to count a push-up; 0.01 plus
     * the "sensorVal" preference times 0.01.
     */
    private float sensorDefiation=0.01f;

    /**
     * Timer for the running set or rest; every resetCount call that passes its guard builds a new
     * one.
     */
    private CountDownTimer pushupTimer;

    private int selectedSensor =TOUCH_MODE;

    /**
     * Preferences file "sensorKey", holding the speech switch, sensor thresholds, the inet_check
     * flag and the per-class pause flag.
     */
    private SharedPreferences barConf;

    /**
     * Non-null only while accelerometer counting is registered; null means taps count push-ups
     * directly.
     */
    private Sensor mSensor;

    /**
     * 0 idle, 1 set running, 2 rest running.
     */
    private int mode=0;


    private float newSpeed=0f;
    private float oldSpeed=0f;
    /**
     * moved and speed are integrated from accel between accepted samples and cleared after each
     * counted push-up.
     */
    private float moved=0f;
    private float speed=0f;
    private float accel=0f;
    /**
     * Running offset subtracted from every reading; each counted push-up adds the acceleration
     * seen at that moment.
     */
    private float accelDiff=0f;
    /**
     * Timestamp, in nanoseconds, of the last accepted sample; 0 means none yet in this set.
     */
    private long lastUpdate=0l;

    private float curAccel=0f;
    private int accelUpdates=0;

    /**
     * Container appended to the tbl layout that holds the banner when it is shown.
     */
    private LinearLayout mobiLayout;

    /**
     * In accelerometer mode, true once the dial has been tapped; sensor events are ignored until
     * then.
     */
    private  boolean hasClicked;

   /**
    * Idle monitor ticking once a second while no set is running.
    */
   private CountDownTimer monitorTimer;


    /**
     * Creates the helper once; later calls keep the same instance, so any method may call this
     * before using it.
     */
    private  void initHelper(){
        if(helper==null)
            helper= new ActivityHelper(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        initHelper();


        // The statistics and alarm screens stop the idle monitor before opening; the camera screen
        // leaves it running.
        if(id==R.id.action_settings){
            if(monitorTimer!=null)
                monitorTimer.cancel();
            Intent nextScreen = new Intent(getApplicationContext(), DataActivity.class);
            startActivity(nextScreen);
        }else if (id == R.id.action_alarm) {
            if(monitorTimer!=null)
                monitorTimer.cancel();
            Intent nextScreen = new Intent(getApplicationContext(), AlarmSettingsFragmentActivity.class);
            startActivity(nextScreen);
        }else if(id==R.id.camera){
            Intent nextScreen = new Intent(getApplicationContext(), ImageCaptureActivity.class);
            startActivity(nextScreen);
        }else if(id==R.id.mnuSensor){
            // The sensor can only be switched while idle, since counting in a running set depends
            // on it.
            if(mode==0) {
                if (selectedSensor == ACCELEROMETER_MODE) {
                    // Unregistering first leaves mSensor null, so taps count push-ups directly.
                    initSensor(false);
                    selectedSensor = TOUCH_MODE;
                    // Cleared so that after switching back to accelerometer a new tap is needed
                    // before motion counts.
                    hasClicked=false;
                    helper.displayInfoDialog(
                            "Sensor Info", "Sensor change to TOUCH MODE ", tts, null);
                }else if (selectedSensor == TOUCH_MODE) {
                    selectedSensor = ACCELEROMETER_MODE;
                    // The listener is registered now, but onSensorChanged ignores events until a
                    // tap sets hasClicked.
                    initSensor(true);
                    helper.displayInfoDialog(
                            "Sensor Info", "Sensor change to ACCELEROMETER MODE .Please press the screen to activate. To Use it, attach the phone to your arm or body. ", tts, null);
                }
            }else {
                helper.showMessage(getApplicationContext(), "Can not change sensor in workout mode ", tts);
            }
        }else if(id==R.id.mnuSpeech) {
            if(barConf==null)
                barConf = getApplicationContext().getSharedPreferences("sensorKey", MODE_PRIVATE);
           // Flips the stored speech switch; a TextToSpeech engine is only created on the next
           // onResume.
           boolean speach=barConf.getBoolean("speach",false);
            SharedPreferences.Editor editor = barConf.edit();
            editor.putBoolean("speach", !speach?true:false);
            editor.commit();
            if(!speach) {
                helper.displayInfoDialog(
                        "Speech Info", "Speech Enabled !", null, null);
            }else {
                helper.displayInfoDialog(
                        "Speech Info", "Speech Disabled !", null, null);
            }
        }else if(id==R.id.mnuHelp) {
            showHelp();
        }else if (id == R.id.exit) {
            // exitApp stops timers, sensor and speech and schedules alarms before the activity is
            // finished and moved to the back.
            exitApp();
            this.finishFromChild(this);
            this.moveTaskToBack(true);
        }

        return true;
    }

    private void showHelp(){
        try {
            String msg=" To start push ups simply leave the phone on the ground under your " +
                    " chin and start push ups when touch the phone with your chin for " +
                    " counting. By default the sensor for push ups is set to touch. You " +
                    " can use acceleration sensor to change the way you can use the  " +
                    " phone. When the phone sensor is in accelerometer then you can  " +
                    " strap the phone to your chest or arm. In this mode on every push  " +
                    " up phone will vibrate.To alternate between sensor mode  " +
                    " go to Menu=>Change Sensor. To change timing of push up sets alternate  " +
                    " between top buttons (10sec) 10 second interval, (30sec) 30 seconds  " +
                    " interval and (60sec) 60 seconds interval. Menu (Statistics) keep records  " +
                    " of your progress for more help got to Statistic help menu, Alarm Setting  " +
                    " will set various alrm option for training and picture of your progress, " +
                    " Camera menu will take picture of yourself to keep truck of your progress. Exit menu will exit the application. ";
            helper.displayInfoDialog(
                    "Help Dialog", "Welcome to Pushups Training!"+msg, null, null);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.botton_layout);
        initHelper();

        // The banner starts loading here but is not attached; it is added to mobiLayout later.
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AD_UNIT_ID);
        mobiLayout = new LinearLayout(this);
        mobiLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tbl=findViewById(R.id.tbl);
        tbl.addView(mobiLayout);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Extras come from initTimeBtn restarting the activity; inet_check is set here and cleared
        // again by exitApp.
        if(getIntent().getExtras()!=null) {
            Bundle bundle = getIntent().getExtras().getBundle("savedBundle");
            restoreDataFromBundle(bundle);
            if(barConf==null)
                barConf = getApplicationContext().getSharedPreferences("sensorKey", MODE_PRIVATE);
            SharedPreferences.Editor editor = barConf.edit();
            editor.putBoolean("inet_check", true);
            editor.commit();
        }

        if(bakGrd==0)
            bakGrd=R.drawable.bg_radial;

        customView= findViewById(R.id.my_view);


        customView.setBackgroundResource(bakGrd);

        TableRow tblRow=findViewById(R.id.tableRow1);

        // The button row is at least 65 dp high, converted to pixels for this screen.
        tblRow.setMinimumHeight(DisplayHelper.dpToPixel(65, getApplicationContext()));

        Button b10 = this.findViewById(R.id.btn10Sec);
        b10.setOnClickListener(this);
        Button b30 = this.findViewById(R.id.btn30Sec);
        b30.setOnClickListener(this);

        Button b60 = this.findViewById(R.id.btn60Sec);
        b60.setOnClickListener(this);




        // System-saved state is read after the intent bundle, so its values win where both are
        // present.
        if(savedInstanceState!=null){
            restoreDataFromBundle(savedInstanceState);
        }

        customView.setOnClickListener(this);




    }
    @Override
    public void onClick(View v) {
        int btId=v.getId();

        if(btId==R.id.my_view){
            // The first tap in accelerometer mode forces idle and starts a set, which registers
            // the sensor; mSensor is then non-null, so the check below does not act on this tap
            // again.
            if(selectedSensor== ACCELEROMETER_MODE && !hasClicked){
                hasClicked=true;
                  mode=0;
                callOnClick();
            }

                // In touch mode mSensor stays null, so each tap starts a set, counts a push-up or
                // shows the rest message, depending on mode.
                if(mSensor ==null){
                 callOnClick();
                }


        }else if(btId==R.id.btn10Sec) {
            // Interval and background change only while idle; in other modes the button only
            // reaches initTimeBtn's mode handling.
            if(mode==0) {
                sec = 10;
                bakGrd=R.drawable.bg_radial;
            }
                initTimeBtn();
        }else if(btId==R.id.btn30Sec){
            if(mode==0) {
                sec = 30;
                bakGrd = R.drawable.bg_shape_light;
            }
            initTimeBtn();
        }else if(btId==R.id.btn60Sec){
            if(mode==0) {
                sec = 60;
               bakGrd=R.drawable.bg_shape_dark;
            }
            initTimeBtn();
        }
    }

    private void initTimeBtn(){
        // Restarting the activity applies the new interval and background; the values travel in
        // the savedBundle extra that onCreate reads.
        if(mode==0) {
            Intent intent = getIntent();
            intent.putExtra("bakGrd",bakGrd);
            intent.putExtra("savedBundle",getSavedValues());
          finish();
          startActivity(intent);
        } else if(mode==2){
            initHelper();
            helper.showMessage(getApplicationContext(),"You are in Rest mode for another ["+callOnTick+"] sec",tts);
        }else if(mode==1 && mSensor==null){
               callOnClick();

        }
    }


    private void initSensor(boolean register){

        // Registration happens only for accelerometer mode; any other call, including register
        // with touch mode selected, releases the listener and clears the sensor and vibrator
        // references.
        if(register && selectedSensor== ACCELEROMETER_MODE) {
            if(mSensorManager==null)
                mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            if (mSensor == null) {
                mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
            if (vibrator == null)
                vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Fastest delivery; getAccelerometerImproved filters samples by their timestamps
            // itself.
            mSensorManager.registerListener(this, mSensor,
                    SensorManager.SENSOR_DELAY_FASTEST);
        } else {
            if (mSensorManager != null) {
                mSensorManager.unregisterListener(this);
                mSensorManager=null;
            }
            if (mSensor != null) {
                mSensor=null;
            }
            if(vibrator!=null)
                vibrator=null;
        }






    }

    /**
     * Does one action per call, chosen by mode: start a set, report the rest time left, or count a
     * push-up.
     */
    private synchronized void callOnClick(){
      if(mode==0){
            pushCount=0;
            // A sample time left from an earlier set must not count as this set's first interval.
            lastUpdate=0;
            // resetCount runs while mode is still 0, so its guard passes without forcing; setting
            // mode to 1 first would skip starting the set timer.
            callOnTick=sec;
            resetCount(false);
            mode=1;
            initSensor(true);
            // Locks orientation during the set, so a rotation does not recreate the activity and
            // drop the running count.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
      }else if(mode==2){
          helper.showMessage(getApplicationContext(),"You are in Rest mode for another ["+callOnTick+"] sec",tts);

      }else {
            // Reached in mode 1 from a tap or from a motion detected by the accelerometer code.
            pushCount++;
            customView.setValues(currentDegree, pushCount,null);
      }
    }

    @Override
    protected void onPause() {
        adView.pause();
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        // Clearing the per-class flag makes the set timer and the idle monitor cancel themselves
        // on their next tick.
        SharedPreferences.Editor editor = barConf.edit();
        editor.putBoolean(this.getClass().toString(), false);
        editor.commit();
        super.onPause();
    }


    private void checkConnection(){
        boolean chekInet=barConf.getBoolean("inet_check",false);
        if(!chekInet) {
            SharedPreferences.Editor editor = barConf.edit();
            editor.putBoolean("inet_check",true);
            editor.commit();
            ActivityHelper.Task task = helper.new Task(this, null);
            task.execute("http://www.google.com");
        }
        Bundle extra= getIntent().getExtras();
        if(extra!=null){
            int res_code=extra.getInt("url_code");
            if(res_code!=HttpURLConnection.HTTP_OK){
                errorMsg="Error Code ["+res_code+"]\n"+extra.getString("error_data");
                helper.syncInfoDialog("Erorr Connecting ...",errorMsg,true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initHelper();

        adView.resume();
        if(barConf==null)
            barConf = getApplicationContext().getSharedPreferences("sensorKey", MODE_PRIVATE);

        SharedPreferences.Editor editor = barConf.edit();
        editor.putBoolean(this.getClass().toString(), true);
        editor.commit();
        // Counting setup runs only when Google Play services are available; otherwise an error
        // dialog whose button exits the app is shown.
        int res=GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if(res==ConnectionResult.SUCCESS){
            // Example: stored "sensor" 100 gives 0.5 + 1.00 = 1.5; stored "sensorVal" 4 gives a
            // displacement threshold of 0.01 + 0.04 = 0.05.
            sensorValue=MIN_SENSOR_VALUE;
            int val=barConf.getInt("sensor",100);
            if(val>0){
                sensorValue+=val*0.01f;
            }
            sensorDefiation=0.01f;
            val=barConf.getInt("sensorVal",0);
            if(val>0){
                sensorDefiation+=val*0.01f;
            }

            // A fresh engine replaces any old one on each resume while speech is on; onInit then
            // sets its language.
            boolean speach=barConf.getBoolean("speach",false);
            if(speach) {
                if(tts!=null)
                    tts.shutdown();
                tts = new TextToSpeech(this, this);

            }
            // Only accelerometer mode keeps the listener registered on resume. Touch mode
            // releases the sensor, so mSensor becomes null and taps count directly.
            if(selectedSensor==ACCELEROMETER_MODE)
                initSensor(true);
            else
                initSensor(false);

                // onPause stops both timers through the pause flag, so they start again here: the
                // idle monitor while idle, else the set or rest timer with the seconds left.
                if(mode==0)
                    startTimerMonitor();
                else {
                    // The old timer is cancelled before resetCount(true) builds a new one from
                    // callOnTick, so two never run together.
                    pushupTimer.cancel();
                    resetCount(true);
                }
            hasStart=true;
        }else {
             initHelper();

            helper.displayInfoDialog(
                    "Error Google Play Service",errorMsg+"\n"+GooglePlayServicesUtil.getErrorString(res), null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.cancel();
                    dialog.dismiss();
                    exitApp();
                    MainActivity.this.finishFromChild(MainActivity.this);
                    MainActivity.this.moveTaskToBack(true);

                }
            });
        }
    }

    /**
     * Cancelling the previous monitor first keeps only one ticking.
     */
    private void startTimerMonitor(){
        if(monitorTimer!=null)
            monitorTimer.cancel();
         // Long.MAX_VALUE makes the timer effectively endless; it stops only through cancel.
         monitorTimer= new CountDownTimer(Long.MAX_VALUE, 1000) {
            public void onTick(long millisUntilFinished) {
                if(!barConf.getBoolean(MainActivity.this.getClass().toString(), false))
                    cancel();
                else if(mode==0){
                    countIdle++;
                    // With the accelerometer still registered while idle, a tick clears
                    // hasClicked, so a new tap is needed to arm counting.
                    if(mSensor!=null && hasClicked)
                        hasClicked=false;

                    // After 61 idle seconds a reminder is shown and the count starts over; on that
                    // tick the banner check below does not pass.
                    if(countIdle>60){
                        countIdle=0;
                        initHelper();
                        helper.showMessage(getApplicationContext(),"Please Start Pushups.",tts);
                    }
                    // From the 31st idle second the banner is attached, once, while the container
                    // is empty.
                    if(countIdle>30){
                        if(adView==null) {
                            adView = new AdView(MainActivity.this);
                            adView.setAdSize(AdSize.BANNER);
                            adView.setAdUnitId(AD_UNIT_ID);
                        }

                        if(mobiLayout!=null) {
                            int cnt = mobiLayout.getChildCount();
                            if(cnt<=0){
                                mobiLayout.addView(adView);
                            }
                        }
                    }
                }
            }

            public void onFinish() {

            }

        };
        monitorTimer.start();
    }

    /**
     * Stores one row per finished set in table fast_pushup: timestamp text, interval seconds and
     * push-up count.
     */
    private void saveToDb(){
        long diff=0;
        System.out.println("Save to DB ["+diff +"]");
        ContentValues values = new ContentValues();
        DateFormat df = new DateFormat();
        // DateFormat.format is static, so the instance only serves as the call target.
        String dtf=df.format("yyyy-MM-dd HH:mm:ss", new Date()).toString();
        values.put("tm", dtf);
        values.put("seconds", sec);
        values.put("pushups", pushCount);
        // The helper is kept in the mDb field; the database is closed after the insert.
        mDb = new ReactReader(this);
        SQLiteDatabase db = mDb.getWritableDatabase();
        db.insert("fast_pushup", null, values);
        db.close();
    }

    private ReactReader mDb;

    /**
     * Same five keys as onSaveInstanceState, read back by restoreDataFromBundle; mode, counts and
     * timers are not carried across a restart.
     */
    private Bundle getSavedValues(){
        Bundle outState = new Bundle();
        outState.putInt("selectedSensor", selectedSensor);
        outState.putInt("sec", sec);
        outState.putInt("countIdle", countIdle);
        outState.putBoolean("hasStart", hasStart);
        outState.putInt("bakGrd", bakGrd);
        return outState;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("selectedSensor", selectedSensor);
        outState.putInt("sec", sec);
        outState.putInt("countIdle", countIdle);
        outState.putBoolean("hasStart", hasStart);
        outState.putInt("bakGrd", bakGrd);
        super.onSaveInstanceState(outState);
    }

    /**
     * Keys missing from the bundle read as 0 or false; a 0 background is replaced in onCreate.
     */
    private void restoreDataFromBundle(Bundle savedInstanceState){
        selectedSensor = savedInstanceState.getInt("selectedSensor");
        hasStart=savedInstanceState.getBoolean("hasStart");
        sec= savedInstanceState.getInt("sec");
        countIdle=savedInstanceState.getInt("countIdle");
        bakGrd=savedInstanceState.getInt("bakGrd");
    }

    /**
     * Starts a timer for callOnTick seconds when idle, which begins a set, or when forced for a
     * rest or a resumed interval.
     */
    private void resetCount(boolean b_force){
        if(mode==0 || b_force) {
            // The arc step per second is derived from the interval length, so the dial drains from
            // 360 over sec ticks, also when a timer restarts with fewer seconds left.
            moveDegree = CurcleCalc.calcDegreeForTime(sec);
            // Example: callOnTick 30 gives a 30000 ms timer ticking each second.
            pushupTimer = new CountDownTimer(callOnTick * 1000, 1000) {
                public void onTick(long millisUntilFinished) {
                    if(barConf==null)
                        barConf = getApplicationContext().getSharedPreferences("sensorKey", MODE_PRIVATE);
                    // Stops the timer once onPause has cleared the per-class flag.
                    if(!barConf.getBoolean(MainActivity.this.getClass().toString(), false))
                        cancel();
                    else {
                        countStart = true;
                        callOnTick--;
                        // currentDegree is an int, so the compound assignment truncates each
                        // step's result.
                        currentDegree -= moveDegree;

                        customView.setValues(currentDegree, pushCount, null);
                    }
                }

                public void onFinish() {
                    currentDegree = 360;
                    customView.setValues(currentDegree,pushCount,null);
                        // A set is only saved if at least one push-up was recorded. An empty set
                        // goes back to idle the same way as the end of a rest.
                        if (pushCount > 0 && mode==1) {
                            countStart = false;
                            saveToDb();
                            mode=2;
                            initSensor(false);
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                            // The rest lasts as long as the set; resetCount(true) is needed
                            // because mode is no longer 0.
                            callOnTick=sec;
                            resetCount(true);
                        } else {
                            mode=0;
                            // A finished rest or an empty set releases the sensor, unlocks
                            // rotation and restarts the idle monitor.
                            initSensor(false);
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            startTimerMonitor();
                        }
                        // The banner is swapped at each interval end: removed if the container
                        // holds a view, added otherwise.
                        if(adView==null) {
                            adView = new AdView(MainActivity.this);
                            adView.setAdSize(AdSize.BANNER);
                            adView.setAdUnitId(AD_UNIT_ID);
                        }

                        if(mobiLayout!=null) {
                            int cnt = mobiLayout.getChildCount();
                            if (cnt > 0) {

                                mobiLayout.removeView(adView);
                            } else {
                                mobiLayout.addView(adView);
                            }
                        }
                }

            };
            pushupTimer.start();
        }
    }


    @Override
    public void onInit(int status) {
        initHelper();
        if (status == TextToSpeech.SUCCESS) {
            int result = tts.setLanguage(Locale.US);
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                helper.showMessage(getApplicationContext(), "This Language is not supported!", null);
            }
        } else {
            helper.showMessage(getApplicationContext(), "Initialization failed!\n " +
                    "go to Settings -> Voice input & output settings -> Text to speech settings -> Language to Change" +
                    " Settings", null);
        }

    }

    @Override
    public void onDestroy() {
        adView.destroy();
        exitApp();
        super.onDestroy();
    }

    /**
     * Shared shutdown for the exit menu and onDestroy: stops speech, cancels both timers, clears
     * inet_check, releases the sensor and schedules alarms.
     */
    private void exitApp(){

        if(tts !=null){
            tts.stop();
            tts.shutdown();

        }
        if(pushupTimer!=null){
            pushupTimer.cancel();
            pushupTimer=null;
        }
        if(monitorTimer!=null){
            monitorTimer.cancel();
            monitorTimer=null;
        }
        if(barConf==null)
            barConf = getApplicationContext().getSharedPreferences("sensorKey", MODE_PRIVATE);
        SharedPreferences.Editor editor = barConf.edit();
        editor.putBoolean("inet_check",false);
        editor.commit();
        initSensor(false);
        checkAlarmSettings();
        stopService(this.getIntent());

    }

    private void checkAlarmSettings(){
        int res= DBHelp.isAlarmEnabled(getApplicationContext());
        // getNextAlertTime returns 0 when no alert row matches or on error, and the training alarm
        // off also gives 0 here.
        long ring_time=res!=0 ? getNextAlertTime() : 0;
        // With no stored time ahead no training alarm is set; the picture alarm below still is.
        if(ring_time!=0){
            AlarmManager mgr=(AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            Intent i=new Intent(getApplicationContext(),AlarmBroadcastReciver.class);
            i.putExtra("alarm", AlarmBroadcastReciver.class.toString());
            // Both alarms use request code 0; their intents name different classes, so the two
            // PendingIntents stay separate.
            PendingIntent pi=PendingIntent.getBroadcast(getApplicationContext(), 0, i, 0);

            // RTC_WAKEUP takes wall-clock milliseconds and wakes the device at that time.
            mgr.set(AlarmManager.RTC_WAKEUP, ring_time, pi);

        }

        res = DBHelp.isImgAlarmEnabled(getApplicationContext());
        // The picture alarm always fires on the 1st of a month at 08:00. That is today if today is
        // the 1st before 08:00; otherwise it is the 1st of next month.
        // December rolls over into January of the next year.
        if(res!=0){
            Calendar c=Calendar.getInstance();
            int day=c.get(Calendar.DAY_OF_MONTH);

            // Example: on the 15th at any hour this moves to the 1st of next month; on the 1st at
            // 07:30 it stays today.
            if(day!=1 || c.get(Calendar.HOUR_OF_DAY)>=8) {
                int month=c.get(Calendar.MONTH);
                int year=c.get(Calendar.YEAR);
                if(month==Calendar.DECEMBER){
                    month=Calendar.JANUARY;
                    year++;
                }else
                    month++;
                c.set(Calendar.YEAR,year);
                c.set(Calendar.MONTH,month);
                c.set(Calendar.DAY_OF_MONTH,1);

            }
            // Seconds and milliseconds keep the current values.
            c.set(Calendar.HOUR_OF_DAY,8);
            c.set(Calendar.MINUTE,0);

            long tm=c.getTimeInMillis();
            AlarmManager mgr=(AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            Intent nextInent=new Intent(getApplicationContext(),OnAlarmPictureActivity.class);
            nextInent.putExtra("alarm", OnAlarmPictureActivity.class.toString());
            PendingIntent pi=PendingIntent.getBroadcast(getApplicationContext(), 0, nextInent, 0);
            mgr.set(AlarmManager.RTC_WAKEUP, tm, pi);


        }

    }

    /**
     * Finds the next enabled weekly alert in table alerts; weekdays are stored 0 for Monday
     * through 6 for Sunday.
     */
    private long getNextAlertTime(){
        long ring_time=0;
           try {
               Calendar c=Calendar.getInstance();
               // The stored week begins on Monday, so DAY_OF_WEEK below moves within a Monday week.
               c.setFirstDayOfWeek(Calendar.MONDAY);
               int day_of_week=c.get(Calendar.DAY_OF_WEEK);
               // Example: Calendar.WEDNESDAY (4) becomes 2; Calendar.SUNDAY (1) becomes 6.
               day_of_week=dayIntConv(day_of_week);
               int hh=c.get(Calendar.HOUR_OF_DAY);
               int mm=c.get(Calendar.MINUTE);
               // A row for today counts only if its hour, or its minute within this hour, is still
               // ahead; 00:00 marks a day that is turned off.
               String sql = "select weekday, hours,minutes from alerts where weekday >= " + day_of_week + " and (weekday > ? or hours > ? or hours = ? and minutes > ?) and hours + minutes > 0 order by weekday ASC limit 1";
                ReactReader mDb = new ReactReader(getApplicationContext());
                SQLiteDatabase db = mDb.getWritableDatabase();

               // The four bound values fill the question marks in order: today, hour, hour,
               // minute.
               Cursor cursor = db.rawQuery(sql, new String[] {"" + day_of_week, "" + hh, "" + hh, "" + mm});
               if (cursor != null)
                   cursor.moveToFirst();
               if (cursor != null && cursor.getCount() > 0) {

                   day_of_week=cursor.getInt(0);
                   // Converted back to a Calendar weekday before it is set within this week.
                   day_of_week=dayIntToCal(day_of_week);
                   c.set(Calendar.DAY_OF_WEEK,day_of_week);
                   c.set(Calendar.HOUR_OF_DAY, cursor.getInt(1));
                   // Seconds and milliseconds stay at the current values.
                   c.set(Calendar.MINUTE,cursor.getInt(2));
                   cursor.close();
                   db.close();
                   ring_time=c.getTimeInMillis();
               }else {

                   if (cursor != null)
                       cursor.close();
                   // No alert is left this week, so the earliest alert on or before today is taken
                   // for next week.
                   sql = "select weekday, hours,minutes from alerts where weekday <= " + day_of_week + " and hours + minutes > 0 order by weekday ASC limit 1";
                    cursor = db.rawQuery(sql, null);
                   if (cursor != null && cursor.getCount() > 0) {
                       cursor.moveToFirst();
                       int tempDay = cursor.getInt(0);
                       // Wraps to an earlier or the same weekday next week; both days use the
                       // stored numbering. For example, today Friday (4) and alert Tuesday (1):
                       // diff = 3, so 7 - 3 = 4 days ahead.
                       int diff = day_of_week - tempDay;
                       // Example: diff 0, today's alert already passed, gives 7 days ahead. The
                       // largest shift, 7 days, is 604,800,000 ms, within int range.
                       int mil = 7 - diff;
                       mil = mil * 24 * 60 * 60 * 1000;
                       c.setTimeInMillis(c.getTimeInMillis() + mil);
                       c.set(Calendar.HOUR_OF_DAY, cursor.getInt(1));
                       c.set(Calendar.MINUTE,cursor.getInt(2));
                       cursor.close();
                       db.close();
                       ring_time=c.getTimeInMillis();
                   } else {
                       cursor.close();
                       db.close();
                   }

               }

           } catch (Exception ex) {
               // Any failure leaves ring_time at 0, so no training alarm is set.
               ex.printStackTrace();
           }

        return ring_time;
    }

    /**
     * Maps a stored weekday to a Calendar weekday: 6 (Sunday) becomes SUNDAY 1, others add 2, so 0
     * (Monday) becomes MONDAY 2.
     */
    private int dayIntToCal(int d){
        switch(d){
            case 6:
               return 1;
            default:
            return d + 2;
        }
    }

    /**
     * Inverse of dayIntToCal: SUNDAY 1 becomes 6, others subtract 2, so SATURDAY 7 becomes 5.
     */
    private int dayIntConv(int dofw){
        switch (dofw){
            case 1:
               return 6;
            default:
                return dofw - 2;
        }

    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events count only after the arming tap and only while a set runs; other events clear the
        // min and max tracking.
        if(hasClicked) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER  &&  mode==1)
                getAccelerometerImproved(event);
            else if(minSensor!=0 || maxSensor!=0) {
                minSensor=0;
                maxSensor=0;
            }
        }
    }

    private void  resetAccelerometerValues(){
        moved=0;
        speed=0;
        accelDiff=accel+accelDiff;
        accel=0;
    }

    /**
     * Integrates gravity-removed acceleration twice to estimate displacement and counts a push-up
     * when that passes sensorDefiation in either direction.
     */
    private void getAccelerometerImproved(SensorEvent event){
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float[] values = event.values;

            // Magnitude of the three axes minus standard gravity, minus the offset; a phone at
            // rest reads about 0 before the offset.
            accel=(float)(Math.sqrt(values[0]*values[0]+values[1]*values[1]+values[2]*values[2])-SensorManager.GRAVITY_EARTH)-accelDiff;
            long curTime=event.timestamp;
            // The first sample of a set only starts the clock.
            if(lastUpdate==0)
                lastUpdate=curTime;
            long timeDiff=curTime-lastUpdate;
             // Event timestamps are in nanoseconds, so this skips samples closer than 0.1 ms to
             // the last accepted one, and the first sample of a set.
             if(timeDiff>100000) {
                 // Absolute change from the last accepted reading; changes not above sensorValue
                 // are ignored.
                 double res=Math.max(oldSpeed,accel)-Math.min(oldSpeed,accel);
                 if(res>sensorValue){
                     // A reading is accepted only while its sign matches the direction already
                     // moved, or when nothing has moved yet.
                     if(moved==0 || (moved>0 && accel>0) || (moved<0 && accel<0)) {
                         oldSpeed=accel;
                         curAccel += accel;
                         accelUpdates++;
                         // curAccel and accelUpdates are cleared after each accepted sample, so
                         // this average holds only the current reading.
                         curAccel = curAccel / accelUpdates;
                         newSpeed=(float)(curAccel*timeDiff*1e-9);
                         // Nanoseconds times 1e-9 give seconds. Example: accel 2.0 over
                         // 200,000,000 ns adds 0.4 m/s to speed and then 0.08 m to moved, past the
                         // default 0.01 m.
                         speed=(float)(speed+accel*timeDiff*1e-9);
                         moved=(float)(moved+speed*timeDiff*1e-9);

                         if(moved>sensorDefiation ||
                                 moved<(sensorDefiation*-1)) {
                             // Clearing motion and folding the current reading into accelDiff
                             // makes the next push-up start from rest.
                             resetAccelerometerValues();
                             callOnClick();
                             if (vibrator != null && mode==1)
                                 vibrator.vibrate(100);
                         }

                         // lastUpdate advances only on accepted samples, so the next interval
                         // spans any skipped ones.
                         lastUpdate=curTime;
                         curAccel=0;
                         accelUpdates=0;
                     }
                 }
             }

        }

    }

    private void getAccelerometer(SensorEvent event) {

        float[] values = event.values;

        float x = values[0];
        float y = values[1];
        float z = values[2];
        // squared magnitude relative to squared standard gravity
        float accelationSquareRoot = (x * x + y * y + z * z)/ 96.17039f;
        long actualTime = System.currentTimeMillis();
        if (minSensor==0) {
            minSensor = accelationSquareRoot;
        }
        if (maxSensor==0) {
            maxSensor = accelationSquareRoot;
        }
        if (accelationSquareRoot < maxSensor  && !endOfMaxCycle && accelationSquareRoot > sensorValue) {

            minSensor = accelationSquareRoot;
            endOfMaxCycle = true;
            System.out.println("// ****** MAX [" + accelationSquareRoot + "] **********/");
        }
        if (accelationSquareRoot  > minSensor && endOfMaxCycle) {
            System.out.println("// ****** MIN [" + accelationSquareRoot + "] **********/");
            endOfMaxCycle = false;
            maxSensor = accelationSquareRoot;
            cycle++;
        }
        if ((minSensor - accelationSquareRoot)>sensorDefiation) {
            minSensor = accelationSquareRoot;
        }
        if ((accelationSquareRoot - maxSensor)>sensorDefiation) {
            maxSensor = accelationSquareRoot;
        }

        if (cycle == 2) {
            minSensor = 0;
            maxSensor = 0;
            cycle = 0;
            endOfMaxCycle = false;

            callOnClick();
            if (vibrator != null && mode==1)
                vibrator.vibrate(100);
        }
    }


}
