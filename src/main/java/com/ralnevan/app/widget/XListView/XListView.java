/*
 * Adds its own header and footer rows in the constructor and reads touch moves in onTouchEvent.
 * Downward moves at the top resize the header, and upward moves at the bottom add up in pulledUp.
 * On release both are compared with rowHeight before the listener is called, and the refreshing
 * and loading flags block repeat calls until the matching stop method runs.
 */
package com.ralnevan.app.widget.XListView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-to-refresh header and a load-more footer. The header is always the list's
 * first row, so adapter item n is list position n + 1. Pulling down at the top past the header's
 * height and letting go calls onRefresh; a tap on the footer, or a pull up at the bottom, calls
 * onLoadMore. stopRefresh and stopLoadMore put them back.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final TextView headerView;
	private final TextView footerView;
	private final int rowHeight;
	private IXListViewListener listener;
	private boolean pullRefresh = true;
	private boolean pullLoad;
	private boolean refreshing;
	private boolean loading;
	private float lastY;
	private float pulledUp;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rowHeight = (int) (50 * getResources().getDisplayMetrics().density);
		LinearLayout header = new LinearLayout(context);
		headerView = makeRow(context, "下拉刷新");
		header.addView(headerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Passing false makes the header row unselectable. The TextView inside the wrapper starts
		// at height 0.
		addHeaderView(header, null, false);
		LinearLayout footer = new LinearLayout(context);
		footerView = makeRow(context, "查看更多");
		// The footer stays hidden until setPullLoadEnable(true).
		footerView.setVisibility(View.GONE);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(footerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
		addFooterView(footer, null, false);
	}

	private static TextView makeRow(Context context, String text) {
		TextView row = new TextView(context);
		row.setGravity(Gravity.CENTER);
		row.setTextColor(Color.GRAY);
		row.setText(text);
		return row;
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
		if (!enable)
			setHeaderHeight(0);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		headerView.setText("下拉刷新");
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerView.setText("查看更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pulledUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// dy is the move since the previous event, not since the touch went down.
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int height = headerView.getLayoutParams().height;
			if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
				// Moves are damped by a factor of 1.8: at density 2, rowHeight is 100 px, and a
				// 200 px pull gives 111 px, which is past it.
				setHeaderHeight(height + (int) (dy / 1.8f));
				headerView.setText(headerView.getLayoutParams().height > rowHeight ? "松开刷新" : "下拉刷新");
				// Keeping the first row selected and returning without calling super stops the
				// list from scrolling while the header grows.
				setSelection(0);
				return true;
			}
			// getCount() includes the header and footer rows, so this condition means the footer
			// row is on screen.
			if (pullLoad && !loading && dy < 0 && getLastVisiblePosition() == getCount() - 1) {
				pulledUp -= dy;
				footerView.setText(pulledUp > rowHeight ? "松开载入更多" : "查看更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a header taller than rowHeight starts a refresh. The header then holds at
			// rowHeight until stopRefresh, while a shorter one folds away.
			if (pullRefresh && !refreshing && headerView.getLayoutParams().height > rowHeight) {
				refreshing = true;
				headerView.setText("正在刷新...");
				setHeaderHeight(rowHeight);
				if (listener != null)
					listener.onRefresh();
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			// More than rowHeight of upward pull at the bottom starts a load. pulledUp resets on
			// every release.
			if (pullLoad && !loading && pulledUp > rowHeight)
				startLoadMore();
			pulledUp = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// Guards both the footer tap and the pull, so onLoadMore never fires while a load is
		// running or with loading turned off.
		if (!pullLoad || loading)
			return;
		loading = true;
		footerView.setText("正在加载...");
		if (listener != null)
			listener.onLoadMore();
	}

	private void setHeaderHeight(int height) {
		// Negative heights produced by upward moves are clamped to 0.
		headerView.getLayoutParams().height = Math.max(0, height);
		headerView.requestLayout();
	}
}
