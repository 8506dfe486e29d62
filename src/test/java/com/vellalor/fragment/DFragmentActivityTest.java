/*
 * Builds a StackActivity whose container is a bare FrameLayout, adds main as the bottom fragment,
 * and checks how DFragmentManager's calls change the current fragment and the views in the
 * container. Child indexes follow stack order with main at 0, so counts and indexes show which
 * fragments are still stacked. The back-key tests show a fragment handler told instead of popping,
 * popping ahead of the activity handler, and finishing when nothing handles the key.
 */
package com.vellalor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DFragmentActivityTest {

	/**
	 * Static so Robolectric can build it without a test instance; it only supplies a container
	 * whose id getFragmentParentId reports.
	 */
	public static class StackActivity extends DFragmentActivity {
		private final int containerId = View.generateViewId();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout frameContainer = new FrameLayout(this);
			frameContainer.setId(containerId);
			setContentView(frameContainer);
		}

		@Override
		public int getFragmentParentId() {
			return containerId;
		}
	}

	/**
	 * A page with no layout resource: getContentViewId gives 0 and the view is made in code, and
	 * onBackResume records what it was handed before passing it on.
	 */
	static class Page extends DFragment {
		int backCode = -1;
		Bundle backBundle;

		@Override
		public int getContentViewId() {
			return 0;
		}

		@Override
		public View onCreateView(LayoutInflater layoutInflater) {
			return new FrameLayout(getActivity());
		}

		@Override
		public void onBackResume(int code, Bundle backBundle) {
			this.backCode = code;
			this.backBundle = backBundle;
			super.onBackResume(code, backBundle);
		}
	}

	private StackActivity activity;
	private DFragmentManager manager;
	private final Page main = new Page();
	private final Page a = new Page();
	private final Page b = new Page();
	private final Page c = new Page();
	private final Page d = new Page();
	private int activityBacks;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(StackActivity.class).setup().get();
		manager = activity.getManager();
		// main goes in first in every test, so it sits at the bottom of the stack with its view at
		// container index 0.
		manager.add(main, "main");
	}

	private ViewGroup container() {
		return activity.getFragmentParentView();
	}

	private void pressBack() {
		// A full press, down then up, as the key reaches the activity from the device.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void addThenReplaceStacksViewsInTheContainer() {
		assertSame(main.getContentView(), container().getChildAt(0));
		manager.replace(a, "a");
		assertSame(a, manager.getCurrentFragment());
		// replace stacks a's view on top of main's instead of swapping it, giving two children
		// with a's at index 1.
		assertEquals(2, container().getChildCount());
		assertSame(a.getContentView(), container().getChildAt(1));
	}

	@Test
	public void backHandsTheBackBundleToTheFragmentBelowAndRemovesTheView() {
		manager.replace(a, "a");
		manager.replace(b, "b");
		Bundle result = new Bundle();
		b.setBackCode(7);
		b.setBackBundle(result);
		assertTrue(manager.back());
		assertEquals(7, a.backCode);
		assertSame(result, a.backBundle);
		assertSame(a, manager.getCurrentFragment());
		assertEquals(2, container().getChildCount());
	}

	@Test
	public void replaceToTopSwapsTheFragmentAboveMain() {
		manager.replaceToTop(a, "a");
		manager.replaceToTop(b, "b");
		assertSame(b, manager.getCurrentFragment());
		// The second replaceToTop swaps a out for b rather than stacking it, so there are still
		// two children.
		assertEquals(2, container().getChildCount());
		assertSame(b.getContentView(), container().getChildAt(1));
	}

	@Test
	public void replaceToTopWithAStackedTagShowsThatFragment() {
		manager.replace(a, "a");
		manager.replace(b, "b");
		manager.replace(c, "c");
		manager.replace(d, "d");
		// The new Page is not shown: the stacked b comes back and c and d above it are dropped,
		// leaving main, a and b as three views.
		manager.replaceToTop(new Page(), "b");
		assertSame(b, manager.getCurrentFragment());
		assertEquals(3, container().getChildCount());
		assertSame(b.getContentView(), container().getChildAt(2));
		assertTrue(manager.back());
		assertSame(a, manager.getCurrentFragment());
	}

	@Test
	public void replaceWithAStackedTagShowsTheNewFragment() {
		manager.replace(a, "a");
		manager.replace(b, "b");
		manager.replace(c, "a");
		assertSame(c, manager.getCurrentFragment());
		// Unlike replaceToTop, the stacked a is dropped and the new c goes on top, giving main, b
		// and c as three views, so back reaches b.
		assertEquals(3, container().getChildCount());
		assertSame(c.getContentView(), container().getChildAt(2));
		assertTrue(manager.back());
		assertSame(b, manager.getCurrentFragment());
	}

	@Test
	public void replaceToMainDropsTheWholeStack() {
		manager.replace(a, "a");
		manager.replace(b, "b");
		manager.replaceToMain();
		assertSame(main, manager.getCurrentFragment());
		assertEquals(1, container().getChildCount());
		assertFalse(manager.back());
	}

	@Test
	public void clearTaskEmptiesTheQueueAndTheContainer() {
		manager.replace(a, "a");
		manager.clearTask();
		assertNull(manager.getCurrentFragment());
		assertEquals(0, container().getChildCount());
	}

	@Test
	public void backKeyGoesToTheFragmentHandlerInsteadOfPopping() {
		manager.replace(a, "a");
		final boolean[] told = { false };
		activity.setOnFragmentBack(isDoBack -> told[0] = isDoBack);
		pressBack();
		// The handler gets true with a above main, and the key does not pop the stack.
		assertTrue(told[0]);
		assertSame(a, manager.getCurrentFragment());
	}

	@Test
	public void backKeyPopsBeforeTheActivityHandler() {
		manager.replace(a, "a");
		activity.setOnActivityBack(() -> activityBacks++);
		pressBack();
		assertSame(main, manager.getCurrentFragment());
		assertEquals(0, activityBacks);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void backKeyWithNothingToPopGoesToTheActivityHandler() {
		activity.setOnActivityBack(() -> activityBacks++);
		pressBack();
		// With only main left, the key goes to the activity handler once, and that handler keeps
		// the activity open.
		assertEquals(1, activityBacks);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void backKeyFinishesWhenNothingHandlesIt() {
		pressBack();
		assertTrue(activity.isFinishing());
	}
}
