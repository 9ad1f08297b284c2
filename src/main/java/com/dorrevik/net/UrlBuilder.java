/*
 * Static state set once by init is read by every getter, so init must run first. Each getter
 * passes a path and alternating name/value pairs to build, which puts appid, merchantid and
 * channelid first and then signs the encoded query with an MD5 over it plus the secret.
 */
package com.dorrevik.net;

import android.content.Context;
import android.net.Uri;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 拼SDK服务器的地址：服务器根地址（字符串资源dcn_server_url）+路径+参数，每个地址带appid、
 * merchantid、channelid和sign（查询串加密钥的MD5）。
 */
public final class UrlBuilder {
	private static String serverUrl;
	private static String merchantId;
	private static String appId;
	private static String channelId;
	private static String secret;
	private static int orderSeq;

	public static void init(Context context, String merchantId, String appId,
			String channelId, String secret) {
		// The root is looked up by resource name in the app's package and later joined to the path
		// with no separator added.
		serverUrl = context.getString(context.getResources().getIdentifier(
				"dcn_server_url", "string", context.getPackageName()));
		UrlBuilder.merchantId = merchantId;
		UrlBuilder.appId = appId;
		UrlBuilder.channelId = channelId;
		UrlBuilder.secret = secret;
	}

	/** 启动上报 */
	public static Uri getUserUrl(String token) {
		return build("startup", "token", token);
	}

	public static Uri getGuestUrl() {
		return build("guest");
	}

	public static Uri getLoginUrl(String username, String password) {
		return build("login", "username", username, "password", password);
	}

	public static Uri getUserInfoUrl(long id, String token) {
		return build("user/info", "mid", id + "", "token", token);
	}

	public static Uri getLogoutUrl(long id, String token) {
		return build("user/logout", "mid", id + "", "token", token);
	}

	public static Uri getBindMobileUrl(long id, String token, String mobile) {
		return build("user/mobile", "mid", id + "", "token", token, "mobile", mobile);
	}

	public static Uri getMessagesUri(long id, String token, int page, int pageSize) {
		return build("messages", "mid", id + "", "token", token, "page", page + "",
				"pagesize", pageSize + "");
	}

	/** @param ids 以逗号分隔的消息id，如"5,9," */
	public static Uri getSetMsgReadUri(long id, String token, String ids) {
		return build("messages/read", "mid", id + "", "token", token, "ids", ids);
	}

	public static Uri getForumUrl() {
		return build("forum");
	}

	/** 新订单号：商户id-用户id-时间-序号，每次不同 */
	public static synchronized String getOrderNo(long id) {
		// orderSeq, bumped under the class lock, keeps numbers apart within one millisecond:
		// merchant M, user 42, third call gives M-42-<millis>-3.
		return merchantId + "-" + id + "-" + System.currentTimeMillis() + "-" + (++orderSeq);
	}

	private static Uri build(String path, String... params) {
		Uri.Builder builder = Uri.parse(serverUrl + path).buildUpon()
				.appendQueryParameter("appid", appId)
				.appendQueryParameter("merchantid", merchantId)
				.appendQueryParameter("channelid", channelId);
		for (int i = 0; i < params.length; i += 2) {
			builder.appendQueryParameter(params[i], params[i + 1]);
		}
		// The signed query excludes sign itself and follows append order, so reordering params
		// changes the signature.
		String query = builder.build().getEncodedQuery();
		return builder.appendQueryParameter("sign", md5(query + secret)).build();
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// %032x restores the leading zeros BigInteger drops, always giving 32 hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			// MD5 and UTF-8 are required on every Java platform, so this wraps an exception that
			// should not occur.
			throw new IllegalStateException(e);
		}
	}
}
