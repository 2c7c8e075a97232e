/*
 * Builds and sends the app's HTTP calls to server endpoints named by ApiInt constants, and hands
 * each answer to a Callback wrapped in a StringCallback tagged with that constant. Most public
 * methods fill a parameter map and pass it to doRequest. doRequest starts from
 * createRequestParams, adds headers read from App's static fields, then puts the map into the
 * query string for GET or into the body for POST. oauth2TokenLogin1, SOSSet, getRecordList and
 * deleteRecord build their URL or RequestParams themselves and call getHttp().send directly, so
 * they skip some or all of those headers. No method returns the response; it reaches the caller
 * only through the Callback, and getRecord returns just its download handler.
 */
package com.brasavel.capsule.support.http;

import android.text.TextUtils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.brasavel.capsule.support.utils.Utility;
import com.brasavel.capsule.utils.App;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class SWHttpApi extends BaseApi {

	/**
	 * Sends the login POST with headers taken partly from the arguments and partly from App, and
	 * copies every map entry into the body. That includes timestamp, which also goes out as a
	 * header. The timestamp value must be a String or absent; any other type makes the cast throw
	 * ClassCastException before anything is sent. Unlike doRequest, app_id is added here even when
	 * empty, and File values are sent as their toString text.
	 */
	public static void oauth2TokenLogin1(final Callback callback,
			Map<String, Object> map, String version, String lang,
			String timezone) {
		// 请求头部
		RequestParams param = new RequestParams();
		//client_id	应用id
		param.addHeader("client_id", App.client_id);
		//version版本号
		param.addHeader("version", version);
		//Authorization授权信息（access_token）
		param.addHeader("Authorization", "Bearer " + App.Authorization);
		param.addHeader("lang", lang);
		param.addHeader("timezone", timezone);
		String timestamp = (String) map.get("timestamp");
		param.addHeader("timestamp", timestamp);
		//app_id应用唯一标识
		param.addHeader("app_id", App.appId);

		// Null values become empty strings, so every key in the map appears in the body.
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			param.addBodyParameter(entry.getKey(),
					entry.getValue() != null ? entry.getValue().toString() : "");
		}

		StringBuilder builder = new StringBuilder(ApiInt.getUrl(ApiInt.LOGIN_));
		// Only the keys are logged, so body values such as the password stay out of the log.
		LogUtils.e("body :" + map.keySet().toString());
		getHttp().send(HttpRequest.HttpMethod.POST, builder.toString(), param,
				new StringCallback(callback, ApiInt.LOGIN_));

		// These lines run after send has been called, so they describe a request already handed to
		// the client; the bearer token is masked.
		LogUtils.e("client_id  " + App.client_id);
		LogUtils.e("version  " + version);
		LogUtils.e("Authorization  Bearer ***");
		LogUtils.e("lang  " + lang);
		LogUtils.e("timezone  " + timezone);
		LogUtils.e("timestamp  " + timestamp);
		LogUtils.e("app_id  " + App.appId);
	}

	/**
	 * Starting point for doRequest's parameters: app_id is added only when App.appId is neither
	 * null nor empty, so an unset id leaves the header out instead of sending a blank one.
	 */
	protected static RequestParams createRequestParams() {
		RequestParams commonParams = new RequestParams();
		if (!TextUtils.isEmpty(App.appId)) {
			//app_id应用唯一标识
			commonParams.addHeader("app_id", App.appId);
		}
		return commonParams;
	}

	/**
	 * Builds a password-grant login and sends it through doRequest, so all values become POST body
	 * fields. The headers come from App, not from the version, lang and timezone arguments, which
	 * appear only in the body. grant_type, pushMode and packageName are fixed values.
	 */
	public static void oauth2TokenLogin2(final Callback callback, String client_id,
			String client_secret, String username, String password,
			String version, String lang, String timezone, String loginInfo) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("client_id", client_id);
		map.put("client_secret", client_secret);
		map.put("grant_type", "password");
		map.put("username", username);
		map.put("password", password);
		map.put("version", version);
		map.put("lang", lang);
		map.put("timezone", timezone);
		map.put("loginInfo", loginInfo);
		map.put("pushMode", "2");
		map.put("packageName", "com.it.capsule");

		doRequest(HttpRequest.HttpMethod.POST, ApiInt.LOGIN_, map, callback, null);
	}

	// GET 参数拼接到URL中（timestamp除外），POST 参数放入请求体
	private static void doRequest(HttpRequest.HttpMethod method, int what,
			Map<String, Object> map, Callback callback, Object args) {

		RequestParams param = createRequestParams();
		StringBuilder builder = new StringBuilder(ApiInt.getUrl(what));
		// mUrl stays the bare endpoint unless the GET branch rebuilds it, so POST requests and
		// empty maps go to this URL unchanged.
		String mUrl = builder.toString();

		param.addHeader("client_id", App.client_id);
		param.addHeader("version", App.version);
		param.addHeader("Authorization", "Bearer " + App.Authorization);
		param.addHeader("lang", App.lang);
		param.addHeader("timezone", App.timezone);
		// For GET, timestamp travels only as a header because the loop below skips it; a POST body
		// still carries it along with the other entries.
		String timestamp = (String) map.get("timestamp");
		param.addHeader("timestamp", timestamp);

		// An empty map skips every branch, so a request with any method is sent with only the
		// headers and no parameters.
		if (map != null && map.size() > 0) {

			if (method == HttpRequest.HttpMethod.GET) {
				boolean isSoFirst = true;
				// When the endpoint already ends with '?', the first parameter is joined with '&'
				// instead of another '?'.
				if (ApiInt.getUrl(what).toString().endsWith("?")) {
					isSoFirst = false;
				}

				// HashMap iteration order is unspecified, so the order of query parameters can
				// differ between maps. For example, endpoint 'a/b.json' with imei '12 3' becomes
				// 'a/b.json?imei=12+3'.
				for (Map.Entry<String, Object> entry : map.entrySet()) {
					String val = entry.getValue() != null ? entry.getValue()
							.toString() : "";
					if (!entry.getKey().equals("timestamp")) {
						if (isSoFirst) {
							builder.append(String.format("?%s=%s",
									encode(entry.getKey()), encode(val)));
							isSoFirst = false;
						} else {
							builder.append(String.format("&%s=%s",
									encode(entry.getKey()), encode(val)));
						}
					}
				}

				mUrl = builder.toString();

			} else if (method == HttpRequest.HttpMethod.POST) {

				for (Map.Entry<String, Object> entry : map.entrySet()) {

					// File values go in as file parts, which is how addHolderInfo uploads its
					// photo; all other values go in as text, with null sent as an empty string.
					if (entry.getValue() instanceof File) {
						param.addBodyParameter(entry.getKey(),
								(File) entry.getValue());
					} else {
						param.addBodyParameter(entry
								.getKey(),
								entry.getValue() != null ? entry
										.getValue().toString() : "");
					}
				}
			} else {
				// Reached only with a non-empty map and a method other than GET or POST. The
				// exception propagates to the caller and nothing is sent.
				throw new UnsupportedOperationException(
						"Unsupport method:" + mUrl);
			}

		}
		// what and args go to StringCallback together with the caller's callback, so the same tag
		// used to pick the URL reaches the response handling.
		getHttp().send(method, mUrl, param, new StringCallback(callback, what, args));
	}

	/**
	 * Percent-encodes in form style with UTF-8, so 'a b&c' becomes 'a+b%26c'. Java always supports
	 * UTF-8, so the catch, which would return the input unchanged, is not expected to run.
	 */
	private static String encode(String value) {
		try {
			value = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {

		}
		return value;
	}

	public static void initToken(final Callback callback, String memberId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("memberId", memberId);
		// appId and token are sent as empty strings in the body alongside memberId.
		map.put("appId", "");
		map.put("token", "");
		doRequest(HttpRequest.HttpMethod.POST, ApiInt.INIT_TOKEN, map, callback,
				null);

	}

	public static void register(final Callback callback, String cellPhone,
			String password, String code) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", cellPhone);
		map.put("password", password);
		map.put("code", code);
		// This builder is used only to log the endpoint; doRequest resolves the URL again on its
		// own.
		StringBuilder builder = new StringBuilder(ApiInt.getUrl(ApiInt.REGISTER));
		LogUtils.e("register url :" + builder.toString());
		doRequest(HttpRequest.HttpMethod.POST, ApiInt.REGISTER, map, callback, null);
	}

	public static void getCheckCode(final Callback callback, String cellPhone,
			int intentType) {
		Map<String, Object> realParams = new HashMap<String, Object>();

		realParams.put("mobile", cellPhone);
		// intentType is sent as decimal text, so 2 becomes type=2 in the query string.
		realParams.put("type", String.valueOf(intentType));
		StringBuilder builder = new StringBuilder(ApiInt.getUrl(ApiInt.GET_CHECK_CODE));
		LogUtils.e("getCheckCode url :" + builder.toString());
		doRequest(HttpRequest.HttpMethod.GET, ApiInt.GET_CHECK_CODE, realParams,
				callback, null);

	}

	/**
	 * Same request shape as getCheckCode, but keyed by email and sent to GET_GOOGLECHECK_CODE.
	 */
	public static void getGoogleCheckCode(final Callback callback,
			String email, int intentType) {
		Map<String, Object> realParams = new HashMap<String, Object>();
		realParams.put("email", email);
		realParams.put("type", String.valueOf(intentType));
		// 向服务器发送请求验证码
		doRequest(HttpRequest.HttpMethod.GET, ApiInt.GET_GOOGLECHECK_CODE, realParams,
				callback, null);
	}

	public static void getHolderList(final Callback callback, String memberId) {
		Map<String, Object> realParams = new HashMap<String, Object>();

		// String.valueOf returns a String argument as it is, except that null becomes the text
		// 'null'.
		realParams.put("memberId", String.valueOf(memberId));
		doRequest(HttpRequest.HttpMethod.GET, ApiInt.GET_HOLDER_LIST, realParams,
				callback, null);
	}

	/**
	 * startTime is sent as dept and endTime as dest.
	 */
	public static void getHolderPositionList(final Callback callback,
			String mobile, int holderId, String startTime, String endTime) {
		Map<String, Object> realParams = new HashMap<String, Object>();

		realParams.put("mobile", mobile);
		realParams.put("holderId", String.valueOf(holderId));
		realParams.put("dept", startTime);
		realParams.put("dest", endTime);

		doRequest(HttpRequest.HttpMethod.GET, ApiInt.GET_HOLDER_POSITION,
				realParams, callback, null);

	}

	/**
	 * Sends a GET keyed by the device id under imei; despite sharing a name with ApiInt.getUrl,
	 * this method only issues a request.
	 */
	public static void getUrl(final Callback callback, String id) {
		Map<String, Object> realParams = new HashMap<String, Object>();
		realParams.put("imei", id);
		doRequest(HttpRequest.HttpMethod.GET, ApiInt.GET_URL, realParams,
				callback, null);

	}

	public static void modifyPassword(final Callback callback, String phone,
			String newPassword, String code) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", phone);
		// The new password goes under newpass, with the verification code under code.
		map.put("newpass", newPassword);
		map.put("code", code);
		doRequest(HttpRequest.HttpMethod.POST, ApiInt.MODIFY_PASSWORD, map, callback,
				null);

	}

	public static void getFollowMember(Callback callback, String holderId) {
		Map<String, Object> realParams = new HashMap<String, Object>();
		realParams.put("holderId", holderId);

		doRequest(HttpRequest.HttpMethod.GET, ApiInt.GET_FOLLOW_MEMBER, realParams,
				callback, null);
	}

	public static void sendInvite(Callback callback, String holderId) {
		Map<String, Object> realParams = new HashMap<String, Object>();
		realParams.put("holderId", holderId);

		doRequest(HttpRequest.HttpMethod.GET, ApiInt.GET_FOLLOW_MEMBER, realParams,
				callback, null);

	}

	public static void boundDevice(Callback callback, String memberId,
			String deviceID, String code, String command, String sim) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("memberId", memberId);
		// deviceID is sent as imei; all five fields go into the POST body.
		map.put("imei", deviceID);
		map.put("code", code);
		map.put("command", command);
		map.put("sim", sim);
		doRequest(HttpRequest.HttpMethod.POST, ApiInt.BOUND_DEVICE, map, callback,
				null);

	}

	public static void addHolderInfo(Callback callback, String holderId,
			String name, String birthday, String gender, String relation,
			File photo, String height, String weight, String grade) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("holderId", holderId);
		map.put("name", name);
		map.put("relation", relation);
		map.put("gender", gender);
		map.put("birthday", birthday);
		// height and weight are left out of the body when null, while other null fields such as
		// grade are still sent as empty strings.
		if (height != null)
			map.put("height", height);
		if (weight != null)
			map.put("weight", weight);
		map.put("grade", grade);
		// A photo is added under file only when it is non-null, and doRequest then sends it as a
		// file part.
		if (photo != null) {
			map.put("file", photo);
		}

		doRequest(HttpRequest.HttpMethod.POST, ApiInt.ADD_HOLDER_INFO, map, callback,
				null);

	}

	/**
	 * 获取安全区
	 * */
	public static void getSecurityZone(Callback callback, String holderId,
			String memberId) {
		Map<String, Object> realParams = new HashMap<String, Object>();
		realParams.put("holderId", holderId);
		realParams.put("memberId", memberId);
		doRequest(HttpRequest.HttpMethod.GET, ApiInt.GET_SECURITY_ZONE, realParams,
				callback, null);
	}

	/**
	 * SOS设置
	 * */
	public static void SOSSet(Callback callback, String deviceId,
			String memberId, String holderId, String phone1, String phone2,
			String phone3) {
		// The parameters are appended to the URL through Utility.encodeUrl and no RequestParams
		// are passed, so none of doRequest's headers are attached. deviceId is sent as monitorId.
		Map<String, String> attrs = new HashMap<String, String>();
		attrs.put("monitorId", deviceId);
		attrs.put("memberId", memberId);
		attrs.put("holderId", holderId);

		// Joins the non-empty phone numbers with commas and skips null or empty ones. With phone1
		// empty, phone2 '111' and phone3 '222' the result is '111,222'; if all three are empty,
		// soses is empty.
		String content = "";
		if (phone1 != null && !phone1.equals("")) {
			content = phone1;
		}
		if (phone2 != null && !phone2.equals("")) {
			if (content.equals("")) {
				content = phone2;
			} else {
				content = content + "," + phone2;
			}
		}

		if (phone3 != null && !phone3.equals("")) {
			if (content.equals("")) {
				content = phone3;
			} else {
				content = content + "," + phone3;
			}
		}

		attrs.put("soses", content);

		StringBuilder builder = new StringBuilder(ApiInt.getUrl(ApiInt.SOS_SET));
		builder.append(Utility.encodeUrl(attrs));

		LogUtils.e("getUrl url :" + builder.toString());
		getHttp().send(HttpRequest.HttpMethod.POST, builder.toString(),
				new StringCallback(callback, ApiInt.SOS_SET));
	}

	/**
	 * 谷歌SOS设置
	 * */
	public static void GoogleSOSSet(Callback callback, String deviceId,
			String memberId, String holderId, String phone1, String phone2,
			String phone3) {
		Map<String, Object> attrs = new HashMap<String, Object>();
		attrs.put("monitorId", deviceId);
		attrs.put("memberId", memberId);
		attrs.put("holderId", holderId);

		// Unlike SOSSet, all three values are joined as they are, so 'a', '' and null give
		// 'a,,null'. The result goes into the POST body through doRequest, to the same SOS_SET
		// endpoint.
		attrs.put("soses", phone1 + "," + phone2 + "," + phone3);

		doRequest(HttpRequest.HttpMethod.POST, ApiInt.SOS_SET, attrs, callback,
				null);

	}

	// 轨迹回放
	public static void getRecordList(Callback callback, long memberId,
			long holderId, String date) {
		// Built by hand like SOSSet: the query comes from Utility.encodeUrl and no headers are
		// added, unlike getMsgList, which goes through doRequest.
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("date", date);

		StringBuilder builder = new StringBuilder(ApiInt.getUrl(ApiInt.GET_CARE_LOG));
		builder.append(Utility.encodeUrl(params));

		LogUtils.e("RecordList" + builder.toString());

		getHttp().send(HttpRequest.HttpMethod.GET, builder.toString(),
				new StringCallback(callback, ApiInt.GET_CARE_LOG));

	}

	// 历史记录
	public static void getMsgList(Callback callback, long memberId, long holderId,
			String date, int day) {
		Map<String, Object> realParams = new HashMap<String, Object>();

		realParams.put("memberId", String.valueOf(memberId));
		realParams.put("holderId", String.valueOf(holderId));
		realParams.put("date", date);
		// day is sent as decimal text, so 7 becomes day=7 in the query string.
		realParams.put("day", String.valueOf(day));

		doRequest(HttpRequest.HttpMethod.GET, ApiInt.GET_ALERT_MSG, realParams,
				callback, null);
	}

	// 删除历史记录
	public static void delMsgList(Callback callback, long id) {

		Map<String, Object> map = new HashMap<String, Object>();
		// The message id is sent as decimal text under messageId.
		map.put("messageId", String.valueOf(id));

		doRequest(HttpRequest.HttpMethod.POST, ApiInt.DEL_SYSMSG, map,
				callback, null);
	}

	// 录音回放
	public static HttpHandler<File> getRecord(final Callback callback,
			String url, String serverPath) {

		LogUtils.e("getRecordFile" + serverPath);

		// Delegates to FileApi.downloadFile and returns its handler, so the caller keeps a
		// reference to the running download; serverPath is logged first.
		return FileApi.downloadFile(callback, url, serverPath);

	}

	// 删除录音
	public static void deleteRecord(Callback callback, int recordId) {

		// Sends a recordId field to record/delete.json, without the common headers.
		RequestParams params = new RequestParams();
		params.addBodyParameter("recordId", "" + recordId);

		StringBuilder builder = new StringBuilder(ApiInt.getUrl(ApiInt.DELETE_RECORD));
		LogUtils.e("delete record" + builder.toString());

		getHttp().send(HttpRequest.HttpMethod.POST, builder.toString(), params,
				new StringCallback(callback, ApiInt.DELETE_RECORD));
	}

	/**
	 * 设置安全区
	 * */
	public static void setSecurityZone(Callback callback, String holderId,
			String memberId, String latitude, String longitude, String address,
			String radius, String name, String day, String start, String end) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("holderId", holderId);
		map.put("memberId", memberId);
		map.put("latitude", latitude);
		map.put("address", address);
		map.put("radius", radius);
		map.put("longitude", longitude);
		// name is sent as railName, day as weekTime, and start and end as startHours and endHours.
		map.put("railName", name);

		map.put("weekTime", day);
		map.put("startHours", start);
		map.put("endHours", end);

		doRequest(HttpRequest.HttpMethod.POST, ApiInt.SET_SECURITY_ZONE, map, callback,
				null);

	}

	/**
	 * 编辑安全区
	 * */
	public static void editorSecurityZone(Callback callback, String holderId,
			String memberId, String latitude, String longitude, String address,
			String radius, String name, String day, String start, String end,
			String barrierId) {

		Map<String, Object> map = new HashMap<String, Object>();
		// Uses the same field names as setSecurityZone, plus barrierId to choose which zone is
		// changed.
		map.put("barrierId", barrierId);
		map.put("holderId", holderId);
		map.put("memberId", memberId);
		map.put("latitude", latitude);
		map.put("address", address);
		map.put("radius", radius);
		map.put("longitude", longitude);
		map.put("railName", name);

		map.put("weekTime", day);
		map.put("startHours", start);
		map.put("endHours", end);

		doRequest(HttpRequest.HttpMethod.POST, ApiInt.EDITOR_SECURITY_ZONE, map,
				callback, null);
	}

	/**
	 * 版本更新
	 * */
	public static void checkUpdate(Callback callback, int versionCode) {

		Map<String, Object> realParams = new HashMap<String, Object>();

		// The version query parameter carries versionCode, which is separate from the version
		// header that doRequest fills from App.version.
		realParams.put("version", String.valueOf(versionCode));

		doRequest(HttpRequest.HttpMethod.GET, ApiInt.CHECK_UPDATE, realParams, callback,
				null);

	}

	/**
	 * 设置上传频率
	 * */
	public static void setFrequency(Callback callback, String holderId,
			String monitorId, int frequency) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("holderId", holderId);
		map.put("monitorId", monitorId);
		// frequency is sent as decimal text in the POST body.
		map.put("frequency", String.valueOf(frequency));
		doRequest(HttpRequest.HttpMethod.POST, ApiInt.LOCATION_FREQ, map, callback,
				null);

	}

	/**
	 * 查询该手表是否有管理员
	 * */
	public static void hasAdmin(Callback callback, String imei) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Only the device imei is sent, as a POST body field.
		map.put("imei", imei);

		doRequest(HttpRequest.HttpMethod.POST, ApiInt.HAS_ADMIN, map, callback,
				null);

	}

	/**
	 * 申请成为该手表的普通使用者
	 * */
	public static void applyFollow(Callback callback, String memberId,
			String imei) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("memberId", memberId);
		map.put("imei", imei);

		doRequest(HttpRequest.HttpMethod.POST, ApiInt.APPLY_FOLLOW, map, callback,
				null);

	}

	/**
	 * 管理员同意申请
	 * */
	public static void agreeApply(Callback callback, String memberId,
			String imei, String messageId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("memberId", memberId);
		map.put("imei", imei);
		// messageId is sent with memberId and imei.
		map.put("messageId", messageId);

		doRequest(HttpRequest.HttpMethod.POST, ApiInt.AGREE_APPLY, map, callback,
				null);

	}

	/**
	 * 管理员拒绝申请
	 * */
	public static void refuseApply(Callback callback, String id) {

		Map<String, Object> map = new HashMap<String, Object>();
		// Only the message id is sent, under messageId.
		map.put("messageId", id);

		doRequest(HttpRequest.HttpMethod.POST, ApiInt.AGREE_REFUSE, map, callback,
				null);

	}

	/**
	 * 获取sos列表
	 * */
	public static void sosList(Callback callback, String holderId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("holderId", holderId);

		doRequest(HttpRequest.HttpMethod.POST, ApiInt.SOS_LIST, map, callback, null);

	}

	/**
	 * 设置是否启用安全区
	 * */
	public static void operateSecurityZone(Callback callback, String holderId,
			String barrierId, int isOpen) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("holderId", holderId);
		map.put("barrierId", barrierId);
		// isOpen is sent as its decimal text under open, so 1 becomes '1'.
		map.put("open", String.valueOf(isOpen));

		doRequest(HttpRequest.HttpMethod.POST, ApiInt.OPERATE_SECURITY_ZONE, map,
				callback, null);

	}

	/**
	 * 设置删除安全区
	 * */
	public static void delSecurityZone(Callback callback, String holderId,
			String memeberId, String secrityId) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("holderId", holderId);
		map.put("memberId", memeberId);
		// secrityId is sent as barrierId, and memeberId as memberId.
		map.put("barrierId", secrityId);

		doRequest(HttpRequest.HttpMethod.POST, ApiInt.DELETE_SECURITY_ZONE, map, callback,
				null);
	}

	/**
	 * 取消关注
	 * */
	public static void cancelFollow(Callback callback, String memberId,
			String holderId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("memberId", memberId);
		map.put("holderId", holderId);

		doRequest(HttpRequest.HttpMethod.POST, ApiInt.CANCEL_FOLLOW, map, callback,
				null);

	}

	/**
	 * 关注或邀请
	 * */
	public static void invitation(Callback callback, String phone,
			String holderId, String msg) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", phone);
		map.put("holderId", holderId);
		// phone is sent as mobile, with holderId and msg.
		map.put("msg", msg);

		doRequest(HttpRequest.HttpMethod.POST, ApiInt.INVITE_FOLLOW, map, callback, null);

	}

	/**
	 * 获取定位码
	 * */
	public static void getLocationCode(Callback callback, String id) {

		Map<String, Object> map = new HashMap<String, Object>();
		// id is sent as memberId.
		map.put("memberId", id);

		doRequest(HttpRequest.HttpMethod.POST, ApiInt.GET_LOCATION_CODE, map, callback,
				null);

	}

	/**
	 * 获取注册码
	 * */
	public static void getRegistCode(Callback callback, String imei) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("imei", imei);

		doRequest(HttpRequest.HttpMethod.POST, ApiInt.GET_REGIST_CODE, map, callback,
				null);

	}

	/**
	 * 解绑
	 * */
	public static void unBoundDevice(Callback callback, long holderId,
			String imei) {

		Map<String, Object> map = new HashMap<String, Object>();

		// holderId is converted from long to decimal text before it goes into the body.
		map.put("holderId", String.valueOf(holderId));
		map.put("imei", imei);

		doRequest(HttpRequest.HttpMethod.POST, ApiInt.UNBOUND_DEVICE, map, callback, null);

	}

	/**
	 * 反馈
	 * */
	public static void sFeedBack(Callback callback, String phone,
			String deviceId, String type, String problem, String system,
			String version, String model) {

		// The arguments map to server fields: type to suggestType, problem to suggestContext,
		// system to phoneSystem, version to systemVersion and model to phoneType.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", phone);
		map.put("imei", deviceId);
		map.put("suggestType", type);
		map.put("suggestContext", problem);
		map.put("phoneSystem", system);
		map.put("systemVersion", version);
		map.put("phoneType", model);

		doRequest(HttpRequest.HttpMethod.POST, ApiInt.FEEDBACK, map, callback, null);

	}

	/**
	 * 管理员取消关注
	 * */
	public static void admincancelAttention(Callback callback, String holderId,
			String mobile, String memberId) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", mobile);
		map.put("holderId", holderId);
		map.put("memberId", memberId);

		// mobile, holderId and memberId are all sent in the POST body.
		doRequest(HttpRequest.HttpMethod.POST, ApiInt.DEL_ATTENTION, map,
				callback, null);
	}

	public static void addSOSNumber(Callback callback, String holderId,
			String sosName, String sosPhone) {

		Map<String, Object> map = new HashMap<String, Object>();
		// sosName is sent as name and sosPhone as mobile.
		map.put("name", sosName);
		map.put("holderId", holderId);
		map.put("mobile", sosPhone);

		doRequest(HttpRequest.HttpMethod.POST, ApiInt.ADD_SOSNUMBER, map, callback, null);

	}

	public static void deleteSOSNumber(Callback callback, String familyNumberId) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("familyNumberId", familyNumberId);

		doRequest(HttpRequest.HttpMethod.POST, ApiInt.DEL_SOSNUMBER, map, callback,
				null);
	}

	public static void setSOSNumberIndex(Callback callback,
			String familyNumberId, int sort) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("familyNumberId", familyNumberId);
		// sort is sent as decimal text, so 3 becomes '3'.
		map.put("sort", "" + sort);

		doRequest(HttpRequest.HttpMethod.POST, ApiInt.SET_SOSNUMBERINDEX, map, callback,
				null);
	}

	public static void getSOSNumberList(Callback callback, String holderId) {

		Map<String, Object> realParams = new HashMap<String, Object>();
		realParams.put("holderId", holderId);
		// Sends holderId in the query string of a GET.
		doRequest(HttpRequest.HttpMethod.GET, ApiInt.GET_SOSNUMBERLIST, realParams,
				callback, null);

	}

	public static void getPushMessageList(Callback callback, long holderId,
			String startTime, String endTime, int first, int pageSize,
			String mobile) {
		// startTime is sent as dept, endTime as dest and pageSize as count.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("holderId", String.valueOf(holderId));
		map.put("dept", startTime);
		map.put("dest", endTime);
		map.put("first", String.valueOf(first));
		map.put("count", String.valueOf(pageSize));
		map.put("mobile", mobile);
		doRequest(HttpRequest.HttpMethod.POST, ApiInt.GET_PUSH_MESSAGE, map,
				callback, null);
	}

	public static void delPushMessage(Callback callback, String messageID) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Only the message id is sent, under messageId.
		map.put("messageId", messageID);
		doRequest(HttpRequest.HttpMethod.POST, ApiInt.DEL_PUSH_MESSAGE, map,
				callback, null);
	}

	public static void setMoveRemind(Callback callback, String holderId,
			String moveRemind) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("holderId", holderId);
		// moveRemind is passed through as given, with no checks on its value.
		map.put("moveRemind", moveRemind);
		doRequest(HttpRequest.HttpMethod.POST, ApiInt.SET_MOVE_REMIND, map, callback,
				null);

	}

	public static void setStaticOpen(Callback callback, String holderId,
			String staticOpen, String begin, String end) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("holderId", holderId);
		map.put("staticOpen", staticOpen);
		// begin and end are sent as startHours and endHours, the same field names the
		// security-zone calls use.
		map.put("startHours", begin);
		map.put("endHours", end);
		doRequest(HttpRequest.HttpMethod.POST, ApiInt.SET_STATIC_OPEN, map, callback,
				null);

	}
}
