/*
 * Exercises the news list opened from home grid tile 6: paging through the list footer, asking
 * again for a page that failed while offline, switching tabs, and the default picture for an item
 * without one. It then opens the first item's DetailFragment. It drives the WebView client by hand
 * to check that the content reaches the page script as Base64, and that a history record is
 * written. Finally, the browsing history in the My tab reopens the item without adding a record.
 */
package com.ralnevan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevan.app.beans.News;
import com.ralnevan.app.db.DbHelper;
import com.ralnevan.app.fragment.DetailFragment;
import com.ralnevan.app.fragment.HistoryFragment;
import com.ralnevan.app.fragment.MyFragment;
import com.ralnevan.app.fragment.NewsListFagment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** News list (tabs, paging, default picture), the detail page it opens, browsing history. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends MainScreens {

	private ListAdapter rows() {
		// The list's adapter is a HeaderViewListAdapter, and counts are taken from the wrapped
		// adapter so header and footer rows are not counted.
		return ((HeaderViewListAdapter) ((ListView) view(R.id.news_list)).getAdapter()).getWrappedAdapter();
	}

	/** The footer's "查看更多". */
	private static TextView footer(ListView list) {
		// The footer is the outer adapter's last position, and its first child is the text view.
		return (TextView) ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
	}

	private static void loadMore(ListView list) {
		footer(list).performClick();
	}

	private int historyCount() {
		return DbHelper.getInstance(activity).findKeys("history:").length;
	}

	@Test
	public void newsListPagesSwitchesTabsAndOpensDetailThatHistoryReopens() {
		launch();
		homeGrid(6);
		waitTop(NewsListFagment.class);
		// The first page holds 8 items.
		waitFor(() -> rows().getCount() == 8);
		ListView list = view(R.id.news_list);
		// a page that failed to come is asked for again at the next pull
		TestServer.offline(() -> {
			loadMore(list);
			// After the failed load the footer shows its text again and the count stays at 8.
			waitFor(() -> "查看更多".equals(footer(list).getText().toString()));
		});
		assertEquals(8, rows().getCount());
		loadMore(list);
		// The next pull asks again for page 2, whose 2 items bring the count to 10.
		waitFor(() -> rows().getCount() == 10);
		// the tab shown, tapped again, starts over from page 1
		click(R.id.group_trend);
		// Tapping group_trend, the tab already shown, reloads page 1, so the count drops back to
		// 8.
		waitFor(() -> rows().getCount() != 10);
		assertEquals(8, rows().getCount());

		click(R.id.product_trend);
		// Items of the product tab have ids whose integer division by 100 gives 4, such as 412 /
		// 100 == 4, which tells its rows apart from the previous tab's.
		waitFor(() -> rows().getCount() == 8 && ((News) rows().getItem(0)).getNewId() / 100 == 4);
		loadMore(list);
		// The second page of this tab adds 3 items, for 11 in all.
		waitFor(() -> rows().getCount() == 11);
		News last = (News) rows().getItem(10);
		assertEquals("康源旧款足浴盆停产说明", last.getNewTitle());
		assertEquals("", last.getNewPic());
		ImageView picture = rows().getView(10, null, list).findViewById(R.id.news_img);
		// An empty newPic shows the default drawable in the row.
		assertEquals(R.drawable.defualt_bg, shadowOf(picture.getDrawable()).getCreatedFromResId());
		News first = (News) rows().getItem(0);
		// Position 1 of the outer list, just past its one header row, is the first news item.
		item(list, 1);

		// the detail page: introduction.html, then the content through showCoctent, and a history record
		waitTop(DetailFragment.class);
		WebView web = view(R.id.detail_webview);
		assertEquals("file:///android_asset/introduction.html", shadowOf(web).getLastLoadedUrl());
		// Robolectric's WebView loads nothing, so onPageFinished is called directly to trigger the
		// content call.
		shadowOf(web).getWebViewClient().onPageFinished(new WebView(activity), "file:///android_asset/introduction.html");
		// The content is Base64 encoded with NO_WRAP, so the string holds no line breaks inside
		// the script's string literal.
		assertEquals("javascript:showCoctent('" + Base64.encodeToString(first.getNewContent().getBytes(), Base64.NO_WRAP)
				+ "');", shadowOf(web).getLastLoadedUrl());
		assertEquals(first.getNewTitle(), text(R.id.title));
		// Opening the detail writes exactly one record under the "history:" prefix.
		assertEquals(1, historyCount());
		click(R.id.back);
		assertTrue(top() instanceof NewsListFagment);

		// browsing history (My grid 1) opens it again without a new record
		click(R.id.back);
		tap(R.id.main_my);
		item(view(R.id.fragment_my_gridView), 1);
		waitTop(HistoryFragment.class);
		ListView history = view(R.id.history_listview);
		assertEquals(1, history.getAdapter().getCount());
		item(history, 0);
		assertEquals(first.getNewId(), waitTop(DetailFragment.class).getArguments().getInt("id"));
		// Reopening the item from history adds no second record.
		assertEquals(1, historyCount());
		back();
		// The two backs close the detail page and then the history page.
		back();
		assertTrue(top() instanceof MyFragment);
	}
}
