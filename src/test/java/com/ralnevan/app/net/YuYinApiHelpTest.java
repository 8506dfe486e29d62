/*
 * Drives YuYinApiHelp's calls from a Robolectric activity against the shared TestServer and checks
 * what each call hands its callback, reading the values one by one from a Got. The collection test
 * logs in through ApiHelp first to get a user id, and it removes what it adds, so the user's
 * collection is empty again afterwards.
 */
package com.ralnevan.app.net;

import android.app.Activity;

import com.ralnevan.app.TestServer;
import com.ralnevan.app.TestServer.Got;
import com.ralnevan.app.beans.QJUserEntity;
import com.ralnevan.app.beans.YuYinHomeItem;
import com.ralnevan.app.beans.YuYinListGroupBean;
import com.ralnevan.app.beans.YuYinVoiceBean;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** YuYinApiHelp against stubs/server: what each call hands its callback. */
@RunWith(RobolectricTestRunner.class)
public class YuYinApiHelpTest {
	private final YuYinApiHelp api = YuYinApiHelp.getInstance();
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

	@Test
	@SuppressWarnings("unchecked")
	public void indexCategoryGroupsSearchAndNewest() throws Exception {
		api.indexVoice(activity, got, "0", 1);
		// indexVoice hands over three lists, and index[2] holds the YuYinHomeItem entries.
		List[] index = got.next();
		assertEquals(3, index[0].size());
		assertEquals(3, index[1].size());
		assertEquals("营养学每日一听", ((YuYinHomeItem) index[2].get(1)).getName());

		api.getVoiceListByCateId(activity, got, "0", "2", 1);
		List<YuYinVoiceBean> voices = got.next();
		assertEquals(5, voices.size());
		assertEquals("早餐怎么吃才营养", voices.get(0).getName());

		api.groupVoiceBy(activity, got, "0", "2", 0);
		List<YuYinListGroupBean> groups = got.next();
		assertEquals("营养基础", groups.get(0).getGroup_name());
		assertEquals(5, groups.get(0).getList().size());

		api.search(activity, got, "0", "补钙", 1);
		// search hands over two lists: six entries in found[0], and found[1] starting with the
		// named voice.
		List<YuYinVoiceBean>[] found = got.next();
		assertEquals(6, found[0].size());
		assertEquals("老年人补钙指南", found[1].get(0).getName());

		api.getNewestTJ(activity, got, "0", 1);
		List<YuYinVoiceBean> newest = got.next();
		assertEquals(9, newest.size());
		assertEquals("一家三口的健康早餐", newest.get(0).getName());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void collectListAndDelete() throws Exception {
		ApiHelp.getInstance().loginIn(activity, got, "13800000000", "123456", "token");
		String userId = got.<QJUserEntity>next().getId();
		api.collectVoice(activity, got, userId, "15", "collect", 1);
		// collectVoice hands back the voice, with is_collect now "1".
		assertEquals("1", got.<YuYinVoiceBean>next().getIs_collect());

		api.getMyCollectVoice(activity, got, userId, 1);
		List<YuYinVoiceBean> mine = got.next();
		assertEquals(1, mine.size());
		assertEquals("喝水的学问", mine.get(0).getName());

		// Deleting takes both the collect id and the voice id, read from the listed entry.
		api.deleteVoice(activity, got, userId, mine.get(0).getCollect_id(), mine.get(0).getVoice_id(), 1);
		// Its value is dropped so the list call below reads its own.
		got.next();
		api.getMyCollectVoice(activity, got, userId, 1);
		assertTrue(((List<YuYinVoiceBean>) got.next()).isEmpty());
	}
}
