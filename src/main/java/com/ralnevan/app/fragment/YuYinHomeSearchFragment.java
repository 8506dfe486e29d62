/*
 * Runs the voice section's search page, which shows a saved search history and a hot list and
 * swaps to a results list when a search is made. Past searches are stored through DbHelper under
 * keys that share a history prefix plus the current time. getSearchKey rebuilds the history chips
 * from those keys on each resume, and saveSearcKey writes new ones on a worker thread. The
 * isCanBackToHome flag tracks which panel is showing, so back either returns to the history panel
 * or closes the page. The hot list and the results both come from YuYinApiHelp.search: the hot
 * list sends an empty keyword and reads the first list of the reply, and a search reads the
 * second.
 */
package com.ralnevan.app.fragment;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevan.app.R;
import com.ralnevan.app.activity.YuYinMainActivity;
import com.ralnevan.app.adapter.YuYinSearchHotVideoAdapter;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.beans.QJUserEntity;
import com.ralnevan.app.beans.YuYinVoiceBean;
import com.ralnevan.app.core.HomeCore;
import com.ralnevan.app.db.DbHelper;
import com.ralnevan.app.interf.IAsyncExcuter;
import com.ralnevan.app.net.ApiHelp;
import com.ralnevan.app.net.YuYinApiHelp;
import com.ralnevan.app.thread.ThreadManager;
import com.ralnevan.app.util.DateTools;
import com.ralnevan.app.util.PreferenceManager;
import com.ralnevan.app.widget.LinerWrapLayout;
import com.ralnevan.app.widget.XListView.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.jsoup.helper.StringUtil;

public class YuYinHomeSearchFragment extends BaseFragment<HomeCore> implements
		IAsyncExcuter {

	private View backView;
	private View clearHistoryView;
	private View clearHistoryLayout;
	private View editClearView;
	private View yuyinSearchView;
	private View yuyinSearchResultView;
	private TextView searchView;
	private EditText searchEdit;
	private TextView searchResultCount;
	private LinerWrapLayout tvSearchHistoryLayout;
	private String[] searchHistorys;

	/**
	 * True while the history panel is showing. clickBack finishes the fragment in that state and
	 * otherwise only swaps the panels back.
	 */
	private boolean isCanBackToHome = true;
	/**
	 * Used when no user is stored, and sent as the user id with every search request.
	 */
	private String userId = "0";

	private List<YuYinVoiceBean> hotVideoList;
	private YuYinSearchHotVideoAdapter hotVideoListAdapter;
	private ListView hotVideoListView;
	private List<YuYinVoiceBean> searchResultList;
	private YuYinSearchHotVideoAdapter searchResultListAdapter;
	private XListView searchResultListView;

	@Override
	public HomeCore initCore() {
		return null;
	}

	@Override
	public void excuteFinish(Object... objs) {

	}

	@Override
	public int getContentViewId() {
		return R.layout.yuyin_home_search_fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The history view is rebuilt only here, so keys saved during a search appear the next
		// time the page resumes.
		getSearchKey();
		((YuYinMainActivity) getActivity()).setBottomPlayingViewVisible(View.GONE);
		hotVideoListAdapter.notifyDataSetChanged();
		searchResultListAdapter.notifyDataSetChanged();
	}

	@Override
	public void initView() {
		searchResultCount =  (TextView) findViewById(R.id.search_result_count);
		backView = findViewById(R.id.yuyin_search_back);
		/** 清除搜索框的editTextView */
		editClearView = findViewById(R.id.edit_clear_view);
		/** 搜索界面 */
		yuyinSearchView = findViewById(R.id.yuyin_search_layout);
		yuyinSearchResultView = findViewById(R.id.yuyin_search_result_layout);
		searchView = (TextView) findViewById(R.id.yuyin_search_right);
		searchEdit = (EditText) findViewById(R.id.tv_frgment_search_edit);
		clearHistoryView = findViewById(R.id.tv_home_search_clear);
		tvSearchHistoryLayout = (LinerWrapLayout) findViewById(R.id.tv_home_search_history_layout);
		clearHistoryLayout = findViewById(R.id.tv_search_clear_layout);
		hotVideoListView = (ListView) findViewById(R.id.yuyin_search_hot_listview);
		searchResultListView = (XListView) findViewById(R.id.yuyin_search_result_listview);
	}

	@Override
	public void initData() {
		QJUserEntity user = PreferenceManager.getInstance().getUser();
		if (user != null) {
			userId = user.getId();
		} else {
			userId = "0";
		}
		initHotVideoView();
		initSearchResultVideoView();
		// The hot list loads 500 ms after setup. handler is declared below but is already set,
		// because field initializers run when the fragment is constructed.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getHotVideo();
			}
		}, 500);
	}

	/**
	 * Handler() binds to the Looper of the thread that constructs the fragment, and the delayed
	 * hot-list request runs on that thread.
	 */
	Handler handler = new Handler();

	@Override
	public void initListener() {
		backView.setOnClickListener(onClickListener);
		searchView.setOnClickListener(onClickListener);
		clearHistoryView.setOnClickListener(onClickListener);
		editClearView.setOnClickListener(onClickListener);
		searchEdit.addTextChangedListener(textWatcher);
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Emptying the box switches back to the history view, from which back closes the page.
			if (s.length() == 0) {
				isCanBackToHome = true;
				yuyinSearchView.setVisibility(View.VISIBLE);
				yuyinSearchResultView.setVisibility(View.GONE);
				editClearView.setVisibility(View.GONE);
			} else {
				editClearView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.yuyin_search_back: // 返回按钮

				clickBack();
				break;
			case R.id.edit_clear_view: // 清除搜索框
				searchEdit.setText("");
				break;

			case R.id.yuyin_search_right: // 搜索按钮
				// Trimmed so that input made only of spaces counts as blank and clickSearchBtn
				// ignores it.
				String searchKey = searchEdit.getText().toString().trim();
				clickSearchBtn(searchKey);
				break;

			case R.id.tv_home_search_clear: // 清除历史记录
				clearSearchHistory();
				break;
			}
		}
	};

	/**
	 * 初始化热门视频View
	 */
	private void initHotVideoView() {
		hotVideoList = new ArrayList<>();
		hotVideoListAdapter = new YuYinSearchHotVideoAdapter(getActivity());
		hotVideoListView.setAdapter(hotVideoListAdapter);
		// Pull-to-refresh on the results list is turned off here, before initSearchResultVideoView
		// gives that list its adapter.
		searchResultListView.setPullRefreshEnable(false);
	}

	/**
	 * 搜索结果列表
	 */
	private void initSearchResultVideoView() {
		searchResultList = new ArrayList<>();
		searchResultListAdapter = new YuYinSearchHotVideoAdapter(getActivity());
		searchResultListView.setAdapter(searchResultListAdapter);
		// Both callbacks only end the indicator and fetch nothing, so the results list never loads
		// more pages.
		searchResultListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				searchResultListView.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				searchResultListView.stopLoadMore();
			}
		});
	}

	/**
	 * 点击后退按钮
	 */
	private void clickBack() {
		if (isCanBackToHome) {
			finish();
		} else {
			isCanBackToHome = true;
			yuyinSearchResultView.setVisibility(View.GONE);
			yuyinSearchView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 点击搜索按钮
	 * 
	 * @param searchKey
	 */
	private void clickSearchBtn(String searchKey) {
		// A blank key does nothing: nothing is saved, no panel switches and no request is sent.
		if (!StringUtil.isBlank(searchKey)) {
			// The key is saved before the request goes out, and the save itself runs
			// asynchronously on ThreadManager.
			saveSearcKey(searchKey);
			yuyinSearchResultView.setVisibility(View.VISIBLE);
			yuyinSearchView.setVisibility(View.GONE);
			isCanBackToHome = false;
			YuYinApiHelp yuYinApiHelp = YuYinApiHelp.getInstance();
			try {
				yuYinApiHelp.search(getActivity(), new ApiHelp.IApiCallBack() {

					@SuppressWarnings("unchecked")
					@Override
					public void onApiCallBack(Object object, int flag) {
						// The reply is an array of lists. Index 1 holds the search results, while
						// getHotVideo reads index 0 for the hot list.
						List<YuYinVoiceBean>[] HomeSearch = (List<YuYinVoiceBean>[]) object;
						List<YuYinVoiceBean> list = HomeSearch[1];
						// Clearing before addAll replaces the earlier results instead of adding to
						// them. For example, 3 items set the label to "搜索结果(3)".
						searchResultList.clear();
						searchResultList.addAll(list);
						searchResultListAdapter.updateAll(searchResultList);
						searchResultCount.setText("搜索结果("+searchResultList.size()+")");
					}
				}, userId, searchKey, 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 清除搜索历史记录
	 */
	private void clearSearchHistory() {
		// Asks DbHelper for the keys under the same prefix that saveSearcKey and getSearchKey use.
		searchHistorys = DbHelper.getInstance(getActivity()).findKeys(
				"yuyin_home_search_histroy:");
		// With no stored history, the method returns and leaves the views untouched.
		if (searchHistorys == null || searchHistorys.length == 0) {
			return;
		}
		tvSearchHistoryLayout.removeAllViews();
		for (String key : searchHistorys) {
			DbHelper.getInstance(getActivity()).del(key);
		}
		tvSearchHistoryLayout.removeAllViews();
	}

	/**
	 * 保存搜索过的词到搜索历史中
	 * 
	 * 保存历史记录
	 * 
	 * @param searchKey
	 */
	private void saveSearcKey(final String searchKey) {
		ThreadManager.getInstance().excute(new Runnable() {

			@Override
			public void run() {
				String[] keys = DbHelper.getInstance(getActivity()).findKeys(
						"yuyin_home_search_histroy:");
				// The first entry is simply stored under the prefix plus the current time.
				if (keys == null || keys.length == 0) {
					DbHelper.getInstance(getActivity()).put(
							"yuyin_home_search_histroy:"
									+ DateTools.getLongCurrentTime(),
							searchKey);
					return;
				} else {
					// Removes earlier entries with the same text, then stores it again under a
					// fresh time key. For example, with k1→"cat" and k2→"dog", searching "cat"
					// deletes k1 and adds prefix+now→"cat".
					for (String key : keys) {
						String value = DbHelper.getInstance(getActivity()).get(
								key);
						if (value.equals(searchKey)) {
							DbHelper.getInstance(getActivity()).del(key);
						}
					}
					DbHelper.getInstance(getActivity()).put(
							"yuyin_home_search_histroy:"
									+ DateTools.getLongCurrentTime(),
							searchKey);
				}
			}
		});
	}

	/**
	 * 加载搜索历史
	 */
	private void getSearchKey() {
		searchHistorys = DbHelper.getInstance(getActivity()).findKeys(
				"yuyin_home_search_histroy:");
		if (searchHistorys == null || searchHistorys.length == 0) {
			clearHistoryLayout.setVisibility(View.GONE);
			return;
		}
		// Reversed in place, so the chips are laid out in the opposite order to the one findKeys
		// returns.
		reverseSelf(searchHistorys);
		clearHistoryLayout.setVisibility(View.VISIBLE);
		tvSearchHistoryLayout.removeAllViews();
		// Each chip captures its own text. Tapping it runs clickSearchBtn again, which also saves
		// the text again as the latest entry.
		for (final String key : searchHistorys) {
			final String str = DbHelper.getInstance(getActivity()).get(key);
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.tv_home_search_item, null);
			TextView tv = (TextView) view
					.findViewById(R.id.tv_search_history_tv);
			tv.setText(str);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickSearchBtn(str);
				}
			});
			tvSearchHistoryLayout.addView(view);
		}
	}

	/**
	 * 数组逆序
	 * 
	 * @param strings
	 */
	public void reverseSelf(String[] strings) {
		// Swaps from both ends toward the middle. For example, [a,b,c] swaps indexes 0 and 2 to
		// give [c,b,a], then stops when both pointers reach 1. An empty array gives right=-1, so
		// the loop is skipped.
		int left = 0;
		int right = strings.length - 1;
		while (left < right) {
			String temp = strings[right];
			strings[right] = strings[left];
			strings[left] = temp;
			left++;
			right--;
		}
	}

	
	/**
	 * 获取热门视频
	 */
	private void getHotVideo() {
		YuYinApiHelp yuYinApiHelp = YuYinApiHelp.getInstance();
		try {
			yuYinApiHelp.search(getActivity(), new ApiHelp.IApiCallBack() {

				@SuppressWarnings("unchecked")
				@Override
				public void onApiCallBack(Object object, int flag) {
					// The empty keyword above asks for the hot list, and index 0 of the reply
					// holds it.
					List<YuYinVoiceBean>[] homeHotVideos = (List<YuYinVoiceBean>[]) object;
					List<YuYinVoiceBean> list = homeHotVideos[0];
					hotVideoList.clear();
					hotVideoList.addAll(list);
					hotVideoListAdapter.updateAll(hotVideoList);
				}
			}, userId, "", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		((YuYinMainActivity) getActivity()).setKeyBordGone(searchEdit);
	}

}
