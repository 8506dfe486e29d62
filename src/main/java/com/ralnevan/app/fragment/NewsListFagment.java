/*
 * Two-tab news list: categories 5 and 4 are fetched from NewsListCore eight items a page and shown
 * in an XListView that only loads more at the bottom. initView sends the first request, tab clicks
 * reset paging and ask for page 1 of their category, and onLoadMore asks for the current page.
 * Every answer lands in excuteFinish, where type, currentType and pages decide between replacing
 * and appending. Tapping an item opens DetailFragment with its id, title and content.
 */
package com.ralnevan.app.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevan.app.R;
import com.ralnevan.app.activity.MainActivity;
import com.ralnevan.app.adapter.NewsListAdapter;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.beans.News;
import com.ralnevan.app.core.NewsListCore;
import com.ralnevan.app.interf.IAsyncExcuter;
import com.ralnevan.app.widget.XListView.XListView;

import java.util.List;

public class NewsListFagment extends BaseFragment<NewsListCore> implements
        View.OnClickListener, AdapterView.OnItemClickListener, IAsyncExcuter, XListView.IXListViewListener {
    TextView group_trend;
    TextView product_trend;
    XListView newsListView;
    ImageView back;
    TextView title;
    NewsListAdapter adapter;
    int pages = 1;//页面
    int i = 5;//新闻类别，5为行业动态，4为产品动态
    int num = 8;//每页显示多少条

    /**
     * type is the category whose items the adapter currently holds. currentType is the category
     * last requested. When they differ, or page 1 comes, the response replaces the list instead of
     * appending to it.
     */
    boolean type = true;
    boolean currentType = true;

    @Override
    public void initView() {
        group_trend = (TextView) findViewById(R.id.group_trend);
        product_trend = (TextView) findViewById(R.id.product_trend);
        newsListView = (XListView) findViewById(R.id.news_list);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        group_trend.setOnClickListener(this);
        product_trend.setOnClickListener(this);
        newsListView.setOnItemClickListener(this);
        adapter = new NewsListAdapter(getActivity(), null);
        newsListView.setAdapter(adapter);
        // The first request goes out with the field defaults (category 5, 8 items, page 1), so
        // mCore must already exist when initView runs.
        mCore.postNewsList(i, num, pages);
        back.setOnClickListener(this);
        newsListView.setPullLoadEnable(true);
        // Pull-to-refresh is off, which is why onRefresh is empty; only onLoadMore fetches more.
        newsListView.setPullRefreshEnable(false);
        newsListView.setXListViewListener(this);
        // Highlights the first tab to match the default category 5.
        group_trend.setTextColor(getResources().getColor(R.color.data_fragment_text));
    }

    @Override
    public void initData() {
        title.setText("权健新闻");
    }

    @Override
    public void initListener() {

    }

    @Override
    public NewsListCore initCore() {
        return new NewsListCore(getActivity(), this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.group_trend://集团动态, 行业动态
                group_trend.setTextColor(getResources().getColor(R.color.data_fragment_text));
                product_trend.setTextColor(getResources().getColor(R.color.black));
                i = 5;
                num = 8;
                // Resetting pages to 1 makes the answer replace the list. Switching to products
                // sets i to 4 and currentType to false; the reply finds type still true, calls
                // updateAll, sets type to false and pages to 2.
                pages = 1;
                mCore.postNewsList(i, num, pages);
                currentType = true;
                break;
            case R.id.product_trend://产品动态
                group_trend.setTextColor(getResources().getColor(R.color.black));
                product_trend.setTextColor(getResources().getColor(R.color.data_fragment_text));
                i = 4;
                num = 8;
                pages = 1;
                mCore.postNewsList(i, num, pages);
                currentType = false;
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions run one ahead of adapter indexes, so position 1 reads item 0.
        News news = (News) adapter.getItem(position - 1);
        int newId = news.getNewId();
        String title = news.getNewTitle();
        String content = news.getNewContent();

        getManager().replace(DetailFragment.newInstance(newId, title, content,null,null), "detailFragment");
    }

    @Override
    public void excuteFinish(Object... objs) {
        // Code 1 carries the List<News> in objs[1], and pages then advances: after a tab switch
        // sets it to 1, the first response moves it to 2, so the next onLoadMore asks for page 2.
        // A failure (no list) leaves the list and pages as they are, so the page is asked again.
        if ((Integer) objs[0] == NewsListCore.NEWS_LIST_CODE && objs[1] != null) {
            // Trace from opening: the page 1 answer fails pages > 1 and replaces the list, and
            // pages becomes 2. onLoadMore then asks for page 2, whose answer matches type and is
            // appended, and pages becomes 3.
            if (type == currentType && pages > 1) {
                adapter.addList((List<News>) objs[1]);
            } else {
                type = currentType;
                adapter.updateAll((List<News>) objs[1]);
            }
            pages++;
        }
        // Runs on every answer, failed ones included, so the footer leaves its loading state even
        // when nothing was added.
        newsListView.stopLoadMore();

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        mCore.postNewsList(i, num, pages);
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_news_list;
    }
    
    @Override
    public void onResume()
    {
    	// The host must be MainActivity, or these casts fail.
    	super.onResume();
    	((MainActivity) getActivity()).setBannerVisibility(View.GONE);
		((MainActivity) getActivity()).setTitleText("权健新闻");
		((MainActivity) getActivity()).setTopBannerVisibility(View.GONE);
    }
}
