/*
 * Declares three holder operations: get list, get detail and update detail. Each takes a callback
 * that receives the response as a String, plus a request message object describing the query or
 * update.
 */
package com.brasavel.capsule.support.http;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brasavel.capsule.service.message.GetHolderDetailRequest;
import com.brasavel.capsule.service.message.GetHolderListRequest;
import com.brasavel.capsule.service.message.UpdateHolderDetailRequest;

public interface ServiceApi {

	void getHolder(final RequestCallBack<String> callback,
			GetHolderListRequest request);

	void getHolderDetail(final RequestCallBack<String> callback,
			GetHolderDetailRequest request);

	void updateHolderDetail(final RequestCallBack<String> callback,
			UpdateHolderDetailRequest request);

}
