/*
 * A horizontal ProgressBar with range 0–100 that writes, in white at its centre, the last percent
 * given to setProgress(double). The int setProgress moves the bar but leaves the text unchanged.
 */
package com.meltelix.gamestore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import java.util.Locale;

/**
 * 横向进度条，进度百分比以文字显示在进度条上
 */
public class TextProgressBar extends ProgressBar {

	private String text = "";
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setMax(100);
		paint.setColor(Color.WHITE);
		paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	/** percent为0到100的百分比 */
	public synchronized void setProgress(double percent) {
		// The bar takes the truncated value and the text keeps two decimals: 42.567 gives bar 42
		// and "42.57%".
		setProgress((int) percent);
		text = String.format(Locale.US, "%.2f%%", percent);
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		// Centred by the text's measured bounds; the y value is a baseline, half the text height
		// below the middle.
		canvas.drawText(text, (getWidth() - bounds.width()) / 2f, (getHeight() + bounds.height()) / 2f, paint);
	}
}
