/*
 * Inserts a zero-height header above the first inflated child. Touch interception detects a
 * downward drag while the content is at its top, and the header grows with the drag. On release
 * the view either refreshes or collapses the header, and while refreshing it ignores new drags
 * until stopRefresh.
 */
package com.ralnevan.app.widget.LoadMoreRecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps one content view (a RecyclerView) with pull-down-to-refresh: when the content is at its
 * top, dragging down opens a header; letting go past the threshold calls onRefresh(true) and keeps
 * the header open until stopRefresh().
 */
public class XRefreshView extends LinearLayout {

	private TextView header;
	private View content;
	private int headerHeight;
	private int refreshHeight;
	private int touchSlop;
	private float downY;
	private boolean dragging;
	private boolean refreshing;
	private boolean pullRefreshEnable = true;
	/** Kept for callers; this view has no load-more footer. */
	private boolean pullLoadEnable;
	private SimpleXRefreshListener listener;

	public static class SimpleXRefreshListener {
		public void onRefresh(boolean isPullDown) {
		}
	}

	public XRefreshView(Context context) {
		this(context, null);
	}

	public XRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only children inflated from layout are seen here. The first one gets height 0 and weight
		// 1, so it fills whatever space the header leaves.
		content = getChildAt(0);
		if (content != null) {
			LayoutParams params = (LayoutParams) content.getLayoutParams();
			params.height = 0;
			params.weight = 1;
		}
		header = new TextView(getContext());
		header.setGravity(Gravity.CENTER);
		header.setTextColor(0xFF666666);
		header.setBackgroundColor(0xFFF2F2F2);
		// Index 0 puts the header above the content. Its height is changed only through
		// setHeaderHeight.
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
	}

	public void setXRefreshViewListener(SimpleXRefreshListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	private boolean canContentScrollUp() {
		return content != null && content.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, or with pull-to-refresh turned off, every touch goes to the content.
		if (!pullRefreshEnable || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (ev.getY() - downY > touchSlop && !canContentScrollUp()) {
				dragging = true;
				// Resetting downY here makes the header grow from zero at the point where the drag
				// was taken over, not from the original touch.
				downY = ev.getY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pullRefreshEnable || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			// Claims the gesture when no child took the down event, so the later moves arrive
			// here.
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (!dragging && dy > touchSlop && !canContentScrollUp()) {
				dragging = true;
				downY = ev.getY();
			} else if (dragging) {
				// The header grows by half the finger distance, kept between 0 and twice
				// refreshHeight: at density 2, refreshHeight is 120 px and a 300 px drag gives
				// 150.
				setHeaderHeight((int) Math.min(Math.max(dy / 2, 0), refreshHeight * 2));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				// At or past refreshHeight, the header holds at that height and the listener is
				// told once; below it, the header folds away.
				if (headerHeight >= refreshHeight) {
					refreshing = true;
					setHeaderHeight(refreshHeight);
					if (listener != null) {
						listener.onRefresh(true);
					}
				} else {
					setHeaderHeight(0);
				}
			}
			return true;
		}
		return true;
	}

	private void setHeaderHeight(int height) {
		headerHeight = height;
		// The label depends on the refreshing flag, so stopRefresh clears that flag before it
		// collapses the header.
		header.setText(refreshing ? "正在刷新..." : height >= refreshHeight ? "松开刷新" : "下拉刷新");
		LayoutParams params = (LayoutParams) header.getLayoutParams();
		params.height = height;
		header.setLayoutParams(params);
	}
}
