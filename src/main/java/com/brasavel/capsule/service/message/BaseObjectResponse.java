package com.brasavel.capsule.service.message;

/**
 * A response whose payload is a single object.
 */
public class BaseObjectResponse<T> extends BaseResponse {

    private static final long serialVersionUID = 4188604520343436452L;

    private T object;

    public T getObject() {
        return object;
    }
}
