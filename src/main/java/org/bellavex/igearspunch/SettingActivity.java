/*
 * Lets the user edit the default punch-in and punch-out times and the GPS and alarm switches, all
 * stored through DataAdapter. init copies the stored check_in and check_out strings into the
 * buttons and into two Calendars, and the flags into the checkboxes. The time pickers, created
 * through showDialog and onCreateDialog, update a Calendar and its inTime or outTime string. Save
 * writes both setting rows, then setAlarm picks the next alarm time, stores it and schedules it
 * through ReminderManager before the activity finishes. The email button opens a mail chooser
 * addressed to Globalvar.infoemail.
 */
package org.bellavex.igearspunch;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SettingActivity extends Activity implements View.OnClickListener {
    Button btnPunchInTime;
    Button btnPunchOutTime;
    ImageButton btnSave;
    Button btnServer;
    private CheckBox checkBoxGPS, checkBoxAlarm;
    private Context mContext = this;
    private String TAG = "SettingActivity",inTime,outTime;
    private Calendar inCal, outCal;
    /**
     * kk yields 24 for midnight, which is why setAlarm reduces the hour modulo 24.
     */
    private static final String TIME_FORMAT = "kk:mm";

    /**
     * Dialog ids passed to showDialog and resolved in onCreateDialog.
     */
    private final int IN_TIME_PICKER_DIALOG = 1, OUT_TIME_PICKER_DIALOG = 2;

    private DataAdapter mDbHelper=null;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);

        mDbHelper = new DataAdapter(mContext);
        // Called before any open so the database exists for the reads in init.
        mDbHelper.createDatabase();


        btnPunchInTime = findViewById(R.id.btnPunchInTime);
        btnPunchOutTime = findViewById(R.id.btnPunchOutTime);
        btnSave= findViewById(R.id.btnSave);
        btnServer= findViewById(R.id.btnServer);
        checkBoxAlarm = findViewById(R.id.checkBoxAlarm);
        checkBoxGPS = findViewById(R.id.checkBoxGPS);
        btnPunchInTime.setOnClickListener(this);
        btnPunchOutTime.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnServer.setOnClickListener(this);
        init();

    }

    public void init() {
        inCal = Calendar.getInstance();
        outCal = Calendar.getInstance();
        mDbHelper.open("write");
        Cursor cursor = mDbHelper.getDefaultSetting();

        // inTime and outTime are set only from this row, and the parsing below needs both as
        // hour:minute strings.
        if (cursor.moveToFirst()) {
            inTime = cursor.getString(cursor.getColumnIndex("check_in"));
            outTime = cursor.getString(cursor.getColumnIndex("check_out"));
        }
        cursor.close();

        cursor = mDbHelper.getsetting();

        if(cursor.moveToFirst()){
            if (cursor.getInt(cursor.getColumnIndex("gps_mode")) == 1) checkBoxGPS.setChecked(true);
            else checkBoxGPS.setChecked(false);

            if (cursor.getInt(cursor.getColumnIndex("alarm")) == 1) checkBoxAlarm.setChecked(true);
            else checkBoxAlarm.setChecked(false);
        }
        cursor.close();

        mDbHelper.close();

        btnPunchInTime.setText(inTime);
        btnPunchOutTime.setText(outTime);

        String inTimeSplit[] = inTime.split(":");
        // For example, "08:30" sets today's calendar to 08:30; the seconds keep the current time's
        // value.
        inCal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(inTimeSplit[0])); //24 hour time
        inCal.set(Calendar.MINUTE, Integer.valueOf(inTimeSplit[1]));

        String outTimeSplit[] = outTime.split(":");
        outCal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(outTimeSplit[0])); //24 hour time
        outCal.set(Calendar.MINUTE, Integer.valueOf(outTimeSplit[1]));



    }

    /**
     * showDialog builds each dialog once and reuses it, so this runs on the first open only and
     * takes inCal as it stood then.
     */
    private TimePickerDialog showInTimePicker(){
        return new TimePickerDialog(
                SettingActivity.this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        inCal.set(Calendar.HOUR_OF_DAY, hour);
                        inCal.set(Calendar.MINUTE, minute);
                        // inTime changes only when a time is picked; otherwise it keeps the stored
                        // string that Save writes back.
                        updateInTimeButtonText();
                    }
                },
                inCal.get(Calendar.HOUR_OF_DAY),
                inCal.get(Calendar.MINUTE),
                true);
    }
    private TimePickerDialog showOutTimePicker(){
        return new TimePickerDialog(
                SettingActivity.this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        outCal.set(Calendar.HOUR_OF_DAY, hour);
                        outCal.set(Calendar.MINUTE, minute);
                        updateOutTimeButtonText();
                    }
                },
                outCal.get(Calendar.HOUR_OF_DAY),
                outCal.get(Calendar.MINUTE),
                true);
    }

    private void updateInTimeButtonText() {
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
        inTime = sdf.format(inCal.getTime());
        btnPunchInTime.setText(inTime);
    }
    private void updateOutTimeButtonText() {
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
        outTime = sdf.format(outCal.getTime());
        btnPunchOutTime.setText(outTime);
    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.btnPunchInTime:
                showDialog(IN_TIME_PICKER_DIALOG);
                break;
            case R.id.btnPunchOutTime:
                showDialog(OUT_TIME_PICKER_DIALOG);
                break;
            case R.id.btnSave:

                // Both rows are written before setAlarm, which reads the same inTime and outTime
                // and reopens the database itself.
                mDbHelper.open("write");

                mDbHelper.updateDefaultSetting(inTime,outTime);
                mDbHelper.updateSetting(checkBoxGPS.isChecked(), checkBoxAlarm.isChecked());

                mDbHelper.close();
                setAlarm();
                finish();
                break;

            case R.id.btnServer:
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                // EXTRA_EMAIL must be a String array, even for a single recipient.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{Globalvar.infoemail});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + Globalvar.email_subject);
                startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.email_select)));
                break;

            default:
                break;

        }
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialogDetails = null;

        switch (id) {
            case IN_TIME_PICKER_DIALOG:
                dialogDetails = showInTimePicker();
                break;
            case OUT_TIME_PICKER_DIALOG:
                dialogDetails = showOutTimePicker();
                break;

            default:
                // Unknown ids fall back to the default behavior of Activity.
                dialogDetails = super.onCreateDialog(id);
                break;

        }

        return dialogDetails;
    }

    /**
     * Picks the next alarm from the current hour and minute: before the punch-in time it is
     * punch-in today, before punch-out it is punch-out today, otherwise punch-in tomorrow. For
     * example, with 09:00 and 18:00, at 12:30 the alarm is 18:00 today, and at 19:00 it is 09:00
     * tomorrow. All three values are parsed with the same pattern onto one base day, so compareTo
     * compares times of day only.
     */
    public void  setAlarm(){
        Time t = new Time(Time.getCurrentTimezone());
        t.setToNow(); // get system time
        String time_now_string = t.format("%H:%M"); //24 hour format
        // If any parse below throws, the alarm time stays at the current time.
        String alarmTime = time_now_string; //the time to activate alarm

        Calendar alarmCal = Calendar.getInstance();
        SimpleDateFormat simpledateformat = new SimpleDateFormat(TIME_FORMAT);
        Date inDate,outDate,nowDate;
        try {
            inDate = simpledateformat.parse(inTime);
            outDate = simpledateformat.parse(outTime);
            nowDate = simpledateformat.parse(time_now_string);
            if (nowDate.compareTo(inDate)<0) alarmTime= inTime;
            else if (nowDate.compareTo(outDate)<0) alarmTime= outTime;
            else{
                alarmTime= inTime;
                alarmCal.add(Calendar.DAY_OF_YEAR,1);//tomorrow
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The alarm flag and time are stored whether or not the alarm is enabled.
        mDbHelper.open("write");
        ContentValues values = new ContentValues();

        values.put("alarm", (checkBoxAlarm.isChecked()) ? 1 : 0);
        values.put("alarm_datetime", alarmTime);

        // The where clause "1=1" matches every row, so all rows of tbl_setting get these values.
        mDbHelper.updaterow("tbl_setting",
                "1=1",
                values);

        mDbHelper.close();

        // An alarm is scheduled only when the checkbox is ticked.
        if(checkBoxAlarm.isChecked()) {
            String []alarm_times = alarmTime.split(":");
            alarmCal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(alarm_times[0]) % 24); //24 hour time; "24" is midnight
            alarmCal.set(Calendar.MINUTE, Integer.valueOf(alarm_times[1]));
            // Seconds are zeroed so the alarm fires at the start of the chosen minute.
            alarmCal.set(Calendar.SECOND, 0);
            ReminderManager remindMgr = new ReminderManager(this);
            remindMgr.setReminder(alarmCal);

        }
    }

}
