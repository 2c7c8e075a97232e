/*
 * Describes one holder record and moves it between three forms: JSON from the server or
 * preferences, ContentValues for a database row, and the bean itself. The F_ constants serve as
 * both the JSON keys and the column names, so renaming one changes both formats at once. fromJson
 * reads the keys that are present, toJson writes them back for saveToPrefs under a fixed key, and
 * getContentValues builds the row. Not every field takes every path: isPlayswitch is only read
 * from JSON, and isHashead appears in none of the three.
 */
package com.brasavel.capsule.bean.json;

import android.content.ContentValues;
import android.content.Context;

import com.brasavel.capsule.bean.BaseBean;
import com.brasavel.capsule.utils.PrefsWrapper;

import org.json.JSONObject;

/**
 * Serializable through BaseBean; the serialVersionUID below fixes its stream identity.
 */
public class HolderBean extends BaseBean {
    /**
     * getContentValues never puts this key, so the row id is not set through this bean.
     */
    public static final String F_ID = "_id";
    public static final String F_HOLDER_ID = "holderId";
    public static final String F_FREQUENCY = "frequency";
    public static final String F_HOLDER_NAME = "holderName";
    public static final String F_AVATAR = "avatar";
    public static final String F_MONITOR_ID = "monitorId";
    public static final String F_CHOOSE = "choose";
    public static final String F_SIM = "sim";
    public static final String F_ADMIN = "admin";
    public static final String F_IMEI = "imei";
    public static final String F_TYPE = "deviceType";
    public static final String F_SEX = "sex";
    public static final String F_RELATION = "relation";
    public static final String F_HEIGHT = "height";
    public static final String F_WEIGHT = "weight";
    public static final String F_GRADE = "grade";
    public static final String F_ISMOVEREMIND = "isMoveRemind";
    public static final String F_BIRTHAY = "birthday";
    public static final String F_STATICOPEN = "staticopen";
    public static final String F_STARTHOURS = "starthours";
    public static final String F_EDNHOURS = "endhours";

    public static final String REFRESH_HOLDER = "refresh_holder";
    /**
     * Kept fixed so serialized instances stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 5599126479062783752L;
    /**
     * Long ids: JSON reads them with getLong, and the row stores them as text.
     */
    private long holderId;
    private String holderName;
    private String avatar;
    private long monitorId;
    private int isAdmin;
    private int isHashead = 0;
    private int frequency;

    /**
     * Stored under the choose key in both JSON and the row.
     */
    private int select;
    private String sim;
    private String imei;
    private String deviceType;
    /**
     * Read and written under the key staticopen.
     */
    private String staticOpne;
    private String endHours;
    private String startHours;
    private String relation;//身份
    /**
     * Exposed as getSex/setSex and stored under the sex key.
     */
    private String gender;
    private String height;
    private String weight;
    private String grade;
    private String isMoveRemind;
    private String birthday;
    /**
     * Filled only by fromJson from the key isPlaySwitch, which has no F_ constant; toJson does not
     * write it, so a bean loaded by fromPrefs has 0.
     */
    private int isPlayswitch;

    public String getStaticOpne() {
        return staticOpne;
    }

    public void setStaticOpne(String staticOpne) {
        this.staticOpne = staticOpne;
    }

    public String getStartHours() {
        return startHours;
    }

    public void setStartHours(String startHours) {
        this.startHours = startHours;
    }

    public String getEndHours() {
        return endHours;
    }

    public void setEndHours(String endHours) {
        this.endHours = endHours;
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

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getSex() {
        return gender;
    }

    public void setSex(String gender) {
        this.gender = gender;
    }

    public int getIsPlayswitch() {
        return isPlayswitch;
    }

    public void setIsPlayswitch(int isPlayswitch) {
        this.isPlayswitch = isPlayswitch;
    }


    /**
     * Read and written under the deviceType key (F_TYPE).
     */
    public String getDevicetype() {
        return deviceType;
    }

    public void setDevicetype(String devicetype) {
        this.deviceType = devicetype;
    }

    public int getIsHashead() {
        return isHashead;
    }

    public void setIsHashead(int isHashead) {
        this.isHashead = isHashead;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getIsMoveRemind() {
        return isMoveRemind;
    }

    public void setIsMoveRemind(String isMoveRemind) {
        this.isMoveRemind = isMoveRemind;
    }

    public HolderBean() {
    }

    /**
     * holderId and monitorId are stored as decimal text, e.g. 42L becomes "42", while the int
     * fields go in as integers.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(F_HOLDER_ID, getHolderId() + "");
        cv.put(F_FREQUENCY, getFrequency());
        // These plain string fields are put even when null, which stores SQL NULL and would clear
        // the column on an update.
        cv.put(F_HOLDER_NAME, getHolderName());
        cv.put(F_AVATAR, getAvatar());
        cv.put(F_MONITOR_ID, getMonitorId() + "");
        cv.put(F_CHOOSE, getSelect());
        cv.put(F_SIM, getSim());
        cv.put(F_ADMIN, getIsAdmin());
        cv.put(F_IMEI, getImei());
        cv.put(F_TYPE, getDevicetype());
        cv.put(F_SEX, getSex());
        // The fields guarded from here on are put only when non-null, so an update leaves their
        // existing column values in place.
        if (getRelation() != null) {
            cv.put(F_RELATION, getRelation());
        }
        cv.put(F_HEIGHT, getHeight());
        cv.put(F_GRADE, getGrade());
        cv.put(F_WEIGHT, getWeight());
        if (getIsMoveRemind() != null) {
            cv.put(F_ISMOVEREMIND, getIsMoveRemind());
        }
        if (getBirthday() != null) {
            cv.put(F_BIRTHAY, getBirthday());
        }
        if (getStaticOpne() != null) {
            cv.put(F_STATICOPEN, getStaticOpne());
        }
        if (getStartHours() != null) {
            cv.put(F_STARTHOURS, getStartHours());
        }
        if (getEndHours() != null) {
            cv.put(F_EDNHOURS, getEndHours());
        }
        return cv;
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    public int getSelect() {
        return select;
    }

    public void setSelect(int select) {
        this.select = select;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getHolderName() {
        return holderName;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public long getHolderId() {
        return holderId;
    }

    public void setHolderId(long holderId) {
        this.holderId = holderId;
    }

    public long getMonitorId() {
        return monitorId;
    }

    public void setMonitorId(long monitorId) {
        this.monitorId = monitorId;
    }

    public String getSim() {
        return this.sim;
    }

    public void setSim(String sim) {
        this.sim = sim;
    }

    /**
     * Sets only fields whose keys are present; malformed JSON or a type mismatch is swallowed and
     * returns false, with fields read before it already changed.
     */
    public boolean fromJson(String json) {
        boolean result = false;
        try {
            if (null != json && 0 != json.length()) {
                // The JSONObject constructor throws on malformed text, which lands in the empty
                // catch before any field changes.
                JSONObject obj = new JSONObject(json);
                // With a key absent the field keeps its current value, so calling fromJson on a
                // populated bean merges rather than replaces.
                if (obj.has(F_HOLDER_ID)) {
                    setHolderId(obj.getLong(F_HOLDER_ID));
                }
                if (obj.has(F_FREQUENCY)) {
                    setFrequency(obj.getInt(F_FREQUENCY));
                }
                if (obj.has(F_HOLDER_NAME)) {
                    setHolderName(obj.getString(F_HOLDER_NAME));
                }
                if (obj.has(F_AVATAR)) {
                    setAvatar(obj.getString(F_AVATAR));
                }
                if (obj.has(F_MONITOR_ID)) {
                    setMonitorId(obj.getLong(F_MONITOR_ID));
                }
                if (obj.has(F_CHOOSE)) {
                    setSelect(obj.getInt(F_CHOOSE));
                }
                if (obj.has(F_SIM)) {
                    setSim(obj.getString(F_SIM));
                }
                if (obj.has(F_ADMIN)) {
                    setIsAdmin(obj.getInt(F_ADMIN));
                }
                // Literal key with a capital S, unlike the other keys, which come from the F_
                // constants.
                if (obj.has("isPlaySwitch")) {
                    setIsPlayswitch(obj.getInt("isPlaySwitch"));
                }
                if (obj.has(F_IMEI)) {
                    setImei(obj.getString(F_IMEI));
                }
                if (obj.has(F_TYPE)) {
                    setDevicetype(obj.getString(F_TYPE));
                }
                if (obj.has(F_SEX)) {
                    setSex(obj.getString(F_SEX));
                }
                if (obj.has(F_RELATION)) {
                    setRelation(obj.getString(F_RELATION));
                }
                if (obj.has(F_HEIGHT)) {
                    setHeight(obj.getString(F_HEIGHT));
                }
                if (obj.has(F_WEIGHT)) {
                    setWeight(obj.getString(F_WEIGHT));
                }
                if (obj.has(F_GRADE)) {
                    setGrade(obj.getString(F_GRADE));
                }
                if (obj.has(F_ISMOVEREMIND)) {
                    setIsMoveRemind(obj.getString(F_ISMOVEREMIND));
                }
                if (obj.has(F_BIRTHAY)) {
                    setBirthday(obj.getString(F_BIRTHAY));
                }
                if (obj.has(F_STATICOPEN)) {
                    setStaticOpne(obj.getString(F_STATICOPEN));
                }
                if (obj.has(F_STARTHOURS)) {
                    setStartHours(obj.getString(F_STARTHOURS));
                }
                if (obj.has(F_EDNHOURS)) {
                    setEndHours(obj.getString(F_EDNHOURS));
                }
                // Reached only when every present key parsed; true does not mean every field was
                // present.
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * A single holder is kept in preferences; the result of fromJson is ignored, so an unreadable
     * entry still yields a bean.
     */
    public static HolderBean fromPrefs(Context context) {
        PrefsWrapper wrapper = new PrefsWrapper(context);
        HolderBean data = new HolderBean();
        String str = wrapper.getString("ijkd79", true);
        data.fromJson(str);
        wrapper.close();
        return data;
    }

    /**
     * Overwrites the one stored holder and returns PrefsWrapper's result for the write.
     */
    public boolean saveToPrefs(Context context) {
        PrefsWrapper wrapper = new PrefsWrapper(context);
        boolean result = wrapper.setValue("ijkd79", toJson(), true);
        wrapper.close();
        return result;
    }

    /**
     * Null values drop their keys in org.json, so a later fromJson leaves those fields untouched;
     * isPlayswitch and isHashead are never written.
     */
    private String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(F_HOLDER_ID, getHolderId());
            obj.put(F_FREQUENCY, getFrequency());
            obj.put(F_HOLDER_NAME, getHolderName());
            obj.put(F_AVATAR, getAvatar());
            obj.put(F_MONITOR_ID, getMonitorId());
            obj.put(F_CHOOSE, getSelect());
            obj.put(F_SIM, getSim());
            obj.put(F_ADMIN, getIsAdmin());
            obj.put(F_IMEI, getImei());
            obj.put(F_TYPE, getDevicetype());
            obj.put(F_SEX, getSex());
            obj.put(F_RELATION, getRelation());
            obj.put(F_HEIGHT, getHeight());
            obj.put(F_GRADE, getGrade());
            obj.put(F_WEIGHT, getWeight());
            obj.put(F_ISMOVEREMIND, getIsMoveRemind());
            obj.put(F_BIRTHAY, getBirthday());
            obj.put(F_STATICOPEN, getStaticOpne());
            obj.put(F_STARTHOURS, getStartHours());
            obj.put(F_EDNHOURS, getEndHours());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The int and long fields are always present in the output, e.g. a holderId of 0 is
        // written as 0.
        return obj.toString();
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
}
