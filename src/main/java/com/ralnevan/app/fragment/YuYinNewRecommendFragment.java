/*
 * Shows a pull-to-refresh list of recommended voice items fetched through
 * YuYinApiHelp.getNewestTJ, with a count label and a play-all control that hands the whole list to
 * the MusicPlayer singleton. initView binds the views, initData picks the user id, builds the list
 * and fetches half a second later, and initListener wires the back and play-all clicks.
 * recommendList is the one list shared by the adapter, the count label and playback. onResume
 * depends on initData having already created the adapter, and it replaces the player's completion
 * listener so the bottom playing view follows this list.
 */
package com.ralnevan.app.fragment;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.ralnevan.app.R;
import com.ralnevan.app.activity.YuYinMainActivity;
import com.ralnevan.app.adapter.YuYinSearchHotVideoAdapter;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.beans.QJUserEntity;
import com.ralnevan.app.beans.YuYinVoiceBean;
import com.ralnevan.app.interf.ICore;
import com.ralnevan.app.net.ApiHelp;
import com.ralnevan.app.net.YuYinApiHelp;
import com.ralnevan.app.util.PreferenceManager;
import com.ralnevan.app.widget.MusicPlayer;
import com.ralnevan.app.widget.XListView.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class YuYinNewRecommendFragment extends BaseFragment{

	private View backView;
	private XListView xListView;
	private YuYinSearchHotVideoAdapter newRecommendAdapter;
	private List<YuYinVoiceBean> recommendList;
	private TextView recommendCountTv;
	/**
	 * Sent as the user id when no user is stored; initData sets it again on every call.
	 */
	private String userId = "0";
	private View playAllView;
	
	@Override
	public void initView() {
		backView = findViewById(R.id.yuyin_recommend_topbar_back);
		xListView = (XListView) findViewById(R.id.yuyin_new_recommend_lv);
		recommendCountTv = (TextView) findViewById(R.id.yuyin_recommend_count);
		playAllView = findViewById(R.id.yuyin_recommend_play_all_view);
	}

	@Override
	public void initData() {
		QJUserEntity userEntity = PreferenceManager.getInstance().getUser();
		if (userEntity != null) {
			userId = userEntity.getId();
		} else {
			userId = "0";
		}
		initXListView();
		// The first fetch runs 500 ms later on the looper of the thread that called initData,
		// through the same method a pull-to-refresh uses.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				getNewRecommendList();
			}
		}, 500);
		
	}

	@Override
	public void initListener() {
		backView.setOnClickListener(onClickListener);
		playAllView.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.yuyin_recommend_topbar_back:
				finish();
				break;

			case R.id.yuyin_recommend_play_all_view:
				clickPlayAll();
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public ICore initCore() {
		return null;
	}

	@Override
	public int getContentViewId() {
		return R.layout.yuyin_new_recommned_fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		((YuYinMainActivity)getActivity()).setBottomPlayingViewVisible(View.GONE);
		newRecommendAdapter.notifyDataSetChanged();
		
		// Setting the listener here replaces whatever listener the player held. While this
		// fragment is resumed, each finished track redraws the rows and points the bottom playing
		// view at the finished item, with recommendList as its queue.
		MusicPlayer.getInstance().setMusicPlayCompleteListener(new MusicPlayer.MusicPlayCompleteListener() {
			
			@Override
			public void musicComplete(YuYinVoiceBean videoInfo, int currentIndex) {
				newRecommendAdapter.notifyDataSetChanged();
				((YuYinMainActivity)getActivity()).initBottomPlayingView(videoInfo, recommendList);
			}
		});
	}
	
	private void initXListView() {
		recommendList = new ArrayList<>();
		newRecommendAdapter = new YuYinSearchHotVideoAdapter(getActivity());
		xListView.setAdapter(newRecommendAdapter);
		xListView.setPullRefreshEnable(true);
		// Only pull-to-refresh is on, which is why onLoadMore is left empty.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				getNewRecommendList();
			}
			
			@Override
			public void onLoadMore() {
			}
		});
	}
	
	private void getNewRecommendList() {
		YuYinApiHelp yuYinApiHelp = YuYinApiHelp.getInstance();
		try {
			// Asks for the newest recommendations for userId with the argument 1. A JSONException
			// is caught so the refresh header is still stopped.
			yuYinApiHelp.getNewestTJ(getActivity(), new ApiHelp.IApiCallBack() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void onApiCallBack(Object data, int id) {
					xListView.stopRefresh();
					// The result is cast unchecked. The list is cleared and refilled in place, so
					// the adapter and clickPlayAll keep using the same object; for example, 12
					// items set the label to "全部(12首)".
					List<YuYinVoiceBean> list = (List<YuYinVoiceBean>) data;
					recommendList.clear();
					recommendList.addAll(list);
					newRecommendAdapter.updateAll(recommendList);
					recommendCountTv.setText("全部(" + recommendList.size() + "首)");
				}
			}, userId, 1);
		} catch (JSONException e) {
			e.printStackTrace();
			xListView.stopRefresh();
		}
	}
	
	private void clickPlayAll() {
		// Does nothing on an empty list. Otherwise it stops any current track, queues the whole
		// list from item 0, plays it, and marks item 0 as playing so the redrawn rows and the
		// bottom view show it.
		if (!recommendList.isEmpty()) {
			MusicPlayer manager = MusicPlayer.getInstance();
			manager.stop();
			manager.setVideoUrl(recommendList.get(0), recommendList);
			manager.play();
			recommendList.get(0).setPlaying(true);
			((YuYinMainActivity)getActivity()).initBottomPlayingView(recommendList.get(0), recommendList);
			newRecommendAdapter.notifyDataSetChanged();
		}
	}
	
}
