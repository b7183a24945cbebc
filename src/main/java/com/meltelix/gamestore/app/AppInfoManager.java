/*
 * Keeps the store's download records in two in-memory lists, in-progress and completed, loaded
 * once from the database when the singleton is built and then kept in step with the system
 * download service, the package installer and the database. A download starts in downloadApp,
 * which checks space, duplicates and network before startDownload queues it, adds it to the
 * in-progress list and saves it on a background thread. completedApp later moves the entry to the
 * completed list and opens the installer, and installedApp and removeApp then track install and
 * uninstall. Each list change happens on the caller's thread first; the matching database write
 * runs on a new thread afterwards.
 */
package com.meltelix.gamestore.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import cn.calsania.vspace.bean.AppInfo;

import com.baidu.mobstat.StatService;
import com.meltelix.gamestore.activity.Activity_DownLoadPage;
import com.meltelix.gamestore.db.DBHelperUtil;
import com.meltelix.gamestore.dl.Download;
import com.meltelix.gamestore.utils.CookieUtil;
import com.meltelix.gamestore.utils.L;
import com.meltelix.gamestore.utils.MobileUtils;
import com.meltelix.gamestore.utils.StringUtils;
import com.meltelix.gamestore.utils.UrlUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AppInfoManager {

	private static final String TAG = "AppInfoManager";
	public static final int TYPE_CONDUCTED = 0;
	public static final int TYPE_COMPLETED = 1;
	public static final int TYPE_INSTALLED = 2;
	public static final int LISTENER_TYPE_DOWNLOAD = 1;
	public static final int LISTENER_TYPE_INSTALL = 2;
	public static final int LISTENER_TYPE_UNINSTALL = 3;

	/**
	 * Built once by getInstance; the first Context passed in is kept, and contexts passed in later
	 * calls are ignored.
	 */
	private static AppInfoManager instance;
	private Context context;
	/**
	 * Static, but reassigned only by the constructor, so every instance method uses the helpers
	 * made for the singleton.
	 */
	private static DBHelperUtil dbUtil;
	private static Download downloader;
	/**
	 * Entries whose download is queued or running, matched by their download id; synchronized
	 * wrappers let background threads and the caller share them.
	 */
	private List<AppInfo> conducted_list;
	/**
	 * Entries whose file finished downloading; installed entries stay here with state
	 * TYPE_INSTALLED.
	 */
	private List<AppInfo> completed_list;
	private List<OnInfoUpdateListener> listeners;
	private long enqueue;

	public static AppInfoManager getInstance(Context context) {
		if (instance == null) {
			instance = new AppInfoManager(context);
		}
		return instance;
	}

	private AppInfoManager(Context context) {
		this.context = context;
		dbUtil = new DBHelperUtil(context);
		downloader = new Download(context);
		conducted_list = Collections
				.synchronizedList(new ArrayList<AppInfo>());
		completed_list = Collections
				.synchronizedList(new ArrayList<AppInfo>());
		listeners = Collections.synchronizedList(new ArrayList<OnInfoUpdateListener>());
		dbUtil.get(conducted_list, TYPE_CONDUCTED);
		dbUtil.get(completed_list, TYPE_COMPLETED);
	}

	/**
	 * Any type other than TYPE_CONDUCTED or TYPE_COMPLETED, including TYPE_INSTALLED, returns
	 * null.
	 */
	public List<AppInfo> getList(int type) {
		List<AppInfo> list = null;
		switch (type) {
		case AppInfoManager.TYPE_CONDUCTED:
			list = conducted_list;
			break;
		case AppInfoManager.TYPE_COMPLETED:
			list = completed_list;
			break;
		}
		return list;
	}

	/**
	 * Searches the in-progress list before the completed list and returns the first entry whose
	 * download URL is equal, or null.
	 */
	public AppInfo hasApp(String url) {
		for (int i = 0; i < conducted_list.size(); i++) {
			if (conducted_list.get(i).url.equals(url)) {
				return conducted_list.get(i);
			}
		}
		for (int i = 0; i < completed_list.size(); i++) {
			if (completed_list.get(i).url.equals(url)) {
				return completed_list.get(i);
			}
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	public long getSDFreeSize() {
		// 取得sdcard文件路径
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = sf.getBlockSize();
		// 空闲的数据块的数量
		long freeBlocks = sf.getAvailableBlocks();
		// Free bytes are available blocks times block size, e.g. 1000 blocks of 4096 bytes give
		// 4,096,000.
		return (freeBlocks * blockSize); // 单位Byte
	}

	/**
	 * The guards run in this order: free space, then duplicate URL, then network. A null url does
	 * nothing beyond saving the name.
	 */
	public void downloadApp(final AppInfo info, Activity activity) {
		SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		// The name is written to the "config" preferences before any check, so it is stored even
		// when the download is refused.
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("name", info.name);
		editor.commit();
		if (info.url != null) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				// Space is checked only while external storage is mounted; otherwise no space
				// check is made.
				if (info.app_size > getSDFreeSize()) {
					Toast.makeText(context, "剩余空间不足，请及时清理内存空间再试", Toast.LENGTH_SHORT).show();
					return;
				}

			}
			if (hasApp(info.url) != null) {
				Toast.makeText(context, "这个游戏你已经下载了", Toast.LENGTH_SHORT)
						.show();
				return;
			} else {
				boolean wIFI = MobileUtils.isWIFI(context);
				boolean mobile = MobileUtils.isMobile(context);
				// With the default of true, any connection starts the download at once, with wifi
				// or mobile data alike, and the mobile network type is passed.
				boolean allowMobile = sp.getBoolean("allowMobile", true);

				if (allowMobile) {
					if (!mobile && !wIFI) {
						Toast.makeText(context, "网络无连接", Toast.LENGTH_SHORT)
								.show();
						return;
					} else if (mobile || wIFI) {
						Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT)
								.show();
						startDownload(info, Download.NETWORK_TYPE_MOBILE);
						return;
					}
				} else {
					// Mobile is tested before wifi, so when both report connected the confirmation
					// dialog is shown.
					if (mobile) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								activity);
						builder.setTitle("确定下载？");
						builder.setMessage("您现在使用的不是wifi联网，下载流量消耗较大，确定下载？");
						builder.setPositiveButton("确定下载",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Toast.makeText(context, "2G网络下开始下载",
												Toast.LENGTH_SHORT).show();
										// The download starts only when the user confirms; the
										// negative button's handler has no body, so it only closes
										// the dialog.
										startDownload(info, Download.NETWORK_TYPE_MOBILE);
									}
								});
						builder.setNegativeButton("取消下载",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						builder.show();
					} else if (wIFI) {
						Toast.makeText(context, "网络：wifi，开始下载",
								Toast.LENGTH_SHORT).show();
						startDownload(info, Download.NETWORK_TYPE_WIFI);
						return;
					} else {
						Toast.makeText(context, "网络无连接", Toast.LENGTH_SHORT)
								.show();
						return;
					}
				}
			}
		}
	}

	/**
	 * The download id must be positive before the entry is kept. It goes into the in-progress list
	 * at once, on this thread, so a second downloadApp for the same URL is refused even before the
	 * background save ends.
	 */
	private void startDownload(final AppInfo info, int netType) {
		long downloadId = downloader.download(info.url, netType);
		L.d("新建下载任务： " + downloadId);
		if (downloadId > 0) {
			info.id = downloadId;
			info.state = TYPE_CONDUCTED;
			conducted_list.add(info);
			new Thread() {
				@Override
				public void run() {
					HttpURLConnection conn = null;
					try {
						// A failed icon fetch is only logged; info.icon keeps whatever value it
						// had.
						URL bitmapUrl = new URL(info.icon_url);
						conn = (HttpURLConnection) bitmapUrl
								.openConnection();
						conn.setDoInput(true);
						conn.connect();
						InputStream is = conn.getInputStream();
						info.icon = BitmapFactory.decodeStream(is);
						is.close();
					} catch (Exception e) {
						Log.e("DOWNLOAD",
								"Failed to load the icon" + e.getMessage());
					} finally {
						if (conn != null) {
							conn.disconnect();
						}
					}
					try {
						// The download is kept with or without its icon.
						dbUtil.save(info);
					} catch (Exception e) {
						Log.e("DOWNLOAD",
								"Failed to save info into DB" + e.getMessage());
					}
					
					try {
						// 记录用户的下载历史
						String cookie = CookieUtil.getSpCookie(context);
						// The app id is the text after the last slash of appurl, e.g. "a/b/123"
						// gives "123".
						String appId = info.appurl.substring(info.appurl.lastIndexOf("/")+1);
						// The download URL is percent-encoded as UTF-8 so that its own ? and &
						// don't split the history query.
						String url = UrlUtils.getHistoryUrl()+"?id="+ appId+"&type=1&url="+URLEncoder.encode(info.url, "UTF-8");
					    HttpGet httpGet = new HttpGet(url);
			            httpGet.setHeader("Cookie", cookie);
			            
			            HttpClient httpClient = new DefaultHttpClient();
			            httpClient.execute(httpGet);
			            httpClient.getConnectionManager().shutdown();
					}catch(Throwable e) {
						Log.w("DOWNLOAD",
								"Failed to record user's download history" + e.getMessage());	
					}
					
				}
			}.start();
		}
	}

	/**
	 * Called with a download id; ids not in the in-progress list are ignored.
	 */
	public void completedApp(long _id) {
		AppInfo info = findConductedInfo(_id);

		if (info != null) {

			// When no file path is known yet, the path, sizes and state are first read from the
			// download service.
			if (info.path == null)
				changeInfoDlState(info);
			
			if(info.dl_size > 0) {
				Toast.makeText(context, info.name + "下载完成", Toast.LENGTH_LONG)
				.show();
			}
			
			// The download page is told to refresh even when the package name can't be read below.
			Intent intent2 = new Intent(
					Activity_DownLoadPage.BROADCAST_ACTION);
			intent2.putExtra(
					Activity_DownLoadPage.BROADCAST_KEY,
					Activity_DownLoadPage.KEY_DOWNLOADPAGE_ITEM_CHANGED);
			context.sendBroadcast(intent2);

			// 从下载的安装包中读取包名
			String packageName = getPackageNamePath(info.path);

			// If the downloaded file gives no package name, the entry stays in the in-progress
			// list with state unchanged.
			if (packageName != null) {
				info.package_name = packageName;
				info.state = TYPE_COMPLETED;
				completed_list.add(info);
				conducted_list.remove(info);

				// Fields are copied into final locals so the background thread writes the values
				// held at this moment.
				final long id = info.id;
				final String path = info.path;
				final String package_name = info.package_name;
				final long dl_size = info.dl_size;
				final long app_size = info.app_size;
				final int state = info.state;
				final String appurl = info.appurl;

				StatService.onEvent(context, "应用下载完成",
				"应用信息——" + info.id + "_" + info.name);

				new Thread() {
					@Override
					public void run() {
						dbUtil.updata(id, path, package_name, dl_size,
								appurl, app_size, state);
					}
				}.start();
				// The installer is opened right away; the database update above runs in parallel
				// and may not have finished.
				if (!StringUtils.isEmpty(path)) {
					installApk(path);
				}
			}
		}
	}

	/**
	 * Reads the package name from an archive file that isn't installed yet; returns null if the
	 * archive can't be parsed or the lookup throws.
	 */
	private String getPackageNamePath(String path) {
		String packageName = null;
		try {
			PackageInfo package_info = context.getPackageManager()
					.getPackageArchiveInfo(path,
							PackageManager.GET_ACTIVITIES);
			if (package_info != null) {
				ApplicationInfo appInfo = package_info.applicationInfo;
				packageName = appInfo.packageName;
			}

		} catch (Exception e) {
			Log.e("DOWNLOAD", "Failed to get download file path:" + path);
		}
		return packageName;
	}

	public void installApp(AppInfo info) {
		String fileName = info.path;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The new-task flag is needed because the stored Context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(fileName)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * Only completed entries are matched. The entry stays in the completed list with its state
	 * changed, and listeners are notified on the caller's thread before the database write starts.
	 */
	public void installedApp(String package_name) {
		AppInfo info = findComplatedInfo(package_name);
		if (info != null) {
			info.state = TYPE_INSTALLED;

			StatService.onEvent(context, "应用安装完成",
			"应用信息——" + info.id + "_" + info.name);

			notifyListener(AppInfoManager.LISTENER_TYPE_INSTALL);
			final String package_name2 = package_name;
			final int state2 = info.state;
			new Thread() {
				@Override
				public void run() {
					dbUtil.updata(package_name2, state2);
				}
			}.start();
		}
	}

	public void installApk(String path) {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.fromFile(new File(path)),
				"application/vnd.android.package-archive");
		context.startActivity(i);
	}

	/**
	 * 获取软件版本名
	 */
	public String getVersion() {
		PackageManager manager;
		PackageInfo info;
		// Stays empty if the lookup throws.
		String versionName = "";
		try {
			manager = context.getPackageManager();
			info = manager.getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			Log.v(TAG, "getVersion", e);
		}
		return versionName;
	}

	/**
	 * Uses the Context passed in, not the stored one, and returns 0 if the package lookup fails.
	 */
	public int getAppVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.v(TAG, "getAppVersionCode", e);
		}
		return versionCode;
	}

	public void openApp(AppInfo info) {
		if (info != null && info.package_name != null) {
			PackageManager pm = context.getPackageManager();
			Intent intent = pm.getLaunchIntentForPackage(info.package_name);
			// A null launch intent means the package has no launchable activity, which is reported
			// as uninstalled.
			if (intent == null) {
				Toast.makeText(context, "游戏已卸载", Toast.LENGTH_SHORT).show();
				return;
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);/* 必须 */
			context.startActivity(intent);
		} else {
			Toast.makeText(context, "游戏已卸载", Toast.LENGTH_SHORT).show();
		}
	}

	public void unInstallApp(AppInfo info) {
		if (info != null && info.package_name != null) {
			Uri packageURI = Uri.parse("package:" + info.package_name);
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
					packageURI);
			uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(uninstallIntent);
		}
	}

	/**
	 * Drops the entry from memory and the database but leaves the downloaded file on disk, unlike
	 * clearCompletedApp and delApp.
	 */
	public void removeApp(final String package_name) {
		AppInfo info = findComplatedInfo(package_name);
		if (info != null) {
			completed_list.remove(info);
			notifyListener(AppInfoManager.LISTENER_TYPE_UNINSTALL);
			final String url = info.url;
			new Thread() {
				@Override
				public void run() {
					dbUtil.delete(url);
				}
			}.start();
		}
	}

	public void clearCompletedApp() {
		// Starts one thread per entry to delete its database row and file, then empties the list
		// without waiting for them.
		for (AppInfo info : completed_list) {
			final String url = info.url;
			final String apkPath = info.path;
			new Thread() {
				@Override
				public void run() {
					dbUtil.delete(url);
					deleteFile(apkPath);
				}
			}.start();
		}
		completed_list.clear();
	}

	public void pause(AppInfo info) {
		downloader.pause(info.id);
	}

	public void resume(AppInfo info) {
		downloader.resume(info.id);
	}

	/**
	 * Installed entries live in the completed list, so both later states remove from it. The
	 * download is also cancelled with the service, and the row and file are deleted off the
	 * calling thread.
	 */
	public void delApp(AppInfo info) {

		switch (info.state) {
		case TYPE_CONDUCTED:
			conducted_list.remove(info);
			break;

		case TYPE_COMPLETED:
			completed_list.remove(info);
			break;

		case TYPE_INSTALLED:
			completed_list.remove(info);
			break;
		}
		downloader.remove(info.id);
		final String url = info.url;
		final String apkPath = info.path;
		new Thread() {
			@Override
			public void run() {
				dbUtil.delete(url);
				deleteFile(apkPath);
			}
		}.start();
	}

	/**
	 * Returns the entry already held in a list when the URL matches, so callers share the same
	 * object whose state this class updates.
	 */
	public AppInfo matchAppInfo(AppInfo info) {
		AppInfo saveinfo = hasApp(info.url);
		if (saveinfo != null) {
			return saveinfo;
		} else {
			return info;
		}
	}

	/**
	 * Takes the first row for the entry's download id; with no row, the entry is left unchanged.
	 */
	public void changeInfoDlState(AppInfo info) {
		Cursor c = downloader.getStates(info.id);
		if (c == null || c.getCount() < 1) {
			if (c != null) {
				c.close();
			}
			return;
		} else {
			c.moveToFirst();
			info.dl_size = c.getInt(c.getColumnIndex("bytes_so_far"));
			info.app_size = c.getInt(c.getColumnIndex("total_size"));
			
			// A download whose received bytes equal its total is marked completed here, before its
			// path is checked.
			if(info.dl_size == info.app_size) {
				info.state = TYPE_COMPLETED;
			}
			
			// Status and path are updated only when the row has a local file location; the text up
			// to the first colon, the URI scheme, is dropped.
			String fileAbsPath = c.getString(c.getColumnIndex("local_uri"));
			if (fileAbsPath != null) {
				info.path = fileAbsPath.substring(fileAbsPath.indexOf(":") + 1)
						.trim();
				// 获取下载状态
				switch (c.getInt(c.getColumnIndex("status"))) {
				case DownloadManager.STATUS_PAUSED:
					info.dl_state = AppInfo.DL_STATUS_PAUSED;
					break;
				case DownloadManager.STATUS_PENDING:
					info.dl_state = AppInfo.DL_STATUS_RUNNING;
					break;
				case DownloadManager.STATUS_RUNNING:
					info.dl_state = AppInfo.DL_STATUS_RUNNING;
					break;
				case DownloadManager.STATUS_SUCCESSFUL:
					// Successful downloads keep their previous dl_state.
					break;
				case DownloadManager.STATUS_FAILED:
					info.dl_state = AppInfo.DL_STATUS_FAILED;
					break;
				}
				// A total of 0 is stored as 1, so app_size is never zero after this point.
				if (info.app_size == 0) {
					info.app_size = 1;
				}
			}
			c.close();
		}

	}

	/**
	 * Refreshes sizes and status of every in-progress entry from one query. With isChecked,
	 * entries are first marked DL_STATUS_NULL, and any the service no longer returns keep that
	 * mark and are deleted.
	 */
	public void changeDlState(boolean isChecked) {
		if (conducted_list.size() < 1) {
			return;
		} else {
			long[] ids = new long[conducted_list.size()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = conducted_list.get(i).id;
				if(isChecked) {
					conducted_list.get(i).dl_state=AppInfo.DL_STATUS_NULL;
				}
			}

			Cursor c = downloader.getStates(ids);
			if (c == null || c.getCount() < 1) {
				if (c != null) {
					c.close();
				}
				return;
			} else {
				// Each row's _id is the download id used to find the entry in the in-progress
				// list.
				while (c.moveToNext()) {
					long _id = c.getLong(c.getColumnIndex("_id"));
					AppInfo info = findConductedInfo(_id);
					info.dl_size = c.getInt(c.getColumnIndex("bytes_so_far"));
					info.app_size = c.getInt(c.getColumnIndex("total_size"));
					// 获取下载状态
					switch (c.getInt(c.getColumnIndex("status"))) {
					case DownloadManager.STATUS_PAUSED:
						info.dl_state = AppInfo.DL_STATUS_PAUSED;
						break;
					case DownloadManager.STATUS_PENDING:
						info.dl_state = AppInfo.DL_STATUS_RUNNING;
						break;
					case DownloadManager.STATUS_RUNNING:
						info.dl_state = AppInfo.DL_STATUS_RUNNING;
						break;
					case DownloadManager.STATUS_SUCCESSFUL:
						break;
					case DownloadManager.STATUS_FAILED:
						info.dl_state = AppInfo.DL_STATUS_FAILED;
						break;
					}
					if (info.app_size == 0) {
						info.app_size = 1;
					}
				}
				c.close();
				
				if(isChecked) {
					// 删除下载管理器中已不存在的下载任务
					for(int i=0;i<conducted_list.size();i++) {
						if(conducted_list.get(i).dl_state==AppInfo.DL_STATUS_NULL) {
							if(conducted_list.get(i).state == TYPE_CONDUCTED) {
								delApp(conducted_list.get(i));
								// delApp removes the entry from this list, so the index steps back
								// to look at the element that moved into its slot.
								i--;
							} 
						}
						
					}
				}
			}
		}
	}

	/**
	 * Linear search by download id; returns null when nothing matches.
	 */
	public AppInfo findConductedInfo(long id) {
		for (int i = 0; i < conducted_list.size(); i++) {
			if (conducted_list.get(i).id == id) {
				return conducted_list.get(i);
			}
		}
		return null;
	}

	/**
	 * Returns the first completed entry with an equal package name, or null.
	 */
	private AppInfo findComplatedInfo(String package_name) {
		for (int i = 0; i < completed_list.size(); i++) {
			if (completed_list.get(i).package_name.equals(package_name)) {
				return completed_list.get(i);
			}
		}
		return null;
	}

	public static interface OnInfoUpdateListener {
		public void onUpdate(int type_update);
	}

	public void setOnInfoUpdateListener(
			OnInfoUpdateListener listener) {
		listeners.add(listener);
	}

	/**
	 * Listeners are called in the order they were added, on the calling thread; none are ever
	 * removed here.
	 */
	private void notifyListener(int type) {
		if (listeners.size() < 1) {
			return;
		} else {
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).onUpdate(type);
			}
		}
	}

	/**
	 * Null or empty paths are skipped, and a missing file is not an error.
	 */
	private void deleteFile(String filePath) {
		L.d("删除文件： " + filePath);
		if (StringUtils.isEmpty(filePath))
			return;

		try {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
