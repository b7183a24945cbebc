/*
 * Shows a small share menu with two targets in a popup window. When one is tapped, the popup
 * closes, the chosen share type is saved under "weixin_share_type" in the private "config"
 * preferences, and the matching event is fired into the web view's page through a JavaScript URL.
 * Only the four-argument constructor sets the context and web view, inflates the layout and wires
 * the click listener.
 */
package com.meltelix.gamestore.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import cn.calsania.vspace.R;

public class PopupShare extends PopupWindow implements View.OnClickListener {

	private LayoutInflater inflate;
	private BaseWebView webview;
	private Context context;

	public PopupShare(Context context) {
		super(context);
	}

	/**
	 * With focusable and outside-touchable set and a near-transparent background drawable, a touch
	 * outside the popup can close it.
	 */
	public PopupShare(Context context, BaseWebView webview, int width,
			int height) {
		super(context);
		this.context = context;
		this.webview = webview;
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setWidth(width);
		setHeight(height);
		inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflate.inflate(R.layout.share_group, null);
		setContentView(view);
		setBackgroundDrawable(new ColorDrawable(0x0c000000));
		initView(view);
	}

	private void initView(View view) {
		View shareToTimeline = view.findViewById(R.id.shareToTimelineContainer);
		shareToTimeline.setOnClickListener(this);
		View shareToFriends = view.findViewById(R.id.shareToFriendsContainer);
		shareToFriends.setOnClickListener(this);
	}

	// Shows the popup directly below the given view
	public void show(View view) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		int x = location[0];
		// Example: an anchor at window y 100 with height 48 gives a popup top at y 148, and x
		// matches the anchor's left edge.
		int y = location[1] + view.getHeight();
		// NO_GRAVITY places the popup by absolute window coordinates, so x and y come from
		// getLocationInWindow plus the anchor's height.
		showAtLocation(view, Gravity.NO_GRAVITY, x, y);
	}

	@Override
	public void onClick(View v) {
		// commit() writes synchronously, so the share type is stored before the page event is
		// fired.
		SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		switch (v.getId()) {
		case R.id.shareToTimelineContainer:
			// When no web view was given, the tap does nothing, and the popup stays open.
			if (webview != null) {
				this.dismiss();
				// 执行朋友圈分享
				sp.edit().putString("weixin_share_type",
						"menu:share:timeline").commit();
				webview.loadUrl("javascript:WeixinJSBridge.fire('menu:share:timeline');");
			}
			break;
		case R.id.shareToFriendsContainer:
			if (webview != null) {
				this.dismiss();
				// 执行分享给朋友
				sp.edit().putString("weixin_share_type",
						"menu:share:appmessage").commit();
				webview.loadUrl("javascript:WeixinJSBridge.fire('menu:share:appmessage');");
			}
			break;
		}
	}
}
