// Stand-in for Google Play services' com.google.android.gms.maps.model.Circle: a circle on a
// GoogleMap (radius in metres).
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Circle {

    private final GoogleMap map;
    private final CircleOptions options;
    private LatLng center;
    private double radius;

    /**
     * Public here; the Maps SDK hides it behind GoogleMap.addCircle.
     */
    public Circle(GoogleMap map, CircleOptions options) {
        this.map = map;
        this.options = options;
        center = options.center;
        radius = options.radius;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void remove() {
        map.remove(this);
    }
}
