/*
 * Shows the search landing page: one tap target opens a combined search and two open product-only
 * or news-only search, each by swapping in SearchEnterFragment with a type of 1, 2 or 3. A fourth
 * target opens a dialog instead. On resume it restores the title and banners that
 * SearchEnterFragment hides.
 */
package com.ralnevan.app.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellalor.fragment.DFragment;
import com.ralnevan.app.R;
import com.ralnevan.app.activity.MainActivity;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.interf.ICore;
import com.ralnevan.app.util.DialogTools;

public class SearchFragment extends BaseFragment implements View.OnClickListener {

    public static final int REQUEST_CODE = 100;
    private TextView searchEdit;
    private ImageView search_products;
    private ImageView search_news;
    private ImageView search_branch;


    @Override
    public int getContentViewId() {
        return R.layout.fragment_search;
    }

    /**
     * Each tap either picks a SearchEnterFragment scope or shows the dialog; only a non-null
     * fragment triggers navigation.
     */
    @Override
    public void onClick(View v) {
        DFragment fragment = null;
        switch (v.getId()){
            case R.id.search:
                fragment = SearchEnterFragment.newInstance(1);
                break;
            case R.id.search_products:
                fragment = SearchEnterFragment.newInstance(2);
                break;
            case R.id.search_news:
                fragment = SearchEnterFragment.newInstance(3);
                break;
            case R.id.search_branch:
                // fragment stays null here, so the dialog opens without any screen swap.
                DialogTools.showDialog(getActivity());
                break;
        }

        if (fragment != null) {
            // Replaces the current screen under the tag "searchEnterFragment".
            getManager().replace(fragment, "searchEnterFragment");
        }
    }

    /**
     * Adds nothing beyond the base handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initView() {
        searchEdit = (TextView) findViewById(R.id.search);
        search_products = (ImageView) findViewById(R.id.search_products);
        search_news = (ImageView) findViewById(R.id.search_news);
        search_branch = (ImageView) findViewById(R.id.search_branch);

        searchEdit.setOnClickListener(this);
        search_products.setOnClickListener(this);
        search_news.setOnClickListener(this);
        search_branch.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    /**
     * No core is created; this screen does no data loading.
     */
    @Override
    public ICore initCore() {
        return null;
    }


    /**
     * Turns back on the title, banners and title-bar images that SearchEnterFragment turns off,
     * and sets the title to "信息搜索"; the host must be MainActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setTitleVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).setTitleText("信息搜索");
        ((MainActivity) getActivity()).setBannerVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).setLeftImageResources(R.drawable.fragment_title_left_img);
        ((MainActivity) getActivity()).setRightImageResources(R.drawable.fragment_title_right_img);
        ((MainActivity) getActivity()).setTopBannerVisibility(View.VISIBLE);
    }
}
