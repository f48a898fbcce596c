// Stand-in for AMap's com.amap.api.maps.model.MarkerOptions (see ../MapView.java): what a new
// marker is made of. Dragging and flat markers are not modelled (the stand-in map neither drags
// nor tilts).
package com.amap.api.maps.model;

public final class MarkerOptions {

    LatLng position;
    String title;
    BitmapDescriptor icon;

    public final MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public final MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public final MarkerOptions snippet(String snippet) {
        return this;
    }

    public final MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public final MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public final MarkerOptions setFlat(boolean flat) {
        return this;
    }
}
