/*
 * Measures with an effectively unlimited AT_MOST height, so the grid reports the full height of
 * all its rows.
 */
package com.ralnevan.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that takes the height of all its rows, so it does not scroll by itself inside a
 * ScrollView.
 */
public class ScrooGridView extends GridView {

	public ScrooGridView(Context context) {
		super(context);
	}

	public ScrooGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting right by 2 keeps the size within MeasureSpec's 30 size bits, clear of the two
		// mode bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
