/*
 * Reads and writes the search-history table; the caller supplies an open SQLiteDatabase, which
 * neither method opens or closes.
 */
package com.mirevio.antique.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirevio.antique.bean.History;

import java.util.ArrayList;

public class HistoryDao {
	private Context context;

	public HistoryDao(Context context) {
		this.context = context;
	}

	/**
	 * 查询history表的全部数据
	 * @param db 数据库
	 * @return ArrayList<History>集合
	 */
	public ArrayList<History> selectAll(SQLiteDatabase db){
		// There is no ORDER BY, so rows come back in whatever order SQLite returns them.
		Cursor cursor = db.rawQuery("select * from history", null);
		
		ArrayList<History> historys = new ArrayList<History>();
		while (cursor.moveToNext()) {
			String keyStr = cursor.getString(cursor.getColumnIndex("keyStr"));
			History history = new History(keyStr);
			historys.add(history);
		}
		cursor.close();
		return historys;
	}
	/**
	 * 插入数据到数据库中
	 * @param db 数据库
	 * @param str 插入的文字内容
	 * @return 插入的行号，失败返回-1
	 */
	public long addIntoHistory(SQLiteDatabase db,String str){
		//把提交的搜索内容添加到搜索历史中
		ContentValues values = new ContentValues();
		values.put("keyStr", str);
		// keyStr is unique in the table, so inserting a keyword that is already stored fails and
		// insert returns -1 instead of adding a duplicate.
		long rawcount = db.insert("history", null, values);
		return rawcount;
	}
}
