/*
 * Checks the home tab against the test server. checkHome waits until the banners, the news
 * carousel, the notice flipper and the featured product are filled and the same data is stored in
 * DbHelper under the home_* keys, then compares counts and texts between the screen and that
 * store. One test opens detail pages from the notice, the first news page and the featured
 * product, then launches again with every request failing and expects the same screen from the
 * store. Another walks every home grid tile, checking started intents or the fragment put on top,
 * including the login-gated insurance page and its script bridge. The last checks that the update
 * dialog appears only for a newer server version.
 */
package com.ralnevan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.ralnevan.app.activity.TvPlayLibraryActivity;
import com.ralnevan.app.activity.VideoSurfaceActivity;
import com.ralnevan.app.activity.YuYinMainActivity;
import com.ralnevan.app.beans.NDataBean;
import com.ralnevan.app.beans.News;
import com.ralnevan.app.db.DbHelper;
import com.ralnevan.app.fragment.AboutFragment;
import com.ralnevan.app.fragment.DetailFragment;
import com.ralnevan.app.fragment.LoginFragment;
import com.ralnevan.app.fragment.NewsListFagment;
import com.ralnevan.app.fragment.PeriodicalFragment;
import com.ralnevan.app.fragment.WritingsFragment;
import com.ralnevan.app.util.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Home tab (banners, notices, news carousel, featured item, cached fallbacks), its grid, version check. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends MainScreens {

	private DbHelper db() {
		return DbHelper.getInstance(activity);
	}

	/**
	 * The ConvenientBanner's first child is its ViewPager; a pager with no adapter yet counts as
	 * zero pages, so waitFor can poll before the data arrives.
	 */
	private int bannerPages(int id) {
		ViewPager pager = (ViewPager) ((ViewGroup) view(id)).getChildAt(0);
		return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
	}

	private void checkHome() {
		// The screen and the stored data are waited on separately because the assertions below
		// read both.
		waitFor(() -> bannerPages(R.id.top_banner) > 0 && bannerPages(R.id.news_list_pager) > 0
				&& ((ViewFlipper) view(R.id.notice_view)).getChildCount() > 0 && !text(R.id.new_product_name).isEmpty());
		waitFor(() -> db().getObject("home_hot_PRODUCT", News.class) != null && db().get("home_notice", ArrayList.class) != null
				&& db().get("home_new_list", ArrayList.class) != null && db().get("home_top_banner", ArrayList.class) != null);
		assertEquals(4, bannerPages(R.id.top_banner));
		assertEquals(4, db().get("home_top_banner", ArrayList.class).size());
		List<News> news = db().get("home_new_list", ArrayList.class);
		assertEquals(3, news.size());
		assertEquals(3, bannerPages(R.id.news_list_pager));
		// The caption is a bullet and an ideographic space before the title of the page currently
		// shown, so the index comes from getCurrentItem rather than 0.
		assertEquals("●　" + news.get(((ConvenientBanner) view(R.id.news_list_pager)).getCurrentItem()).getNewTitle(),
				text(R.id.viewText));
		List<NDataBean> notices = db().get("home_notice", ArrayList.class);
		assertEquals(5, notices.size());
		// The flipper's first child shows the first stored notice.
		assertEquals(notices.get(0).getNtittle(), ((TextView) ((ViewFlipper) view(R.id.notice_view)).getChildAt(0)).getText());
		assertEquals(db().getObject("home_hot_PRODUCT", News.class).getNewTitle(), text(R.id.new_product_name));
	}

	/**
	 * Clicks a view, expects a DetailFragment carrying the given title, and goes back so the next
	 * step starts from home.
	 */
	private void opens(int id, String title) {
		click(id);
		assertEquals(title, waitTop(DetailFragment.class).getArguments().getString("title"));
		back();
	}

	@Test
	public void homeShowsServerDataOpensDetailsAndFallsBackOnCache() {
		launch();
		checkHome();
		((ViewFlipper) view(R.id.notice_view)).getChildAt(0).performClick();
		idle();
		assertEquals(((NDataBean) db().get("home_notice", ArrayList.class).get(0)).getNtittle(),
				waitTop(DetailFragment.class).getArguments().getString("title"));
		back();
		// the first news page (the caption gets its tap only once the carousel turns)
		((ViewGroup) ((ViewGroup) view(R.id.news_list_pager)).getChildAt(0)).getChildAt(0).performClick();
		idle();
		assertEquals(((News) db().get("home_new_list", ArrayList.class).get(0)).getNewTitle(),
				waitTop(DetailFragment.class).getArguments().getString("title"));
		back();
		// The expected title is read from the screen before the click, because the detail page
		// should carry the name shown for the featured product.
		opens(R.id.new_product_hot_ll, text(R.id.new_product_name));

		// every request fails: the cached answers are shown
		TestServer.offline(() -> {
			launch();
			checkHome();
		});
	}

	private Intent started() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(intent);
		return intent;
	}

	/**
	 * Expects the fragment type on top right after the tap, without waiting, then goes back to
	 * home.
	 */
	private void opensFragment(int position, Class<?> type) {
		homeGrid(position);
		assertTrue(type.isInstance(top()));
		back();
	}

	@Test
	public void homeGridOpensEachItem() {
		launch();
		// Tiles 0, 1 and 5 start external view intents, while tiles 3 and 7 start activities of
		// the app.
		homeGrid(0);
		assertEquals("http://www.doctor-portal.example/index.aspx", started().getDataString());
		homeGrid(1);
		assertEquals(Intent.ACTION_VIEW, started().getAction());
		homeGrid(5);
		assertEquals("http://www.hospital-site.example/", started().getDataString());
		homeGrid(3);
		assertEquals(YuYinMainActivity.class.getName(), started().getComponent().getClassName());
		homeGrid(7);
		assertEquals(VideoSurfaceActivity.class.getName(), started().getComponent().getClassName());
		// The same tile 7, tapped a second time, is expected to start TvPlayLibraryActivity rather
		// than VideoSurfaceActivity.
		homeGrid(7);
		assertEquals(TvPlayLibraryActivity.class.getName(), started().getComponent().getClassName());
		homeGrid(4);
		assertEquals("file:///android_asset/shuzong.html", ((DetailFragment) top()).getArguments().getString("url"));
		back();
		opensFragment(6, NewsListFagment.class);
		opensFragment(8, AboutFragment.class);
		opensFragment(9, WritingsFragment.class);
		opensFragment(10, PeriodicalFragment.class);
		homeGrid(11);
		// Tile 11 opens its DetailFragment by a numeric id argument rather than by a url.
		assertEquals(568, waitTop(DetailFragment.class).getArguments().getInt("id"));
		back();

		// insurance: login first, then its page; once logged in, at once
		homeGrid(2);
		// With no user stored, tile 2 shows the login page first, and a successful login goes
		// straight on to the insurance page.
		assertTrue(top() instanceof LoginFragment);
		login("13800000000", "123456");
		String insurance = "https://www.insurance-portal.example/mobile";
		assertEquals(insurance, waitTop(DetailFragment.class).getArguments().getString("url"));
		assertNotNull(PreferenceManager.getInstance().getUser());
		back();
		homeGrid(2);
		// Now that the user is stored, the detail page is on top at once, with no wait.
		assertEquals(insurance, ((DetailFragment) top()).getArguments().getString("url"));
		WebView web = view(R.id.detail_webview);
		assertEquals(insurance, shadowOf(web).getLastLoadedUrl());
		// the page bridge is the portal's alone: a link elsewhere loads without it
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.other.example/");
		assertNull(shadowOf(web).getJavascriptInterface("api"));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, insurance + "/list");
		assertNotNull(shadowOf(web).getJavascriptInterface("api"));
		// The page hides its own title bar, and close_tx returns all the way to the main fragment
		// rather than one step back.
		assertEquals(View.GONE, ((View) view(R.id.webview_title_layout)).getVisibility());
		click(R.id.close_tx);
		assertSame(activity.getManager().getMainFragment(), top());
	}

	@Test
	public void newerServerVersionShowsUpdateDialogSameOrOlderNone() {
		launch();
		// The version check runs at launch, and the server's default version is newer than the
		// installed one.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
		dialog.dismiss();
		// The reset clears the stored latest dialog, so a null below means no new dialog was
		// shown.
		ShadowAlertDialog.reset();

		// the installed version is the manifest's
		for (String server : new String[] { "1.0.0", "0.9.5" }) {
			// appVersion returns the previous value, which the finally block puts back so a
			// failing launch does not leave a changed version for other tests.
			String newest = TestServer.server.appVersion(server);
			try {
				launch();
				checkHome();
				// checkHome shows that the other answers came back, and settle gives the version
				// answer time to arrive as well.
				settle();
			} finally {
				TestServer.server.appVersion(newest);
			}
			assertNull(server, ShadowAlertDialog.getLatestAlertDialog());
		}
	}
}
