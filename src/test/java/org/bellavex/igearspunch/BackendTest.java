package org.bellavex.igearspunch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.BackendStub;

/** Starts the backend stand-in on a free loopback port and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    protected BackendStub backend;

    /** Points the endpoint URLs at server, as Globalvar builds them from SERVER_HTTPS. */
    static void point(String server) {
        Globalvar.SERVER_HTTPS = server;
        Globalvar.JSON_MEMBER_LOGIN = server + "json_member_login.php?";
        Globalvar.JSON_RECORD_GET = server + "json_record_get.php?";
        Globalvar.JSON_RECORD_SAVE = server + "json_record_save.php?";
        Globalvar.JSON_PUNCH_STATUS = server + "json_punch_status.php?";
    }

    @Before
    public void startBackend() throws Exception {
        backend = new BackendStub(0);
        point("http://127.0.0.1:" + backend.port() + "/");
        // Each request runs as execute() is called; idling the main looper delivers the replies.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Adds a record to the stand-in, as its save endpoint stores one: in and out time, address, lat, lng. */
    protected void seed(String loginId, String... punch) {
        Map<String, String> record = new LinkedHashMap<>();
        record.put("pkey", String.valueOf(backend.records.size() + 1));
        String[] names = {"time", "address", "lat", "lng"};
        for (int i = 0; i < 8; i++) record.put((i < 4 ? "punch_in_" : "punch_out_") + names[i % 4], punch[i]);
        backend.records.computeIfAbsent(loginId, k -> new ArrayList<>()).add(record);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }
}
