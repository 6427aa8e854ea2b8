/*
 * Defines the local SQLite schema for one signs table and opens it through SQLiteOpenHelper, which
 * runs onCreate the first time the file is opened and onUpgrade when the stored version is below
 * VERSION. Upgrading drops and recreates the table, so stored rows are lost on any version bump.
 * Two helpers close a cursor or database and do nothing when given null.
 */
package com.sellelia.ehui.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelperManger extends SQLiteOpenHelper {

	/** 创建数据库 */
	public static String DB_NAME = "ehui.db";
	/** 数据库版本，1为没有任何更新，没更新一次数据库相应地必须手动改变其版本 */
	public static int VERSION = 1;
	/** 表名 */
	public static String TABLE_SIGNS_NAME = "signs";
	// 数据表字段
	public static final String TABLE_ID = "_id";
	public static final String TABLE_SIGN_TITLE = "title";
	public static final String TABLE_SIGN_NUMBER = "number";
	public static final String TABLE_SIGN_USERNAME = "username";
	public static final String TABLE_SIGN_POSITION = "position";
	public static final String TABLE_SIGN_COMMPANY = "commpany";
	public static final String TABLE_SIGN_IMAGE = "image";

	/**
	 * CREATE TABLE if not exists signs 
	 * (_id integer primary key autoincrement, 
	 * title varchar(20), number varchar(100),
	 * username varchar(20), position varchar(20), 
	 * commpany varchar(50), image TEXT)
	 */
	private static final String SIGN_CREATE = "CREATE TABLE if not exists "
			+ TABLE_SIGNS_NAME + " (" + TABLE_ID
			+ " integer primary key autoincrement, " + TABLE_SIGN_TITLE
			+ " varchar(20), " + TABLE_SIGN_NUMBER + " varchar(100),"
			+ TABLE_SIGN_USERNAME + " varchar(20)," + TABLE_SIGN_POSITION
			+ " varchar(20)," + TABLE_SIGN_COMMPANY + " varchar(50),"
			+ TABLE_SIGN_IMAGE + " TEXT)";

	public DBHelperManger(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	public DBHelperManger(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	// 创建表
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SIGN_CREATE);
	}

	// 更新表时调用
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The drop must come first: otherwise the "if not exists" in SIGN_CREATE would keep the
		// old column layout.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SIGNS_NAME);
			onCreate(db);
	}

	/**
	 * 关闭游标
	 * 
	 * @param cursor
	 */
	public void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * 关闭数据库，避免内存溢出
	 * 
	 * @param db
	 */
	public void closeDB(SQLiteDatabase db) {
		if (db != null) {
			db.close();
		}
	}
}
