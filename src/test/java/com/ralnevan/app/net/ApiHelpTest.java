/*
 * Drives ApiHelp's calls from a Robolectric activity against the TestServer that the class starts
 * once, and checks what each call hands its callback. Every call reports to the one Got, and each
 * got.next() takes the next value handed over, so a test must take or drop the value of every call
 * before it reads the next one. The server's data lasts from test to test, so counts for a user
 * are compared with a reading taken earlier in the same test, not with fixed numbers.
 */
package com.ralnevan.app.net;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.ralnevan.app.TestServer;
import com.ralnevan.app.TestServer.Got;
import com.ralnevan.app.beans.QJUserEntity;
import com.ralnevan.app.beans.TvHomeAdvBean;
import com.ralnevan.app.beans.TvHomeItemBean;
import com.ralnevan.app.beans.VideoBean;
import com.ralnevan.app.services.QjServices;
import com.ralnevan.app.util.PreferenceManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ApiHelp against stubs/server: what each call hands its callback, and the refusals callers rely on. */
@RunWith(RobolectricTestRunner.class)
public class ApiHelpTest {
	private final ApiHelp api = ApiHelp.getInstance();
	/**
	 * JUnit builds a new test object for each test method, so every test starts with a fresh Got
	 * and no values left over from another test.
	 */
	private final Got got = new Got();
	private Activity activity;

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The user that stubs/server's data knows (13800000000 / 123456). */
	private QJUserEntity login() throws Exception {
		api.loginIn(activity, got, "13800000000", "123456", "token");
		return got.next();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void tvIndexHotVideosAndSearch() throws Exception {
		api.getTvHomeIndex(activity, got);
		// getTvHomeIndex hands over an array of lists: index[0] holds the TvHomeAdvBean adverts
		// (three) and index[1] the TvHomeItemBean entries (six), as the server's data has them.
		List[] index = got.next();
		assertEquals(3, index[0].size());
		assertTrue(((TvHomeAdvBean) index[0].get(0)).getLinkAdress().endsWith("/web/list?video_cate_id=1"));
		assertEquals("养生讲堂", ((TvHomeItemBean) index[1].get(0)).getName());
		assertEquals(6, index[1].size());

		api.getHotVideo(activity, got);
		assertEquals("八段锦跟练", got.<List<VideoBean>>next().get(0).getName());

		api.findVideoBy(activity, got, "养生");
		// findVideoBy also hands over two lists: found[0] is the one match for the keyword, and
		// found[1] is a second list of four, which the test only counts.
		List<VideoBean>[] found = got.next();
		assertEquals(1, found[0].size());
		assertEquals("秋冬养生要点", found[0].get(0).getName());
		assertEquals(4, found[1].size());
	}

	@Test
	public void registerThenLoginSavesTheUserAndResetChangesThePassword() throws Exception {
		String mobile = "13900000001";
		api.sendMsg(activity, got, mobile, "add");
		assertEquals(Integer.valueOf(1), got.next());
		api.register(activity, got, mobile, TestServer.server.lastSmsCode(mobile), "pw1");
		assertEquals(mobile, got.<QJUserEntity>next().getLoginName());

		api.loginIn(activity, got, mobile, "pw1", "token");
		QJUserEntity user = got.next();
		assertEquals(user.getId(), PreferenceManager.getInstance().getUser().getId());

		api.sendMsg(activity, got, mobile, "forget");
		// sendMsg's value is taken and dropped, so the next got.next() reads reSetPwd's answer
		// rather than this one.
		got.next();
		api.reSetPwd(activity, got, mobile, "pw2", TestServer.server.lastSmsCode(mobile));
		assertEquals(Integer.valueOf(1), got.next());
		api.loginIn(activity, got, mobile, "pw2", "token");
		assertEquals(user.getId(), got.<QJUserEntity>next().getId());
	}

	@Test
	public void reservingTomorrowsProgrammeListsItAndKeepsItForQjServices() throws Exception {
		// the user's reservations may hold others from earlier tests
		String userId = login().getId();
		api.getLiveReserve(activity, false, got, userId);
		int before = got.<List<VideoBean>>next().size();
		String tomorrow = String.valueOf(System.currentTimeMillis() / 1000 + 24 * 3600);
		api.getProgramList(activity, false, got, tomorrow, userId);
		List<VideoBean> programmes = got.next();
		assertEquals(12, programmes.size());
		VideoBean free = null;
		for (VideoBean v : programmes) {
			// Keeps the first programme whose getYueStatu() is "0": once free is set, free == null
			// is false and later ones leave it unchanged. If none has "0", free stays null and the
			// reserve call below throws NullPointerException, failing the test.
			free = free == null && "0".equals(v.getYueStatu()) ? v : free;
		}

		api.reserve(activity, got, userId, free.getVideoLiveId(), free.getName(), free.getStartTime());
		assertEquals(Integer.valueOf(1), got.next());
		api.getLiveReserve(activity, false, got, userId);
		List<VideoBean> reserved = got.next();
		assertEquals(before + 1, reserved.size());
		boolean listed = false;
		for (VideoBean v : reserved) {
			// The reservation list gives the name through getVideoLiveName, so the match is made
			// on the live id and that name.
			listed |= free.getVideoLiveId().equals(v.getVideoLiveId()) && free.getName().equals(v.getVideoLiveName());
		}
		assertTrue(listed);
		// assertSame, not assertEquals: getLiveReserve leaves the very list it handed over in
		// QjServices.myYuYueTvList.
		assertSame(reserved, QjServices.myYuYueTvList);
	}

	@Test
	public void playHistoryIsUploadedListedAndDeleted() throws Exception {
		// the user's history and download reports may hold others from earlier tests
		String userId = login().getId();
		VideoBean video = new VideoBean();
		video.setVideoId("3");
		video.setPlayTime("0:12:00");
		List<VideoBean> played = Collections.singletonList(video);
		api.videoPlay(activity, got, userId, played);
		got.next();
		api.getVideoPlayList(activity, got, userId);
		List<VideoBean> history = got.next();
		assertEquals("饮食中的蛋白质", history.get(0).getName());
		assertEquals("0:12:00", history.get(0).getPlayTime());

		api.deletePlay(activity, got, userId, played);
		assertEquals(Integer.valueOf(1), got.next());
		api.getVideoPlayList(activity, got, userId);
		List<VideoBean> left = got.next();
		assertEquals(history.size() - 1, left.size());
		for (VideoBean v : left) {
			assertFalse(v.getVideoId().equals("3"));
		}

		api.upLoadVideo(activity, got, userId, "3");
		// upLoadVideo hands over the report count, which earlier tests may already have raised, so
		// the second report is checked as this count plus one.
		int reports = got.<Integer>next();
		api.upLoadVideo(activity, got, userId, "3");
		assertEquals(Integer.valueOf(reports + 1), got.next());
	}

	@Test
	public void refusalsShowTheServersMessageAndHandOverOnlyWhatCallersNeed() throws Exception {
		// Clearing the saved user first lets the null check below show that the refused login
		// saved nothing.
		PreferenceManager.getInstance().saveUser(null);
		api.loginIn(activity, got, "13800000000", "wrong", "token");
		assertTrue(TestServer.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(got.all.isEmpty());
		assertNull(PreferenceManager.getInstance().getUser());

		String mobile = "13900000002";
		api.sendMsg(activity, got, mobile, "add");
		got.next();
		api.register(activity, got, mobile, "wrong", "pw");
		// Waits for this exact text because the password toast is still the latest one, so waiting
		// for any toast would pass at once.
		assertTrue(TestServer.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
		// all keeps every value handed over, including the one got.next() already took, so a size
		// of 1 is sendMsg's value alone and register handed over nothing.
		assertEquals(1, got.all.size());

		// a known mobile cannot register: the countdown stops on 2
		api.sendMsg(activity, got, "13800000000", "add");
		assertEquals(Integer.valueOf(2), got.next());
	}

	@Test
	public void programListWithoutNetworkIsEmpty() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		api.getProgramList(activity, true, got, String.valueOf(System.currentTimeMillis() / 1000), "0");
		// told at once, and nothing is sent: no waiting dialog
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(got.<List<VideoBean>>next().isEmpty());
	}
}
