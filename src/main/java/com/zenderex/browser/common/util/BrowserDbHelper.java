/*
 * Stores browser bookmarks, history and tabs in a SQLite database whose three tables are created
 * in onCreate. BROWSER_FAVORITE and BROWSER_HISTORY share the columns _id, url, icon and title,
 * while BROWSER_TAB adds image between icon and title. Each data method takes its table name from
 * the caller, opens the database through SQLiteOpenHelper and reads cursor columns by position, so
 * the reading methods depend on that column order. Failures inside the data methods are caught and
 * turned into -1, an empty or partial list, or no effect, instead of reaching the caller.
 */
package com.zenderex.browser.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zenderex.browser.browser.activity.BrowserTabActivity;
import com.zenderex.browser.browser.model.Bookmark;

import java.util.ArrayList;

public class BrowserDbHelper extends SQLiteOpenHelper {
	private final String tag = "SQLiteDbHelper";

	public BrowserDbHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int customVersion) {
		// customVersion is only logged; the schema version passed on is always 1, so changing
		// customVersion never triggers onUpgrade.
		super(context, name, factory, 1);
		Log.d(tag, "init version:" + customVersion + ",custom version:"
				+ 1);
	}

	/**
	 * Returns the number of rows deleted: 1 for an existing id, 0 when none matches, -1 if the
	 * delete throws.
	 */
	public long deleteRow(String tableName, long entryID) {
		long count = -1;
		try {
			String where = "_id=" + entryID;
			count = getWritableDatabase().delete(tableName, where, null);
			Log.d(tag, "DELETE " + tableName + ":" + count);
		} catch (Exception ex) {
		}
		return count;
	}

	/**
	 * No _id is put, so SQLite assigns one to the INTEGER PRIMARY KEY; the returned row id is -1
	 * both when insert reports failure and when an exception is caught.
	 */
	public long insertBookmark(String tableName, Bookmark bookmark) {
		long _id = -1;
		try {
			ContentValues values = new ContentValues();
			values.put("url", bookmark.url);
			values.put("icon", bookmark.icon);
			values.put("title", bookmark.title);
			_id = getWritableDatabase().insert(tableName, null, values);
			Log.d(tag, "ADD " + tableName + ":" + _id);
		} catch (Exception ex) {
		}
		return _id;
	}

	public long insertTab(String tableName, BrowserTabActivity.BrowserTab browserTab) {
		long _id = -1;
		try {
			ContentValues values = new ContentValues();
			values.put("url", browserTab.url);
			values.put("icon", browserTab.icon);
			values.put("title", browserTab.title);
			// Tabs also store the image column, which bookmarks lack.
			values.put("image", browserTab.image);
			_id = getWritableDatabase().insert(tableName, null, values);
			Log.d(tag, "ADD " + tableName + ":" + _id);
		} catch (Exception ex) {
		}
		return _id;
	}

	/**
	 * Returns the id itself when a row has it, otherwise -1; a null entryID builds "_id=null",
	 * which matches no row in SQL, so the loop never runs and -1 comes back.
	 */
	public long containsId(String tableName, Long entryID) {
		long result = -1;
		Cursor cursor = null;
		try {
			String where = "_id" + "=" + entryID;
			cursor = getReadableDatabase().query(tableName, null, where, null,
					null, null, null);
			while (cursor.moveToNext()) {
				if (entryID.equals(cursor.getLong(0))) {
					result = cursor.getLong(0);
					Log.d(tag, "Exist " + tableName + ":" + result);
					break;
				}
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	public long findIdByUrl(String tableName, String url) {
		long result = -1;
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().query(tableName, null, null, null,
					null, null, null);
			while (cursor.moveToNext()) {
				// Column 1 is url in all three tables; String.valueOf turns a null url into the
				// text "null" instead of throwing, and the first match in cursor order wins.
				if (String.valueOf(url).equals(cursor.getString(1))) {
					result = cursor.getLong(0);
					Log.d(tag, "Exist " + tableName + ":" + result);
					break;
				}
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * Column positions follow the favorite and history layout; if reading fails midway, the rows
	 * read before the error are still returned.
	 */
	public ArrayList<Bookmark> queryAllItems(String tableName) {
		ArrayList<Bookmark> list = new ArrayList<Bookmark>();
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().query(tableName, null, null, null,
					null, null, null);
			while (cursor.moveToNext()) {
				Bookmark entry = new Bookmark();
				entry.id = cursor.getLong(0);
				entry.url = cursor.getString(1);
				entry.icon = cursor.getString(2);
				entry.title = cursor.getString(3);
				list.add(entry);
			}
		} catch (Exception ex) {
			Log.d(tag, "getAllItems -> error:" + ex.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	public void swapItems(String tableName, Bookmark bookmark0,
			Bookmark bookmark1) {
		try {
			// Swap the contents of bookmark0 and bookmark1, keeping their ids
			ContentValues values = new ContentValues();
			values.put("url", bookmark1.url);
			values.put("icon", bookmark1.icon);
			values.put("title", bookmark1.title);
			// Both ids come from the passed objects and the contents are not re-read, so each id
			// must name a row already in tableName or that update changes nothing.
			String where = "_id" + "=" + bookmark0.id;
			getWritableDatabase().update(tableName, values, where, null);
			ContentValues values2 = new ContentValues();
			values2.put("url", bookmark0.url);
			values2.put("icon", bookmark0.icon);
			values2.put("title", bookmark0.title);
			String where2 = "_id" + "=" + bookmark1.id;
			getWritableDatabase().update(tableName, values2, where2, null);
		} catch (Exception ex) {
			Log.d(tag, "swapBrowserHomeItem -> error:" + ex.toString());
		}
	}

	public long updateTab(String tableName, BrowserTabActivity.BrowserTab browserTab) {
		long count = -1;
		try {
			// A negative id means the tab was never stored: the database is not touched and -1 is
			// returned; otherwise the count of updated rows comes back.
			if (browserTab.id >= 0) {
				ContentValues values = new ContentValues();
				values.put("url", browserTab.url);
				values.put("icon", browserTab.icon);
				values.put("title", browserTab.title);
				values.put("image", browserTab.image);
				String where = "_id=" + browserTab.id;
				count = getWritableDatabase().update(tableName, values, where,
						null);
				Log.d(tag, "ADD " + tableName + ":" + count);
			}
		} catch (Exception ex) {
		}
		return count;
	}

	public ArrayList<BrowserTabActivity.BrowserTab> queryAllTabs(String tableName) {
		ArrayList<BrowserTabActivity.BrowserTab> list = new ArrayList<BrowserTabActivity.BrowserTab>();
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().query(tableName, null, null, null,
					null, null, null);
			while (cursor.moveToNext()) {
				BrowserTabActivity.BrowserTab entry = new BrowserTabActivity.BrowserTab();
				entry.id = cursor.getLong(0);
				entry.url = cursor.getString(1);
				entry.icon = cursor.getString(2);
				// Index 3 is image and 4 is title, matching the BROWSER_TAB column order.
				entry.image = cursor.getString(3);
				entry.title = cursor.getString(4);
				list.add(entry);
			}
		} catch (Exception ex) {
			Log.d(tag, "getAllItems -> error:" + ex.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	public long clearTable(String tableName) {
		long count = -1;
		try {
			// Passing "1" as the where clause deletes every row and still returns how many were
			// removed.
			count = getWritableDatabase().delete(tableName, "1", null);
		} catch (Exception ex) {
			return -1;
		}
		return count;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(tag, "onCreate ");
		// create table
		db.execSQL("CREATE TABLE BROWSER_FAVORITE(_id INTEGER PRIMARY KEY  NOT NULL , url VARCHAR, icon VARCHAR, title VARCHAR) ");
		db.execSQL("CREATE TABLE BROWSER_HISTORY(_id INTEGER PRIMARY KEY  NOT NULL , url VARCHAR, icon VARCHAR, title VARCHAR) ");
		db.execSQL("CREATE TABLE BROWSER_TAB(_id INTEGER PRIMARY KEY  NOT NULL , url VARCHAR, icon VARCHAR, image VARCHAR, title VARCHAR) ");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only logs; no schema migration happens here.
		Log.d(tag, "OnUpgrade -> oldVersion:" + oldVersion + ",newVersion:"
				+ newVersion);
	}
}
