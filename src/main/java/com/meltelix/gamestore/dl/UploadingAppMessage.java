/*
 * Reports each installed app's package name, app name, version name and version code to the server
 * as a JSON array, at most once a day. init compares the time of the last accepted upload, kept in
 * the config preferences, with the current time. upLoading gathers and posts the list on a new
 * thread, so neither call blocks the caller.
 */
package com.meltelix.gamestore.dl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.calsania.vspace.bean.AppPackageBean;

import com.meltelix.gamestore.app.AppInfoProvider;
import com.meltelix.gamestore.utils.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class UploadingAppMessage {
	private static final String TAG = "UploadingAppMessage";
	private List<Map<String, Object>> list;
	private Map<String, Object> map;
	private Context context;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	public UploadingAppMessage(Context context) {
		this.context = context;
		this.sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		this.editor = this.sp.edit();
	}

	public void init() {
		long sp_lastTime = this.sp.getLong("lastTime", 0);
		long thisTime = System.currentTimeMillis();
		// 24 * 60 * 60 * 1000 is 86,400,000 ms. lastTime defaults to 0, so the first call always
		// uploads; it changes only after a 200 reply, so a failed upload is retried at the next
		// init.
		if ((thisTime - sp_lastTime) > 24 * 60 * 60 * 1000) {
			upLoading();
		}
	}

	public void upLoading() {

		// Each run reassigns the list and map fields, so they hold the data of the latest run.
		new Thread() {
			private JSONObject jsonObject;
			private Map<String, Object> appInfo;

			public void run() {
				List<AppPackageBean> appInfos = AppInfoProvider
						.getAppInfos(context);
				list = new ArrayList<Map<String, Object>>();
				for (AppPackageBean appInfo : appInfos) {
					map = new HashMap<String, Object>();
					map.put("packName", appInfo.getPackName());
					map.put("appName", appInfo.getAppName());
					map.put("versionName", appInfo.getVersionName());
					map.put("versionCode", appInfo.getVersionCode());
					list.add(map);
				}
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(UrlUtils.getUploadAppUrl()); 				
				HttpResponse response;
				JSONArray array = new JSONArray();
				try {
					// Each app becomes one object with the same four keys, placed at its own index
					// in the array.
					for (int i = 0; i < list.size(); i++) {
						jsonObject = new JSONObject();
						appInfo = new HashMap<String, Object>();
						appInfo = list.get(i);
						jsonObject.put("appName", appInfo.get("appName"));
						jsonObject.put("packName", appInfo.get("packName"));
						jsonObject.put("versionName",
								appInfo.get("versionName"));
						jsonObject.put("versionCode",
								appInfo.get("versionCode"));
						array.put(i, jsonObject);
					}
					post.addHeader("Content-Type", "application/json");
					// The JSON text is encoded as UTF-8, so app names outside ASCII are sent
					// intact.
					post.setEntity(new StringEntity(array.toString(), "UTF-8"));
					response = client.execute(post);
					// Only a 200 reply counts as accepted; any other status leaves lastTime
					// unchanged.
					if (response.getStatusLine().getStatusCode() == 200) {
						long lastTime = System.currentTimeMillis();
						editor.putLong("lastTime", lastTime).commit();
					}
				} catch (Exception e) {
					Log.v(TAG, "发送信息失败", e);
				}
				// Runs after the try whether the post succeeded or failed, releasing the client's
				// connections.
				client.getConnectionManager().shutdown();
			}
		}.start();
	}

}
