package com.brasavel.capsule.bean;

import com.google.android.gms.maps.model.LatLng;

/**
 * One place suggestion for the search box: its name, district and location (null when the
 * suggestion has none).
 */
public class AutoCompeliteSearchData {

    private String name;

    private String district;

    private LatLng location;

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
