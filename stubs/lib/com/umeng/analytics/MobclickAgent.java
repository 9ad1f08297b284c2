package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Umeng's analytics agent: nothing is sent. Events are kept in {@link #reported}
 * ("id", "id:text", "id begin", "id end"); online config values are "" until set here.
 */
public class MobclickAgent {
	public static final List<String> reported = new ArrayList<String>();
	private static final Map<String, String> config = new HashMap<String, String>();

	/** What the online config would answer for key; null removes it. */
	public static void setConfigParams(String key, String value) {
		config.put(key, value);
	}

	public static String getConfigParams(Context context, String key) {
		String value = config.get(key);
		return value == null ? "" : value;
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void setSessionContinueMillis(long millis) {
	}

	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String id) {
		reported.add(id);
	}

	public static void onEvent(Context context, String id, String text) {
		reported.add(id + ":" + text);
	}

	public static void onEventBegin(Context context, String id) {
		reported.add(id + " begin");
	}

	public static void onEventEnd(Context context, String id) {
		reported.add(id + " end");
	}
}
