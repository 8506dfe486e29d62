/*
 * Drives the main screen's products tab and search tab under Robolectric against the stub server,
 * using launch, tap, waitTop, waitFor, view, text, click, type, item, back and settle inherited
 * from MainScreens. The products test first waits for the category tabs and the first category's
 * gallery. It then switches tabs and taps a gallery item with raw touch events. It reads the
 * opened DetailFragment's arguments back against the Product it captured. The search test covers
 * the branch dialog, a mixed product and news search, opening both kinds of result, an empty query
 * and a repeated query.
 */
package com.ralnevan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralnevan.app.beans.NDataBean;
import com.ralnevan.app.beans.PDataBean;
import com.ralnevan.app.beans.Product;
import com.ralnevan.app.fragment.DetailFragment;
import com.ralnevan.app.fragment.ProductsFragment;
import com.ralnevan.app.fragment.SearchEnterFragment;
import com.ralnevan.app.fragment.SearchFragment;
import com.ralnevan.app.util.StringTools;
import com.ralnevan.app.widget.OtherFunctionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;

/** Products tab (categories as tabs, gallery, selection, detail) and the search tab. */
@RunWith(RobolectricTestRunner.class)
public class ProductsSearchTest extends MainScreens {

	/**
	 * Casts the gallery adapter's item to Product, so callers first wait until products() is above
	 * zero.
	 */
	private Product product(int position) {
		return (Product) ((Gallery) view(R.id.gallery_flow)).getAdapter().getItem(position);
	}

	/**
	 * Gives 0 while the gallery has no adapter yet, so it can be polled inside waitFor before any
	 * data has arrived.
	 */
	private int products() {
		Gallery gallery = view(R.id.gallery_flow);
		return gallery.getAdapter() == null ? 0 : gallery.getAdapter().getCount();
	}

	@Test
	public void productsTabShowsCategoriesTheirProductsAndOpensDetail() {
		launch();
		tap(R.id.main_products);
		waitTop(ProductsFragment.class);
		TabLayout tabs = view(R.id.tablayout);
		// Both counts must hold in the same poll: four category tabs and the five products of the
		// first category.
		waitFor(() -> tabs.getTabCount() == 4 && products() == 5);
		assertEquals("营养保健", tabs.getTabAt(0).getText().toString());
		// The shown name is the product's pname after StringTools.replaceAll, so that form is
		// compared, not the raw pname.
		waitFor(() -> text(R.id.fragment_product_name).equals(StringTools.replaceAll(product(0).getPname())));
		assertEquals(product(0).getPrice(), text(R.id.fragment_product_price));

		((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
		// The click above goes to the second child of the TabLayout's first child, which selects
		// the second category; its gallery then reloads with three products.
		waitFor(() -> products() == 3);
		// Captured before any touch so the detail's arguments can be checked against the item that
		// was tapped.
		Product second = product(1);
		waitFor(() -> text(R.id.fragment_product_name).equals(StringTools.replaceAll(product(0).getPname())));
		// each shown item has its picture and so a size; a finger's tap on the second opens it
		Gallery gallery = view(R.id.gallery_flow);
		// A tap only lands on an item that is laid out, so the wait needs at least two children
		// and every picture drawn with a width.
		waitFor(() -> gallery.getChildCount() > 1 && pictured(gallery));
		// Gallery children are indexed from the first visible position, so adapter position 1 is
		// child 1 minus that position.
		View item = gallery.getChildAt(1 - gallery.getFirstVisiblePosition());
		// The x midpoint is taken over the part of the item that lies inside the gallery: left
		// 200, right 500 and width 480 give (200 + 480) / 2 = 340.
		float x = (item.getLeft() + Math.min(item.getRight(), gallery.getWidth())) / 2f;
		float y = (item.getTop() + item.getBottom()) / 2f;
		// DOWN and then UP at the same point 50 ms later reads as a tap, not a fling, and lets the
		// gallery's own touch handling choose the item.
		gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		DetailFragment detail = waitTop(DetailFragment.class);
		assertEquals(second.getPid(), detail.getArguments().getInt("id"));
		assertEquals(second.getPrice(), detail.getArguments().getString("price"));
	}

	/**
	 * Gives true only if every child has a drawable and a non-zero width; every child is cast to
	 * ImageView.
	 */
	private static boolean pictured(Gallery gallery) {
		for (int i = 0; i < gallery.getChildCount(); i++) {
			ImageView picture = (ImageView) gallery.getChildAt(i);
			if (picture.getDrawable() == null || picture.getWidth() == 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Counts the result list's rows; the list's adapter must already be set.
	 */
	private int results() {
		return ((ListView) view(R.id.history_listview)).getAdapter().getCount();
	}

	@Test
	public void searchFindsProductsAndNewsOpensThemAndSkipsEmptyText() throws Exception {
		launch();
		tap(R.id.main_search);
		waitTop(SearchFragment.class);
		click(R.id.search_branch);
		// The branch entry opens an OtherFunctionDialog rather than a screen; it is dismissed so
		// the next clicks reach the fragment.
		assertTrue(ShadowDialog.getLatestDialog() instanceof OtherFunctionDialog);
		ShadowDialog.getLatestDialog().dismiss();

		click(R.id.search);
		waitTop(SearchEnterFragment.class);
		type(R.id.search_enter_editor, "蛋白粉");
		click(R.id.determine_btn);
		ListView list = view(R.id.history_listview);
		// Product and news results share one list, so the wait ends only once both kinds are
		// present.
		waitFor(() -> {
			boolean product = false, news = false;
			for (int i = 0; i < results(); i++) {
				product |= list.getAdapter().getItem(i) instanceof PDataBean;
				news |= list.getAdapter().getItem(i) instanceof NDataBean;
			}
			return product && news;
		});
		// a product found opens its detail with a picture the server has
		int at = 0;
		// This scan always stops, because the wait above has seen at least one PDataBean.
		while (!(list.getAdapter().getItem(at) instanceof PDataBean)) {
			at++;
		}
		item(list, at);
		String pic = waitTop(DetailFragment.class).getArguments().getString("pic");
		// Opens a real connection to the detail's picture URL and checks the content type the
		// server answers with.
		assertEquals("image/png", new URL(pic).openConnection().getContentType());
		back();
		at = 0;
		while (!(list.getAdapter().getItem(at) instanceof NDataBean)) {
			at++;
		}
		NDataBean found = (NDataBean) list.getAdapter().getItem(at);
		assertTrue(found.getNtittle().contains("蛋白粉"));
		item(list, at);
		assertEquals(found.getNid(), waitTop(DetailFragment.class).getArguments().getInt("id"));
		// With two backs, one from the results and one from the entry screen, SearchFragment is on
		// top again, so search_news can be reached.
		back();
		back();

		// news only; an empty text asks nothing
		click(R.id.search_news);
		waitTop(SearchEnterFragment.class);
		// The editor is still empty here, so no request should go out and the list stays at zero
		// after settling.
		click(R.id.determine_btn);
		settle();
		assertEquals(0, results());
		type(R.id.search_enter_editor, "蛋白粉");
		click(R.id.determine_btn);
		waitFor(() -> results() > 0);
		settle();
		int count = results();
		for (int i = 0; i < count; i++) {
			assertTrue(((ListView) view(R.id.history_listview)).getAdapter().getItem(i) instanceof NDataBean);
		}
		// searching again lists the new answer alone
		click(R.id.determine_btn);
		// The count must come back to the earlier value, and settle then lets any late delivery
		// land, so an answer added to the old rows would show up as a larger count.
		waitFor(() -> results() == count);
		settle();
		assertEquals(count, results());
	}
}
