package com.brasavel.capsule.push;

import android.content.ContentValues;

import com.brasavel.capsule.bean.json.MessageDto;

/**
 * A message of a holder's device (12 position, 13 record, 14 SOS, 15 zone alarm, 17 fence, 20
 * motion) or a system message, from the message list answers, from a push, or from the
 * message_list and system_msg tables. Dates read "yyyy-MM-dd HH:mm:ss".
 */
public class PushMessageData extends MessageDto {

    private long holderId;

    private int isRead;

    private int ispush;

    private String datatime;

    private String timelong;

    private String name;

    private String sim;

    private String msg;

    private String tapeurl;

    public long getHolderId() {
        return holderId;
    }

    public void setHolderId(long holderId) {
        this.holderId = holderId;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setIspush(int ispush) {
        this.ispush = ispush;
    }

    public String getDatatime() {
        return datatime;
    }

    public void setDatatime(String datatime) {
        this.datatime = datatime;
    }

    public void setTimelong(String timelong) {
        this.timelong = timelong;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSim(String sim) {
        this.sim = sim;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTapeurl() {
        return tapeurl;
    }

    public void setTapeurl(String tapeurl) {
        this.tapeurl = tapeurl;
    }

    /**
     * A row of message_list: state goes to flag, tapeurl to url and msg to remark.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("holderId", holderId);
        cv.put("sim", sim);
        cv.put("name", name);
        cv.put("longitude", getLongitude());
        cv.put("latitude", getLatitude());
        cv.put("date", getDate());
        cv.put("timelong", timelong);
        cv.put("flag", getState());
        cv.put("isRead", isRead);
        cv.put("address", getAddress());
        cv.put("ispush", ispush);
        cv.put("url", tapeurl);
        cv.put("type", getType());
        cv.put("messageId", getMessageId());
        cv.put("remark", msg);
        return cv;
    }

    /**
     * A row of system_msg.
     */
    public ContentValues getSystemValues() {
        return super.getContentValues();
    }
}
