/*
 * Search screen with a text field, a history list stored in DbHelper under the
 * "tv_home_search_histroy:" key prefix, and a grid of hot videos loaded once through ApiHelp.
 * Searching with non-blank text saves the term on a background thread and replaces this fragment
 * with TvHomeSearchResultFragment. A history entry opens the same results screen without saving
 * anything. The history list is rebuilt on every onResume. The keyboard is shown 300 ms after
 * resume and hidden on pause.
 */
package com.ralnevan.app.fragment;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ralnevan.app.R;
import com.ralnevan.app.activity.TvPlayLibraryActivity;
import com.ralnevan.app.adapter.TvSearchHotVideoAdapter;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.beans.VideoBean;
import com.ralnevan.app.core.HomeCore;
import com.ralnevan.app.db.DbHelper;
import com.ralnevan.app.interf.IAsyncExcuter;
import com.ralnevan.app.net.ApiHelp;
import com.ralnevan.app.thread.ThreadManager;
import com.ralnevan.app.util.DateTools;
import com.ralnevan.app.widget.LinerWrapLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.jsoup.helper.StringUtil;

/**
 * 视频搜索
 */
public class TvHomeSearchFragment extends BaseFragment<HomeCore> implements
        IAsyncExcuter {

	private View backView;
	private View searchView;
	private EditText searchEdit;
	private View clearHistoryView;
	/**
	 * Holds the keys from the most recent findKeys call, shared by clearSearchHistory and
	 * getSearchKey.
	 */
	private String[] searchHistorys;
	private LinerWrapLayout tvSearchHistoryLayout;

	private View clearHistoryLayout;
	private GridView hotVideoGridView;
	private TvSearchHotVideoAdapter hotVideoAdapter;
	private List<VideoBean> hotVideoList;

	@Override
	public void onResume() {
		super.onResume();
		// A Handler made here uses the main thread's looper, so the keyboard request runs on the
		// UI thread 300 ms later.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				((TvPlayLibraryActivity) getActivity())
						.showKeyBord(searchEdit);
			}
		}, 300);
		getSearchKey();

	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_fragment_back:
				getManager().back();
				break;
			case R.id.tv_fragment_right_img:
				// The text is trimmed, and blank input neither saves nor navigates.
				String searchKey = searchEdit.getText().toString().trim();
				if (!StringUtil.isBlank(searchKey)) {
					// The save runs in the background, so the replace below does not wait for it.
					saveSearcKey(searchKey);
					getManager().replace(
							new TvHomeSearchResultFragment(searchKey),
							"TvHomeSearchResultFragment");
				}

				break;
			case R.id.tv_home_search_clear:
				clearSearchHistory();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void initView() {
		backView = findViewById(R.id.tv_fragment_back);
		searchView = findViewById(R.id.tv_fragment_right_img);
		searchEdit = (EditText) findViewById(R.id.tv_frgment_search_edit);
		clearHistoryView = findViewById(R.id.tv_home_search_clear);
		tvSearchHistoryLayout = (LinerWrapLayout) findViewById(R.id.tv_home_search_history_layout);
		clearHistoryLayout = findViewById(R.id.tv_search_clear_layout);
		hotVideoGridView = (GridView) findViewById(R.id.tv_search_hotvideo_gridview);
	}

	@Override
	public void initData() {
		initHotVideoView();
		getHotVideo();
	}

	@Override
	public void initListener() {
		backView.setOnClickListener(onClickListener);
		searchView.setOnClickListener(onClickListener);
		clearHistoryView.setOnClickListener(onClickListener);
	}

	@Override
	public HomeCore initCore() {
		return null;
	}

	@Override
	public int getContentViewId() {
		return R.layout.tv_home_search_fragment;
	}

	@Override
	public void excuteFinish(Object... objs) {
	}

	private void initHotVideoView() {
		hotVideoList = new ArrayList<>();
		hotVideoAdapter = new TvSearchHotVideoAdapter(getActivity());
		hotVideoGridView.setAdapter(hotVideoAdapter);
	}

	private void clearSearchHistory() {
		// Reads the stored history keys. If there are none it returns at once. Otherwise it
		// empties the list view and deletes each key.
		searchHistorys = DbHelper.getInstance(getActivity()).findKeys(
				"tv_home_search_histroy:");
		if (searchHistorys == null || searchHistorys.length == 0)
			return;
		tvSearchHistoryLayout.removeAllViews();
		for (String key : searchHistorys) {
			DbHelper.getInstance(getActivity()).del(key);
		}
		tvSearchHistoryLayout.removeAllViews();
	}

	/**
	 * Moves a term to a fresh key: every stored entry with the same text is deleted, then the term
	 * is written under the prefix plus the current time. For example, if "a" and "b" are stored,
	 * searching "a" again replaces the old "a" key with a new one.
	 */
	private void saveSearcKey(final String searchKey) {
		ThreadManager.getInstance().excute(new Runnable() {

			@Override
			public void run() {
				String[] historys = DbHelper.getInstance(getActivity()).findKeys(
						"tv_home_search_histroy:");
				if (historys == null || historys.length == 0) {
					DbHelper.getInstance(getActivity()).put(
							"tv_home_search_histroy:"
									+ DateTools.getLongCurrentTime(), searchKey);
				} else {
					for (String key : historys) {
						String str = DbHelper.getInstance(getActivity())
								.get(key);
						// Assumes each key still has a non-null value, because the comparison is
						// called on the stored string.
						if (str.equals(searchKey)) {
							DbHelper.getInstance(getActivity()).del(key);
						}
					}
					DbHelper.getInstance(getActivity()).put(
							"tv_home_search_histroy:"
									+ DateTools.getLongCurrentTime(), searchKey);
				}

			}
		});

	}

	private void getSearchKey() {
		searchHistorys = DbHelper.getInstance(getActivity()).findKeys(
				"tv_home_search_histroy:");
		if (searchHistorys == null || searchHistorys.length == 0) {
			clearHistoryLayout.setVisibility(View.GONE);
		} else {
			// The array is reversed in place before display, so entries appear in the opposite of
			// the order findKeys returned.
			reverseSelf(searchHistorys);
			clearHistoryLayout.setVisibility(View.VISIBLE);
			tvSearchHistoryLayout.removeAllViews();
			for (final String key : searchHistorys) {
				final String str = DbHelper.getInstance(getActivity()).get(key);
				View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.tv_home_search_item, null);
				TextView textView = (TextView) itemView.findViewById(R.id.tv_search_history_tv);
				textView.setText(str);
				// Opens the results screen for the stored text only. It does not save the term
				// again.
				itemView.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getManager()
								.replace(
										new TvHomeSearchResultFragment(str),
										"TvHomeSearchResultFragment");
					}
				});
				tvSearchHistoryLayout.addView(itemView);
			}
		}
	}

	/**
	 * 反转数组
	 */
	public void reverseSelf(String[] arr) {
		// Swaps pairs from both ends toward the middle. For length 5 it swaps (0,4) and (1,3) and
		// leaves index 2 in place. Lengths 0 and 1 do nothing.
		int len = arr.length;
		String temp;
		for (int i = 0, j = len - 1; i < j; ++i, --j) {
			temp = arr[j];
			arr[j] = arr[i];
			arr[i] = temp;
		}
	}

	/**
	 * 获取热门视频
	 */
	private void getHotVideo() {
		ApiHelp apiHelp = ApiHelp.getInstance();
		try {
			apiHelp.getHotVideo(getActivity(), new ApiHelp.IApiCallBack() {
				@Override
				public void onApiCallBack(Object object, int flag) {
					// The response is cast to a list of VideoBean, and it replaces the grid's
					// current contents.
					List<VideoBean> videoBeanList = (List<VideoBean>) object;
					hotVideoList.clear();
					hotVideoList.addAll(videoBeanList);
					hotVideoAdapter.updateList(hotVideoList);
				}
			});
		} catch (JSONException e) {
			// A JSONException from building the request is only printed, and the grid stays empty.
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		((TvPlayLibraryActivity) getActivity()).setKeyBordGone(searchEdit);
	}
}
