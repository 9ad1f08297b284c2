/*
 * Builds a waiting dialog in code: one row with a spinner and a message, whose text is set later
 * through setMessage.
 */
package com.dorrevik.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrevik.util.R$style;
import com.dorrevik.util.Util;

/**
 * 等待对话框：一个转圈和一行提示文字。
 */
public class LoadingDialog extends BaseDialog {
	private TextView messageView;

	public LoadingDialog(Context context) {
		super(context, R$style.dcn_dialog_login);
		// LinearLayout defaults to horizontal, so the spinner sits left of the text, with 16 dp
		// padding around both.
		LinearLayout layout = new LinearLayout(getContext());
		int padding = Util.dip2px(context, 16);
		layout.setPadding(padding, padding, padding, padding);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(new ProgressBar(getContext()));
		messageView = new TextView(getContext());
		// Left padding only, to separate the text from the spinner.
		messageView.setPadding(padding, 0, 0, 0);
		layout.addView(messageView);
		setContentView(layout);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}
}
