/*
 * Receives the member-info request result for a MainLayout. On success it replaces owner.user with
 * the loaded UserInfo and redraws; on an error reply or a failure it reports through
 * owner.callbackListener, when one is set.
 */
package com.dorrevik.ui.usercenter;

import android.text.TextUtils;

import com.dorrevik.DorrevikError;
import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.to.ResTO;
import com.dorrevik.to.UserInfo;
import com.dorrevik.util.Util;

/**
 * 接收网络回调结果，进行解析和处理
 */
final class MemberCenterDataCallback implements DataCallback<ResTO> {
	final MainLayout owner;

	MemberCenterDataCallback(MainLayout owner) {
		this.owner = owner;
	}

	@Override
	public final void onFailure(Throwable cause) {
		if (owner.callbackListener != null) {
			// Falls back to an empty message when no cause is given.
			String message = "";
			if (cause != null) {
				message = cause.getMessage();
			}
			owner.callbackListener.onError(new Error(message));
		}
	}

	@Override
	public final void onSuccess(ResTO result) {
		handleLoadResult(result);
	}

	/**
	 * 对网络获取到的数据进行解析，并且保存到member中
	 * 
	 * @param to
	 */
	private void handleLoadResult(ResTO to) {
		if (to.message == null && to.code <= 0) {
			UserInfo userTO = (UserInfo) to;
			// These four fields are carried over from the current user, so they are kept when
			// owner.user is replaced by the loaded object.
			userTO.nickName = owner.user.nickName;
			userTO.token = owner.user.token;
			userTO.localInfo = owner.user.localInfo;
			userTO.localExtra = owner.user.localExtra;
			owner.user = userTO;
			owner.showUserInfo(userTO);
			owner.refreshViews();
		} else {
			if (!TextUtils.isEmpty(to.message)) {
				Util.showToast(owner.context, to.message);
			}
			if (owner.callbackListener != null) {
				owner.callbackListener.onMemberCenterError(new DorrevikError(to.code,
						to.message));
			}
		}
	}
}
