/*
 * Shows the description page for one home item supplied through the constructor. initData fills
 * the title with the item's name and fills the description with the item's text after
 * HtmlUrils.delHTMLTag. It loads the item's cover URL into both the logo and the cover image views
 * with the same options. The back view finishes the fragment, and each resume hides the activity's
 * bottom player bar.
 */
package com.ralnevan.app.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnevan.app.R;
import com.ralnevan.app.activity.YuYinMainActivity;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.beans.YuYinHomeItem;
import com.ralnevan.app.interf.ICore;
import com.ralnevan.app.util.HtmlUrils;
import com.ralnevan.app.util.ImageLoadOptions;

public class YuYinDetailDescribeFragment extends BaseFragment {
    private View backView;
    private TextView titleTv, yuyinDescTv;
    private ImageView yuyinLogoIv, yuyinCoverIv;
    private YuYinHomeItem yuYinHomeItem;

    /**
     * initData dereferences this item without a null check, so callers must pass a non-null item.
     */
    public YuYinDetailDescribeFragment(YuYinHomeItem yuYinHomeItem) {
        this.yuYinHomeItem = yuYinHomeItem;
    }

    @Override
    public void initView() {
        backView = findViewById(R.id.yuyin_type_topbar_back);
        titleTv = (TextView) findViewById(R.id.fragment_title);
        yuyinDescTv = (TextView) findViewById(R.id.yuyin_desc_tv);
        yuyinLogoIv = (ImageView) findViewById(R.id.yuyin_logo_iv);
        yuyinCoverIv = (ImageView) findViewById(R.id.yuyin_cover_iv);
    }

    @Override
    public void initData() {
        titleTv.setText(yuYinHomeItem.getName());
        yuyinDescTv.setText(HtmlUrils.delHTMLTag(yuYinHomeItem.getDescribe()));
        ImageLoader.getInstance().displayImage(yuYinHomeItem.getCover_map(), yuyinLogoIv, ImageLoadOptions.getTvHomeIconOptions());
        // Both image views load the same cover URL; only the view they are loaded into differs.
        ImageLoader.getInstance().displayImage(yuYinHomeItem.getCover_map(), yuyinCoverIv, ImageLoadOptions.getTvHomeIconOptions());
    }

    @Override
    public void initListener() {
        backView.setOnClickListener(onClickListener);
    }

    @Override
    public ICore initCore() {
        return null;
    }

    @Override
    public int getContentViewId() {
        return R.layout.yuyin_detail_describe_frgment;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.yuyin_type_topbar_back:
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        ((YuYinMainActivity) getActivity()).setBottomPlayingViewVisible(View.GONE);
    }
}
