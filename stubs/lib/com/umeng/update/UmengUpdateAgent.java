package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for Umeng's update agent: every check answers "no update" (status 1) to the listener.
 */
public class UmengUpdateAgent {
	private static UmengUpdateListener updateListener;

	/** Any network will do: the stand-in answers without one. */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/** No download ever starts here, so the listener is never told anything. */
	public static void setOnDownloadListener(UmengDownloadListener listener) {
	}

	public static void update(Context context) {
		if (updateListener != null) {
			updateListener.onUpdateReturned(1, null);
		}
	}

	/** Never reached here: no update is ever offered, so there is nothing to show. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
