/*
 * Reads a string array from the starting intent and, when it is present, hands it with the pager
 * and the dot row to AdViewpagerUtil, which builds the pages.
 */
package com.ralnevan.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.ralnevan.app.R;
import com.ralnevan.app.util.AdViewpagerUtil;

/**
 * 期刊详情: the "urls" extra, one page picture each, as swipeable pages with dots.
 */
public class PeridicalDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_peridical_detail);
		ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
		LinearLayout lydots = (LinearLayout) findViewById(R.id.ly_dots);
		String[] urls = getIntent().getStringArrayExtra("urls");
		// Without the extra the pager stays empty and no error is shown.
		if (urls != null) {
			new AdViewpagerUtil(this, viewpager, lydots, 8, 4, urls).initVps();
		}
	}
}
