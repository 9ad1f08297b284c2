package com.dorrevik.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorrevik.to.MessageListTO;
import com.dorrevik.to.MessageTO;
import com.dorrevik.to.UserInfo;
import com.dorrevik.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库: the accounts that logged in on this device and the messages polling fetched, one
 * instance. The last message sequence id and the unread count live in the shared preferences.
 */
public class UserDatabaseUtil extends SQLiteOpenHelper {
	private static final String KEY_LAST_SEQ_ID = "key_db_last_seq_id";
	private static final String KEY_MSG_NUM = "key_db_msg_num";
	private static final String MESSAGE_COLUMNS = "SELECT id, seqId, userId, title, content, iconUrl, sendTime, isRead FROM messages WHERE userId = ?";
	private static final String NEWEST_FIRST = " ORDER BY sendTime DESC, id DESC";

	private static UserDatabaseUtil instance;
	private final Context context;

	private UserDatabaseUtil(Context context) {
		super(context, "dcn_user.db", null, 1);
		this.context = context;
	}

	/** Also called from the polling thread. */
	public static synchronized UserDatabaseUtil getInstance(Context context) {
		if (instance == null) {
			instance = new UserDatabaseUtil(context.getApplicationContext());
		}
		return instance;
	}

	public static synchronized void release() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE accounts (id INTEGER PRIMARY KEY, username TEXT, nickName TEXT, loginCount TEXT)");
		db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY, seqId INTEGER, userId TEXT, title TEXT, content TEXT, iconUrl TEXT, sendTime INTEGER, isRead INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Saves the account, replacing a stored one. A user whose loginCount is null counts one more
	 * login here (the stored count plus one, "1" the first time); a set loginCount is stored as it
	 * is.
	 */
	public void save(UserInfo user) {
		String loginCount = user.loginCount;
		if (loginCount == null) {
			String stored = getLoginCount(String.valueOf(user.id));
			loginCount = String.valueOf(stored == null ? 1 : Integer.parseInt(stored) + 1);
		}
		ContentValues values = new ContentValues();
		values.put("id", user.id);
		values.put("username", user.username);
		values.put("nickName", user.nickName);
		values.put("loginCount", loginCount);
		getWritableDatabase().insertWithOnConflict("accounts", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public boolean contains(UserInfo user) {
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), "accounts", "id = ?",
				new String[] { String.valueOf(user.id) }) > 0;
	}

	/** @return the stored login count of the member, null when the account is not stored */
	public String getLoginCount(String id) {
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT loginCount FROM accounts WHERE id = ?", new String[] { id });
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** Stores the message unless its id is stored already (a stored one keeps its read flag). */
	public void insertMessage(MessageTO message) {
		ContentValues values = new ContentValues();
		values.put("id", message.id);
		values.put("seqId", message.seqId);
		values.put("userId", message.userId);
		values.put("title", message.title);
		values.put("content", message.content);
		values.put("iconUrl", message.iconUrl);
		values.put("sendTime", message.sendTime);
		values.put("isRead", message.isRead);
		getWritableDatabase().insertWithOnConflict("messages", null, values,
				SQLiteDatabase.CONFLICT_IGNORE);
	}

	/** Stores the message's read flag. */
	public void updateMessage(MessageTO message) {
		ContentValues values = new ContentValues();
		values.put("isRead", message.isRead);
		getWritableDatabase().update("messages", values, "id = ?",
				new String[] { String.valueOf(message.id) });
	}

	/**
	 * One page (from 0) of the current user's messages, newest first. Messages carry no category,
	 * so category (null from every caller) does not narrow the list.
	 */
	public MessageListTO queryMessages(int page, int pageSize, String category) {
		MessageListTO result = new MessageListTO();
		result.messages = readMessages(NEWEST_FIRST + " LIMIT ? OFFSET ?", currentUserId(),
				String.valueOf(pageSize), String.valueOf(page * pageSize));
		return result;
	}

	/** The current user's unread messages, newest first. */
	public List<MessageTO> getUnreadMessages() {
		return readMessages(" AND isRead = 0" + NEWEST_FIRST, currentUserId());
	}

	public void saveLastSeqId(String seqId) {
		Util.sharedPreferencesSave(KEY_LAST_SEQ_ID, seqId, context);
	}

	public void setMsgNum(int msgNum) {
		Util.sharedPreferencesSave(KEY_MSG_NUM, msgNum, context);
	}

	private String currentUserId() {
		return String.valueOf(Util.getUserTO(context).id);
	}

	private List<MessageTO> readMessages(String tail, String... args) {
		Cursor cursor = getReadableDatabase().rawQuery(MESSAGE_COLUMNS + tail, args);
		List<MessageTO> messages = new ArrayList<MessageTO>();
		try {
			while (cursor.moveToNext()) {
				MessageTO message = new MessageTO();
				message.id = cursor.getLong(0);
				message.seqId = cursor.getLong(1);
				message.userId = cursor.getString(2);
				message.title = cursor.getString(3);
				message.content = cursor.getString(4);
				message.iconUrl = cursor.getString(5);
				message.sendTime = cursor.getLong(6);
				message.isRead = cursor.getInt(7) != 0;
				messages.add(message);
			}
		} finally {
			cursor.close();
		}
		return messages;
	}
}
