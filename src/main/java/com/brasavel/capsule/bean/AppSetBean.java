/*
 * Plain settings holder: four string fields and an int id, each reached only through its getter
 * and setter, with no parsing, validation or defaults beyond Java's null and 0.
 */
package com.brasavel.capsule.bean;

public class AppSetBean {
    private String app_isdisturb;
    private String app_disturb_time;
    private String forced_ring;
    private String remark;
    /**
     * Stays 0 until setId is called.
     */
    private int id;

    public String getApp_isdisturb() {
        return app_isdisturb;
    }

    public void setApp_isdisturb(String app_isdisturb) {
        this.app_isdisturb = app_isdisturb;
    }

    public String getApp_disturb_time() {
        return app_disturb_time;
    }

    public void setApp_disturb_time(String app_disturb_time) {
        this.app_disturb_time = app_disturb_time;
    }

    public String getForced_ring() {
        return forced_ring;
    }

    public void setForced_ring(String forced_ring) {
        this.forced_ring = forced_ring;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
