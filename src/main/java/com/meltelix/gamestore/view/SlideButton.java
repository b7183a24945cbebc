/*
 * Draws a square slider over an on/off background. A click flips the state through setCheckState
 * and then notifies the registered listener with the new value.
 */
package com.meltelix.gamestore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import cn.calsania.vspace.R;

/**
 * 开关按钮：点击切换状态并通知OnChangedListener
 */
public class SlideButton extends View {

	public interface OnChangedListener {
		void OnChanged(boolean checkState);
	}

	private boolean checked = false;
	private OnChangedListener listener;
	private final Drawable slide;

	public SlideButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		slide = getResources().getDrawable(R.drawable.slidebutton_slide);
		setClickable(true);
		setCheckState(false);
	}

	/**
	 * Sets the background and redraws, but never calls the listener; only performClick does.
	 */
	public void setCheckState(boolean checked) {
		this.checked = checked;
		setBackgroundResource(checked ? R.drawable.slidebutton_bg_on : R.drawable.slidebutton_bg_off);
		invalidate();
	}

	public void OnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		setCheckState(!checked);
		if (listener != null) {
			listener.OnChanged(checked);
		}
		return super.performClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int size = getHeight();
		// The slider is as wide as the view is tall: a 100×40 view puts it at 0–40 when off and at
		// 60–100 when on.
		int left = checked ? getWidth() - size : 0;
		slide.setBounds(left, 0, left + size, size);
		slide.draw(canvas);
	}
}
