/*
 * Holds one system message with its place, zone, member and admin data, and maps it to a
 * system_msg row. Coordinates are always kept as text: the double setters convert with
 * String.valueOf, and the String setters store the value as given. getContentValues writes each
 * field under a column of the same name. PushMessageData overrides getContentValues for its own
 * table and reaches this mapping through getSystemValues.
 */
package com.brasavel.capsule.bean.json;

import android.content.ContentValues;

/**
 * A system message (type 4 follow request, 5 invitation) as kept in the system_msg table. state
 * is 0 pending, 1 accepted, -1 refused. PushMessageData extends it, so the message list answer
 * can be shown as either; latitude and longitude are kept as text for that reason.
 */
public class MessageDto {

    private int type;

    private String remark;

    private String address;

    /**
     * Kept as text; for example, setLongitude(22.5) stores "22.5", while setLongitude("22.50")
     * keeps "22.50" unchanged.
     */
    private String longitude;

    private String latitude;

    /**
     * radius and barrierId have setters only and are read back only through getContentValues.
     */
    private double radius;

    private long barrierId;

    private long memberId;

    private String date;

    /**
     * An Integer rather than an int, so a message with no state keeps null instead of 0.
     */
    private Integer state;

    private String imei;

    /**
     * A Long, so a message that has no server id yet keeps null.
     */
    private Long messageId;

    private long adminId;

    private String adminMobile;

    private String memberMobile;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * This overload converts the double, so callers holding a number and callers holding text both
     * end up with the same text field.
     */
    public void setLongitude(double longitude) {
        this.longitude = String.valueOf(longitude);
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = String.valueOf(latitude);
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setBarrierId(long barrierId) {
        this.barrierId = barrierId;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public Long getMessageId() {
        return messageId;
    }

    public void setMessageId(Long messageId) {
        this.messageId = messageId;
    }

    public long getAdminId() {
        return adminId;
    }

    public void setAdminId(long adminId) {
        this.adminId = adminId;
    }

    public String getAdminMobile() {
        return adminMobile;
    }

    public void setAdminMobile(String adminMobile) {
        this.adminMobile = adminMobile;
    }

    public String getMemberMobile() {
        return memberMobile;
    }

    public void setMemberMobile(String memberMobile) {
        this.memberMobile = memberMobile;
    }

    /**
     * A row of system_msg.
     */
    public ContentValues getContentValues() {
        // The row's column names match the field names one to one, so a field renamed here must
        // also be renamed in the system_msg table.
        ContentValues cv = new ContentValues();
        cv.put("type", type);
        cv.put("remark", remark);
        cv.put("address", address);
        cv.put("longitude", longitude);
        cv.put("latitude", latitude);
        // The primitive fields radius, barrierId, memberId and adminId are written as 0 when
        // unset, so a 0 there cannot be told apart from a real zero.
        cv.put("radius", radius);
        cv.put("barrierId", barrierId);
        cv.put("memberId", memberId);
        cv.put("date", date);
        // A null state or messageId is put as an SQL NULL, not as 0.
        cv.put("state", state);
        cv.put("imei", imei);
        cv.put("messageId", messageId);
        cv.put("adminId", adminId);
        cv.put("adminMobile", adminMobile);
        cv.put("memberMobile", memberMobile);
        return cv;
    }
}
