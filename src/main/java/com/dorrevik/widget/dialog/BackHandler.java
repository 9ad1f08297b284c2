/*
 * Callback that a CancelableDialog asks first when the back key is pressed.
 */
package com.dorrevik.widget.dialog;

/**
 * CancelableDialog的返回键处理：返回true表示已处理，false让对话框取消。
 */
public interface BackHandler {
	boolean onBackPressed();
}
