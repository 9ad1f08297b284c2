/*
 * Started service whose every onStart spawns a new PollingThread; the thread reads context, page
 * and pageSize from here, and PollingCallback moves page forward or back to 1 after each reply.
 */
package com.dorrevik.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * <p>
 * 用于轮循的Service
 * </p>
 */
public class PollingService extends Service {

	public static final String pollingAction = "action.dorrevik.polling.service";

	Context context;
	/**
	 * 查询所有未读消息的页数
	 */
	int page = 1;

	/**
	 * 轮循时，每页大小
	 */
	int pageSize = 100;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		new PollingThread(this).start();
	}

}
