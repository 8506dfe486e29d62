/*
 * getItemOffsets reserves a thin gap after each RecyclerView item, and onDraw paints a light grey
 * bar into that gap. Both use the same orientation and thickness, so the bar exactly fills the
 * space that was reserved.
 */
package com.ralnevan.app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A 1 px divider after every item of a RecyclerView: under it for a vertical list (orientation
 * 1), to its right for a horizontal one (orientation 0).
 */
public class MyDecoration extends RecyclerView.ItemDecoration {

	public static final int VERTICAL_LIST = 1;

	private int orientation;
	private int dividerSize;
	private Paint paint;

	public MyDecoration(Context context, int orientation) {
		this.orientation = orientation;
		// The thickness is the screen density truncated to a whole number, with a minimum of 1 px:
		// density 2.75 gives 2 px, and 0.75 gives 1 px.
		dividerSize = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
		paint = new Paint();
		paint.setColor(0xFFE0E0E0);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Any orientation other than 1 is handled as horizontal.
		if (orientation == VERTICAL_LIST) {
			outRect.set(0, 0, 0, dividerSize);
		} else {
			outRect.set(0, 0, dividerSize, 0);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			if (orientation == VERTICAL_LIST) {
				// The bar starts below the child's bottom margin and spans the list's width inside
				// its padding.
				int top = child.getBottom() + params.bottomMargin;
				c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
						top + dividerSize, paint);
			} else {
				// The bar starts after the child's right margin and spans the list's height inside
				// its padding.
				int left = child.getRight() + params.rightMargin;
				c.drawRect(left, parent.getPaddingTop(), left + dividerSize,
						parent.getHeight() - parent.getPaddingBottom(), paint);
			}
		}
	}
}
