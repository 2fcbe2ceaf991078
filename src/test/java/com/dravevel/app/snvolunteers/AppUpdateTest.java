/*
 * Checks the "appUpdate" call end to end with Robolectric. A local HttpServer serves a fixed byte
 * array, and DartSide sends the call, runs any IntentService it started, and records the last
 * started activity. The three tests cover a granted storage permission leading to the download and
 * installer, the permission request and its answers, and a 404 leading to a toast with no
 * installer.
 */
package com.dravevel.app.snvolunteers;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    /**
     * The content is arbitrary; the test compares the downloaded file with it byte for byte.
     */
    static final byte[] APK = "PK new version".getBytes();
    final DartSide dart = new DartSide();
    HttpServer server;
    String url;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back into url below.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/app.apk", exchange -> {
            // Only /app.apk is served. Other paths such as /missing.apk get the server's 404,
            // which UpdateService treats as a failure.
            exchange.sendResponseHeaders(200, APK.length);
            exchange.getResponseBody().write(APK);
            exchange.close();
        });
        server.start();
        url = "http://localhost:" + server.getAddress().getPort();
        dart.launch();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void appUpdateDownloadsAndOpensTheInstaller() throws Exception {
        // With the permission already granted, no request is shown, so dart.call runs the service
        // itself.
        shadowOf(dart.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("true", dart.call("appUpdate", Collections.singletonMap("url", url + "/app.apk")));
        // The file name comes from the "app_name" extra, which the second test shows is
        // "snvolunteers".
        File apk = new File(Environment.getExternalStorageDirectory(), "snvolunteers.apk");
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        // DartSide keeps the last activity intent started during the call, which here is the
        // installer.
        Intent installer = dart.started;
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(apk), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, installer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void withoutStoragePermissionTheAnswerDecides() throws Exception {
        // Without the storage permission the call still answers true, but it asks for permissions
        // instead of starting the service.
        assertEquals("true", dart.call("appUpdate", Collections.singletonMap("url", url + "/app.apk")));
        ShadowActivity.PermissionsRequest request = shadowOf(dart.activity).getLastRequestedPermission();
        assertEquals(1003, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(request.requestedPermissions));

        // Storage is denied while location is granted: the toast appears and no service starts, so
        // only the first result decides.
        dart.activity.onRequestPermissionsResult(1003, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("请到应用设置里面打开授权", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(dart.app).getNextStartedService());

        // Granting storage alone is enough to start UpdateService with the name and URL as extras.
        dart.activity.onRequestPermissionsResult(1003, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        Intent service = shadowOf(dart.app).getNextStartedService();
        assertEquals("com.dravevel.app.snvolunteers.app.UpdateService", service.getComponent().getClassName());
        assertEquals("snvolunteers", service.getStringExtra("app_name"));
        assertEquals(url + "/app.apk", service.getStringExtra("updatepath"));
    }

    @Test
    public void aFailedDownloadOpensNothing() throws Exception {
        shadowOf(dart.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dart.call("appUpdate", Collections.singletonMap("url", url + "/missing.apk"));
        // The failure toast is posted to the main looper from the service, so the looper must run
        // before the toast can be read.
        ShadowLooper.idleMainLooper();
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        // No activity was started, so the installer was never opened.
        assertNull(dart.started);
    }
}
