/*
 * Text view used as a toast's custom view: white text on a mostly opaque dark gray background.
 */
package com.dorrevik.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.dorrevik.util.Util;

/**
 * Toast中显示的欢迎语：深色底上的白字。
 */
public class WelcomeToastView extends TextView {

	public WelcomeToastView(Context context, String text) {
		super(context);
		setText(text);
		setTextColor(Color.WHITE);
		setBackgroundColor(0xcc333333);
		int padding = Util.dip2px(context, 12);
		// Vertical padding is half the horizontal: 12 dp on the sides, 6 dp on the top and bottom.
		setPadding(padding, padding / 2, padding, padding / 2);
	}
}
