/*
 * Dialog sized to nine tenths of the screen width, whose back key goes to an optional BackHandler
 * before the normal cancel.
 */
package com.dorrevik.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.dorrevik.util.R$style;

/**
 * 返回键先交给BackHandler的对话框，宽度为屏幕宽度的九成（旋转后用refreshLayout重新设置）。
 */
public class CancelableDialog extends BaseDialog {
	private BackHandler backHandler;

	public CancelableDialog(Context context) {
		super(context, R$style.dcn_dialog_login);
	}

	public void setBackHandler(BackHandler backHandler) {
		this.backHandler = backHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refreshLayout();
	}

	/** 按当前屏幕宽度重新设置窗口大小 */
	public void refreshLayout() {
		// Integer math multiplies first so the fraction is kept: a screen 1080 px wide gives 1080
		// * 9 / 10 = 972 px.
		getWindow().setLayout(getContext().getResources().getDisplayMetrics().widthPixels * 9 / 10,
				WindowManager.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onBackPressed() {
		// A null handler, or one that returns false, falls through to the default back behaviour,
		// which cancels the dialog.
		if (backHandler != null && backHandler.onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}
}
