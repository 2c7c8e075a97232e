package com.brasavel.capsule.service.message;

import java.io.Serializable;

/**
 * Envelope of the holder service answers, the same as ReturnBean's: code "1" is success.
 */
public class BaseResponse implements Serializable {

    private static final long serialVersionUID = -2380914316658826426L;

    private String code;

    public boolean isSuccess() {
        return "1".equals(code);
    }
}
