/*
 * Drives the TV library's video downloads end to end against the test server: a page's JavaScript
 * interface starts downloads, TvDownloadManager runs them as tasks in taskList, and
 * TvDownloadCenterDAO stores their records, which the My downloads page lists, opens and deletes.
 * The single test is one long sequence, so later steps rely on earlier state such as the first
 * finished file and the open downloads list. Holding the manager's or the DAO's monitor in
 * synchronized blocks stops the workers at known points so the test can act while a task still
 * runs. Completion is checked by polling the DAO and comparing the saved file byte for byte with
 * the server's copy.
 */
package com.ralnevan.app.download;

import static com.ralnevan.app.TvTests.later;
import static com.ralnevan.app.TvTests.paramter;
import static com.ralnevan.app.TvTests.row;
import static com.ralnevan.app.TvTests.text;
import static com.ralnevan.app.TvTests.view;
import static com.ralnevan.app.TvTests.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ralnevan.app.R;
import com.ralnevan.app.TestServer;
import com.ralnevan.app.TvTests;
import com.ralnevan.app.activity.TvPlayLibraryActivity;
import com.ralnevan.app.beans.Status;
import com.ralnevan.app.beans.TvDownloadInfo;
import com.ralnevan.app.core.WebViewCore;
import com.ralnevan.app.net.ApiHelp;
import com.ralnevan.app.util.Constanse;
import com.ralnevan.app.util.PreferenceManager;
import com.ralnevan.app.widget.TopBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

/** TV library: video downloads started by a page, and the My downloads page. */
@RunWith(RobolectricTestRunner.class)
public class TvDownloadTest {
	private TvPlayLibraryActivity tv;
	private WebViewCore api;
	private TvDownloadCenterDAO dao;

	@Before
	public void setUp() throws Exception {
		TvTests.reset();
		// Downloads are written under external storage, so it is marked mounted before each test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static String media(String id) {
		// The server URL of a video: the API path's /Index.php is replaced by
		// /media/video/<id>.mp4 on the same host.
		return Constanse.API_URL.replace("/Index.php", "/media/video/" + id + ".mp4");
	}

	private void download(String id) throws Exception {
		// Calls downVideoWithUrl with the parameters a page sends: id, name, a logo URL and the
		// media address.
		api.downVideoWithUrl(paramter("video_id", id, "name", "视频" + id, "logo", "http://127.0.0.1/pic/" + id + ".png", "video_address", media(id)));
	}

	private TvDownloadInfo stored(String id) {
		// Scans every stored record for the id; null means no record, which is how deleted
		// downloads read.
		for (TvDownloadInfo info : dao.getAll()) {
			if (info.getVideoId().equals(id)) {
				return info;
			}
		}
		return null;
	}

	private void finished(String id) throws Exception {
		// Waits for FINISHED, then checks a complete copy: bytes equal to a fresh fetch from the
		// server, downloaded length equal to the total, progress 100.
		waitFor("download " + id, () -> stored(id) != null && stored(id).getStatus() == Status.FINISHED);
		assertArrayEquals(bytes(new URL(media(id)).openStream()), bytes(new FileInputStream(new File(stored(id).getFilePath()))));
		assertEquals(stored(id).getFileAllLength(), stored(id).getDownloadLength());
		assertEquals(100, stored(id).getProgress());
	}

	private static byte[] bytes(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		// Copies in 8 KB chunks until read reports no more bytes.
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private int reports(String userId) throws Exception {
		// Asks the server for the user's report count through upLoadVideo and blocks until got
		// receives the answer.
		TestServer.Got got = new TestServer.Got();
		ApiHelp.getInstance().upLoadVideo(tv, got, userId, "0");
		return got.<Integer>next();
	}

	@Test
	public void pageDownloadsFetchWholeFilesPauseAndResumeAreReportedAndTheMyDownloadsPageOpensAndDeletesThem() throws Exception {
		tv = TvTests.library().get();
		String user = TvTests.login(tv).getId();
		RecyclerView grid = view(tv, R.id.tv_recyclerview);
		// Seven categories must load before row 1 can be tapped to open the play page whose
		// WebView carries the api interface.
		waitFor("categories", () -> grid.getAdapter().getItemCount() == 7);
		row(grid, 1).performClick();
		api = (WebViewCore) shadowOf((WebView) view(tv, R.id.tv_play_webview)).getJavascriptInterface("api");
		dao = TvDownloadCenterDAO.getInstance(tv);
		TvDownloadManager manager = TvDownloadManager.getInstance(tv);
		// The baseline; the two downloads finished below should add two reports to it.
		int reported = reports(user);

		download("1");
		// A second request for a running video is refused with a toast and starts no other task.
		download("1");
		assertEquals("该视频已经在下载任务中", ShadowToast.getTextOfLatestToast());
		finished("1");
		assertEquals(new File(Environment.getExternalStorageDirectory(), "quanjiantv/1.mp4").getPath(), stored("1").getFilePath());
		// The finished task must leave taskList before the manager is held below, or the size
		// checks would count it.
		waitFor("finished task leaves the manager", () -> manager.taskList.isEmpty());

		// a second download: holding the manager keeps its task at the count of its first kilobyte,
		// while the page pauses it
		RecyclerView list;
		synchronized (manager) {
			download("2");
			waitFor("second task", () -> manager.taskList.size() == 1);
			download("2");
			assertEquals("该视频已经在下载任务中", ShadowToast.getTextOfLatestToast());
			api.popToDownView("{}");
			list = view(tv, R.id.tv_download_recyclerview);
			// later(20) lets the downloads list lay out before its row's play button is tapped,
			// which pauses the held task.
			later(20);
			row(list, 1).findViewById(R.id.tv_download_play_layout).performClick();
		}
		waitFor("paused", () -> stored("2").getStatus() == Status.PAUSED);
		// Paused after one kilobyte: 1024 of 327680 bytes is under one percent, so progress reads
		// 0.
		assertEquals(1024, stored("2").getDownloadLength());
		assertEquals(0, stored("2").getProgress());
		waitFor("paused row", () -> !TvTests.texts(row(list, 1), "1.0KB/320.0KB").isEmpty());
		// The paused row shows the bofang drawable; tapping the same button again resumes the
		// task.
		assertEquals(R.drawable.bofang, shadowOf(((ImageView) row(list, 1).findViewById(R.id.tv_download_play_image)).getDrawable()).getCreatedFromResId());
		row(list, 1).findViewById(R.id.tv_download_play_layout).performClick();
		finished("2");
		// each look at the count is a report too
		int[] looks = { 0 };
		// Every poll calls reports once more, so looks counts those calls and is subtracted: with
		// a baseline of 4 and two downloads, the third poll gets 4 + 2 + 3 = 9, and 9 - 3 equals 4
		// + 2.
		waitFor("reported", () -> reports(user) - ++looks[0] == reported + 2);

		// the page: sizes of the finished rows; a tap opens the file
		later(20);
		// The finished row at position 1 hides its progress bar.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.download_tv_progressbar).getVisibility());
		text(row(list, 0), "视频1");
		text(row(list, 0), "320.0KB");
		row(list, 0).performClick();
		// Tapping a finished row starts a VIEW intent on its file path with type video/mp4.
		Intent open = shadowOf(tv).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("video/mp4", open.getType());
		assertEquals(stored("1").getFilePath(), open.getData().toString());

		// five running downloads at most; deleting a finished one leaves the others running
		TopBar bar = view(tv, R.id.tv_my_download_topbar);
		synchronized (manager) {
			// Earlier tasks must be gone so the count of five covers only the new downloads.
			waitFor("tasks ended", () -> manager.taskList.isEmpty());
			for (String id : new String[] { "3", "4", "5", "6", "7" }) {
				download(id);
			}
			waitFor("five tasks", () -> manager.taskList.size() == 5);
			// A sixth download is refused by toast while five are running.
			download("8");
			assertEquals("下载的视频个数不能超过5个", ShadowToast.getTextOfLatestToast());
			bar.getRightText().performClick();
			// In edit mode row 0, the finished video 1, is checked and deleted; its record goes
			// while the five held tasks stay.
			row(list, 0).findViewById(R.id.tv_download_checked_view).performClick();
			view(tv, R.id.tv_my_download_delete_tex).performClick();
			assertEquals(null, stored("1"));
			assertEquals(5, manager.taskList.size());
		}
		for (String id : new String[] { "3", "4", "5", "6", "7" }) {
			finished(id);
		}
		// then a sixth is taken
		waitFor("tasks ended", () -> manager.taskList.isEmpty());
		// Once the five have ended the limit no longer blocks and video 8 downloads.
		download("8");
		finished("8");

		// two lengths that come in together: each download keeps its own (a voice file is shorter)
		synchronized (dao) {
			download("11");
			// The half-second sleeps give both requests time to get their lengths while the DAO is
			// held, so both wait on it when it is released.
			Thread.sleep(500);
			api.downVideoWithUrl(paramter("video_id", "12", "name", "视频12", "video_address", Constanse.API_URL.replace("/Index.php", "/media/voice/1.mp3")));
			Thread.sleep(500);
		}
		finished("11");
		waitFor("download 12", () -> stored("12") != null && stored("12").getStatus() == Status.FINISHED);
		// 240 KB here against 320 KB for a video shows the voice file kept its own length rather
		// than download 11's.
		assertEquals(240 * 1024, stored("12").getDownloadLength());

		// a failed transfer is saved as paused; a failed length request stores and starts nothing
		new File(Environment.getExternalStorageDirectory(), "quanjiantv/9.mp4").mkdirs();
		download("9");
		waitFor("failure saved", () -> stored("9") != null && stored("9").getStatus() == Status.PAUSED);
		waitFor("failed task ended", () -> manager.taskList.isEmpty());
		// Port 1 on localhost refuses the length request; the manager logs under its TAG and adds
		// no record or task.
		api.downVideoWithUrl(paramter("video_id", "10", "name", "视频10", "video_address", "http://127.0.0.1:1/media/video/10.mp4"));
		waitFor("length failed", () -> !ShadowLog.getLogsForTag(TvDownloadManager.TAG).isEmpty());
		// The sleep and later(20) leave time for any late store to show before the null check.
		Thread.sleep(300);
		later(20);
		assertEquals(null, stored("10"));
		assertTrue(manager.taskList.isEmpty());

		// Select all and delete empty the list, show the no-data layout and remove the paused
		// record of video 2 as well.
		view(tv, R.id.tv_my_download_selectall_tex).performClick();
		view(tv, R.id.tv_my_download_delete_tex).performClick();
		assertEquals(0, list.getAdapter().getItemCount());
		assertEquals(View.VISIBLE, view(tv, R.id.default_nodata_layout).getVisibility());
		assertTrue(manager.taskList.isEmpty());
		assertEquals(null, stored("2"));

		// a page that shows one row at a time: a running download's row scrolled away leaves the
		// reused row to the finished download it shows now
		RecyclerView rows;
		synchronized (manager) {
			api.downVideoWithUrl(paramter("video_id", "13", "name", "视频13", "video_address", Constanse.API_URL.replace("/Index.php", "/media/voice/2.mp3")));
			waitFor("task 13", () -> manager.taskList.size() == 1);
			bar.getBackView().performClick();
			later(20);
			api.popToDownView("{}");
			rows = view(tv, R.id.tv_download_recyclerview);
			// A one-pixel height with no view cache or prefetch makes the list hold one row at a
			// time, so scrolling reuses a single holder.
			rows.getLayoutParams().height = 1;
			rows.requestLayout();
			rows.setItemViewCacheSize(0);
			rows.getLayoutManager().setItemPrefetchEnabled(false);
			// the holder of row 2 comes back for row 6 (row 4 takes the first one)
			text(row(rows, 2), "视频13");
			text(row(rows, 4), "视频4");
			text(row(rows, 6), "视频6");
		}
		waitFor("download 13", () -> stored("13").getStatus() == Status.FINISHED);
		later(20);
		// After 13 finishes, row 6 must show its own video's size, not progress from 13 through
		// the reused holder.
		text(row(rows, 6), "320.0KB");

		// a guest's download finishes too
		PreferenceManager.getInstance().saveUser(null);
		download("14");
		finished("14");
		later(20);
	}
}
