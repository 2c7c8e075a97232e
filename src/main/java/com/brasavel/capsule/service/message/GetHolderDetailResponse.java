/*
 * Response type that fixes BaseObjectResponse's payload type to HolderDetailBean and adds no
 * members.
 */
package com.brasavel.capsule.service.message;

import com.brasavel.capsule.bean.json.HolderDetailBean;

public class GetHolderDetailResponse extends BaseObjectResponse<HolderDetailBean> {
}
