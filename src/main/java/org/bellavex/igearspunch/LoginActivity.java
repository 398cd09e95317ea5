/*
 * Login runs in three steps: onCreate wires the four buttons to onClick and asks for location
 * permission if it is missing; login posts the two fields through downloadJson; onTaskCompleted
 * then reads the reply. If data.result is success, the reply fills the Globalvar login fields,
 * AttendanceActivity starts and this screen finishes. Any other outcome leaves the user here with
 * a toast or a dialog.
 */
package org.bellavex.igearspunch;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher: posts the login id and password, fills Globalvar's login fields from the reply and
 * opens the punch screen. Also the way to the settings, about and contact screens.
 */
public class LoginActivity extends AppCompatActivity implements downloadJson.OnTaskCompleted, View.OnClickListener {
    private Context mContext = this;
    private String TAG = "LoginActivity";
    private EditText etLoginId, etPassword;

    /**
     * Passed to downloadJson as the operation type and handed back in onTaskCompleted; this screen
     * sends only one kind of request, so the callback never checks it.
     */
    int LOGIN = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);

        etLoginId = findViewById(R.id.etLoginId);
        etPassword = findViewById(R.id.etPassword);
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.btnSetting).setOnClickListener(this);
        findViewById(R.id.btnAbout).setOnClickListener(this);
        findViewById(R.id.btnContact).setOnClickListener(this);

        // The punch needs the position.
        if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The permission result is not handled here; GPSTracker.canGetLocation checks the
            // permission again on every call, so a later grant still takes effect.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, SettingActivity.REQUEST_ID_MULTIPLE_PERMISSIONS);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                login();
                break;
            case R.id.btnSetting:
                startActivity(new Intent(mContext, SettingActivity.class));
                break;
            case R.id.btnAbout:
                startActivity(new Intent(mContext, AboutAppActivity.class));
                break;
            case R.id.btnContact:
                startActivity(new Intent(mContext, ContactUsActivity.class));
                break;
            default:
                break;
        }
    }

    public void login() {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("login_id", etLoginId.getText().toString()));
        params.add(new BasicNameValuePair("password", etPassword.getText().toString()));

        if (Globalvar.DEBUG) Log.d(TAG, "url=" + Globalvar.JSON_MEMBER_LOGIN);

        // The request runs asynchronously; its reply or exception comes back through
        // onTaskCompleted, with LOGIN as oper_type.
        downloadJson dl = new downloadJson(mContext, this, Globalvar.JSON_MEMBER_LOGIN, params, LOGIN);
        dl.execute();
    }

    @Override
    public void onTaskCompleted(JSONObject jsonObject, Exception error, int oper_type) {
        // A failed request arrives as error and jsonObject goes unused. With Globalvar.DEBUG set,
        // the exception text is shown; otherwise the generic network message appears. Either way
        // the screen stays as it was.
        if (error != null) {
            if (Globalvar.DEBUG) {
                Toast.makeText(LoginActivity.this, error.toString(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(LoginActivity.this, getResources().getString(R.string.network_problem), Toast.LENGTH_LONG).show();
            }
            return;
        }

        try {
            JSONObject data = jsonObject.getJSONObject("data");
            // The server wraps its answer in a data object; any result other than success is a
            // rejected login, and its msg text is shown unchanged in a dialog.
            if (!data.getString("result").equals("success")) {
                new AlertDialog.Builder(mContext).setTitle(R.string.app_name)
                        .setMessage(data.getString("msg")).setNeutralButton("OK", null).show();
                return;
            }
            // Every one of these keys must be present; a missing key throws JSONException before
            // the punch screen starts.
            Globalvar.pkey = data.getString("pkey");
            Globalvar.login_id = data.getString("login_id");
            Globalvar.fullname = data.getString("fullname");
            Globalvar.firstname = data.getString("firstname");
            Globalvar.lastname = data.getString("lastname");
            Globalvar.phone = data.getString("phone");
            Globalvar.start_time = data.getString("start_time");
            Globalvar.end_time = data.getString("end_time");

            startActivity(new Intent(mContext, AttendanceActivity.class));
            // Finishing takes login off the back stack; logout later starts LoginActivity again.
            finish();
        } catch (JSONException e) {
            // A malformed reply is only logged; the user sees nothing and stays on this screen.
            Log.v(TAG, e.getMessage());
        }
    }
}
