/*
 * Construct it with the pager, dots layout, sizes and URLs, then call initVps once; that call
 * rebuilds the dots, sets the adapter and listener, and marks page 0. The adapter creates a new
 * ImageView for each page, loads its URL through ImageLoader, and forwards taps with the page
 * index to the listener, if one is set. urls and dots share the same indices, so they must keep
 * the same length after setup.
 */
package com.ralnevan.app.util;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnevan.app.R;

/**
 * Shows pictures by URL as ViewPager pages, with one dot per page in the dots layout that marks
 * the current page.
 */
public class AdViewpagerUtil {

	private Context context;
	private ViewPager viewPager;
	private LinearLayout dotsLayout;
	/** dot diameter and gap, in dp */
	private int dotSize;
	private int dotSpace;
	private String[] urls;
	private ImageView[] dots;
	/**
	 * May be set before or after initVps, because a click reads it when it happens; a null
	 * listener just ignores taps.
	 */
	private OnAdItemClickListener onAdItemClickListener;

	public interface OnAdItemClickListener {
		void onItemClick(View view, int pos);
	}

	public AdViewpagerUtil(Context context, ViewPager viewPager,
			LinearLayout dotsLayout, int dotSize, int dotSpace, String[] urls) {
		this.context = context;
		this.viewPager = viewPager;
		this.dotsLayout = dotsLayout;
		this.dotSize = dotSize;
		this.dotSpace = dotSpace;
		this.urls = urls;
	}

	public void setOnAdItemClickListener(OnAdItemClickListener onAdItemClickListener) {
		this.onAdItemClickListener = onAdItemClickListener;
	}

	public void initVps() {
		initDots();
		viewPager.setAdapter(new AdPagerAdapter());
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
		// onPageSelected is not called for the first page, so page 0 is marked here by hand; with
		// an empty urls array this does nothing.
		selectDot(0);
	}

	private void initDots() {
		// Old dots are removed so a second initVps does not leave extra dots behind.
		dotsLayout.removeAllViews();
		dots = new ImageView[urls.length];
		// Sizes are given in dp and converted to pixels by DisplayUtils.
		int size = DisplayUtils.dip2px(context, dotSize);
		int space = DisplayUtils.dip2px(context, dotSpace);
		for (int i = 0; i < urls.length; i++) {
			ImageView dot = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			// The gap is applied on both sides, so neighbouring dots end up 2 × dotSpace apart.
			params.leftMargin = space;
			params.rightMargin = space;
			dot.setLayoutParams(params);
			dots[i] = dot;
			dotsLayout.addView(dot);
		}
	}

	private void selectDot(int position) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setImageResource(i == position ? R.drawable.cicle_banner_dian_focus
					: R.drawable.cicle_banner_dian_blur);
		}
	}

	private class AdPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ImageLoader.getInstance().displayImage(urls[position], imageView,
					ImageLoadOptions.getOptions());
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onAdItemClickListener != null) {
						onAdItemClickListener.onItemClick(v, position);
					}
				}
			});
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Each page view is added in instantiateItem and removed here, so the container holds
			// only the pages ViewPager keeps alive.
			container.removeView((View) object);
		}
	}
}
