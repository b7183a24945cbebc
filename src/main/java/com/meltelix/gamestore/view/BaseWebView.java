/*
 * WebView that forwards link handling, page-finished events and download requests to one
 * BasewebViewListener, set through setBasewebViewListener, which also enables JavaScript. It keeps
 * a flag for opening pages in itself and an optional share url that overrides the page url. It
 * builds QQ share and desktop-shortcut data from the current page. A ProgressBar placed as its
 * first child is driven by updateProgress.
 */
package com.meltelix.gamestore.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.calsania.vspace.share.ShareToQQ;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有页面的WebView：链接交给BasewebViewListener处理，进度条为第一个子view
 */
public class BaseWebView extends WebView {

	public interface BasewebViewListener {
		boolean shouldOverrideUrlLoading(BaseWebView webView, String url);

		void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);

		void onPageFinished(BaseWebView webView, String url);
	}

	/** Activity_Callback页面要回调的js方法名及其state */
	public String mCallback;
	public String mState;
	private boolean openInSelf = false;
	private String selfShareUrl;

	public BaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void setBasewebViewListener(final BasewebViewListener listener) {
		// The javascript: urls sent by startShareToWx and setUrl need this to be enabled.
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The listener's return value decides whether the WebView loads the url itself
				// (false) or the host handles it (true).
				return listener.shouldOverrideUrlLoading(BaseWebView.this, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				listener.onPageFinished(BaseWebView.this, url);
			}
		});
		setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
			}
		});
	}

	/** 加载url，也可以是javascript:代码 */
	public void setUrl(String url) {
		loadUrl(url);
	}

	public boolean isOpenInSelf() {
		return openInSelf;
	}

	public void setOpenInSelf(boolean openInSelf) {
		this.openInSelf = openInSelf;
	}

	public void setSelfShareUrl(String selfShareUrl) {
		this.selfShareUrl = selfShareUrl;
	}

	/** 更新第一个子view(进度条)，100时隐藏 */
	public void updateProgress(int progress) {
		View child = getChildAt(0);
		// If the first child is not a ProgressBar, progress updates are ignored.
		if (!(child instanceof ProgressBar)) {
			return;
		}
		if (progress >= 100) {
			child.setVisibility(View.GONE);
		} else {
			child.setVisibility(View.VISIBLE);
			((ProgressBar) child).setProgress(progress);
		}
	}

	/** 触发页面的微信分享，type为timeline或appmessage */
	public void startShareToWx(String type) {
		// This runs the page's own share handler through a javascript: url; if the page has no
		// WeixinJSBridge, the script fails inside the page and nothing is shared.
		loadUrl("javascript:WeixinJSBridge.fire('menu:share:" + type + "');");
	}

	private String getShareUrl() {
		// A url set through setSelfShareUrl takes priority; otherwise the current page url is
		// shared.
		return selfShareUrl != null ? selfShareUrl : getUrl();
	}

	/** 当前页面的QQ分享内容，没有页面时为null */
	public ShareToQQ.Share2QQEntity startShareToQQ(int type) {
		// With no page loaded there is no url, so no share entity is built.
		if (getUrl() == null) {
			return null;
		}
		ShareToQQ.Share2QQEntity entity = new ShareToQQ.Share2QQEntity();
		entity.setTitle(getTitle());
		entity.setSummary(getTitle());
		entity.setTargetUrl(getShareUrl());
		return entity;
	}

	/** 当前页面的桌面图标信息(gameName, imgUrl, gameUrl, tp)，没有页面时为null */
	public String getSendToDeskTopJsons() {
		if (getUrl() == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("gameName", getTitle());
			json.put("imgUrl", "");
			json.put("gameUrl", getUrl());
			json.put("tp", "fs");
			return json.toString();
		} catch (JSONException e) {
			return null;
		}
	}
}
