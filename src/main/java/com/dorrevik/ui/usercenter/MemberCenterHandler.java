/*
 * Runs on a Handler for MainLayout and dispatches by msg.what: some codes copy chosen fields from
 * a UserInfo in msg.obj onto owner.user and redisplay it, one refreshes the unread-message badge
 * from the database, one refreshes views, and two open mobile-number dialogs.
 */
package com.dorrevik.ui.usercenter;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dorrevik.db.UserDatabaseUtil;
import com.dorrevik.to.UserInfo;
import com.dorrevik.util.R$string;
import com.dorrevik.util.R$style;

/**
 * 接收网络回调结果，进行解析和处理
 */
final class MemberCenterHandler implements Handler.Callback {
	final MainLayout owner;

	MemberCenterHandler(MainLayout owner) {
		this.owner = owner;
	}

	@Override
	public final boolean handleMessage(Message msg) {
		boolean handled = false;
		if (msg.what == 100003) {
			UserInfo userTO = (UserInfo) msg.obj;
			// Only this branch sets handled to true; every other code returns false.
			owner.user.isPayPassword = userTO.isPayPassword;
			owner.showUserInfo(userTO);
			handled = true;
		} else if (msg.what == 100006) {
			UserInfo userTO = (UserInfo) msg.obj;
			owner.user.question = userTO.question;
			owner.showUserInfo(userTO);
		} else if (msg.what == 100001) {
			
				UserInfo userTO = (UserInfo) msg.obj;
				owner.user.isBindMobile = userTO.isBindMobile;
				owner.user.mobile = userTO.mobile;
				owner.showUserInfo(userTO);
			
		} else if (msg.what == 100002) {
			UserDatabaseUtil dbUtil = UserDatabaseUtil
					.getInstance(owner.context);
			// Badge rules: zero hides it, above 99 shows the dcn_max_msg_num string, otherwise the
			// count itself, e.g. 42 shows "42".
			int size = dbUtil.getUnreadMessages().size();
			if (size > 0) {
				owner.msgNumView.setVisibility(View.VISIBLE);
				if (size > 99) {
					owner.msgNumView.setText(owner.context
							.getString(R$string.dcn_max_msg_num));
				} else {
					owner.msgNumView.setText(String.valueOf(size));
				}
			} else {
				owner.msgNumView.setVisibility(View.GONE);
			}
		} else if (msg.what == 100004) {
			owner.refreshViews();
		}  else if (msg.what == 100008) {
			// Both dialogs get the same full-screen style, listener, user and dialogCallback from
			// the owner.
			BindMobileDialog dialog =new BindMobileDialog(owner.context,
					R$style.dcn_full_screen_dialog, owner.callbackListener, owner.user, owner.dialogCallback,false);
			dialog.show();
		}else if(msg.what == 100009)
		{
			UpdateMobileDialog updateMobile= new UpdateMobileDialog(
					owner.context, R$style.dcn_full_screen_dialog, owner.callbackListener, owner.user, owner.dialogCallback,false);
			updateMobile.show();	
		}
		return handled;
	}

}
