package com.dravevel.app.snvolunteers;

import android.os.Looper;

import com.amap.api.maps.model.Marker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

/** Lists the markers that are given a title on the UI thread, which map objects belong to. */
@Implements(Marker.class)
public class ShadowMarker {
    /**
     * Static and thread-safe, so it gathers the markers of every map, from any thread, across
     * tests.
     */
    static final List<Marker> titled = new CopyOnWriteArrayList<>();
    @RealObject Marker marker;
    String title;

    @Implementation
    protected void setTitle(String title) {
        this.title = title;
        // A title set off the UI thread is still kept, but its marker is not listed.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            titled.add(marker);
        }
    }

    @Implementation
    protected String getTitle() {
        return title;
    }
}
