/*
 * Tests the TV library from the home grid's entry through its home page and video search. Each
 * test begins with TvTests.reset, so the app's singletons and search history start empty. back()
 * sends the back key to the activity and then runs the looper. search() and results() submit a
 * word, check the results page and the word's storage, and then return to the search page.
 * history() reads the kept words back from the chips in their shown order.
 */
package com.ralnevan.app.activity;

import static com.ralnevan.app.TvTests.later;
import static com.ralnevan.app.TvTests.page;
import static com.ralnevan.app.TvTests.row;
import static com.ralnevan.app.TvTests.text;
import static com.ralnevan.app.TvTests.top;
import static com.ralnevan.app.TvTests.view;
import static com.ralnevan.app.TvTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralnevan.app.R;
import com.ralnevan.app.TvTests;
import com.ralnevan.app.beans.VideoBean;
import com.ralnevan.app.db.DbHelper;
import com.ralnevan.app.widget.TopBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** TV library: entry from the home grid, the TV home page, video search. */
@RunWith(RobolectricTestRunner.class)
public class TvLibraryTest {

	@Before
	public void setUp() throws Exception {
		TvTests.reset();
	}

	private static void back(TvPlayLibraryActivity a) {
		// Calls onKeyDown directly rather than dispatching the key; later(20) lets the fragment
		// change finish.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		later(20);
	}

	private static String started(android.app.Activity from) {
		// Takes the next started Intent off the queue, so each call sees a different one.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void homeGridTvItemShowsTheIntroOnceThenTheLibraryWhoseTabsAndBackKeyWork() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.fragment_home_gridView);
		// A freshly built view for position 7, with 7 passed as both the position and the id.
		grid.performItemClick(grid.getAdapter().getView(7, null, grid), 7, 7);
		Intent intro = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoSurfaceActivity.class.getName(), intro.getComponent().getClassName());
		VideoSurfaceActivity surface = Robolectric.buildActivity(VideoSurfaceActivity.class, intro).setup().get();
		// The intro activity starts the library only after its delayed work is due, so the clock
		// is moved on 3 s before the check.
		later(3000);
		assertEquals(TvPlayLibraryActivity.class.getName(), started(surface));
		assertTrue(surface.isFinishing());
		// The same item clicked a second time starts the library directly, without the intro.
		grid.performItemClick(grid.getAdapter().getView(7, null, grid), 7, 7);
		Intent direct = shadowOf(main).getNextStartedActivity();
		assertEquals(TvPlayLibraryActivity.class.getName(), direct.getComponent().getClassName());

		ActivityController<TvPlayLibraryActivity> c = Robolectric.buildActivity(TvPlayLibraryActivity.class, direct).setup();
		TvPlayLibraryActivity tv = c.get();
		later(20);
		// The library opens with the home tab checked.
		assertTrue(((RadioButton) tv.findViewById(R.id.tv_fragment_home)).isChecked());
		text(top(tv), "TV播库");
		tv.findViewById(R.id.tv_fragment_my).performClick();
		text(top(tv), "个人中心");
		// back from a tab returns to the home tab; back on the home page leaves the library
		back(tv);
		assertTrue(((RadioButton) tv.findViewById(R.id.tv_fragment_home)).isChecked());
		text(top(tv), "TV播库");
		assertFalse(tv.isFinishing());
		back(tv);
		assertTrue(tv.isFinishing());
	}

	// a short screen that shows one row of the grid at a time
	@Test
	@Config(qualifiers = "w320dp-h220dp")
	public void homeShowsBannerAndCategoriesWithBadgesThatOpenTheirListPages() throws Exception {
		TvPlayLibraryActivity tv = TvTests.library().get();
		RecyclerView grid = view(tv, R.id.tv_recyclerview);
		// Seven items: row 0 holds the banner and rows 1 to 6 are the categories, so names and
		// badges are indexed with i - 1.
		waitFor("categories", () -> grid.getAdapter().getItemCount() == 7);
		String[] names = { "养生讲堂", "营养课堂", "健身运动", "中医知识", "公益活动", "企业风采" };
		// 0 means the row shows no badge; any other value is the drawable the badge must be built
		// from.
		int[] badges = { R.drawable.hot, R.drawable.new_lable, 0, 0, R.drawable.new_lable, 0 };
		// no cached rows, as with a list longer than the screen: rows scrolled back to are rebound
		grid.setItemViewCacheSize(0);
		grid.getLayoutManager().setItemPrefetchEnabled(false);
		// The order jumps back and forth, so rows are bound again to different categories; a badge
		// left visible from an earlier binding would fail the check.
		for (int i : new int[] { 1, 2, 6, 3, 4, 1, 5, 2 }) {
			View item = row(grid, i);
			assertEquals(names[i - 1], ((TextView) item.findViewById(R.id.tv_home_item_title)).getText().toString());
			View badge = item.findViewById(R.id.tv_home_item_hot);
			assertEquals("badge of " + names[i - 1], badges[i - 1] != 0, badge.getVisibility() == View.VISIBLE);
			if (badges[i - 1] != 0) {
				// getCreatedFromResId tells which resource the badge's drawable came from.
				assertEquals(badges[i - 1], shadowOf(((ImageView) badge).getDrawable()).getCreatedFromResId());
			}
		}
		// Row 2 is the second category, so its list page is loaded with video_cate_id=2.
		row(grid, 2).performClick();
		WebView web = view(tv, R.id.tv_play_webview);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/tvplayer/site/tv-list?video_cate_id=2"));

		back(tv);
		// The banner lives in row 0; its first page opens category 1's list page with
		// from_center=1.
		TvTests.tapBanner(row(grid, 0));
		web = view(tv, R.id.tv_play_webview);
		// The URL doubles as the failure message, so a mismatch shows what was loaded.
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("/web/list?video_cate_id=1&from_center=1"));
	}

	private static void search(TvPlayLibraryActivity tv, String key) {
		((EditText) view(tv, R.id.tv_frgment_search_edit)).setText(key);
		// The right-hand image submits whatever the edit text holds.
		view(tv, R.id.tv_fragment_right_img).performClick();
	}

	/**
	 * Joins the chips' texts with spaces in layout order: two chips give "太极 养生", and none give
	 * "".
	 */
	private static String history(TvPlayLibraryActivity tv) {
		ViewGroup layout = view(tv, R.id.tv_home_search_history_layout);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < layout.getChildCount(); i++) {
			b.append(((TextView) layout.getChildAt(i).findViewById(R.id.tv_search_history_tv)).getText()).append(' ');
		}
		return b.toString().trim();
	}

	private static void results(TvPlayLibraryActivity tv, String key, String count) throws Exception {
		// The title carries the count; the result grid must hold that many items and the second
		// grid must not be empty.
		waitFor("results", () -> ("搜索结果(" + count + ")").equals(((TextView) view(tv, R.id.tv_search_result_text)).getText().toString()));
		assertEquals(Integer.parseInt(count), ((GridView) view(tv, R.id.tv_search_result_gridview)).getAdapter().getCount());
		assertTrue(((GridView) view(tv, R.id.tv_search_love_gridview)).getAdapter().getCount() > 0);
		// the search page lists the kept words when it shows again: the word is kept (on a worker thread) first
		waitFor("kept", () -> {
			// Keys share the "tv_home_search_histroy:" prefix, and the last one must hold the word
			// just searched.
			String[] keys = DbHelper.getInstance(tv).findKeys("tv_home_search_histroy:");
			return keys.length > 0 && key.equals(DbHelper.getInstance(tv).get(keys[keys.length - 1]));
		});
		((TopBar) view(tv, R.id.tv_search_result_topbar)).getBackView().performClick();
		later(20);
	}

	@Test
	public void searchShowsHotVideosResultsAndAHistoryNewestFirstWithoutDoubles() throws Exception {
		TvPlayLibraryActivity tv = TvTests.library().get();
		view(tv, R.id.tv_fragment_right_view).performClick();
		GridView hot = view(tv, R.id.tv_search_hotvideo_gridview);
		// The hot grid fills from the server with ten videos.
		waitFor("hot videos", () -> hot.getAdapter().getCount() == 10);
		assertEquals("八段锦跟练", ((VideoBean) hot.getAdapter().getItem(0)).getName());
		// The clear row stays hidden while nothing is kept.
		assertEquals(View.GONE, view(tv, R.id.tv_search_clear_layout).getVisibility());
		hot.getAdapter().getView(0, null, hot).performClick();
		later(20);
		// The URL the player loaded is fetched from the server, and the page must name the tapped
		// video.
		assertTrue(page(shadowOf((WebView) view(tv, R.id.tv_play_webview)).getLastLoadedUrl()).contains("八段锦跟练"));
		tv.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		later(20);

		search(tv, "   ");
		// A whitespace-only word opens no results, so the hot grid is still the same view object.
		assertEquals(hot, view(tv, R.id.tv_search_hotvideo_gridview));
		search(tv, "养生");
		results(tv, "养生", "1");
		waitFor("history", () -> "养生".equals(history(tv)));
		search(tv, "太极");
		results(tv, "太极", "1");
		// The newest word comes first.
		waitFor("history", () -> "太极 养生".equals(history(tv)));
		search(tv, "养生");
		results(tv, "养生", "1");
		// Searching a kept word again moves it to the front without adding a second entry, so only
		// two keys are stored.
		waitFor("history", () -> "养生 太极".equals(history(tv)));
		assertEquals(2, DbHelper.getInstance(tv).findKeys("tv_home_search_histroy:").length);

		((View) text(view(tv, R.id.tv_home_search_history_layout), "太极").getParent()).performClick();
		// A search started from a chip leaves the kept order as it was, as the check after
		// returning shows.
		waitFor("results", () -> "搜索结果(1)".equals(((TextView) view(tv, R.id.tv_search_result_text)).getText().toString()));
		((TopBar) view(tv, R.id.tv_search_result_topbar)).getBackView().performClick();
		later(20);
		assertEquals("养生 太极", history(tv));

		// Clearing empties both the chips and the stored keys.
		view(tv, R.id.tv_home_search_clear).performClick();
		assertEquals("", history(tv));
		assertEquals(0, DbHelper.getInstance(tv).findKeys("tv_home_search_histroy:").length);
	}
}
