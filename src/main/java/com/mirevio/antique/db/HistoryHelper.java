/*
 * Defines data.db at version 1; when the file is first created, onCreate builds the history table,
 * whose keyStr column is unique, and the play table with non-null id and stype columns.
 */
package com.mirevio.antique.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryHelper extends SQLiteOpenHelper {

	public HistoryHelper(Context context) {
		super(context, "data.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String tab1sql = "create table history("
				+ "'keyStr' varchar(20) unique " + ")";
		String tab2sql="create table play("
				+"'id' int not null,"
				+"'stype' varchar(20) not null)";
		db.execSQL(tab1sql);
		db.execSQL(tab2sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
