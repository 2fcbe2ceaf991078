/*
 * Checks the three map screens through DartSide's calls. install adds fake packages so that
 * MapNaviUtils's checks pick the AMap URI, the Baidu URI, the chooser dialog or the refusal toast.
 * ShadowMarker.titled and ShadowAMap's stored listeners stand in for taps on markers and the map.
 * ShopServer serves either the stub file or a temporary JSON file. navigate taps text_trunto and
 * returns the activity intent that the tap started, if any.
 */
package com.dravevel.app.snvolunteers;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.amap.api.maps.model.LatLng;
import com.sun.net.httpserver.HttpServer;

import example.api.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map screens that MainActivity's calls start: signLocation, shopLocation, getAMapLocation. */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {
    /**
     * Has the same layout as the AMap URI that chooseMapApp builds. The three %s are the encoded
     * name, the latitude and the longitude.
     */
    static final String AMAP_NAVI = "androidamap://viewMap?sourceApplication=appname&poiname=%s&lat=%s&lon=%s&dev=1";
    final DartSide dart = new DartSide();
    HttpServer shops;

    @Before
    public void setUp() throws Exception {
        // The list is static, so markers from an earlier test would otherwise be counted.
        ShadowMarker.titled.clear();
        dart.launch();
    }

    @After
    public void tearDown() {
        if (shops != null) {
            shops.stop(0);
        }
    }

    /**
     * Registers each package with the shadow package manager so the installed-checks find it.
     */
    void install(String... packageNames) {
        for (String packageName : packageNames) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            shadowOf(dart.app.getPackageManager()).installPackage(info);
        }
    }

    /** Taps text_trunto; returns the intent that it started, if any. */
    Intent navigate() {
        dart.screen.findViewById(R.id.text_trunto).performClick();
        // Null when the tap showed a dialog or a toast instead of starting an app.
        return shadowOf(dart.app).getNextStartedActivity();
    }

    SignMapActivity signLocation() throws Exception {
        Map<String, String> place = new HashMap<>();
        place.put("lat", "30.657");
        place.put("lon", "104.066");
        place.put("address", "春熙路1号");
        assertEquals(true, dart.call("signLocation", place));
        return (SignMapActivity) dart.screen;
    }

    @Test
    public void signLocationMarksThePlaceAndNavigatesWithAMap() throws Exception {
        install("com.autonavi.minimap");
        SignMapActivity screen = signLocation();
        assertEquals("春熙路1号", ShadowMarker.titled.get(0).getTitle());
        assertEquals(30.657, ShadowMarker.titled.get(0).getPosition().latitude, 1e-6);
        // The latitude and longitude appear exactly as they were passed in the call, as 30.657 and
        // 104.066.
        assertEquals(String.format(AMAP_NAVI, Uri.encode("春熙路1号"), "30.657", "104.066"), navigate().getDataString());
        screen.findViewById(R.id.text_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void baiduAloneGetsBd09Coordinates() throws Exception {
        install("com.baidu.BaiduMap");
        signLocation();
        Matcher uri = Pattern.compile("baidumap://map/direction\\?destination=latlng:(.+),(.+)\\|name:" + Pattern.quote(Uri.encode("春熙路1号")) + "&mode=driving")
                .matcher(navigate().getDataString());
        assertTrue(uri.matches());
        // The conversion adds roughly 0.006 and 0.0065, so the URI holds about 30.663 and
        // 104.0725, within the 0.001 allowed.
        assertEquals(30.657 + 0.006, Double.parseDouble(uri.group(1)), 0.001);
        assertEquals(104.066 + 0.0065, Double.parseDouble(uri.group(2)), 0.001);
    }

    @Test
    public void bothAppsLetTheUserChoose() throws Exception {
        install("com.autonavi.minimap", "com.baidu.BaiduMap");
        signLocation();
        // With both apps installed, the tap only opens the chooser.
        assertNull(navigate());
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("高德地图", "百度地图"), Arrays.asList(shadowOf(chooser).getItems()));
        // Item 0 is 高德地图, which gives the same AMap URI as when it is the only app installed.
        shadowOf(chooser).clickOnItem(0);
        assertEquals(String.format(AMAP_NAVI, Uri.encode("春熙路1号"), "30.657", "104.066"), shadowOf(dart.app).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutAnAppOrAPlaceNavigationIsRefused() throws Exception {
        signLocation();
        assertNull(navigate());
        // With neither package installed, the tap shows a toast and starts nothing.
        assertEquals("未安装高德和百度地图", ShadowToast.getTextOfLatestToast());

        // A screen built without the call's extras has no place, so after onMapLoaded the tap is
        // refused for that reason instead.
        dart.screen = Robolectric.buildActivity(SignMapActivity.class).setup().get();
        ((SignMapActivity) dart.screen).onMapLoaded();
        assertNull(navigate());
        assertEquals("请选择一个地点", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the shop map, whose worker thread fetches the shops, until done says it has. */
    ShopMapActivity shopLocation(BooleanSupplier done) throws Exception {
        assertEquals(true, dart.call("shopLocation", null));
        // Polls at most 50 times, 100 ms apart, running the main looper each time so that results
        // the worker thread posted take effect.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (ShopMapActivity) dart.screen;
    }

    @Test
    public void shopLocationMarksTheServersShopAndNavigates() throws Exception {
        shops = ShopServer.start("stubs/shops.json");
        install("com.autonavi.minimap");
        // A single shop is chosen without a tap, which sets mylatlng.
        shopLocation(() -> ((ShopMapActivity) dart.screen).mylatlng != null);
        assertEquals(1, ShadowMarker.titled.size());
        assertEquals(String.format(AMAP_NAVI, Uri.encode("成都市锦江区春熙路1号"), "30.657", "104.066"), navigate().getDataString());
    }

    @Test
    public void severalShopsWaitForATap() throws Exception {
        File data = File.createTempFile("shops", ".json");
        // Two shops are listed, so neither is chosen until one is tapped.
        Files.write(data.toPath(), ("{\"6\":[{\"lat\":\"30.1\",\"lng\":\"104.1\",\"address\":\"一\"},"
                + "{\"lat\":\"30.2\",\"lng\":\"104.2\",\"address\":\"二\"}]}").getBytes("UTF-8"));
        shops = ShopServer.start(data.getPath());
        install("com.autonavi.minimap");
        shopLocation(() -> ShadowMarker.titled.size() == 2);
        assertEquals("二", ShadowMarker.titled.get(1).getTitle());
        // Both markers are shown, but no place is chosen yet, so the tap is refused.
        assertNull(navigate());
        assertEquals("请选择一个地点", ShadowToast.getTextOfLatestToast());
        // Tapping the second marker chooses shop 二 and its coordinates.
        ShadowAMap.markerClick.onMarkerClick(ShadowMarker.titled.get(1));
        assertEquals(String.format(AMAP_NAVI, Uri.encode("二"), "30.2", "104.2"), navigate().getDataString());
    }

    @Test
    public void serverDownLeavesTheMapEmpty() throws Exception {
        // No server was started, so the condition stays false and the loop runs all 50 rounds.
        shopLocation(() -> false);
        assertTrue(ShadowMarker.titled.isEmpty());
        assertNull(navigate());
        assertEquals("请选择一个地点", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getAMapLocationSendsTheDevicesPlace() throws Exception {
        shadowOf(dart.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        dart.gps = new double[]{30.66, 104.06};
        assertEquals(true, dart.call("getAMapLocation", null));
        MapActivity screen = (MapActivity) dart.screen;
        // Waits up to 30 simulated seconds for the fix to reach select.
        for (int i = 0; i < 30 && screen.mylatlng == null; i++) {
            dart.passTime(1);
        }
        // Cleared so that only what the tap sends is counted.
        dart.events.clear();
        navigate();
        assertEquals(1, dart.events.size());
        assertTrue(dart.events.get(0), dart.events.get(0).matches(
                "\\{\"type\":\"mapLocation\",\"status\":\"1\",\"lat\":\"30\\.6\\d*\",\"lng\":\"104\\.0\\d*\",\"address\":\".*\"}"));
        // sendLocation finishes the screen after sending.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void mapLocationNeedsAFixOrATap() throws Exception {
        dart.call("getAMapLocation", null);
        MapActivity screen = (MapActivity) dart.screen;
        // With neither a fix nor a tap, the tap is refused and nothing is sent.
        navigate();
        assertEquals("请选择一个地点", ShadowToast.getTextOfLatestToast());
        assertTrue(dart.events.isEmpty());

        // A map tap gives an empty address, so the event holds "address":"".
        ShadowAMap.mapClick.onMapClick(new LatLng(30.5, 104.5));
        assertEquals(30.5, screen.mMarker.getPosition().latitude, 1e-6);
        navigate();
        assertEquals(Arrays.asList("{\"type\":\"mapLocation\",\"status\":\"1\",\"lat\":\"30.5\",\"lng\":\"104.5\",\"address\":\"\"}"), dart.events);
    }
}
