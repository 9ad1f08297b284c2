package com.dorrevik.to;

/**
 * One message of the message centre; content is HTML and sendTime is in milliseconds.
 */
public class MessageTO extends ResTO {
	public long id;
	public long seqId;
	public String userId;
	public String title;
	public String content;
	public String iconUrl;
	public long sendTime;
	public boolean isRead;
}
