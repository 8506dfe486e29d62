/*
 * Tests the TV library's play tab: the week bar, the twelve programmes of a day with statuses for
 * past, live and coming ones, playback, reservations for a guest and a user, the per-minute alarm
 * that runs QjServices, its reminder notification, full screen and the mobile data warning. The
 * default time zone is set to GMT+8 before each test and restored afterwards, because the expected
 * days and statuses are computed from the device clock in the zone the app uses. The first test
 * waits until no programme starts within a minute, so the statuses computed here and by the app
 * agree.
 */
package com.ralnevan.app.fragment;

import static com.ralnevan.app.TvTests.later;
import static com.ralnevan.app.TvTests.row;
import static com.ralnevan.app.TvTests.text;
import static com.ralnevan.app.TvTests.texts;
import static com.ralnevan.app.TvTests.view;
import static com.ralnevan.app.TvTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralnevan.app.R;
import com.ralnevan.app.TvTests;
import com.ralnevan.app.activity.TvPlayLibraryActivity;
import com.ralnevan.app.beans.VideoBean;
import com.ralnevan.app.services.QjServices;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** TV library: the live schedule on the play tab, reservations and their reminder. */
@RunWith(RobolectricTestRunner.class)
public class TvPlayTabTest {
	/**
	 * Start times of the day's twelve programmes in schedule order; as HH:mm strings they compare
	 * in time order.
	 */
	private static final String[] AT = { "00:00", "06:00", "07:00", "08:00", "10:00", "11:30", "13:00", "15:00",
			"17:00", "18:00", "20:00", "22:00" };
	private TimeZone zone;

	// the app names the days in China's time; the device is there too
	@Before
	public void setUp() throws Exception {
		TvTests.reset();
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8:00"));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Opens the play tab and waits until all twelve of today's programmes are listed.
	 */
	private static TvPlayLibraryActivity playTab(ActivityController<TvPlayLibraryActivity> c) throws Exception {
		TvPlayLibraryActivity tv = c.get();
		tv.findViewById(R.id.tv_fragment_paly).performClick();
		later(20);
		RecyclerView list = view(tv, R.id.tv_play_jiemu_menu_rv);
		waitFor("programmes", () -> list.getAdapter().getItemCount() == 12);
		return tv;
	}

	private static String status(RecyclerView list, int i) {
		return ((TextView) row(list, i).findViewById(R.id.tv_play_menu_rv_statu)).getText().toString();
	}

	/**
	 * Joins the twelve statuses with trailing spaces so one regular expression can check them all.
	 */
	private static String statuses(RecyclerView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 12; i++) {
			b.append(status(list, i)).append(' ');
		}
		return b.toString();
	}

	/**
	 * A programme counts as playing when its name is drawn in the default_blue colour.
	 */
	private static boolean playing(TvPlayLibraryActivity tv, View row) {
		return ((TextView) row.findViewById(R.id.tv_play_menu_rv_name)).getCurrentTextColor() == tv.getResources().getColor(R.color.default_blue);
	}

	/** Statuses and days change as a programme (or a day) starts: a run begins a minute or more before it. */
	private static void clearOfAStart() throws InterruptedException {
		Calendar c = Calendar.getInstance();
		// Seconds since midnight: 07:59:30 is 28770, and the 08:00 start at 28800 is 30 s away, so
		// the loop sleeps 31 s to pass it.
		int now = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
		// 24:00 is appended so a run just before midnight also waits for the day to change.
		for (String at : (String.join(" ", AT) + " 24:00").split(" ")) {
			int start = Integer.parseInt(at.substring(0, 2)) * 3600 + Integer.parseInt(at.substring(3)) * 60;
			if (start >= now && start - now < 60) {
				Thread.sleep((start - now + 1) * 1000L);
			}
		}
	}

	@Test
	public void scheduleShowsTheWeekAndTheDaysProgrammesPlaysAndReservesAndTheReminderOpensThePlayTab() throws Exception {
		clearOfAStart();
		ActivityController<TvPlayLibraryActivity> c = TvTests.library();
		TvPlayLibraryActivity tv = playTab(c);
		ViewGroup days = view(tv, R.id.tv_play_menu_layout);
		String[] week = tv.getResources().getStringArray(R.array.tv_home_play_menu_name);
		// Calendar numbers Sunday 1 to Saturday 7, so (day + 5) % 7 maps Monday to 0 and Sunday to
		// 6; a Wednesday, 4, gives 2.
		int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
		for (int i = 0; i < 7; i++) {
			String label = ((TextView) days.getChildAt(i).findViewById(R.id.tv_play_menu_tex)).getText().toString();
			// The third label is the fixed text for today; the others run from two days back to
			// four ahead, with + 7 keeping the index non-negative.
			assertEquals(i == 2 ? "今天" : week[(today + i - 2 + 7) % 7], label);
		}

		RecyclerView list = view(tv, R.id.tv_play_jiemu_menu_rv);
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		int live = 0;
		for (int i = 0; i < 12; i++) {
			assertEquals(AT[i], ((TextView) row(list, i).findViewById(R.id.tv_play_menu_rv_time)).getText().toString());
			// Programmes are in time order, so live ends as the last one started by now; at 09:15
			// that is 08:00, index 3.
			live = AT[i].compareTo(now) <= 0 ? i : live;
		}
		// Rows before live read "回看", live reads one of two texts, and the rest read "预约"; at
		// index 3 that is 3, 1 and 8 rows.
		assertTrue(statuses(list), statuses(list).matches("(回看 ){" + live + "}(播放中|直播中) (预约 ){" + (11 - live) + "}"));
		later(1000);
		// A second later the player has left its idle state.
		assertFalse(((NiceVideoPlayer) view(tv, R.id.nice_video_player)).isIdle());
		assertTrue(playing(tv, row(list, live)));

		// yesterday: every programme can be watched again, and a tap plays it
		days.getChildAt(1).performClick();
		// new String(new char[12]) is twelve NUL characters, each replaced by "回看 ", the status
		// every row must show.
		waitFor("yesterday", () -> statuses(list).equals(new String(new char[12]).replace("\0", "回看 ")));
		row(list, 3).performClick();
		assertTrue(playing(tv, row(list, 3)));
		assertFalse(playing(tv, row(list, 4)));

		// the reservations page of a guest is empty
		view(tv, R.id.tv_play_table_yuyue_layout).performClick();
		// The reservations page is found as the parent of its count text.
		View reservations = (View) view(tv, R.id.tv_play_yuyue_tex).getParent();
		waitFor("no reservations", () -> reservations.findViewById(R.id.default_nodata_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, reservations.findViewById(R.id.tv_play_yuyue_tex).getVisibility());
		view(tv, R.id.tv_play_table_menu_layout).performClick();

		// tomorrow: a guest's reservation is refused, a user's is taken
		days.getChildAt(3).performClick();
		waitFor("tomorrow", () -> statuses(list).equals(new String(new char[12]).replace("\0", "预约 ")));
		row(list, 0).performClick();
		// A guest's tap shows a login toast and leaves the status as it was.
		waitFor("refusal", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("预约", status(list, 0));
		TvTests.login(tv);
		row(list, 0).performClick();
		waitFor("reserved", () -> "已预约".equals(status(list, 0)));
		// Rebinding every row checks the reserved status comes from the list's data, not only the
		// tapped view.
		list.getAdapter().notifyDataSetChanged();
		later(20);
		assertEquals("已预约", status(list, 0));

		view(tv, R.id.tv_play_table_yuyue_layout).performClick();
		TextView count = (TextView) reservations.findViewById(R.id.tv_play_yuyue_tex);
		// The count text fills in once the list loads from the server; its number must then equal
		// the rows shown.
		waitFor("reservations", () -> count.getText().toString().matches("\\(\\d+个预约，节目开始前5分钟提醒您\\)"));
		RecyclerView reserved = (RecyclerView) reservations.findViewById(R.id.tv_play_jiemu_yuyue_rv);
		assertEquals("(" + reserved.getAdapter().getItemCount() + "个预约，节目开始前5分钟提醒您)", count.getText().toString());
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// Tomorrow's midnight programme, in the yyyy-MM-dd HH:mm form the reserved rows display.
		String when = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + " 00:00";
		boolean shown = false;
		for (int i = 0; i < reserved.getAdapter().getItemCount(); i++) {
			shown |= !texts(row(reserved, i), "夜间重播：养生讲堂").isEmpty() && !texts(row(reserved, i), when).isEmpty();
		}
		assertTrue(shown);

		// the library polls the reservations every minute through QjServices
		AlarmManager alarms = (AlarmManager) tv.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// The alarm repeats every 60000 ms and its pending intent targets QjServices with its
		// ACTION.
		assertEquals(60 * 1000, alarm.getIntervalMs());
		Intent poll = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(QjServices.ACTION, poll.getAction());
		assertEquals(QjServices.class.getName(), poll.getComponent().getClassName());
		NotificationManager notes = (NotificationManager) tv.getSystemService(Context.NOTIFICATION_SERVICE);
		// as if the reserved programme started in two minutes; an answer to a reservation request set off
		// above may still come and replace the list the service reads, so each new list is edited and polled
		List<?>[] edited = { null };
		waitFor("reminder", () -> {
			if (QjServices.myYuYueTvList != edited[0]) {
				edited[0] = QjServices.myYuYueTvList;
				for (VideoBean v : QjServices.myYuYueTvList) {
					// Start times are Unix seconds; the matching reservation is moved to two
					// minutes from now, inside the five-minute reminder window.
					if ("夜间重播：养生讲堂".equals(v.getVideoLiveName()) && when.equals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(v.getStartTime()) * 1000)))) {
						v.setStartTime(String.valueOf(System.currentTimeMillis() / 1000 + 120));
					}
				}
				// and one whose start time is not a number, which is passed over
				VideoBean odd = TvTests.video("0", "无时间");
				odd.setStartTime("");
				QjServices.myYuYueTvList.add(0, odd);
				// Creating and starting the service with the saved intent runs one poll, as the
				// alarm would.
				Robolectric.buildService(QjServices.class, poll).create().startCommand(0, 1);
			}
			return shadowOf(notes).size() == 1;
		});
		Notification note = shadowOf(notes).getAllNotifications().get(0);
		assertEquals("夜间重播：养生讲堂 5分钟后即将播放！", shadowOf(note).getContentText().toString());

		tv.findViewById(R.id.tv_fragment_my).performClick();
		later(20);
		// Delivering the notification's intent while the My tab shows must switch to the play tab
		// and put the player back in its view pager.
		c.newIntent(shadowOf(note.contentIntent).getSavedIntent());
		later(800);
		assertTrue(((RadioButton) tv.findViewById(R.id.tv_fragment_paly)).isChecked());
		assertSame(tv.tvPlayView.getParent(), view(tv, R.id.tv_play_video_viewpager));
	}

	@Test
	public void fullScreenTheMobileDataWarningAndComingBackToThePlayTab() throws Exception {
		TvPlayLibraryActivity tv = playTab(TvTests.library());
		View banner = tv.findViewById(R.id.banner);
		// The player's full-screen button hides the banner; Back leaves full screen without
		// finishing the activity.
		text(view(tv, R.id.nice_video_player), "全屏").performClick();
		assertEquals(View.GONE, banner.getVisibility());
		tv.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(((NiceVideoPlayer) view(tv, R.id.nice_video_player)).isFullScreen());
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertFalse(tv.isFinishing());

		ConnectivityManager cm = (ConnectivityManager) tv.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected mobile network plus the connectivity broadcast makes the activity show a
		// warning dialog, which its confirm button closes.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		tv.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		later(20);
		Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(warning != null && warning.isShowing());
		warning.findViewById(R.id.dialog_confirm_tex).performClick();
		assertFalse(warning.isShowing());

		// Going home and back must reattach the shared tvPlayView to the play tab's view pager.
		tv.findViewById(R.id.tv_fragment_home).performClick();
		later(20);
		tv.findViewById(R.id.tv_fragment_paly).performClick();
		later(20);
		assertSame(tv.tvPlayView.getParent(), view(tv, R.id.tv_play_video_viewpager));
	}
}
