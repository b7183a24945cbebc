/*
 * Lets a GridView grow to the height of all its rows by measuring with the largest AT_MOST size a
 * MeasureSpec can hold.
 */
package com.meltelix.gamestore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 在发布页中展开全部行的GridView
 */
public class PublisherGridView extends GridView {

	public PublisherGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
