// Stand-in for AMap's com.amap.api.maps.model.MyLocationStyle (see ../MapView.java): how the
// my-location layer behaves. Type 0 only shows the location; any other type also centres the map
// on it.
package com.amap.api.maps.model;

public class MyLocationStyle {

    public static final int LOCATION_TYPE_SHOW = 0;

    private int myLocationType = 1;

    public MyLocationStyle myLocationType(int type) {
        myLocationType = type;
        return this;
    }

    /** The stand-in map reads the newest location at each getMyLocation, so no interval applies. */
    public MyLocationStyle interval(long interval) {
        return this;
    }

    public int getMyLocationType() {
        return myLocationType;
    }
}
