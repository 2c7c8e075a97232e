/*
 * Maps each integer API key to two things: a full request URL, built by joining App.REAL_API_HOST
 * with a path, and a Gson Type for the expected JSON response. Both tables are static SparseArrays
 * filled in the static initializer. resetUrl rebuilds only the URL table, reading the host again
 * at call time. Callers look a key up with getUrl to send a request, and BaseApi's response
 * callback looks the same key up with getApiType to decide how to parse the body. DOWN_FILE is in
 * neither table, so both lookups return null for it.
 */
package com.brasavel.capsule.support.http;

import android.util.SparseArray;

import com.google.gson.reflect.TypeToken;
import com.brasavel.capsule.bean.CareLogBean;
import com.brasavel.capsule.bean.Oauth2LoginBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.bean.json.DeleteReturnBean;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.bean.json.HolderMembersDto;
import com.brasavel.capsule.bean.json.HolderPositionDto;
import com.brasavel.capsule.bean.json.LoginBean;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.bean.json.SOSNumberBean;
import com.brasavel.capsule.bean.json.SecurityZoneBean;
import com.brasavel.capsule.bean.json.UrlBean;
import com.brasavel.capsule.push.PushMessageData;
import com.brasavel.capsule.utils.App;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Used only through its static members. The int constants are the keys shared by request code and
 * response parsing, so a key's value, not where it is declared, is what links its URL to its Type.
 * A new endpoint needs an unused number and an entry in both tables; without a Type entry,
 * getApiType returns null and the body arrives unparsed.
 */
public class ApiInt {
	/**
	 * Keys fall in the 1xxx, 2xxx and 3xxx ranges, plus DOWN_FILE at 2. A SparseArray holds one
	 * value per key, so two constants with the same number would name a single entry. LOGIN_
	 * (1000) and LOGIN (1001) are separate keys with different paths and response types.
	 */
	public static final int LOGIN_ = 1000;
	/* app登录 */
	public static final int LOGIN = 1001;
	/* 注册 */
	public static final int REGISTER = 1002;
	/* 获取验证码 */
	public static final int GET_CHECK_CODE = 1003;
	/* 获取email验证码 */
	public static final int GET_GOOGLECHECK_CODE = 1025;
	/* 获取ip地址 */
	public static final int GET_URL = 1004;
	/* 修改密码 */
	public static final int MODIFY_PASSWORD = 1005;
	/* 获取亲友列表 */
	public static final int GET_FOLLOW_MEMBER = 1006;
	/* 绑定设备 */
	public static final int BOUND_DEVICE = 1007;
	/* 获取安全区域 */
	public static final int GET_SECURITY_ZONE = 1008;
	/* 设置ＳＯＳ */
	public static final int SOS_SET = 1009;
	/* 保存安全区域设置 */
	public static final int SET_SECURITY_ZONE = 1010;
	/* 检测新版本 */
	public static final int CHECK_UPDATE = 1011;
	/* 频率守护统一接口 */
	public static final int LOCATION_FREQ = 1012;
	/* 判断当前用户是管理员或亲友 */
	public static final int HAS_ADMIN = 1013;
	/* 申请亲友 */
	public static final int APPLY_FOLLOW = 1014;
	/* 同意亲友 */
	public static final int AGREE_APPLY = 1015;
	/* 查询ＳＯＳ设置 */
	public static final int SOS_LIST = 1016;
	/* 红黑区域操作 */
	public static final int OPERATE_SECURITY_ZONE = 1017;
	/* 删除安全区域 */
	public static final int DELETE_SECURITY_ZONE = 1018;
	/* 取消亲友关注 */
	public static final int CANCEL_FOLLOW = 1019;
	/* 拒绝亲友 */
	public static final int AGREE_REFUSE = 1020;
	/* 主动邀请亲友关注 */
	public static final int INVITE_FOLLOW = 1021;
	/* 生成邀请码 */
	public static final int GET_LOCATION_CODE = 1022;
	/* 生成注册Ble码 */
	public static final int GET_REGIST_CODE = 1023;
	/* 解绑设备 */
	public static final int UNBOUND_DEVICE = 1024;
	/* 增强定位 */
	public static final int ADD_HOLDER_INFO = 2003;
	/* 获取初始化接口 */
	public static final int INIT_TOKEN = 2004;
	/* 获取发现列表 */
	public static final int GET_HOLDER_LIST = 2001;
	/* 获取发现位置 */
	public static final int GET_HOLDER_POSITION = 2002;
	/* 获取动态列表 */
	public static final int GET_CARE_LOG = 3001;
	/* 获取系统信息 */
	public static final int GET_ALERT_MSG = 3002;
	/* 删除动态信息 */
	public static final int DELETE_RECORD = 3015;
	/* 删除系统消息 */
	public static final int DEL_SYSMSG = 3003;
	/* 添加反馈信息 */
	public static final int FEEDBACK = 3004;
	/* 删除亲友（管理员权限） */
	public static final int DEL_ATTENTION = 3005;
	/* 添加SOS呼救电话 */
	public static final int ADD_SOSNUMBER = 3006;
	/* 删除SOS呼救电话 */
	public static final int DEL_SOSNUMBER = 3007;
	/* 设置SOS名片顺序 */
	public static final int SET_SOSNUMBERINDEX = 3008;
	/* 查询SOS列表 */
	public static final int GET_SOSNUMBERLIST = 3009;
	/* 查询日志推送列表 */
	public static final int GET_PUSH_MESSAGE = 3010;
	/* 删除日志推送 */
	public static final int DEL_PUSH_MESSAGE = 3011;
	/* 编辑安全区 */
	public static final int EDITOR_SECURITY_ZONE = 3012;
	/* 设置自动黑区白区 */
	public static final int SET_MOVE_REMIND = 3013;
	/* 设置静逸状态 */
	public static final int SET_STATIC_OPEN = 3014;

	/* 获取文件 */
	public static final int DOWN_FILE = 2;

	/**
	 * Holds one URL per key. Each value is App.REAL_API_HOST as read when the entry was written,
	 * plus a relative path. Most paths end in '?', but LOGIN_, LOGIN, DELETE_RECORD, DEL_SYSMSG,
	 * FEEDBACK, DEL_ATTENTION, ADD_SOSNUMBER, DEL_SOSNUMBER and SET_SOSNUMBERINDEX do not, so code
	 * that appends a query string to these must add its own separator.
	 */
	private static SparseArray<String> mUrlMap = new SparseArray<String>();
	/**
	 * Holds one response Type per key. It is written only in the static initializer and resetUrl
	 * never changes it. Every key that has a URL also has a Type here, and BaseApi.StringCallback
	 * reads it through getApiType to turn the response string into a bean.
	 */
	private static SparseArray<Type> mClassMap = new SparseArray<Type>();

	/**
	 * Rewrites every URL entry from the current App.REAL_API_HOST. SparseArray.put replaces the
	 * value for an existing key, so no duplicates build up. For example, if the host value changes
	 * from H1 to H2, getUrl(LOGIN) returns H1 + "member/login.json" before this call and H2 +
	 * "member/login.json" after it. A URL string fetched before the call keeps the old host, and
	 * DOWN_FILE stays absent.
	 */
	public static void resetUrl() {
		// LOGIN_ points at an oauth2/accessToken path with no .json suffix and no trailing '?',
		// unlike the member/login.json entry for LOGIN.
		mUrlMap.put(LOGIN_, App.REAL_API_HOST + "oauth2/accessToken");
		/* app登录 */
		mUrlMap.put(LOGIN, App.REAL_API_HOST + "member/login.json");
		/* 注册 */
		mUrlMap.put(REGISTER, App.REAL_API_HOST + "member/regist.json?");
		/* 获取验证码 */
		mUrlMap.put(GET_CHECK_CODE, App.REAL_API_HOST + "common/msg.json?");
		/* 获取验证码email */
		mUrlMap.put(GET_GOOGLECHECK_CODE, App.REAL_API_HOST
				+ "common/email.json?");
		/* 获取ip地址 */
		mUrlMap.put(GET_URL, App.REAL_API_HOST + "server/get.json?");
		/* 修改密码 */
		mUrlMap.put(MODIFY_PASSWORD, App.REAL_API_HOST + "member/upass.json?");
		/* 获取亲友列表 */
		mUrlMap.put(GET_FOLLOW_MEMBER, App.REAL_API_HOST + "monitor/list.json?");
		/* 绑定设备 */
		mUrlMap.put(BOUND_DEVICE, App.REAL_API_HOST + "holder/bind.json?");
		/* 获取安全区域 */
		mUrlMap.put(GET_SECURITY_ZONE, App.REAL_API_HOST + "barrier/list.json?");
		/* 设置ＳＯＳ */
		mUrlMap.put(SOS_SET, App.REAL_API_HOST + "holder/sos.json?");
		/* 保存安全区域设置 */
		mUrlMap.put(SET_SECURITY_ZONE, App.REAL_API_HOST + "barrier/set.json?");
		/* 编辑安全区 */
		mUrlMap.put(EDITOR_SECURITY_ZONE, App.REAL_API_HOST
				+ "barrier/update.json?");
		/* 获取发现列表 */
		mUrlMap.put(GET_HOLDER_LIST, App.REAL_API_HOST + "holder/list.json?");
		/* 获取发现位置 */
		mUrlMap.put(GET_HOLDER_POSITION, App.REAL_API_HOST
				+ "position/list.json?");
		/* 检测新版本 */
		mUrlMap.put(CHECK_UPDATE, App.REAL_API_HOST
				+ "common/check_update.json?");
		/* 频率守护统一接口 */
		mUrlMap.put(LOCATION_FREQ, App.REAL_API_HOST
				+ "holder/frequency.json?");
		/* 判断当前用户是管理员或亲友 */
		mUrlMap.put(HAS_ADMIN, App.REAL_API_HOST + "monitor/is_admin.json?");
		/* 申请亲友 */
		mUrlMap.put(APPLY_FOLLOW, App.REAL_API_HOST + "monitor/apply.json?");
		/* 同意亲友 */
		mUrlMap.put(AGREE_APPLY, App.REAL_API_HOST + "monitor/accept.json?");
		/* 查询ＳＯＳ设置 */
		mUrlMap.put(SOS_LIST, App.REAL_API_HOST + "holder/sos_list.json?");
		/* 红黑区域操作 */
		mUrlMap.put(OPERATE_SECURITY_ZONE, App.REAL_API_HOST
				+ "barrier/operate.json?");
		/* 删除安全区域 */
		mUrlMap.put(DELETE_SECURITY_ZONE, App.REAL_API_HOST
				+ "barrier/delete.json?");
		/* 取消亲友关注 */
		mUrlMap.put(CANCEL_FOLLOW, App.REAL_API_HOST
				+ "monitor/cancelAttention.json?");
		/* 拒绝亲友 */
		mUrlMap.put(AGREE_REFUSE, App.REAL_API_HOST + "monitor/refuse.json?");
		/* 主动邀请亲友关注 */
		mUrlMap.put(INVITE_FOLLOW, App.REAL_API_HOST
				+ "monitor/invitation.json?");
		/* 生成邀请码 */
		mUrlMap.put(GET_LOCATION_CODE, App.REAL_API_HOST
				+ "member/genLocationCode.json?");
		/* 生成注册Ble码 */
		mUrlMap.put(GET_REGIST_CODE, App.REAL_API_HOST
				+ "holder/genRegistCode.json?");
		/* 解绑设备 */
		mUrlMap.put(UNBOUND_DEVICE, App.REAL_API_HOST + "holder/unbound.json?");
		/* 增强定位 */
		mUrlMap.put(ADD_HOLDER_INFO, App.REAL_API_HOST + "holder/improve.json?");
		/* 获取初始化接口 */
		mUrlMap.put(INIT_TOKEN, App.REAL_API_HOST + "member/iosInit.json?");
		/* 获取动态信息 */
		mUrlMap.put(GET_CARE_LOG, App.REAL_API_HOST + "record/list.json?");
		/* 获取系统提示信息 */
		mUrlMap.put(GET_ALERT_MSG, App.REAL_API_HOST + "message/list.json?");
		/* 删除动态信息 */
		mUrlMap.put(DELETE_RECORD, App.REAL_API_HOST + "record/delete.json");
		/* 删除系统消息 */
		mUrlMap.put(DEL_SYSMSG, App.REAL_API_HOST + "message/delete.json");
		/* 添加反馈信息 */
		mUrlMap.put(FEEDBACK, App.REAL_API_HOST + "suggestion/addsuggest.json");
		/* 删除亲友（管理员权限） */
		mUrlMap.put(DEL_ATTENTION, App.REAL_API_HOST
				+ "monitor/admincancelAttention.json");
		/* 添加SOS呼救电话 */
		mUrlMap.put(ADD_SOSNUMBER, App.REAL_API_HOST
				+ "family_number/add.json");
		/* 删除SOS呼救电话 */
		mUrlMap.put(DEL_SOSNUMBER, App.REAL_API_HOST
				+ "family_number/delete.json");
		/* 设置SOS名片顺序 */
		mUrlMap.put(SET_SOSNUMBERINDEX, App.REAL_API_HOST
				+ "family_number/set_sort.json");
		/* 获取SOS呼救电话 */
		mUrlMap.put(GET_SOSNUMBERLIST, App.REAL_API_HOST
				+ "family_number/list.json?");
		/* 查询日志推送列表 */
		mUrlMap.put(GET_PUSH_MESSAGE, App.REAL_API_HOST
				+ "log_message/list.json?");
		/* 删除日志推送 */
		mUrlMap.put(DEL_PUSH_MESSAGE, App.REAL_API_HOST
				+ "log_message/delete.json?");
		/* 设置自动黑区白区 */
		mUrlMap.put(SET_MOVE_REMIND, App.REAL_API_HOST
				+ "holder/set_move.json?");
		/* 设置静逸状态 */
		mUrlMap.put(SET_STATIC_OPEN, App.REAL_API_HOST
				+ "holder/set_static.json?");
	}

	static {
		// Same URL list as resetUrl, run once when the class is first used.
		mUrlMap.put(LOGIN_, App.REAL_API_HOST + "oauth2/accessToken");
		/* app登录 */
		mUrlMap.put(LOGIN, App.REAL_API_HOST + "member/login.json");
		/* 注册 */
		mUrlMap.put(REGISTER, App.REAL_API_HOST + "member/regist.json?");
		/* 获取验证码 */
		mUrlMap.put(GET_CHECK_CODE, App.REAL_API_HOST + "common/msg.json?");
		/* 获取验证码email */
		mUrlMap.put(GET_GOOGLECHECK_CODE, App.REAL_API_HOST
				+ "common/email.json?");
		/* 获取ip地址 */
		mUrlMap.put(GET_URL, App.REAL_API_HOST + "server/get.json?");
		/* 修改密码 */
		mUrlMap.put(MODIFY_PASSWORD, App.REAL_API_HOST + "member/upass.json?");
		/* 获取亲友列表 */
		mUrlMap.put(GET_FOLLOW_MEMBER, App.REAL_API_HOST + "monitor/list.json?");
		/* 绑定设备 */
		mUrlMap.put(BOUND_DEVICE, App.REAL_API_HOST + "holder/bind.json?");
		/* 获取安全区域 */
		mUrlMap.put(GET_SECURITY_ZONE, App.REAL_API_HOST + "barrier/list.json?");
		/* 设置ＳＯＳ */
		mUrlMap.put(SOS_SET, App.REAL_API_HOST + "holder/sos.json?");
		/* 保存安全区域设置 */
		mUrlMap.put(SET_SECURITY_ZONE, App.REAL_API_HOST + "barrier/set.json?");
		/* 编辑安全区 */
		mUrlMap.put(EDITOR_SECURITY_ZONE, App.REAL_API_HOST
				+ "barrier/update.json?");
		/* 获取发现列表 */
		mUrlMap.put(GET_HOLDER_LIST, App.REAL_API_HOST + "holder/list.json?");
		/* 获取发现位置 */
		mUrlMap.put(GET_HOLDER_POSITION, App.REAL_API_HOST
				+ "position/list.json?");
		/* 检测新版本 */
		mUrlMap.put(CHECK_UPDATE, App.REAL_API_HOST
				+ "common/check_update.json?");
		/* 频率守护统一接口 */
		mUrlMap.put(LOCATION_FREQ, App.REAL_API_HOST
				+ "holder/frequency.json?");
		/* 判断当前用户是管理员或亲友 */
		mUrlMap.put(HAS_ADMIN, App.REAL_API_HOST + "monitor/is_admin.json?");
		/* 申请亲友 */
		mUrlMap.put(APPLY_FOLLOW, App.REAL_API_HOST + "monitor/apply.json?");
		/* 同意亲友 */
		mUrlMap.put(AGREE_APPLY, App.REAL_API_HOST + "monitor/accept.json?");
		/* 查询ＳＯＳ设置 */
		mUrlMap.put(SOS_LIST, App.REAL_API_HOST + "holder/sos_list.json?");
		/* 红黑区域操作 */
		mUrlMap.put(OPERATE_SECURITY_ZONE, App.REAL_API_HOST
				+ "barrier/operate.json?");
		/* 删除安全区域 */
		mUrlMap.put(DELETE_SECURITY_ZONE, App.REAL_API_HOST
				+ "barrier/delete.json?");
		/* 取消亲友关注 */
		mUrlMap.put(CANCEL_FOLLOW, App.REAL_API_HOST
				+ "monitor/cancelAttention.json?");
		/* 拒绝亲友 */
		mUrlMap.put(AGREE_REFUSE, App.REAL_API_HOST + "monitor/refuse.json?");
		/* 主动邀请亲友关注 */
		mUrlMap.put(INVITE_FOLLOW, App.REAL_API_HOST
				+ "monitor/invitation.json?");
		/* 生成邀请码 */
		mUrlMap.put(GET_LOCATION_CODE, App.REAL_API_HOST
				+ "member/genLocationCode.json?");
		/* 生成注册Ble码 */
		mUrlMap.put(GET_REGIST_CODE, App.REAL_API_HOST
				+ "holder/genRegistCode.json?");
		/* 解绑设备 */
		mUrlMap.put(UNBOUND_DEVICE, App.REAL_API_HOST + "holder/unbound.json?");
		/* 增强定位 */
		mUrlMap.put(ADD_HOLDER_INFO, App.REAL_API_HOST + "holder/improve.json?");
		/* 获取初始化接口 */
		mUrlMap.put(INIT_TOKEN, App.REAL_API_HOST + "member/iosInit.json?");
		/* 获取动态信息 */
		mUrlMap.put(GET_CARE_LOG, App.REAL_API_HOST + "record/list.json?");
		/* 获取系统提示信息 */
		mUrlMap.put(GET_ALERT_MSG, App.REAL_API_HOST + "message/list.json?");
		/* 删除动态信息 */
		mUrlMap.put(DELETE_RECORD, App.REAL_API_HOST + "record/delete.json");
		/* 删除系统消息 */
		mUrlMap.put(DEL_SYSMSG, App.REAL_API_HOST + "message/delete.json");
		/* 添加反馈信息 */
		mUrlMap.put(FEEDBACK, App.REAL_API_HOST + "suggestion/addsuggest.json");
		/* 删除亲友（管理员权限） */
		mUrlMap.put(DEL_ATTENTION, App.REAL_API_HOST
				+ "monitor/admincancelAttention.json");
		/* 添加SOS呼救电话 */
		mUrlMap.put(ADD_SOSNUMBER, App.REAL_API_HOST
				+ "family_number/add.json");
		/* 删除SOS呼救电话 */
		mUrlMap.put(DEL_SOSNUMBER, App.REAL_API_HOST
				+ "family_number/delete.json");
		/* 设置SOS名片顺序 */
		mUrlMap.put(SET_SOSNUMBERINDEX, App.REAL_API_HOST
				+ "family_number/set_sort.json");
		/* 获取SOS呼救电话 */
		mUrlMap.put(GET_SOSNUMBERLIST, App.REAL_API_HOST
				+ "family_number/list.json?");
		/* 查询日志推送列表 */
		mUrlMap.put(GET_PUSH_MESSAGE, App.REAL_API_HOST
				+ "log_message/list.json?");
		/* 删除日志推送 */
		mUrlMap.put(DEL_PUSH_MESSAGE, App.REAL_API_HOST
				+ "log_message/delete.json?");
		/* 设置自动黑区白区 */
		mUrlMap.put(SET_MOVE_REMIND, App.REAL_API_HOST
				+ "holder/set_move.json?");
		/* 设置静逸状态 */
		mUrlMap.put(SET_STATIC_OPEN, App.REAL_API_HOST
				+ "holder/set_static.json?");

		// Each anonymous TypeToken subclass keeps its generic argument at runtime, so getType()
		// returns the full ReturnBean<Oauth2LoginBean> type rather than a bare ReturnBean. Without
		// it, Gson could not know what the wrapped data field holds.
		mClassMap.put(LOGIN_, new TypeToken<ReturnBean<Oauth2LoginBean>>() {
		}.getType());
		// LOGIN and LOGIN_ yield different wrapped beans, User and Oauth2LoginBean, so a callback
		// must cast the parsed object according to the apiInt it receives.
		mClassMap.put(LOGIN, new TypeToken<ReturnBean<User>>() {
		}.getType());
		// Registration parses to a LoginBean payload, not the User that LOGIN returns.
		mClassMap.put(REGISTER, new TypeToken<ReturnBean<LoginBean>>() {
		}.getType());

		// Both code-request keys, this one and GET_GOOGLECHECK_CODE, parse their payload as a
		// plain String.
		mClassMap.put(GET_CHECK_CODE, new TypeToken<ReturnBean<String>>() {
		}.getType());
		mClassMap.put(GET_GOOGLECHECK_CODE,
				new TypeToken<ReturnBean<String>>() {
				}.getType());
		// GET_URL's payload is a UrlBean, the only single-object payload outside the login and
		// registration keys.
		mClassMap.put(GET_URL, new TypeToken<ReturnBean<UrlBean>>() {
		}.getType());
		// Password change returns only a String payload, as do the bind, SOS and follow operations
		// below.
		mClassMap.put(MODIFY_PASSWORD, new TypeToken<ReturnBean<String>>() {
		}.getType());

		// Putting a List type inside the token lets Gson build HolderMembersDto elements; with a
		// raw List the elements would come back as generic maps.
		mClassMap.put(GET_FOLLOW_MEMBER,
				new TypeToken<ReturnBean<List<HolderMembersDto>>>() {
				}.getType());
		// Device binding returns a String payload; UNBOUND_DEVICE further down uses the same type.
		mClassMap.put(BOUND_DEVICE, new TypeToken<ReturnBean<String>>() {
		}.getType());

		// Security-zone listing parses to List<SecurityZoneBean>, while the set, edit, operate and
		// delete zone keys all return a String payload.
		mClassMap.put(GET_SECURITY_ZONE,
				new TypeToken<ReturnBean<List<SecurityZoneBean>>>() {
				}.getType());
		// From SOS_SET through INIT_TOKEN every entry is ReturnBean<String>; changing one to a
		// bean type changes what the callback receives for that key only.
		mClassMap.put(SOS_SET, new TypeToken<ReturnBean<String>>() {
		}.getType());
		mClassMap.put(CHECK_UPDATE, new TypeToken<ReturnBean<String>>() {
		}.getType());
		mClassMap.put(LOCATION_FREQ, new TypeToken<ReturnBean<String>>() {
		}.getType());
		mClassMap.put(HAS_ADMIN, new TypeToken<ReturnBean<String>>() {
		}.getType());
		mClassMap.put(APPLY_FOLLOW, new TypeToken<ReturnBean<String>>() {
		}.getType());
		mClassMap.put(AGREE_APPLY, new TypeToken<ReturnBean<String>>() {
		}.getType());
		// SOS_LIST parses its payload as a String, unlike GET_SOSNUMBERLIST, which yields
		// List<SOSNumberBean>.
		mClassMap.put(SOS_LIST, new TypeToken<ReturnBean<String>>() {
		}.getType());
		mClassMap.put(OPERATE_SECURITY_ZONE,
				new TypeToken<ReturnBean<String>>() {
				}.getType());
		mClassMap.put(DELETE_SECURITY_ZONE,
				new TypeToken<ReturnBean<String>>() {
				}.getType());
		mClassMap.put(CANCEL_FOLLOW, new TypeToken<ReturnBean<String>>() {
		}.getType());
		mClassMap.put(AGREE_REFUSE, new TypeToken<ReturnBean<String>>() {
		}.getType());
		mClassMap.put(INVITE_FOLLOW, new TypeToken<ReturnBean<String>>() {
		}.getType());
		// Both code-generation keys, GET_LOCATION_CODE and GET_REGIST_CODE, return a String
		// payload.
		mClassMap.put(GET_LOCATION_CODE, new TypeToken<ReturnBean<String>>() {
		}.getType());
		mClassMap.put(GET_REGIST_CODE, new TypeToken<ReturnBean<String>>() {
		}.getType());
		mClassMap.put(UNBOUND_DEVICE, new TypeToken<ReturnBean<String>>() {
		}.getType());
		mClassMap.put(ADD_HOLDER_INFO, new TypeToken<ReturnBean<String>>() {
		}.getType());
		// INIT_TOKEN's URL path is member/iosInit.json; its result type is String, like the
		// entries above it.
		mClassMap.put(INIT_TOKEN, new TypeToken<ReturnBean<String>>() {
		}.getType());
		/* 设置安全区域 */
		mClassMap.put(SET_SECURITY_ZONE, new TypeToken<ReturnBean<String>>() {
		}.getType());
		// Editing an existing zone and saving one (SET_SECURITY_ZONE, just above) share the String
		// result type, so callers can handle both the same way.
		mClassMap.put(EDITOR_SECURITY_ZONE,
				new TypeToken<ReturnBean<String>>() {
				}.getType());
		// Holder listing parses to List<HolderBean>; the next entry gives positions as
		// List<HolderPositionDto>.
		mClassMap.put(GET_HOLDER_LIST,
				new TypeToken<ReturnBean<List<HolderBean>>>() {
				}.getType());
		mClassMap.put(GET_HOLDER_POSITION,
				new TypeToken<ReturnBean<List<HolderPositionDto>>>() {
				}.getType());
		// Care-log records parse to List<CareLogBean>; deleting one (DELETE_RECORD) uses the
		// DeleteReturnBean wrapper instead of ReturnBean.
		mClassMap.put(GET_CARE_LOG,
				new TypeToken<ReturnBean<List<CareLogBean>>>() {
				}.getType());
		// GET_ALERT_MSG and GET_PUSH_MESSAGE share List<PushMessageData>, so the same element
		// handling works for both results.
		mClassMap.put(GET_ALERT_MSG,
				new TypeToken<ReturnBean<List<PushMessageData>>>() {
				}.getType());
		// The next put on the same key replaces this value before the initializer ends, so
		// getApiType never returns it.
		mClassMap.put(DEL_SYSMSG, new TypeToken<ReturnBean<String>>() {
		}.getType());
		// Last put for 3003, so DEL_SYSMSG parses as DeleteReturnBean<String>, as DELETE_RECORD
		// does. Reordering or removing this line changes the result type of DEL_SYSMSG.
		mClassMap.put(DEL_SYSMSG, new TypeToken<DeleteReturnBean<String>>() {
		}.getType());
		// DeleteReturnBean is a different wrapper from ReturnBean. Code handling DELETE_RECORD or
		// DEL_SYSMSG results must cast to it, while DEL_PUSH_MESSAGE and the other delete keys
		// still give ReturnBean<String>.
		mClassMap.put(DELETE_RECORD, new TypeToken<DeleteReturnBean<String>>() {
		}.getType());
		// FEEDBACK, DEL_ATTENTION and the three family_number write keys all return
		// ReturnBean<String>.
		mClassMap.put(FEEDBACK, new TypeToken<ReturnBean<String>>() {
		}.getType());
		mClassMap.put(DEL_ATTENTION, new TypeToken<ReturnBean<String>>() {
		}.getType());
		mClassMap.put(ADD_SOSNUMBER, new TypeToken<ReturnBean<String>>() {
		}.getType());
		mClassMap.put(DEL_SOSNUMBER, new TypeToken<ReturnBean<String>>() {
		}.getType());
		mClassMap.put(SET_SOSNUMBERINDEX, new TypeToken<ReturnBean<String>>() {
		}.getType());
		// Only the family_number list read has a bean payload, List<SOSNumberBean>; add, delete
		// and reorder return Strings.
		mClassMap.put(GET_SOSNUMBERLIST,
				new TypeToken<ReturnBean<List<SOSNumberBean>>>() {
				}.getType());
		mClassMap.put(GET_PUSH_MESSAGE,
				new TypeToken<ReturnBean<List<PushMessageData>>>() {
				}.getType());
		mClassMap.put(DEL_PUSH_MESSAGE, new TypeToken<ReturnBean<String>>() {
		}.getType());
		// The last two holder settings return String payloads and close the table. DOWN_FILE gets
		// no entry, so its responses stay raw strings.
		mClassMap.put(SET_MOVE_REMIND, new TypeToken<ReturnBean<String>>() {
		}.getType());
		mClassMap.put(SET_STATIC_OPEN, new TypeToken<ReturnBean<String>>() {
		}.getType());

	}

	/**
	 * Looks the key up in the URL table. SparseArray.get returns null for a key that was never
	 * put, such as DOWN_FILE (2) or an unknown int, so a caller passing such a key gets null back
	 * rather than an exception.
	 */
	public static String getUrl(int apiInt) {
		return mUrlMap.get(apiInt);
	}

	/**
	 * Returns the Gson Type registered for the key, or null when none was put;
	 * BaseApi.StringCallback takes null to mean the response body is delivered unparsed.
	 */
	public static Type getApiType(int apiInt) {
		return mClassMap.get(apiInt);
	}
}
