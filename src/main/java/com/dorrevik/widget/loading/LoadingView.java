/*
 * List footer text view that shows a loading string until showNetworkError replaces it with the
 * error string.
 */
package com.dorrevik.widget.loading;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.dorrevik.util.R$string;
import com.dorrevik.util.Util;

/**
 * 列表最后一行：显示“加载中”，网络不可用时改为提示网络错误
 */
public class LoadingView extends TextView {

	public LoadingView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		int padding = Util.dip2px(context, 12);
		setPadding(padding, padding, padding, padding);
		// The centered text has 12 dp padding on all sides.
		setText(R$string.dcn_mc_loading);
	}

	/** 显示网络错误 */
	public void showNetworkError() {
		setText(R$string.dcn_mc_network_error);
	}
}
