/*
 * Caches the phone's contacts in a local SQLite table of name, phone and type. The only way in is
 * the static saveContacts, which opens a helper, replaces every row inside one transaction and
 * closes again. Each save therefore leaves exactly the list it was given, and an empty list leaves
 * the table empty.
 */
package com.sellelia.ehui.adapters;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;

/**
 * 本地通讯录缓存：表contacts(name, phone, type)，每次保存替换为最新读取的联系人。
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "ehui_contacts.db";
	private static final int VERSION = 1;
	private static final String TABLE_CONTACTS = "contacts";

	private static final String CONTACTS_CREATE = "CREATE TABLE if not exists "
			+ TABLE_CONTACTS
			+ " (_id integer primary key autoincrement, name varchar(50), phone varchar(30), type varchar(20))";

	/**
	 * The constructor is private, so only saveContacts opens the database, and it closes it
	 * itself.
	 */
	private DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CONTACTS_CREATE);
	}

	/**
	 * The table only caches what the next save rewrites, so dropping it on upgrade loses nothing
	 * that is not reloaded.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
		onCreate(db);
	}

	/**
	 * 保存联系人，每项的键为name、phone、type。在工作线程中调用。
	 */
	public static synchronized void saveContacts(Context context, List<HashMap<String, String>> contacts) {
		DBHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Delete and inserts run as one transaction; if any insert throws, endTransaction runs
		// without success and the earlier rows stay as they were.
		db.beginTransaction();
		try {
			db.delete(TABLE_CONTACTS, null, null);
			for (HashMap<String, String> contact : contacts) {
				db.execSQL("insert into " + TABLE_CONTACTS + " (name, phone, type) values (?, ?, ?)",
						new Object[] { contact.get("name"), contact.get("phone"), contact.get("type") });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			helper.close();
		}
	}
}
