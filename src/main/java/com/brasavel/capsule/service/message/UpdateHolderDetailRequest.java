/*
 * A serializable set of holder fields for an update. Both ids and every text start unset: the ids
 * at 0 and the texts at null. Under the class's own rule, a field is therefore sent only after its
 * setter has given it a value. Every field has a plain getter and setter with no checks. The fixed
 * serialVersionUID keeps stored or passed instances readable while the field list stays the same.
 */
package com.brasavel.capsule.service.message;

import java.io.Serializable;

/**
 * The holder fields to change. Null texts and zero ids are left out of the request; avatar is the
 * path of a local picture to upload.
 */
public class UpdateHolderDetailRequest implements Serializable {

    private static final long serialVersionUID = 2270906431467003457L;

    /**
     * id and monitorId are separate longs. Leaving either at 0 keeps it out of the request, so 0
     * cannot be sent as a real id.
     */
    private long id;

    private long monitorId;

    private String name;

    private String birthday;

    private String gender;

    private String grade;

    private String height;

    private String weight;

    private String relation;

    /**
     * Text here, while HolderDetailBean reads frequency as an int. A value taken from there must
     * be converted first; for example, 30 becomes "30".
     */
    private String frequency;

    /**
     * Unlike the other texts, this holds a path on the device, so it must point to a readable
     * picture file.
     */
    private String avatar;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMonitorId() {
        return monitorId;
    }

    public void setMonitorId(long monitorId) {
        this.monitorId = monitorId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
