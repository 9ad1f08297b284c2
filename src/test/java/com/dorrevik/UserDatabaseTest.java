/*
 * Checks UserDatabaseUtil directly: login counts kept per user id, and messages stored once per
 * id, limited to the saved current user and paged newest first.
 */
package com.dorrevik;

import static org.junit.Assert.*;

import com.dorrevik.db.UserDatabaseUtil;
import com.dorrevik.to.MessageTO;
import com.dorrevik.to.UserInfo;
import com.dorrevik.util.Util;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

/** The local database's rules for accounts and messages. */
public class UserDatabaseTest extends SdkTestSupport {
	private UserDatabaseUtil db;

	@Before
	public void open() {
		db = UserDatabaseUtil.getInstance(ctx);
	}

	@Test
	public void accountCountsLoginsHere() {
		UserInfo user = new UserInfo();
		user.id = 7;
		assertNull(db.getLoginCount("7"));
		assertFalse(db.contains(user));
		db.save(user);
		// Two saves of a user with no count of its own give "2".
		db.save(user);
		assertTrue(db.contains(user));
		assertEquals("2", db.getLoginCount("7"));
		// a guest login sets the count itself
		user.loginCount = "5";
		db.save(user);
		assertEquals("5", db.getLoginCount("7"));
	}

	@Test
	public void messagesStoredOncePagedNewestFirstForCurrentUser() {
		UserInfo me = new UserInfo();
		me.id = 7;
		Util.saveUserTO(ctx, me);
		for (int id = 1; id <= 3; id++) {
			db.insertMessage(message(id, "7", "m" + id));
		}
		// A second insert with id 1 is ignored, as the "m1" title below shows; user 8's message is
		// not listed for user 7.
		db.insertMessage(message(1, "7", "again"));
		db.insertMessage(message(4, "8", "other user's"));

		// Pages start at 0: with two per page, page 0 holds ids 3 and 2, page 1 id 1, page 2
		// nothing.
		List<MessageTO> first = db.queryMessages(0, 2, null).messages;
		List<MessageTO> second = db.queryMessages(1, 2, null).messages;
		assertEquals(2, first.size());
		assertEquals(3, first.get(0).id);
		assertEquals(2, first.get(1).id);
		assertEquals(1, second.size());
		assertEquals("m1", second.get(0).title);
		assertTrue(db.queryMessages(2, 2, null).messages.isEmpty());

		first.get(0).isRead = true;
		db.updateMessage(first.get(0));
		List<MessageTO> unread = db.getUnreadMessages();
		assertEquals(2, unread.size());
		assertEquals(2, unread.get(0).id);
	}

	private static MessageTO message(long id, String userId, String title) {
		MessageTO message = new MessageTO();
		message.id = id;
		message.userId = userId;
		message.title = title;
		// sendTime grows with id, so newest first means id descending.
		message.sendTime = id * 1000;
		return message;
	}
}
