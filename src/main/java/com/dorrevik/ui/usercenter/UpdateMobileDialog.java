/*
 * A BindMobileDialog that runs the same submit flow but is retitled for changing the number and
 * also shows the currently bound mobile.
 */
package com.dorrevik.ui.usercenter;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.dorrevik.CallbackListener;
import com.dorrevik.to.UserInfo;
import com.dorrevik.util.R$string;

/**
 * 更换手机对话框：显示当前绑定的号码，提交新号码（流程同绑定手机）
 */
public class UpdateMobileDialog extends BindMobileDialog {

	public UpdateMobileDialog(Context context, int theme, CallbackListener callbackListener,
			UserInfo user, Handler handler, boolean mustBind) {
		super(context, theme, callbackListener, user, handler, mustBind);
		// titleView and currentView come from BindMobileDialog; they are set after super(...) so
		// these values replace what the parent set.
		titleView.setText(R$string.dcn_mc_update_mobile);
		// Shows user.mobile through a format string, and makes the current-number line visible.
		currentView.setText(context.getString(R$string.dcn_mc_current_mobile, user.mobile));
		currentView.setVisibility(View.VISIBLE);
	}
}
