/*
 * Drives the TV library's JavaScript bridge under Robolectric. It opens a video page from the
 * category grid, fetches the WebViewCore registered as "api" and calls its methods the way the
 * page would. The first test follows a guest's play records kept on the device and their upload at
 * login. It then covers sharing, a download with no storage card, the download page and back,
 * logout, and closing, where the WebView is destroyed only after a delay. The second test opens a
 * page from the voice section's banner and checks full screen, link handling and mixed content.
 * TvTests.reset runs before each test.
 */
package com.ralnevan.app.core;

import static com.ralnevan.app.TvTests.MOBILE;
import static com.ralnevan.app.TvTests.PASSWORD;
import static com.ralnevan.app.TvTests.later;
import static com.ralnevan.app.TvTests.newest;
import static com.ralnevan.app.TvTests.paramter;
import static com.ralnevan.app.TvTests.row;
import static com.ralnevan.app.TvTests.serverHistory;
import static com.ralnevan.app.TvTests.text;
import static com.ralnevan.app.TvTests.top;
import static com.ralnevan.app.TvTests.view;
import static com.ralnevan.app.TvTests.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ralnevan.app.R;
import com.ralnevan.app.TvTests;
import com.ralnevan.app.activity.TvPlayLibraryActivity;
import com.ralnevan.app.activity.YuYinMainActivity;
import com.ralnevan.app.beans.QJUserEntity;
import com.ralnevan.app.beans.VideoBean;
import com.ralnevan.app.db.DbHelper;
import com.ralnevan.app.download.TvDownloadCenterDAO;
import com.ralnevan.app.util.PreferenceManager;
import com.ralnevan.app.widget.TopBar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** TV library: the bridge "api" that the video pages call inside VideoListFragment. */
@RunWith(RobolectricTestRunner.class)
public class TvWebBridgeTest {
	/**
	 * This is the key prefix of the guest's local play records in DbHelper; findKeys with it lists
	 * those records.
	 */
	private static final String LOCAL = "tv_video_play_histroy:";

	@Before
	public void setUp() throws Exception {
		TvTests.reset();
	}

	/**
	 * Builds the JSON a page sends to saveVideoInfo. ctime is derived from the id, so id "13"
	 * gives "0:01:013", the play time asserted after the user's play.
	 */
	private static String played(String id, String name) throws Exception {
		return paramter("video_id", id, "name", name, "url", "http://127.0.0.1/web/video/" + id + ".html", "ctime", "0:01:0" + id);
	}

	@Test
	public void pageRecordsPlaysLogsInSharesOpensDownloadsAndClosesWithItsWebViewDestroyedOnTheUiThread() throws Exception {
		TvPlayLibraryActivity tv = TvTests.library().get();
		RecyclerView grid = view(tv, R.id.tv_recyclerview);
		// The categories arrive asynchronously, so the test polls until the grid holds seven of
		// them before clicking one.
		waitFor("categories", () -> grid.getAdapter().getItemCount() == 7);
		row(grid, 1).performClick();
		WebView web = view(tv, R.id.tv_play_webview);
		// The bridge is fetched through the shadow, under the name the activity registered, so its
		// methods can be called directly as the page would call them.
		WebViewCore api = (WebViewCore) shadowOf(web).getJavascriptInterface("api");

		// a guest's plays stay on the device, one record a video, the newest last
		assertEquals("0", api.isLogin());
		api.saveVideoInfo(played("1", "秋冬养生要点"));
		// Saving does not finish at once, hence the wait after every call.
		waitFor("record", () -> DbHelper.getInstance(tv).findKeys(LOCAL).length == 1);
		// A short pause keeps each save strictly later than the one before, so the record order
		// checked after the third save is decided by time.
		Thread.sleep(2);
		api.saveVideoInfo(played("7", "春季养肝小知识"));
		waitFor("record", () -> DbHelper.getInstance(tv).findKeys(LOCAL).length == 2);
		Thread.sleep(2);
		api.saveVideoInfo(played("1", "秋冬养生要点"));
		// Replaying video 1 still leaves two keys, with video 1 now last. There is one record per
		// video, and a replay moves it to the newest place.
		waitFor("record", () -> {
			String[] keys = DbHelper.getInstance(tv).findKeys(LOCAL);
			return keys.length == 2 && "1".equals(DbHelper.getInstance(tv).getObject(keys[1], VideoBean.class).getVideoId());
		});

		// the page asks for a login; the guest's records go to the server with it
		api.popToLogin("{}");
		((EditText) view(tv, R.id.login_username)).setText(MOBILE);
		((EditText) view(tv, R.id.login_password)).setText(PASSWORD);
		view(tv, R.id.login_btn).performClick();
		// Logging in returns to the very same WebView instance, not a new page.
		waitFor("back on the page", () -> view(tv, R.id.tv_play_webview) == web);
		QJUserEntity user = PreferenceManager.getInstance().getUser();
		// newest lists the server's history ids, newest first. "1,7" means both guest records were
		// uploaded with their order kept.
		waitFor("uploaded", () -> newest(tv, user.getId()).equals("1,7"));
		// Once a user is logged in, isLogin returns a JSON object instead of "0".
		JSONObject login = new JSONObject(api.isLogin());
		assertEquals(user.getId(), login.getString("user_id"));
		assertEquals(MOBILE, login.getString("mobile"));
		api.saveVideoInfo(played("13", "睡眠与健康"));
		// A logged-in play goes to the server, so 13 now comes before 1.
		waitFor("a user's play", () -> newest(tv, user.getId()).equals("13,1"));
		assertEquals("0:01:013", serverHistory(tv, user.getId()).get(0).getPlayTime());
		// The guest's two local records stay after the upload, and the user's play adds none.
		assertEquals(2, DbHelper.getInstance(tv).findKeys(LOCAL).length);

		// share: the share sheet gets the page's texts; its copy button copies the link
		api.appShareAction(paramter("url", "http://127.0.0.1/web/video/13.html", "name", "睡眠与健康", "describe", "好睡眠", "logo", "http://127.0.0.1/pic/13.png"));
		// This is the sheet the bridge just showed. title comes from name, text from describe and
		// url from url.
		OnekeyShare share = OnekeyShare.getLastShown();
		assertEquals("睡眠与健康", share.get("title"));
		assertEquals("好睡眠", share.get("text"));
		assertEquals("http://127.0.0.1/web/video/13.html", share.get("url"));
		// The customer listener is the copy button. A null view is enough to trigger it.
		share.getCustomerListener().onClick(null);
		ClipboardManager clip = (ClipboardManager) tv.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://127.0.0.1/web/video/13.html", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("复制成功，可以发给朋友们了。", ShadowToast.getTextOfLatestToast());

		// a download reaches the download manager, which needs the storage card (the device has none)
		api.downVideoWithUrl(paramter("video_id", "13", "name", "睡眠与健康", "logo", "http://127.0.0.1/pic/13.png",
				"video_address", serverHistory(tv, user.getId()).get(0).getVideoAdress()));
		// With no storage card, only the toast appears and the download DAO stays empty.
		assertEquals("未找到SD卡", ShadowToast.getTextOfLatestToast());
		assertEquals(0, TvDownloadCenterDAO.getInstance(tv).getAll().size());
		api.popToDownView("{}");
		assertEquals("我的下载", ((TopBar) view(tv, R.id.tv_my_download_topbar)).getTitleView().getText().toString());
		((TopBar) view(tv, R.id.tv_my_download_topbar)).getBackView().performClick();
		// Lets the back navigation settle before checking that the page's WebView is shown again.
		later(20);
		assertEquals(web, view(tv, R.id.tv_play_webview));

		// the user logs out (My page's exit): the page sees a guest again
		PreferenceManager.getInstance().saveUser(null);
		assertEquals("0", api.isLogin());

		api.closeWeb("{}");
		text(top(tv), "TV播库");
		// closeWeb brings back the library at once, but the WebView is not destroyed yet.
		assertFalse(shadowOf(web).wasDestroyCalled());
		// Destruction happens only after the zoom-controls timeout has elapsed.
		later(ViewConfiguration.getZoomControlsTimeout());
		assertTrue(shadowOf(web).wasDestroyCalled());
	}

	@Test
	public void pageVideoGoesFullScreenAndBackInTheVoiceSection() throws Exception {
		YuYinMainActivity voice = Robolectric.buildActivity(YuYinMainActivity.class).setup().get();
		waitFor("voice banner", () -> TvTests.banner(top(voice)) != null && TvTests.banner(top(voice)).getChildCount() > 0);
		TvTests.tapBanner(top(voice));
		WebView web = view(voice, R.id.tv_play_webview);
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		// There is one counter per full-screen session. Each callback must be told exactly once.
		int[] hidden = { 0, 0 };
		chrome.onShowCustomView(new View(voice), () -> hidden[0]++);
		// Full screen turns off the status bar tint, and hiding it restores both the status bar
		// and navigation bar tints.
		assertFalse(voice.mTintManager.isStatusBarTintEnabled());
		chrome.onHideCustomView();
		assertTrue(voice.mTintManager.isStatusBarTintEnabled());
		assertTrue(voice.mTintManager.isNavBarTintEnabled());
		// a second full screen: its own callback is told when it ends
		chrome.onShowCustomView(new View(voice), () -> hidden[1]++);
		chrome.onHideCustomView();
		// Each hide reaches only the callback of the show it ends, so each counter is 1.
		assertArrayEquals(new int[] { 1, 1 }, hidden);

		// links to the page's own site open in it, others not (the bridge is for the site's pages);
		// no plain http content in a secure page
		String page = shadowOf(web).getLastLoadedUrl();
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A link to another site leaves the last loaded URL unchanged.
		client.shouldOverrideUrlLoading(web, "http://elsewhere.example/video.html");
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		String own = page.substring(0, page.indexOf('/', 8)) + "/web/video?video_id=2";
		client.shouldOverrideUrlLoading(web, own);
		assertEquals(own, shadowOf(web).getLastLoadedUrl());
		// Plain http resources are never loaded into an https page.
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
	}
}
