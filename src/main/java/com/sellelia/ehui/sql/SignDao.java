/*
 * Stores and reads sign records in the signs table defined by DBHelperManger. Each method opens
 * the writable database itself, runs one statement and closes the database in its finally block,
 * so no connection stays open between calls. The sdb, sql and cursor fields are reused by every
 * method, so one instance should not be used from two threads at once. An SQLException is logged
 * and swallowed: the insert is rolled back, and the reads return what they gathered so far or 0.
 */
package com.sellelia.ehui.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.sellelia.ehui.beans.SignBean;

import java.util.ArrayList;
import java.util.List;

public class SignDao {
	private SQLiteDatabase sdb;
	private DBHelperManger mDBHelper;
	private String sql;
	private String TAG = "SignDao";
	private Cursor cursor;

	public SignDao(Context context) {
		mDBHelper = new DBHelperManger(context);
	}

	/**
	 * 添加数据
	 */
	public void insert(SignBean signBean) {
		sdb = mDBHelper.getWritableDatabase();
		// The insert commits only if setTransactionSuccessful runs; if execSQL throws,
		// endTransaction rolls it back.
		sdb.beginTransaction();

		// The bean's id is bound to _id; a null id lets SQLite assign the next autoincrement
		// value.
		sql = "insert into signs"
				+ "(_id,title, number, username,position,commpany,image)"
				+ " values(?,?,?,?,?,?,?)";
		try {
			sdb.execSQL(
					sql,
					new Object[] { signBean.getId(), signBean.getTitle(),
							signBean.getNumber(), signBean.getUsername(),
							signBean.getPosition(), signBean.getCommpany(),
							signBean.getSignimage() });
			sdb.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e(TAG, "save method fail");
			e.printStackTrace();
		} finally {
			sdb.endTransaction();
			sdb.close();
		}
	}

	/**
	 * 多条记录分页获取
	 * 
	 * @param offset
	 *            起始页码
	 * @param maxSize
	 *            最大行数
	 * @return
	 */
	public List<SignBean> getListRecord(int offset, int maxSize) {
		List<SignBean> records = new ArrayList<SignBean>();
		sdb = mDBHelper.getWritableDatabase();
		sdb.beginTransaction();
		// SQLite's "limit a,b" takes the number of rows to skip first, e.g. offset 20 and maxSize
		// 10 return the 21st to 30th rows of the result.
		sql = "select * from signs limit ?,?";
		try {
			cursor = sdb.rawQuery(sql, new String[] { String.valueOf(offset),
					String.valueOf(maxSize) });
			while (cursor.moveToNext()) {
				// Columns are found by name, so the column order of select * does not matter;
				// every value, _id included, is read as a string.
				String id = cursor.getString(cursor.getColumnIndex("_id"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String number = cursor.getString(cursor
						.getColumnIndex("number"));
				String username = cursor.getString(cursor
						.getColumnIndex("username"));
				String position = cursor.getString(cursor
						.getColumnIndex("position"));
				String commpany = cursor.getString(cursor
						.getColumnIndex("commpany"));
				String image = cursor.getString(cursor.getColumnIndex("image"));
				records.add(new SignBean(id, title, number, username, position,
						commpany, image));
			}
			sdb.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e(TAG, "getCount method fail");
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			sdb.endTransaction();
			sdb.close();
		}
		return records;
	}

	/**
	 * 得到总的行数
	 * 
	 * @return
	 */
	public int getCount() {
		int count = 0;
		sdb = mDBHelper.getWritableDatabase();
		sdb.beginTransaction();
		sql = "select count(*) from signs";
		try {
			cursor = sdb.rawQuery(sql, null);
			// count(*) always returns exactly one row, so an empty table gives 0 here rather than
			// a missing row.
			cursor.moveToFirst();
			count = cursor.getInt(0);
			sdb.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e(TAG, "getCount method fail");
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			sdb.endTransaction();
			sdb.close();
		}
		return count;
	}

	/**
	 * 向数据库中插入图片
	 * 
	 * @param signBean
	 */
	public void insertLogo(SignBean signBean) {
		sdb = mDBHelper.getWritableDatabase();
		try {
			sdb = mDBHelper.getWritableDatabase();

			// Only image is set, so this adds a new row whose other columns are null instead of
			// changing an existing record.
			String sql = " insert into signs (image) values(?)";
			sdb.execSQL(sql,
					new Object[] { signBean.getSignimage() });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			sdb.close();
		}
	}

}
