package com.brasavel.capsule.bean.json;

import android.content.Context;

/**
 * An SOS number of a holder. origin "1" is the admin's own number, "2" a follower's; sort is its
 * slot.
 */
public class SOSNumberBean {

    private int familyNumberId;

    private String mobile;

    private String name;

    private String origin;

    private String sort;

    /**
     * The list saved for this holder in the "soslist" preferences, or "" when there is none.
     */
    public static String getFromSP(Context context, String holderId) {
        return context.getSharedPreferences("soslist", Context.MODE_PRIVATE).getString(holderId, "");
    }

    public int getFamilyNumberId() {
        return familyNumberId;
    }

    public void setFamilyNumberId(int familyNumberId) {
        this.familyNumberId = familyNumberId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}
