package com.brasavel.capsule.bean.json;

/**
 * Envelope of the API answers: {"code": "1", "message": "...", "object": ...}. Code "1" is
 * success.
 */
public class ReturnBean<T> {

    private String code;

    private String message;

    private T object;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getObject() {
        return object;
    }
}
