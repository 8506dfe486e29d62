/*
 * Runs the voice section's home screen: a banner, a top grid of entry modules and a bottom grid of
 * categories. initData first creates empty lists and adapters, so the screen renders empty.
 * initList then fetches the index data, refills the banner and updates both adapters. Taps move to
 * other pages through getManager().replace. Bottom grid cells are sized from screenWidth, which
 * initData measures before the grids get their adapters.
 */
package com.ralnevan.app.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnevan.app.R;
import com.ralnevan.app.activity.YuYinMainActivity;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.base.CommonBaseAdapter;
import com.ralnevan.app.beans.QJUserEntity;
import com.ralnevan.app.beans.TvHomeAdvBean;
import com.ralnevan.app.beans.YuYinHomeItem;
import com.ralnevan.app.beans.YuYinTopModle;
import com.ralnevan.app.core.ConvenientBannerCore;
import com.ralnevan.app.interf.ICore;
import com.ralnevan.app.net.ApiHelp;
import com.ralnevan.app.net.YuYinApiHelp;
import com.ralnevan.app.util.ImageLoadOptions;
import com.ralnevan.app.util.PreferenceManager;
import com.ralnevan.app.widget.ScrooGridView;
import com.xiao.nicevideoplayer.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class YuYinMainFragment extends BaseFragment {

	private List<TvHomeAdvBean> topBannerList;
	private List<YuYinTopModle> topGridList;
	private List<YuYinHomeItem> bottomGridList;
	private View topBarBack;
	private View topBarDownload;
	private View topBarSearch;
	private ScrooGridView topGridVeiw;
	private GridView bottomGridView;
	private TopGridAdapter topGridAdapter;
	private BottomGridAdapter bottomGridAdapter;
	/**
	 * "0" stands for no stored user and is sent with the index request.
	 */
	private String userId="0";
	
	@Override
	public void initView() {
		topBarBack = findViewById(R.id.topbar_back);
		topBarDownload = findViewById(R.id.topbar_download);
		topBarSearch = findViewById(R.id.topbar_search);
		topGridVeiw = (ScrooGridView) findViewById(R.id.yuyin_main_top_gridview);
		bottomGridView = (GridView) findViewById(R.id.yuyin_main_bottom_gridview);
	}

	@Override
	public void initData() {
		topBannerList = new ArrayList<>();
		topGridList = new ArrayList<>();
		bottomGridList = new ArrayList<>();
		QJUserEntity user = PreferenceManager.getInstance().getUser();
		if (user != null) {
			userId = user.getId();
		}else{
			userId = "0";
		}
		
		// The banner is built once here from the empty list and rebuilt in initList's callback
		// from the loaded one.
		initTopBanner();
		// Must run before the grids get adapters, because BottomGridAdapter's cell height depends
		// on screenWidth, which starts at 0.
		getScreenWeidth();
		initBottomGridView();
		initTopGridView();
		initList();
	}

	@Override
	public void initListener() {
		topBarBack.setOnClickListener(onClickListener);
		topBarDownload.setOnClickListener(onClickListener);
		topBarSearch.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.topbar_back:
				getActivity().finish();
				break;
			case R.id.topbar_search:
				getManager().replace(new YuYinHomeSearchFragment(),"YuYinHomeSearchFragment");
				break;
			case R.id.topbar_download:
				getManager().replace(new YuYinDownloadFrgment(),"YuYinDownLoadFrgment");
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
		return R.layout.yuyin_main;
	}

	@Override
	public void onResume() {
		super.onResume();
		((YuYinMainActivity) getActivity()).setBottomPlayingViewVisible(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 加载首页数据
	 */
	@SuppressWarnings("unchecked")
	private void initList() {
		YuYinApiHelp yuYinApiHelp = YuYinApiHelp.getInstance();
		try {
			yuYinApiHelp.indexVoice(getActivity(), new ApiHelp.IApiCallBack() {

				@Override
				public void onApiCallBack(Object object, int flag) {
					// Index 0 holds the banners, index 1 the top modules and index 2 the bottom
					// categories. The fields are reassigned, not filled in. Both getView methods
					// read items from these fields by position, so the fields and the lists passed
					// to updateAll must stay the same objects.
					List[] homeLists = (List[]) object;
					topBannerList = homeLists[0];
					topGridList = homeLists[1];
					bottomGridList = homeLists[2];
					// Creates a new ConvenientBannerCore and sets up the banner again with the
					// loaded list.
					initTopBanner();
					topGridAdapter.updateAll(topGridList);
					bottomGridAdapter.updateAll(bottomGridList);
				}
			},userId, 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 头部广告栏
	 */
	private void initTopBanner() {
		LinearLayout cycleViewParentLayout = (LinearLayout) findViewById(R.id.tv_fragment_home_top_banner_layout);
		ConvenientBanner imageCycleView = (ConvenientBanner) findViewById(R.id.tv_fragment_home_top_banner);
		ConvenientBannerCore convenientBannerCore=new ConvenientBannerCore();
		convenientBannerCore.initBanner((YuYinMainActivity)getActivity(), cycleViewParentLayout, imageCycleView, topBannerList,false);
	}

	/**
	 * 顶部grid
	 */
	private void initTopGridView() {
		topGridAdapter = new TopGridAdapter(getActivity());
		topGridAdapter.updateAll(topGridList);
		topGridVeiw.setAdapter(topGridAdapter);

	}

	/**
	 * 底部grid
	 */
	private void initBottomGridView() {
		bottomGridAdapter = new BottomGridAdapter(getActivity());
		bottomGridAdapter.updateAll(bottomGridList);
		bottomGridView.setAdapter(bottomGridAdapter);
	}

	private class TopGridAdapter extends CommonBaseAdapter<YuYinTopModle> {

		public TopGridAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh item view is inflated on every call, and convertView is not reused.
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.yuyin_home_top_grid_item, null);
			final ImageView image = (ImageView) convertView.findViewById(R.id.top_grid_item_image);
			final TextView titleTxt = (TextView) convertView.findViewById(R.id.top_grid_item_title);
			YuYinTopModle yuYinTopModle = topGridList.get(position);
			ImageLoader.getInstance().displayImage(yuYinTopModle.getModel_logo(), image,
					ImageLoadOptions.getYuYinHomeTopGridIconOptions());
			final String modleName = yuYinTopModle.getModel_name();
			final String isH5 = yuYinTopModle.getIs_h5();
			final String linkAdress = yuYinTopModle.getGoto_url();
			titleTxt.setText(modleName);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Routes by display name, and a module whose name matches none of the three
					// does nothing when tapped. In each branch, is_h5 "1" with a non-empty
					// goto_url opens that URL in VideoListFragment; otherwise the native page
					// opens.
					if("我的收藏".equals(modleName)){
						QJUserEntity user = PreferenceManager.getInstance().getUser();
						// "我的收藏" requires a stored user. Without one, the login page opens
						// instead.
						if(user!=null){
							if ("1".equals(isH5)&&!"".equals(linkAdress)) {
								VideoListFragment videoListFragment = new VideoListFragment(linkAdress, true);
								getManager().replace(videoListFragment, "VideoListFragment");
							} else {
								getManager().replace(new YuYinCollectFrgment(),"YuYinCollectFrgment");
							}
						}else{
							getManager().replace(new LoginFragment(true), "LoginFragment");
						}
					}else if("最新推荐".equals(modleName)){
						if ("1".equals(isH5)&&!"".equals(linkAdress)) {
							VideoListFragment videoListFragment = new VideoListFragment(linkAdress, true);
							getManager().replace(videoListFragment, "VideoListFragment");
						} else {
							getManager().replace(new YuYinNewRecommendFragment(), "YuYinNewRecommendFragment");
						}
					}else if("收听方式".equals(modleName)){
						if ("1".equals(isH5)&&!"".equals(linkAdress)) {
							// Only this branch also passes the module name to VideoListFragment.
							VideoListFragment videoListFragment = new VideoListFragment(linkAdress, true, modleName);
							getManager().replace(videoListFragment, "VideoListFragment");
						} else {
							// The non-H5 fallback opens the same recommendation page as "最新推荐".
							getManager().replace(new YuYinNewRecommendFragment(), "YuYinNewRecommendFragment");
						}
					}
				}
			});
			return convertView;
		}
	}

	private class BottomGridAdapter extends CommonBaseAdapter<YuYinHomeItem> {

		public BottomGridAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.yuyin_home_bottom_grid_item, null);
			FrameLayout layout = (FrameLayout) convertView.findViewById(R.id.bottom_grid_item_layout);
			// Width is the screen width minus 38dp in pixels, split into three, and height is 1.2
			// times that. For example, screenWidth 1080 with dip2px giving 114 yields (1080−114)/3
			// = 322 wide and (int)386.4 = 386 tall.
			int gridWidth = (screenWidth - DisplayUtils.dip2px(getActivity(), 38)) / 3;
			int gridHeight = (int) (gridWidth * 1.2);
			// AbsListView params are used because the parent is a GridView.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, gridHeight);
			layout.setLayoutParams(lp);
			final ImageView image = (ImageView) convertView.findViewById(R.id.bottom_grid_item_image);
			TextView titleCnTv = (TextView) convertView.findViewById(R.id.title_cn);
			TextView titleEgTv = (TextView) convertView.findViewById(R.id.title_eg);
			final YuYinHomeItem yuYinHomeItem = bottomGridList.get(position);
			ImageLoader.getInstance().displayImage(yuYinHomeItem.getLogo(), image,
					ImageLoadOptions.getYuYinHomeItemIconOptions());
			titleCnTv.setText(yuYinHomeItem.getName());
			titleEgTv.setText(yuYinHomeItem.getSname());
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tapped category object is handed to YuYinTypeListFragment.
					getManager().replace(new YuYinTypeListFragment(yuYinHomeItem),"YuYinTypeListFragment");
				}
			});
			return convertView;
		}
	}

	/**
	 * Screen width in pixels, set by getScreenWeidth. It stays 0 until that call runs.
	 */
	private int screenWidth = 0;
	
	private void getScreenWeidth() {
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
	}
}
