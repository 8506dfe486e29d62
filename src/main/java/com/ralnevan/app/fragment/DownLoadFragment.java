/*
 * Lists finished downloads in a ListView with an edit toggle. initView reads all records from
 * MyDownLoadFileDAO, drops every one whose status is not FINISHED, and gives the rest to
 * DownLoadListAdapter. The top-right label then switches the adapter between its normal and edit
 * states.
 */
package com.ralnevan.app.fragment;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevan.app.R;
import com.ralnevan.app.activity.MainActivity;
import com.ralnevan.app.adapter.DownLoadListAdapter;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.beans.DownLoadBean;
import com.ralnevan.app.beans.Status;
import com.ralnevan.app.download.MyDownLoadFileDAO;
import com.ralnevan.app.interf.ICore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownLoadFragment extends BaseFragment implements View.OnClickListener {

	TextView downloadTitle;
	ImageView back;
	TextView downLoadMore;

	List<DownLoadBean> list;

	ListView download_list;

	DownLoadListAdapter adapter;

	@Override
	public int getContentViewId() {
		return R.layout.fragment_question;
	}

	@Override
	public void initView() {
		download_list = (ListView) findViewById(R.id.fragment_list);
		// Any exception while reading or filtering is only logged, and the screen is still built
		// with whatever list was obtained.
		try {
			list = MyDownLoadFileDAO.getInstance(getActivity()).getAll();
			if (list == null)
				list = new ArrayList<DownLoadBean>();
			// Removing through the iterator avoids the ConcurrentModificationException that
			// removing from list inside a for-each loop would raise.
			Iterator<DownLoadBean> iterator = list.iterator();
			while (iterator.hasNext()) {
				DownLoadBean item = iterator.next();
				Status status = item.getStatus();
				if (status != Status.FINISHED) {
					iterator.remove();
				}
			}
		} catch (Exception e) {
			Log.e("lym", e.getClass().getName());
			e.printStackTrace();
		}
		adapter = new DownLoadListAdapter(getActivity(), list);
		download_list.setAdapter(adapter);
		download_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		downloadTitle = (TextView) findViewById(R.id.title);
		downLoadMore = (TextView) findViewById(R.id.other);
		downLoadMore.setVisibility(View.VISIBLE);
		downLoadMore.setText("编辑");
		downloadTitle.setText("下载中心");
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		downLoadMore.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initListener() {

	}

	@Override
	public ICore initCore() {
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.other:
			// The label text doubles as the mode flag: while it shows the first label, a tap
			// enters edit state and shows the confirm label; otherwise it returns to normal.
			// notifyDataSetChanged makes the rows redraw in the new state.
			if (downLoadMore.getText().equals("编辑")) {
				downLoadMore.setText("确定");
				adapter.setState(true);
				adapter.notifyDataSetChanged();
			} else {
				downLoadMore.setText("编辑");
				adapter.setState(false);
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		// Sets the host title and hides both banners on every resume; the casts assume the host is
		// MainActivity.
		super.onResume();
		((MainActivity) getActivity()).setTitleText("下载中心");
		((MainActivity) getActivity()).setBannerVisibility(View.GONE);
		((MainActivity) getActivity()).setTopBannerVisibility(View.GONE);
	}

}
