package com.dorrevik.service;

import android.net.Uri;

import com.dorrevik.net.NetworkRequest;
import com.dorrevik.net.UrlBuilder;
import com.dorrevik.to.UserInfo;
import com.dorrevik.util.Util;

/**
 * <p>
 * 轮循查询消息线程
 * </p>
 */
final class PollingThread extends Thread {

	final PollingService service;

	PollingThread(PollingService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		// Assumes a logged-in user, since id and token are read with no null check.
		UserInfo user = Util.getUserTO(service.context);
		// Requests the service's current page; the callback either advances it or resets it to 1.
		Uri uri = UrlBuilder.getMessagesUri(user.id, user.token, service.page,
				service.pageSize);
		new NetworkRequest(uri, new PollingCallback(this)).execute();
	}

}
