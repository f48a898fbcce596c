// Stand-in for AMap's com.amap.api.maps.Projection (see MapView.java): turns a point of the map
// view into the place under it, by the map's current camera.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

public class Projection {

    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point point) {
        return map.fromScreen(point);
    }
}
