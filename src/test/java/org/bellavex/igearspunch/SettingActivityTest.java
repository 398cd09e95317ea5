package org.bellavex.igearspunch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.CheckBox;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private Context app;
    private AlarmManager alarms;

    /** Today at hour:minute:00, to the second. */
    private static long todayAt(int hour, int minute, int daysLater) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, daysLater);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        return cal.getTimeInMillis() / 1000;
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The screen's clock reads 12:30 today: between the default in and out times.
        SystemClock.setCurrentTimeMillis(todayAt(12, 30, 0) * 1000);
    }

    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private String[] stored(String sql, String... columns) {
        DataAdapter db = new DataAdapter(app);
        db.createDatabase();
        db.open("read");
        Cursor cursor = db.getrecord(sql);
        cursor.moveToFirst();
        String[] values = new String[columns.length];
        for (int i = 0; i < columns.length; i++) values[i] = cursor.getString(cursor.getColumnIndex(columns[i]));
        db.close();
        return values;
    }

    /** Picks hour:minute in the in-time dialog and returns the in-time button. */
    private static Button pickInTime(SettingActivity activity, int hour, int minute) {
        Button in = (Button) activity.findViewById(R.id.btnPunchInTime);
        in.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return in;
    }

    private void fireTheAlarm() {
        shadowOf(alarms).fireAlarm(onlyAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowAlarmManager.ScheduledAlarm onlyAlarm() {
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        return scheduled.get(0);
    }

    @Test
    public void showsStoredTimesAndSavesPickedTimeSwitchesAndAlarm() {
        SettingActivity activity = open();
        Button in = (Button) activity.findViewById(R.id.btnPunchInTime);
        CheckBox gps = (CheckBox) activity.findViewById(R.id.checkBoxGPS);
        CheckBox alarm = (CheckBox) activity.findViewById(R.id.checkBoxAlarm);
        assertEquals("09:00", in.getText().toString());
        assertEquals("18:00", ((Button) activity.findViewById(R.id.btnPunchOutTime)).getText().toString());
        assertTrue(gps.isChecked());
        assertFalse(alarm.isChecked());

        pickInTime(activity, 8, 30);
        assertEquals("08:30", in.getText().toString());
        gps.setChecked(false);
        alarm.setChecked(true);
        activity.findViewById(R.id.btnSave).performClick();

        assertTrue(activity.isFinishing());
        assertArrayEquals(new String[]{"08:30", "18:00"}, stored("select * from tbl_work", "check_in", "check_out"));
        assertArrayEquals(new String[]{"0", "1", "18:00"},
                stored("select * from tbl_setting", "gps_mode", "alarm", "alarm_datetime"));
        assertEquals(todayAt(18, 0, 0), onlyAlarm().triggerAtTime / 1000);
    }

    @Test
    public void midnightHourAlarmsAreNotADayLate() {
        SystemClock.setCurrentTimeMillis(todayAt(0, 10, 1) * 1000);
        SettingActivity activity = open();
        assertEquals("24:30", pickInTime(activity, 0, 30).getText().toString());
        ((CheckBox) activity.findViewById(R.id.checkBoxAlarm)).setChecked(true);
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals(todayAt(0, 30, 0), onlyAlarm().triggerAtTime / 1000);

        // 00:30, then 18:00 today, then 00:30 tomorrow.
        fireTheAlarm();
        fireTheAlarm();
        assertEquals(todayAt(0, 30, 1), onlyAlarm().triggerAtTime / 1000);
    }

    @Test
    public void savingWithAlarmOffSchedulesNothing() {
        SettingActivity activity = open();
        activity.findViewById(R.id.btnSave).performClick();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void firedReminderNotifiesAndSchedulesTheNext() {
        SettingActivity activity = open();
        ((CheckBox) activity.findViewById(R.id.checkBoxAlarm)).setChecked(true);
        activity.findViewById(R.id.btnSave).performClick();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The first reminder was set for 18:00, the check-out time: the next is tomorrow's check-in.
        fireTheAlarm();
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(todayAt(9, 0, 1), onlyAlarm().triggerAtTime / 1000);

        // A reminder at the check-in time is followed by the check-out time that day.
        fireTheAlarm();
        assertEquals(todayAt(18, 0, 0), onlyAlarm().triggerAtTime / 1000);
    }

    @Test
    public void serverButtonMailsInfoAddressThroughChooser() {
        SettingActivity activity = open();
        activity.findViewById(R.id.btnServer).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send e-mail with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{Globalvar.infoemail}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Attendance Server Mode", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
