/*
 * A read-only record of one safety zone: id, centre, radius, name, hour window, week text, address
 * and on/off flag. With no setters, fields keep their defaults unless filled by reflection.
 * barrierId is text here but a long in MessageDto, so moving it between the two needs parsing or
 * String.valueOf.
 */
package com.brasavel.capsule.bean.json;

/**
 * A safety zone of a holder. open 1 means switched on.
 */
public class SecurityZoneBean {

    private String barrierId;

    private double longitude;

    private double latitude;

    private double radius;

    private String railName;

    private String startHours;

    private String endHours;

    private String weekTime;

    private String address;

    private int open;

    public String getBarrierId() {
        return barrierId;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getRadius() {
        return radius;
    }

    public String getRailName() {
        return railName;
    }

    public String getStartHours() {
        return startHours;
    }

    public String getEndHours() {
        return endHours;
    }

    public String getWeekTime() {
        return weekTime;
    }

    public String getAddress() {
        return address;
    }

    public int getOpen() {
        return open;
    }
}
