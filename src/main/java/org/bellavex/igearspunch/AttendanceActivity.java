/*
 * Drives the punch-in/punch-out screen through a chain of asynchronous downloadJson requests whose
 * replies all arrive in onTaskCompleted, routed by an operation code. Each resume asks the server
 * for the punch status, which sets punchStatus and the button label and then fetches the latest
 * record for display. A button press sets isClickPunch so that the same status reply runs punch()
 * instead, which reads the GPS fix, reverse-geocodes it, shows it and submits it. The save reply
 * triggers a fresh status check, which then reloads the record. The user's identity comes from
 * Globalvar, and logout blanks it.
 */
package org.bellavex.igearspunch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.bellavex.igearspunch.Ad.Ad;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceActivity extends AppCompatActivity implements downloadJson.OnTaskCompleted {
    /**
     * Activity reference used to build intents, dialogs and requests inside anonymous listeners,
     * where this would mean the listener itself.
     */
    private Context mContext = this;
    private String TAG = "AttendanceActivity";
    private TextView tvResult;
    private Button btnAttendance;
    private Button viewRecord;
    GPSTracker gps;
    /**
     * True when the last status reply was "punch_in". It selects the check_in label and the
     * punch_in_* fields in punch and submitRecord, and the opposite fields when a record is
     * displayed.
     */
    private boolean punchStatus = false;
    /**
     * Set by the button so the next status reply calls punch() rather than loadRecord();
     * onTaskCompleted clears it after punching or when the request fails.
     */
    private boolean isClickPunch = false;
    /**
     * Latest captured punch. punch() fills it and submitRecord reads it, so submitRecord must run
     * only after punch has set it.
     */
    private PunchItem punchItem;

    /**
     * Operation codes passed to each downloadJson request. onTaskCompleted compares oper_type
     * against them to choose how to parse and route the reply, so the three values must stay
     * distinct.
     */
    int CHECK_STATUS = 0;
    int SAVE_RECORD = 1;
    int GET_RECORD = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_layout);

        gps = new GPSTracker(AttendanceActivity.this);

        tvResult = findViewById(R.id.tvResult);
        viewRecord = findViewById(R.id.viewRecord);

        btnAttendance = findViewById(R.id.btnAttendance);
        btnAttendance.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // refresh the punch status, then punch
                isClickPunch = true;
                // If this status request fails, onTaskCompleted clears isClickPunch, so the press
                // is dropped rather than firing on a later status reply.
                loadStatus() ;
            }
        });

        // Opens the record list. Coming back runs onResume again, which starts a fresh status
        // check.
        viewRecord.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RecordActivity.class);
                startActivity(intent);

            }
        });

        // The banner appears only when the counter is strictly above the threshold; with equal
        // values no banner is shown.
        if (Globalvar.num_of_times > Globalvar.show_banner) {
            LinearLayout adContainer = findViewById(R.id.container);
            Ad.createAdmobBanner(mContext, adContainer);
        }

        ImageView logout = findViewById(R.id.toolbar_logout);
        // Tints the logout icon white, drawing the colour only over the icon's own opaque pixels
        // (SRC_ATOP).
        logout.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(getResources().getString(R.string.app_name));
                builder.setMessage(getResources().getString(R.string.logout));
                builder.setCancelable(false);
                builder.setPositiveButton(getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // Blanks the identity and shift fields in Globalvar, including the
                                // login_id that each request sends.
                                Globalvar.pkey = "";
                                Globalvar.login_id = "";
                                Globalvar.fullname = "";
                                Globalvar.lastname = "";
                                Globalvar.firstname = "";
                                Globalvar.phone = "";
                                Globalvar.start_time = "";
                                Globalvar.end_time = "";

                                Intent intent = new Intent(mContext, LoginActivity.class);
                                startActivity(intent);
                                // finish removes this screen from the back stack, so Back from the
                                // login screen does not return here.
                                finish();
                                dialog.dismiss();
                            }
                        }
                );

                builder.setNegativeButton(getResources().getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }
                );

                builder.show();

            }
        });

    }

    @Override
    protected void onResume(){
        super.onResume();
        // Starts the status-then-record chain each time the screen comes to the front, including
        // after returning from RecordActivity.
        loadStatus() ;
    }

    /**
     * Called from the status reply after a button press, so punchStatus is fresh. A fix counts
     * only when canGetLocation is true and the coordinates are not both zero; (0, 0) is treated as
     * no fix and nothing is submitted.
     */
    public void punch() {

            // check if GPS can get the coordinate
            if (gps.canGetLocation() && (gps.getLatitude() != 0 || gps.getLongitude() !=0)) {
                try {
                    if (Globalvar.DEBUG) Log.d(TAG, "canGetLocation");

                    punchItem = new PunchItem();
                    punchItem.lat = gps.getLatitude();
                    punchItem.lng = gps.getLongitude();

                    List<Address> address = null;
                    // Reverse-geocodes with at most one result. An IOException is printed and
                    // leaves address null, so the punch still proceeds without an address.
                    Geocoder geo = new Geocoder(AttendanceActivity.this, Locale.getDefault());
                    Log.v(TAG, "in_lat = " + punchItem.lat + " , long = " + punchItem.lng );
                    try {
                        address = geo.getFromLocation(punchItem.lat, punchItem.lng, 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // without a geocoded address only the coordinates are shown
                    if (address != null && !address.isEmpty()) {
                        punchItem.location = toShortName (address.get(0)) ;

                        if (Globalvar.DEBUG) Log.d(TAG, "in_time: " + address.get(0));
                    }
                    if (Globalvar.DEBUG) Log.d(TAG, "in_time: " + punchItem.location);

                    // The timestamp comes from the device clock, not the server.
                    punchItem.time = getCurrentTime() ;

                    // The literal "null" is rejected as well as null and empty. In those cases the
                    // address line is left out of the display, but submitRecord still sends
                    // whatever location holds.
                    if ( punchItem.location != null && !punchItem.location.equals("") && !punchItem.location.equals("null") ) {
                        String s = "";
                        if (punchStatus) {
                            s = getResources().getString(R.string.check_in) + "\n" ;
                        } else {
                            s = getResources().getString(R.string.check_out) + "\n" ;
                        }
                        s += getResources().getString(R.string.time) + " " + punchItem.time + "\n" ;
                        s += getResources().getString(R.string.address) + " " + punchItem.location + "\n" ;
                        s += getResources().getString(R.string.coordinate) + " " + punchItem.lat + ", " + punchItem.lng + "\n" ;

                        tvResult.setText(s);

                    } else {
                        String s = "";
                        if (punchStatus) {
                            s = getResources().getString(R.string.check_in) + "\n" ;
                        } else {
                            s = getResources().getString(R.string.check_out) + "\n" ;
                        }
                        s += getResources().getString(R.string.time) + " " + punchItem.time + "\n" ;
                        s += getResources().getString(R.string.coordinate) + " " + punchItem.lat + ", " + punchItem.lng + "\n" ;

                        tvResult.setText(s);

                    }

                    // Reached only if nothing above threw. The surrounding catch logs any
                    // exception and skips the submit without telling the user.
                    submitRecord() ;

                } catch (Exception e) {
                    Log.e(TAG, e.getMessage() );
                }
            } else {
                // can't get location
                if (gps.getLatitude() == 0 && gps.getLongitude() == 0) {
                    if (Globalvar.DEBUG) Log.d(TAG, "canGetLocation no_gps_error");
                    tvResult.setText(getResources().getString(R.string.no_gps_error) );
                }

                if (!gps.canGetLocation()) {
                    if (Globalvar.DEBUG) Log.d(TAG, "No GPS");
                    tvResult.setText(getResources().getString(R.string.no_gps_error) );
                }
            }

    }

    /**
     * Sends login_id plus punchItem's time, address, latitude and longitude. The field names are
     * prefixed punch_in_ when punchStatus is true and punch_out_ otherwise. Coordinates become
     * strings by concatenation, so 25.03 is sent as "25.03".
     */
    public void submitRecord() {

        try {
            String  url = Globalvar.JSON_RECORD_SAVE;

            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

            // login attributes
            params.add(new BasicNameValuePair("login_id", Globalvar.login_id));

            if (punchStatus) {
                params.add(new BasicNameValuePair("punch_in_time", punchItem.time ));
                params.add(new BasicNameValuePair("punch_in_address", punchItem.location ));
                params.add(new BasicNameValuePair("punch_in_lat", punchItem.lat + "" ));
                params.add(new BasicNameValuePair("punch_in_lng", punchItem.lng + "" ));
            } else {
                params.add(new BasicNameValuePair("punch_out_time", punchItem.time ));
                params.add(new BasicNameValuePair("punch_out_address", punchItem.location ));
                params.add(new BasicNameValuePair("punch_out_lat", punchItem.lat + "" ));
                params.add(new BasicNameValuePair("punch_out_lng", punchItem.lng + "" ));
            }

            if (Globalvar.DEBUG) Log.d(TAG, "url=" + url);

            downloadJson dl = new downloadJson(mContext, this, url, params, SAVE_RECORD );
            dl.execute();

        } catch (Exception e) {
            // Failures while building or starting the request are only logged. No reply arrives,
            // so the status chain stops here.
            Log.e(TAG, TAG +" submitRecord download error " );
        }
    }

    /**
     * Asks for the current punch status of Globalvar.login_id. Depending on isClickPunch, the
     * reply leads to either punch or loadRecord.
     */
    public void loadStatus() {

        try {
            String  url = Globalvar.JSON_PUNCH_STATUS;

            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

            // login attributes
            params.add(new BasicNameValuePair("login_id", Globalvar.login_id));

            if (Globalvar.DEBUG) Log.d(TAG, "url=" + url);

            downloadJson dl = new downloadJson(mContext, this, url, params, CHECK_STATUS );
            dl.execute();

        } catch (Exception e) {
            Log.e(TAG, TAG +" loadStatus download error " );
        }
    }

    /**
     * Fetches the punch records; only the first element of the returned data array is displayed.
     */
    public void loadRecord() {

        try {
            String  url = Globalvar.JSON_RECORD_GET;

            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

            // login attributes
            params.add(new BasicNameValuePair("login_id", Globalvar.login_id));

            if (Globalvar.DEBUG) Log.d(TAG, "url=" + url);

            downloadJson dl = new downloadJson(mContext, this, url, params, GET_RECORD );
            dl.execute();

        } catch (Exception e) {
            Log.e(TAG, TAG +" loadRecord download error " );
        }
    }

    @Override
    public void onTaskCompleted(JSONObject jsonObject, Exception error, int oper_type) {
        // On a failed task, debug builds show the raw exception and other builds show a generic
        // message. Clearing isClickPunch keeps a failed press from punching on a later status
        // reply.
        if (error != null) {
            if (Globalvar.DEBUG) {
                Toast.makeText(AttendanceActivity.this, error.toString(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(AttendanceActivity.this, getResources().getString(R.string.network_problem), Toast.LENGTH_LONG).show();
            }
            isClickPunch = false ;
            return;
        }

        try {
            // GET_RECORD replies carry an array under data, and the other two carry an object
            // under data that replaces jsonObject for the branches below. A missing key throws
            // JSONException, which is only logged.
            JSONArray json_array = null ;
            if (oper_type == GET_RECORD) {
                json_array = jsonObject.getJSONArray("data");
            } else if (oper_type == CHECK_STATUS) {
                jsonObject = jsonObject.getJSONObject("data");
            } else if (oper_type == SAVE_RECORD) {
                jsonObject = jsonObject.getJSONObject("data");
            }

            if (oper_type == CHECK_STATUS) {
                // Any status other than exactly "punch_in", including a differently cased one,
                // sets punchStatus false.
                if (jsonObject.getString("status").equals("punch_in")) {
                    punchStatus = true ;
                    btnAttendance.setText(getResources().getString(R.string.check_in));
                } else {
                    punchStatus = false ;
                    btnAttendance.setText(getResources().getString(R.string.check_out));
                }
                // isClickPunch is cleared as soon as punch returns, before the save reply arrives,
                // so the status check that the reply triggers falls through to loadRecord.
                if (isClickPunch) {
                    punch() ;
                    isClickPunch = false ;
                } else {
                    loadRecord() ;
                }
            } else if (oper_type == SAVE_RECORD) {
                // A failed save shows "fail - " followed by msg. The status is refreshed either
                // way, so the button and record follow the server.
                if (jsonObject.getString("result").equals("fail")) {
                    createAlert(jsonObject.getString("result") + " - " + jsonObject.getString("msg")) ;
                }
                loadStatus() ;
            } else if (oper_type == GET_RECORD) {
                // An empty array leaves the previous text on screen.
                if (json_array.length() > 0) {
                    jsonObject = json_array.getJSONObject(0);
                    String s = "";

                    PunchItem item = new PunchItem();

                    // When punchStatus is false, the record's punch_in_* fields are shown under
                    // the check_in label, and otherwise the punch_out_* fields. Coordinates arrive
                    // as strings, and a non-numeric one throws NumberFormatException, which is
                    // caught below.
                    if (!punchStatus) {
                        s = getResources().getString(R.string.check_in) + "\n" ;
                        item.time = jsonObject.getString("punch_in_time") ;
                        item.location = jsonObject.getString("punch_in_address") ;
                        item.lat = Double.parseDouble(jsonObject.getString("punch_in_lat")) ;
                        item.lng = Double.parseDouble(jsonObject.getString("punch_in_lng")) ;
                    } else {
                        s = getResources().getString(R.string.check_out) + "\n" ;
                        item.time = jsonObject.getString("punch_out_time") ;
                        item.location = jsonObject.getString("punch_out_address") ;
                        item.lat = Double.parseDouble(jsonObject.getString("punch_out_lat")) ;
                        item.lng = Double.parseDouble(jsonObject.getString("punch_out_lng")) ;
                    }
                    s += getResources().getString(R.string.time) + " " + item.time + "\n" ;
                    s += getResources().getString(R.string.address) + " " + item.location + "\n" ;
                    s += getResources().getString(R.string.coordinate) + " " + item.lat + ", " + item.lng + "\n" ;

                    tvResult.setText(s);
                }
            }

            Log.v(TAG, "onTaskCompleted finish");
        } catch (JSONException | NumberFormatException e) {
            Log.v(TAG, e.getMessage());
        }

    }

    /**
     * Shows a message titled with the app name and a single OK button that just cancels the
     * dialog.
     */
    void createAlert(String message)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle(getResources().getString(R.string.app_name));
        dialog.setMessage(message)
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Builds a local "yyyy-MM-dd HH:mm:ss" string by hand, padding each part below 10 with a
     * leading zero. Calendar.MONTH is zero-based, so 2 becomes 3 and then "-03", and hour 9
     * becomes " 09". The year is not padded.
     */
    public String getCurrentTime () {

        Calendar curCal = Calendar.getInstance();
        int curr_SECOND = curCal.get(Calendar.SECOND);
        int curr_MINUTE = curCal.get(Calendar.MINUTE);
        int curr_HOUR_OF_DAY = curCal.get(Calendar.HOUR_OF_DAY);
        int curr_DAY_OF_MONTH = curCal.get(Calendar.DAY_OF_MONTH);
        int curr_MONTH = curCal.get(Calendar.MONTH) + 1;
        String curr_datetime = String.valueOf(curCal.get(Calendar.YEAR));
        if ( curr_MONTH < 10 ) {
            curr_datetime = curr_datetime + "-0" + String.valueOf(curr_MONTH);
        } else {
            curr_datetime = curr_datetime + "-" + String.valueOf(curr_MONTH);
        }
        if ( curr_DAY_OF_MONTH < 10 ) {
            curr_datetime = curr_datetime + "-0" + String.valueOf(curr_DAY_OF_MONTH);
        } else {
            curr_datetime = curr_datetime + "-" + String.valueOf(curr_DAY_OF_MONTH);
        }
        if ( curr_HOUR_OF_DAY < 10 ) {
            curr_datetime = curr_datetime + " 0" + String.valueOf(curr_HOUR_OF_DAY);
        } else {
            curr_datetime = curr_datetime + " " + String.valueOf(curr_HOUR_OF_DAY);
        }
        if ( curr_MINUTE < 10 ) {
            curr_datetime = curr_datetime + ":0" + String.valueOf(curr_MINUTE);
        } else {
            curr_datetime = curr_datetime + ":" + String.valueOf(curr_MINUTE);
        }
        if ( curr_SECOND < 10 ) {
            curr_datetime = curr_datetime + ":0" + String.valueOf(curr_SECOND);
        } else {
            curr_datetime = curr_datetime + ":" + String.valueOf(curr_SECOND);
        }

        return curr_datetime ;

    }

    public static String toShortName(Address address) {
        String func_name = "toShortName";
        try {
            String out_str = "";
            if ( address.getAddressLine(0) != null ) {
                out_str = address.getAddressLine(0);
            }
            if ( address.getAddressLine(1) != null ) {
                out_str = out_str + " " + address.getAddressLine(1);
            }
            return out_str;

        } catch (Exception e) {
            // If reading the lines throws, the result becomes the first non-empty of: feature
            // name, address lines joined by commas, locality, postal code, sub-admin area, admin
            // area, country name and country code, each passed through Strings.safeTrim.
            e.printStackTrace();

            StringBuilder out = new StringBuilder();
            Log.d(func_name, "toShortName");
            try {
                Log.d(func_name, "address.getFeatureName()=" + address.getFeatureName());
                out.append(Strings.safeTrim(address.getFeatureName()));
                Log.d(func_name, "address.getMaxAddressLineIndex()=" + address.getMaxAddressLineIndex());
                if (out.length() == 0) {
                    for (int i = 0; i < address.getMaxAddressLineIndex(); i++) {
                        Log.d(func_name, "address.getAddressLine(" + i + ")=" + address.getAddressLine(i));
                        if (out.length() > 0) {
                            out.append(",");
                        }
                        out.append(Strings.safeTrim(address.getAddressLine(i)));
                    }
                }
                if (out.length() == 0) {
                    // Locality is usually a city
                    Log.d(func_name, "address.getLocality()=" + address.getLocality());
                    out.append(Strings.safeTrim(address.getLocality()));
                }
                if (out.length() == 0) {
                    Log.d(func_name, "address.getPostalCode()=" + address.getPostalCode());
                    out.append(Strings.safeTrim(address.getPostalCode()));
                }
                if (out.length() == 0) {
                    Log.d(func_name, "address.getSubAdminArea()=" + address.getSubAdminArea());
                    out.append(Strings.safeTrim(address.getSubAdminArea()));
                }
                if (out.length() == 0) {
                    // AdminArea usually means state
                    Log.d(func_name, "address.getAdminArea()=" + address.getAdminArea());
                    out.append(Strings.safeTrim(address.getAdminArea()));
                }
                if (out.length() == 0) {
                    Log.d(func_name, "address.getCountryName()=" + address.getCountryName());
                    out.append(Strings.safeTrim(address.getCountryName()));
                }
                if (out.length() == 0) {
                    // Country code is last resort
                    Log.d(func_name, "address.getCountryCode()=" + address.getCountryCode());
                    out.append(Strings.safeTrim(address.getCountryCode()));
                }
            } catch (Exception e2) {
                // An exception inside the fallback is printed, and whatever was built before it is
                // returned, which may be empty.
                e2.printStackTrace();
            }
            return (out.toString());

        }
    }

}
