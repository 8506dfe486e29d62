/*
 * Shows the stored browsing records as a list and opens a detail page for the record that is
 * tapped. initData asks DbHelper for the keys found with "history:" and loads each one as a
 * HistoryBean, skipping any that come back null. It passes the resulting list to HistoryAdapter,
 * and the item-click handler reads from that same list, so adapter positions and list indexes stay
 * aligned. The fragment uses no core object, and onResume hides the host activity's two banners.
 */
package com.ralnevan.app.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevan.app.R;
import com.ralnevan.app.activity.MainActivity;
import com.ralnevan.app.adapter.HistoryAdapter;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.beans.HistoryBean;
import com.ralnevan.app.db.DbHelper;
import com.ralnevan.app.interf.ICore;
import com.ralnevan.app.util.StringTools;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends BaseFragment {
    private ImageView back;
    private TextView title;
    private ListView history_list;

    /**
     * Filled in initData and shared with the adapter; the click handler indexes it by list
     * position, so it must keep the same entries in the same order the adapter shows.
     */
    private List<HistoryBean> historyBeans;
    private HistoryAdapter adapter;

    @Override
    public void initView() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        history_list = (ListView) findViewById(R.id.history_listview);
    }

    @Override
    public void initData() {
        title.setText("浏览记录");
        DbHelper dbHelper = DbHelper.getInstance(getActivity());
        // Every key found for "history:" is loaded; an entry that getObject cannot return as a
        // HistoryBean comes back null and is left out rather than added.
        String[] keys = dbHelper.findKeys("history:");
        historyBeans = new ArrayList<>();
        for (String key : keys) {
            HistoryBean historyBean = dbHelper.getObject(key, HistoryBean.class);
            if (null != historyBean) {
                historyBeans.add(historyBean);
            }
        }
        adapter = new HistoryAdapter(getActivity(), historyBeans);
        history_list.setAdapter(adapter);
    }

    @Override
    public ICore initCore() {
        // Returning null means this fragment has no core for background requests.
        return null;
    }

    @Override
    public void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HistoryBean historyBean = historyBeans.get(position);
                int detailId = historyBean.getId();
                String content = historyBean.getContent();
                // Only the content goes through StringTools.replaceEnter before reaching the
                // detail page; the other fields pass through unchanged.
                content = StringTools.replaceEnter(content);
                String pic = historyBean.getPic();
                String price = historyBean.getPrice();
                String title = historyBean.getTitle();
                boolean look = historyBean.isLook();
                DetailFragment detailFragment = DetailFragment.newInstance(detailId, title, content, pic, price, look);

                getManager().replace(detailFragment, "detailFragment");
            }
        });
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_history;
    }

    @Override
    public void onResume() {
        // The banners belong to the shared host activity, so each resume hides them again;
        // HomeFragment turns them back on in its own onResume.
        super.onResume();
        ((MainActivity) getActivity()).setBannerVisibility(View.GONE);
        ((MainActivity) getActivity()).setTopBannerVisibility(View.GONE);
    }
}
