/*
 * Application subclass that holds one lazily created set of window layout params, which the
 * floating button code reads and edits in place.
 */
package com.dorrevik.widget.floating;

import android.app.Application;
import android.os.Build;
import android.view.WindowManager;

/**
 * 应用类（清单中的 application），保存悬浮按钮共用的窗口参数。
 */
public class MyApplication extends Application {
	private static WindowManager.LayoutParams layoutParams;

	/** 悬浮按钮的窗口参数，全局只有一份 */
	public static WindowManager.LayoutParams getLayoutParams() {
		// Only the first call creates the object; every later call returns the same instance, so
		// each caller sees changes made by the others.
		if (layoutParams == null) {
			layoutParams = new WindowManager.LayoutParams();
			// 悬浮窗口浮在其他应用窗口之上
			layoutParams.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
					: WindowManager.LayoutParams.TYPE_PHONE;
		}
		return layoutParams;
	}
}
