/*
 * Serializable request carrying two long identifiers, a monitor id and a holder id, each with a
 * getter and setter; both stay 0 until set.
 */
package com.brasavel.capsule.service.message;

import java.io.Serializable;

public class GetHolderDetailRequest implements Serializable {

    private static final long serialVersionUID = 3506468937874365406L;

    private long monitorId;

    private long holderId;

    public long getMonitorId() {
        return monitorId;
    }

    public void setMonitorId(long monitorId) {
        this.monitorId = monitorId;
    }

    public long getHolderId() {
        return holderId;
    }

    public void setHolderId(long holderId) {
        this.holderId = holderId;
    }
}
