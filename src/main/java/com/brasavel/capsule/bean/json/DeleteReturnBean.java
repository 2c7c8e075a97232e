package com.brasavel.capsule.bean.json;

/**
 * Answer of the delete requests; same envelope as ReturnBean.
 */
public class DeleteReturnBean<T> extends ReturnBean<T> {
}
