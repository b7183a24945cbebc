/*
 * Stores download records (AppInfo) in the "download" table of the database DBHelper provides.
 * Rows are keyed by id and can also be addressed by url or package name. Every public method is
 * synchronized and opens the database, runs one statement, then closes the helper. Calls from
 * several threads therefore run one at a time, and no connection stays open between calls. Icons
 * go in as PNG bytes and come back decoded as Bitmaps.
 */
package com.meltelix.gamestore.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.calsania.vspace.bean.AppInfo;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class DBHelperUtil {

	private DBHelper helper;

	public DBHelperUtil(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * Inserts one row with all thirteen columns, bound in the order of the array; a null icon is
	 * stored as a null blob.
	 */
	public synchronized void save(AppInfo appInfo) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL(
				"insert into download(id,name,url,icon_url,version,path,package_name,size,appurl,app_size,dl_size,state,icon)"
						+ " values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { appInfo.id, appInfo.name, appInfo.url,
						appInfo.icon_url, appInfo.version, appInfo.path,
						appInfo.package_name, appInfo.size, appInfo.appurl,
						appInfo.app_size, appInfo.dl_size, appInfo.state,
						toByte(appInfo.icon) });
		helper.close();
	}

	public synchronized void delete(String url) {
		SQLiteDatabase db = helper.getReadableDatabase();
		db.delete("download", "url=?", new String[] { url });
		helper.close();
	}

	synchronized void deleteAll() {
		SQLiteDatabase db = helper.getReadableDatabase();
		db.delete("download", null, null);
		helper.close();
	}

	/**
	 * Updates only the progress fields of the row with this id; name, icon_url, version, size and
	 * icon keep their stored values. The url argument is written to the appurl column, not to url.
	 */
	public synchronized void updata(long id, String path, String pkgName, long dlSize,
			String url, long appSize, int state) {
		SQLiteDatabase db = helper.getReadableDatabase();
		db.execSQL(
				"update download set path=?,package_name=?,dl_size=?,appurl=?,app_size=?,state=? where id=?",
				new Object[] { path, pkgName, dlSize, url, appSize, state, id });
		helper.close();
	}

	/**
	 * Sets the state of every row with this package name, so duplicate rows for one package all
	 * change together; a name that matches nothing changes nothing.
	 */
	public synchronized void updata(String pkgName, int state) {
		SQLiteDatabase db = helper.getReadableDatabase();
		db.execSQL("update download set state=? where package_name=?",
				new Object[] { state, pkgName });
		helper.close();
	}

	/**
	 * Appends every row with the given state to the caller's list without clearing it first.
	 * Columns are looked up by name, so their order in the select does not matter. The cursor is
	 * closed before the helper.
	 */
	public synchronized void get(List<AppInfo> list, int state) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select id,name,url,icon_url,version,path,package_name,size,appurl,app_size,dl_size,state,icon"
				+ " from download where state=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(state) });
		while (cursor.moveToNext()) {
			AppInfo appInfo = new AppInfo();
			appInfo.id = cursor.getLong(cursor.getColumnIndex("id"));
			appInfo.name = cursor.getString(cursor.getColumnIndex("name"));
			appInfo.url = cursor.getString(cursor.getColumnIndex("url"));
			appInfo.icon_url = cursor.getString(cursor
					.getColumnIndex("icon_url"));
			appInfo.version = cursor.getString(cursor.getColumnIndex("version"));
			appInfo.path = cursor.getString(cursor.getColumnIndex("path"));
			appInfo.package_name = cursor.getString(cursor
					.getColumnIndex("package_name"));
			appInfo.size = cursor.getString(cursor.getColumnIndex("size"));
			appInfo.appurl = cursor.getString(cursor.getColumnIndex("appurl"));
			appInfo.app_size = cursor.getLong(cursor.getColumnIndex("app_size"));
			appInfo.dl_size = cursor.getLong(cursor.getColumnIndex("dl_size"));
			appInfo.state = cursor.getInt(cursor.getColumnIndex("state"));
			appInfo.icon = toBitmap(cursor.getBlob(cursor
					.getColumnIndex("icon")));
			list.add(appInfo);
		}
		cursor.close();
		helper.close();
	}

	/**
	 * PNG is lossless, so the quality value 100 does not change the bytes; a null icon gives null,
	 * which is stored as a null blob.
	 */
	private byte[] toByte(Bitmap icon) {
		if (icon == null) {
			return null;
		} else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			icon.compress(Bitmap.CompressFormat.PNG, 100, baos);
			return baos.toByteArray();
		}
	}

	/**
	 * A null blob, as stored for a missing icon, gives a null Bitmap instead of a decode attempt.
	 */
	private Bitmap toBitmap(byte[] bit) {
		if (bit == null) {
			return null;
		}
		return BitmapFactory.decodeByteArray(bit, 0, bit.length);
	}
}
