/*
 * Shows one voice category taken from a home item: a header with cover, name and description, a
 * pull-to-refresh track list, and a grid of group tabs that swaps what the list shows. initData
 * posts a delayed fetch that fills both typeList (shown) and typeTempList (full copy), then
 * fetches the groups. Picking a group replaces typeList with that group's tracks, while play-all
 * restores the full copy and starts from the first track. Playback goes through the MusicPlayer
 * singleton and the host YuYinMainActivity's bottom playing view, and the list is redrawn when a
 * track completes or the bottom control is clicked.
 */
package com.ralnevan.app.fragment;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnevan.app.R;
import com.ralnevan.app.activity.YuYinMainActivity;
import com.ralnevan.app.adapter.YuYinSearchHotVideoAdapter;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.base.CommonBaseAdapter;
import com.ralnevan.app.beans.QJUserEntity;
import com.ralnevan.app.beans.YuYinHomeItem;
import com.ralnevan.app.beans.YuYinListGroupBean;
import com.ralnevan.app.beans.YuYinVoiceBean;
import com.ralnevan.app.interf.ICore;
import com.ralnevan.app.net.ApiHelp;
import com.ralnevan.app.net.YuYinApiHelp;
import com.ralnevan.app.util.HtmlUrils;
import com.ralnevan.app.util.ImageLoadOptions;
import com.ralnevan.app.util.PreferenceManager;
import com.ralnevan.app.widget.MusicPlayer;
import com.ralnevan.app.widget.XListView.XListView;
import com.ralnevan.app.widget.YuYinPlayingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class YuYinTypeListFragment extends BaseFragment {

	private ImageView coverIv;
	private ImageView yuyinTypeImage;
	private TextView yuyinTypeTitle;
	private TextView yuyinTypeDetail;
	private TextView yuyinTypeCount; //曲目数
	private TextView yuyinTypeXuanjiTv; //选集
	private ImageView yuyinTypeXuanjiImage; //选集向下图标
	private View yuyinTypeXuanjiLine;
	private GridView yuyinTypeXuanjiGridview; //选集列表
	private View yuyinTypeXuanji;
	private View yuyinTypeView;
	private XListView yuyinTypeListView;
	private TextView topTitleTv;
	
	/**
	 * Contents are replaced in place with clear and addAll rather than by reassignment, so the
	 * same list object is passed to the adapter and the player each time.
	 */
	private List<YuYinVoiceBean> typeList;
	/**
	 * Full result of the last category fetch, kept so play-all can restore it after a group has
	 * narrowed typeList.
	 */
	private List<YuYinVoiceBean> typeTempList;
	/**
	 * The grid adapter reads group names straight from this field by position, so it must stay in
	 * step with what the adapter was given.
	 */
	private List<YuYinListGroupBean> xuanjiList;
	private YuYinSearchHotVideoAdapter typeListAdapter;
	private XuanjiAdapter xuanjiAdapter;
	private View backView;
	private View yuyinDetailView;
	private View playAllView;
	
	private YuYinHomeItem yuYinHomeItem;
	/**
	 * Falls back to "0" when no stored user exists, and is sent with both fetches.
	 */
	private String userId = "0";
	private String cateId = "1";
	
	private int yuYinCount;
	
	//选集是否显示
	private boolean isXuanJi = false;
	/**
	 * -1 means no group tab is highlighted; play-all resets it to that.
	 */
	private int currentSelectJiIndex = -1; //选中选集下标
	
	/**
	 * The item must be non-null, since its category id is read here and its cover, name and
	 * description are read later in initTopDesView.
	 */
	public YuYinTypeListFragment(YuYinHomeItem item) {
		yuYinHomeItem = item;
		cateId = item.getCate_id();
	}
	
	@Override
	public void initView() {
		backView = findViewById(R.id.yuyin_type_topbar_back);
		coverIv = (ImageView)findViewById(R.id.yuyin_cover_iv);
		yuyinTypeImage = (ImageView) findViewById(R.id.yuyin_type_image);
		yuyinTypeTitle = (TextView) findViewById(R.id.yuyin_type_title);
		yuyinTypeDetail = (TextView) findViewById(R.id.yuyin_type_detail);
		yuyinTypeCount = (TextView) findViewById(R.id.yuyin_type_list_count);
		yuyinTypeXuanji = findViewById(R.id.yuyin_type_xuanji);
		yuyinTypeXuanjiImage = (ImageView) findViewById(R.id.yuyin_type_xuanji_iv);
		yuyinTypeXuanjiTv = (TextView) findViewById(R.id.yuyin_type_xuanji_tv);
		yuyinTypeXuanjiLine = findViewById(R.id.yuyin_type_xuanji_line);
		yuyinTypeListView = (XListView) findViewById(R.id.yuyin_type_listview);
		yuyinTypeXuanjiGridview = (GridView) findViewById(R.id.yuyin_type_xuanji_gridview);
		yuyinTypeView = findViewById(R.id.yuyin_type_list_layout);
		yuyinDetailView = findViewById(R.id.yuyin_type_top_detail);
		playAllView = findViewById(R.id.yuyin_play_all_view);
		topTitleTv = (TextView) findViewById(R.id.fragment_title);
	}

	@Override
	public void initData() {
		//初始化用户数据
		QJUserEntity user = PreferenceManager.getInstance().getUser();
		if (user != null) {
			userId = user.getId();
		} else {
			userId = "0";
		}
		// The list and grid setup create the collections and adapters that the fetch callbacks
		// write into, so they must run before getTypeList.
		initTopDesView();
		initXuanjiGridview();
		initTypeListView();
		
		Handler mHandler = new Handler();
		// The first fetch runs 500 ms after initData, on the looper of the thread that created
		// this Handler.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				getTypeList();
			}
		}, 500);
	}

	@Override
	public void initListener() {
		playAllView.setOnClickListener(onClickListener);
		backView.setOnClickListener(onClickListener);
		yuyinTypeXuanji.setOnClickListener(onClickListener);
		yuyinDetailView.setOnClickListener(onClickListener);
		((YuYinMainActivity) getActivity()).getPlayingMusicView().setOnBottomPlayViewOnClickListener(new YuYinPlayingView.OnBottomPlayViewOnClickListener() {
			
			@Override
			public void bottomControlClick() {
				typeListAdapter.notifyDataSetChanged();
			}
		});
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.yuyin_type_topbar_back:
				finish();
				break;

			case R.id.yuyin_type_xuanji:
				clickXunji();
				break;
				
			case R.id.yuyin_type_top_detail:
				// Opens the description page for the same home item through the fragment manager's
				// replace.
				getManager().replace(new YuYinDetailDescribeFragment(yuYinHomeItem), "YuYinDetailDescribeFragment");
				break;
				
			case R.id.yuyin_play_all_view:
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
		return R.layout.yuyin_type_list_fragment;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((YuYinMainActivity) getActivity()).setBottomPlayingViewVisible(View.VISIBLE);
		typeListAdapter.notifyDataSetChanged();
		//监听音频播放完成的回调
		MusicPlayer.getInstance().setMusicPlayCompleteListener(new MusicPlayer.MusicPlayCompleteListener() {
			
			@Override
			public void musicComplete(YuYinVoiceBean voiceBean, int position) {
				typeListAdapter.notifyDataSetChanged();
				// A non-negative position updates the bottom view with the finished track and the
				// current typeList; a negative one stops the bottom bar.
				if (position >= 0) {
					((YuYinMainActivity) getActivity()).initBottomPlayingView(voiceBean, typeList);
				} else {
					((YuYinMainActivity) getActivity()).bottomStopPlay();
				}
			}
		});
	}
	
	private void initTopDesView() {
		ImageLoader.getInstance().displayImage(yuYinHomeItem.getCover_map(), yuyinTypeImage, ImageLoadOptions.getTvHomeIconOptions());
		
		ImageLoader.getInstance().displayImage(yuYinHomeItem.getCover_map(), coverIv, ImageLoadOptions.getTvHomeIconOptions());
		
		yuyinTypeTitle.setText("【" + yuYinHomeItem.getName() + "】");
		// HTML tags are removed from the description before it is shown.
		yuyinTypeDetail.setText(HtmlUrils.delHTMLTag(yuYinHomeItem.getDescribe()));
		topTitleTv.setText(yuYinHomeItem.getName());
	}

	/**
	 * 播放全部
	 */
	private void clickPlayAll() {
		// These steps close the group panel exactly as clickXunji does when it collapses.
		isXuanJi = false;
		yuyinTypeXuanjiLine.setVisibility(View.GONE);
		yuyinTypeXuanjiTv.setTextColor(getActivity().getResources().getColor(R.color.text_default_back_color));
		yuyinTypeXuanjiImage.setImageResource(R.drawable.xuanji);
		yuyinTypeXuanjiGridview.setVisibility(View.GONE);
		yuyinTypeView.setVisibility(View.VISIBLE);
		// Restores the full category list in place of any group that was selected.
		typeList.clear();
		typeList.addAll(typeTempList);
		typeListAdapter.updateAll(typeList);
		
		// Clears the highlight on the last chosen group tab, matching the -1 index set next.
		if (currentXuanjiTv != null) {
			currentXuanjiTv.setBackgroundResource(R.drawable.yuyin_xuanji_item_hui_bg);
			currentXuanjiTv.setTextColor(getActivity().getResources().getColor(R.color.text_default_grey_color));
		}
		currentSelectJiIndex = -1;
		// playVoice reads index 0, so nothing is played when the category has no tracks.
		if (!typeList.isEmpty()) {
			playVoice();
		}
	}
	
	private void playVoice() {
		// Stops any current track, queues the first track with typeList as the playlist, then
		// starts it; marking it playing lets the adapter show it as active.
		MusicPlayer.getInstance().stop();
		MusicPlayer.getInstance().setVideoUrl(typeList.get(0), typeList);
		MusicPlayer.getInstance().play();
		typeList.get(0).setPlaying(true);
		((YuYinMainActivity) getActivity()).initBottomPlayingView(typeList.get(0), typeTempList);
		((YuYinMainActivity) getActivity()).setBottomPlayingViewVisible(View.VISIBLE);
		typeListAdapter.notifyDataSetChanged();
	}

	/**
	 * 选集
	 */
	private void clickXunji() {
		// Toggles between the group grid and the track list; only one of the two is visible at a
		// time.
		if (isXuanJi) {
			isXuanJi = false;
			yuyinTypeXuanjiLine.setVisibility(View.GONE);
			yuyinTypeXuanjiTv.setTextColor(getActivity().getResources().getColor(R.color.text_default_back_color));
			yuyinTypeXuanjiImage.setImageResource(R.drawable.xuanji);
			yuyinTypeXuanjiGridview.setVisibility(View.GONE);
			yuyinTypeView.setVisibility(View.VISIBLE);
		} else {
			isXuanJi = true;
			yuyinTypeXuanjiLine.setVisibility(View.VISIBLE);
			yuyinTypeXuanjiTv.setTextColor(getActivity().getResources().getColor(R.color.red));
			yuyinTypeXuanjiImage.setImageResource(R.drawable.xuanji_red);
			yuyinTypeXuanjiGridview.setVisibility(View.VISIBLE);
			yuyinTypeView.setVisibility(View.GONE);
		}
	}
	
	private void clickXunjiItem(int position) {
		isXuanJi = false;
		yuyinTypeXuanjiLine.setVisibility(View.GONE);
		yuyinTypeXuanjiTv.setTextColor(getActivity().getResources().getColor(R.color.text_default_back_color));
		yuyinTypeXuanjiImage.setImageResource(R.drawable.xuanji);
		yuyinTypeXuanjiGridview.setVisibility(View.GONE);
		yuyinTypeView.setVisibility(View.VISIBLE);
		typeList.clear();
		// The position must be a valid index into xuanjiList. This only changes the shown tracks;
		// it neither starts playback nor updates the count text.
		typeList.addAll(xuanjiList.get(position).getList());
		typeListAdapter.updateAll(typeList);
	}
	
	private void initTypeListView() {
		typeList = new ArrayList<>();
		typeTempList = new ArrayList<>();
		typeListAdapter = new YuYinSearchHotVideoAdapter(getActivity());
		yuyinTypeListView.setAdapter(typeListAdapter);
		yuyinTypeListView.setPullRefreshEnable(true);
		// Load-more is off, so onLoadMore is never expected to do anything.
		yuyinTypeListView.setPullLoadEnable(false);
		yuyinTypeListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Refetches only when the full list is shown. For example, with 40 tracks and a
				// 10-track group shown, 10 differs from 40, so no fetch runs and the spinner is
				// stopped after 800 ms, keeping the group view. A group holding every track would
				// still trigger a refetch.
				if (typeList.size() == typeTempList.size()) {
					getTypeList();
				} else {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							yuyinTypeListView.stopRefresh();
						}
					}, 800);
				}
			}
			
			@Override
			public void onLoadMore() {
				
			}
		});
	}
	
	private void initXuanjiGridview() {
		xuanjiList = new ArrayList<>();
		xuanjiAdapter = new XuanjiAdapter(getActivity());
		yuyinTypeXuanjiGridview.setAdapter(xuanjiAdapter);
	}
	
	private void getTypeList() {
		YuYinApiHelp mApiHelp = YuYinApiHelp.getInstance();
		try {
			mApiHelp.getVoiceListByCateId(getActivity(), new ApiHelp.IApiCallBack() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void onApiCallBack(Object object, int code) {
					// Both lists get the same result so play-all and the refresh check have a full
					// copy to compare against; the count label shows it as "（N首）".
					List<YuYinVoiceBean> voiceList = (List<YuYinVoiceBean>) object;
					typeList.clear();
					typeList.addAll(voiceList);
					typeTempList.clear();
					typeTempList.addAll(voiceList);
					typeListAdapter.updateAll(typeList);
					yuYinCount = typeList.size();
					yuyinTypeCount.setText("（" + typeList.size() + "首）");
					// Groups are fetched only after a successful track load, so the grid reflects
					// the same category.
					getXuanjiList();
					// Ends the pull-to-refresh spinner whether the fetch came from a refresh or
					// the delayed first load.
					yuyinTypeListView.stopRefresh();
				}
			}, userId, cateId, 1);
		} catch (JSONException e) {
			e.printStackTrace();
			// Stops the spinner on a JSON error as well, so a refresh does not hang.
			yuyinTypeListView.stopRefresh();
		}
	}
	
	/**
	 * The TextView of the highlighted group tab, shared by the grid click handler and clickPlayAll
	 * so either can clear its highlight.
	 */
	private TextView currentXuanjiTv;
	private void getXuanjiList() {
		YuYinApiHelp mApiHelp = YuYinApiHelp.getInstance();
		try {
			mApiHelp.groupVoiceBy(getActivity(), new ApiHelp.IApiCallBack() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void onApiCallBack(Object object, int code) {
					List<YuYinListGroupBean> groupList = (List<YuYinListGroupBean>) object;
					// The group list is replaced wholesale, then handed to the adapter and
					// redrawn.
					xuanjiList.clear();
					xuanjiList.addAll(groupList);
					xuanjiAdapter.updateAll(xuanjiList);
					xuanjiAdapter.notifyDataSetChanged();
				}
			}, userId, cateId, 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private class XuanjiAdapter extends CommonBaseAdapter<YuYinListGroupBean> {

		public XuanjiAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated on each call, so the tv captured by the click listener
			// always belongs to this position.
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.yuyin_type_xuanji_item, null);
			final TextView tv = (TextView) v.findViewById(R.id.yuyin_xuanji_item_tv);
			tv.setText(xuanjiList.get(position).getGroup_name());
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A repeat tap on the highlighted group skips re-highlighting but still
					// reloads its tracks through clickXunjiItem.
					if (currentSelectJiIndex != position) {
						if (currentXuanjiTv != null) {
							currentXuanjiTv.setBackgroundResource(R.drawable.yuyin_xuanji_item_hui_bg);
							currentXuanjiTv.setTextColor(getActivity().getResources().getColor(R.color.text_default_grey_color));
						}
						tv.setBackgroundResource(R.drawable.yuyin_xuanji_item_bg);
						tv.setTextColor(getActivity().getResources().getColor(R.color.white));
						currentXuanjiTv = tv;
						currentSelectJiIndex = position;
					}
					clickXunjiItem(position);
				}
			});
			return v;
		}
		
	}
}
