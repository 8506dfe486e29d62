/*
 * Pages through an array of image URLs, creating one ImageView per page that Glide loads from its
 * URL and tagging it with that URL. The page object ViewPager tracks is the ImageView itself,
 * which is why isViewFromObject compares by identity and destroyItem searches the container for
 * that same view.
 */
package com.ralnevan.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageViewPagerAdapter extends PagerAdapter {

    private String[] imageList;
    private Context context;
    private int size;

    public ImageViewPagerAdapter(Context context, String[] imageList) {
        this.context = context;
        this.imageList = imageList;
        size = imageList.length;
    }

    @Override
    public int getCount() {
        return imageList.length;

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A null page object, or one no longer among the container's children, is ignored.
        if (object != null) {
            int count = container.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = container.getChildAt(i);
                if (child == object) {
                    container.removeView(child);
                    return;
                }
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Returns null and adds nothing when the array is null, the position is past its end, or
        // the URL at that position is null.
        if (imageList != null && position < imageList.length) {
            final String url = imageList[position];
            if (url != null) {
                ImageView iv = new ImageView(context);
                Glide.with(context).load(url).into(iv);
                iv.setTag(url);
                ((ViewPager) container).addView(iv);
                return iv;
            }
        }
        return null;
    }
}
