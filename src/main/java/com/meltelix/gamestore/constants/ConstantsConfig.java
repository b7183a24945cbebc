/*
 * Keys for server-sent configuration values kept in the "config" preferences; CheckUpgradeTask
 * stores start mode, shortcut and channel under three of them.
 */
package com.meltelix.gamestore.constants;

public interface ConstantsConfig {

	public static final String KEY_H5_PANEL_OPTION= "h5PanelOption";
	public static final String KEY_ADD_SHORTCUT= "addShortcut";
	public static final String KEY_START_MODE= "startMode";
	public static final String KEY_CHN= "serverChn";
	public static final String KEY_H5_PANEL_ASSISTANT = "h5PanelAssistant";
	
}
