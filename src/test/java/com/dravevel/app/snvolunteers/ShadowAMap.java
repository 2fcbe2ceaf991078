package com.dravevel.app.snvolunteers;

import com.amap.api.maps.AMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Keeps the map's tap listeners, so that a test can tap the map or a marker. */
@Implements(AMap.class)
public class ShadowAMap {
    /**
     * Static, so the listeners last set on any map stay here, across tests, until another map
     * replaces them.
     */
    static AMap.OnMarkerClickListener markerClick;
    static AMap.OnMapClickListener mapClick;

    @Implementation
    protected void setOnMarkerClickListener(AMap.OnMarkerClickListener listener) {
        markerClick = listener;
    }

    @Implementation
    protected void setOnMapClickListener(AMap.OnMapClickListener listener) {
        mapClick = listener;
    }
}
