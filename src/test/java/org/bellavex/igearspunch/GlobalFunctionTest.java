/*
 * Pins the two duration formatters: calWorkingHours takes full date-times, calTimeDiff takes times
 * of day.
 */
package org.bellavex.igearspunch;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobalFunctionTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void workingHoursSpanDaysAndDropTheSign() {
        // Seconds are dropped (06:30:59 still gives 30 mins), a span past midnight counts, and
        // reversed arguments give the same unsigned text.
        assertEquals("8 hours 30 mins", GlobalFunction.calWorkingHours(app, "2026-12-16 22:00:00", "2026-12-17 06:30:59"));
        assertEquals("8 hours 30 mins", GlobalFunction.calWorkingHours(app, "2026-12-17 06:30:00", "2026-12-16 22:00:00"));
        assertEquals("", GlobalFunction.calWorkingHours(app, "22:00", "2026-12-17 06:30:00"));
    }

    @Test
    public void timeDiffMarksNegativeDifferences() {
        assertEquals("8 hours 30 mins", GlobalFunction.calTimeDiff(app, "09:00:00", "17:30:00"));
        // calTimeDiff keeps the sign as a Negative- prefix; input that does not parse gives an
        // empty string in both methods.
        assertEquals("Negative-8 hours 30 mins", GlobalFunction.calTimeDiff(app, "17:30:00", "09:00:00"));
        assertEquals("", GlobalFunction.calTimeDiff(app, "9 am", "17:30:00"));
    }
}
