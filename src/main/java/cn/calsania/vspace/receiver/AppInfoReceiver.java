/*
 * Reacts to download, package and notification broadcasts by forwarding each one to AppInfoManager
 * or by opening the download page. Each action is checked in its own if, so an intent reaches only
 * the branch for the action it carries. A finished download whose ID equals the one saved under
 * "enqueue" in the "config" preferences is installed from the saved "path". Any other ID is marked
 * complete only if AppInfoManager already tracks it.
 */
package cn.calsania.vspace.receiver;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.calsania.vspace.bean.AppInfo;

import com.meltelix.gamestore.activity.Activity_DownLoadPage;
import com.meltelix.gamestore.app.AppInfoManager;

public class AppInfoReceiver extends BroadcastReceiver {

	private long enqueue;
	private long completeDlId;

	@Override
	@SuppressLint("InlinedApi")
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
			// The ID is -1 when the extra is missing, and the check below keeps that value from
			// being looked up.
			completeDlId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			SharedPreferences sp = context.getSharedPreferences(
					"config", Context.MODE_PRIVATE);
			enqueue = sp.getLong("enqueue", 0);
			String path = sp.getString("path", "");
			if (completeDlId == enqueue) {
				AppInfoManager.getInstance(context).installApk(path);
				sp.edit().remove("isDown").commit();
			} else {
				if (completeDlId != -1) {
					AppInfo info = AppInfoManager.getInstance(context)
							.findConductedInfo(completeDlId);
					if (info == null)
						return;
					AppInfoManager.getInstance(context).completedApp(
							completeDlId);
				}
			}
		}
		if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
			// For a data URI such as package:com.example.app, the scheme-specific part is
			// com.example.app.
			String packageName = intent.getData().getSchemeSpecificPart();
			if (packageName != null) {
				AppInfoManager.getInstance(context).installedApp(packageName);
			}
		}
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			String packageName = intent.getData().getSchemeSpecificPart();
			if (packageName != null) {
				AppInfoManager.getInstance(context).removeApp(packageName);
			}
		}
		if (action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
			Intent intent2 = new Intent(context, Activity_DownLoadPage.class);
			// A new task is needed because the receiver's context is not an activity.
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent2);
		}

	}


}
