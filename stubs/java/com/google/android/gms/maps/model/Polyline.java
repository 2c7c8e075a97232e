// Stand-in for Google Play services' com.google.android.gms.maps.model.Polyline: a line on a
// GoogleMap through the points of its options.
package com.google.android.gms.maps.model;

public final class Polyline {

    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }
}
