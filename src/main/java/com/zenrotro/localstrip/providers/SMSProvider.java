/*
 * Stores chat messages in one SQLite table behind a ContentProvider. Queries on the contacts uri
 * add a filter that keeps only each session's newest row, and every insert, update or delete
 * notifies both uris so that cursors on either one reload.
 */
package com.zenrotro.localstrip.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The chat messages. SMS_URI holds their rows; SMS_CONTACTS_URI, to read only, holds one row a
 * session: its latest message, with the session's name, avatar and unread count. Every change
 * tells the observers of both.
 */
public class SMSProvider extends ContentProvider {

	public static final String AUTHORITY = "com.zenrotro.localstrip.sms";
	public static final Uri SMS_URI = Uri.parse("content://" + AUTHORITY + "/sms");
	public static final Uri SMS_CONTACTS_URI = Uri.parse("content://" + AUTHORITY + "/sms/contacts");

	/**
	 * The largest _id per session_id is that session's most recently inserted row, which need not
	 * be the one with the largest time.
	 */
	private static final String LATEST = "_id IN (SELECT MAX(_id) FROM sms GROUP BY session_id)";

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// The table is created on the first open of sms.db; onUpgrade does nothing.
		helper = new SQLiteOpenHelper(getContext(), "sms.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, who_id TEXT, who_name TEXT, who_avatar TEXT,"
						+ " session_id TEXT, session_name TEXT, session_avatar TEXT, body TEXT, time INTEGER, type TEXT,"
						+ " unread INTEGER DEFAULT 0)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (SMS_CONTACTS_URI.equals(uri)) {
			// The caller's selection is put in parentheses and ANDed, so an OR inside it cannot
			// reach past the latest rows.
			selection = selection == null ? LATEST : LATEST + " AND (" + selection + ")";
		}
		Cursor cursor = helper.getReadableDatabase().query("sms", projection, selection, selectionArgs, null, null, sortOrder);
		// Registering the requested uri lets changed() refresh this cursor, whichever uri it came
		// from.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The uri is not consulted; a failed insert returns -1, which gives a uri ending in -1.
		long id = helper.getWritableDatabase().insert("sms", null, values);
		changed();
		return Uri.withAppendedPath(SMS_URI, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// The uri is ignored here too: selection alone picks the rows, so the contacts filter is
		// never applied to changes.
		int count = helper.getWritableDatabase().update("sms", values, selection, selectionArgs);
		changed();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete("sms", selection, selectionArgs);
		changed();
		return count;
	}

	private void changed() {
		Context context = getContext();
		context.getContentResolver().notifyChange(SMS_URI, null);
		context.getContentResolver().notifyChange(SMS_CONTACTS_URI, null);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd." + AUTHORITY;
	}
}
