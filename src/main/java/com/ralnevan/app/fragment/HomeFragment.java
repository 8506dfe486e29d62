/*
 * Builds the home screen: two image carousels, a scrolling announcement strip, a featured-news
 * block and a twelve-item grid of shortcuts. initView sizes the carousels and wires the grid,
 * whose position switch either opens a web page or an activity, or swaps in another fragment
 * through getManager().replace. initData fires four HomeCore requests, and their results return to
 * excuteFinish. That method dispatches on the code in objs[0] to fill the carousels, the featured
 * block and the announcement flipper. Carousel auto-turning is started in onResume and stopped in
 * onPause, and onResume also sets up the host MainActivity's title bar and banners.
 */
package com.ralnevan.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.vellalor.fragment.DFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnevan.app.R;
import com.ralnevan.app.activity.MainActivity;
import com.ralnevan.app.activity.TvPlayLibraryActivity;
import com.ralnevan.app.activity.VideoSurfaceActivity;
import com.ralnevan.app.activity.YuYinMainActivity;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.beans.NDataBean;
import com.ralnevan.app.beans.News;
import com.ralnevan.app.beans.QJUserEntity;
import com.ralnevan.app.core.HomeCore;
import com.ralnevan.app.interf.IAsyncExcuter;
import com.ralnevan.app.util.ImageLoadOptions;
import com.ralnevan.app.util.PreferenceManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements IAsyncExcuter so the HomeCore built in initCore can deliver request results back to
 * excuteFinish.
 */
public class HomeFragment extends BaseFragment<HomeCore> implements View.OnClickListener, IAsyncExcuter {
	private GridView gridView;
	private ConvenientBanner imageCycleView;
	TextView new_text;
	private TextView toutiao, more, new_product_name;
	ViewFlipper notice_text;
	private ConvenientBanner topViewPager;
	private ImageView topImage, newProductImg;
	/**
	 * Twelve icons; index i pairs with the i-th name of R.array.gridviewitemname and with case i
	 * of the grid click switch, so reordering one needs the same reorder in the others.
	 */
	private int[] gridViewImageArray = new int[]{
			R.drawable.home_doctor, R.drawable.home_sports, R.drawable.baoxian, R.drawable.yuyinketang,
			R.drawable.home_ceo, R.drawable.home_products, R.drawable.home_news, R.drawable.tvshipin,
			R.drawable.home_about, R.drawable.home_data, R.drawable.home_periodical, R.drawable.home_interest
	};
	private String[] gridViewNameArray;
	LinearLayout new_product_hot_ll;
	/**
	 * Set when the HOME_NEWS_LIST2 result arrives and read by the featured-block click handler.
	 */
	News news;

	@Override
	public void initView() {
		WindowManager manager = getActivity().getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(outMetrics);
		int width = outMetrics.widthPixels;
		int heightPixels = outMetrics.heightPixels;
		gridView = (GridView) findViewById(R.id.fragment_home_gridView);
		imageCycleView = (ConvenientBanner) findViewById(R.id.news_list_pager);
		ViewGroup.LayoutParams newsParams = imageCycleView.getLayoutParams();
		newsParams.width = width;
		// Both carousels take the full screen width and half of it as height, so a screen 1080 px
		// wide gives a 1080 × 540 carousel.
		newsParams.height = width / 2;
		imageCycleView.setLayoutParams(newsParams);
		new_text = (TextView) findViewById(R.id.viewText);
		more = (TextView) findViewById(R.id.fragment_home_more);
		newProductImg = (ImageView) findViewById(R.id.new_product_img);
		topViewPager = (ConvenientBanner) findViewById(R.id.top_banner);
		ViewGroup.LayoutParams bannerParams = topViewPager.getLayoutParams();
		bannerParams.width = width;
		bannerParams.height = width / 2;
		topViewPager.setLayoutParams(bannerParams);
		new_product_name = (TextView) findViewById(R.id.new_product_name);
		notice_text = (ViewFlipper) findViewById(R.id.notice_view);
		new_product_hot_ll = (LinearLayout) findViewById(R.id.new_product_hot_ll);
		more.setOnClickListener(this);
		newProductImg.setOnClickListener(this);

		gridViewNameArray = getResources().getStringArray(R.array.gridviewitemname);
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		// The loop runs over the image array, so the string array must have at least as many
		// entries or indexing it throws.
		for (int i = 0; i < gridViewImageArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", gridViewImageArray[i]);
			map.put("ItemText", gridViewNameArray[i]);
			lstImageItem.add(map);
		}
		SimpleAdapter gridViewAdapter = new SimpleAdapter(getActivity(), lstImageItem,
				R.layout.gridview_item,
				new String[]{"ItemImage", "ItemText"},
				new int[]{R.id.grid_item_img, R.id.grid_item_name});

		gridView.setAdapter(gridViewAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the cases that build a fragment set fragment and name; the other cases act
				// directly and leave fragment null, which skips the replace at the end.
				DFragment fragment = null;
				String name = "";
				switch (position) {
					case 0:
						// ACTION_VIEW with a web address hands the page to whatever app handles
						// it; a failure such as no matching activity is caught and only logged.
						try {
							Intent doctorIntent = new Intent();
							doctorIntent.setAction("android.intent.action.VIEW");
							Uri doctor_url = Uri.parse("http://www.doctor-portal.example/index.aspx");
							doctorIntent.setData(doctor_url);
							getActivity().startActivity(doctorIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 1:
						try {
							Intent sportsIntent = new Intent();
							sportsIntent.setAction("android.intent.action.VIEW");
							Uri sports_url = Uri.parse("http://www.sports-club.example/");
							sportsIntent.setData(sports_url);
							getActivity().startActivity(sportsIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 2:
						// Logged-in users go straight to the detail page, while others get
						// LoginFragment; onBackResume opens the same page when a fragment returns
						// with code 0.
						QJUserEntity user = PreferenceManager.getInstance().getUser();
						if (user != null) {
							DetailFragment detailFragment =DetailFragment.newInstance("https://www.insurance-portal.example/mobile",2,true);
							getManager().replace(detailFragment,"DetailFragment");
						} else {
							getManager().replace(new LoginFragment(true), "LoginFragment");
						}
						break;
					case 3:
						toYuYinActivity();
						break;
					case 4:
						fragment = DetailFragment.newInstance(
								"file:///android_asset/shuzong.html", 4,
								"总裁风采");
						name = "directorFragment";
						break;
					case 5:
						try{
							Intent sportsIntent = new Intent();
							sportsIntent.setAction("android.intent.action.VIEW");
							Uri sports_url = Uri.parse("http://www.hospital-site.example/");
							sportsIntent.setData(sports_url);
							getActivity().startActivity(sportsIntent);
						} catch (Exception e){
							e.printStackTrace();
						}
						break;
					case 6:
						fragment = new NewsListFagment();
						name = "newsListFragment";
						break;
					case 7:
						toToTvActivity();
						break;
					case 8:
						fragment = new AboutFragment();
						name = "aboutFragment";
						break;
					case 9:
						fragment = new WritingsFragment();
						name = "writingsFragment";
						break;
					case 10:
						fragment = new PeriodicalFragment();
						name = "periodicalFragment";
						break;
					case 11:
						// The result comes back through excuteFinish under LOVE_CHARITY_CODE,
						// which opens the detail page.
						mCore.postLoveCharity();
						break;
				}
				if (null != fragment) {
					getManager().replace(fragment, name);
				}
			}
		});
	}

	// The first visit plays the intro video; later visits open the library directly
	private void toToTvActivity() {
		// The flag is written as 1 before the video starts, so any later tap takes the else
		// branch.
		int tvSplashTag = PreferenceManager.getInstance().getInt("TvSplasyTag");
		if (tvSplashTag == 0){
			PreferenceManager.getInstance().putInt("TvSplasyTag",1);
			getActivity().startActivity(new Intent(getActivity(),VideoSurfaceActivity.class));
		}else {
			getActivity().startActivity(new Intent(getActivity(), TvPlayLibraryActivity.class));
		}
	}

	private void toYuYinActivity() {
		getActivity().startActivity(new Intent(getActivity(),YuYinMainActivity.class));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fragment_home_more:
				DFragment newsListFagment = new NewsListFagment();
				getManager().replace(newsListFagment, "newsListFragment");

				break;
			// This listener is attached in excuteFinish only after news is assigned, so news holds
			// data whenever this branch runs.
			case R.id.new_product_hot_ll:
				int newId = news.getNewId();
				String title = news.getNewTitle();
				String content = news.getNewContent();
				getManager().replace(DetailFragment.newInstance(newId, title, content, null, null), "detailFragment");
				break;
		}
	}

	@Override
	public void initData() {
		// Four independent requests; each result returns through excuteFinish tagged with its own
		// code, in whatever order they complete.
		mCore.postHomeBanner();
		mCore.getAnnouncement();
		mCore.postHomeNewsList2();
		mCore.postHomeNewsList();
	}

	@Override
	public void initListener() {

	}

	/**
	 * Reads the whole asset into one buffer sized by available() and decodes it as UTF-8; on any
	 * exception it logs the error and falls through to the fallback return.
	 */
	private String readShuzong() {
		try {
			InputStream is = getActivity().getAssets().open("shuzong.html");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			return new String(buffer, "utf8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public HomeCore initCore() {
		return new HomeCore(getActivity(), this);
	}

	@Override
	public void excuteFinish(Object... objs) {
		// objs[0] carries the request code and objs[1] its payload; each block casts objs[1] to
		// the type its code delivers.
		if (HomeCore.HOME_BANNER_CODE == (Integer) objs[0]) {
			ArrayList<String> topList = (ArrayList<String>) objs[1];
			initBannerListView(topList);
		}
		if (HomeCore.HOME_NEWS_LIST2 == (Integer) objs[0]) {
			news = (News) objs[1];
			ImageLoader.getInstance().displayImage(news.getNewPic(), newProductImg, ImageLoadOptions.getOptions());
			new_product_name.setText(news.getNewTitle());
			// Clicks on the featured block are enabled only here, once news has been assigned.
			new_product_hot_ll.setOnClickListener(this);
		}
		if (HomeCore.HOME_NEWS_LIST == (Integer) objs[0]) {
			final ArrayList<News> homeNewsList = (ArrayList<News>) objs[1];
			initNewsListView(homeNewsList);
			// After the carousel is built, the second news request is issued, and its result fills
			// the featured block under HOME_NEWS_LIST2.
			mCore.postHomeNewsList2();
		}
		if (HomeCore.LOVE_CHARITY_CODE == (Integer) objs[0]) {
			NDataBean nDataBean = (NDataBean) objs[1];
			DFragment fragment = DetailFragment.newInstance(nDataBean.getNid(), nDataBean.getNtittle(), nDataBean.getNcontent(), null, null);
			getManager().replace(fragment, "newDetailFragment");
		}
		if (HomeCore.ANNOUNCEMENT_CODE == (Integer) objs[0]) {
			List<NDataBean> list = (List<NDataBean>) objs[1];
			// Each announcement becomes one single-line, end-ellipsized TextView in the flipper
			// whose click opens that entry's detail page. Flipping starts only when there is at
			// least one entry and then cycles every 5000 ms using the slide animations below.
			if (list != null && list.size() > 0) {
				for (final NDataBean nDataBean : list) {
					TextView textView = new TextView(getActivity());
					textView.setText(nDataBean.getNtittle());
					textView.setSingleLine();
					textView.setEllipsize(TextUtils.TruncateAt.END);
					textView.setTextColor(Color.BLACK);
					textView.setTextSize(14);
					textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					textView.setGravity(Gravity.CENTER_VERTICAL);
					textView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int id = nDataBean.getNid();
							String title = nDataBean.getNtittle();
							String content = nDataBean.getNcontent();
							DetailFragment detailFragment = DetailFragment.newInstance(id, title, content, null, null);
							getManager().replace(detailFragment, "detailFragment");
						}
					});
					notice_text.addView(textView);
				}
				notice_text.setInAnimation(inAnimation());
				notice_text.setOutAnimation(outAnimation());
				notice_text.setAutoStart(true);
				notice_text.setFlipInterval(5000);
				notice_text.startFlipping();
			}
		}
	}

	@Override
	public int getContentViewId() {
		return R.layout.fragment_home;
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).setTitleVisibility(View.VISIBLE);
		((MainActivity) getActivity()).setTitleText("康源");
		((MainActivity) getActivity()).setBannerVisibility(View.VISIBLE);
		((MainActivity) getActivity()).setLeftImageResources(R.drawable.fragment_title_left_img);
		((MainActivity) getActivity()).setRightImageVisibility(View.VISIBLE);
		((MainActivity) getActivity()).setTopBannerVisibility(View.VISIBLE);
		((MainActivity) getActivity()).setLeftImageOnClick(((MainActivity) getActivity()).getLeftImageClick());
		((MainActivity) getActivity()).checkChangedHome();
		// Both carousels auto-advance every 5000 ms while the fragment is visible; onPause stops
		// them so they do not keep turning in the background.
		topViewPager.startTurning(5000);
		imageCycleView.startTurning(5000);
	}

	@Override
	public void onPause() {
		super.onPause();
		topViewPager.stopTurning();
		imageCycleView.stopTurning();
	}

	private Animation inAnimation() {
		// Starts one own height below the resting place and slides up into it, and fillAfter keeps
		// the view there once the 500 ms animation ends.
		Animation inAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inAnimation.setDuration(500);
		inAnimation.setFillAfter(true);
		return inAnimation;
	}

	private Animation outAnimation() {
		// Moves the outgoing view up by the parent's full height over 500 ms, so it leaves through
		// the top while the next view enters from below.
		Animation outAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f);
		outAnimation.setDuration(500);
		return outAnimation;
	}

	/**
	 * Binds a banner image URL to a centre-cropped ImageView; createView builds the view and
	 * UpdateUI loads the image for the page being shown.
	 */
	public class TopBannerHolder implements Holder<String> {
		private ImageView imageView;

		@Override
		public View createView(Context context) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			return imageView;
		}

		@Override
		public void UpdateUI(Context context, int position, String data) {
			ImageLoader.getInstance().displayImage(data, imageView, ImageLoadOptions.getOptions());
		}
	}

	/**
	 * Called with the HOME_BANNER_CODE payload; each string becomes a page through
	 * TopBannerHolder, with blur and focus dots centred as the indicator.
	 */
	public void initBannerListView(final ArrayList<String> list) {
		topViewPager.setPages(new CBViewHolderCreator<TopBannerHolder>() {
			@Override
			public TopBannerHolder createHolder() {
				return new TopBannerHolder();
			}
		}, list)
				.setPageIndicator(new int[]{R.drawable.cicle_banner_dian_blur, R.drawable.cicle_banner_dian_focus})
				.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);

	}

	public void initNewsListView(final ArrayList<News> imageDescList) {
		imageCycleView.setPages(new CBViewHolderCreator<HomeNewsHolder>() {
			@Override
			public HomeNewsHolder createHolder() {
				return new HomeNewsHolder();
			}
		}, imageDescList)
				.setPageIndicator(new int[]{R.drawable.cicle_banner_dian_blur, R.drawable.cicle_banner_dian_focus})
				.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);

		// Each selected page updates the caption and rebinds the caption's click to the news at
		// that page position.
		imageCycleView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(final int position) {
				new_text.setText("●　" + imageDescList.get(position).getNewTitle());
				new_text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						News news = imageDescList.get(position);
						int id = news.getNewId();
						String title = news.getNewTitle();
						String content = news.getNewContent();
						DetailFragment detailFragment = DetailFragment.newInstance(id, title, content, null, null);
						getManager().replace(detailFragment, "detailFragment");
					}
				});
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Sets the caption for the page that is already showing, since no page change has happened
		// yet; a null or empty list leaves the caption as it was.
		if (imageDescList != null && !imageDescList.isEmpty()) {
			new_text.setText("●　" + imageDescList.get(imageCycleView.getCurrentItem()).getNewTitle());
		}
	}

	@Override
	public void onBackResume(int code, Bundle data) {
		super.onBackResume(code, data);
		// Code 0 opens the same page that grid case 2 shows to a logged-in user.
		if (code == 0){
			DetailFragment detailFragment =DetailFragment.newInstance("https://www.insurance-portal.example/mobile",2,true);
			getManager().replace(detailFragment,"DetailFragment");
		}
	}

	public class HomeNewsHolder implements Holder<News> {
		private ImageView imageView;

		@Override
		public View createView(Context context) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			return imageView;
		}

		@Override
		public void UpdateUI(Context context, int position, final News data) {
			// The listener is reset on every bind, so a reused view opens the news it currently
			// shows rather than the news from an earlier bind.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = data.getNewId();
					String title = data.getNewTitle();
					String content = data.getNewContent();
					DetailFragment detailFragment = DetailFragment.newInstance(id, title, content, null, null);
					getManager().replace(detailFragment, "detailFragment");
				}
			});
			ImageLoader.getInstance().displayImage(data.getNewPic(), imageView, ImageLoadOptions.getOptions());
		}
	}
}
