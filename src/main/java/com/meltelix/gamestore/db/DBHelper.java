/*
 * Opens download.db at schema version 1 and builds the download table only when the database is
 * first created. Each row describes one app download: text metadata columns, app and downloaded
 * sizes as integers, a state integer and the icon as a blob.
 */
package com.meltelix.gamestore.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载记录数据库，表download
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "download.db";
	private static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table download(id integer, name text, url text, icon_url text, version text, path text,"
				+ " package_name text, size text, appurl text, app_size integer, dl_size integer, state integer, icon blob)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
