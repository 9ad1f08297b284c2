/*
 * Menu dialog over a given activity. init must be called after construction to inflate the layout
 * and wire its four entries. Each entry dismisses the menu first. The member entry opens a dialog
 * through Dorrevik, and the other three start SdkActivity with a position and a forum flag in the
 * intent.
 */
package com.dorrevik.widget.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.dorrevik.Dorrevik;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.util.R$id;
import com.dorrevik.util.R$layout;

/**
 * 悬浮菜单：会员中心、账号、论坛、消息四个入口，显示在游戏界面之上。
 */
public class FloatingMenuDialog extends Dialog {
	private final Activity activity;

	public FloatingMenuDialog(Activity activity, int theme) {
		super(activity, theme);
		this.activity = activity;
	}

	/** 加载菜单布局，点击任一入口后关闭菜单 */
	public void init() {
		// Inflated with no parent, so the layout's root layout attributes are not applied.
		View view = LayoutInflater.from(activity).inflate(R$layout.dcn_floating_menu, null);
		view.findViewById(R$id.dcn_float_menu_member).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						Dorrevik.getInstance().openMemberCenterDialog(activity,
								SdkActivity.callbackListener);
					}
				});
		view.findViewById(R$id.dcn_float_menu_account).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startSdkActivity(SdkActivity.MODE_ACCOUNT, false);
					}
				});
		view.findViewById(R$id.dcn_float_menu_forum).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startSdkActivity(SdkActivity.MODE_FORUM, true);
					}
				});
		view.findViewById(R$id.dcn_float_menu_message).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses the same position as the forum entry; only the false flag tells
						// this entry apart.
						startSdkActivity(SdkActivity.MODE_FORUM, false);
					}
				});
		setContentView(view);
	}

	/**
	 * position and isForum go into the extras that SdkActivity reads back. The activity held here
	 * starts the intent, so it must still be running.
	 */
	private void startSdkActivity(int position, boolean isForum) {
		dismiss();
		Intent it = new Intent(activity, SdkActivity.class);
		it.putExtra(SdkActivity.POSITION_EXTRA, position);
		it.putExtra(SdkActivity.IS_FORUM_EXTRA, isForum);
		activity.startActivity(it);
	}
}
