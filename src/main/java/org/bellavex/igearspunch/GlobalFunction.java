/*
 * Static helpers turn two time strings into localized "N hours M mins" text and schedule the next
 * reminder from the stored work times. Both duration methods return an empty string when parsing
 * fails. update_next_alarm opens its own DataAdapter and reads check_in and check_out from
 * tbl_work and the alarm fields from tbl_setting. When the alarm is on, it hands a Calendar to
 * ReminderManager and stores the chosen time back as alarm_datetime. It closes both cursors and
 * the database at the end.
 */
package org.bellavex.igearspunch;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GlobalFunction 
{
	static String TAG = "GlobalFunction";
	
	/**
	 * Both inputs must match "yyyy-MM-dd HH:mm:ss". Returns "" if parsing fails. abs() drops the
	 * sign, so an end before the start still reads as positive. Example: 08:15:00 to 17:45:30 is
	 * 34230000 ms, giving 9 hours and 30 mins.
	 */
	public static String calWorkingHours(Context context, String startdatetime, String enddatetime)
	{
	    String duration = "";
		// define formatter according to your input String format
	    try
	    {	    	
	    	SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    // now parse your string into a java.util.Date object
		    Date inputDate1 = inputFormat.parse(startdatetime);
		    Date inputDate2 = inputFormat.parse(enddatetime);
		    // now just do simple math: calculate difference in millis
		    long timeDiffInMillis = inputDate2.getTime() - inputDate1.getTime();
		    // calculate the raw difference in needed time units
		    int differenceInHrs  = (int)(timeDiffInMillis / 3600000);
		    // 570 total minutes % 60 gives 30, the minutes past the whole hours.
		    int differenceInMins = (int)(timeDiffInMillis / 60000) % 60;
		    
		    duration = String.valueOf(Math.abs(differenceInHrs))+context.getResources().getString(R.string.hours)+" "+String.valueOf(Math.abs(differenceInMins))+context.getResources().getString(R.string.mins);
		}
        catch (Exception e)
        {
            e.printStackTrace();            
        }
	    
	    return duration;
	}
	
	/**
	 * Both times are parsed as times of day with "HH:mm:ss", so they share one base date. Example:
	 * 18:00:00 to 09:30:00 is -30600000 ms; the hours come to -8 and the minutes, -510 % 60, to
	 * -30. The result is "Negative-" followed by 8 hours and 30 mins.
	 */
	public static String calTimeDiff(Context context, String check_in, String check_out)
	{
	    String duration = "";
		// Custom date format
	    try
        {	    	
	    	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");   
	    	Date d1 = sdf.parse(check_in);   
	    	Date d2 = sdf.parse(check_out); 	    	
	    	long elapsed = d2.getTime() - d1.getTime();	    		    	  	
	    	int differenceInHrs  = (int)(elapsed / 3600000);
		    int differenceInMins = (int)(elapsed / 60000) % 60;
	    	
	    	if (elapsed < 0)
		    {
		        duration = "Negative-" + String.valueOf(Math.abs(differenceInHrs))+context.getResources().getString(R.string.hours)+" "+String.valueOf(Math.abs(differenceInMins))+context.getResources().getString(R.string.mins);
		    }
		    else
		    {
		        duration = String.valueOf(Math.abs(differenceInHrs))+context.getResources().getString(R.string.hours)+" "+String.valueOf(Math.abs(differenceInMins))+context.getResources().getString(R.string.mins);
		    }
		    
	    }
        catch (Exception e)
        {
            e.printStackTrace();            
        }
	    
	    return duration;
    }  

	/**
	 * The DataAdapter is created, populated if needed and opened for writing here, so the caller
	 * needs only a Context.
	 */
	public static void update_next_alarm(Context context)
	{
		DataAdapter mDbHelper = new DataAdapter(context);
		mDbHelper.createDatabase();
		mDbHelper.open("write");
				
		String check_in = ""; String check_out = ""; 
		Cursor mCur = mDbHelper.getDefaultSetting();  
    		if (mCur.moveToFirst()) 
    		{
    			check_in = mCur.getString(mCur.getColumnIndex("check_in"));
    			check_out = mCur.getString(mCur.getColumnIndex("check_out"));
    		}    		
    		String alarm_datetime = "";  
    		Cursor mCur2 = mDbHelper.getrecord("select * from tbl_setting"); 
    		if (mCur2.moveToNext()) 
    		{
    			// A null column and the literal text "null" both leave alarm_datetime empty.
    			if(mCur2.getString(mCur2.getColumnIndex("alarm_datetime"))!=null && !mCur2.getString(mCur2.getColumnIndex("alarm_datetime")).equals("null"))
    			{
    				alarm_datetime = mCur2.getString(mCur2.getColumnIndex("alarm_datetime"));
    			}
    			// Only an alarm flag of 1 schedules anything.
    			int al = mCur2.getInt(mCur2.getColumnIndex("alarm"));
    			if(al==1)
    			{
	    			Calendar cal = Calendar.getInstance();         
	    			// Example with check_in 09:00 and check_out 18:00: a stored "09:00" keeps
	    			// today and sets 18:00. Any other stored value, including empty, moves to
	    			// tomorrow and sets 09:00. The scheduled time is then saved, so successive
	    			// calls alternate between the two times.
	    			if(alarm_datetime.equals(check_in))
	    			{
	    				//still today	    									
	    			}
	    			else 
	    			{
	    				//change to tomorrow	
	    				cal.add(Calendar.DATE, 1);
	    				check_out = check_in;
	    			}    				
	    			if(Globalvar.DEBUG) Log.i(TAG, "alarm day: "+cal.get(Calendar.DAY_OF_MONTH)+": "+cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE));
	    			String[] parts = check_out.split(":");	    			
				    // The stored time needs hours and minutes separated by ":", and % 24 folds an
				    // hour such as 24 to 0; seconds are forced to 0.
				    cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(parts[0]) % 24);
		    		cal.set(Calendar.MINUTE, Integer.valueOf(parts[1]));
		    		cal.set(Calendar.SECOND, 0);
		    		if(Globalvar.DEBUG) Log.i(TAG, "alarm at: "+cal.get(Calendar.DAY_OF_MONTH)+": "+cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE));
		    		ReminderManager reminderMgr = new ReminderManager(context);
					reminderMgr.setReminder(cal);
					ContentValues values = new ContentValues();
					// check_out now holds whichever time was scheduled, and the next call compares
					// it against check_in.
					values.put("alarm_datetime", check_out);
					mDbHelper.updaterow("tbl_setting", "1=1", values);
    			}
    		}
    		mCur.close();
    		mCur2.close();
    		mDbHelper.close();
	}
}
