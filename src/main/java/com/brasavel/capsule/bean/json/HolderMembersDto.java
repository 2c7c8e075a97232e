package com.brasavel.capsule.bean.json;

/**
 * A member following a holder. isAdmin "1" marks the administrator.
 */
public class HolderMembersDto {

    private String isAdmin;

    private String mobile;

    private String holderName;

    public String getIsAdmin() {
        return isAdmin;
    }

    public String getMobile() {
        return mobile;
    }

    public String getHolderName() {
        return holderName;
    }
}
