/*
 * Builds a bottom popup of share buttons from R.layout.share_panel. Each share button closes the
 * popup and sends a broadcast whose action comes from ConstKey, leaving the sharing itself to
 * whatever receives it. The cancel button only closes the popup.
 */
package com.meltelix.gamestore.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.calsania.vspace.R;
import cn.calsania.vspace.constants.ConstKey;

/**
 * 游戏分享面板：每个按钮关闭面板并发出对应的分享广播
 */
public class SharePanelView extends PopupWindow implements View.OnClickListener {

	/**
	 * Kept for sendBroadcast after the popup has been dismissed.
	 */
	private Context context;

	public SharePanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.share_panel, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable with outside touch and a background drawable, so touching outside or pressing
		// back closes the popup.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x0c000000));
		view.findViewById(R.id.shareToWxTimeline).setOnClickListener(this);
		view.findViewById(R.id.shareToWxFriend).setOnClickListener(this);
		view.findViewById(R.id.shareToQQFriend).setOnClickListener(this);
		view.findViewById(R.id.shareToQQZone).setOnClickListener(this);
		view.findViewById(R.id.shareBtnCancel).setOnClickListener(this);
	}

	/**
	 * The anchor only supplies the window to show in; the panel is placed at that window's bottom
	 * edge.
	 */
	public void show(View anchor) {
		showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// Stays null for the cancel button or any unknown id, so no broadcast is sent.
		String action = null;
		switch (v.getId()) {
		case R.id.shareToWxTimeline:
			action = ConstKey.SHARE_PANEL_TO_WX_TIMELINE;
			break;
		case R.id.shareToWxFriend:
			action = ConstKey.SHARE_PANEL_TO_WX_FRIEND;
			break;
		case R.id.shareToQQFriend:
			action = ConstKey.SHARE_PANEL_TO_QQ_FRIEND;
			break;
		case R.id.shareToQQZone:
			action = ConstKey.SHARE_PANEL_TO_QQ_ZONE;
			break;
		}
		if (action != null) {
			context.sendBroadcast(new Intent(action));
		}
	}
}
