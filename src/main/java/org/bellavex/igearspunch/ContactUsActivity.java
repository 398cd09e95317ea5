/*
 * Displays the static contact-us layout and logs its creation only when Globalvar.DEBUG is true.
 */
package org.bellavex.igearspunch;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class ContactUsActivity extends Activity {
    private String TAG = "ContactUsActivity";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us_layout);
        if (Globalvar.DEBUG) Log.d(TAG, TAG + " onCreate");
    }
}
