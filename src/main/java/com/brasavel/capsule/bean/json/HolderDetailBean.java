/*
 * A read-only holder for one holder's details: its ids, profile texts, device identifiers, two
 * switches, the relation and the admin flag. There are no setters and no constructor, so every
 * field keeps its default (0, null or false) unless it is filled by reflection, as JSON parsing by
 * field name does.
 */
package com.brasavel.capsule.bean.json;

/**
 * Payload of holder/detail.json. admin is a JSON boolean.
 */
public class HolderDetailBean {

    private long holderId;

    private long monitorId;

    private String name;

    private String avatar;

    private String birthday;

    /**
     * An int here, while UpdateHolderDetailRequest carries frequency as text, so copying it across
     * needs String.valueOf; for example, 5 becomes "5".
     */
    private int frequency;

    private String gender;

    private String grade;

    private String height;

    private String weight;

    private String imei;

    private String sim;

    /**
     * The two switches have different types: isMoveRemind is text and isPlayswitch is an int, so
     * each must be compared in its own form.
     */
    private String isMoveRemind;

    private int isPlayswitch;

    private String relation;

    /**
     * When the answer has no admin value, this stays false.
     */
    private boolean admin;

    public long getHolderId() {
        return holderId;
    }

    public long getMonitorId() {
        return monitorId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getFrequency() {
        return frequency;
    }

    public String getGender() {
        return gender;
    }

    public String getGrade() {
        return grade;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getImei() {
        return imei;
    }

    public String getSim() {
        return sim;
    }

    public String getIsMoveRemind() {
        return isMoveRemind;
    }

    public int getIsPlayswitch() {
        return isPlayswitch;
    }

    public String getRelation() {
        return relation;
    }

    public boolean isAdmin() {
        return admin;
    }
}
