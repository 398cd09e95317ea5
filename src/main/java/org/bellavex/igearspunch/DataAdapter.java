/*
 * Wraps a DataBaseHelper so the app works through one SQLite handle, mDb, for every insert,
 * update, delete and query. Callers run createDatabase first, which copies the bundled database
 * file when none exists. They then call open with "write" or any other mode, and close when done;
 * every data method uses mDb, so open must have run. getsetting also migrates the schema: it reads
 * the version column of tbl_setting and applies upgrade1 and upgrade2 before reopening the handle.
 * Most data methods log an SQLException and rethrow it, while the upgrade steps log and swallow
 * any exception.
 */
package org.bellavex.igearspunch;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;

public class DataAdapter {
    protected static final String TAG = "DataAdapter";
 
    /**
     * Used only to construct the helper.
     */
    private final Context mContext;
    /**
     * Set by open and replaced by getsetting after a migration; it is null until open runs.
     */
    private SQLiteDatabase mDb;
    private DataBaseHelper mDbHelper;
 
    public DataAdapter(Context context) 
    {
        this.mContext = context;
        mDbHelper = new DataBaseHelper(mContext);
    }
 
    /**
     * Returns this so the call can chain into open. Any IOException from the helper is logged and
     * rethrown as an Error, which is unchecked.
     */
    public DataAdapter createDatabase() throws SQLException 
    {
        try 
        {
            mDbHelper.createDataBase();
        }
        catch (IOException mIOException) 
        {
            Log.e(TAG, mIOException.toString() + "  UnableToCreateDatabase");
            throw new Error("UnableToCreateDatabase");
        }
        return this;
    }
 
    /**
     * Any mode other than exactly "write" gets a readable handle; a null mode throws
     * NullPointerException from equals.
     */
    public DataAdapter open(String mode) throws SQLException 
    {
        try 
        {
            // openDataBase opens the file by path with CREATE_IF_NECESSARY, so the file exists.
            // Closing right after releases that handle before the helper's getWritableDatabase or
            // getReadableDatabase supplies mDb.
            mDbHelper.openDataBase();
            mDbHelper.close();
            if(mode.equals("write")) mDb = mDbHelper.getWritableDatabase();
            else                     mDb = mDbHelper.getReadableDatabase();
        }
        catch (SQLException mSQLException) 
        {
            Log.e(TAG, "open >>"+ mSQLException.toString());
            throw mSQLException;
        }
        return this;
    }
 
    public void close() 
    {
        mDbHelper.close();
    }
    
    /**
     * Adds gps_mode, alarm and alarm_datetime to tbl_setting. The ALTERs and the defaults sit in
     * separate try blocks, so a failed ALTER still lets the defaults be written. One failing ALTER
     * skips the ALTERs after it.
     */
    public void upgrade1()
    {
    	if(Globalvar.DEBUG) Log.d(TAG, "upgrade1");
    	
    	try
    	{
    		mDb.execSQL("ALTER table tbl_setting ADD COLUMN gps_mode INTEGER");
    		mDb.execSQL("ALTER table tbl_setting ADD COLUMN alarm INTEGER");
    		mDb.execSQL("ALTER table tbl_setting ADD COLUMN alarm_datetime TEXT");
    	}
    	catch (Exception e) { Log.d(TAG, "upgrade1 error="+e.toString()); }  
    	
    	try
    	{
    		ContentValues args = new ContentValues();
    		args.put("gps_mode", 1);
    		args.put("alarm", 0);
    		args.put("alarm_datetime", "");
    		// The where clause "1=1" matches every row, so all settings rows get the defaults.
    		mDb.update("tbl_setting", args, "1=1", null);
    	}
    	catch (Exception e) { Log.d(TAG, "upgrade1 default value error="+e.toString()); }  
    }
    
    /**
     * Adds the check-out location columns to tbl_attendance. No defaults are set, so existing rows
     * hold NULL in them, and failures are logged and ignored.
     */
    public void upgrade2()
    {
    	if(Globalvar.DEBUG) Log.d(TAG, "upgrade2");
    	
    	try
    	{
    		mDb.execSQL("ALTER table tbl_attendance ADD COLUMN out_location TEXT");
    		mDb.execSQL("ALTER table tbl_attendance ADD COLUMN out_lat DOUBLE");
    		mDb.execSQL("ALTER table tbl_attendance ADD COLUMN out_lng DOUBLE");
    	}
    	catch (Exception e) { Log.d(TAG, "upgrade2 error="+e.toString()); }
    }
    
    /**
     * Writes the version to every tbl_setting row. The inner catch takes any Exception,
     * SQLException included, so an update error is logged and not rethrown.
     */
    public void update_version(int version)
    {
    	if(Globalvar.DEBUG) Log.d(TAG, "update_version");
    	try
        {           
        	try
        	{
        		ContentValues args = new ContentValues();
        		args.put("version", version);
        		mDb.update("tbl_setting", args, "1=1", null);
        	}
        	catch (Exception e) { Log.d(TAG, "update_version error="+e.toString()); }        	
        }
        catch (SQLException mSQLException)
        {
            Log.e(TAG, "update_version >>"+ mSQLException.toString());
            throw mSQLException;
        }    	
    }
    
    /**
     * Inserts one tbl_record row and returns its row id, or -1 when SQLiteDatabase.insert fails
     * without throwing.
     */
    public long save(String path, Integer current_user, String title, String name, String remark, String pic, String date, String latitude, String longitude, String transactionid)
    {
    	try
        {           
        	ContentValues args = new ContentValues();
        	
        	args.put("path", path);
        	args.put("current_user", current_user);
        	args.put("title", title);
        	args.put("name", name);
        	args.put("remark", remark);
        	args.put("pic", pic);
        	args.put("date", date);
        	args.put("latitude", latitude);
        	args.put("longitude", longitude);
        	args.put("transactionid", transactionid);
        	
        	return mDb.insert("tbl_record", null, args);
        }
        catch (SQLException mSQLException)
        {
            Log.e(TAG, "save >>"+ mSQLException.toString());
            throw mSQLException;
        }    	
    }
    
    /**
     * Sets title and remark on the tbl_record row whose pkey is bound as a parameter. It returns
     * the number of rows changed, which is 0 when no row matches.
     */
    public long edit(String pkey, String remark, String title)
    {
    	try
        {           
        	int num;
        	ContentValues args = new ContentValues();
        	
        	args.put("title", title);
        	args.put("remark", remark);
        	
        	num = mDb.update("tbl_record", args, "pkey=?", new String[] { String.valueOf(pkey) });
        	return num;
        }
        catch (SQLException mSQLException)
        {
            Log.e(TAG, "edit >>"+ mSQLException.toString());
            throw mSQLException;
        }    	
    }
    
    /**
     * Newest first by pkey; the caller owns the returned cursor and must close it.
     */
    public Cursor getall()
    {
    	try
        {
    		String sql = "SELECT * FROM tbl_record order by pkey desc"; 
    		Cursor mCur = mDb.rawQuery(sql, null);
    		return mCur;
        }
        catch (SQLException mSQLException)
        {
            Log.e(TAG, "getall >>"+ mSQLException.toString());
            throw mSQLException;
        }
    }
    
    public Cursor getsetting()
    {
    	try
        {
    		String sql = "SELECT * FROM tbl_setting"; 
    		Cursor mCur = mDb.rawQuery(sql, null);
    		// An empty tbl_setting skips the version check and the migration.
    		if (mCur.moveToFirst()) 
    		{
    			// version stays 0 if reading the column throws, for example when it is missing,
    			// and then both upgrades run.
    			Integer version = 0; boolean reopen = false;
    			
    			try 
    			{
    				version = mCur.getInt(mCur.getColumnIndex("version"));
    			}
    			catch (Exception e) { Log.d(TAG, "getsetting error="+e.toString()); }
    			
    			if(Globalvar.DEBUG) Log.d(TAG, "version="+version);
    			
    			// Example: version 1 runs upgrade1 and upgrade2, version 2 runs only upgrade2, and
    			// version 3 or more runs neither and returns the first cursor as is.
    			if(version < 2)
    			{
    				upgrade1();
    				reopen = true;
    			}
    			if(version < 3)
    			{
    				upgrade2();
    				reopen = true;
    			}
    			
    			// After a migration the version is set to 3, and the old cursor is closed before
    			// its handle. The returned cursor is then queried fresh on a new writable handle
    			// and sits before the first row. Without a migration the cursor returned is
    			// already on its first row.
    			if(reopen)
    			{
    				Log.d(TAG, "reopen row");
        			update_version(3);
        			mCur.close();
        			
        			mDb.close();
        			mDb = mDbHelper.getWritableDatabase();
            		
            		mCur = mDb.rawQuery(sql, null);
    			}
    			    		
    		}    		
    		return mCur;
        }
        catch (SQLException mSQLException)
        {
            Log.e(TAG, "getsetting >>"+ mSQLException.toString());
            throw mSQLException;
        }
    }
    
    /**
     * Runs the given SQL as is, with no bound arguments, after logging it.
     */
    public Cursor getrecord(String query)
    {
    	try
        {
    		Log.d(TAG, "getrecord="+query); 
    		Cursor mCur = mDb.rawQuery(query, null);
    		return mCur;
        }
        catch (SQLException mSQLException)
        {
            Log.e(TAG, "getrecord >>"+ mSQLException.toString());
            throw mSQLException;
        }
    }
    
    /**
     * The where text is used as given with no arguments, and the method returns true if at least
     * one row was deleted. A null where deletes every row of the table.
     */
    public boolean deleterecord(String table, String where) 
    {   
    	try
        {
        	int rowcountdeleted = mDb.delete(table, where, null);       
        	return (rowcountdeleted > 0);
        }
        catch (SQLException mSQLException)
        {
            Log.e(TAG, "deleterecord >>"+ mSQLException.toString());
            throw mSQLException;
        }
    }
    
    /**
     * Returns the number of rows changed; update_next_alarm passes "1=1" to change every row.
     */
    public long updaterow(String table, String where, ContentValues myargs) {   
    	try
        {
    		int num = mDb.update(table, myargs, where, null); 
			return (num);
    	}
    	catch (SQLException mSQLException)
        {
            Log.e(TAG, "updaterow >>"+ mSQLException.toString());
            throw mSQLException;
        }      
	}
    
    /**
     * Returns the new row id, or -1 when insert fails without throwing.
     */
    public long addnew(String table, ContentValues myargs) {   
    	try
        {
    		return mDb.insert(table, null, myargs);
    	}
    	catch (SQLException mSQLException)
        {
            Log.e(TAG, "addnew >>"+ mSQLException.toString());
            throw mSQLException;
        }      
	} 
    
    /**
     * Only attendance rows with a check_out value, newest first.
     */
    public Cursor getAllRecord() 
    {
    	try
        {
    		String sql = "SELECT * FROM tbl_attendance where check_out NOT null order by pkey desc"; 
    		Cursor mCur = mDb.rawQuery(sql, null);
    		return mCur;
        }
        catch (SQLException mSQLException)
        {
            Log.e(TAG, "getAllRecord >>"+ mSQLException.toString());
            throw mSQLException;
        }
    }
    
    /**
     * The pkey is bound as a parameter; returns true if a row was removed.
     */
    public boolean deleteRecord(String pkey) 
    {   
    	try
        {
        	int rowcountdeleted = mDb.delete("tbl_attendance", "pkey=?", new String[] { String.valueOf(pkey) });       
        	return (rowcountdeleted > 0);
        }
        catch (SQLException mSQLException)
        {
            Log.e(TAG, "deleteRecord >>"+ mSQLException.toString());
            throw mSQLException;
        }
    }
    
    /**
     * tbl_work holds the check_in and check_out times that update_next_alarm reads.
     */
    public Cursor getDefaultSetting() 
    {
    	try
        {
    		String sql = "SELECT * FROM tbl_work"; 
    		Cursor mCur = mDb.rawQuery(sql, null);
    		return mCur;
        }
        catch (SQLException mSQLException)
        {
            Log.e(TAG, "getDefaultSetting >>"+ mSQLException.toString());
            throw mSQLException;
        }
    }
    
    /**
     * Updates every tbl_work row and never inserts, so it returns 0 on an empty table.
     */
    public long updateDefaultSetting(String check_in, String check_out)
    {
    	try
        {           
        	int num;
        	ContentValues args = new ContentValues();
        	
        	args.put("check_in", check_in);
        	args.put("check_out", check_out);
        	
        	num = mDb.update("tbl_work", args, "1=1", null);
        	return num;
        }
        catch (SQLException mSQLException)
        {
            Log.e(TAG, "updateDefaultSetting >>"+ mSQLException.toString());
            throw mSQLException;
        }    	
    }
    
    public long addDefaultSetting(String check_in, String check_out)
    {
    	try
        {           
        	ContentValues args = new ContentValues();
        	
        	args.put("check_in", check_in);
        	args.put("check_out", check_out);
        	
        	return mDb.insert("tbl_work", null, args);
        }
        catch (SQLException mSQLException)
        {
            Log.e(TAG, "addDefaultSetting >>"+ mSQLException.toString());
            throw mSQLException;
        }   
    }
    
    /**
     * The long id is concatenated into the SQL text; a long prints as digits only.
     */
    public Cursor getCheckIn(long _checkIn)
    {
    	try
        {
    		String sql = "SELECT * FROM tbl_attendance where pkey="+_checkIn; 
    		Cursor mCur = mDb.rawQuery(sql, null);
    		return mCur;
        }
        catch (SQLException mSQLException)
        {
            Log.e(TAG, "getCheckIn >>"+ mSQLException.toString());
            throw mSQLException;
        }
    }
    
    /**
     * Stores each flag as 1 or 0 in every tbl_setting row and leaves alarm_datetime unchanged.
     */
    public long updateSetting(boolean gps_mode, boolean alarm)
    {
    	try
        {           
        	int num;
        	ContentValues args = new ContentValues();
        	
        	if(gps_mode) args.put("gps_mode", 1);
        	else         args.put("gps_mode", 0);
        	
        	if(alarm) args.put("alarm", 1);
        	else      args.put("alarm", 0);
        	        	
        	num = mDb.update("tbl_setting", args, "1=1", null);
        	return num;
        }
        catch (SQLException mSQLException)
        {
            Log.e(TAG, "updateSetting >>"+ mSQLException.toString());
            throw mSQLException;
        }    	
    }
}
