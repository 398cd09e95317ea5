package org.bellavex.igearspunch;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Ships a prebuilt attendance.db from assets. The helper version is pinned at 1, so onCreate and
 * onUpgrade stay empty. Schema changes happen in DataAdapter.getsetting, keyed on
 * tbl_setting.version.
 */
public class DataBaseHelper extends SQLiteOpenHelper{
 
	private static String TAG = "DataBaseHelper"; // Tag just for the LogCat window
    //destination path (location) of our database on device
    private static String DB_PATH = "";
    private static String DB_NAME ="attendance.db";// Database name
    private SQLiteDatabase mDataBase; 
    private final Context mContext;
 
    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public DataBaseHelper(Context context) 
    {
        super(context, DB_NAME, null, 1);// 1 is the database version
        // DB_PATH is static and reset on every construction, so all instances share the last
        // value.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
        this.mContext = context;
    }	
 
	  /**
	     * Creates a empty database on the system and rewrites it with your own database.
	     * */
	    public void createDataBase() throws IOException
	    {
	        boolean mDataBaseExist = checkDataBase();
	        if(mDataBaseExist)
	        {
	            //do nothing - database already exist
	        }
	        else
	        {
	            //By calling this method and empty database will be created into the default system path
	            this.getReadableDatabase();
	            // getReadableDatabase above creates the databases folder and an empty file.
	            // Closing before the copy leaves no open handle on the file being overwritten.
	            close();
	            try 
	            {
	                copyDataBase();
	                Log.e(TAG, "createDatabase database created");
	            } 
	            catch (Exception mIOException)
	            {
	            	// A copy failure is logged and the empty file removed, so the next run copies
	            	// again.
	            	Log.e(TAG, "ErrorCopyingDataBase "+mIOException.toString());
	            	mContext.deleteDatabase(DB_NAME);
	            }
	        }
	    }
	 
	    /**
	     * Check if the database already exist to avoid re-copying the file each time you open the application.
	     * @return true if it exists, false if it doesn't
	     */
	    private boolean checkDataBase()
	    {
	        File dbFile = new File(DB_PATH + DB_NAME);
	        return dbFile.exists();
	    }
 
	    /**
	     * Copies your database from your local assets-folder to the just created empty database in the
	     * system folder, from where it can be accessed and handled.
	     * This is done by transferring bytestream.
	     * */
	    private void copyDataBase() throws IOException
	    {
	    	//Open your local db as the input stream 
	    	InputStream mInput = mContext.getAssets().open(DB_NAME); 
	    	//Open the empty db as the output stream 
	        String outFileName = DB_PATH + DB_NAME; 
	        OutputStream mOutput = new FileOutputStream(outFileName); 
	        //transfer bytes from the input file to the output file 
	        byte[] mBuffer = new byte[1024]; 
	        int size;
	        // read returns -1 at end of stream, which ends the loop.
	        while ((size = mInput.read(mBuffer)) > 0) { 
	        	mOutput.write(mBuffer, 0, size); 
	        } 
	    	//Close the streams 
	    	mOutput.flush(); 
	    	mOutput.close(); 
	    	mInput.close(); 
 
	    }
	 
	    public boolean openDataBase() throws SQLException 
	    {
	        // CREATE_IF_NECESSARY creates an empty file if none exists at this path.
	        mDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.CREATE_IF_NECESSARY);
	        return mDataBase != null;
	    }
 
	    @Override
	    public synchronized void close() 
	    {
	        // Also closes the handle opened by openDataBase, not only the helper's own.
	        if(mDataBase != null) mDataBase.close();
	        super.close();
    	}
 
		@Override
	    public void onCreate(SQLiteDatabase db) {}		 
	    
	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
