package com.brasavel.capsule.service.message;

import java.util.List;

/**
 * A response whose payload is a list.
 */
public class BaseListResponse<T> extends BaseResponse {

    private static final long serialVersionUID = -6468323541468283571L;

    private List<T> object;

    public List<T> getObject() {
        return object;
    }
}
