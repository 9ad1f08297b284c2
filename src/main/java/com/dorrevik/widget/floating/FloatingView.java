/*
 * Draggable button in its own WindowManager window. It moves itself by editing the shared layout
 * params from MyApplication, shows the unread count that Dorrevik holds, and uses the system touch
 * slop to tell a tap from a drag. register must be called before configuration changes reach it,
 * and unregister stops them. keepInside clamps the position and pushes it to the window manager
 * only while Dorrevik says the button is showing.
 */
package com.dorrevik.widget.floating;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorrevik.Dorrevik;
import com.dorrevik.util.R$dimen;
import com.dorrevik.util.R$drawable;
import com.dorrevik.util.R$string;

/**
 * 悬浮按钮：圆形按钮上显示未读消息数，点击打开悬浮菜单，拖动改变位置。
 */
public class FloatingView extends TextView {
	private final Dorrevik dorrevik;
	private final WindowManager wm;
	private final int touchSlop;
	private float downX, downY;
	private int startX, startY;
	/** 本次按下后是否已拖动（超过 touchSlop 即为拖动，否则为点击） */
	private boolean moved;

	/** 屏幕旋转等配置变化后把按钮移回屏幕内 */
	private final ComponentCallbacks callbacks = new ComponentCallbacks() {
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			keepInside();
		}

		@Override
		public void onLowMemory() {
		}
	};

	public FloatingView(Context context, Dorrevik dorrevik) {
		super(context);
		this.dorrevik = dorrevik;
		wm = (WindowManager) context.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		// The scaled touch slop is the distance in pixels a finger may move before a touch counts
		// as a drag.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setBackgroundResource(R$drawable.dcn_floating_button);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimension(R$dimen.dcn_badge_number_text_size));
	}

	public void register() {
		// The application keeps these callbacks, and with them this view, until unregister is
		// called.
		getContext().getApplicationContext().registerComponentCallbacks(callbacks);
	}

	public void unregister() {
		getContext().getApplicationContext().unregisterComponentCallbacks(callbacks);
	}

	/** 显示未读消息数，没有未读时显示按钮文字 */
	public void updateMsgNum() {
		int num = dorrevik.getNewMsgNum();
		// A count of zero or less shows the button's string resource instead of a number.
		setText(num > 0 ? String.valueOf(num) : getContext().getString(
				R$string.dcn_floating_word));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Refreshes the count on each attach, so a re-added button shows the current value.
		updateMsgNum();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The params object is shared and changed in place; keepInside's updateViewLayout applies
		// the change.
		WindowManager.LayoutParams params = MyApplication.getLayoutParams();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 初始位置可能在屏幕外（如右侧为屏幕宽度），先移回屏幕内再开始拖动
			keepInside();
			downX = event.getRawX();
			downY = event.getRawY();
			startX = params.x;
			startY = params.y;
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates are used because the window moves under the finger, which
			// would shift view-local coordinates.
			int dx = (int) (event.getRawX() - downX);
			int dy = (int) (event.getRawY() - downY);
			// Once a drag has started, even small moves follow the finger. With touchSlop 8, dx 5
			// and dy 10 start a drag, and params become start + (5, 10).
			if (moved || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
				moved = true;
				params.x = startX + dx;
				params.y = startY + dy;
				keepInside();
			}
			break;
		case MotionEvent.ACTION_UP:
			// A release without a drag counts as a tap and opens the menu.
			if (!moved) {
				dorrevik.showFloatingMenu();
			}
			break;
		default:
			break;
		}
		// Every event is consumed, so after a DOWN the MOVE and UP events keep arriving.
		return true;
	}

	private void keepInside() {
		WindowManager.LayoutParams params = MyApplication.getLayoutParams();
		Display display = wm.getDefaultDisplay();
		// Keeps x in [0, display width - button width]. With a width of 1080 and a button of 120,
		// x 2000 becomes 960 and x -30 becomes 0. If the button were wider than the display, max
		// wins and x is 0.
		params.x = Math.max(0, Math.min(params.x, display.getWidth() - params.width));
		params.y = Math.max(0, Math.min(params.y, display.getHeight() - params.height));
		// The window update is skipped when the button is not showing, because updateViewLayout
		// throws for a view that is not attached.
		if (dorrevik.isShowingFloatingButton()) {
			wm.updateViewLayout(this, params);
		}
	}
}
