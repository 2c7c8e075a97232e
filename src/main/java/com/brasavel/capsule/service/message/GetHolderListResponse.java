/*
 * Response type binding BaseListResponse to HolderBean elements, adding only its own
 * serialVersionUID.
 */
package com.brasavel.capsule.service.message;

import com.brasavel.capsule.bean.json.HolderBean;

public class GetHolderListResponse extends BaseListResponse<HolderBean> {

    private static final long serialVersionUID = 529686510722938501L;
}
