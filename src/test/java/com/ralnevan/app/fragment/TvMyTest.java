/*
 * Tests the TV library's My page and play history page, for a guest whose history is kept in
 * DbHelper under the LOCAL key prefix and for a logged-in user whose history is read from the test
 * server. Records are saved through TvPlayHistoryCore and counted by their keys; pages are opened
 * by clicking views and left with a simulated Back key, each step followed by later(20) so queued
 * UI work runs. Steps within each test depend on their order: the guest's local record is saved
 * before login and is then expected on the server.
 */
package com.ralnevan.app.fragment;

import static com.ralnevan.app.TvTests.MOBILE;
import static com.ralnevan.app.TvTests.PASSWORD;
import static com.ralnevan.app.TvTests.later;
import static com.ralnevan.app.TvTests.page;
import static com.ralnevan.app.TvTests.row;
import static com.ralnevan.app.TvTests.serverHistory;
import static com.ralnevan.app.TvTests.text;
import static com.ralnevan.app.TvTests.top;
import static com.ralnevan.app.TvTests.video;
import static com.ralnevan.app.TvTests.view;
import static com.ralnevan.app.TvTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnevan.app.R;
import com.ralnevan.app.TvTests;
import com.ralnevan.app.activity.TvPlayLibraryActivity;
import com.ralnevan.app.beans.QJUserEntity;
import com.ralnevan.app.beans.VideoBean;
import com.ralnevan.app.core.TvPlayHistoryCore;
import com.ralnevan.app.db.DbHelper;
import com.ralnevan.app.widget.TopBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** TV library: the My page and the play history page. */
@RunWith(RobolectricTestRunner.class)
public class TvMyTest {
	/**
	 * Key prefix of local play history; findKeys on it counts the guest's records.
	 */
	private static final String LOCAL = "tv_video_play_histroy:";

	@Before
	public void setUp() throws Exception {
		TvTests.reset();
	}

	private static void back(TvPlayLibraryActivity tv) {
		// Sends Back through the activity's onKeyDown as the hardware key would, then lets pending
		// UI work run.
		tv.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		later(20);
	}

	private static void saveLocally(TvPlayLibraryActivity tv, VideoBean v) throws Exception {
		// The save completes in the background, so the count is taken first and the wait ends once
		// one more key exists; the 2 ms sleep puts successive saves in different milliseconds.
		int before = DbHelper.getInstance(tv).findKeys(LOCAL).length;
		new TvPlayHistoryCore().savePlayHistory(tv, v);
		waitFor("saved", () -> DbHelper.getInstance(tv).findKeys(LOCAL).length == before + 1);
		Thread.sleep(2);
	}

	private static String webUrl(TvPlayLibraryActivity tv) {
		return shadowOf((WebView) view(tv, R.id.tv_play_webview)).getLastLoadedUrl();
	}

	@Test
	public void myPageLogsInShowsRecentHistoryAndOpensCollectionDownloadsAndClearsTheCache() throws Exception {
		TvPlayLibraryActivity tv = TvTests.library().get();
		saveLocally(tv, video("3", "饮食中的蛋白质"));
		// A 2 KB file in the cache directory gives the size text something to show and the clear
		// step something to delete.
		FileOutputStream out = new FileOutputStream(new File(tv.getCacheDir(), "picture.tmp"));
		out.write(new byte[2048]);
		out.close();
		tv.findViewById(R.id.tv_fragment_my).performClick();
		later(20);
		text(top(tv), "您尚未登录");
		TextView cache = view(tv, R.id.tv_my_fragment_cache_text);
		// The size text is digits and dots followed by KB or MB; the failure message shows the
		// actual text.
		assertTrue(cache.getText().toString(), cache.getText().toString().matches("[0-9.]+(K|M)B"));
		RecyclerView recent = view(tv, R.id.tv_play_history_recyclerview);
		waitFor("recent", () -> recent.getAdapter().getItemCount() == 1);
		text(row(recent, 0), "饮食中的蛋白质");
		row(recent, 0).performClick();
		// A recent row loads the video's web URL with &from_center=1 appended, and the page served
		// there names the video.
		assertEquals(video("3", "").getWebUrl() + "&from_center=1", webUrl(tv));
		assertTrue(page(webUrl(tv)).contains("饮食中的蛋白质"));
		back(tv);

		// For a guest the downloads entry opens the login page instead; Back returns to the My
		// page.
		view(tv, R.id.tv_my_fragment_download_view).performClick();
		assertTrue(view(tv, R.id.login_username) != null);
		back(tv);
		view(tv, R.id.login_btn).performClick();
		((EditText) view(tv, R.id.login_username)).setText(MOBILE);
		((EditText) view(tv, R.id.login_password)).setText(PASSWORD);
		view(tv, R.id.login_btn).performClick();
		// Login is done when the activity is still running and the name view shows the masked
		// number 138****0000.
		waitFor("the user shown", () -> !tv.isFinishing() && "138****0000".equals(((TextView) view(tv, R.id.user_name)).getText().toString()));
		assertEquals(View.GONE, view(tv, R.id.login_btn).getVisibility());
		QJUserEntity user = com.ralnevan.app.util.PreferenceManager.getInstance().getUser();

		// a user's recent row comes from the server, which has the guest's record since the login
		waitFor("uploaded", () -> TvTests.newest(tv, user.getId()).startsWith("3"));
		// Switching to home and back reloads the My page, so its recent list is fetched for the
		// user.
		tv.findViewById(R.id.tv_fragment_home).performClick();
		tv.findViewById(R.id.tv_fragment_my).performClick();
		later(20);
		RecyclerView mine = view(tv, R.id.tv_play_history_recyclerview);
		// The expected row count is what the server holds for the user, read directly.
		int count = serverHistory(tv, user.getId()).size();
		waitFor("recent of the user", () -> mine.getAdapter().getItemCount() == count);
		text(row(mine, 0), "饮食中的蛋白质");
		row(mine, 0).performClick();
		assertTrue(page(webUrl(tv)).contains("饮食中的蛋白质"));
		back(tv);

		view(tv, R.id.tv_my_fragment_collect_view).performClick();
		// Collection loads the tv-collect page for the user's id.
		assertTrue(webUrl(tv).endsWith("/tvplayer/site/tv-collect?user_id=" + user.getId()));
		back(tv);
		view(tv, R.id.tv_my_fragment_download_view).performClick();
		assertEquals("我的下载", ((TopBar) view(tv, R.id.tv_my_download_topbar)).getTitleView().getText().toString());
		back(tv);

		view(tv, R.id.tv_fragment_clean_cache_view).performClick();
		// Clearing shows a dialog that is gone a second later; then the size text is empty and the
		// cache directory is empty.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		later(1000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", ((TextView) view(tv, R.id.tv_my_fragment_cache_text)).getText().toString());
		assertEquals(0, tv.getCacheDir().list().length);
	}

	/**
	 * Puts the list in edit mode: the right text switches labels and the bottom bar with
	 * select-all and delete appears.
	 */
	private static void edit(TvPlayLibraryActivity tv) {
		TopBar bar = view(tv, R.id.tv_my_download_topbar);
		assertEquals("编辑", bar.getRightText().getText().toString());
		bar.getRightText().performClick();
		assertEquals("取消", bar.getRightText().getText().toString());
		assertEquals(View.VISIBLE, view(tv, R.id.tv_my_download_bottom_view).getVisibility());
	}

	@Test
	public void playHistoryPageListsEditsAndDeletesLocallyForAGuestAndOnTheServerForAUser() throws Exception {
		TvPlayLibraryActivity tv = TvTests.library().get();
		saveLocally(tv, video("3", "饮食中的蛋白质"));
		saveLocally(tv, video("5", "山区学校送温暖"));
		tv.findViewById(R.id.tv_fragment_my).performClick();
		view(tv, R.id.tv_my_fragment_history_view).performClick();
		later(20);
		// For a guest the login prompt layout is visible above the list of local records.
		assertEquals(View.VISIBLE, view(tv, R.id.tv_download_login_layout).getVisibility());
		RecyclerView list = view(tv, R.id.tv_download_recyclerview);
		waitFor("local history", () -> list.getAdapter().getItemCount() == 2);
		text(row(list, 0), "饮食中的蛋白质");
		edit(tv);
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.tv_download_checked_view).getVisibility());
		view(tv, R.id.tv_my_download_selectall_tex).performClick();
		text(top(tv), "全不选");
		view(tv, R.id.tv_my_download_delete_tex).performClick();
		later(20);
		assertEquals(0, list.getAdapter().getItemCount());
		assertEquals(View.VISIBLE, view(tv, R.id.default_nodata_layout).getVisibility());
		text(top(tv), "您暂无播放记录~");
		// Deleting all removes every key under LOCAL, not only the rows.
		assertEquals(0, DbHelper.getInstance(tv).findKeys(LOCAL).length);
		((TopBar) view(tv, R.id.tv_my_download_topbar)).getBackView().performClick();
		later(20);
		text(top(tv), "个人中心");

		// a user's history is the server's; deleting removes it there and from the local records
		saveLocally(tv, video("9", "太极拳入门"));
		QJUserEntity user = TvTests.login(tv);
		// Saving again once logged in sends the record to the server; the wait checks the newest
		// server entry is video 9.
		new TvPlayHistoryCore().savePlayHistory(tv, video("9", "太极拳入门"));
		waitFor("on the server", () -> TvTests.newest(tv, user.getId()).startsWith("9"));
		List<VideoBean> before = serverHistory(tv, user.getId());
		view(tv, R.id.tv_my_fragment_history_view).performClick();
		later(20);
		assertEquals(View.GONE, view(tv, R.id.tv_download_login_layout).getVisibility());
		RecyclerView remote = view(tv, R.id.tv_download_recyclerview);
		waitFor("server history", () -> remote.getAdapter().getItemCount() == before.size());
		text(row(remote, 0), "太极拳入门");
		edit(tv);
		row(remote, 0).findViewById(R.id.tv_download_checked_view).performClick();
		view(tv, R.id.tv_my_download_delete_tex).performClick();
		// The row leaves the list at once, while the local record and the server entry are removed
		// in the background and waited for.
		assertEquals(before.size() - 1, remote.getAdapter().getItemCount());
		waitFor("deleted locally", () -> DbHelper.getInstance(tv).findKeys(LOCAL).length == 0);
		for (VideoBean v : serverHistory(tv, user.getId())) {
			assertFalse(v.getVideoId().equals("9"));
		}
	}
}
