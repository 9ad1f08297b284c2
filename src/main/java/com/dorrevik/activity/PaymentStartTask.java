/*
 * Its run() only posts a DialogStarter, built with this task, to the activity's UI thread.
 */
package com.dorrevik.activity;

/**
 * 在界面线程中启动支付插件（由SdkActivity在支付界面显示后起一个线程运行）
 */
final class PaymentStartTask implements Runnable {
	final SdkActivity activity;

	PaymentStartTask(SdkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new DialogStarter(this));
	}
}
