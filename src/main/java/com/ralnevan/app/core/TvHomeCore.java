/*
 * Posts the two TV home requests, GetBanner and GetNewsList, each with the same paging parameters
 * and its own request code so replies can be told apart in onCallBack, which only returns early on
 * an empty body. A set of private helpers writes home data into DbHelper under fixed keys, each on
 * a ThreadManager worker so the calling thread never waits on storage.
 */
package com.ralnevan.app.core;

import android.content.Context;

import com.ralnevan.app.base.BaseCore;
import com.ralnevan.app.beans.NDataBean;
import com.ralnevan.app.beans.News;
import com.ralnevan.app.db.DbHelper;
import com.ralnevan.app.interf.IAsyncExcuter;
import com.ralnevan.app.interf.INetCallBack;
import com.ralnevan.app.net.HttpCollect;
import com.ralnevan.app.thread.ThreadManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TvHomeCore extends BaseCore implements INetCallBack {

	/**
	 * Codes sent with each post and returned in onCallBack to tell a banner reply from a list
	 * reply.
	 */
	public static final int TV_HOME_BANNER_CODE = 1;
	public static final int TV_HOME_ITEM_CODE = 2;

	private String TV_HOME_BANNER_URL = "GetBanner";
	private String TV_HOME_ITEM_URL = "GetNewsList";


	public TvHomeCore(Context context) {
		super(context);

	}

	public TvHomeCore(Context context, IAsyncExcuter mAsyncExcuter) {
		super(context, mAsyncExcuter);

	}
	public static final int HOME_NEWS_LIST2 = 0x00006;

	@Override
	public void onCallBack(String responseStr, int code) {
		// An empty body ends handling at once.
		if (responseStr.isEmpty())
			return;
	}

	@Override
	public void onCallError(Throwable error, int code, String msg) {

	}

	/**
	 * 获取TV主页信息前3条
	 */
	public void postTvHomeTopNewsList() {
		// Both requests send i=5, num=3 and page=1, so each asks for the first page of three
		// entries.
		Map<String, String> homeNewsListMap = new HashMap<String, String>();
		homeNewsListMap.put("i", "5");
		homeNewsListMap.put("num", "3");
		homeNewsListMap.put("page", "1");
		HttpCollect httpCollect = new HttpCollect(getContext(), TV_HOME_BANNER_URL, TV_HOME_BANNER_CODE, homeNewsListMap, this);
		httpCollect.post();
	}

	/**
	 * 获取TV主页条目信息
	 */

	public void postTvHomeItemList() {
		Map<String, String> homeNewsListMap = new HashMap<String, String>();
		homeNewsListMap.put("i", "5");
		homeNewsListMap.put("num", "3");
		homeNewsListMap.put("page", "1");
		HttpCollect httpCollect = new HttpCollect(getContext(), TV_HOME_ITEM_URL, TV_HOME_ITEM_CODE, homeNewsListMap, this);
		httpCollect.post();
	}


	/**
	 * @param topList 首页图片
	 */
	private void addHomeBannerDataToDB(final List<String> topList) {
		// The write runs later on a worker thread, so it stores topList as it is when the task
		// runs, not as it was when this method was called.
		ThreadManager.getInstance().excute(new Runnable() {
			@Override
			public void run() {
				DbHelper dbHelper = DbHelper.getInstance(getContext());
				// Each helper writes under its own fixed key, home_top_banner here, so readers
				// must use the same string.
				dbHelper.put("home_top_banner", topList);
			}
		});
	}

	/**
	 * 主页数据存入数据库
	 * @param newsList
	 */
	private void addHomeNewsDataToDB(final List<News> newsList) {
		ThreadManager.getInstance().excute(new Runnable() {
			@Override
			public void run() {
				DbHelper dbHelper = DbHelper.getInstance(getContext());
				dbHelper.put("home_new_list", newsList);
			}
		});

	}

	private void addHomeProductDataToDB(final News hotProduct) {
		ThreadManager.getInstance().excute(new Runnable() {
			@Override
			public void run() {
				DbHelper dbHelper = DbHelper.getInstance(getContext());
				dbHelper.put("home_hot_PRODUCT", hotProduct);
			}
		});
	}

	private void addHomeNoticeDataToDB(final List<NDataBean> nDataBeans) {
		ThreadManager.getInstance().excute(new Runnable() {
			@Override
			public void run() {
				DbHelper dbHelper = DbHelper.getInstance(getContext());
				dbHelper.put("home_notice", nDataBeans);
			}
		});

	}

	private void addDirectotDataToDB(final NDataBean nDataBean) {
		ThreadManager.getInstance().excute(new Runnable() {
			public void run() {
				DbHelper dbHelper = DbHelper.getInstance(getContext());
				dbHelper.put("director_data", nDataBean);
			}
		});

	}
}
