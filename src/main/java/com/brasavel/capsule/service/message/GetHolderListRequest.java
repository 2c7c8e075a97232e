/*
 * Serializable carrier of a single long. The id stays 0 until setMemberId is called, and the fixed
 * serialVersionUID keeps serialized forms compatible while the fields stay the same.
 */
package com.brasavel.capsule.service.message;

import java.io.Serializable;

/**
 * Carries the member id whose holders are requested.
 */
public class GetHolderListRequest implements Serializable {

    private static final long serialVersionUID = -5174633049318843209L;

    private long memberId;

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }
}
