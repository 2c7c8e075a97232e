/*
 * A mutable holder for one care log record: a long record id, an address, a path, and date and
 * time texts, plus a play flag. Each field goes through a plain accessor with no checks, so nulls
 * pass straight through. play can be set here but has no getter in this class.
 */
package com.brasavel.capsule.bean;

/**
 * A care log record: from the record list answer and from carelog_table.
 */
public class CareLogBean {

    /**
     * A long, so record ids beyond the int range keep their value.
     */
    private long recordId;

    private String address;

    private String path;

    private String date;

    private String time;

    private boolean play;

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getpath() {
        return path;
    }

    public void setpath(String path) {
        this.path = path;
    }

    public String getdate() {
        return date;
    }

    public void setdate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }
}
