/*
 * Stacks an inflated header above a content view made by the subclass in a vertical LinearLayout,
 * hiding the header with negative top padding and revealing it by scrolling. Touches pass through
 * onInterceptTouchEvent, which records the down position and takes the gesture once startPull
 * finds a direction that canPull allows. onTouchEvent then scrolls by half the finger travel and,
 * on release, either starts a refresh or scrolls back. The refreshing flag is set by
 * setRefreshingInternal and cleared only by onRefreshComplete, and it blocks all pulling in
 * between, so a listener must end each refresh with onRefreshComplete.
 */
package com.meltelix.gamestore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calsania.vspace.R;

/**
 * 下拉刷新：头部(pull_to_refresh_header)在内容上方，拉过头部高度后松手即刷新。
 * mode 1下拉，2上拉，3两者，其他值不可拉动
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
	public static final int MODE_PULL_UP_TO_REFRESH = 0x2;

	protected T refreshableView;
	private View headerView;
	private TextView headerText;
	private View headerProgress;
	private View headerImage;
	private int headerHeight;
	private int mode = MODE_PULL_DOWN_TO_REFRESH;
	private OnRefreshListener onRefreshListener;
	private boolean refreshing = false;
	private float initialMotionY;
	/**
	 * 0 until a pull is taken, then 1 for down or -1 for up; reset on each ACTION_DOWN and on
	 * release.
	 */
	private int pullDirection = 0;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, int mode) {
		super(context);
		this.mode = mode;
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
			mode = a.getInteger(R.styleable.PullToRefresh_mode, MODE_PULL_DOWN_TO_REFRESH);
			a.recycle();
		}
		headerView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		headerProgress = headerView.findViewById(R.id.pull_to_refresh_progress);
		headerImage = headerView.findViewById(R.id.pull_to_refresh_image);
		addView(headerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Measured with no limits before layout, so headerHeight is known now for the padding and
		// the release threshold.
		headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerView.getMeasuredHeight();
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		// Negative top padding equal to the header's height pushes the header out of sight above
		// the content; scrollTo(0, -headerHeight) brings it fully back.
		setPadding(0, -headerHeight, 0, 0);
		resetHeader();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.onRefreshListener = listener;
	}

	/** 显示刷新中的头部 */
	public void setRefreshingInternal(boolean doScroll) {
		refreshing = true;
		headerText.setText(R.string.pull_to_refresh_refreshing_label);
		headerImage.setVisibility(View.GONE);
		headerProgress.setVisibility(View.VISIBLE);
		if (doScroll) {
			scrollTo(0, -headerHeight);
		}
	}

	/** 刷新结束，收起头部 */
	public void onRefreshComplete() {
		refreshing = false;
		resetHeader();
		scrollTo(0, 0);
	}

	private void resetHeader() {
		headerText.setText(R.string.pull_to_refresh_pull_label);
		headerImage.setVisibility(View.VISIBLE);
		headerProgress.setVisibility(View.GONE);
	}

	private boolean canPull(int direction) {
		if (direction > 0) {
			// mode is tested as bits, so mode 3 allows both directions; the subclass still decides
			// whether its content sits at the edge.
			return (mode & MODE_PULL_DOWN_TO_REFRESH) != 0 && isReadyForPullDown();
		}
		return (mode & MODE_PULL_UP_TO_REFRESH) != 0 && isReadyForPullUp();
	}

	/** Starts a pull once the finger has moved in a direction the content can be pulled. */
	private boolean startPull(float y) {
		// Once pullDirection is set it stays, even if the finger turns back; an unmoved finger or
		// a refused direction leaves it 0.
		int direction = y > initialMotionY ? 1 : -1;
		if (y != initialMotionY && canPull(direction)) {
			pullDirection = direction;
		}
		return pullDirection != 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning true on a move hands the rest of the gesture to onTouchEvent, and the child
		// stops receiving it.
		if (refreshing) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			initialMotionY = event.getY();
			pullDirection = 0;
			return false;
		}
		return event.getAction() == MotionEvent.ACTION_MOVE && startPull(event.getY());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			initialMotionY = event.getY();
			pullDirection = 0;
			// Claims the gesture only if some pull is possible, so later moves reach this view.
			return canPull(1) || canPull(-1);
		case MotionEvent.ACTION_MOVE:
			if (!startPull(event.getY())) {
				return false;
			}
			// Half the finger travel: a 150 px drag down gives distance 75 and scrollY -75.
			int distance = Math.round((event.getY() - initialMotionY) / 2);
			// A finger that has gone back past its start, against the pull direction, clamps to 0
			// rather than scrolling the other way.
			if (distance * pullDirection < 0) {
				distance = 0;
			}
			scrollTo(0, -distance);
			headerText.setText(Math.abs(distance) > headerHeight ? R.string.pull_to_refresh_release_label
					: R.string.pull_to_refresh_pull_label);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pullDirection == 0) {
				return false;
			}
			pullDirection = 0;
			// With headerHeight 60, a 150 px drag leaves scrollY -75, so 75 > 60 starts the
			// refresh and the header stays shown; with no listener the view always springs back.
			if (Math.abs(getScrollY()) > headerHeight && onRefreshListener != null) {
				setRefreshingInternal(true);
				onRefreshListener.onRefresh();
			} else {
				scrollTo(0, 0);
			}
			return true;
		}
		return false;
	}
}
