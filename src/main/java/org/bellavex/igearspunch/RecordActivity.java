/*
 * Shows the signed-in user's punch-in and punch-out records in a list. loadRecord posts login_id
 * to the record URL through downloadJson, with this activity as both the context and the listener.
 * onTaskCompleted takes the "data" array, and setRecordList turns each entry into a RecordItem
 * whose display strings are prepared here, including late, early-leave and worked durations
 * measured against Globalvar.start_time and Globalvar.end_time. A new RecordAdapter is then
 * installed. loadRecord runs from both onCreate and onResume, so the first showing sends two
 * requests.
 */
package org.bellavex.igearspunch;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.bellavex.igearspunch.Ad.Ad;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordActivity extends AppCompatActivity implements
        downloadJson.OnTaskCompleted {

    String TAG = "RecordActivity";
    Context mContext = this;
    ListView recordList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        recordList = findViewById(R.id.recordList);
        // The banner is added only when the count is strictly greater than show_banner.
        if (Globalvar.num_of_times > Globalvar.show_banner) {
            LinearLayout llBanner = findViewById(R.id.container);
            Ad.createAdmobBanner(mContext, llBanner);
        }
        TextView titleTextView = findViewById(R.id.title);
        titleTextView.setText(getResources().getString(R.string.record));
        ImageView back_button = findViewById(R.id.toolbar_back);
        back_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();

            }
        });
        loadRecord();
    }

    @Override
    public void onBackPressed() {

        finish();
    }


    @Override
    public void onResume() {
        super.onResume();
        loadRecord();
    }

    public void loadRecord() {
        try {
            String url = Globalvar.JSON_RECORD_GET;
            final ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            postParameters.add(new BasicNameValuePair("login_id",
                    Globalvar.login_id));

            if (Globalvar.DEBUG) Log.d(TAG, "url=" + url);
            // Task number 0 is passed back unchanged in onTaskCompleted, which does not check it.
            downloadJson dl = new downloadJson(this, RecordActivity.this, url, postParameters, 0);
            dl.execute();

        }catch (Exception e){
            // Only errors from building or starting the task land here; network and parsing
            // failures reach onTaskCompleted as its exception argument.
            Log.e(TAG, TAG + " loadRecord download error ");
        }


    }

    @Override
    public void onTaskCompleted(JSONObject json, Exception e, int taskNumber) {
        // On failure json is null, so the method returns after the toast; debug builds show the
        // exception text, other builds a generic network message.
        if(e!=null) {
            if(Globalvar.DEBUG)Toast.makeText(this,e.toString() , Toast.LENGTH_LONG).show();
            else Toast.makeText(this,getResources().getString(R.string.network_problem) , Toast.LENGTH_LONG).show();
            return;
        }

        try {
            // A missing or non-array "data" key throws JSONException, which is only logged, so the
            // list keeps its previous contents.
            JSONArray arr = json.getJSONArray("data");

            if(arr!=null){
                setRecordList(arr);
                Log.v(TAG, "onTaskCompleted finish");
            }
        } catch (JSONException e1) {
            Log.v(TAG,e1.getMessage());
        }

    }


    /**
     * Builds every item before touching the ListView, so a JSONException on any entry skips the
     * adapter swap and leaves the old rows showing.
     */
    public void setRecordList(JSONArray list){

        try {

            ArrayList<RecordItem> recordItemArrayList = new ArrayList<RecordItem>();

            for(int i = 0; i < list.length(); i++)
            {
                JSONObject obj = list.getJSONObject(i);
                // kk is the 1-24 hour field, so a midnight time formats as 24 rather than 00; the
                // same pattern parses the server values and the Globalvar start and end times.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
                RecordItem recordItem = new RecordItem();



                // getString throws for a missing key, which aborts the whole list through the
                // outer catch.
                recordItem.pkey = obj.getString("pkey");

                try {
                    // A parse failure is only printed, and punch_in_time stays null.
                    recordItem.punch_in_time = formatter.parse(obj.getString("punch_in_time"));
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                recordItem.punch_in_address = obj.getString("punch_in_address");
                recordItem.punch_in_lat = obj.getString("punch_in_lat");
                recordItem.punch_in_lng = obj.getString("punch_in_lng");
                // Empty punch-out values are skipped, leaving those fields null, which marks a
                // record with no punch-out yet.
                if (!obj.getString("punch_out_time").equals("") && obj.getString("punch_out_time") != null) {
                    try {
                        recordItem.punch_out_time = formatter.parse(obj.getString("punch_out_time"));
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }
                }

                if (!obj.getString("punch_out_lat").equals("") && obj.getString("punch_out_lat") != null) {
                    recordItem.punch_out_lat = obj.getString("punch_out_lat");
                }
                if (!obj.getString("punch_out_lng").equals("") && obj.getString("punch_out_lng") != null) {
                    recordItem.punch_out_lng = obj.getString("punch_out_lng");
                }
                if (!obj.getString("punch_out_address").equals("") && obj.getString("punch_out_address") != null) {
                    recordItem.punch_out_address = obj.getString("punch_out_address");
                }



                // Formatting with the parse pattern gives a display string in the server's own
                // layout.
                recordItem.time_in_string = formatter.format(recordItem.punch_in_time);

                try {
                    // Duration strings are built only for closed records; for open ones
                    // time_out_string stays null, and RecordAdapter hides the color column in that
                    // case.
                    if (recordItem.punch_out_time != null
                            && recordItem.punch_out_address != null
                            && !recordItem.punch_out_address.equals("")) {
                        recordItem.time_out_string = formatter.format(recordItem.punch_out_time);
                        // time_out_string is already set at this point, so a ParseException here
                        // loses only the three duration strings for this row.
                        Date startTime = formatter.parse(Globalvar.start_time);
                        Date endTime = formatter.parse(Globalvar.end_time);
                        String late_time_title = mContext.getResources().getString(R.string.late) + "  ";
                        String early_leave_title = mContext.getResources().getString(R.string.early_leave) + "  ";
                        String working_hours_title = mContext.getResources().getString(R.string.worked) + "  ";
                        // Arguments are ordered as later minus earlier; for example, punch-in at
                        // 09:20 against a 09:00 start gives "0hrs 20mins", and arriving early
                        // gives "0hrs 0mins".
                        recordItem.late_string = late_time_title + printDifference(recordItem.punch_in_time, startTime);
                        recordItem.early_string = early_leave_title + printDifference(endTime, recordItem.punch_out_time);
                        // Only the time of day is compared, so a shift running past midnight
                        // reports "0hrs 0mins" worked.
                        recordItem.working_string = working_hours_title + printDifference(recordItem.punch_out_time, recordItem.punch_in_time);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                recordItemArrayList.add(recordItem);


            }

            // Dropping the old adapter first makes the ListView drop its rows before the new data
            // is attached.
            if (recordList.getAdapter() != null)
                recordList.setAdapter(null);
            RecordAdapter adapter = new RecordAdapter(
                    this,
                    recordItemArrayList);
            recordList.setAdapter(adapter);
            recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Clicks only log the position; rows have no detail action.
                    Log.v("Position", position + "");


                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Difference between the times of day of the two dates, ignoring the date part
    public String printDifference(Date startDate, Date endDate) {

        //milliseconds

        startDate = new Date(0,0,0,startDate.getHours(),startDate.getMinutes(),startDate.getSeconds());
        // Both dates are moved onto the same base day through the deprecated field constructor, so
        // the difference is pure time of day in milliseconds and is always under one day.
        endDate = new Date(0,0,0,endDate.getHours(),endDate.getMinutes(),endDate.getSeconds());
        long different = startDate.getTime() - endDate.getTime();

        // Debug output goes to standard output on every call.
        System.out.println("startDate : " + startDate);
        System.out.println("endDate : " + endDate);
        System.out.println("different : " + different);

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        // Because both dates share a day, elapsedDays is always 0 and the modulo leaves the value
        // unchanged.
        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        // For example, 5,400,000 ms gives 1 hour with 1,800,000 ms left, which is 30 minutes, so
        // the result is "1hrs 30mins"; leftover seconds are dropped.
        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        // A negative difference is reported as zero rather than as negative hours; equal times
        // also give "0hrs 0mins" through the else branch.
        if (startDate.getTime() < endDate.getTime()) return "0hrs 0mins";
        else
            return elapsedHours + "hrs " + elapsedMinutes + "mins";

    }
}
