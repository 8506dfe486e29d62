/*
 * Builds a TV library screen with a row of category shortcuts and two grids, and hides the host
 * activity's banners while it is visible. initView looks up the views from the fragment_tv layout,
 * and initData then fills both grids, so initView has to run first. initListener routes the
 * shortcut clicks to onClick, and each grid gets its own item listener. A tap on the first grid
 * starts PlayActivity with a video address. A tap on the second grid swaps in a PlayFragment
 * through the fragment manager.
 */
package com.ralnevan.app.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevan.app.R;
import com.ralnevan.app.activity.MainActivity;
import com.ralnevan.app.activity.PlayActivity;
import com.ralnevan.app.adapter.TVGridAdapter;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.core.TVCore;
import com.ralnevan.app.interf.IAsyncExcuter;

import java.util.ArrayList;
import java.util.List;

public class TVFragment extends BaseFragment<TVCore> implements IAsyncExcuter, View.OnClickListener {
    private ImageView back, tv_top_img;
    private TextView title;
    private LinearLayout tv_news, tv_culture, tv_meeting, tv_product, tv_story, tv_history, tv_download, tv_collect;
    private GridView tv_charm_grid, tv_recommend_grid;

    @Override
    public void initView() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        tv_top_img = (ImageView) findViewById(R.id.tv_top_img);
        tv_news = (LinearLayout) findViewById(R.id.tv_news);
        tv_culture = (LinearLayout) findViewById(R.id.tv_culture);
        tv_meeting = (LinearLayout) findViewById(R.id.tv_meeting);
        tv_product = (LinearLayout) findViewById(R.id.tv_product);
        tv_story = (LinearLayout) findViewById(R.id.tv_story);
        tv_history = (LinearLayout) findViewById(R.id.tv_history);
        tv_download = (LinearLayout) findViewById(R.id.tv_download);
        tv_collect = (LinearLayout) findViewById(R.id.tv_collect);
        tv_charm_grid = (GridView) findViewById(R.id.tv_charm_grid);
        tv_recommend_grid = (GridView) findViewById(R.id.tv_recommend_grid);
    }

    @Override
    public void initData() {
        // Four identical entries, so each grid shows four cells.
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < 4; i++) {
            list.add("hahaha");
        }
        title.setText("TV播库");
        // Both adapters wrap the same list instance, so a change made to it through one adapter
        // shows up in both grids.
        TVGridAdapter charmAdapter = new TVGridAdapter(getActivity(), list);
        tv_charm_grid.setAdapter(charmAdapter);
        tv_charm_grid.setOnItemClickListener(charmItemClickListener);

        TVGridAdapter recommendAdapter = new TVGridAdapter(getActivity(), list);
        tv_recommend_grid.setAdapter(recommendAdapter);
        tv_recommend_grid.setOnItemClickListener(recommendItemClickListener);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        tv_top_img.setOnClickListener(this);
        tv_news.setOnClickListener(this);
        tv_culture.setOnClickListener(this);
        tv_meeting.setOnClickListener(this);
        tv_product.setOnClickListener(this);
        tv_story.setOnClickListener(this);
        tv_history.setOnClickListener(this);
        tv_download.setOnClickListener(this);
        tv_collect.setOnClickListener(this);
    }

    /**
     * The position only changes the toast text. Every cell starts PlayActivity with the same "url"
     * extra, which PlayActivity is expected to read.
     */
    AdapterView.OnItemClickListener charmItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Toast.makeText(getActivity(), "魅力星辰-----" + position, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.putExtra("url","http://videos.example/A11.mp4");
            intent.setClass(getActivity(), PlayActivity.class);
            // The launch goes through the host activity rather than the fragment, so the host
            // handles any result.
            getActivity().startActivity(intent);
        }
    };
    /**
     * This listener stays inside the current activity instead of starting a new one. It replaces
     * the shown fragment with a new PlayFragment under the tag "playFragment".
     */
    AdapterView.OnItemClickListener recommendItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Toast.makeText(getActivity(), "精彩推荐-----" + position, Toast.LENGTH_SHORT).show();
            PlayFragment playFragment=new PlayFragment();
            getManager().replace(playFragment,"playFragment");
        }
    };

    @Override
    public void excuteFinish(Object... objs) {

    }

    @Override
    public TVCore initCore() {
        // The core is given this fragment as its IAsyncExcuter, so asynchronous results come back
        // through excuteFinish.
        return new TVCore(getActivity(), this);
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_tv;
    }

    @Override
    public void onClick(View v) {
        // Only the back view has a case. Clicks on the top image and the eight shortcut views are
        // registered but fall through and do nothing.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        // The cast needs the host to be MainActivity, or it throws ClassCastException. Both
        // banners are hidden every time the fragment resumes, so they stay hidden when the user
        // returns to it.
        super.onResume();
        ((MainActivity) getActivity()).setBannerVisibility(View.GONE);
        ((MainActivity) getActivity()).setTopBannerVisibility(View.GONE);
    }

}
