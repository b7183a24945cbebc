/*
 * Stand-in for the download provider library (com.mozillaonline.providers), which can't be had
 * here: a small working download manager. enqueue fetches the url on a worker thread into the
 * requested public folder; query reports each download as the platform DownloadManager does
 * (_id, bytes_so_far, total_size, local_uri, status); every change, and the bytes as they arrive
 * (at most four times a second), notify Downloads.CONTENT_URI, and a finished download broadcasts
 * ACTION_DOWNLOAD_COMPLETE to the app.
 */
package com.mozillaonline.providers;

import android.app.ActivityThread;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import com.mozillaonline.providers.downloads.Downloads;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadManager {

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_BYTES_DOWNLOADED_SO_FAR = "bytes_so_far";
	public static final String COLUMN_TOTAL_SIZE_BYTES = "total_size";
	public static final String COLUMN_LOCAL_URI = "local_uri";
	public static final String COLUMN_STATUS = "status";

	/**
	 * Downloads live only in this static map, so they are lost with the process; the library keeps
	 * them in its provider's database.
	 */
	private static final Map<Long, Task> TASKS = new ConcurrentHashMap<Long, Task>();
	private static final AtomicLong NEXT_ID = new AtomicLong(1);

	private final ContentResolver resolver;
	private final String packageName;

	public DownloadManager(ContentResolver resolver, String packageName) {
		this.resolver = resolver;
		this.packageName = packageName;
	}

	public static class Request {
		public static final int NETWORK_MOBILE = 1;
		public static final int NETWORK_WIFI = 2;

		private final Uri uri;
		private File destination;

		public Request(Uri uri) {
			this.uri = uri;
		}

		/** Shown in the real provider's notification; this stand-in shows none. */
		public Request setTitle(CharSequence title) {
			return this;
		}

		/** This stand-in downloads on whatever network the device has. */
		public Request setAllowedNetworkTypes(int flags) {
			return this;
		}

		public Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			File dir = Environment.getExternalStoragePublicDirectory(dirType);
			destination = new File(dir, subPath);
			return this;
		}
	}

	public static class Query {
		private long[] ids;

		public Query setFilterById(long... ids) {
			this.ids = ids;
			return this;
		}
	}

	private class Task implements Runnable {
		final long id;
		final Request request;
		volatile int status = android.app.DownloadManager.STATUS_PENDING;
		volatile long soFar;
		volatile long total = -1;
		volatile boolean stopped;

		Task(long id, Request request) {
			this.id = id;
			this.request = request;
		}

		@Override
		public void run() {
			status = android.app.DownloadManager.STATUS_RUNNING;
			changed();
			try {
				File file = request.destination;
				file.getParentFile().mkdirs();
				HttpURLConnection conn = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
				if (soFar > 0 && file.length() == soFar) {
					conn.setRequestProperty("Range", "bytes=" + soFar + "-");
				}
				boolean append = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
				if (conn.getResponseCode() >= 400) {
					throw new java.io.IOException("HTTP " + conn.getResponseCode());
				}
				if (!append) {
					soFar = 0;
					total = conn.getContentLength();
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file, append);
				byte[] buffer = new byte[8192];
				int n;
				long noticed = System.currentTimeMillis();
				while (!stopped && (n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					soFar += n;
					if (System.currentTimeMillis() - noticed >= 250) {
						noticed = System.currentTimeMillis();
						changed();
					}
				}
				out.close();
				in.close();
				if (stopped) {
					return;
				}
				total = soFar;
				status = android.app.DownloadManager.STATUS_SUCCESSFUL;
				changed();
				Context context = ActivityThread.currentApplication();
				Intent done = new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE);
				done.setPackage(packageName);
				done.putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id);
				context.sendBroadcast(done);
			} catch (Exception e) {
				if (!stopped) {
					status = android.app.DownloadManager.STATUS_FAILED;
					changed();
				}
			}
		}
	}

	private void changed() {
		resolver.notifyChange(Downloads.CONTENT_URI, null);
	}

	public long enqueue(Request request) {
		long id = NEXT_ID.getAndIncrement();
		Task task = new Task(id, request);
		TASKS.put(id, task);
		new Thread(task, "download-" + id).start();
		return id;
	}

	public Cursor query(Query query) {
		MatrixCursor cursor = new MatrixCursor(new String[] { COLUMN_ID, COLUMN_BYTES_DOWNLOADED_SO_FAR,
				COLUMN_TOTAL_SIZE_BYTES, COLUMN_LOCAL_URI, COLUMN_STATUS });
		long[] ids = query.ids;
		// With no id filter, this stub returns no rows; the platform DownloadManager, which the
		// library follows, returns every download.
		if (ids == null) {
			ids = new long[0];
		}
		for (long id : ids) {
			Task task = TASKS.get(id);
			if (task != null) {
				cursor.addRow(new Object[] { id, task.soFar, task.total,
						Uri.fromFile(task.request.destination).toString(), task.status });
			}
		}
		return cursor;
	}

	public void pauseDownload(long... ids) {
		for (long id : ids) {
			Task task = TASKS.get(id);
			if (task != null && task.status != android.app.DownloadManager.STATUS_SUCCESSFUL) {
				task.stopped = true;
				task.status = android.app.DownloadManager.STATUS_PAUSED;
			}
		}
		changed();
	}

	public void resumeDownload(long... ids) {
		for (long id : ids) {
			Task old = TASKS.get(id);
			if (old != null && old.status == android.app.DownloadManager.STATUS_PAUSED) {
				Task task = new Task(id, old.request);
				task.soFar = old.soFar;
				task.total = old.total;
				TASKS.put(id, task);
				new Thread(task, "download-" + id).start();
			}
		}
	}

	public int remove(long... ids) {
		int removed = 0;
		for (long id : ids) {
			Task task = TASKS.remove(id);
			if (task != null) {
				task.stopped = true;
				task.request.destination.delete();
				removed++;
			}
		}
		changed();
		return removed;
	}
}
