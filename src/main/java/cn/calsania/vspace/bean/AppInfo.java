/*
 * Mutable record for one app entry: listing data, local path and icon, plus a download state
 * (dl_state, dl_size, app_size) and an install state, each coded with the int constants declared
 * here.
 */
package cn.calsania.vspace.bean;

import android.graphics.Bitmap;

/**
 * 应用基本信息
 */
public class AppInfo {

	public long id;
	public String icon_url;
	public String name;
	public String size;
	public String url;
	public String version;
	public String path;
	public String appurl;
	public Bitmap icon;
	public String package_name;
	public int dl_state;			// 下载状态，NULL=-1, RUNNING=0, PAUSED=1, FAILED=2
	public long dl_size;			// 已下载大小
	public long app_size;			// 应用大小
	
	public static final int DL_STATUS_NULL = -1;
	public static final int DL_STATUS_RUNNING = 0;
	public static final int DL_STATUS_PAUSED = 1;
	public static final int DL_STATUS_FAILED = 2;
	
	public int state;				// 应用安装状态，NULL=-1, CONDUCTED=0, COMPLETED=1, INSTALLED=2
	
	public static final int STATE_NULL = -1;
	public static final int STATE_CONDUCTED = 0;
	public static final int STATE_COMPLETED = 1;
	public static final int STATE_INSTALLED = 2;

	public AppInfo(){
		id = -1;
		state = STATE_NULL;
		// dl_state is not set here, so it holds 0, the value of DL_STATUS_RUNNING; app_size starts
		// at 1, so dividing dl_size by it is defined before a real size is stored.
		app_size = 1;
	}
}
