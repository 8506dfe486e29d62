/*
 * Shows an about screen with three tabs: two text tabs rendered through a local HTML page in a web
 * view, and a timeline tab built from a list of items. Results arrive asynchronously in
 * excuteFinish, keyed by a result code in the first argument. Text results are cached in DbHelper
 * when fresh and read back from that cache when the fetch returns null, with currentType choosing
 * the cache key. Timeline items each inflate one row into aboutLl, alternating sides, and each
 * row's detail image opens a DetailFragment for that item.
 */
package com.ralnevan.app.fragment;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellalor.fragment.DFragment;
import com.ralnevan.app.R;
import com.ralnevan.app.activity.MainActivity;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.beans.NDataBean;
import com.ralnevan.app.core.AboutCore;
import com.ralnevan.app.db.DbHelper;
import com.ralnevan.app.interf.IAsyncExcuter;
import com.ralnevan.app.util.StringTools;
import com.ralnevan.app.widget.AppWebView;

import java.util.ArrayList;
import java.util.List;

public class AboutFragment extends BaseFragment<AboutCore> implements
		View.OnClickListener, IAsyncExcuter {

	ScrollView scrollView;
	LinearLayout aboutLl;
	TextView title;
	ImageView back;
	TextView companyProfile;
	TextView companyCulture;
	TextView developmentDoc;
	AppWebView webview;

	ImageView leftImg;
	ImageView rightImg;
	TextView leftYear;
	TextView rightYear;
	TextView leftDetail;
	TextView rightDetail;
	TextView leftLine;
	TextView rightLine;
	ImageView leftDetailImg;
	ImageView rightDetailImg;

	LinearLayout ll;

	/**
	 * Holds the timeline list from the latest result or from the "about_doc" cache, and is
	 * replaced on every timeline result.
	 */
	List<NDataBean> nDataBeans = null;

	boolean type = true;
	/**
	 * True while the profile tab is selected and false for the culture tab; excuteFinish reads it
	 * to pick which cache entry to write or read.
	 */
	boolean currentType = true;

	@Override
	public int getContentViewId() {
		return R.layout.fragment_about;
	}

	@Override
	public void initView() {
		webview = (AppWebView) findViewById(R.id.webview);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		ll = (LinearLayout) findViewById(R.id.ll);
		aboutLl = (LinearLayout) findViewById(R.id.about_ll);
		companyProfile = (TextView) findViewById(R.id.company_profile);
		companyCulture = (TextView) findViewById(R.id.company_culture);
		developmentDoc = (TextView) findViewById(R.id.development_doc);
		title = (TextView) findViewById(R.id.title);
		back = (ImageView) findViewById(R.id.back);
		webview.setWebChromeClient(new WebChromeClient());
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl("file:///android_asset/introduction2.html");
		// Fetches item 1, the same id the profile tab requests, while currentType is still true,
		// so its result is cached under "about_profile".
		mCore.getNews(1);
		webview.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.GONE);
		aboutLl.setVisibility(View.GONE);
	}

	@Override
	public void initData() {
		title.setText("关于康源");

	}

	@Override
	public void initListener() {
		back.setOnClickListener(this);
		companyProfile.setOnClickListener(this);
		companyCulture.setOnClickListener(this);
		developmentDoc.setOnClickListener(this);
	}

	@Override
	public AboutCore initCore() {
		return new AboutCore(getActivity(), this);
	}

	@Override
	public void excuteFinish(Object... objs) {
		// objs[0] is the result code and objs[1] the payload: a single NDataBean for text results
		// and a list for timeline results.
		if (AboutCore.COMPANY_CODE == (Integer) objs[0]) {
			NDataBean nDataBean = (NDataBean) objs[1];
			// A null payload means no fresh data, so the cached copy is used instead; if nothing
			// was ever cached the web view is left as it is.
			if (nDataBean == null) {
				if (currentType) {
					nDataBean = DbHelper.getInstance(getActivity()).getObject(
							"about_profile", NDataBean.class);
				} else {
					nDataBean = DbHelper.getInstance(getActivity()).getObject(
							"about_calture", NDataBean.class);
				}
				if (nDataBean == null) {
					return;
				}
			} else {
				// Fresh data overwrites the cache entry of whichever tab is current when the
				// result arrives.
				if (currentType) {
					mCore.addProfileToDB(nDataBean);
				} else {
					mCore.addCultureToDB(nDataBean);
				}
			}
			// The text is passed through StringTools.replaceEnter and then escaped so it can sit
			// inside the single-quoted argument of the page's showCoctent function.
			String str = nDataBean.getNcontent();
			str = StringTools.replaceEnter(str);
			webview.loadUrl("javascript:showCoctent('" + DetailFragment.escapeJs(str) + "')");
			webview.setVisibility(View.VISIBLE);
		} else if (AboutCore.DEVELOPMENT_DOC_CODE == (Integer) objs[0]) {
			// Rows from an earlier timeline result are cleared first, so tapping the tab again
			// does not duplicate them.
			aboutLl.removeAllViews();
			scrollView.setVisibility(View.VISIBLE);
			nDataBeans = (List<NDataBean>) objs[1];
			// A null or empty list falls back to the cached list; if that is also empty, the
			// scroll view stays shown with no rows.
			if (nDataBeans == null || nDataBeans.size() <= 0) {

				nDataBeans = DbHelper.getInstance(getActivity()).get(
						"about_doc", ArrayList.class);
			}
			if (nDataBeans == null || nDataBeans.size() <= 0) {
				return;
			}

			int i = 0;
			// The row widget fields are reassigned for each row, so after the loop they refer only
			// to the last row's views.
			for (final NDataBean nDataBean : nDataBeans) {
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.about_doc_item, ll, false);
				leftImg = (ImageView) view.findViewById(R.id.item_left_img);
				rightImg = (ImageView) view.findViewById(R.id.item_right_img);
				leftYear = (TextView) view.findViewById(R.id.item_left_year);
				rightYear = (TextView) view.findViewById(R.id.item_right_year);
				leftDetail = (TextView) view
						.findViewById(R.id.item_left_detail);
				rightDetail = (TextView) view
						.findViewById(R.id.item_right_detail);
				leftLine = (TextView) view
						.findViewById(R.id.item_left_horizontal_line);
				rightLine = (TextView) view
						.findViewById(R.id.item_right_horizontal_line);
				leftDetailImg = (ImageView) view
						.findViewById(R.id.left_detail_img);
				rightDetailImg = (ImageView) view
						.findViewById(R.id.right_detail_img);
				// Copied into finals so each click listener opens the detail of its own row.
				final int id = nDataBean.getNid();
				final String title = nDataBean.getNtittle();
				final String content = nDataBean.getNcontent();
				// i = 0 gives n = 1, putting the text on the right and the title on the left; i =
				// 1 gives n = 0, which swaps the sides, so rows alternate.
				int n = (i + 1) % 2;
				if (n == 0) {
					leftDetail.setText("\t\t" + content);
					rightDetail.setVisibility(View.GONE);
					leftYear.setVisibility(View.GONE);
					rightYear.setText(title);
					rightLine.setVisibility(View.GONE);
					leftLine.setVisibility(View.VISIBLE);
					rightDetailImg.setVisibility(View.GONE);
					leftDetailImg.setVisibility(View.VISIBLE);
					leftDetailImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DFragment fragment = DetailFragment.newInstance(
									id, title, content, null, null);
							getManager().replace(fragment, "detailFragment");
						}
					});
				} else {
					rightDetail.setText("\t\t" + content);
					leftDetail.setVisibility(View.GONE);
					rightYear.setVisibility(View.GONE);
					leftYear.setText(title);
					rightLine.setVisibility(View.VISIBLE);
					leftLine.setVisibility(View.GONE);
					rightDetailImg.setVisibility(View.VISIBLE);
					leftDetailImg.setVisibility(View.GONE);
					rightDetailImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DFragment fragment = DetailFragment.newInstance(
									id, title, content, null, null);
							getManager().replace(fragment, "detailFragment");
						}
					});
				}
				// Picks one of six decorative images by position, cycling every six rows and
				// alternating sides: i = 0 gives case 1 (left, item0), i = 5 gives case 0 (right,
				// item5), and i = 6 starts again at case 1.
				int modNum = (i + 1) % 6;

				switch (modNum) {
				case 0:
					rightImg.setImageResource(R.drawable.about_doc_item5);
					leftImg.setVisibility(View.GONE);
					break;

				case 1:
					leftImg.setImageResource(R.drawable.about_doc_item0);
					rightImg.setVisibility(View.GONE);
					break;

				case 2:
					rightImg.setImageResource(R.drawable.about_doc_item1);
					leftImg.setVisibility(View.GONE);
					break;

				case 3:
					leftImg.setImageResource(R.drawable.about_doc_item2);
					rightImg.setVisibility(View.GONE);
					break;

				case 4:
					rightImg.setImageResource(R.drawable.about_doc_item3);
					leftImg.setVisibility(View.GONE);
					break;

				case 5:
					leftImg.setImageResource(R.drawable.about_doc_item4);
					rightImg.setVisibility(View.GONE);
					break;
				}

				i++;
				// The row was inflated against ll only to get layout params; it is attached to
				// aboutLl here.
				aboutLl.addView(view);
			}
			aboutLl.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab switch recolors all three labels so that only the selected one uses the
		// highlight color.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.company_profile:
			// currentType is set before getNews so the asynchronous result is cached under the
			// matching key.
			currentType = true;
			scrollView.setVisibility(View.GONE);
			aboutLl.setVisibility(View.GONE);
			webview.setVisibility(View.VISIBLE);
			companyProfile.setTextColor(getResources().getColor(
					R.color.data_fragment_text));
			companyCulture.setTextColor(Color.BLACK);
			developmentDoc.setTextColor(Color.BLACK);
			mCore.getNews(1);
			break;
		case R.id.company_culture:
			currentType = false;
			scrollView.setVisibility(View.GONE);
			aboutLl.setVisibility(View.GONE);
			webview.setVisibility(View.VISIBLE);
			companyProfile.setTextColor(Color.BLACK);
			companyCulture.setTextColor(getResources().getColor(
					R.color.data_fragment_text));
			developmentDoc.setTextColor(Color.BLACK);
			// Item 14 backs the culture tab; its result is cached under "about_calture".
			mCore.getNews(14);
			break;
		case R.id.development_doc:
			// Only the web view is hidden here; excuteFinish shows the scroll view and the rows
			// once the list arrives.
			webview.setVisibility(View.GONE);
			companyProfile.setTextColor(Color.BLACK);
			companyCulture.setTextColor(Color.BLACK);
			developmentDoc.setTextColor(getResources().getColor(
					R.color.data_fragment_text));
			mCore.getNewsList();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		// Hides both banners of the host each time this screen becomes visible; the cast assumes
		// the host is MainActivity.
		super.onResume();
		((MainActivity) getActivity()).setBannerVisibility(View.GONE);
		((MainActivity) getActivity()).setTopBannerVisibility(View.GONE);
	}
}
