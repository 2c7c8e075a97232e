package com.brasavel.capsule.bean;

/**
 * A row of message_table: the message date and its type.
 */
public class AlertMsgBean {

    private String date;

    private int type;

    public String getdate() {
        return date;
    }

    public void setdate(String date) {
        this.date = date;
    }

    public int gettype() {
        return type;
    }

    public void settype(int type) {
        this.type = type;
    }
}
