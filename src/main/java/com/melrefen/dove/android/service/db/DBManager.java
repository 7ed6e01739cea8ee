package com.melrefen.dove.android.service.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.melrefen.dove.android.pojo.MessageGroupPO;
import com.melrefen.dove.android.pojo.MessagePO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息数据库: one SQLite database per logged-in account ("dove_<account>.db"), opened by openDB.
 * Process-wide; getInstance returns null until init and again after destroy. Times are text
 * "yyyy-MM-dd HH:mm:ss"; the page's search times may be shorter ("yyyy-MM-dd") and are compared
 * with as many leading characters of receiveTime.
 */
public class DBManager {

	/** Messages per page of messageList and searchMessage; pages count from "1". */
	private static final int PAGE_SIZE = 10;
	private static final String TABLE = "message";
	/** One column per MessagePO field; the read flag is the column isRead, as the page sees it. */
	private static final String[] COLUMNS = { "messageId", "title", "content", "extras", "receiveTime", "groupId",
			"groupName", "url", "orgCode", "isRead", "groupNameEn", "titleEn", "contentEn", "aliveDays", "endTime",
			"sendTime", "pubTime" };

	private static DBManager instance;
	private final Context mContext;
	private String mAccount;
	private SQLiteOpenHelper mHelper;
	private SQLiteDatabase mDB;

	private DBManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized void init(Context context) {
		if (instance == null) {
			instance = new DBManager(context);
		}
	}

	public static synchronized DBManager getInstance() {
		return instance;
	}

	public static synchronized void destroy() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}

	/** Opens the account's database, keeping it when it is open already; null closes it. */
	public synchronized void openDB(String account) {
		if (mDB != null && account != null && account.equals(mAccount)) {
			return;
		}
		close();
		if (account != null) {
			mAccount = account;
			mHelper = new Helper(mContext, "dove_" + account + ".db");
			mDB = mHelper.getWritableDatabase();
		}
	}

	private void close() {
		if (mHelper != null) {
			mHelper.close();
		}
		mHelper = null;
		mDB = null;
		mAccount = null;
	}

	public synchronized SQLiteDatabase getReadableDB() {
		return mDB;
	}

	/** Stores the messages not stored yet and returns those. */
	public synchronized List<MessagePO> insertMessage(List<MessagePO> msgs) {
		List<MessagePO> inserted = new ArrayList<MessagePO>();
		for (MessagePO po : msgs) {
			if (mDB.insertWithOnConflict(TABLE, null, values(po), SQLiteDatabase.CONFLICT_IGNORE) != -1) {
				inserted.add(po);
			}
		}
		return inserted;
	}

	/** Each group with its name, unread and total counts; the group of the newest message first. */
	public synchronized List<MessageGroupPO> readMessageGroupList() {
		List<MessageGroupPO> groups = new ArrayList<MessageGroupPO>();
		Cursor c = mDB.rawQuery("SELECT groupId, groupName, SUM(isRead=0), COUNT(*) FROM " + TABLE
				+ " GROUP BY groupId ORDER BY MAX(receiveTime) DESC", null);
		try {
			while (c.moveToNext()) {
				MessageGroupPO po = new MessageGroupPO();
				po.setGroupId(c.getString(0));
				po.setGroupName(c.getString(1));
				po.setUnReadMessageCount(c.getInt(2));
				po.setMessageCount(c.getInt(3));
				groups.add(po);
			}
		} finally {
			c.close();
		}
		return groups;
	}

	/** One page of a group, newest first; an empty groupId means every group. */
	public List<MessagePO> readMessageListPage(String groupId, String page) {
		return searchMessage(groupId, null, null, null, page);
	}

	/** One page of the messages that match; empty arguments do not filter. */
	public synchronized List<MessagePO> searchMessage(String groupId, String title, String startTime, String endTime,
			String page) {
		List<String> args = new ArrayList<String>();
		String where = filter(args, groupId, title, startTime, endTime);
		int offset = (Integer.parseInt(page) - 1) * PAGE_SIZE;
		return query(where, args.toArray(new String[0]), offset + "," + PAGE_SIZE);
	}

	public synchronized void removeMessageBySearch(String title, String startTime, String endTime) {
		List<String> args = new ArrayList<String>();
		mDB.delete(TABLE, filter(args, null, title, startTime, endTime), args.toArray(new String[0]));
	}

	public synchronized List<MessagePO> getMessageById(String messageId) {
		return query("messageId=?", new String[] { messageId }, null);
	}

	/** The newest message of the guarantee's group. */
	public synchronized List<MessagePO> getNewGuaranteeInfo(String guaranteeId) {
		return query("groupId=?", new String[] { guaranteeId }, "1");
	}

	public synchronized void deleteMessageByMessageId(String messageId) {
		mDB.delete(TABLE, "messageId=?", new String[] { messageId });
	}

	public synchronized void deleteAllMessageListByGroupId(String groupId) {
		mDB.delete(TABLE, "groupId=?", new String[] { groupId });
	}

	public synchronized void updateMessageReadState(String messageId) {
		ContentValues values = new ContentValues();
		values.put("isRead", 1);
		mDB.update(TABLE, values, "messageId=?", new String[] { messageId });
	}

	/** Marks read the messages of the group whose id starts with messageId (idLength: its length). */
	public synchronized void updateMsgsStatus(String groupId, String messageId, String idLength) {
		ContentValues values = new ContentValues();
		values.put("isRead", 1);
		mDB.update(TABLE, values, "groupId=? AND substr(messageId,1,?)=?", new String[] { groupId, idLength, messageId });
	}

	public synchronized long getUnreadMsgCount() {
		return DatabaseUtils.queryNumEntries(mDB, TABLE, "isRead=0", null);
	}

	/**
	 * Sets the columns named in the JSON object (e.g. {"isRead":true,"extras":{...}}); other names
	 * are ignored. Text that is no JSON object throws IllegalArgumentException.
	 */
	public synchronized void updateByMessageId(String messageId, String updateContentJson) {
		JSONObject update;
		try {
			update = new JSONObject(updateContentJson);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		ContentValues values = new ContentValues();
		for (int i = 1; i < COLUMNS.length; i++) {
			Object value = update.opt(COLUMNS[i]);
			if (value instanceof Boolean) {
				values.put(COLUMNS[i], (Boolean) value ? 1 : 0);
			} else if (value != null) {
				values.put(COLUMNS[i], value.toString());
			}
		}
		if (values.size() > 0) {
			mDB.update(TABLE, values, "messageId=?", new String[] { messageId });
		}
	}

	/** Removes the messages older than their aliveDays (when above 0) or past their endTime (when set). */
	public synchronized void removeExpiredMessages() {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		mDB.delete(TABLE, "(aliveDays>0 AND datetime(receiveTime,'+'||aliveDays||' days')<?) OR (endTime<>'' AND endTime<?)",
				new String[] { now, now });
	}

	private static String filter(List<String> args, String groupId, String title, String startTime, String endTime) {
		StringBuilder where = new StringBuilder("1=1");
		if (!TextUtils.isEmpty(groupId)) {
			where.append(" AND groupId=?");
			args.add(groupId);
		}
		if (!TextUtils.isEmpty(title)) {
			where.append(" AND title LIKE ?");
			args.add("%" + title + "%");
		}
		if (!TextUtils.isEmpty(startTime)) {
			where.append(" AND substr(receiveTime,1,length(?))>=?");
			args.add(startTime);
			args.add(startTime);
		}
		if (!TextUtils.isEmpty(endTime)) {
			where.append(" AND substr(receiveTime,1,length(?))<=?");
			args.add(endTime);
			args.add(endTime);
		}
		return where.toString();
	}

	private List<MessagePO> query(String where, String[] args, String limit) {
		List<MessagePO> list = new ArrayList<MessagePO>();
		Cursor c = mDB.query(TABLE, COLUMNS, where, args, null, null, "receiveTime DESC", limit);
		try {
			while (c.moveToNext()) {
				MessagePO po = new MessagePO();
				po.setMessageId(c.getString(0));
				po.setTitle(c.getString(1));
				po.setContent(c.getString(2));
				po.setExtras(c.getString(3));
				po.setReceiveTime(c.getString(4));
				po.setGroupId(c.getString(5));
				po.setGroupName(c.getString(6));
				po.setUrl(c.getString(7));
				po.setOrgCode(c.getString(8));
				po.setRead(c.getInt(9) == 1);
				po.setGroupNameEn(c.getString(10));
				po.setTitleEn(c.getString(11));
				po.setContentEn(c.getString(12));
				po.setAliveDays(c.getInt(13));
				po.setEndTime(c.getString(14));
				po.setSendTime(c.getString(15));
				po.setPubTime(c.getString(16));
				list.add(po);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static ContentValues values(MessagePO po) {
		ContentValues v = new ContentValues();
		v.put("messageId", po.getMessageId());
		v.put("title", po.getTitle());
		v.put("content", po.getContent());
		v.put("extras", po.getExtras());
		v.put("receiveTime", po.getReceiveTime());
		v.put("groupId", po.getGroupId());
		v.put("groupName", po.getGroupName());
		v.put("url", po.getUrl());
		v.put("orgCode", po.getOrgCode());
		v.put("isRead", po.isRead() ? 1 : 0);
		v.put("groupNameEn", po.getGroupNameEn());
		v.put("titleEn", po.getTitleEn());
		v.put("contentEn", po.getContentEn());
		v.put("aliveDays", po.getAliveDays());
		v.put("endTime", po.getEndTime());
		v.put("sendTime", po.getSendTime());
		v.put("pubTime", po.getPubTime());
		return v;
	}

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context, String name) {
			super(context, name, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (messageId TEXT PRIMARY KEY, title TEXT, content TEXT, extras TEXT,"
					+ " receiveTime TEXT, groupId TEXT, groupName TEXT, url TEXT, orgCode TEXT, isRead INTEGER,"
					+ " groupNameEn TEXT, titleEn TEXT, contentEn TEXT, aliveDays INTEGER, endTime TEXT, sendTime TEXT,"
					+ " pubTime TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
