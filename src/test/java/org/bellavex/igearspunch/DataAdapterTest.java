/*
 * Checks DataAdapter on the database shipped in the app's assets; each test copies it if needed
 * and opens it for writing. Reading the setting upgrades an old schema step by step to version 3.
 * The step from 1 to 2 adds gps_mode, alarm and alarm_datetime to tbl_setting, and the step from 2
 * to 3 changes tbl_attendance.
 */
package org.bellavex.igearspunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataAdapterTest {
    private DataAdapter db;

    @Before
    public void openShippedDatabase() {
        db = new DataAdapter(RuntimeEnvironment.getApplication());
        db.createDatabase();
        db.open("write");
    }

    private String columns(String table) {
        // Selects every column, so getColumnNames gives the table's columns in order, joined for a
        // single string comparison.
        Cursor cursor = db.getrecord("select * from " + table);
        return String.join(",", cursor.getColumnNames());
    }

    private void assertUpgradedToVersion3() {
        Cursor setting = db.getsetting();
        assertTrue(setting.moveToFirst());
        assertEquals(3, setting.getInt(setting.getColumnIndex("version")));
        assertEquals(1, setting.getInt(setting.getColumnIndex("gps_mode")));
        assertEquals(0, setting.getInt(setting.getColumnIndex("alarm")));
        assertEquals("", setting.getString(setting.getColumnIndex("alarm_datetime")));
        assertEquals("pkey,check_in,check_out,location,lat,lng,out_location,out_lat,out_lng", columns("tbl_attendance"));
    }

    @Test
    public void shippedVersion1UpgradesToVersion3() {
        assertUpgradedToVersion3();
        // A second read finds version 3 and changes nothing.
        db.getsetting();
        assertEquals("version,gps_mode,alarm,alarm_datetime", columns("tbl_setting"));
    }

    @Test
    public void missingVersionRunsBothUpgrades() {
        ContentValues values = new ContentValues();
        values.putNull("version");
        // The where clause 1=1 matches every row, so the version becomes null; a null version is
        // then upgraded just like version 1.
        db.updaterow("tbl_setting", "1=1", values);
        assertUpgradedToVersion3();
    }

    @Test
    public void saveKeepsEveryArgument() {
        // The int 7 reads back as the string 7 because getString converts it; save returns the new
        // row's pkey, which the query uses.
        long pkey = db.save("/p", 7, "Title", "Name", "Remark", "pic.jpg", "2026-12-17", "22.5", "114.25", "T1");
        Cursor row = db.getrecord("select * from tbl_record where pkey=" + pkey);
        assertTrue(row.moveToFirst());
        String[] expected = {"/p", "7", "Title", "Name", "Remark", "pic.jpg", "2026-12-17", "22.5", "114.25", "T1"};
        String[] names = {"path", "current_user", "title", "name", "remark", "pic", "date", "latitude", "longitude", "transactionid"};
        for (int i = 0; i < names.length; i++) assertEquals(expected[i], row.getString(row.getColumnIndex(names[i])));
    }

    @Test
    public void failedCopyIsRetriedOnTheNextRun() {
        Context failing = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                throw new RuntimeException("no assets");
            }
        };
        db.close();
        // Deleting the file makes the next createDatabase copy it again; the failing context
        // throws from getAssets, so that copy fails.
        RuntimeEnvironment.getApplication().deleteDatabase("attendance.db");
        new DataAdapter(failing).createDatabase();

        // With a working context the copy now succeeds, so the failed attempt left nothing that
        // blocks a retry; the default work start reads 09:00.
        openShippedDatabase();
        Cursor work = db.getDefaultSetting();
        assertTrue(work.moveToFirst());
        assertEquals("09:00", work.getString(work.getColumnIndex("check_in")));
    }

    @Test
    public void version2RunsOnlyTheAttendanceUpgrade() {
        // Marked as version 2 before any getsetting, so the setting columns are never added, while
        // tbl_attendance still gets its version-3 columns.
        db.update_version(2);
        db.getsetting();
        assertEquals("version", columns("tbl_setting"));
        assertEquals("pkey,check_in,check_out,location,lat,lng,out_location,out_lat,out_lng", columns("tbl_attendance"));
    }
}
