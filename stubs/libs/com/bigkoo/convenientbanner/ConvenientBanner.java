// Stand-in for ConvenientBanner's com.bigkoo.convenientbanner.ConvenientBanner (the library is not
// served): a page banner on a ViewPager. The pages come from the holders that the creator makes,
// a row of indicator dots shows the current page, and startTurning moves to the next page at a
// fixed interval, from the last page back to the first.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;

import java.util.Collections;
import java.util.List;

public class ConvenientBanner extends FrameLayout {

	public enum PageIndicatorAlign {
		CENTER_HORIZONTAL
	}

	/**
	 * A plain ViewPager, so a swipe never wraps past either end, while the library's looping pager
	 * wraps by default.
	 */
	private final ViewPager viewPager;
	private final LinearLayout indicator;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int[] indicatorIds;
	private ViewPager.OnPageChangeListener onPageChangeListener;
	private boolean turning;
	private long turningTime;

	private final Runnable turnTask = new Runnable() {
		@Override
		public void run() {
			int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
			if (count > 1)
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
			handler.postDelayed(this, turningTime);
		}
	};

	public ConvenientBanner(Context context) {
		this(context, null);
	}

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicator = new LinearLayout(context);
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		indicator.setPadding(pad, pad, pad, pad);
		addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT));
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (onPageChangeListener != null)
					onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				showIndicator();
				if (onPageChangeListener != null)
					onPageChangeListener.onPageSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (onPageChangeListener != null)
					onPageChangeListener.onPageScrollStateChanged(state);
			}
		});
	}

	public ConvenientBanner setPages(CBViewHolderCreator<?> holderCreator, List<?> datas) {
		viewPager.setAdapter(new BannerAdapter(holderCreator, datas == null ? Collections.emptyList() : datas));
		showIndicator();
		return this;
	}

	/** ids[0] is the dot of the other pages, ids[1] the dot of the current page. */
	public ConvenientBanner setPageIndicator(int[] ids) {
		indicatorIds = ids;
		showIndicator();
		return this;
	}

	/**
	 * The align argument is ignored and the dots always sit bottom-centre; the library's enum also
	 * has ALIGN_PARENT_LEFT and ALIGN_PARENT_RIGHT, and it places the dots by the value given.
	 */
	public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
		LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
		lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		indicator.setLayoutParams(lp);
		return this;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		onPageChangeListener = listener;
	}

	public int getCurrentItem() {
		return viewPager.getCurrentItem();
	}

	/**
	 * Touches do not pause turning here, while the library stops turning on touch down and starts
	 * it again on release.
	 */
	public void startTurning(long time) {
		turningTime = time;
		turning = true;
		handler.removeCallbacks(turnTask);
		handler.postDelayed(turnTask, time);
	}

	public void stopTurning() {
		turning = false;
		handler.removeCallbacks(turnTask);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (turning)
			startTurning(turningTime);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(turnTask);
		super.onDetachedFromWindow();
	}

	private void showIndicator() {
		indicator.removeAllViews();
		int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
		if (indicatorIds == null || count < 2)
			return;
		int gap = (int) (3 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(getContext());
			dot.setPadding(gap, 0, gap, 0);
			dot.setImageResource(indicatorIds[i == viewPager.getCurrentItem() ? 1 : 0]);
			indicator.addView(dot);
		}
	}

	private static class BannerAdapter extends PagerAdapter {
		private final CBViewHolderCreator<?> creator;
		private final List<?> datas;

		BannerAdapter(CBViewHolderCreator<?> creator, List<?> datas) {
			this.creator = creator;
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Holder holder = (Holder) creator.createHolder();
			View view = holder.createView(container.getContext());
			holder.UpdateUI(container.getContext(), position, datas.get(position));
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
