/*
 * Sets up an auto-scrolling image banner. It resizes the banner's parent layout, starts turning
 * the pages, fills them from a list of TvHomeAdvBean using HomeNewsHolder views, and adds a
 * centred dot indicator. The class keeps no state, so one instance can set up any number of
 * banners.
 */
package com.ralnevan.app.core;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.ralnevan.app.R;
import com.ralnevan.app.adapter.HomeNewsHolder;
import com.ralnevan.app.base.BaseActivity;
import com.ralnevan.app.beans.TvHomeAdvBean;
import com.ralnevan.app.util.DisplayUtils;

import java.util.List;

public class ConvenientBannerCore {

    public void initBanner(final BaseActivity context, LinearLayout cycleViewParentLayout, ConvenientBanner imageCycleView, List<TvHomeAdvBean> topNewsList, final boolean isFromTvPlay) {

        // The parent layout takes the first value from DisplayUtils.getScreenWidth and a height of
        // 168 dp converted to pixels, so the banner's size follows the device rather than the
        // layout file.
        ViewGroup.LayoutParams newsParams=cycleViewParentLayout.getLayoutParams();
        newsParams.width= DisplayUtils.getScreenWidth(context)[0];
        newsParams.height= DisplayUtils.dip2px(context, 168);
        cycleViewParentLayout.setLayoutParams(newsParams);

        imageCycleView.startTurning(5000);
        imageCycleView.setPages(
                new CBViewHolderCreator<HomeNewsHolder>() {
                    @Override
                    public HomeNewsHolder createHolder() {
                        // The banner asks this factory for each page holder, and each holder gets
                        // the activity and the isFromTvPlay flag passed in.
                        return new HomeNewsHolder(context,isFromTvPlay);
                    }
                }, topNewsList)
                .setPageIndicator(new int[]{R.drawable.cicle_banner_dian_blur, R.drawable.cicle_banner_dian_focus})//设置两个点图片做为翻页指示器
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        imageCycleView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
