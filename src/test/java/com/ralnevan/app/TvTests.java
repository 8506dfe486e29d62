/*
 * Shared helpers for the TV tests. reset() starts the stub server and clears the app's static
 * singletons through reflection. The wait helpers drive the main looper, waitFor until a condition
 * holds and later by advancing its clock. The view helpers search only the topmost screen in
 * frameContainer. The remaining helpers build bridge parameters and VideoBeans, fetch server
 * pages, read the play history through ApiHelp with a TestServer.Got, and log in the known user.
 */
package com.ralnevan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnevan.app.activity.TvPlayLibraryActivity;
import com.ralnevan.app.beans.QJUserEntity;
import com.ralnevan.app.beans.VideoBean;
import com.ralnevan.app.net.ApiHelp;
import com.ralnevan.app.util.PreferenceManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** What the TV tests share: waiting for answers, finding the shown screen's views, a logged-in user. */
public final class TvTests {
	/**
	 * The mobile number and password that login() sends through ApiHelp.loginIn.
	 */
	public static final String MOBILE = "13800000000";
	public static final String PASSWORD = "123456";

	private TvTests() {
	}

	/** Singletons of the app outlive a Robolectric test; each test starts without them. */
	public static void reset() throws Exception {
		// The server is started and the properties are pointed at it before the singletons are
		// dropped, so anything rebuilt afterwards reads this sandbox's addresses.
		TestServer.start();
		clear("com.ralnevan.app.db.DbHelper", "dbHelper");
		clear("com.ralnevan.app.download.TvDownloadManager", "tvDownloadManager");
		clear("com.ralnevan.app.download.TvDownloadCenterDAO", "dao");
		clear("com.ralnevan.app.services.QjServices", "myYuYueTvList");
	}

	private static void clear(String type, String name) throws Exception {
		// Fails with a reflection exception if the class or field is missing; passing null as the
		// receiver works because the fields are static.
		Field f = Class.forName(type).getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs what is due on the main looper until the condition holds (answers come from other threads). */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// The 15 s limit is checked only after the condition, so a result that arrives in the last
		// run still counts; fail throws, which ends the loop.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(10);
		}
	}

	/** Lets the main looper's clock run on, for delayed work and layout. */
	public static void later(long millis) {
		// Advancing the looper's clock runs every task posted to be due within that time,
		// including delayed ones.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static ActivityController<TvPlayLibraryActivity> library() {
		// setup() takes the activity through create, start and resume; later(20) then runs the
		// work those steps posted.
		ActivityController<TvPlayLibraryActivity> c = Robolectric.buildActivity(TvPlayLibraryActivity.class).setup();
		later(20);
		return c;
	}

	/** The content view of the screen on top of the activity's fragment stack. */
	public static View top(Activity activity) {
		ViewGroup frame = (ViewGroup) activity.findViewById(R.id.frameContainer);
		// The last child is the screen added most recently, which is drawn on top; the frame must
		// hold at least one child.
		return frame.getChildAt(frame.getChildCount() - 1);
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T view(Activity activity, int id) {
		// Gives null when the top screen has no view with that id; the cast is unchecked.
		return (T) top(activity).findViewById(id);
	}

	/** The shown text views under root whose text is s. */
	public static List<TextView> texts(View root, String s) {
		List<TextView> out = new ArrayList<TextView>();
		// A match must also be shown, which means it and all its ancestors are visible and
		// attached; the tree is walked depth first, parent before children.
		if (root instanceof TextView && s.equals(((TextView) root).getText().toString()) && root.isShown()) {
			out.add((TextView) root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) root).getChildAt(i), s));
			}
		}
		return out;
	}

	public static TextView text(View root, String s) {
		List<TextView> found = texts(root, s);
		if (found.isEmpty()) {
			fail("no text \"" + s + "\" shown");
		}
		return found.get(0);
	}

	/** The view of row i of a list, laid out by scrolling to it. */
	public static View row(RecyclerView list, int i) {
		// The scroll is laid out only when the looper runs, so the holder is looked up after
		// later(20); it is null if the row is still not attached.
		list.scrollToPosition(i);
		later(20);
		RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
		if (holder == null) {
			fail("row " + i + " not laid out");
		}
		return holder.itemView;
	}

	/** The pages of the banner under root (null before it is there). */
	public static ViewPager banner(View root) {
		View banner = root.findViewById(R.id.tv_fragment_home_top_banner);
		// The view found under the banner id is descended through first children until a ViewPager
		// is reached.
		while (banner instanceof ViewGroup && !(banner instanceof ViewPager)) {
			banner = ((ViewGroup) banner).getChildAt(0);
		}
		return (ViewPager) banner;
	}

	/** Taps the first page of the banner under root. */
	public static void tapBanner(View root) {
		// The banner must already be there: before it arrives banner() gives null.
		banner(root).getChildAt(0).performClick();
	}

	/** The parameters of a bridge call, as the web page passes them. */
	public static String paramter(String... keyValues) throws Exception {
		JSONObject p = new JSONObject();
		// Takes keys and values in pairs and ignores a trailing odd key; ("id", "5") gives
		// {"paramter":"{\"id\":\"5\"}"}, with the inner object sent as a string.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			p.put(keyValues[i], keyValues[i + 1]);
		}
		return new JSONObject().put("paramter", p.toString()).toString();
	}

	/** A video as the web pages describe it to the app, with the server's page of it. */
	public static VideoBean video(String id, String name) {
		VideoBean v = new VideoBean();
		v.setVideoId(id);
		v.setName(name);
		// The page address comes from qjapp.api: ".../Index.php" with id 3 becomes
		// ".../web/video?video_id=3".
		v.setWebUrl(System.getProperty("qjapp.api").replace("/Index.php", "/web/video?video_id=") + id);
		return v;
	}

	/** The page the server serves at url (it fails on any other answer than 200). */
	public static String page(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(url, 200, c.getResponseCode());
		// The "\A" delimiter makes the whole body a single token; an empty body throws
		// NoSuchElementException.
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/** The user's play history as the server keeps it, newest first. */
	public static List<VideoBean> serverHistory(Activity activity, String userId) throws Exception {
		TestServer.Got got = new TestServer.Got();
		ApiHelp.getInstance().getVideoPlayList(activity, got, userId);
		// next() waits for the callback and casts what it was handed to the list type.
		return got.next();
	}

	/** Ids of the two videos the user played last, as the server has them ("13,1"). */
	public static String newest(Activity activity, String userId) throws Exception {
		List<VideoBean> list = serverHistory(activity, userId);
		// Ids 13, 1 and 7 give "13,1", a single id 13 gives "13", and an empty history gives "".
		return list.isEmpty() ? "" : list.get(0).getVideoId() + (list.size() > 1 ? "," + list.get(1).getVideoId() : "");
	}

	/** Logs the known user in through ApiHelp, as the login page does. */
	public static QJUserEntity login(Activity activity) throws Exception {
		ApiHelp.getInstance().loginIn(activity, new TestServer.Got(), MOBILE, PASSWORD, "");
		// The login callback's result is not read; the wait ends once PreferenceManager holds a
		// user, which the login call stores.
		waitFor("login", () -> PreferenceManager.getInstance().getUser() != null);
		return PreferenceManager.getInstance().getUser();
	}
}
