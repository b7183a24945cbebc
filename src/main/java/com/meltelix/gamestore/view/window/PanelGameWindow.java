/*
 * Shows a focusable popup panel over a game page, inflated from a layout, and routes each panel
 * item's click to a GamePanelOperateListener after closing the popup. Share items also log an
 * analytics event tagged with their share type. The listener is stored before initView runs,
 * because initView wires clicks only when it is non-null. Closing by any route, including an
 * outside touch, reaches the listener's onDismiss. show picks a screen position from where the
 * anchor sits within the given web view size.
 */
package com.meltelix.gamestore.view.window;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import cn.calsania.vspace.R;

import com.baidu.mobstat.StatService;
import com.meltelix.gamestore.utils.Config;

public class PanelGameWindow extends PopupWindow {
	
	private GamePanelOperateListener operateListener;
	private Context context;
	private LayoutInflater inflate;

	/**
	 * Leaves the listener, context and content unset; only the four-argument constructor builds
	 * the panel.
	 */
	public PanelGameWindow(Context context) {
		super(context);
	}

	public PanelGameWindow(Context context, int width, int height, final GamePanelOperateListener operateListener) {
		super(context);
		this.context=context;
		this.operateListener = operateListener;
		this.setFocusable(true);
		this.setTouchable(true);
		// Focusable plus outside-touchable lets a tap outside close the popup, which then fires
		// the dismiss listener below.
		this.setOutsideTouchable(true);

		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (operateListener != null) {
					operateListener.onDismiss();
				}
			}
		});
		this.setWidth(width);
		this.setHeight(height);
		inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View shareView = inflate.inflate(R.layout.panel_large_window, null);// 设置页面
		this.setContentView(shareView);
		this.setBackgroundDrawable(new ColorDrawable(0x0c000000));// 半透明
		initView(shareView);
	}

	/**
	 * Every item except addIcon is used without a null check when a listener exists, so the layout
	 * must contain them; addIcon is optional.
	 */
	private void initView(View view) {
		View timelineItemView = view.findViewById(R.id.game_share_timeline_container);
		View friendItemView = view.findViewById(R.id.game_share_friend_container);
		View gameBackView = view.findViewById(R.id.gameBackContainer);
		View gameQuitView = view.findViewById(R.id.gameQuitContainer);
		View gameRefreshView = view.findViewById(R.id.gameRefreshContainer);
		View shareqqView = view.findViewById(R.id.game_share_qq_container);
		View shareqzone = view.findViewById(R.id.game_share_qzone_container);
		View addIcon = view.findViewById(R.id.gameAddIcon);

		if (operateListener != null) {
			timelineItemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// dismiss runs first, so the listener receives onDismiss before
					// onShareOnclick.
					dismiss();
					operateListener.onShareOnclick(GamePanelOperateListener.SHARE_TYPE_TIMELINE);
					if(context!=null){
						StatService.onEvent(context, "GamePage_share", "share0");
					}
				}
			});

			friendItemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dismiss();
					operateListener.onShareOnclick(GamePanelOperateListener.SHARE_TYPE_FRIEND);
					if(context!=null){
						StatService.onEvent(context, "GamePage_share", "share1");
					}
				}
			});


			gameBackView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Only the back item catches exceptions; a failure in dismiss or onBackOnclick
					// is printed, not propagated.
					try{
						dismiss();
						operateListener.onBackOnclick();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});

			gameQuitView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dismiss();
					operateListener.onQuitOnclick();
				}
			});

			gameRefreshView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dismiss();
					operateListener.onRefreshOnclick();
				}
			});

			shareqqView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					operateListener.onShareOnclick(GamePanelOperateListener.SHARE_TYPE_QQ);
					if(context!=null){
						StatService.onEvent(context, "GamePage_share", "share3");
					}
				}
			});

			shareqzone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					operateListener.onShareOnclick(GamePanelOperateListener.SHARE_TYPE_QZONE);
					if(context!=null){
						StatService.onEvent(context, "GamePage_share", "share4");
					}
				}
			});

			if(addIcon!=null){
				addIcon.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						dismiss();
						operateListener.onAddShortcutOnclick();
					}
					
				});
			}
		}
		// Runs even without a listener: for product type "app_game", a stored "addShortcut" value
		// of zero or less hides the item but keeps its space; a missing key defaults to 1, so it
		// stays visible.
		if(addIcon!=null){
			String productType = Config.getProductType(context);
			if("app_game".equals(productType)){
				SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
				int addShortcut = sp.getInt("addShortcut", 1);
				if(addShortcut<=0){
					addIcon.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * location receives the anchor's top-left corner in window coordinates.
	 */
	public void show(View parent,int webViewWidht,int webViewHeight){
		int[] location = new int[2];
		parent.getLocationInWindow(location);
		// If either size is 10 or less, the popup falls back to Gravity.TOP at the anchor's
		// coordinates.
		if(webViewHeight>10&&webViewWidht>10){
			// Example with width 1000 and height 2000: w1=330, w2=600, h=1200, h2=800, w3=555; an
			// anchor at (700, 1500) takes the last lower branch and shows at (145, 1500).
			int w1 = (int) (webViewWidht*0.33f);
			int w2 = (int) (webViewWidht*0.6f);
			int h = (int) (webViewHeight*0.6f);
			int h2 = (int) (webViewHeight/2.5f);
			int w3 = (int) (webViewWidht/1.8f);
			// Any anchor in the upper part with x inside the width drops down below it; the lower
			// branches split by x.
			if(location[0]>=0&&location[0]<=webViewWidht&&location[1]>=0&&location[1]<h){
				//打开位置的左上角
				showAsDropDown(parent);
			}else if(location[0]>=0&&location[0]<w1&&location[1]>=h){
				//打开位置的右上角
				showAtLocation(parent, Gravity.NO_GRAVITY, location[0]+parent.getWidth(), location[1]);
			}else if(location[0]>=w1&&location[0]<w2&&location[1]>=h){
				//打开位置的左下角
				showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1]-h2);
			}else if(location[0]>=w2&&location[1]>=h){
				//打开位置的右下角
				showAtLocation(parent, Gravity.NO_GRAVITY, location[0]-w3, location[1]);
			}else{
				// Reached for a negative coordinate, or for x beyond the width while y is below h.
				showAtLocation(parent, Gravity.TOP, location[0], location[1]);
			}
		}else{
			showAtLocation(parent, Gravity.TOP, location[0], location[1]);
		}
	}

}
