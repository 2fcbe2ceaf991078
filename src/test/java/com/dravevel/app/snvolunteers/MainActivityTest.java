/*
 * Checks MainActivity's channel calls with Robolectric through DartSide: the version reply, event
 * delivery, push settings applied at launch, location events, token registration and logout, and
 * moving the task back. eventSink is static, so it is reset before each test. Each test launches
 * the activity itself, because event delivery depends on whether Dart was listening first.
 */
package com.dravevel.app.snvolunteers;

import android.Manifest;
import android.content.SharedPreferences;

import com.tencent.android.tpush.XGPushConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    final DartSide dart = new DartSide();

    @Before
    public void setUp() {
        // The static sink would otherwise still hold the previous test's listener.
        MainActivity.eventSink = null;
    }

    @Test
    public void startsWithChannelsAndPushSettings() throws Exception {
        // Cleared first, so the assertion below shows that the launch itself sets the Mi push id.
        XGPushConfig.miPushAppId = null;
        dart.launch();
        assertEquals("1.0.0", dart.call("getCurrentVersion", null));
        MainActivity.sendMessage("hello");
        assertEquals(Collections.singletonList("hello"), dart.events);
        assertTrue(XGPushConfig.otherPush);
        assertTrue(XGPushConfig.huaweiDebug);
        assertEquals("MIPUSH_APP_ID", XGPushConfig.miPushAppId);
        assertEquals("MIPUSH_APP_KEY", XGPushConfig.miPushAppKey);
    }

    @Test
    public void nothingIsSentBeforeDartListens() throws Exception {
        // Sent while no sink exists, so it is dropped rather than queued; only "later" arrives.
        MainActivity.sendMessage("too early");
        dart.launch();
        MainActivity.sendMessage("later");
        assertEquals(Collections.singletonList("later"), dart.events);
    }

    @Test
    public void startLocationSendsTheFixUntilStopped() throws Exception {
        shadowOf(dart.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        dart.gps = new double[]{30.66, 104.06};
        dart.launch();
        // A second start replaces the first client, so one stop ends both.
        assertEquals(true, dart.call("startLocation", null));
        assertEquals(true, dart.call("startLocation", null));
        // Polls for up to 30 simulated seconds, stopping at the first event.
        for (int i = 0; i < 30 && dart.events.isEmpty(); i++) {
            dart.passTime(1);
        }
        String event = dart.events.get(0);
        // The pattern accepts any digits after 30.6 and 104.0, because the fix is sent as a
        // double's text.
        assertTrue(event, event.matches("\\{\"type\":\"location\",\"status\":\"location\",\"lat\":\"30\\.6\\d*\",\"lng\":\"104\\.0\\d*\",\"address\":\".*\"}"));
        assertEquals(true, dart.call("stopLocation", null));
        int sent = dart.events.size();
        // Six more seconds with GPS still reporting must add no events once location has stopped.
        dart.passTime(6);
        assertEquals(sent, dart.events.size());
    }

    @Test
    public void registerSendsTheTokenAndLogoutDropsTheBinding() throws Exception {
        dart.launch();
        // An empty phone gets no reply on the method channel; the failure arrives as a status-"0"
        // token event.
        assertEquals(DartSide.NO_REPLY, dart.call("register", Collections.singletonMap("phone", "")));
        assertEquals("{\"type\":\"token\",\"status\":\"0\",\"errCode\":\"-1\",\"msg\":\"account is empty\"}", dart.events.remove(0));

        dart.call("register", Collections.singletonMap("phone", "13800000000"));
        SharedPreferences push = dart.app.getSharedPreferences("tpush", 0);
        // The token sent to Dart is the one stored under "token" in the "tpush" preferences, and
        // the phone becomes the stored account.
        assertEquals(Collections.singletonList("{\"type\":\"token\",\"status\":\"1\",\"token\":\"" + push.getString("token", null) + "\"}"), dart.events);
        assertEquals("13800000000", push.getString("account", null));

        assertEquals(true, dart.call("logout", Collections.singletonMap("phone", "13800000000")));
        // Logout answers true and removes the stored account.
        assertNull(push.getString("account", null));
    }

    @Test
    public void backDesktopMovesTheTaskBack() throws Exception {
        dart.launch();
        assertFalse(shadowOf(dart.activity).isTaskMovedToBack());
        assertEquals(true, dart.call("backDesktop", null));
        assertTrue(shadowOf(dart.activity).isTaskMovedToBack());
    }
}
