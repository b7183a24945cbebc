/*
 * Shows the download list screen with an in-progress section and a completed section, built from
 * two lists the app manager returns each time the screen resumes. onResume finds the views,
 * reloads both lists, wires the header buttons and builds a sectioned adapter, then starts a
 * background loop that posts message 100 to ObHandler every five seconds. ObHandler asks the
 * manager to refresh download state and redraws the list. Row buttons and popups pass actions to
 * the manager, and two receivers registered in onCreate and unregistered in onDestroy redraw the
 * list when a download completes or an item-changed broadcast arrives.
 */
package com.meltelix.gamestore.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calsania.vspace.R;
import cn.calsania.vspace.adapter.SectionedAdapter;
import cn.calsania.vspace.bean.AppInfo;

import com.baidu.mobstat.StatService;
import com.meltelix.gamestore.app.AppInfoManager;
import com.meltelix.gamestore.app.BaseActivity;
import com.meltelix.gamestore.view.PopupDownloadItemDel;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Implements OnInfoUpdateListener so the manager can push changes through onUpdate; onClick
 * overrides a BaseActivity method, and the setOnClickListener(this) calls depend on that.
 */
public class Activity_DownLoadPage extends BaseActivity implements
		AppInfoManager.OnInfoUpdateListener {

	private ListView listview;

	/**
	 * Both lists are replaced on every resume by initlist; the adapters built in init wrap these
	 * same references, and both getView methods index these fields directly.
	 */
	private List<AppInfo> conducted_list;
	private List<AppInfo> completed_list;
	private LayoutInflater inflater;// xml转view
	private DownloadItemsAdapter adapter;
	/**
	 * Created in init, which runs from onResume on the main thread, so its messages run on the UI
	 * thread where touching views is allowed.
	 */
	ObHandler handler;

	/**
	 * Volatile because the main thread writes it in onResume and onPause while the monitor thread
	 * reads it.
	 */
	private volatile boolean monitoring = true;
	// Only the monitor started last keeps running.
	private volatile Thread monitorThread;

	private ImageView nothingImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatService.onEventStart(this, "DownLoadPage_startTimer", "下载列表页开始时间");
		// Paired with endTimer in onDestroy to report how long the page stayed open.
		startTimer = System.currentTimeMillis();
		View v = LayoutInflater.from(this).inflate(R.layout.page_download_new,
				null);
		setContentView(v);
		getAppManager().setOnInfoUpdateListener(this);

		receiver = new MyOnCompleteReceiver();
		// Registered in onCreate rather than onResume, so both receivers keep working while the
		// page is paused; onDestroy unregisters exactly these two.
		this.registerReceiver(receiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		downloadItemDeleteReceiver = new DownloadItemDeleteReceiver();
		registerReceiver(downloadItemDeleteReceiver, new IntentFilter(
				BROADCAST_ACTION));
	}

	/**
	 * Must run before init, because the adapters capture whatever lists these fields hold at that
	 * moment.
	 */
	private void initlist() {
		conducted_list = getAppManager().getList(AppInfoManager.TYPE_CONDUCTED);
		completed_list = getAppManager().getList(AppInfoManager.TYPE_COMPLETED);

	}

	private void initView() {
		listview = (ListView) findViewById(R.id.download_list);
		nothingImageView = (ImageView) findViewById(R.id.download_nothing);
	}

	/**
	 * All three header views go to onClick, which finishes the activity for each of them.
	 */
	private void initListener() {
		findViewById(R.id.download_header_back).setOnClickListener(this);
		findViewById(R.id.download_header_logo).setOnClickListener(this);
		findViewById(R.id.download_header_back_button).setOnClickListener(this);
	}

	/**
	 * Needs initView and initlist to have run first: reloadDownloadUI reads listview,
	 * nothingImageView and both lists, and getView needs inflater. Each call builds a new adapter,
	 * handler and monitor thread. Assigning monitorThread makes any loop from an earlier resume
	 * fail its identity check and exit.
	 */
	private void init() {

		inflater = getLayoutInflater();
		adapter = new DownloadItemsAdapter();
		adapter.addSection("下载中", new DownloadingAdapter(
				Activity_DownLoadPage.this, conducted_list));
		adapter.addSection("已下载", new DownloadedAdapter(
				Activity_DownLoadPage.this, completed_list));
		listview.setAdapter(adapter);
		reloadDownloadUI();

		handler = new ObHandler();
		monitorThread = new Thread(new MonitorThread());
		monitorThread.start();
	}

	/**
	 * The order matters: views, then lists, then listeners, then monitoring = true before init
	 * starts the thread. Without resetting the flag, a loop started after a pause would exit on
	 * its first check.
	 */
	protected void onResume() {
		super.onResume();
		initView();
		initlist();
		initListener();
		monitoring = true;
		init();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The loop is not interrupted, so it may still post one more message before it sees the
		// flag after its current five-second sleep.
		monitoring = false;
	}

	/**
	 * Cached child views of a completed row, stored as that row's tag so a reused row skips
	 * findViewById.
	 */
	private static class CompletedHolder {

		ImageView v_icon;
		TextView v_name;
		TextView v_size;
		// 下载完成
		Button v_install;// 安装按钮
		Button v_play;// 玩按钮
		Button v_del;// 卸载按钮
	}

	private static class ConductedHolder {
		ImageView v_icon;
		TextView v_name;
		TextView v_stateText;
		ProgressBar v_progressbar;
		TextView v_progresstx;
		Button v_continue;// 继续
		Button v_pause;// 暂停
		Button v_del;// 删除
	}

	/**
	 * Header ids are handled first because header views carry no AppInfo tag. Any other id reads
	 * the tag that DownloadedAdapter.getView put on the button, and unknown ids do nothing.
	 */
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.download_header_back:
		case R.id.download_header_back_button:
		case R.id.download_header_logo:
			finish();
			return;
		}
		AppInfo info = (AppInfo) v.getTag();
		switch (vid) {
		/** 已下载 **/
		// 安装状态
		case R.id.download_list_child_completed_install:
			StatService.onEvent(this, "DownloadPage_install",
					"安装游戏按钮事件——" + info.id + "_" + info.name);
			getAppManager().installApp(info);
			break;
		// 打开游戏

		case R.id.download_list_child_completed_play:
			StatService.onEvent(this, "DownloadPage_open", "打开游戏按钮事件——"
					+ info.id + "_" + info.name);
			getAppManager().openApp(info);
			break;
		// 以安装状态删除游戏

		case R.id.download_list_child_installed_del:
			StatService.onEvent(this, "DownloadPage_uninstall", "卸载游戏按钮事件——"
					+ info.id + "_" + info.name);
			getAppManager().unInstallApp(info);
			break;

		}
	}

	/**
	 * Back and menu are consumed here but still return false, because flag stays false in both
	 * branches; only other keys reach the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) { // 转入设置页面
			Intent intent = new Intent(this, Activity_SettingsPage.class);
			startActivity(intent);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	long startTimer;
	long endTimer;
	private DownloadItemDeleteReceiver downloadItemDeleteReceiver;
	private MyOnCompleteReceiver receiver;

	/**
	 * The reported duration is end minus start in milliseconds, e.g. start 10,000 and end 70,000
	 * gives 60,000.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		endTimer = System.currentTimeMillis();
		StatService.onEventEnd(this, "DownLoadPage_endTimer", "下载列表页结束时间");
		long timer = endTimer - startTimer;
		StatService.onEventDuration(this, "DownLoadPage_Timer", "列表页使用时长",
				timer);
		this.unregisterReceiver(receiver);
		this.unregisterReceiver(downloadItemDeleteReceiver);
	}

	/**
	 * Called by the manager when its data changes; invalidating makes the list rebuild every
	 * visible row from the lists.
	 */
	@Override
	public void onUpdate(int type) {
		adapter.notifyDataSetInvalidated();

	}

	/**
	 * Polling loop run on its own thread; it never touches views itself and only posts messages to
	 * handler.
	 */
	class MonitorThread implements Runnable {

		@Override
		public void run() {
			while (monitoring && Thread.currentThread() == monitorThread) {
				// Message 100 is the only code ObHandler reacts to.
				handler.obtainMessage(100).sendToTarget();
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					// An interrupt is only logged; the loop goes on and rechecks its condition.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds the section headers; a header is inflated fresh on every call and convertView is not
	 * reused.
	 */
	class DownloadItemsAdapter extends SectionedAdapter {

		@Override
		protected View getHeaderView(String caption, int index,
				View convertView, ViewGroup parent) {
			View headerView = inflater
					.inflate(R.layout.download_section_header, null);
			TextView titleView = (TextView) headerView.findViewById(R.id.downloadSectionTitle);
			titleView.setText(caption);
			
			//已下载标题旁边的清空按钮  已下载个数大于0的时候才展示出来
			if("已下载".equals(caption) && getSectionItemCount(index) > 0){
				TextView clearHistoryView = (TextView) headerView.findViewById(R.id.clearHistory);
				clearHistoryView.setVisibility(View.VISIBLE);
				clearHistoryView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// On confirm, the item-changed broadcast goes out first, then the manager
						// clears the completed apps. sendBroadcast is asynchronous, so
						// DownloadItemDeleteReceiver runs on the main thread only after this
						// handler returns, when the clear is already done.
						new AlertDialog.Builder(Activity_DownLoadPage.this).setTitle("提示")
						.setMessage("确定要清空已下载应用列表吗")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								Intent intent = new Intent(BROADCAST_ACTION);
								intent.putExtra(BROADCAST_KEY, KEY_DOWNLOADPAGE_ITEM_CHANGED);
								sendBroadcast(intent);
								getAppManager().clearCompletedApp();
								adapter.notifyDataSetInvalidated();
							}
						}).setNegativeButton("否", null).show();
					}
				});
			}
			return headerView;
		}

	}

	/**
	 * 下载中
	 **/
	class DownloadingAdapter extends BaseAdapter {

		/**
		 * The same list object as conducted_list when built in init; getCount uses this reference
		 * while getView reads the field.
		 */
		private List<AppInfo> dataList;

		public DownloadingAdapter(Context context, List<AppInfo> dataList) {
			this.dataList = dataList;
		}

		@Override
		public int getCount() {
			return dataList != null ? dataList.size() : 0;
		}

		@Override
		public AppInfo getItem(int position) {
			return dataList != null && dataList.size() > position ? dataList
					.get(position) : null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup arg2) {

			RelativeLayout itemView;
			ConductedHolder holder;
			if (convertView != null) // 有效对象对其进行类型检测
			{
				Class classholder = convertView.getTag().getClass();
				try {
					if (!classholder.equals(Class.forName("ConductedHolder"))) // 不同对象则弃用,相同直接调用
					{
						convertView = null;
					}

				} catch (ClassNotFoundException e) {
					convertView = null;
				}
			}

			if (convertView == null) {
				itemView = (RelativeLayout) inflater.inflate(
						R.layout.item_download_list_child_conducted_new, null);
				holder = new ConductedHolder();
				holder.v_icon = (ImageView) itemView
						.findViewById(R.id.download_list_child_conducted_icon);
				holder.v_name = (TextView) itemView
						.findViewById(R.id.download_list_child_conducted_appname);
				holder.v_stateText = (TextView) itemView
						.findViewById(R.id.download_list_child_conducted_state);
				holder.v_progressbar = (ProgressBar) itemView
						.findViewById(R.id.download_list_child_conducted_progress);
				holder.v_progresstx = (TextView) itemView
						.findViewById(R.id.download_list_child_conducted_progresstx);
				holder.v_pause = (Button) itemView
						.findViewById(R.id.download_list_child_conducted_pause);
				holder.v_continue = (Button) itemView
						.findViewById(R.id.download_list_child_conducted_continue);

				itemView.setTag(holder);

			} else {
				itemView = (RelativeLayout) convertView;
				holder = (ConductedHolder) itemView.getTag();
			}

			// Rows past the end of the list are returned with their views unbound.
			if (conducted_list.size() > position) {
				final AppInfo info = conducted_list.get(position);
				holder.v_name.setText(info.name);
				// Percent of the download done, e.g. dl_size 25 and app_size 200 gives 25 / 2.0 =
				// 12.5. A zero app_size with a nonzero dl_size gives Infinity, which the check
				// below also treats as a placeholder.
				double progress = info.dl_size / (info.app_size / 100.0);
				// At least one integer digit and exactly two decimals, so 12.5 becomes "12.50" and
				// 0.456 becomes "0.46".
				DecimalFormat df = new DecimalFormat("#0.00");
				// Any value outside 0 to 100, or none at all (0 of 0), shows the placeholder text
				// instead of a percentage.
				if (progress > 100 || progress < 0 || Double.isNaN(progress)) {
					holder.v_progresstx.setText("获取中..");
				} else {
					holder.v_progresstx.setText(df.format(progress).concat("%"));
				}
				// The cast truncates, so 12.5 shows as 12 and NaN becomes 0.
				holder.v_progressbar.setProgress((int) progress);
				// Any state other than running, paused or failed leaves the row's buttons as they
				// were.
				switch (info.dl_state) {
				case AppInfo.DL_STATUS_RUNNING:
					holder.v_continue.setVisibility(View.INVISIBLE);
					holder.v_stateText.setText("下载中...");
					break;

				case AppInfo.DL_STATUS_PAUSED:
					holder.v_stateText.setText("已暂停");
					holder.v_pause.setVisibility(View.INVISIBLE);
					holder.v_continue.setVisibility(View.VISIBLE);
					break;

				case AppInfo.DL_STATUS_FAILED:
					holder.v_stateText.setText("下载失败");
					holder.v_pause.setVisibility(View.INVISIBLE);
					holder.v_continue.setVisibility(View.INVISIBLE);
					break;
				}
				holder.v_icon.setImageBitmap(info.icon);

				holder.v_continue.setTag(info);
				holder.v_pause.setTag(info);

				// New listeners are made on every bind so they hold this row's view and info; the
				// flag picks pause (true) or continue (false).
				holder.v_continue
						.setOnClickListener(new DownLoadPageOnClickListener(
								itemView, position, info, false));
				holder.v_pause
						.setOnClickListener(new DownLoadPageOnClickListener(
								itemView, position, info, true));
				final View parentView = itemView;
				final AppInfo paramInfo = info;
				// Tapping the row body opens the delete popup anchored to this row.
				itemView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						PopupDownloadItemDel popupDelBtn = new PopupDownloadItemDel(
								Activity_DownLoadPage.this, getAppManager(),
								paramInfo, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						popupDelBtn.show(parentView);
					}
				});

			}// END IF

			return itemView;
		}

	}

	/**
	 * Updates the row at once and then tells the manager; the next monitor tick redraws the row
	 * from the manager's state.
	 */
	private class DownLoadPageOnClickListener implements View.OnClickListener {

		private View view;
		private AppInfo info;
		private boolean pause;

		public DownLoadPageOnClickListener(View view, int index,
				AppInfo sAppInfo, boolean pause) {
			this.view = view;
			this.info = sAppInfo;
			this.pause = pause;
		}

		@Override
		public void onClick(View v) {

			// The row's tag is the ConductedHolder set when the row was inflated.
			ConductedHolder holder = (ConductedHolder) view.getTag();
			if (pause) {
				StatService.onEvent(Activity_DownLoadPage.this, "DownloadPage_pause", "暂停游戏按钮事件——"
						+ info.id + "_" + info.name);
				holder.v_pause.setVisibility(View.GONE);
				holder.v_continue.setVisibility(View.VISIBLE);
				holder.v_stateText.setText("已暂停");
				getAppManager().pause(info);
			} else {
				StatService.onEvent(Activity_DownLoadPage.this, "DownloadPage_continue",
						"继续游戏按钮事件——" + info.id + "_" + info.name);

				holder.v_continue.setVisibility(View.GONE);
				holder.v_pause.setVisibility(View.VISIBLE);
				holder.v_stateText.setText("下载中...");
				getAppManager().resume(info);
			}

		}

	}

	/**
	 * 下载完成页
	 **/
	class DownloadedAdapter extends BaseAdapter {

		/**
		 * The same list object as completed_list when built in init.
		 */
		private List<AppInfo> dataList;

		public DownloadedAdapter(Context context, List<AppInfo> dataList) {
			this.dataList = dataList;
		}

		@Override
		public int getCount() {
			return dataList != null ? dataList.size() : 0;
		}

		@Override
		public AppInfo getItem(int position) {
			return dataList != null && dataList.size() > position ? dataList
					.get(position) : null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup arg2) {

			if (convertView != null) // 有效对象对其进行类型检测
			{
				Class holderclass = convertView.getTag().getClass();
				try {
					if (!holderclass.equals(Class.forName("CompletedHolder"))) // 不同对象则弃用,相同直接调用
					{
						convertView = null;
					}

				} catch (ClassNotFoundException e) {
					convertView = null;
				}

			}

			RelativeLayout itemView;
			CompletedHolder holder;
			if (convertView == null) {
				itemView = (RelativeLayout) inflater.inflate(
						R.layout.item_download_list_child_completed_new, null);
				holder = new CompletedHolder();

				holder.v_icon = (ImageView) itemView
						.findViewById(R.id.download_list_child_completed_icon);
				holder.v_name = (TextView) itemView
						.findViewById(R.id.download_list_child_completed_appname);
				holder.v_size = (TextView) itemView
						.findViewById(R.id.download_list_child_completed_appsize);
				holder.v_install = (Button) itemView
						.findViewById(R.id.download_list_child_completed_install);
				holder.v_play = (Button) itemView
						.findViewById(R.id.download_list_child_completed_play);
				itemView.setTag(holder);
			} else {
				itemView = (RelativeLayout) convertView;
				holder = (CompletedHolder) itemView.getTag();
			}

			// Rows past the end of the list are returned with their views unbound.
			if (completed_list.size() > position) {
				AppInfo info = completed_list.get(position);
				holder.v_icon.setImageBitmap(info.icon);
				holder.v_icon.setTag(info);
				holder.v_name.setText(info.name);
				// The size string gets an "M" suffix, e.g. "35.2" shows as "35.2M".
				holder.v_size
						.setText(info.size.concat("M"));
				// 安装
				holder.v_install.setTag(info);
				// Install and play clicks go to the activity's onClick, which reads the AppInfo
				// tag set just above.
				holder.v_install.setOnClickListener(Activity_DownLoadPage.this);
				// 打开
				holder.v_play.setTag(info);
				holder.v_play.setOnClickListener(Activity_DownLoadPage.this);
				// Completed shows install and installed shows play. Other states keep the previous
				// visibility.
				if (info.state == AppInfo.STATE_COMPLETED) {
					holder.v_play.setVisibility(View.GONE);
					holder.v_install.setVisibility(View.VISIBLE);

				} else if (info.state == AppInfo.STATE_INSTALLED) {

					holder.v_play.setVisibility(View.VISIBLE);
					holder.v_install.setVisibility(View.GONE);

				}
				final View parentView = itemView;
					final AppInfo paramInfo = info;
				// Tapping the row body opens the same delete popup used for in-progress rows.
				itemView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						PopupDownloadItemDel popupDelBtn = new PopupDownloadItemDel(
								Activity_DownLoadPage.this, getAppManager(),
								paramInfo, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						popupDelBtn.show(parentView);
					}
				});

			}// END IF
			return itemView;
		}

	}

	/** 广播接收者，接收下载完成的广播消息 **/
	class MyOnCompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only redraws with the current lists; it does not fetch them again from the manager.
			if (intent.getAction().equals(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				adapter.notifyDataSetChanged();

			}

		}
	}

	/**
	 * Runs each monitor tick on the main thread: the manager refreshes download state first, then
	 * every visible row is rebuilt.
	 */
	private class ObHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 100) {
				getAppManager().changeDlState(false);
				adapter.notifyDataSetInvalidated();
			}
		}

	}
	
	//在下载中或者已下载项目删除之后更新
	class DownloadItemDeleteReceiver extends BroadcastReceiver {
		/**
		 * A missing extra gives 0, which matches no case, so nothing happens.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			//如果广播的行为是广播删除动作
			if(intent.getAction().equals(BROADCAST_ACTION)) {
				//获取键值
				int key = intent.getIntExtra(BROADCAST_KEY, 0);
						
				switch(key) {
					case KEY_DOWNLOADPAGE_ITEM_CHANGED:	//下载列表页刷新
						reloadDownloadUI();
						break;
						
				}
			}
		}
	}

	/**
	 * If both lists are empty, the placeholder image replaces the list; otherwise the list is
	 * redrawn and shown. Runs from init and after each item-changed broadcast.
	 */
	private void reloadDownloadUI() {
		if(conducted_list.size() == 0 && completed_list.size() == 0){
			nothingImageView.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
		}else{
			adapter.notifyDataSetChanged();
			nothingImageView.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The action is shared by the sender in the clear dialog and the receiver registered in
	 * onCreate.
	 */
	public static final String BROADCAST_ACTION = "cn.calsania.wxgame.download.changed";
	public static final String BROADCAST_KEY = "downloadItemDelBroadcast";
	/**
	 * Must differ from 0, because onReceive uses 0 as the default when the extra is missing.
	 */
	public static final int KEY_DOWNLOADPAGE_ITEM_CHANGED = 0x0a;
}
