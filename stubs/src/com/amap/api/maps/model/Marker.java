// Stand-in for AMap's com.amap.api.maps.model.Marker (see ../MapView.java): a marker that a map
// holds, at a place, with a title and an icon, shown or hidden.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

import com.amap.api.maps.AMap;

public final class Marker {

    private final AMap map;
    private final LatLng position;
    private final String title;
    private final Bitmap icon;
    private boolean visible = true;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon != null ? options.icon.bitmap : null;
    }

    public final LatLng getPosition() {
        return position;
    }

    public final String getTitle() {
        return title;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
        map.refresh();
    }

    public boolean isVisible() {
        return visible;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public final void remove() {
        map.removeMarker(this);
    }
}
