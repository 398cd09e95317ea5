package org.bellavex.igearspunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ScreensTest extends BackendTest {

    @Test
    public void aboutShowsVersion() {
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        assertEquals("Version " + Globalvar.VERSIONNAME,
                ((TextView) about.findViewById(R.id.textView2)).getText().toString());
    }

    @Test
    public void contactShowsAddress() {
        Activity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        ViewGroup content = (ViewGroup) contact.findViewById(android.R.id.content);
        TextView text = (TextView) ((LinearLayout) content.getChildAt(0)).getChildAt(0);
        assertTrue(text.getText().toString().contains(Globalvar.infoemail));
    }

    @Test
    public void punchAndRecordScreensHoldBannerOnceShowBannerIsPassed() {
        Globalvar.show_banner = -1;
        for (Class<? extends Activity> screen : new Class[]{AttendanceActivity.class, RecordActivity.class}) {
            LinearLayout container = (LinearLayout) Robolectric.buildActivity(screen).setup().get().findViewById(R.id.container);
            AdView banner = (AdView) container.getChildAt(0);
            assertEquals(AdSize.BANNER, banner.getAdSize());
            assertEquals(Globalvar.ADMOB_BANNER, banner.getAdUnitId());
        }
        Globalvar.show_banner = 0;
        LinearLayout container = (LinearLayout) Robolectric.buildActivity(AttendanceActivity.class).setup().get().findViewById(R.id.container);
        assertEquals(0, container.getChildCount());
        Globalvar.show_banner = -1;
    }

    @Test
    public void trackersAreMadeOncePerName() {
        GoogleAnalyticsApp app = (GoogleAnalyticsApp) RuntimeEnvironment.getApplication();
        Tracker global = app.getTracker(GoogleAnalyticsApp.TrackerName.GLOBAL_TRACKER);
        assertSame(global, app.getTracker(GoogleAnalyticsApp.TrackerName.GLOBAL_TRACKER));
        assertNotSame(global, app.getTracker(GoogleAnalyticsApp.TrackerName.ECOMMERCE_TRACKER));
        assertNotSame(global, app.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER));
    }
}
