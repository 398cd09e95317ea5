/*
 * Runs LoginActivity against BackendStub: logIn opens the screen, types the id and password, taps
 * login and idles the main looper so the reply is applied. BackendStub accepts staff01 with
 * secret01. The other tests cover a rejected password, a stopped backend, the permission request,
 * the three navigation buttons and logout from AttendanceActivity.
 */
package org.bellavex.igearspunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends BackendTest {

    private LoginActivity logIn(String id, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etLoginId)).setText(id);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        // The login reply is delivered on the main looper; without idling, the assertions would
        // see the screen before onTaskCompleted has run.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void goodPasswordOpensPunchScreenWithGlobalsFilled() {
        LoginActivity activity = logIn("staff01", "secret01");

        // Success starts AttendanceActivity and finishes login; the Globalvar values are the
        // fields of BackendStub's reply for staff01.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AttendanceActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("1", Globalvar.pkey);
        assertEquals("staff01", Globalvar.login_id);
        assertEquals("Amy Chan", Globalvar.fullname);
        assertEquals("2026-01-01 09:00:00", Globalvar.start_time);
        assertEquals("2026-01-01 18:00:00", Globalvar.end_time);
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() {
        LoginActivity activity = logIn("staff01", "nope");

        // The dialog text is the server's msg field, shown unchanged.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("wrong login id or password",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
        // No activity starts and login stays open, so the user can try again.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void serverDownShowsNetworkProblem() {
        // The post fails, so onTaskCompleted gets an error; the expected network_problem toast
        // holds only while Globalvar.DEBUG is false.
        backend.stop();
        LoginActivity activity = logIn("staff01", "secret01");

        assertEquals(activity.getString(R.string.network_problem), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void asksForLocationPermission() {
        // With the permission denied, onCreate calls requestPermissions, which Robolectric records
        // as a started activity with ACTION_REQUEST_PERMISSIONS.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void buttonsOpenSettingsAboutAndContact() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        int[] buttons = {R.id.btnSetting, R.id.btnAbout, R.id.btnContact};
        Class<?>[] screens = {SettingActivity.class, AboutAppActivity.class, ContactUsActivity.class};
        // Each click starts one activity, and getNextStartedActivity consumes it, so each pass
        // sees only its own button's screen.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void logoutConfirmedClearsGlobalsAndReturnsToLogin() {
        logIn("staff01", "secret01");
        // Logging in first fills Globalvar, so the punch screen opens as a logged-in user.
        AttendanceActivity punch = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        punch.findViewById(R.id.toolbar_logout).performClick();
        // The negative button cancels logout, and the punch screen stays open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(punch.isFinishing());

        punch.findViewById(R.id.toolbar_logout).performClick();
        // Confirming clears the login globals to empty strings, finishes the punch screen and
        // starts LoginActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(punch.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(punch).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", Globalvar.login_id);
        assertEquals("", Globalvar.pkey);
        assertEquals("", Globalvar.start_time);
    }
}
