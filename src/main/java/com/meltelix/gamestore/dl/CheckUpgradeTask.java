/*
 * Asks the server in the background whether a newer version of this app exists, then handles the
 * reply on the main thread. It stores server-sent address and configuration data, then installs an
 * already downloaded installer, shows a forced or optional upgrade dialog, or reports through
 * UpgradeAction. Server addresses come from the "config" preferences, saved by an earlier reply,
 * and are tried in order until one answers. The static address and domain fields and UrlUtils'
 * current server track the address being tried. A queued download sets a flag in the same
 * preferences, and while that flag is present later checks only cancel.
 */
package com.meltelix.gamestore.dl;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import cn.calsania.vspace.bean.DynamicBean;

import com.meltelix.gamestore.api.ApiHelper;
import com.meltelix.gamestore.app.AppInfoManager;
import com.meltelix.gamestore.constants.ConstantsConfig;
import com.meltelix.gamestore.utils.Config;
import com.meltelix.gamestore.utils.CookieUtil;
import com.meltelix.gamestore.utils.DiaLogUtils;
import com.meltelix.gamestore.utils.L;
import com.meltelix.gamestore.utils.MobileUtils;
import com.meltelix.gamestore.utils.UrlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpgradeTask extends AsyncTask<Void, Void, JSONObject> {
	private static final String TAG = "CheckUpgradeTask";
	private final UpgradeAction action;
	private String versionName;
	/**
	 * Folder for downloaded installers; downLoadApk saves wxgame_<versionCode>.apk here, and
	 * onPostExecute looks for the same name.
	 */
	private String apkPath = Environment.getExternalStorageDirectory() + "/wxgame";
	private DownloadManager manager;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private List<DynamicBean> dynamicList = null;
	//地址
	public static String address;
	public static String domain;
	private String addressesJson;
	private static final String DYNAMIC_KEY_STRING = "addresses";
	private int changeId;
	private int priority;
	public static String default_addresses;
	public static String testAddress;
	private Context context;
	private int queryType;

	/**
	 * The download manager and preferences come from the action's context, while the server
	 * request and the error dialog use the context argument; queryType is passed through to
	 * ApiHelper.checkUpdate unchanged.
	 */
	public CheckUpgradeTask(UpgradeAction action, Context context, int queryType) {
		this.action = action;
		this.manager = (DownloadManager) this.action.getContext()
				.getSystemService(Context.DOWNLOAD_SERVICE);
		this.sp = this.action.getContext().getSharedPreferences("config",
				Context.MODE_PRIVATE);
		this.editor = this.sp.edit();
		this.context = context;
		this.queryType = queryType;
		this.versionName = Config.getVersionName(context);

	}

	@Override
	protected JSONObject doInBackground(Void... arg0) {

		try {
			// 动态更新地址
			dynamicAddresses();
		} catch (JSONException e1) {
			Log.v(TAG, "doInBackGroud", e1);
		}
		String jsonString;
		JSONObject rst;
		// dynamicAddresses always leaves at least one entry, so at least one request is made.
		if (dynamicList != null) {
			// Addresses are tried in list order; the first reply that parses as JSON is returned,
			// and a failed request or unparsable reply moves on to the next address.
			for (DynamicBean dynamic : dynamicList) {
				address = dynamic.getUrl();
				domain = dynamic.getDomain();
				UrlUtils.currentServerAddress = address;
				UrlUtils.currentDomain = domain;
				try {
					String channel = Config.getChannel(context);
					L.v("=========BaiduMobAd_CHANNEL========" +channel);
					jsonString = ApiHelper.checkUpdate(context, CookieUtil
							.getCookie(context), priority, changeId, channel, 
							Config.getDeviceId(context), queryType);
					rst = new JSONObject(jsonString);
					return rst;
				} catch (Exception e) {
					Log.v(TAG, "失败", e);
				}
			}
		}
		// Every address failed; the empty object makes onPostExecute show the server error dialog.
		rst = new JSONObject();
		return rst;

	}

	/**
	 * Rebuilds dynamicList from the "addresses" preference, a JSON object with changeId and a
	 * serverAddresses array of address, domain and priority entries. At most the first three
	 * entries are kept: with five stored, only indices 0, 1 and 2 are used. changeId is sent with
	 * the request.
	 */
	private void dynamicAddresses() throws JSONException {
		addressesJson = sp.getString("addresses", "");
		L.v("=======dynamicAddresses=====" + addressesJson);
		if (addressesJson != null && !"".equals(addressesJson)) {
			try {
			JSONObject dynamicObject = new JSONObject(addressesJson);
			changeId = dynamicObject.getInt("changeId");
			JSONArray jsonAray = dynamicObject.getJSONArray("serverAddresses");
			if (jsonAray != null && jsonAray.length() > 0) {
				dynamicList = new ArrayList<DynamicBean>();
				for (int i = 0; i < jsonAray.length() && i <= 2; i++) {
					JSONObject jsonObject = (JSONObject) jsonAray.get(i);
					dynamicList.add(new DynamicBean(jsonObject
							.getString("address"), jsonObject
							.getString("domain"), jsonObject.getInt("priority")));
				}
			}
			} catch (JSONException e) {
				// A bad entry stops the parsing, but entries already added are kept and are then
				// used without the built-in fallback.
				Log.v(TAG, "dynamicAddresses", e);
			}
		}
		// No stored list, or one that is malformed or empty, falls back to the built-in address.
		if (dynamicList == null || dynamicList.isEmpty()) {
			dynamicList = new ArrayList<DynamicBean>();
			dynamicList.add(new DynamicBean("https://wx.game.example/game","https://wx.game.example",0));
		}
	}

	@Override
	protected void onPostExecute(JSONObject rst) {
		// Without a network the reply is not used at all, even a successful one, and the action is
		// cancelled.
		if (!MobileUtils.isNetworkConnected(context)) {
			this.action.cancel();
			return;
		}
		// isDown holds "isDown" once downLoadApk has queued an installer. While it does, no dialog
		// is shown, and the toast appears only when isDown_setting is true, its default.
		String isDown = this.sp.getString("isDown", "");
		boolean isDown_setting = this.sp.getBoolean("isDown_setting", true);
		if ("isDown".equals(isDown)) {
			if (isDown_setting) {
				Toast.makeText(context, "新版本正在下载中，请稍后", Toast.LENGTH_SHORT)
						.show();
			}
			this.action.cancel();
		} else {
			if (rst == null) {
				this.action.alreadyNewest();
			} else if ("{}".equals(rst.toString())) {
				try {
					DiaLogUtils.createMessageDialog(context, "服务器出错",
							"服务器正在开小差，请稍后再试...", "退出", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}, -1).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				/**
				 * 存储 dynamicAddresses;
				 */
				if (!rst.isNull("dynamicAddresses")) {
					// The new address list replaces the stored one; it takes effect at the next
					// check's dynamicAddresses, not in this one.
					try {
						JSONObject dynaminAddress = rst
								.getJSONObject("dynamicAddresses");
						editor.putString("addresses",
								dynaminAddress.toString());
						editor.commit();
						L.v("存入数据");
					} catch (Exception e) {
						Log.v(TAG, "", e);
					}

				}

				/**
				 * 存储 APP 配置信息
				 */
				String type = Config.getProductType(context);
				
				// Configuration is stored only when the product type is app_game.
				if ("app_game".equals(type) && !rst.isNull("configInfo")) {
					try {
						JSONObject configInfo = rst.getJSONObject("configInfo");

						if (!configInfo
								.isNull(ConstantsConfig.KEY_START_MODE)) {
							int startMode = configInfo
									.getInt(ConstantsConfig.KEY_START_MODE);
							editor.putInt(ConstantsConfig.KEY_START_MODE,
									startMode);
						}
						if (!configInfo
								.isNull(ConstantsConfig.KEY_ADD_SHORTCUT)) {
							int addShortcut = configInfo
									.getInt(ConstantsConfig.KEY_ADD_SHORTCUT);
							editor.putInt(ConstantsConfig.KEY_ADD_SHORTCUT,
									addShortcut);
						}
						
						String chn = null;
						if (!configInfo.isNull("chn")) {
							chn = configInfo.getString("chn");
						}
						
	                    // chn is written even when absent; putString with null removes the key, so
	                    // a reply without chn clears any stored channel.
	                    editor.putString(ConstantsConfig.KEY_CHN, chn);
						editor.commit();
						L.v("存入配置数据");
					} catch (Exception e) {
						Log.v(TAG, "", e);
					}

				}
				
				
				if (!rst.isNull("upgradeInfo")) {
					try {
						JSONObject upgradeInfo = rst
								.getJSONObject("upgradeInfo");
						String url = upgradeInfo.getString("url");
						String version = upgradeInfo.getString("version");
						final long versionCode = upgradeInfo
								.getLong("versionCode");
						String desc = upgradeInfo.getString("desc");
						String upgradeType = upgradeInfo.getString("type");
						
						// When the announced version is the running version, a leftover installer
						// for it is deleted and the fileIsExists flag removed.
						if(version.equals(versionName)){
							String twPath = apkPath + "/wxgame_"
									+ versionCode + ".apk";
							File twpath = new File(twPath);
							if (twpath.exists()){
								twpath.delete();
								this.editor.remove("fileIsExists").commit();
							}
						}
						String path = apkPath + "/wxgame_" + versionCode
								+ ".apk";
						File file = new File(path);
						// Only an installer of this app at the announced version is installed.
						PackageInfo apk = file.exists() ? context.getPackageManager().getPackageArchiveInfo(path, 0) : null;

						// Installs directly, without a dialog, when the file's package is this app
						// and its versionCode equals the announced one. A missing, partial or
						// different file leads to the dialog instead.
						if (apk != null && context.getPackageName().equals(apk.packageName) && apk.versionCode == versionCode) {
							this.editor.putBoolean("fileIsExists", true).commit();
							AppInfoManager.getInstance(action.getContext()).installApk(path);
							this.action.download();

						} else {
							// 强制更新 退出
							boolean isForce;
							// Type "0" is an optional upgrade whose second button cancels. Any
							// other value, for example "1", forces the upgrade, and the second
							// button exits the app.
							if ("0".equals(upgradeType)) {
								isForce = false;
							} else {
								isForce = true;
							}
							final CheckUpgradeDiaLog.NegativeButtonAction right;
							if (isForce) {
								right = new CheckUpgradeDiaLog.NegativeButtonAction(){
									@Override
									public void execute() {
										action.exitApp();
									}
									@Override
									public String getText(){
										return "退出应用";
									}
								};
							} else {
								right = new CheckUpgradeDiaLog.NegativeButtonAction() {
									
									@Override
									public void execute() {
										action.cancel();
									}
									@Override
									public String getText() {
										return "下次再说";
									}
								};
							}
							
							CheckUpgradeDiaLog.PositiveButtonAction left = new CheckUpgradeDiaLog.PositiveButtonAction() {
								@Override
								public String getText() {
									return "立刻升级";
								}
								
								@Override
								public void execute() {
								    // The download is queued and recorded before the action is
								    // told, so the isDown flag is already set for later checks.
								    downLoadApk(url, versionCode);
									action.download();
								}
							};
							
							new CheckUpgradeDiaLog(desc, left, right).showUpdateDialog(this.action.getContext());
						}

					} catch (JSONException e) {
						// A missing or mistyped field in upgradeInfo is reported as already up to
						// date.
						Log.v(TAG, "JSONException", e);
						this.action.alreadyNewest();
						return;
					}
				} else {
					// A reply without upgradeInfo means no newer version.
					this.action.alreadyNewest();
				}
			}
		}
	}

	/**
	 * Queues the installer with the system DownloadManager over Wi-Fi or mobile data, not while
	 * roaming. It is saved as wxgame_<versionCode>.apk in apkPath, the name the install check
	 * looks for. The queue id, file path and isDown flag are committed together to the config
	 * preferences.
	 */
	private void downLoadApk(String url, long versionCode) {

		Uri uri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
				| DownloadManager.Request.NETWORK_MOBILE);
		request.setAllowedOverRoaming(false);
		request.setVisibleInDownloadsUi(true);
		request.setDestinationUri(Uri.fromFile(new File(apkPath, "wxgame_"
				+ versionCode + ".apk")));
		request.setTitle("同玩新版本下载中");
		long enqueue = this.manager.enqueue(request);
		SharedPreferences.Editor editor = this.sp.edit();
		editor.putLong("enqueue", enqueue);
		editor.putString("path", apkPath + "/wxgame_" + versionCode + ".apk");
		editor.putString("isDown", "isDown")
			  .commit();
	}

}
