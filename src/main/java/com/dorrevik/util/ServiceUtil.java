/*
 * Schedules a service through AlarmManager so the system starts it repeatedly, and cancels that
 * schedule. Both methods build the PendingIntent the same way (same class, action and request code
 * 0), so stopService matches and cancels the alarm that startService set.
 */
package com.dorrevik.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 用AlarmManager定时启动服务（消息轮询），以及取消。
 */
public final class ServiceUtil {
	/** 现在起每seconds秒启动一次服务 */
	public static void startService(Context context, int seconds, Class<?> cls, String action) {
		// ELAPSED_REALTIME does not wake the device; the first start is now. seconds * 1000L is
		// computed as a long, e.g. 60 gives 60000 ms.
		alarms(context).setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
				seconds * 1000L, pending(context, cls, action));
	}

	/** 取消定时并停止服务 */
	public static void stopService(Context context, Class<?> cls, String action) {
		alarms(context).cancel(pending(context, cls, action));
		// Cancelling the alarm only prevents future starts; this also stops a running instance.
		context.stopService(new Intent(context, cls));
	}

	private static AlarmManager alarms(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private static PendingIntent pending(Context context, Class<?> cls, String action) {
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		// FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras, so repeated
		// calls keep a single alarm target.
		return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
