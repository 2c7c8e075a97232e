/*
 * Holds the signed-in account's data and persists it as one JSON string in preferences through
 * PrefsWrapper under a fixed key. saveToPrefs serializes via toJson, and fromPrefs reads the
 * string back and applies it with fromJson; each opens a wrapper and closes it after its single
 * read or write. alias is not part of the JSON, so it never survives a save and reload.
 */
package com.brasavel.capsule.bean;

import android.content.Context;

import com.brasavel.capsule.utils.PrefsWrapper;

import org.json.JSONObject;

public class User {

    private int id;

    private int accountId;
    private String alias;

    private String mobile;
    private String password;

    private String nickName;


    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }


    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }


    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Overwrites only the fields whose keys are present; returns false for null or empty input or
     * when parsing throws, though fields set before the failure keep their new values.
     */
    public boolean fromJson(String json) {
        boolean result = false;
        try {
            if (null != json && 0 != json.length()) {
                JSONObject obj = new JSONObject(json);
                if (obj.has("accountId")) {
                    setAccountId(obj.getInt("accountId"));
                }
                if (obj.has("mobile")) {
                    setMobile(obj.getString("mobile"));
                }
                if (obj.has("password")) {
                    setPassword(obj.getString("password"));
                }
                // The JSON key is lowercase nickname, matching what toJson writes.
                if (obj.has("nickname")) {
                    setNickName(obj.getString("nickname"));
                }
                if (obj.has("id")) {
                    setId(obj.getInt("id"));
                }
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * The result of fromJson is ignored, so a missing or unparsable entry still returns a User
     * carrying whatever could be read, otherwise 0 and null.
     */
    public static User fromPrefs(Context context) {
        PrefsWrapper wrapper = new PrefsWrapper(context);
        User data = new User();
        String str = wrapper.getString("jiod23", true);
        data.fromJson(str);
        wrapper.close();
        return data;
    }

    public boolean saveToPrefs(Context context) {
        PrefsWrapper wrapper = new PrefsWrapper(context);
        boolean result = wrapper.setValue("jiod23", toJson(), true);
        wrapper.close();
        return result;
    }

    /**
     * org.json drops keys whose value is null, so a null mobile, password or nickname is simply
     * absent and a later fromJson leaves that field unchanged.
     */
    private String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("accountId", getAccountId());
            obj.put("mobile", getMobile());
            obj.put("password", getPassword());
            obj.put("nickname", getNickName());
            obj.put("id", getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
