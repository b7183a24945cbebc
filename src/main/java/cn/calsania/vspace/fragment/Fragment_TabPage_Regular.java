/*
 * Tab page fragment showing a pull-to-refresh web view whose URL UrlBuilder picks by this tab's
 * index. onCreateView wires the views and computes loadUrl but does not load it; load() must be
 * called afterwards and sets the loaded flag. A pull reloads the page and, after a two-second
 * worker-thread pause, a Handler ends the refresh animation.
 */
package cn.calsania.vspace.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.calsania.vspace.R;

import com.meltelix.gamestore.utils.L;
import com.meltelix.gamestore.utils.UrlBuilder;
import com.meltelix.gamestore.view.BaseWebView;
import com.meltelix.gamestore.view.BasewebViewListenerImpl;
import com.meltelix.gamestore.view.PullToRefreshBase;
import com.meltelix.gamestore.view.PullToRefreshWebView;

public class Fragment_TabPage_Regular extends Fragment implements
		PullToRefreshBase.OnRefreshListener {
	
	private static final int REFRESH_CLOSE_FLAG = 10;
	public BaseWebView webview;
	private PullToRefreshWebView refreshWebView;
	private RefreshHandler handler = new RefreshHandler();
	private int tabIndex = 0;
	private String loadUrl = "";
	private boolean loaded = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_tabpage, null);
			
			refreshWebView = (PullToRefreshWebView) view
				.findViewById(R.id.layWebview);
			refreshWebView.setOnRefreshListener(this);
			webview = refreshWebView.getRefreshableView();
			webview.setBasewebViewListener(new BasewebViewListenerImpl(getActivity()));
			
			try{
				// The fragment tag is read as the tab index, e.g. tag "2" gives 2; a missing or
				// non-numeric tag leaves tabIndex at 0.
				tabIndex = Integer.parseInt(getTag());
			}catch(Exception e){
				
			}
			loadUrl = UrlBuilder.getPageUrl(getActivity(), tabIndex);
			L.d("===FragmentRegular===loadTagUrl: "+loadUrl);
			return view;
	}
	
	/**
	 * Calling this before onCreateView throws NullPointerException, because webview is still null
	 * then.
	 */
	public void load(){
		webview.setUrl(loadUrl);
		loaded = true;
	}

	@Override
	public void onRefresh() {

		load();

		sleepThread(refreshWebView);

	}

	public void sleepThread(final PullToRefreshWebView refreshWebView) {

		new Thread() {
			public void run() {
				super.run();
				try {
					sleep(2000);
					Message message = new Message();
					message.what = REFRESH_CLOSE_FLAG;
					// The view rides in the message so the worker thread never touches it;
					// handleMessage casts it back on the handler's thread.
					message.obj = refreshWebView;
					handler.sendMessage(message);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			};
		}.start();

	}

	@SuppressLint("HandlerLeak")
	class RefreshHandler extends Handler {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH_CLOSE_FLAG:
				PullToRefreshWebView refreshView = (PullToRefreshWebView) msg.obj;
				refreshView.onRefreshComplete();
				break;
			}
		};
	}

	public String getLoadUrl() {
		return loadUrl;
	}

	public void setLoadUrl(String loadUrl) {
		this.loadUrl = loadUrl;
	}
	
	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
	
}
