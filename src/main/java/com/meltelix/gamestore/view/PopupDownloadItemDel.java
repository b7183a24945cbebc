/*
 * A popup with a single delete button for one download entry. The full constructor inflates the
 * layout, sizes the window and wires up the button. show places the popup relative to an anchor
 * view. A click deletes the app through AppInfoManager, broadcasts that the download list changed,
 * then dismisses the popup.
 */
package com.meltelix.gamestore.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.calsania.vspace.R;
import cn.calsania.vspace.bean.AppInfo;

import com.baidu.mobstat.StatService;
import com.meltelix.gamestore.activity.Activity_DownLoadPage;
import com.meltelix.gamestore.app.AppInfoManager;

public class PopupDownloadItemDel  extends PopupWindow implements View.OnClickListener{
	private LayoutInflater inflate;
	private Context context;
	private AppInfoManager appInfoManager;
	private AppInfo appInfo;
	
	public PopupDownloadItemDel(Context context) { 
		super(context);
	}
	
	public PopupDownloadItemDel(Context context,AppInfoManager appInfoManager,AppInfo appInfo,int width,int height) { 
		super(context);
		this.context=context;
		this.appInfoManager=appInfoManager;
		this.appInfo=appInfo;
		this.setFocusable(true);
		this.setTouchable(true);
		this.setOutsideTouchable(true);
		this.setWidth(width);
		this.setHeight(height);

		inflate= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflate.inflate(R.layout.popup_download_item_del, null);
		this.setContentView(v);
		this.setBackgroundDrawable(new ColorDrawable(0x0c000000));
		initView(v);
	}
	
	private void initView(View v){
		Button itemDelBtn = (Button) v.findViewById(R.id.delItemBtn);
		itemDelBtn.setOnClickListener(this);
	}	
	
	public void show(View view){
		int[] location=new int[2];
		view.getLocationInWindow(location);
		// Offsets are taken in window coordinates. An anchor at (100, 200) that is 500 wide and 80
		// high puts the popup at (300, 220).
		int xPsition=location[0]+view.getWidth()*2/5;
		int yPsition=location[1]+view.getHeight()/4;
		this.showAtLocation(view, Gravity.NO_GRAVITY, xPsition, yPsition);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
		case R.id.delItemBtn://删除此项
			// Deletion and the broadcast need both the manager and the app; without them the click
			// only dismisses. The statistics event is logged before the delete.
			if(appInfoManager != null && appInfo != null){
				StatService.onEvent(context, "DownloadPage_del", "删除游戏按钮事件——"+appInfo.id+"_"+appInfo.name);
				//删除
				appInfoManager.delApp(appInfo);
				//发送更新广播
				Intent intent = new Intent(Activity_DownLoadPage.BROADCAST_ACTION);
				// Tags the broadcast so that receivers of BROADCAST_ACTION can tell it is an item
				// change.
				intent.putExtra(Activity_DownLoadPage.BROADCAST_KEY, Activity_DownLoadPage.KEY_DOWNLOADPAGE_ITEM_CHANGED);
				context.sendBroadcast(intent);
			}
			this.dismiss();
			break;
		}	
		
	}
}
