/*
 * Robolectric tests that drive the About and periodical screens through MainScreens helpers. About
 * is checked with the server reachable, offline with and without stored copies, and answering with
 * HTML, and DbHelper entries show what each tab kept. Periodicals are checked from a grid tap
 * through the started activity to the pager.
 */
package com.ralnevan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.volley.NetworkDispatcher;
import com.ralnevan.app.activity.PeridicalDetailActivity;
import com.ralnevan.app.beans.NDataBean;
import com.ralnevan.app.db.DbHelper;
import com.ralnevan.app.fragment.AboutFragment;
import com.ralnevan.app.fragment.DetailFragment;
import com.ralnevan.app.fragment.PeridicalDetalFragment;
import com.ralnevan.app.fragment.PeriodicalFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;

/** About (profile, culture, timeline and what each keeps for the fallbacks) and periodicals. */
@RunWith(RobolectricTestRunner.class)
public class AboutPeriodicalTest extends MainScreens {

	/**
	 * Returns the id of the NDataBean stored under key, or 0 when none is stored.
	 */
	private int kept(String key) {
		NDataBean bean = DbHelper.getInstance(activity).getObject(key, NDataBean.class);
		return bean == null ? 0 : bean.getNid();
	}

	/**
	 * Taps a tab, waits for the web view to load a showCoctent call containing text, and checks
	 * the id kept under key.
	 */
	private void shows(int tab, String text, String key, int id) {
		click(tab);
		waitFor(() -> String.valueOf(shadowOf((WebView) view(R.id.webview)).getLastLoadedUrl()).contains(text));
		assertTrue(shadowOf((WebView) view(R.id.webview)).getLastLoadedUrl().startsWith("javascript:showCoctent('"));
		assertEquals(id, kept(key));
	}

	/** Runs steps with every request answered by an HTML page instead of the web service's XML. */
	private static void garbled(Runnable steps) throws Exception {
		// Port 0 lets the system pick a free port.
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		page.createContext("/", exchange -> {
			byte[] body = "<html><body>服务器忙<br></body></html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		page.start();
		ProxySelector old = ProxySelector.getDefault();
		// Pointing the default proxy selector at the local page sends proxied HTTP connections
		// there, so each answer is that page.
		ProxySelector.setDefault(ProxySelector.of(page.getAddress()));
		try {
			steps.run();
		} finally {
			// Restored in finally, so later tests reach the usual server even when the steps fail.
			ProxySelector.setDefault(old);
			page.stop(0);
		}
	}

	@Test
	public void aboutShowsProfileCultureAndTimelineEachKeptUnderItsKey() throws Exception {
		launch();
		// out of the server's reach with nothing kept, the page stays as it is
		TestServer.offline(() -> {
			homeGrid(8);
			waitTop(AboutFragment.class);
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		});
		// With nothing stored and no answer from the server, the bundled asset page is still the
		// last thing loaded.
		assertEquals("file:///android_asset/introduction2.html", shadowOf((WebView) view(R.id.webview)).getLastLoadedUrl());
		back();

		homeGrid(8);
		waitTop(AboutFragment.class);
		// Online, the profile is stored with id 1 and its text reaches the web view.
		waitFor(() -> kept("about_profile") == 1);
		assertTrue(shadowOf((WebView) view(R.id.webview)).getLastLoadedUrl().contains("康源是一家"));
		shows(R.id.company_culture, "诚信、专业", "about_calture", 14);
		shows(R.id.company_profile, "康源是一家", "about_profile", 1);
		assertEquals(14, kept("about_calture"));

		click(R.id.development_doc);
		ViewGroup timeline = view(R.id.about_ll);
		// The timeline has one row per stored entry, six here, matching the list kept under
		// about_doc.
		waitFor(() -> timeline.getChildCount() == 6);
		assertEquals(View.VISIBLE, timeline.getVisibility());
		List<NDataBean> doc = DbHelper.getInstance(activity).get("about_doc", ArrayList.class);
		assertEquals(6, doc.size());
		timeline.getChildAt(0).findViewById(R.id.right_detail_img).performClick();
		idle();
		// The detail screen receives the first stored entry's id as its argument.
		assertEquals(doc.get(0).getNid(), waitTop(DetailFragment.class).getArguments().getInt("id"));

		// out of the server's reach, each part shows what was kept
		back();
		back();
		TestServer.offline(() -> {
			homeGrid(8);
			waitTop(AboutFragment.class);
			waitFor(() -> String.valueOf(shadowOf((WebView) view(R.id.webview)).getLastLoadedUrl()).contains("康源是一家"));
			shows(R.id.company_culture, "诚信、专业", "about_calture", 14);
			click(R.id.development_doc);
			ViewGroup kept = view(R.id.about_ll);
			waitFor(() -> kept.getChildCount() == 6);
		});
		// an answer that is not the service's XML counts as a failure: the kept copy is shown
		back();
		garbled(() -> {
			homeGrid(8);
			waitTop(AboutFragment.class);
			waitFor(() -> String.valueOf(shadowOf((WebView) view(R.id.webview)).getLastLoadedUrl()).contains("康源是一家"));
		});
		// all those requests went through one queue
		assertTrue(TestServer.waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t instanceof NetworkDispatcher).count() <= 4));
	}

	@Test
	public void periodicalsInRowsOfThreeOpenTheirPages() {
		launch();
		homeGrid(10);
		waitTop(PeriodicalFragment.class);
		ViewGroup grid = view(R.id.periodical_grid);
		// The grid's children are rows, each holding its own image views; three rows are expected.
		waitFor(() -> grid.getChildCount() == 3);
		grid.getChildAt(0).findViewById(R.id.periodical_img1).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PeridicalDetailActivity.class.getName(), intent.getComponent().getClassName());
		String[] urls = intent.getStringArrayExtra("urls");
		// The started activity receives all five picture URLs of the tapped periodical.
		assertEquals(5, urls.length);
		assertTrue(urls[0].endsWith("/pic/periodical/1/1.png"));
		// the periodical page as a screen: its pictures in a pager
		PeridicalDetalFragment pages = new PeridicalDetalFragment();
		pages.setArguments(intent.getExtras());
		// Shown through the activity's manager with the same extras the intent carried, so the
		// pager should hold all five pictures.
		activity.getManager().replace(pages, "peridicalDetal");
		idle();
		assertEquals(5, ((ViewPager) view(R.id.viewpager)).getAdapter().getCount());
	}
}
