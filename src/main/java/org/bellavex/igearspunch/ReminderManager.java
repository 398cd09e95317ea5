/*
 * Schedules one wall-clock alarm that wakes the device and broadcasts to OnAlarmReceiver with the
 * extra from_alarm set to "1".
 */
package org.bellavex.igearspunch;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class ReminderManager {
    private String TAG = "ReminderManager";
    private Context mContext;
    private AlarmManager mAlarmManager;

    public ReminderManager(Context context) {
        mContext = context;
        mAlarmManager = (AlarmManager) mContext
                .getSystemService(Context.ALARM_SERVICE);
    }

    public void setReminder(Calendar cl) {
        Intent intent = new Intent(mContext, OnAlarmReceiver.class);
        intent.putExtra("from_alarm","1");

        // Every call uses the same request code and intent, so the PendingIntent matches earlier
        // ones, and AlarmManager.set replaces any alarm already pending with it.
        PendingIntent operation = PendingIntent.getBroadcast(mContext, 0,
                intent, PendingIntent.FLAG_ONE_SHOT);
        // RTC_WAKEUP reads the Calendar's instant as wall-clock time and wakes the device when it
        // fires.
        mAlarmManager.set(AlarmManager.RTC_WAKEUP,
                    cl.getTimeInMillis(), operation);
    }
}
