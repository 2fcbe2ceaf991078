package com.dravevel.app.snvolunteers;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.amap.api.maps.AMap;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import example.api.ShopServer;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start's example: plays the Dart side of MainActivity's channels, and Android and the map's
 * renderer around the app. It launches the manifest's launcher activity, listens on the event
 * channel, sends the calls of the file -Dcalls names (a line each: the method, then its
 * arguments as JSON) and prints each reply, event and screen or service that a call started.
 * Each call lets two seconds pass, and the end ten more. -Dgps=lat,lng gives the device a GPS
 * fix. The shop server's stand-in serves stubs/shops.json meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public class DartSide {
    /**
     * These names must match MainActivity's channels, or no call or event gets through.
     */
    static final String METHOD_CHANNEL = "dar.flutter.io/method_channel_sn";
    static final String EVENT_CHANNEL = "dar.flutter.io/event_channel_sn";
    /**
     * A call keeps NO_REPLY when nothing answers within its two seconds.
     */
    static final Object NO_REPLY = "(no reply)";
    static final Object NOT_IMPLEMENTED = "(not implemented)";

    final Application app = RuntimeEnvironment.getApplication();
    final List<String> events = new ArrayList<>();
    MainActivity activity;
    Activity screen;
    Intent started;
    double[] gps;

    @Test
    public void run() throws Exception {
        HttpServer shops = ShopServer.start("stubs/shops.json");
        try {
            // Permissions are granted up front, so no call stops at a permission request.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (System.getProperty("gps") != null) {
                String[] latLng = System.getProperty("gps").split(",");
                gps = new double[]{Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1])};
            }
            launch();
            for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
                // Each line splits into the method and the rest; a blank line splits to [""] and
                // is skipped.
                String[] call = line.trim().split("\\s+", 2);
                if (call[0].isEmpty()) {
                    continue;
                }
                System.out.println("call: " + line.trim());
                // A line with only a method sends null arguments.
                System.out.println("reply: " + call(call[0], call.length > 1 ? new Gson().fromJson(call[1], Map.class) : null));
            }
            // Ten more seconds let late events, such as location fixes, arrive.
            passTime(10);
        } finally {
            shops.stop(0);
        }
    }

    /** Launches the manifest's launcher activity and listens on its event channel. */
    MainActivity launch() throws Exception {
        // The class is read from the manifest's launcher entry; the cast fails if that is not a
        // MainActivity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = (MainActivity) Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        activity.getFlutterView().listen(EVENT_CHANNEL, event -> {
            System.out.println("event: " + event);
            events.add((String) event);
        });
        return activity;
    }

    /** Lets seconds pass on the main looper; the device reports its GPS fix, if any, each second. */
    void passTime(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            if (gps != null) {
                // Each second brings a new fix with current times.
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(gps[0]);
                location.setLongitude(gps[1]);
                location.setAccuracy(5);
                location.setTime(System.currentTimeMillis());
                location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
            }
            // Idling the looper for one second also moves its clock, so delayed posts come due.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // AMap's location client answers from threads of its own.
            Thread.sleep(100);
        }
    }

    /** Sends one call, lets two seconds pass and brings up what it started; returns the reply. */
    @SuppressWarnings("unchecked")
    Object call(String method, Map<String, ?> arguments) throws Exception {
        // The array lets the anonymous Result write the reply.
        final Object[] reply = {NO_REPLY};
        activity.getFlutterView().invokeMethod(METHOD_CHANNEL, method, (Map<String, Object>) arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void notImplemented() {
                reply[0] = NOT_IMPLEMENTED;
            }
        });
        passTime(2);
        // Started services run here synchronously through their whole lifecycle; only
        // IntentServices are run.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            System.out.println("started service: " + intent.getComponent().getClassName());
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(service)) {
                Robolectric.buildIntentService(service.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + intent);
            // "started" keeps the last intent, including ones with no component, such as the
            // installer's.
            started = intent;
            if (intent.getComponent() != null) {
                screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
                // The map never loads in tests, so onMapLoaded is called by hand and screens that
                // wait for it go on.
                if (screen instanceof AMap.OnMapLoadedListener) {
                    ((AMap.OnMapLoadedListener) screen).onMapLoaded();
                }
            }
        }
        return reply[0];
    }
}
