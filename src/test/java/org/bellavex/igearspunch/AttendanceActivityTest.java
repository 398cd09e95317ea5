/*
 * Drives AttendanceActivity against BackendStub from BackendTest. Each test seeds punch records
 * for staff01, opens the screen and idles the main looper so the status reply is applied, then
 * checks the button label, tvResult and the stored records. Location comes from Robolectric's
 * LocationManager shadow and, in the punch test, from a Geocoder shadow. The last tests call
 * GPSTracker, toShortName and getCurrentTime directly.
 */
package org.bellavex.igearspunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

public class AttendanceActivityTest extends BackendTest {

    @Before
    public void logIn() {
        // Matches the id used by every seed call; punches made on the screen land under this key
        // in backend.records.
        Globalvar.login_id = "staff01";
    }

    private static void idle() {
        // Replies from downloadJson are posted to the main looper; idling it runs them before the
        // assertions look.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(AttendanceActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private AttendanceActivity open() {
        // setup runs create, start and resume, so the status request is sent here, and idle then
        // applies its reply.
        AttendanceActivity activity = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void resumeShowsStatusAndLatestPunch() {
        // seed takes the in time, address, lat and lng, then the same four for out. The second
        // record has no out time, so as the latest it is an open punch: the button offers Check
        // out and tvResult shows its check-in.
        seed("staff01", "2026-12-16 09:01:00", "Old St", "1.0", "2.0", "2026-12-16 18:00:00", "Old St", "1.0", "2.0");
        seed("staff01", "2026-12-17 08:55:00", "1 Main St", "22.5", "114.25", "", "", "", "");
        AttendanceActivity activity = open();

        assertEquals("Check out", text(activity, R.id.btnAttendance));
        assertEquals("Check in\nTime: 2026-12-17 08:55:00\nAddress: 1 Main St\nCoordinate: 22.5, 114.25\n",
                text(activity, R.id.tvResult));
    }

    /** The device's geocoder: punch() makes its own Geocoder, so the address is set for all of them. */
    @Implements(Geocoder.class)
    public static class GeocoderWithAddress {
        /**
         * Static because every Geocoder the activity creates gets this shadow; set it before the
         * punch.
         */
        static List<Address> addresses;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    @Test
    @Config(shadows = GeocoderWithAddress.class)
    public void punchInThenOutWithPositionAndAddress() {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The shipped setting has gps_mode 1, so GPSTracker uses GPS; enabling that provider lets
        // canGetLocation succeed when the screen opens.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "1 Main St");
        address.setAddressLine(1, "Springfield");
        GeocoderWithAddress.addresses = Arrays.asList(address);
        AttendanceActivity activity = open();
        assertEquals("Check in", text(activity, R.id.btnAttendance));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5);
        fix.setLongitude(114.25);
        // Delivered to the listener that GPSTracker registered, so its location becomes 22.5,
        // 114.25 before the tap.
        shadowOf(manager).simulateLocation(fix);
        activity.findViewById(R.id.btnAttendance).performClick();
        idle();

        List<Map<String, String>> records = backend.records.get("staff01");
        assertEquals(1, records.size());
        Map<String, String> record = records.get(0);
        // The stored address is the first two address lines joined by a space, as toShortName
        // builds it.
        assertEquals("1 Main St Springfield", record.get("punch_in_address"));
        assertEquals("22.5", record.get("punch_in_lat"));
        assertEquals("114.25", record.get("punch_in_lng"));
        assertEquals("", record.get("punch_out_time"));
        assertEquals("Check out", text(activity, R.id.btnAttendance));
        assertEquals("Check in\nTime: " + record.get("punch_in_time") + "\nAddress: 1 Main St Springfield\nCoordinate: 22.5, 114.25\n",
                text(activity, R.id.tvResult));

        // The second tap closes the same record instead of adding one: the count stays 1 and the
        // out fields are filled.
        activity.findViewById(R.id.btnAttendance).performClick();
        idle();

        assertEquals(1, records.size());
        assertTrue(record.get("punch_out_time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("1 Main St Springfield", record.get("punch_out_address"));
        assertEquals("Check in", text(activity, R.id.btnAttendance));
        assertTrue(text(activity, R.id.tvResult).startsWith("Check out\nTime: " + record.get("punch_out_time")));
    }

    @Test
    public void noFixShowsErrorAndSendsNothing() {
        // No provider is enabled here, so there is no fix: the screen shows no_gps_error and no
        // request reaches the backend.
        AttendanceActivity activity = open();
        activity.findViewById(R.id.btnAttendance).performClick();
        idle();

        assertEquals(activity.getString(R.string.no_gps_error), text(activity, R.id.tvResult));
        assertNull(backend.records.get("staff01"));
    }

    @Test
    public void serverDownShowsNetworkProblemAndKeepsText() throws Exception {
        seed("staff01", "2026-12-17 08:55:00", "1 Main St", "22.5", "114.25", "", "", "", "");
        ActivityController<AttendanceActivity> controller = Robolectric.buildActivity(AttendanceActivity.class).setup();
        idle();
        String shown = text(controller.get(), R.id.tvResult);

        // With the backend stopped the punch fails: a network toast appears, while tvResult and
        // the button keep their values.
        backend.stop();
        controller.get().findViewById(R.id.btnAttendance).performClick();
        idle();

        assertEquals(controller.get().getString(R.string.network_problem), ShadowToast.getTextOfLatestToast());
        assertEquals(shown, text(controller.get(), R.id.tvResult));
        assertEquals("Check out", ((Button) controller.get().findViewById(R.id.btnAttendance)).getText().toString());

        // Back on the screen with the server up, the failed tap does not punch by itself.
        Map<String, List<Map<String, String>>> records = backend.records;
        // startBackend makes a new stub on a new port and points Globalvar at it, so the old
        // records are copied in to keep the same state.
        startBackend();
        backend.records.putAll(records);
        // Pause and resume fetch the status again; an unchanged tvResult shows that the failed
        // punch was not replayed.
        controller.pause().resume();
        idle();
        assertEquals(shown, text(controller.get(), R.id.tvResult));
    }

    @Test
    public void latestPunchWithoutCoordinatesDoesNotCrash() {
        // Empty lat and lng strings in the latest record must not throw when the screen shows that
        // record.
        seed("staff01", "2026-12-17 08:55:00", "1 Main St", "", "", "", "", "", "");
        AttendanceActivity activity = open();
        assertEquals("Check out", text(activity, R.id.btnAttendance));
    }

    @Test
    public void gpsModeSwitchChoosesTheProvider() {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(22.5);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // With gps_mode still 1 the tracker asks GPS, which is off, so it reports false even
        // though the network has a fix.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(new GPSTracker(app).canGetLocation());

        DataAdapter db = new DataAdapter(app);
        db.createDatabase();
        db.open("write");
        // After this update a new tracker picks the network provider, so canGetLocation is true
        // and the latitude is that provider's last known fix.
        db.updateSetting(false, false);
        db.close();
        GPSTracker network = new GPSTracker(app);
        assertTrue(network.canGetLocation());
        assertEquals(22.5, network.getLatitude(), 0);
    }

    @Test
    public void toShortNameJoinsTheFirstTwoLines() {
        Address address = new Address(Locale.US);
        // An address with no lines and a null address both give an empty string, and any third
        // line is ignored.
        assertEquals("", AttendanceActivity.toShortName(address));
        address.setAddressLine(0, "1 Main St");
        assertEquals("1 Main St", AttendanceActivity.toShortName(address));
        address.setAddressLine(1, "Springfield");
        address.setAddressLine(2, "USA");
        assertEquals("1 Main St Springfield", AttendanceActivity.toShortName(address));
        assertEquals("", AttendanceActivity.toShortName(null));
    }

    @Test
    public void currentTimeIsZeroPadded() {
        AttendanceActivity activity = open();
        // Taken just before and after the call, so the check holds even if the second ticks over
        // meanwhile; the pattern also demands two-digit fields.
        String before = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String now = activity.getCurrentTime();
        String after = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        assertTrue(now.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(now.equals(before) || now.equals(after));
    }
}
