/*
 * Wraps the library DownloadManager, bound to this app's content resolver and package name, to
 * queue, pause, resume, remove and query downloads by id. Each queued file goes under the tongwan
 * folder of the public Downloads directory. A timestamp is added to its name, so repeated
 * downloads of one url get separate files. Its title is the "name" value from the config
 * preferences.
 */
package com.meltelix.gamestore.dl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.meltelix.gamestore.utils.L;
import com.mozillaonline.providers.DownloadManager;

import java.io.File;

public class Download {
	private static final String PATH = "tongwan";
	private DownloadManager dlm;
	public static final int NETWORK_TYPE_WIFI = 0;
	public static final int NETWORK_TYPE_MOBILE = 1;
	
	private SharedPreferences sp;
	public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
	/**
	 * Id of the most recent download queued through this instance.
	 */
	private long id;

	public Download(Context context) {
		this.dlm = new DownloadManager(context.getContentResolver(), context.getPackageName());
		this.sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	@SuppressLint("NewApi")
	public long download(String url, int netType) {
		id = this.dlm.enqueue(packageRequest(url, netType));
		return id;
	}

	public int remove(long id) {
        return this.dlm.remove(id);
    }
	
	/**
	 * Errors from pause and resume are printed, not thrown, so the caller cannot tell whether they
	 * took effect.
	 */
	public void pause(long id) {
	    try {
    	    this.dlm.pauseDownload(id);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
    }
	
	public void resume(long id) {
	    try {
    	    this.dlm.resumeDownload(id);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
    }

	private DownloadManager.Request packageRequest(String url, int netType) {
		Uri uri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		String title = this.sp.getString("name", "");
		L.v("==============sp download name=========" + title);
		request.setTitle(title);
		// Only NETWORK_TYPE_MOBILE allows mobile data; 0 or any other value restricts the download
		// to Wi-Fi.
		if (netType == NETWORK_TYPE_MOBILE) {
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
					| DownloadManager.Request.NETWORK_WIFI);
		} else {
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		}
		
		File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		file.mkdirs();
		// p takes only the Downloads folder's own name and then /tongwan, giving a relative
		// directory such as Download/tongwan for setDestinationInExternalPublicDir.
		String p = file.getName();
		File baseFile2 = new File(file, PATH);
		baseFile2.mkdirs();
		p = p.concat("/" + PATH);
		
		// The last path segment of the url is the file name: .../game.apk gives link game and
		// suffix .apk, so the saved name is game_<millis>.apk.
		File file2 = new File(url);
		String name= file2.getName();
		// A name without a dot, such as an id, has no suffix.
		int dot = name.lastIndexOf(".");
		if (dot < 0) {
			dot = name.length();
		}
		String link = name.substring(0,dot);
		String houzhui = name.substring(dot);
		String newName = link + "_" + System.currentTimeMillis() + houzhui;
		L.v("==========mixedFileName===========" + newName);
		
		request.setDestinationInExternalPublicDir(p, newName);
		return request;
	}

	/**
	 * Returns null when the query throws, so callers must check before reading rows.
	 */
	public Cursor getStates(long... id) {
		DownloadManager.Query q = new DownloadManager.Query().setFilterById(id);
		Cursor c = null;
		try {
		    c = this.dlm.query(q);
        } catch (Exception e) {
            L.e("getStates failed: " + e.getMessage());
        }
		return c;
	}
}
