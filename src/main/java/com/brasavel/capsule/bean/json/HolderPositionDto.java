/*
 * Holds one position of a holder's device and turns it into a row for the local position table.
 * Values come in through the setters, or by field name from a list answer. getContentValues then
 * maps each field to a column. Along the way it renames two of them, id to _id and nearbyPosition
 * to nearPositionCount, and stores the coordinates as text.
 */
package com.brasavel.capsule.bean.json;

import android.content.ContentValues;

/**
 * A position of a holder's device: from the position list answer and a row of the position
 * table. Dates read "yyyy-MM-dd HH:mm:ss"; locationMode "0" is GPS, "1" LBS or Wi-Fi.
 */
public class HolderPositionDto {

    private int id;

    private long holderId;

    private double longitude;

    private double latitude;

    private String date;

    private String station;

    private int electric;

    private int outrange;

    private String address;

    private String locationMode;

    private int nearbyPosition;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getHolderID() {
        return holderId;
    }

    public void setHolderID(long holderID) {
        this.holderId = holderID;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * station, outrange and nearbyPosition have setters only; their values leave this object only
     * through getContentValues.
     */
    public void setStation(String station) {
        this.station = station;
    }

    public int getElectric() {
        return electric;
    }

    public void setElectric(int electric) {
        this.electric = electric;
    }

    public void setOutrange(int outrange) {
        this.outrange = outrange;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLocationMode() {
        return locationMode;
    }

    public void setLocationMode(String locationMode) {
        this.locationMode = locationMode;
    }

    public void setNearbyPosition(int nearbyPosition) {
        this.nearbyPosition = nearbyPosition;
    }

    /**
     * Longitude and latitude are stored as String.valueOf of the doubles, the form
     * DBAdapter.isPositionExits looks them up by.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        // id is written as _id even when it was never set, in which case the value is 0.
        cv.put("_id", id);
        cv.put("holderId", holderId);
        // String.valueOf keeps Java's double text form: 113.25 becomes "113.25", but 0.0001
        // becomes "1.0E-4". Any lookup by coordinate therefore has to build its text the same way
        // to match.
        cv.put("longitude", String.valueOf(longitude));
        cv.put("latitude", String.valueOf(latitude));
        cv.put("date", date);
        cv.put("station", station);
        cv.put("electric", electric);
        cv.put("outrange", outrange);
        cv.put("address", address);
        cv.put("locationMode", locationMode);
        // The column name differs from the field name, so a query must use nearPositionCount.
        cv.put("nearPositionCount", nearbyPosition);
        return cv;
    }
}
