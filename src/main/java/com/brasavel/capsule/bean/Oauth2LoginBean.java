package com.brasavel.capsule.bean;

/**
 * Payload of the oauth2/accessToken answer. Gson fills the fields by their names.
 */
public class Oauth2LoginBean {

    private String access_token;

    private long memberId;

    private String alias;

    private String mobile;

    public String getAccess_token() {
        return access_token;
    }

    public long getMemberId() {
        return memberId;
    }

    public String getAlias() {
        return alias;
    }

    public String getMobile() {
        return mobile;
    }
}
