/*
 * Checks, under Robolectric, that an adapter built with a null list reports zero items, and that
 * addList raises the count and fires onChanged on the registered observer.
 */
package com.ralnevan.app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonBaseAdapterTest {

	@Test
	public void aNullListCountsAsEmptyAndAddListNotifiesTheView() {
		CommonBaseAdapter<String> adapter = new CommonBaseAdapter<String>(
				RuntimeEnvironment.getApplication(), null) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return null;
			}
		};
		// A one-element array lets the anonymous observer set a flag that the test reads
		// afterwards, because a captured local must be effectively final.
		final boolean[] changed = { false };
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changed[0] = true;
			}
		});
		assertEquals(0, adapter.getCount());
		adapter.addList(Arrays.asList("a", "b"));
		assertEquals(2, adapter.getCount());
		assertTrue(changed[0]);
	}
}
