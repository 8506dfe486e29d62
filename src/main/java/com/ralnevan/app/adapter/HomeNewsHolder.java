/*
 * Binds one banner page. createView builds a center-cropped ImageView and keeps it in a field, and
 * UpdateUI then loads the ad's logo into it and sets its click handler, so createView must run
 * before UpdateUI on the same holder. A click opens a VideoListFragment in one of two ways.
 */
package com.ralnevan.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnevan.app.base.BaseActivity;
import com.ralnevan.app.beans.TvHomeAdvBean;
import com.ralnevan.app.fragment.VideoListFragment;
import com.ralnevan.app.util.ImageLoadOptions;

import org.jsoup.helper.StringUtil;

public class HomeNewsHolder implements Holder<TvHomeAdvBean> {
    private ImageView imageView;
    private BaseActivity activity;
    /**
     * When true, clicks append "&from_center=1" to the link and use the two-argument
     * VideoListFragment constructor; otherwise the link is passed unchanged with an empty third
     * argument.
     */
    private boolean isFromTvPlay;

    public HomeNewsHolder(BaseActivity activity, boolean isFromTvPlay) {
        this.activity = activity;
        this.isFromTvPlay = isFromTvPlay;
    }

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, final TvHomeAdvBean data) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // jsoup's isBlank is true for null, empty or whitespace-only text, so such ads
                // still show their image but ignore clicks.
                if (!StringUtil.isBlank(data.getLinkAdress())) {
                    if (isFromTvPlay) {
                        VideoListFragment videoListFragment = new VideoListFragment(data.getLinkAdress() + "&from_center=1", true);
                        activity.getManager().replace(videoListFragment, "VideoListFragment");
                    } else {
                        VideoListFragment videoListFragment = new VideoListFragment(data.getLinkAdress(), true, "");
                        activity.getManager().replace(videoListFragment, "VideoListFragment");
                    }
                }
            }
        });
        ImageLoader.getInstance().displayImage(data.getLogo(), imageView, ImageLoadOptions.getOptions());
    }
}
