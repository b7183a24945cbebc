/*
 * Wraps BaseWebView in a pull-to-refresh container and shows page loading in a thin progress bar.
 * createRefreshableView builds the web view and inserts a 3dp-high bar as its first child. Each
 * constructor then takes that child back out and installs a chrome client. The client updates or
 * hides the bar, and ends the refresh when loading reaches 100. The pull checks read the web
 * view's scroll position, with content height scaled to screen pixels.
 */
package com.meltelix.gamestore.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.calsania.vspace.R;

import com.meltelix.gamestore.utils.DipUtil;

public class PullToRefreshWebView extends PullToRefreshBase<BaseWebView> {

	private ProgressBar progressBar;
	private Context context;

	/**
	 * 自定义的WebChromeClient
	 * */
	private final WebChromeClient defaultWebChromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Only a progress of exactly 100 ends the refresh. Any lower value shows the bar again
			// if it was hidden.
			if (newProgress == 100) {
				// gone the progress bar
				onRefreshComplete();
				progressBar.setVisibility(View.GONE);
			} else {
				if (progressBar.getVisibility() == View.GONE)
					progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage cm) { // 增加h5的控制台输出
			Log.d("WebConsole", cm.message() + " -- From line " + cm.lineNumber() + " of "
				                    + cm.sourceId());
			// Returning true marks the console message as handled after it has been logged.
			return true;
		}

	};

	/**
	 * Public API
	 * */
	public PullToRefreshWebView(Context context) {
		super(context);
		
		this.context = context;
		// Index 0 holds the progress bar only because createRefreshableView inserted it there. The
		// chrome client set next depends on this field being filled.
		progressBar = (ProgressBar) refreshableView.getChildAt(0);
		refreshableView.setWebChromeClient(defaultWebChromeClient);
	}

	public PullToRefreshWebView(Context context, int mode){
		super(context, mode);
		
		this.context = context;
		progressBar = (ProgressBar) refreshableView.getChildAt(0);
		refreshableView.setWebChromeClient(defaultWebChromeClient);
	}
	
	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		progressBar = (ProgressBar) refreshableView.getChildAt(0);
		refreshableView.setWebChromeClient(defaultWebChromeClient);
	}

	@Override
	protected BaseWebView createRefreshableView(Context context,
			AttributeSet attrs) {
		
		BaseWebView webView = new BaseWebView(context, attrs);
		
		// The context is cast to Activity for the dip conversion, so this view must be built with
		// an Activity context.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DipUtil.calcFromDip((Activity)context, 3));
				
		// Move the progress bar out of its layout and place it as the web view's first child
		ViewGroup processBarView = (ViewGroup)View.inflate(context, R.layout.item_basewebview_tabpage_processbar, null);
		View processBar = processBarView.getChildAt(0);
		// A view that still has a parent cannot be added to another one. It is detached from its
		// inflated wrapper first.
		processBarView.removeView(processBar);
		webView.addView(processBar, 0, layoutParams);
		
		webView.setId(R.id.webview);
		return webView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		// Pull-down is allowed only when the page is scrolled fully to the top.
		return refreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		// The content height is in CSS pixels, so it is scaled to screen pixels first. For example,
		// with content height 1000 at scale 2.0 and view height 800, pull-up is ready once scrollY
		// reaches 1200.
		return refreshableView.getScrollY() >= ((int) Math.floor(refreshableView.getContentHeight()
		        * refreshableView.getScale()) - refreshableView.getHeight());
	}
}
