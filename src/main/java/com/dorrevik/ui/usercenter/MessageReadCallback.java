/*
 * Ends a mark-read request for a MessageListAdapter: it toasts on failure or on an error reply
 * with text, and clears markingRead in both cases so the adapter accepts the next request.
 */
package com.dorrevik.ui.usercenter;

import android.text.TextUtils;

import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.to.ResTO;
import com.dorrevik.util.Util;

/**
 * 消息设置为已读的网络回调
 */
final class MessageReadCallback implements DataCallback<ResTO> {

	final MessageListAdapter adapter;

	MessageReadCallback(MessageListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onFailure(Throwable cause) {
		Util.showToast(adapter.context, "onFailure");
		adapter.markingRead = false;
	}

	@Override
	public final void onSuccess(ResTO results) {
		handleResult(results);
	}

	private void handleResult(ResTO to) {
		// An error reply is one with a message or a code above zero.
		if ((to.message != null || to.code > 0)
				&& !TextUtils.isEmpty(to.message)) {
			Util.showToast(adapter.context, to.message);
		}
		adapter.markingRead = false;
	}
}
