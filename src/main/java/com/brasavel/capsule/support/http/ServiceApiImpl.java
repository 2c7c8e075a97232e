/*
 * Turns holder request messages into HTTP calls to the API host in App.REAL_API_HOST and sends
 * them through the shared client from BaseApi.getHttp(), which hands the string response to the
 * caller's RequestCallBack. The two read calls put their IDs in a query string on a GET. The
 * update sends only the fields that are set, as POST body parameters, plus an avatar file when a
 * path is given. No state is kept between calls.
 */
package com.brasavel.capsule.support.http;

import android.util.Log;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.brasavel.capsule.service.message.GetHolderDetailRequest;
import com.brasavel.capsule.service.message.GetHolderListRequest;
import com.brasavel.capsule.service.message.UpdateHolderDetailRequest;
import com.brasavel.capsule.support.utils.Utility;
import com.brasavel.capsule.utils.App;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ServiceApiImpl implements ServiceApi {

    private static final String TAG = ServiceApiImpl.class.getSimpleName();

    @Override
    public void getHolder(RequestCallBack<String> callBack, GetHolderListRequest request) {
        // The single parameter is URL-encoded by Utility.encodeUrl and appended after the '?'
        // already on the path, giving holder/list.json?memberId=...
        Map<String, String> param = new HashMap<String, String>();
        param.put("memberId", String.valueOf(request.getMemberId()));

        StringBuilder builder = new StringBuilder(App.REAL_API_HOST + "holder/list.json?");
        builder.append(Utility.encodeUrl(param));
        Log.d(TAG, builder.toString());
        BaseApi.getHttp().send(HttpRequest.HttpMethod.GET, builder.toString(), callBack);
    }

    @Override
    public void getHolderDetail(RequestCallBack<String> callBack, GetHolderDetailRequest request) {
        Map<String, String> param = new HashMap<String, String>();
        // Both IDs go into the query; HashMap iteration order is not fixed, so monitorId and
        // holderId may appear in either order.
        param.put("monitorId", String.valueOf(request.getMonitorId()));
        param.put("holderId", String.valueOf(request.getHolderId()));
        
        StringBuilder builder = new StringBuilder(App.REAL_API_HOST + "holder/detail.json?");
        builder.append(Utility.encodeUrl(param));
        Log.d(TAG, builder.toString());
        BaseApi.getHttp().send(HttpRequest.HttpMethod.GET, builder.toString(), callBack);
    }

    @Override
    public void updateHolderDetail(RequestCallBack<String> callBack, UpdateHolderDetailRequest request) {
        // Each field is added only when set, so unset fields are left out of the body rather than
        // sent empty; for the two numeric IDs 0 means unset, so an ID of 0 is never sent.
        RequestParams params = new RequestParams();
        if (request.getBirthday() != null) {
            params.addBodyParameter("birthday", request.getBirthday());
        }
        if (request.getGrade() != null) {
            params.addBodyParameter("grade", request.getGrade());
        }
        
        if (request.getHeight() != null) {
            params.addBodyParameter("height", request.getHeight());
        }
        
        if (request.getWeight() != null) {
            params.addBodyParameter("weight", request.getWeight());
        }
        
        if (request.getName() != null) {
            params.addBodyParameter("name", request.getName());
        }
        
        if (request.getId() != 0) {
            params.addBodyParameter("id", String.valueOf(request.getId()));
        }
        
        if (request.getMonitorId() != 0) {
            params.addBodyParameter("monitorId", String.valueOf(request.getMonitorId()));
        }
        
        if (request.getGender() != null) {
            params.addBodyParameter("gender", String.valueOf(request.getGender()));
        }
        
        if (request.getRelation() != null) {
            params.addBodyParameter("relation", String.valueOf(request.getRelation()));
        }
        
        if (request.getFrequency() != null) {
            params.addBodyParameter("freq", request.getFrequency());
        }
        
        // The avatar is a local file path: a null or empty path adds nothing, otherwise the file's
        // contents go up as 'file' and the path text itself as 'avatar'.
        if (request.getAvatar() != null && !request.getAvatar().equals("")) {
            params.addBodyParameter("file", new File(request.getAvatar()));
            params.addBodyParameter("avatar", request.getAvatar());
        }
        
        // Unlike the GET calls, the URL has no query string; all data travels in params.
        BaseApi.getHttp().send(HttpRequest.HttpMethod.POST, App.REAL_API_HOST + "holder/update.json", params, callBack);
    }

}
