/*
 * Adds and removes launcher shortcuts by broadcasting the launcher install and uninstall actions.
 * Each shortcut starts Activity_Splash with a jump JSON in the sdk_jumpJson extra. DeskIconThread
 * builds that JSON from a game's url and name and tries to fetch an icon from imageUrl. With a
 * usable imageUrl it removes the old shortcut before creating the new one. A missing or recycled
 * bitmap falls back to the appicon drawable.
 */
package com.meltelix.gamestore.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;

import cn.calsania.vspace.R;

import com.meltelix.gamestore.activity.Activity_Splash;

public class DeskIconUtils {

	//发送快捷方式的广播 关键字符串  
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT" ;	
	/**
	 * Sent as true on install, so the launcher may add another shortcut with the same name.
	 */
	private static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";

	//创建快捷方法
	public static void createShortCut(Context context,String appName,String appUrl,Bitmap iconBitmap){

		//所用到的，发送快捷方式的广播
		Intent shortcutIntent = new Intent(ACTION_INSTALL_SHORTCUT); 

		Intent intent = new Intent(context, Activity_Splash.class); 
		intent.setAction(Intent.ACTION_MAIN); 
		// CLEAR_TOP makes a launch from the shortcut close any activities above an existing
		// Activity_Splash in its task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		// DeskIconThread passes the jump JSON here, as the sdk_jumpJson extra.
		intent.putExtra("sdk_jumpJson", appUrl);
		//允许重复创建快捷方式
		shortcutIntent.putExtra(EXTRA_SHORTCUT_DUPLICATE, true);  

		//设置快捷方式名称
		if(appName==null || appName.length()<2){
			// A null name, or one shorter than 2 characters such as "A", is replaced by the
			// app_name string.
			appName=context.getResources().getString(R.string.app_name);
		}
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName); 
		
		//设置快捷方式图标
		if(iconBitmap!=null && !iconBitmap.isRecycled()){//从网络读取

			// Only a bitmap that has not been recycled is put in the broadcast; otherwise the
			// launcher gets the appicon drawable as a resource reference.
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBitmap); 
		}else{
			Parcelable icon = Intent.ShortcutIconResource.fromContext(context, R.drawable.appicon); 
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,icon);  
		}
		
		//设置快捷方式 意图
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);  


		context.sendBroadcast(shortcutIntent); 
	}


	//清除快捷方式
	public static void clearShortCut(Context context,String appName,String appUrl,Bitmap iconBitmap) { 
		Intent shortcut = new Intent(ACTION_UNINSTALL_SHORTCUT);

		//快捷方式启动的组件
		ComponentName comp = new ComponentName(context,Activity_Splash.class);  
		// Repeats the launch intent from createShortCut (Activity_Splash, ACTION_MAIN, CLEAR_TOP
		// and the same jump JSON), so the uninstall request describes the shortcut that was
		// installed.
		Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(comp);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("sdk_jumpJson", appUrl);
		
		if(appName==null || appName.length()<2){
			appName=context.getResources().getString(R.string.app_name);
		}
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);  

		//快捷方式图标
		if(iconBitmap!=null && !iconBitmap.isRecycled()){//从网络读取
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBitmap); 
		}else{
			Parcelable icon = Intent.ShortcutIconResource.fromContext(context, R.drawable.appicon); 
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,icon);  
		}
		
		//快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);

		//快捷方式意图
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

		//发送广播。  
		context.sendBroadcast(shortcut);
	}


	/**
	 * Runnable that replaces one game's shortcut. The jump JSON it builds sets tp to fs and index
	 * to 0, using the same url, tp, index and title keys that the push receiver reads from
	 * notification payloads.
	 */
	public static class DeskIconThread implements Runnable{
		private Context context;
		
		private String imageUrl;
		private String gameName;
		private String gameUrl;
		
		private String tpString;
		
		public DeskIconThread(Context context,String imageUrl,String gameName,String gameUrl,String tpString){
			this.context=context;
			this.imageUrl=imageUrl;
			this.gameName=gameName;
			this.gameUrl=gameUrl;
			
			this.tpString=tpString;
		}
		
		@Override
		public void run() {
			// With an imageUrl shorter than 2 characters, nothing is cleared, and the shortcut
			// gets the default icon.
			String jumpJson="{\"url\":\""+gameUrl+"\",\"tp\":\"fs\",\"index\":0,\"title\":\""+gameName+"\"}";
			if(imageUrl!=null && imageUrl.length()>=2){

				Bitmap imageBitmap=HttpClientUtils.getNetBitmap(imageUrl);
				if(imageBitmap!=null && !imageBitmap.isRecycled()){
					//先清除再创建
					DeskIconUtils.clearShortCut(context, gameName, jumpJson, imageBitmap);
					DeskIconUtils.createShortCut(context, gameName, jumpJson, imageBitmap);
				}else{
					// When the download gives no usable bitmap, the shortcut is still removed and
					// created again, this time with the default icon.
					DeskIconUtils.clearShortCut(context, gameName, jumpJson, null);
					DeskIconUtils.createShortCut(context, gameName, jumpJson, null);
				}

			}else{
				DeskIconUtils.createShortCut(context, gameName, jumpJson, null);
			}
		}
	}
}
