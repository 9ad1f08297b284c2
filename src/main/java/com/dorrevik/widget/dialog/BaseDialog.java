/*
 * Ties the first dialog built on each SdkActivity to that activity's life. The constructor claims
 * the activity in a static weak map, and onStop finishes the activity only for the dialog that
 * claimed it.
 */
package com.dorrevik.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.dorrevik.activity.SdkActivity;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * SDK对话框的基类。在一个SdkActivity上建的第一个BaseDialog是它的主对话框：主对话框关闭
 * （完成、关闭、返回）时SdkActivity结束，游戏回到前台；之后在它上面打开的对话框只关闭自己。
 */
public class BaseDialog extends Dialog {
	/** 已经有主对话框的SdkActivity */
	private static final Map<Context, Boolean> hosted = new WeakHashMap<Context, Boolean>();
	/** 主对话框所在的SdkActivity；其他对话框为null */
	private Activity hostActivity;

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		// put returns null only the first time a context is added, so later dialogs on the same
		// activity get no host. Weak keys let finished activities drop out of the map.
		if (context instanceof SdkActivity && hosted.put(context, Boolean.TRUE) == null) {
			hostActivity = (Activity) context;
		}
	}

	/** 对话框关闭时调用（dismiss、cancel都会走到这里） */
	@Override
	protected void onStop() {
		super.onStop();
		if (hostActivity != null) {
			hostActivity.finish();
		}
	}
}
