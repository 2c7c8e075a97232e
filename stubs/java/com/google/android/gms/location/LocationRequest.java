// Stand-in for Google Play services' com.google.android.gms.location.LocationRequest: keeps the
// request's settings.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 3600000;
    private long fastestInterval = 600000;
    private int priority = 102; // balanced power, the default

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * There is no range check, unlike the real setters, which reject negative values.
     */
    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
