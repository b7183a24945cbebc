/*
 * Shows a swipeable set of images from the "urls" intent extra, opening at "index", with a row of
 * indicator dots that tracks the selected page. Each page whose image is not yet loaded starts an
 * ImageThread, which downloads and decodes the image, turns landscape images upright and posts the
 * RequestData to ImageHandler, which fills the page view on the main thread. Decoded images sit in
 * the static infos array, so a later instance with the same URLs reuses them instead of
 * downloading again. Any tap on an image or the back key closes the page.
 */
package com.meltelix.gamestore.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.calsania.vspace.R;

import com.baidu.mobstat.StatService;
import com.meltelix.gamestore.app.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class Activity_ImagePage extends BaseActivity implements
		ViewPager.OnPageChangeListener {

	/**
	 * "single" defaults to true, so the pager is only built when the caller passes false.
	 */
	private boolean isSingle;
	private ViewPager viewPager;
	private LinearLayout tipgroup;
	private LayoutInflater inflater;
	ImagePageAdapter adapter;
	private ImageView[] tips;
	private ImageHandler handler;
	/**
	 * Static, so it is shared by every instance and kept after this activity ends; entries keep
	 * their drawable while their URL stays the same.
	 */
	private static ImageInfo[] infos;
	private int page_index;
	private int page_count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatService.onEventStart(this, "ImagePage_start", "图片滑动页开始时间");
		View v = LayoutInflater.from(this).inflate(R.layout.page_image, null);
		setContentView(v);
		// initView must run first because init inflates dots into tipgroup and sets the adapter on
		// viewPager.
		initView();
		init();
		initListener();

	}

	private void initView() {
		inflater = this.getLayoutInflater();
		tipgroup = (LinearLayout) this.findViewById(R.id.imgpage_tips);
		viewPager = (ViewPager) this.findViewById(R.id.viewPager);
	}

	@SuppressWarnings("unchecked")
	private void init() {
		Intent intent = this.getIntent();
		isSingle = intent.getBooleanExtra("single", true);
		if (!isSingle) {
			ArrayList<String> urls = intent.getStringArrayListExtra("urls");
			page_index = intent.getIntExtra("index", 0);
			// With no URLs this returns before the adapter and handler exist, leaving page_count
			// at 0 and the screen empty.
			if (urls == null || urls.size() < 1) {
				System.out.println("size<1");
				return;
			}
			page_count = urls.size();
			// A different count means new data: for example 3 cached entries and a 5-URL list give
			// a fresh array and 5 downloads, while a 3-URL list keeps the array and checks each
			// entry's URL.
			if (infos == null || infos.length != page_count)// 是否是新的数据
				infos = new ImageInfo[page_count];
			tips = new ImageView[page_count];
			for (int i = 0; i < page_count; i++) {
				if (infos[i] == null) {
					infos[i] = new ImageInfo();
					infos[i].url = urls.get(i);
				} else if (!infos[i].url.equals(urls.get(i))) {
					infos[i].url = urls.get(i);
					infos[i].img = null;
				}
				inflater.inflate(R.layout.item_imgpage_tip, tipgroup);// 取得指示器
				// Each inflate appends one dot to tipgroup, so child i is dot i only while
				// tipgroup starts empty.
				tips[i] = (ImageView) tipgroup.getChildAt(i);

			}
			adapter = new ImagePageAdapter();
			viewPager.setAdapter(adapter);
			setTips(page_index);// 设置指示器
			viewPager.setCurrentItem(page_index);// 显示被点击的图片
		} else {
			System.out.println("single true");
		}
		// Created on the main thread, so the messages that download threads post to it run there
		// and may touch views.
		handler = new ImageHandler();
	}

	protected void onDestroy() {
		super.onDestroy();
		StatService.onEventEnd(this, "ImagePage_start", "图片滑动页开始时间");
	}

	private void initListener() {
		viewPager.setOnPageChangeListener(this);
	}

	public void onPageScrollStateChanged(int arg0) {
	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	public void onPageSelected(int arg0) {
		setTips(arg0);// 设置指示器
	}

	/**
	 * For example, with page_count 4 and index 2, dot 2 shows the focused image and dots 0, 1 and
	 * 3 show the unfocused one.
	 */
	private void setTips(int index/* 页面编号 */) {
		for (int i = 0; i < page_count; i++) {
			if (i == index)
				tips[i].setImageResource(R.drawable.imgpage_indicator_focused);
			else
				tips[i].setImageResource(R.drawable.imgpage_indicator_unfocused);
		}
	}

	public void onClick(View v) {
		finish();// 点击则退出
	}

	/**
	 * Hides the spinner even when d is null, so a failed download still leaves a settled page.
	 */
	private void setImg(RelativeLayout r, Drawable d) {
		r.findViewById(R.id.imgpage_progressbar).setVisibility(View.INVISIBLE);
		((ImageView) r.findViewById(R.id.imgpage_imgview)).setImageDrawable(d);
	}

	public class ImagePageAdapter extends PagerAdapter {

		public int getCount() {
			return page_count;
		}

		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		public void destroyItem(ViewGroup container, int position, Object obj) {
			container.removeView((View) obj);
		}

		/**
		 * A cached drawable is shown at once; otherwise a download thread gets both the entry and
		 * this view, so the result lands on the right page.
		 */
		public Object instantiateItem(View container, int position) {
			RelativeLayout v = (RelativeLayout) inflater.inflate(
					R.layout.item_imgpage_view, null);
			if (infos[position].img == null) {// 如果没有则请求下载
				RequestData data = new RequestData();
				data.info = infos[position];
				data.v = v;
				new ImageThread(data).start();
			} else
				setImg(v, infos[position].img);
			v.setOnClickListener(Activity_ImagePage.this);
			((ViewPager) container).addView(v, 0);
			return v;
		}

	}

	/**
	 * A URL and its decoded image; img stays null until a download succeeds.
	 */
	private class ImageInfo {
		private Drawable img;
		private String url;
	}

	private class RequestData {
		ImageInfo info;
		RelativeLayout v;
	}

	@SuppressLint("HandlerLeak")
	private class ImageHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Only what == 1, the message ImageThread sends, is handled.
			if (msg.what == 1) {
				RequestData data = (RequestData) msg.obj;
				if (data.v != null) {
					setImg(data.v, data.info.img);
					// Asks the pager to refresh after the image is set on its page view.
					adapter.notifyDataSetChanged();
				}
				// A null drawable means the download or decode failed, so the user is told.
				if (data.info.img == null) {
					Toast.makeText(Activity_ImagePage.this, "图片加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private class ImageThread extends Thread {
		private static final String TAG = "ImageThread";
		RequestData data;

		public ImageThread(RequestData data) {
			this.data = data;
		}

		@Override
		public void run() {
			InputStream content = null;
			try {
				URL url = new URL(data.info.url);
				// On IOException content stays null and the failure is only logged; decoding then
				// yields no bitmap and the page still gets a message.
				content = (InputStream) url.getContent();
			} catch (IOException e) {
				Log.v(TAG, "image", e);
			}
			Bitmap b = BitmapFactory.decodeStream(content);
			try {
				if (content != null) {
					content.close();
				}
			} catch (IOException e) {
				Log.v(TAG, "image", e);
			}
			if (b != null) {
				// Wider-than-tall images are turned 90 degrees about their centre, so an 800x600
				// bitmap becomes 600x800.
				if (b.getWidth() > b.getHeight()) {
					Matrix matrix = new Matrix();
					matrix.setRotate(90, b.getWidth() / 2.0f,
							b.getHeight() / 2.0f);

					Bitmap rotated = b;
					try {
						rotated = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
								b.getHeight(), matrix, true);
						// The source is recycled only after the rotated copy exists; if the copy
						// runs out of memory, the unrotated bitmap is kept.
						b.recycle();
					} catch (OutOfMemoryError ex) {
					}
					b = rotated;
				}

				// Written on this worker thread into the shared ImageInfo, so later pages that
				// show the same entry reuse it without downloading.
				data.info.img = new BitmapDrawable(getResources(), b);
			}
			// Without an image the page still stops its spinner and says so.
			Message msg = new Message();
			msg.what = 1;
			msg.obj = data;
			handler.sendMessage(msg);
		}
	}

	/**
	 * The back key finishes the activity; false is returned for every key.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean res = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return res;
	}
	
	/**
	 * Returns a copy rotated by degrees about its centre and recycles the input only when a new
	 * bitmap was made; with 0 degrees, a null bitmap or too little memory, it returns the input.
	 */
	public Bitmap rotate(Bitmap b, int degrees) {
        if (degrees != 0 && b != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) b.getWidth() / 2,
                    (float) b.getHeight() / 2);
            try {
                Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
                        b.getHeight(), m, true);
                if (b != b2) {
                    b.recycle();
                    b = b2;
                }
            } catch (OutOfMemoryError ex) {
            }
        }
        return b;
    }

}
