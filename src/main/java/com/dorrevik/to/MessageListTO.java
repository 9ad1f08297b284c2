package com.dorrevik.to;

import java.util.List;

/**
 * A page of messages.
 */
public class MessageListTO extends ResTO {
	public List<MessageTO> messages;
}
