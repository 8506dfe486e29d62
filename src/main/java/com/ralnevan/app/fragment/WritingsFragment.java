/*
 * Shows two tabs: an assist-sell-data panel with three fixed entries, and a download-center list
 * whose rows track live progress. WritingsCore does the loading and reports back through
 * excuteFinish, with a flag in obj[0] and the payload in obj[1]. Opening the download tab
 * registers a DownLoadStatusReceiver for Constanse.DOWNLOAD_CENTER_MSG, which updates the matching
 * row in downLoadBeanArrayList and redraws only that row if it is visible. Before the list is
 * shown, initStatus merges the stored status from MyDownLoadFileDAO into it. onDestroy unregisters
 * the receiver and cancels every task in Constanse.tasks on a worker thread.
 */
package com.ralnevan.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellalor.fragment.DFragment;
import com.ralnevan.app.R;
import com.ralnevan.app.activity.MainActivity;
import com.ralnevan.app.adapter.DownloadDataAdapter;
import com.ralnevan.app.adapter.WritingsListAdapter;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.beans.AssistSellData;
import com.ralnevan.app.beans.DownLoadBean;
import com.ralnevan.app.beans.Writings;
import com.ralnevan.app.core.WritingsCore;
import com.ralnevan.app.download.MyDownLoadFileDAO;
import com.ralnevan.app.download.MyDownLoadTask;
import com.ralnevan.app.interf.IAsyncExcuter;
import com.ralnevan.app.thread.ThreadManager;
import com.ralnevan.app.util.Constanse;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WritingsFragment extends BaseFragment<WritingsCore> implements View.OnClickListener, AdapterView.OnItemClickListener,IAsyncExcuter {
	ImageView back;
	TextView title;
	TextView assist_sell_data;//辅销资料
	TextView downloa_center;//下载中心
	RelativeLayout data_articles_rl;
	private DownloadDataAdapter dataAdapter = null;
	private boolean isReceiver = true;
	private LinearLayout data_propaganda;
	private LinearLayout data_articles;
	private LinearLayout data_cd;
	private ArrayList<DownLoadBean> downLoadBeanArrayList;
	ListView data_list;
	DownLoadStatusReceiver downLoadStatusReceiver = null;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.assist_sell_data:
			// Reloads the assist data on every tap; excuteFinish then rebinds the three entry
			// panels.
			mCore.postAssistSellData();
			title.setText("辅销资料");
			assist_sell_data.setTextColor(getResources().getColor(R.color.data_fragment_text));
			downloa_center.setTextColor(getResources().getColor(R.color.black));
			data_list.setVisibility(View.GONE);
			data_articles_rl.setVisibility(View.VISIBLE);
			break;
		case R.id.downloa_center:
			mCore.postDownloadList();
			title.setText("下载中心");
			assist_sell_data.setTextColor(getResources().getColor(R.color.black));
			downloa_center.setTextColor(getResources().getColor(R.color.data_fragment_text));
			data_list.setVisibility(View.VISIBLE);
			// The old adapter is cleared and the row list emptied until the new list arrives
			// through excuteFinish.
			data_list.setAdapter(null);
			data_articles_rl.setVisibility(View.GONE);
			downLoadBeanArrayList = new ArrayList<>();
			IntentFilter intentFilter = new IntentFilter(Constanse.DOWNLOAD_CENTER_MSG);
			// Any earlier receiver is unregistered first, so repeated taps keep a single
			// registration.
			if (downLoadStatusReceiver != null) {
				getActivity().unregisterReceiver(downLoadStatusReceiver);
			}
			downLoadStatusReceiver = new DownLoadStatusReceiver();
			getActivity().registerReceiver(downLoadStatusReceiver,intentFilter);
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}



	@Override
	public void initView() {
		data_articles_rl= (RelativeLayout) findViewById(R.id.data_articles_rl);
		title = (TextView) findViewById(R.id.title);
		back = (ImageView) findViewById(R.id.back);
		assist_sell_data = (TextView) findViewById(R.id.assist_sell_data);
		assist_sell_data.setTextColor(getResources().getColor(R.color.data_fragment_text));
		downloa_center = (TextView) findViewById(R.id.downloa_center);
		data_list = (ListView) findViewById(R.id.data_list);
		data_list.setVisibility(View.GONE);
		data_articles_rl.setVisibility(View.VISIBLE);
		data_propaganda = (LinearLayout) findViewById(R.id.data_propaganda);
		data_articles = (LinearLayout) findViewById(R.id.data_articles);
		data_cd = (LinearLayout) findViewById(R.id.data_cd);
		title.setText("辅销资料");
		back.setOnClickListener(this);
		assist_sell_data.setOnClickListener(this);
		downloa_center.setOnClickListener(this);
		// The assist tab is the starting tab, so its data is requested as soon as the views exist.
		mCore.postAssistSellData();

	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity)getActivity()).setBannerVisibility(View.GONE);
		((MainActivity)getActivity()).setTopBannerVisibility(View.GONE);

	}

	@Override
	public void initData() {

	}


	@Override
	public void initListener() {
	}

	@Override
	public int getContentViewId() {
		return R.layout.fragment_data;
	}

	@Override
	public WritingsCore initCore() {
		return new WritingsCore(getActivity(),this);
	}
	
	@Override
	public void excuteFinish(Object... obj) {
		// The flag in obj[0] chooses how obj[1] is cast; a flag matching none of the three codes
		// is ignored.
		int flag = (Integer) obj[0];
		if (WritingsCore.WRITINGS_CODE == flag) {
			List<Writings> list = (List<Writings>)obj[1];
			WritingsListAdapter adapter = new WritingsListAdapter(getActivity(), list);
			data_list.setAdapter(adapter);
			data_list.setOnItemClickListener(writingsItemClick);
		}else if (WritingsCore.ASSIST_SELL_DATA_CODE == flag) {
			List<AssistSellData> list = (ArrayList<AssistSellData>) obj[1];
			for (int i = 0; i < list.size(); i++) {
				// Each entry is bound by its id: 100 to articles, 102 to propaganda and 103 to the
				// CD panel. Ids matching none of these are ignored, and a later duplicate id
				// replaces the earlier listener.
				if (list.get(i).getWritingsId() == 100) {
					setOnClick(data_articles, list.get(i));
				}
				if (list.get(i).getWritingsId() == 102) {
					setOnClick(data_propaganda, list.get(i));
				}
				if (list.get(i).getWritingsId() == 103) {
					setOnClick(data_cd, list.get(i));
				}
			}
		}else if(WritingsCore.DOWNLOAD_CENTER_CODE == flag){
			this.downLoadBeanArrayList = (ArrayList<DownLoadBean>) obj[1];
			// initStatus runs before the adapter is built so that rows first appear with their
			// stored status and progress.
			initStatus();
			dataAdapter = new DownloadDataAdapter(getActivity(), downLoadBeanArrayList);
			data_list.setAdapter(dataAdapter);
		}
	}

	AdapterView.OnItemClickListener writingsItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item comes from the adapter, which is set together with this listener, so it is
			// always a Writings.
			Writings writings = (Writings) parent.getAdapter().getItem(position);
			DFragment fragment = DetailFragment.newInstance(writings.getWritingsId(),writings.getWritingsTitle(),writings.getWritingsContent(),null,null);
			getManager().replace(fragment, "newDetailFragment");
		}

	};

	AdapterView.OnItemClickListener downloadItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		}
	};


	private void setOnClick(View v,final AssistSellData data) {
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = data.getWritingsContent();
				Document doc = Jsoup.parse(content);
				Elements elements = doc.select("img");
				for (Element element : elements) {
					String url = element.attr("src");
					// A relative image source gets a fixed host prepended; for example /a.png
					// becomes that host followed by /a.png. Any src beginning with http, including
					// https, is left as it is.
					if (!url.startsWith("http")) {
						element.attr("src", "http://www.images.example" + url);
					}
				}
				content = doc.outerHtml();
				DFragment fragment = DetailFragment.newInstance(data.getWritingsId(),data.getWritingsTitle(), content, null, null);
				getManager().replace(fragment, "newDatailFragment");
			}
		});
	}

	public class DownLoadStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Rows are matched by nurl and only progress is copied; if no row matches, itemIndex
			// stays 0 and row 0 is redrawn unchanged.
			DownLoadBean downLoadBean = intent.getParcelableExtra("downLoadBean");
			if(downLoadBean != null){
				int itemIndex = 0;
				for (DownLoadBean item:downLoadBeanArrayList) {
					if (downLoadBean.getNurl().equals(item.getNurl())) {
						itemIndex = downLoadBeanArrayList.indexOf(item);
						item.setProgress(downLoadBean.getProgress());
						break;
					}
				}
				updateView(itemIndex);
				return;
			}
		}
	}

	private void updateView(int itemIndex) {
		// Only on-screen rows have child views: with first visible position 5, item 7 is child 2.
		// Items above the window are skipped, and for items below it getChildAt returns null.
		int visiblePosition = data_list.getFirstVisiblePosition();
		if (itemIndex - visiblePosition >= 0) {
			View view = data_list.getChildAt(itemIndex - visiblePosition);
			if(dataAdapter != null){
				dataAdapter.updateView(view,itemIndex);
			}
		}
	}

	//初始化下载状态
	private void initStatus() {
		// For each stored record, the first list row with the same nid takes its status and
		// progress; rows without a stored record keep the values from the server.
		List<DownLoadBean> list = MyDownLoadFileDAO.getInstance(getActivity()).getAll();
		for (DownLoadBean downLoadBean : list) {
			for (DownLoadBean _downLoadBean : downLoadBeanArrayList) {
				if (_downLoadBean.getNid() == downLoadBean.getNid()) {
					_downLoadBean.setStatus(downLoadBean.getStatus());
					_downLoadBean.setProgress(downLoadBean.getProgress());
					break;
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (downLoadStatusReceiver != null){
			getActivity().unregisterReceiver(downLoadStatusReceiver);
			downLoadStatusReceiver = new DownLoadStatusReceiver();
		}
		// Cancelling runs on ThreadManager, so onDestroy does not wait for it; it covers every
		// task in the shared Constanse.tasks, not only those started from this screen.
		if (Constanse.tasks != null) {
			ThreadManager.getInstance().excute(new Runnable() {
				@Override
				public void run() {
					for (MyDownLoadTask myDownloadTask:Constanse.tasks) {
						myDownloadTask.cancel(true);
					}
				}
			});
		}
	}
}
