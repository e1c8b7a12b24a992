/*
 * Keeps remembered accounts in one SQLite table through an SQLiteOpenHelper; a caller opens, reads
 * or writes, then closes. Rows are read back in _id order, and save deletes before it inserts, so
 * the account saved most recently always comes last.
 */
package com.weldatra.paysdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * 登录过的账号，按保存先后排列（最早的在前）
 */
public class HistoryDatabase {
	private static final String TABLE = "history";
	private final SQLiteOpenHelper helper;
	private SQLiteDatabase db;

	public HistoryDatabase(Context context) {
		helper = new SQLiteOpenHelper(context, "history.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, remark TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * Must run before any query, save or delete, since they all use db.
	 */
	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	public ArrayList<HistoryRecord> queryAll() {
		return query(null, null);
	}

	public HistoryRecord findByNumber(String number) {
		ArrayList<HistoryRecord> records = query("number = ?", new String[]{number});
		return records.isEmpty() ? null : records.get(0);
	}

	/**
	 * 保存账号，已有的先删除，使它排到最新
	 */
	public void save(String number, String remark) {
		// Example: saving hero01, then young03, then hero01 again leaves young03 first and hero01
		// last.
		delete(number);
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("remark", remark);
		db.insert(TABLE, null, values);
	}

	public void delete(String number) {
		db.delete(TABLE, "number = ?", new String[]{number});
	}

	private ArrayList<HistoryRecord> query(String selection, String[] args) {
		ArrayList<HistoryRecord> records = new ArrayList<HistoryRecord>();
		// Sorted by the autoincrement _id; column 0 is number and column 1 is remark, matching the
		// getString indexes below.
		Cursor cursor = db.query(TABLE, new String[]{"number", "remark"}, selection, args, null, null, "_id");
		while (cursor.moveToNext()) {
			HistoryRecord record = new HistoryRecord();
			record.number = cursor.getString(0);
			record.remark = cursor.getString(1);
			records.add(record);
		}
		cursor.close();
		return records;
	}
}
