/*
 * Runs RecordActivity against BackendStub. Records seeded for staff01 are listed newest first, and
 * each row shows times and addresses. Closed records also show late, early-leave and worked
 * durations, measured against the shift in Globalvar. Also checks that a failed refresh keeps the
 * current list, and how printDifference treats dates and negative spans.
 */
package org.bellavex.igearspunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class RecordActivityTest extends BackendTest {

    @Before
    public void logIn() {
        Globalvar.login_id = "staff01";
        // Only the times of day count, so the shift is 09:00 to 18:00 for every record, whatever
        // dates these strings carry.
        Globalvar.start_time = "2026-01-01 09:00:00";
        Globalvar.end_time = "2026-01-01 18:00:00";
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsRecordsNewestFirstWithLateEarlyAndWorked() {
        seed("staff01", "2026-12-16 09:20:00", "1 Main St", "22.5", "114.25", "2026-12-16 17:45:30", "2 Side Rd", "22.6", "114.3");
        // Seeded second but started later, this open record is row 0; with no out time its
        // colorColumn is hidden.
        seed("staff01", "2026-12-17 08:55:00", "1 Main St", "22.5", "114.25", "", "", "", "");
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) activity.findViewById(R.id.recordList);
        assertEquals("Records", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());

        View open = list.getAdapter().getView(0, null, list);
        assertEquals("2026-12-17 08:55:00", text(open, R.id.time_in));
        assertEquals(View.GONE, open.findViewById(R.id.colorColumn).getVisibility());

        View closed = list.getAdapter().getView(1, null, list);
        assertEquals("2026-12-16 09:20:00", text(closed, R.id.time_in));
        assertEquals("1 Main St", text(closed, R.id.location_in));
        assertEquals(View.VISIBLE, closed.findViewById(R.id.colorColumn).getVisibility());
        assertEquals("2026-12-16 17:45:30", text(closed, R.id.time_out));
        assertEquals("2 Side Rd", text(closed, R.id.location_out));
        // Late is 09:20:00 minus 09:00 = 20 min. Early leave is 18:00 minus 17:45:30 = 14 min 30
        // s, shown as 14. Worked is 17:45:30 minus 09:20:00 = 8 h 25 min 30 s, shown as 8hrs
        // 25mins.
        assertEquals("Late  0hrs 20mins", text(closed, R.id.late_time));
        assertEquals("Early leave  0hrs 14mins", text(closed, R.id.leave_early));
        assertEquals("Worked  8hrs 25mins", text(closed, R.id.working_hour));
    }

    @Test
    public void serverDownShowsNetworkProblemAndKeepsList() {
        seed("staff01", "2026-12-17 08:55:00", "1 Main St", "22.5", "114.25", "", "", "", "");
        ActivityController<RecordActivity> controller = Robolectric.buildActivity(RecordActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter shown = ((ListView) controller.get().findViewById(R.id.recordList)).getAdapter();

        backend.stop();
        // Pause and resume send a new records request; it fails, so a toast appears and the same
        // adapter object stays in place.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(controller.get().getString(R.string.network_problem), ShadowToast.getTextOfLatestToast());
        assertSame(shown, ((ListView) controller.get().findViewById(R.id.recordList)).getAdapter());
    }

    @Test
    public void printDifferenceComparesTimesOfDayAndFloorsNegativeToZero() throws Exception {
        // Built without setup, so no lifecycle step runs and no request is sent; printDifference
        // needs neither.
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).get();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Only the time of day counts and seconds are dropped: 17:45:30 minus 09:00:00 on
        // different dates is 8 h 45 min 30 s, shown as 8hrs 45mins.
        assertEquals("8hrs 45mins", activity.printDifference(
                format.parse("2026-12-17 17:45:30"), format.parse("2020-01-01 09:00:00")));
        assertEquals("0hrs 0mins", activity.printDifference(
                format.parse("2026-12-17 08:50:00"), format.parse("2026-12-17 09:00:00")));
        // A negative difference, even one of 9 min 50 s, floors to 0hrs 0mins instead of showing a
        // sign.
        assertEquals("0hrs 0mins", activity.printDifference(
                format.parse("2026-12-17 08:50:10"), format.parse("2026-12-17 09:00:00")));
    }
}
