package cn.calsania.vspace.constants;

/**
 * Each value is the key text itself, so editing a value changes the key, while renaming a constant
 * does not.
 */
public interface ConstKey {

	/**游戏分享到微信朋友圈*/
	public static final String SHARE_PANEL_TO_WX_TIMELINE = "hlmy.share.panel.toWxTimeline";
	/**游戏分享到QQ空间*/
	public static final String SHARE_PANEL_TO_QQ_ZONE = "hlmy.share.panel.toQQZone";
	/**游戏分享给微信好友*/
	public static final String SHARE_PANEL_TO_WX_FRIEND = "hlmy.share.panel.toWxFriend";
	/**游戏分享给QQ好友*/
	public static final String SHARE_PANEL_TO_QQ_FRIEND = "hlmy.share.panel.toQQFriend";
	/**游戏面板控制*/
	public static final String ANDROID_NATIVE_PANEL_ASSISTANT_DISPLAY = "hlmy.android.native.panelAssistant.display";
	/**游戏WebView加载*/
	public static final String GAME_WEBVIEW_ACTION_LOAD = "hlmy.game.webview.load";
	/**刷新自身WebView*/
	public static final String GAME_PANEL_ASSISTANT_ACTION_REFRESH = "hlmy.game.panelAssistant.action.refresh";
	/**退出游戏*/
	public static final String GAME_PANEL_ASSISTANT_ACTION_QUIT = "hlmy.game.panelAssistant.action.quit";
	/**添加快捷方式*/
	public static final String GAME_PANEL_ASSISTANT_ACTION_ADDSHORTCUT = "hlmy.game.panelAssistant.action.addshortcut";
	/**游戏分享*/
	public static final String GAME_PANEL_ASSISTANT_ACTION_SHARE = "hlmy.game.panelAssistant.action.share";
	/**Signature permission that keeps other apps from sending to the app's own receivers*/
	public static final String RECEIVER_PERMISSION = "cn.calsania.vspace.permission.RECEIVER_NOT_EXPORTED";
}
