// Stand-in for AMap's com.amap.api.maps.AMap (see MapView.java): the state of one map: its camera
// (a centre and a zoom level on the Web Mercator plane, 256 px tiles), its markers, its click
// listeners and the my-location layer, which takes the device's last known location from the
// system's LocationManager and, unless the style only shows it, centres the camera on it once.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private static final double TILE_SIZE = 256;
    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 20f;

    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    /** Where the served SDK's camera starts too (Beijing), until moved. */
    private LatLng target = new LatLng(39.92421, 116.39786);
    private float zoom = 10f;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;

    AMap(MapView view) {
        this.view = view;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /** The markers whose place lies within the view, shown or hidden. */
    public final List<Marker> getMapScreenMarkers() {
        List<Marker> shown = new ArrayList<>();
        for (Marker marker : markers) {
            PointF p = toScreen(marker.getPosition());
            if (p.x >= 0 && p.y >= 0 && p.x <= view.getWidth() && p.y <= view.getHeight()) {
                shown.add(marker);
            }
        }
        return shown;
    }

    public final void clear() {
        markers.clear();
        view.invalidate();
    }

    /** Called by Marker.remove. */
    public void removeMarker(Marker marker) {
        markers.remove(marker);
        view.invalidate();
    }

    /** Called when a marker changes. */
    public void refresh() {
        view.invalidate();
    }

    public final void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        }
        view.invalidate();
    }

    /** Moves at once: the stand-in draws no frames in between. */
    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public final Projection getProjection() {
        return new Projection(this);
    }

    public final void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public final boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        Location location = getMyLocation();
        if (location != null && myLocationStyle.getMyLocationType() != MyLocationStyle.LOCATION_TYPE_SHOW) {
            target = new LatLng(location.getLatitude(), location.getLongitude());
            view.invalidate();
        }
    }

    /** The newest last known location of any enabled provider; null while the layer is off or none is known or allowed. */
    public final Location getMyLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    private double worldSize() {
        return TILE_SIZE * Math.pow(2, zoom);
    }

    private static double worldX(double lng, double world) {
        return (lng + 180) / 360 * world;
    }

    private static double worldY(double lat, double world) {
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }

    PointF toScreen(LatLng place) {
        double world = worldSize();
        double x = worldX(place.longitude, world) - worldX(target.longitude, world) + view.getWidth() / 2.0;
        double y = worldY(place.latitude, world) - worldY(target.latitude, world) + view.getHeight() / 2.0;
        return new PointF((float) x, (float) y);
    }

    LatLng fromScreen(Point point) {
        double world = worldSize();
        double x = worldX(target.longitude, world) + point.x - view.getWidth() / 2.0;
        double y = worldY(target.latitude, world) + point.y - view.getHeight() / 2.0;
        double lng = x / world * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
        return new LatLng(lat, lng);
    }

    /** Where a visible marker's icon lies on the view, its bottom centre on the marker's place; null when none shows. */
    private RectF iconRect(Marker marker) {
        Bitmap icon = marker.getIcon();
        if (!marker.isVisible() || icon == null) {
            return null;
        }
        PointF p = toScreen(marker.getPosition());
        return new RectF(p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), p.x + icon.getWidth() / 2f, p.y);
    }

    /** Each visible marker's icon. */
    void draw(Canvas canvas) {
        for (Marker marker : markers) {
            RectF rect = iconRect(marker);
            if (rect != null) {
                canvas.drawBitmap(marker.getIcon(), rect.left, rect.top, null);
            }
        }
    }

    /** A tap: the topmost visible marker whose icon is under it, else the map itself. */
    void tap(float x, float y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            RectF rect = iconRect(marker);
            if (rect != null && x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(marker);
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(fromScreen(new Point((int) x, (int) y)));
        }
    }
}
