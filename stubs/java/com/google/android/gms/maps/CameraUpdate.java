// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate: a camera move,
// either to a whole position or to a target (zoom NaN keeps the current zoom).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final CameraPosition position;
    private final LatLng target;
    private final float zoom;

    CameraUpdate(CameraPosition position, LatLng target, float zoom) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition current) {
        if (position != null) {
            return position;
        }
        return new CameraPosition(target, Float.isNaN(zoom) ? current.zoom : zoom,
                current.tilt, current.bearing);
    }
}
