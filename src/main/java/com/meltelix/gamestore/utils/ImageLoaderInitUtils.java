/*
 * Sets up the universal-image-loader singleton once, unless
 * UniversalImageLoadTool.checkImageLoader reports it is already set up. Memory entries are capped
 * at the screen size, the disc cache names files by MD5 and expires them after 1,296,000 seconds
 * (15 days), and tasks run newest first.
 */
package com.meltelix.gamestore.utils;

import android.app.Activity;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

/**universal-image-loader*/
public class ImageLoaderInitUtils {
	
	//--disc--
	private static final long discCacheLimitTime=24*60*60*15;//15 days
	
	/**
	 * context must be an Activity, because it is cast to read the screen width and height; any
	 * other Context type throws ClassCastException.
	 */
	public static void ImageLoaderInit(Context context){
		if(!UniversalImageLoadTool.checkImageLoader()){
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
            .memoryCacheExtraOptions(DipUtil.getScreenWidth((Activity) context), DipUtil.getScreenHeight((Activity) context))// width, height
            .threadPriority(Thread.NORM_PRIORITY)
            .denyCacheImageMultipleSizesInMemory()
            .discCacheFileNameGenerator(new Md5FileNameGenerator())
            .discCacheFileCount(50)
            .discCache(new LimitedAgeDiscCache(StorageUtils.getCacheDirectory(context),null,new Md5FileNameGenerator(),discCacheLimitTime))
            .discCacheFileCount(100)
            .tasksProcessingOrder(QueueProcessingType.LIFO)//排列顺序
            .build();
			ImageLoader.getInstance().init(config);
		}
	}
}
