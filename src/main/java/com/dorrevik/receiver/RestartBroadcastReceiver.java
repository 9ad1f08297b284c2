/*
 * Restarts the app when a broadcast with restartAction arrives: it takes the package's launch
 * intent, sets an alarm to start it 100 ms later, then ends the process with System.exit. Other
 * actions are ignored, and any exception on this path is only printed.
 */
package com.dorrevik.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class RestartBroadcastReceiver extends BroadcastReceiver {

	public static String restartAction = "com.dorrevik.ACTION_RESTART_GAME";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		try {
			if (restartAction.equals(action)) {
				// 100毫秒后重新打开应用的启动界面，并结束当前进程
				Intent i = context.getApplicationContext()
						.getPackageManager()
						.getLaunchIntentForPackage(context.getPackageName());
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				} else {
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				int id = 223344;
				PendingIntent restartIntent = PendingIntent.getActivity(
						context, id, i, PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager mgr = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				mgr.set(AlarmManager.RTC,
						System.currentTimeMillis() + 100, restartIntent);
				// The alarm must be set before this call, since nothing in this process runs after
				// it.
				System.exit(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
