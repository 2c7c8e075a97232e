/*
 * Response type that adds nothing to BaseResponse but its own serialVersionUID.
 */
package com.brasavel.capsule.service.message;

public class UpdateHolderDetailResponse extends BaseResponse {

    private static final long serialVersionUID = 7155511188542914308L;

}
