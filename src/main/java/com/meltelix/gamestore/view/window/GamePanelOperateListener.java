/*
 * Callback contract for a game panel popup: one method per panel action, a share method taking a
 * type constant declared here, and a dismissal hook.
 */
package com.meltelix.gamestore.view.window;

public interface GamePanelOperateListener {
	public final static int SHARE_TYPE_TIMELINE = 0;
	public final static int SHARE_TYPE_FRIEND = 1;
	public final static int SHARE_TYPE_QQ = 3;
	public final static int SHARE_TYPE_QZONE = 4;

	public abstract void onShareOnclick(int type);

	public abstract void onBackOnclick();

	public abstract void onQuitOnclick();

	public abstract void onRefreshOnclick();
	
	public abstract void onAddShortcutOnclick();

	public abstract void onDismiss();


}
