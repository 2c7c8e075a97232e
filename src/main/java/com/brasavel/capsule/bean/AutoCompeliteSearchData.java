package com.brasavel.capsule.bean;

/**
 * One place suggestion for the search box: its name and district.
 */
public class AutoCompeliteSearchData {

    private String name;

    private String district;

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
