/*
 * Tests the voice section screen by screen, starting at YuYinMainActivity and moving through its
 * fragments with data from the stub server. Playback goes through MusicPlayer on a shadowed
 * MediaPlayer. setUp registers every track's media info and drops the player, database and
 * download singletons, so each test starts fresh. The helpers act on the fragment on top of act:
 * v, text and row find its views, and tap, click and back run the looper 50 ms after acting. Track
 * endings are reached by moving the looper clock past LENGTH, while waitFor keeps the looper in
 * step with real time for server answers and download threads.
 */
package com.ralnevan.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.ralnevan.app.R;
import com.ralnevan.app.TestServer;
import com.ralnevan.app.beans.QJUserEntity;
import com.ralnevan.app.beans.Status;
import com.ralnevan.app.beans.YuYinDownloadInfo;
import com.ralnevan.app.beans.YuYinVoiceBean;
import com.ralnevan.app.db.DbHelper;
import com.ralnevan.app.download.YuYinDownloadCenterDAO;
import com.ralnevan.app.download.YuYinDownloadManager;
import com.ralnevan.app.fragment.LoginFragment;
import com.ralnevan.app.fragment.YuYinCollectFrgment;
import com.ralnevan.app.fragment.YuYinDetailDescribeFragment;
import com.ralnevan.app.fragment.YuYinDownloadFrgment;
import com.ralnevan.app.fragment.YuYinHomeSearchFragment;
import com.ralnevan.app.fragment.YuYinNewRecommendFragment;
import com.ralnevan.app.fragment.YuYinShouTingFragment;
import com.ralnevan.app.fragment.YuYinTypeListFragment;
import com.ralnevan.app.fragment.YuYinVoiceDetailFragment;
import com.ralnevan.app.net.ApiHelp;
import com.ralnevan.app.net.YuYinApiHelp;
import com.ralnevan.app.widget.MusicPlayer;
import com.vellalor.fragment.DFragment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The voice section's screens, each reached as a user reaches it from the voice home,
 * with data from stubs/server and playback through MusicPlayer on a shadowed MediaPlayer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class YuYinSectionTest {
	/** Every track plays ten minutes. */
	private static final int LENGTH = 600000;
	/** The size stubs/server gives a voice file. */
	private static final int SIZE = 240 * 1024;

	/**
	 * Set by open() or by the first test; v, top, db and info all read it, so a screen must be
	 * opened first.
	 */
	private YuYinMainActivity act;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		// ShadowMediaPlayer needs media info for a source before playing it, so tracks 1 to 24
		// under base + "/media/voice/" are registered with a length of LENGTH.
		String base = System.getProperty("qjapp.api").replace("/Index.php", "");
		for (int id = 1; id <= 24; id++) {
			media(base + "/media/voice/" + id + ".mp3");
		}
		// The app's singletons outlive a test: each test starts from its own.
		if (MusicPlayer.musicPlayer != null) {
			// The previous player's MediaPlayer is reset before its singleton is dropped, so the
			// previous test's track stops.
			MusicPlayer.musicPlayer.mediaPlayer.reset();
		}
		for (Class<?> c : new Class<?>[] { MusicPlayer.class, DbHelper.class, YuYinDownloadCenterDAO.class,
				YuYinDownloadManager.class }) {
			for (Field f : c.getDeclaredFields()) {
				// Clears every static field whose type is the class itself, whatever that field is
				// called.
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		// Downloads need mounted external storage to write their files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void homeGridItem3OpensTheVoiceHomeWhoseGridsAndTopBarRoute() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView home = (GridView) main.findViewById(R.id.fragment_home_gridView);
		// Waits for at least four children, so child 3 exists before it is clicked.
		waitFor("home grid", () -> home.getChildCount() > 3);
		home.performItemClick(home.getChildAt(3), 3, home.getAdapter().getItemId(3));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(YuYinMainActivity.class.getName(), intent.getComponent().getClassName());
		act = Robolectric.buildActivity(YuYinMainActivity.class, intent).setup().get();
		waitFor("categories", () -> ((GridView) v(R.id.yuyin_main_bottom_gridview)).getChildCount() == 4);
		ConvenientBanner banner = v(R.id.tv_fragment_home_top_banner);
		// The ConvenientBanner's first child is the ViewPager, which holds three pages.
		assertEquals(3, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
		assertEquals("NUTRITION", text(row(R.id.yuyin_main_bottom_gridview, 1), R.id.title_eg));
		assertEquals("我的收藏", text(row(R.id.yuyin_main_top_gridview, 0), R.id.top_grid_item_title));

		// Top grid row 0, when logged out, leads to LoginFragment; after login() stores the user,
		// the same row opens the collection.
		tap(row(R.id.yuyin_main_top_gridview, 0), 0);
		assertTrue("logged out: login first", top() instanceof LoginFragment);
		back();
		login();
		tap(row(R.id.yuyin_main_top_gridview, 0), 0);
		assertTrue(top() instanceof YuYinCollectFrgment);
		back();
		tap(row(R.id.yuyin_main_top_gridview, 1), 0);
		assertTrue(top() instanceof YuYinNewRecommendFragment);
		back();
		tap(row(R.id.yuyin_main_top_gridview, 2), 0);
		assertTrue(top() instanceof YuYinNewRecommendFragment);
		back();
		click(R.id.topbar_search);
		assertTrue(top() instanceof YuYinHomeSearchFragment);
		back();
		click(R.id.topbar_download);
		assertTrue(top() instanceof YuYinDownloadFrgment);
		back();
		tap(row(R.id.yuyin_main_bottom_gridview, 2), 0);
		assertTrue(top() instanceof YuYinTypeListFragment);
	}

	@Test
	public void categoryShowsItsTracksGroupsAndDescriptionAndPlaysAllFromTheFirst() {
		// before the tracks have come (here they never come), play all plays nothing
		open();
		// Offline, the category's track request fails, so play all finds no tracks and starts
		// nothing.
		TestServer.offline(() -> {
			tap(row(R.id.yuyin_main_bottom_gridview, 0), 0);
			click(R.id.yuyin_play_all_view);
		});
		assertFalse(mp().isPlaying());

		// A fresh activity, this time online.
		openCategory();
		assertEquals("【黄帝内经养生讲座】", text(R.id.yuyin_type_title));
		GridView groups = v(R.id.yuyin_type_xuanji_gridview);
		// Two groups come back; showing the group grid and picking the second one hides the grid
		// again and loads that group's tracks.
		waitFor("groups", () -> groups.getAdapter().getCount() == 2);
		click(R.id.yuyin_type_xuanji);
		assertEquals(View.VISIBLE, groups.getVisibility());
		tap(row(R.id.yuyin_type_xuanji_gridview, 1), 0);
		assertEquals(View.GONE, groups.getVisibility());
		waitFor("second season", () -> title(0).equals("黄帝内经第七讲"));

		click(R.id.yuyin_type_top_detail);
		assertTrue(top() instanceof YuYinDetailDescribeFragment);
		assertEquals("名家逐篇讲解，带你读懂古人的养生智慧。", text(R.id.yuyin_desc_tv));
		click(R.id.yuyin_type_topbar_back);

		click(R.id.yuyin_play_all_view);
		waitPlaying("1");
		// Play all starts from track 1 and brings the list back to its first group.
		waitFor("whole list again", () -> title(0).equals("黄帝内经第一讲"));
		assertEquals(View.VISIBLE, act.getPlayingMusicView().getVisibility());
		assertEquals("黄帝内经第一讲", text(act.getPlayingMusicView(), R.id.yuyin_type_playing_name));
	}

	@Test
	public void playerPagePlaysPausesStepsFollowsSeeksMovesOnCollectsAndDownloads() throws Exception {
		openCategory();
		// Row 1 is the second track; tapping its detail area opens the player fragment and plays
		// id 2.
		tap(row(R.id.yuyin_type_listview, 1), R.id.yuyin_search_detail_layout);
		assertTrue(top() instanceof YuYinVoiceDetailFragment);
		waitPlaying("2");
		assertEquals("黄帝内经第二讲", text(R.id.yuyin_detail_item_title));
		click(R.id.yuyin_detail_play_control);
		assertFalse(mp().isPlaying());
		// When paused, the control shows the start drawable.
		assertEquals(R.drawable.bofang_start, image(R.id.yuyin_detail_play_control));
		click(R.id.yuyin_detail_play_control);
		assertTrue(mp().isPlaying());
		click(R.id.yuyin_detail_play_next);
		waitPlaying("3");
		assertEquals("黄帝内经第三讲", text(R.id.yuyin_detail_item_title));
		click(R.id.yuyin_detail_play_last);
		waitPlaying("2");

		// One minute on the clock is 60000 of 600000 ms, a tenth of the track, so the times read
		// 01:0x and 10:00 and the seek bar's progress is 10.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		SeekBar seek = v(R.id.yuyin_detail_play_progress);
		waitFor("times follow", () -> text(R.id.yuyin_play_cur_time_tv).startsWith("01:0"));
		assertEquals("10:00", text(R.id.yuyin_play_all_time_tv));
		assertEquals(10, seek.getProgress());
		// The bar is moved to 90 and onStopTrackingTouch is called as an ended drag would, so
		// playback jumps to 600000 * 9 / 10 = 540000 ms, within 1 s.
		seek.setProgress(90);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		idle();
		assertEquals(LENGTH * 9 / 10, mp().getCurrentPosition(), 1000);
		// The remaining 60000 ms plus 1000 ms take playback past the end, so the track completes
		// and the next one, id 3, starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LENGTH / 10 + 1000));
		waitPlaying("3");
		waitFor("next track shown", () -> text(R.id.yuyin_detail_item_title).equals("黄帝内经第三讲"));

		click(R.id.yuyin_detail_collect_iv);
		// Collecting while logged out opens LoginFragment; a login there returns to the player
		// fragment.
		assertTrue("logged out: login first", top() instanceof LoginFragment);
		((TextView) v(R.id.login_username)).setText("13800000000");
		((TextView) v(R.id.login_password)).setText("123456");
		click(R.id.login_btn);
		waitFor("logged in", () -> top() instanceof YuYinVoiceDetailFragment);
		click(R.id.yuyin_detail_collect_iv);
		// The collect icon turns red when collected and grey when cancelled, and a toast confirms
		// the collection.
		waitFor("collected", () -> image(R.id.yuyin_detail_collect_iv) == R.drawable.shoucang_xiangqing_red);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		click(R.id.yuyin_detail_collect_iv);
		waitFor("cancelled", () -> image(R.id.yuyin_detail_collect_iv) == R.drawable.shoucang_xaingqing_hui);

		// Downloads the track now playing, id 3.
		click(R.id.yuyin_detail_download_iv);
		waitFor("downloaded", () -> finished("3"));
	}

	@Test
	public void bottomBarShowsTogglesAndOpensThePlayerAtThePlayingTrackAfterARefresh() {
		openCategory();
		tap(row(R.id.yuyin_type_listview, 2), R.id.yuyin_search_detail_layout);
		waitPlaying("3");
		click(R.id.yuyin_detail_topbar_back);
		View bar = act.getPlayingMusicView();
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("黄帝内经第三讲", text(bar, R.id.yuyin_type_playing_name));
		assertEquals("李明远", text(bar, R.id.yuyin_type_playing_speaker));
		// The bar's status control pauses and resumes the same MediaPlayer.
		tap(bar, R.id.yuyin_play_statu_control);
		assertFalse(mp().isPlaying());
		tap(bar, R.id.yuyin_play_statu_control);
		assertTrue(mp().isPlaying());

		ListView list = v(R.id.yuyin_type_listview);
		Object before = list.getItemAtPosition(3);
		// The pull refreshes the list, and the wait ends when position 3 holds a different object
		// than before.
		pull(list);
		waitFor("refreshed", () -> list.getItemAtPosition(3) != before);
		// Tapping the bar opens the player at the playing track, and next then moves from 3 to 4.
		tap(bar, 0);
		assertTrue(top() instanceof YuYinVoiceDetailFragment);
		assertEquals(R.drawable.bofang_jiantou_zuo, image(R.id.yuyin_detail_play_last_iv));
		click(R.id.yuyin_detail_play_next);
		waitPlaying("4");
	}

	@Test
	public void searchShowsHotResultsAndAHistoryNewestFirstThatSearchesAgain() {
		open();
		click(R.id.topbar_search);
		// The search page loads six hot entries.
		waitFor("hot list", () -> ((ListView) v(R.id.yuyin_search_hot_listview)).getCount() == 6);
		click(R.id.yuyin_search_right);
		// An empty word searches nothing, so the result layout stays hidden.
		assertEquals("empty text searches nothing", View.GONE, v(R.id.yuyin_search_result_layout).getVisibility());
		search("早餐");
		waitFor("results", () -> text(R.id.search_result_count).equals("搜索结果(2)"));
		search("黄帝");
		waitFor("results", () -> text(R.id.search_result_count).equals("搜索结果(10)"));
		search("早餐");
		waitFor("results", () -> text(R.id.search_result_count).equals("搜索结果(2)"));
		// newest holds only with exactly two stored keys, so searching a word again does not add a
		// third.
		waitFor("saved", () -> newest("早餐"));
		click(R.id.yuyin_search_back);
		click(R.id.yuyin_search_back);
		click(R.id.topbar_search);
		ViewGroup chips = v(R.id.tv_home_search_history_layout);
		// The chips are rebuilt when the search page reopens, and the word searched last comes
		// first.
		assertEquals(2, chips.getChildCount());
		assertEquals("早餐", text(chips.getChildAt(0), R.id.tv_search_history_tv));
		// Tapping the other chip runs its search again and makes it the newest word.
		tap(chips.getChildAt(1), 0);
		waitFor("searched again", () -> text(R.id.search_result_count).equals("搜索结果(10)"));
		waitFor("newest", () -> newest("黄帝"));
		click(R.id.yuyin_search_back);
		// Clearing removes both the chips and the stored keys.
		click(R.id.tv_home_search_clear);
		assertEquals(0, chips.getChildCount());
		assertEquals(0, history().length);
	}

	@Test
	public void newestRecommendationsCountAndPlayAll() {
		open();
		tap(row(R.id.yuyin_main_top_gridview, 1), 0);
		// The page shows a count of nine and lists its first track at the top.
		waitFor("newest", () -> text(R.id.yuyin_recommend_count).equals("全部(9首)"));
		assertEquals("一家三口的健康早餐", title(R.id.yuyin_new_recommend_lv, 0));
		// a source that takes 5 s to be ready does not hold the tap that plays it
		String slow = System.getProperty("qjapp.api").replace("/Index.php", "") + "/media/voice/24.mp3";
		// Source 24 is given 5000 ms before it is ready; the tap must come back in under 5000 ms
		// of looper time, and the wait then runs the looper until preparation ends and playback
		// starts.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(slow), new ShadowMediaPlayer.MediaInfo(LENGTH, 5000));
		long tapped = SystemClock.uptimeMillis();
		click(R.id.yuyin_recommend_play_all_view);
		assertTrue(SystemClock.uptimeMillis() - tapped < 5000);
		waitPlaying("24");
	}

	@Test
	public void myCollectionListsPlaysAllAndDeletesDownToTheEmptyView() throws Exception {
		String user = login();
		open();
		// Both tracks are collected through YuYinApiHelp before the page opens; next() waits for
		// each answer, so the server holds both.
		for (String id : new String[] { "5", "9" }) {
			TestServer.Got got = new TestServer.Got();
			YuYinApiHelp.getInstance().collectVoice(act, got, user, id, "collect", 1);
			got.next();
		}
		tap(row(R.id.yuyin_main_top_gridview, 0), 0);
		waitFor("collection", () -> text(R.id.yuyin_collect_count).equals("全部(2首)"));
		// The first row is track 9, and play all starts from it.
		assertEquals("黄帝内经第九讲", title(R.id.yuyin_collect_rv, 0));
		click(R.id.yuyin_play_all_view);
		waitPlaying("9");
		// Two track lengths plus 2 s play both tracks to their ends; the player then stops and
		// audio focus has been given up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * LENGTH + 2000));
		assertFalse("both tracks played", mp().isPlaying());
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		assertNotNull("focus given back", shadowOf(audio).getLastAbandonedAudioFocusListener());
		// The right-hand text switches the page into edit mode and shows the bottom bar; selecting
		// all and deleting brings the count to zero.
		click(R.id.tv_fragment_right_text);
		assertEquals(View.VISIBLE, v(R.id.yuyin_collect_bottom_view).getVisibility());
		click(R.id.yuyin_collect_selectall_tex);
		click(R.id.yuyin_collect_delete_tex);
		waitFor("deleted", () -> text(R.id.yuyin_collect_count).equals("全部(0首)"));
		back();
		tap(row(R.id.yuyin_main_top_gridview, 0), 0);
		// Reopened with nothing collected, the page shows its empty view and hides play all.
		waitFor("empty view", () -> v(R.id.default_nodata_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, v(R.id.yuyin_play_all_view).getVisibility());
	}

	@Test
	public void downloadsPauseResumeFinishPlayFromTheFileAndDelete() throws Exception {
		login();
		openCategory();
		// The same singleton the app uses, so its monitor and taskList are the ones the downloads
		// go through.
		YuYinDownloadManager manager = YuYinDownloadManager.getInstance(act);
		tap(row(R.id.yuyin_type_listview, 0), R.id.yuyin_search_item_download_iv);
		assertEquals("正在下载...", ShadowToast.getTextOfLatestToast());
		waitFor("first downloaded", () -> finished("1"));
		// Held, the manager stops the second download at its first kilobyte until it is paused.
		synchronized (manager) {
			tap(row(R.id.yuyin_type_listview, 1), R.id.yuyin_search_item_download_iv);
			waitFor("second started", () -> manager.taskList.size() == 2);
			click(R.id.yuyin_type_topbar_back);
			click(R.id.topbar_download);
			assertEquals("全部(2首)", text(R.id.yuyin_download_count));
			// The space shown counts the full size of both files, 2 * 240 KB, formatted for the
			// device.
			assertTrue(text(R.id.cur_phone_neicun_tv).startsWith("已占用空间" + Formatter.formatFileSize(act, 2 * SIZE)));
			tap(row(R.id.yuyin_download_rv, 1), R.id.yuyin_download_play_layout);
		}
		// Once the monitor is released the paused download keeps exactly its first kilobyte.
		waitFor("paused", () -> info("2").getDownloadLength() == 1024);
		assertEquals(Status.PAUSED, info("2").getStatus());
		// The row shows the downloaded size over the total, 1024 bytes over 240 KB.
		waitFor("size", () -> text(row(R.id.yuyin_download_rv, 1), R.id.yuyin_download_size).equals("1.0KB/240.0KB"));
		assertEquals(View.GONE, row(R.id.yuyin_download_rv, 1).findViewById(R.id.yuyin_download_finish_view).getVisibility());
		// Two taps made while the monitor is held resume and then pause again, so only one more
		// kilobyte arrives, 2048 in all.
		synchronized (manager) {
			tap(row(R.id.yuyin_download_rv, 1), R.id.yuyin_download_play_layout);
			tap(row(R.id.yuyin_download_rv, 1), R.id.yuyin_download_play_layout);
		}
		waitFor("resumed for one more kilobyte", () -> info("2").getDownloadLength() == 2048);

		String first = info("1").getFilePath();
		// The downloaded file's path is registered as media, so tapping the finished row plays
		// from that file.
		media(first);
		tap(row(R.id.yuyin_download_rv, 0), 0);
		waitFor("local file plays", () -> first.equals(player().getVideoUrl()) && mp().isPlaying());
		click(R.id.yuyin_detail_topbar_back);

		// In edit mode only row 0, the finished download, is checked and deleted; the paused task
		// stays in taskList.
		click(R.id.tv_fragment_right_text);
		tap(row(R.id.yuyin_download_rv, 0), R.id.yuyin_download_checked_view);
		click(R.id.yuyin_download_delete_tex);
		assertEquals("全部(1首)", text(R.id.yuyin_download_count));
		assertEquals("the paused download keeps its task", 1, manager.taskList.size());
		waitFor("one row", () -> ((ViewGroup) v(R.id.yuyin_download_rv)).getChildCount() == 1);
		View paused = row(R.id.yuyin_download_rv, 0);
		assertEquals(View.VISIBLE, paused.findViewById(R.id.yuyin_download_progress_view).getVisibility());
		assertEquals(View.GONE, paused.findViewById(R.id.yuyin_download_finish_view).getVisibility());

		// Tapping the paused row resumes it until the whole 240 KB is written, both in the record
		// and on disk.
		tap(paused, R.id.yuyin_download_play_layout);
		waitFor("second downloaded", () -> finished("2"));
		assertEquals(SIZE, info("2").getDownloadLength());
		assertEquals(SIZE, new File(info("2").getFilePath()).length());
		waitFor("finished look", () -> paused.findViewById(R.id.yuyin_download_finish_view).getVisibility() == View.VISIBLE);
		media(info("2").getFilePath());
		// Play all on the download page plays from the downloaded files.
		click(R.id.yuyin_play_all_view);
		waitFor("play all from the files", () -> info("2").getFilePath().equals(player().getVideoUrl()) && mp().isPlaying());
	}

	@Test
	public void aDownloadTappedTwiceRunsOnceOneOutOfReachIsToldAndOneThatFailsIsPausedToStartAgain() throws Exception {
		login();
		openCategory();
		// Two clicks on the same icon start one task; the second click only shows the
		// already-downloading toast.
		View icon = row(R.id.yuyin_type_listview, 0).findViewById(R.id.yuyin_search_item_download_iv);
		icon.performClick();
		icon.performClick();
		assertTrue(ShadowToast.showedToast("该视频已经在下载任务中"));
		waitFor("downloaded", () -> finished("1"));
		assertEquals(1, YuYinDownloadManager.getInstance(act).taskList.size());

		ListView list = v(R.id.yuyin_type_listview);
		((YuYinVoiceBean) list.getItemAtPosition(list.getHeaderViewsCount() + 1)).setVoice_address("http://127.0.0.1:1/media/voice/2.mp3");
		// The bean of row 1 now points at loopback port 1, so its download fails, the failure
		// toast shows, and no record is kept.
		tap(row(R.id.yuyin_type_listview, 1), R.id.yuyin_search_item_download_iv);
		waitFor("told", () -> ShadowToast.showedToast("下载失败"));
		assertEquals(null, info("2"));
		// Row i holds voice id i + 1, so rows 3 to 5 download ids 4 to 6.
		for (int i = 3; i < 6; i++) {
			tap(row(R.id.yuyin_type_listview, i), R.id.yuyin_search_item_download_iv);
		}
		waitFor("three more downloaded", () -> finished("4") && finished("5") && finished("6"));

		// A directory where track 3's file would be written makes that download fail, and it ends
		// as PAUSED; the directory is removed afterwards so a retry can write the file.
		File blocked = new File(Environment.getExternalStorageDirectory(), "quanjiantv/3.mp3");
		assertTrue(blocked.mkdirs());
		tap(row(R.id.yuyin_type_listview, 2), R.id.yuyin_search_item_download_iv);
		waitFor("paused", () -> info("3") != null && info("3").getStatus() == Status.PAUSED);
		assertTrue(blocked.delete());
		// five downloads have ended: a sixth still starts
		tap(row(R.id.yuyin_type_listview, 6), R.id.yuyin_search_item_download_iv);
		waitFor("a sixth downloaded", () -> finished("7"));
		click(R.id.yuyin_type_topbar_back);
		click(R.id.topbar_download);
		// Tapping track 3's paused row in the download list starts it again, and this time it
		// writes the whole file.
		tap(row(R.id.yuyin_download_rv, 1), R.id.yuyin_download_play_layout);
		waitFor("downloaded again", () -> finished("3"));
		assertEquals(SIZE, new File(info("3").getFilePath()).length());
	}

	@Test
	public void listeningPageKeepsOtherSitesOutTellsEachFullScreenItsEndAndIsDestroyedOnTheUiThread() {
		TvPlayLibraryActivity tv = Robolectric.buildActivity(TvPlayLibraryActivity.class).setup().get();
		String page = System.getProperty("qjapp.api").replace("/Index.php", "") + "/web/video?video_id=1";
		// The listening fragment is placed in a TV library activity through its manager, pointing
		// at the server's video page.
		tv.getManager().replace(new YuYinShouTingFragment(page, false), "YuYinShouTingFragment");
		idle();
		WebView web = (WebView) tv.getManager().getCurrentFragment().getContentView().findViewById(R.id.tv_play_webview);
		// An address under the same page is loaded; one from another site leaves the last loaded
		// URL unchanged.
		web.getWebViewClient().shouldOverrideUrlLoading(web, page + "2");
		assertEquals(page + "2", shadowOf(web).getLastLoadedUrl());
		web.getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/page.html");
		assertEquals(page + "2", shadowOf(web).getLastLoadedUrl());
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

		// Each full-screen view's hide callback must run exactly once when it is hidden, giving {
		// 1, 1 } for the two views.
		int[] hidden = new int[2];
		for (int i = 0; i < 2; i++) {
			int n = i;
			web.getWebChromeClient().onShowCustomView(new View(tv), () -> hidden[n]++);
			web.getWebChromeClient().onHideCustomView();
		}
		assertArrayEquals(new int[] { 1, 1 }, hidden);

		// Going back does not destroy the WebView at once; destroy runs only after the looper
		// clock passes the zoom controls timeout.
		tv.getManager().back();
		assertFalse(shadowOf(web).wasDestroyCalled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getZoomControlsTimeout()));
		assertTrue(shadowOf(web).wasDestroyCalled());
	}

	@Test
	public void tvLibraryStopsTheVoiceAndLeavingItResumesWhereItWas() {
		openCategory();
		click(R.id.yuyin_play_all_view);
		waitPlaying("1");
		// After 30 s of playback, starting the TV library stops the voice; destroying that
		// activity resumes it at 30000 ms, within 1 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		ActivityController<TvPlayLibraryActivity> tv = Robolectric.buildActivity(TvPlayLibraryActivity.class).setup();
		assertFalse(mp().isPlaying());
		tv.pause().stop().destroy();
		waitFor("resumed", () -> mp().isPlaying());
		assertEquals(30000, mp().getCurrentPosition(), 1000);
	}

	// ---- helpers ----

	private static void media(String source) {
		// A length of LENGTH and a preparation delay of 0.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
	}

	/** Logs in the user stubs/server knows; the login call stores it. */
	private static String login() throws Exception {
		TestServer.Got got = new TestServer.Got();
		ApiHelp.getInstance().loginIn(RuntimeEnvironment.getApplication(), got, "13800000000", "123456", "");
		// The login call hands over a QJUserEntity, and its id is returned.
		return got.<QJUserEntity>next().getId();
	}

	private void open() {
		act = Robolectric.buildActivity(YuYinMainActivity.class).setup().get();
		// Four category cells are the sign that the voice home has loaded.
		waitFor("categories", () -> ((GridView) v(R.id.yuyin_main_bottom_gridview)).getChildCount() == 4);
	}

	/** The first category, 黄帝内经养生讲座: 12 tracks, the first page of 10 shown. */
	private void openCategory() {
		open();
		tap(row(R.id.yuyin_main_bottom_gridview, 0), 0);
		// The count text shows once the first page of tracks has arrived.
		waitFor("tracks", () -> text(R.id.yuyin_type_list_count).equals("（10首）"));
	}

	private void search(String key) {
		TextView edit = v(R.id.tv_frgment_search_edit);
		edit.setText(key);
		click(R.id.yuyin_search_right);
	}

	private static MusicPlayer player() {
		return MusicPlayer.getInstance();
	}

	private static MediaPlayer mp() {
		return player().mediaPlayer;
	}

	private void waitPlaying(String voiceId) {
		// Requires both the player's voice id and a MediaPlayer that is playing, so a track that
		// is only being prepared does not count.
		waitFor("playing " + voiceId, () -> voiceId.equals(player().getVoiceId()) && mp().isPlaying());
	}

	private DbHelper db() {
		return DbHelper.getInstance(act);
	}

	private String[] history() {
		return db().findKeys("yuyin_home_search_histroy:");
	}

	/** Whether two searches are kept and the newer one (the later key) is word. */
	private boolean newest(String word) {
		String[] keys = history();
		// keys[1] is the later key, and exactly two keys must be stored.
		return keys.length == 2 && word.equals(db().get(keys[1]));
	}

	private YuYinDownloadInfo info(String voiceId) {
		return YuYinDownloadCenterDAO.getInstance(act).getDownloadInfosById(voiceId);
	}

	private boolean finished(String voiceId) {
		YuYinDownloadInfo info = info(voiceId);
		// A null record means the download never started or was deleted.
		return info != null && info.getStatus() == Status.FINISHED;
	}

	private DFragment top() {
		return act.getManager().getCurrentFragment();
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T v(int id) {
		// Looked up in the top fragment's content view; gives null if that screen has no such
		// view.
		return (T) top().getContentView().findViewById(id);
	}

	private String text(int id) {
		return text(top().getContentView(), id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private String title(int position) {
		return title(R.id.yuyin_type_listview, position);
	}

	private String title(int listId, int position) {
		return text(row(listId, position), R.id.yuyin_search_item_title);
	}

	private int image(int id) {
		// The resource the ImageView's drawable was created from.
		return shadowOf(((ImageView) v(id)).getDrawable()).getCreatedFromResId();
	}

	private void click(int id) {
		v(id).performClick();
		// Running the looper for 50 ms lets the work posted by the click run.
		idle();
	}

	/** Taps a part of a row (0: the row itself). */
	private static void tap(View row, int partId) {
		(partId == 0 ? row : row.findViewById(partId)).performClick();
		idle();
	}

	private void back() {
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** The shown view of a list or grid position, once laid out. */
	private View row(int listId, int position) {
		ViewGroup list = v(listId);
		// ListView children include header views and start at the first visible position; with one
		// header, position 2 and first visible 0, the row is child 3.
		int header = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
		waitFor("row " + position, () -> list.getChildCount() > position + header - first(list));
		return list.getChildAt(position + header - first(list));
	}

	private static int first(ViewGroup list) {
		return list instanceof AbsListView ? ((AbsListView) list).getFirstVisiblePosition() : 0;
	}

	/** Pulls the list down past its header and lets go. */
	private static void pull(ListView list) {
		// A press at y 10, a move to y 600 and a release make a 590 px downward drag.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 600, 0));
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Runs the main looper, in step with real time, until done (Volley answers, download threads) or 15 s passed. */
	private static void waitFor(String what, BooleanSupplier done) {
		// Each round moves the looper clock 10 ms and then sleeps 10 ms, so posted delays keep
		// pace with real time while other threads deliver; after 15 s the final check fails with
		// the given message.
		for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(what, done.getAsBoolean());
	}
}
