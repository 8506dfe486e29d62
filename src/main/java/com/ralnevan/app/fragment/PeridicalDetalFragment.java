/*
 * Shows a swipeable pager of images with dot indicators, built by AdViewpagerUtil from the "urls"
 * string array in the fragment's arguments.
 */
package com.ralnevan.app.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.ralnevan.app.R;
import com.ralnevan.app.base.BaseCore;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.util.AdViewpagerUtil;

public class PeridicalDetalFragment extends BaseFragment<BaseCore> {
	private ViewPager viewpager;
	private LinearLayout lydots;
	private AdViewpagerUtil adViewpagerUtil;
	private String[] urls;
	
    @Override
    public void initView() {
    	viewpager = (ViewPager) findViewById(R.id.viewpager);
    	lydots = (LinearLayout) findViewById(R.id.ly_dots);
    	// Arguments must be set before the view is built; "urls" is the same key
    	// PeriodicalFragment uses for the page URLs it passes on.
    	urls = getArguments().getStringArray("urls");
        // Without a "urls" array no pager is built and the view stays empty; the item click
        // listener below takes no action.
        if (urls != null) {
            adViewpagerUtil = new AdViewpagerUtil(getActivity(), viewpager, lydots, 8, 4, urls);
            adViewpagerUtil.initVps();
            adViewpagerUtil.setOnAdItemClickListener(new AdViewpagerUtil.OnAdItemClickListener() {// 广告条点击事件的监听
                        @Override
                        public void onItemClick(View view, int pos) {

                        }
                    });
        }

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public BaseCore initCore() {
        // No core is created for this screen.
        return null;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_peridical_detail;
    }
}
