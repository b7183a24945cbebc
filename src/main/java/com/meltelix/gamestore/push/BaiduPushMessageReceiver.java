package com.meltelix.gamestore.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.meltelix.gamestore.activity.Activity_DetailPage;
import com.meltelix.gamestore.activity.Activity_FullPage;
import com.meltelix.gamestore.activity.Activity_OuterGame;
import com.meltelix.gamestore.activity.Activity_TabPage;
import com.meltelix.gamestore.json.PushContent;
import com.meltelix.gamestore.utils.Config;
import com.meltelix.gamestore.utils.JsonUtils;
import com.meltelix.gamestore.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 * Push消息处理receiver。 onBind用来处理startWork返回值；
 * onMessage用来接收透传消息； onSetTags、onDelTags、onListTags是tag相关操作的回调；
 * onNotificationClicked在通知被点击时回调； onUnbind是stopWork接口的返回值回调*/
public class BaiduPushMessageReceiver extends FrontiaPushMessageReceiver {
	/**
	 * 调用PushManager.startWork后，sdk将对push
	 * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。 如果您需要用单播推送，需要把这里获取的channel
	 * id和user id上传到应用server中，再调用server接口用channel id和user
	 * id给单个手机或者用户推送。
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appid
	 *            应用id。errorCode非0时为null
	 * @param userId
	 *            应用user id。errorCode非0时为null
	 * @param channelId
	 *            应用channel id。errorCode非0时为null
	 * @param requestId
	 *            向服务端发起的请求id。在追查问题时有用；*/
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		
		// Only a non-blank channelId is stored and tagged. errorCode is not checked, so a failed
		// bind is skipped only because channelId is then null.
		if(channelId!=null && !"".equals(channelId.trim())){
			SharedPreferences sp=context.getSharedPreferences("config", Context.MODE_PRIVATE);
			
			BaiduPushBean baiduPushBean=new BaiduPushBean(userId, channelId);
			String baiduPushInfo=JsonUtils.toJson(baiduPushBean);
			Log.v(TAG, baiduPushInfo);
			// PUSH_INFO must be filled before CookieUtil.addPushInfoCookie can put the push cookie
			// into the webview.
			Config.PUSH_INFO=baiduPushInfo;
			
			// commit() writes synchronously, so the preference is on disk before tagging starts.
			sp.edit().putString("baiduPushInfo", baiduPushInfo).commit();
			
			String responseString = "onBind errorCode=" + errorCode + " appid="
					+ appid + " userId=" + userId + " channelId=" + channelId
					+ " requestId=" + requestId;
			L.d(TAG, responseString);
			
			//推送tag：versionName和渠道名
			List<String > tagList=new ArrayList<String >();
			
			String versionName=Config.getVersionName(context);
			L.d("=====versionName====", versionName);
			if(versionName!=null && !"".equals(versionName)){
				tagList.add(versionName);
			}
			String channel=Config.getChannel(context);
			L.d("=====channel====", channel);
			if(channel!=null && !"".equals(channel)){
				tagList.add(channel);
			}
			
			// setTags is called even with an empty list when neither versionName nor channel is
			// available. The result comes back in onSetTags.
			PushManager.setTags(context, tagList);
		}
	}
	/**测试推送时用*/
	private void TestPushTag(Context context){
		List<String > tagList=new ArrayList<String >();
		tagList.add("sysNotifyTest");//系统通知tag
		PushManager.setTags(context, tagList);
	}

	/**
	 * 接收透传消息的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容,为空或者json字符串*/
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
	}

	/**
	 * 接收通知点击的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串*/
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		
		String notifyString = "通知点击 title=\"" + title + "\" description=\""
				+ description + "\" customContent=" + customContentString;
		L.d(TAG, notifyString);

		Intent intentPush=null;
		// Without usable custom content, or with no url in it, the click falls through to a plain
		// Activity_TabPage with no extras.
		if (customContentString != null && customContentString.trim().length() > 0) {
			PushContent pushContent=JsonUtils.parsePushJson(customContentString);
			if(pushContent!=null){
				String url=pushContent.getUrl();
				if(url!=null){
					String _title=pushContent.getTitle();
					// The payload title overrides the notification title only when it is present.
					// Only Activity_FullPage receives it.
					if(_title!=null){
						title=_title;
					}
					
					String tp=pushContent.getTp();
					// Matching ignores case, and any value other than full, detail or fs, or no tp
					// at all, opens the tab page at the payload index.
					if("full".equalsIgnoreCase(tp)){
						intentPush=new Intent(context, Activity_FullPage.class);
						intentPush.putExtra("title", title);
					}else if("detail".equalsIgnoreCase(tp)){
						// info is serialized back to a JSON string so that it can travel as a
						// String extra.
						String info=JsonUtils.obj2json(pushContent.getInfo());
						intentPush=new Intent(context, Activity_DetailPage.class);
						intentPush.putExtra("info", info);
					}else if("fs".equalsIgnoreCase(tp)){
						intentPush=new Intent(context, Activity_OuterGame.class);
					}else{
						int index=pushContent.getIndex();
						intentPush=new Intent(context, Activity_TabPage.class);
						intentPush.putExtra("index", index);
					}
					intentPush.putExtra("url", url);
				}
			}
		}
		if(intentPush==null){
			intentPush=new Intent(context, Activity_TabPage.class);
		}
		// NEW_TASK is required because the activity is started from a receiver context, not from
		// an Activity.
		intentPush.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		L.d("===========点击push启动==============");
        context.startActivity(intentPush);
	}

	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id*/
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		// Logged without checking errorCode. failTags are not read.
		L.d(TAG, "==============设置push tag成功==============" + sucessTags);
	}

	/**
	 * delTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
	 * @param sucessTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id*/
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
	}

	/**
	 * listTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示列举tag成功；非0表示失败。
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            分配给对云推送的请求的id*/
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
	}

	/**
	 * PushManager.stopWork() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示从云推送解绑定成功；非0表示失败。
	 * @param requestId
	 *            分配给对云推送的请求的id*/
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
		L.d(TAG, responseString);
	}
}
