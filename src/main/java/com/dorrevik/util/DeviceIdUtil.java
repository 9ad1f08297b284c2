/*
 * Returns the system ANDROID_ID for this device, read from Settings.Secure.
 */
package com.dorrevik.util;

import android.content.Context;
import android.provider.Settings;

/**
 * 本机的识别码（统计日志用）：系统的ANDROID_ID。
 */
public final class DeviceIdUtil {
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
