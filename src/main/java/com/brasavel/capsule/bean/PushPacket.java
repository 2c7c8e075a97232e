/*
 * Carries one push message between Android components as a Parcelable. fromBundle fills it from
 * the cn.jpush.android.* extras of a received Bundle, copying title, message and alert into fields
 * and flattening the EXTRA JSON into a string-to-string property map. Subject and thread are not
 * fields but entries in that same map, which is created lazily on first access. writeToParcel and
 * readFromParcel move the same six values in the same order, so the two must change together.
 */
package com.brasavel.capsule.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.brasavel.capsule.utils.CommonUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PushPacket implements Parcelable {
    /**
     * Default for packetType; PACKET_PRESENCE is the only other value defined here.
     */
    public final static int PACKET_MESSAGE = 0;//消息
    public final static int PACKET_PRESENCE = 1;//通知
    /**
     * Lets Android rebuild packets from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<PushPacket> CREATOR = new Parcelable.Creator<PushPacket>() {
        public PushPacket createFromParcel(Parcel source) {
            return new PushPacket(source);
        }

        public PushPacket[] newArray(int size) {
            return new PushPacket[size];
        }
    };
    /**
     * Property-map key used by getSubject and setSubject.
     */
    private static final String Subject = "Subject";
    /**
     * Property-map key for the thread; inside this class the simple name Thread refers to this
     * constant, shadowing java.lang.Thread.
     */
    private static final String Thread = "Thread";
    private String noticeTitle; //通知数据
    private String noticeContent;
    private String from;
    private String to;       // 消息的收信人
    private int type;         // 消息类型
    private String data;
    private int packetType= PACKET_MESSAGE;

    /**
     * Null until getPropertys or setPropertys runs, and null again after readFromParcel if a null
     * map was written.
     */
    private HashMap<String, String> propertys; // 扩展属性

    public PushPacket() {
    }

    public PushPacket(int packetType) {
        super();
        this.packetType = packetType;
    }

    public PushPacket(Parcel source) {
        readFromParcel(source);
    }

    public int getPacketType() {
        return packetType;
    }

    public void setPacketType(int packetType) {
        this.packetType = packetType;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public void setNoticeContent(String noticeContent) {
        this.noticeContent = noticeContent;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSubject() {
        return getProperty(Subject);
    }

    public String getThread() {
        return getProperty(Thread);
    }

    /**
     * Returns the previous subject stored under the key, or null if there was none, as HashMap.put
     * does.
     */
    public String setSubject(String subject) {
        return getPropertys().put(Subject, subject);
    }

    public String setThread(String thread) {
        return getPropertys().put(Thread, thread);
    }

    /**
     * A live key-set view of the map: removing a name through it also removes that property.
     */
    public Collection<String> getPropertyNames() {
        return getPropertys().keySet();
    }

    public String getProperty(String name) {

        return getPropertys().get(name);
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Every accessor goes through here, so callers never see a null map, even after a Parcel
     * carried a null one.
     */
    protected  HashMap<String, String> getPropertys() {
        if (propertys == null) {
            propertys = new HashMap<String, String>();
        }
        return propertys;
    }

    public void setPropertys(HashMap<String, String> propertys) {
        this.propertys = propertys;
    }

    /**
     * Stores value.toString(), so a number 5 becomes "5"; a null value throws
     * NullPointerException.
     */
    public void setProperty(String name, Object value){
        getPropertys().put(name, value.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // noticeTitle and noticeContent are not written, so a packet rebuilt from a Parcel has
        // both null.
        dest.writeInt(packetType);
        dest.writeString(from);
        dest.writeString(to);
        dest.writeInt(type);
        dest.writeString(data);
        dest.writeSerializable(propertys);
    }

    @Override
    public String toString() {
        return "PushPacket{" +
                "packetType=" + packetType +
                ", noticeTitle='" + noticeTitle + '\'' +
                ", noticeContent='" + noticeContent + '\'' +
                ", from='" + from + '\'' +
                ", to='" + to + '\'' +
                ", type=" + type +
                ", data='" + data + '\'' +
                ", propertys=" + propertys +
                '}';
    }

    public void readFromParcel(Parcel source) {
        // Reads in exactly the order writeToParcel wrote; any mismatch would shift every later
        // value.
        packetType = source.readInt();
        from = source.readString();
        to = source.readString();
        type = source.readInt();
        data = source.readString();
        propertys = (HashMap<String, String>) source.readSerializable();
    }

    /**
     * Builds a fresh packet, so packetType stays PACKET_MESSAGE.
     */
    public static PushPacket fromBundle(Bundle bundle){
        PushPacket pp = new PushPacket();
        pp.setNoticeTitle((String) bundle.get("cn.jpush.android.TITLE"));
        pp.setNoticeContent((String) bundle.get("cn.jpush.android.MESSAGE"));
        pp.setData((String) bundle.get("cn.jpush.android.ALERT"));
        String strExtra = (String) bundle.get("cn.jpush.android.EXTRA");
        // An absent or empty EXTRA leaves the property map untouched and still unallocated.
        if(strExtra!=null&&!strExtra.equals("")){
            Map<String, Object> map = CommonUtils.getMapForJson(strExtra);
            // Each entry goes through setProperty, so every value is stored as its toString()
            // text.
            for(String k : map.keySet()){
                pp.setProperty(k, map.get(k));
            }
        }
        return pp;
    }

}
