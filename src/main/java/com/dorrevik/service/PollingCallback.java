/*
 * Handles the reply to one polling request. When the reply succeeds with messages, it stores each
 * one in the local database under the current user id, records the last message's seqId, and
 * passes their count to Dorrevik.setNewMsgNum. It then advances the page counter shared with
 * PollingService, so the next poll asks for the following page.
 */
package com.dorrevik.service;

import com.dorrevik.Dorrevik;
import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.db.UserDatabaseUtil;
import com.dorrevik.to.MessageListTO;
import com.dorrevik.to.MessageTO;
import com.dorrevik.to.ResTO;
import com.dorrevik.util.Util;

/**
 * 轮循右消息回调函数
 */
final class PollingCallback implements DataCallback<ResTO> {

	final PollingThread poller;

	PollingCallback(PollingThread thread) {
		poller = thread;
	}

	@Override
	public final void onSuccess(ResTO results) {
		handleResponse(results);

	}

	/**
	 * 处理返回的结果，如果有新消息，则Notify用户
	 * 
	 * @param to
	 *            返回的新消息
	 */
	private void handleResponse(ResTO to) {
		String userId = String.valueOf(Util
				.getUserTO(poller.service.context).id);
		// Success means no message and a code of zero or less; only then is the reply read as a
		// MessageListTO.
		if (to.message == null && to.code <= 0) {
			MessageListTO messageList = (MessageListTO) to;
			// 如果返回的消息list有值
			if (messageList.messages != null && messageList.messages.size() > 0) {
				String lastId = String.valueOf(messageList.messages.get(
						messageList.messages.size() - 1).seqId);
				UserDatabaseUtil.getInstance(poller.service.context)
						.saveLastSeqId(lastId);
				for (MessageTO msg : messageList.messages) {
					// 插入到数据库
					msg.userId = userId;
					UserDatabaseUtil.getInstance(poller.service.context)
							.insertMessage(msg);
				}
				int size = messageList.messages.size();

				if (size > 0) {
					Dorrevik.getInstance().setNewMsgNum(size);
				}
				poller.service.page++;
			} else {
				// An empty or missing list sends paging back to page 1.
				poller.service.page = 1;
			}

		}
	}

	@Override
	public final void onFailure(Throwable cause) {
	}

}
