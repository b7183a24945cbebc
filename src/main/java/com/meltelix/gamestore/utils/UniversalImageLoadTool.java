/*
 * Reports whether the shared ImageLoader singleton has been initialized, so callers can check
 * before they use it.
 */
package com.meltelix.gamestore.utils;

import com.nostra13.universalimageloader.core.ImageLoader;

public class UniversalImageLoadTool {

	/** universal-image-loader是否已初始化 */
	public static boolean checkImageLoader() {
		return ImageLoader.getInstance().isInited();
	}
}
