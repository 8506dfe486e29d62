/*
 * Drives the document area behind home grid tile 9 against the test server, with Robolectric's
 * external storage pointed at the app's own folder and reported as mounted. The first test checks
 * the two banner tiles and then downloads the first document from the download centre. It checks
 * the row's labels, the stored DownLoadBean and DownloadInfo, and that both the centre and My
 * downloads open the file with a view intent; it then deletes the file from My downloads. The
 * second test puts a non-empty folder where the file should go, so the write fails and the
 * download is recorded as unsuccessful.
 */
package com.ralnevan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevan.app.beans.DownLoadBean;
import com.ralnevan.app.beans.DownloadInfo;
import com.ralnevan.app.beans.Status;
import com.ralnevan.app.db.DbHelper;
import com.ralnevan.app.fragment.DetailFragment;
import com.ralnevan.app.fragment.DownLoadFragment;
import com.ralnevan.app.fragment.WritingsFragment;
import com.ralnevan.app.util.Constanse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** Assist-sell material, the document download centre and My downloads. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest extends MainScreens {

	/**
	 * Reads the row's action button from whichever list the top fragment shows, so one helper
	 * serves both the download centre and My downloads. getChildAt only sees rows already laid
	 * out, which is why every caller first waits for a child count.
	 */
	private Button button(int row) {
		return ((ListView) view(currentList())).getChildAt(row).findViewById(R.id.open_download_btn);
	}

	/**
	 * The download centre sits inside WritingsFragment under data_list; any other top fragment,
	 * here DownLoadFragment, is expected to show fragment_list.
	 */
	private int currentList() {
		return top() instanceof WritingsFragment ? R.id.data_list : R.id.fragment_list;
	}

	/**
	 * Fails unless the next started activity is a view intent, which is how the app hands a
	 * finished file to a viewer.
	 */
	private Intent opened() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent;
	}

	@Test
	public void assistSellTilesOpenAndADocumentIsDownloadedOpenedAndDeleted() {
		// the app's folder on a mounted card
		File card = new File(Constanse.SD_PATH);
		// The folder is created before Environment is pointed at it, so the app finds an existing
		// card directory to write under.
		card.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(card.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		launch();
		homeGrid(9);
		waitTop(WritingsFragment.class);
		// The tiles get their click listeners only once the page is set up, so a click before that
		// would do nothing.
		waitFor(() -> ((View) view(R.id.data_articles)).hasOnClickListeners() && ((View) view(R.id.data_cd)).hasOnClickListeners());
		click(R.id.data_propaganda);
		assertEquals("宣传资料", waitTop(DetailFragment.class).getArguments().getString("title"));
		back();

		click(R.id.downloa_center);
		ListView list = view(R.id.data_list);
		// The server lists five documents, and at least one row must be laid out before button(0)
		// can find a child.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5 && list.getChildCount() > 0);
		DownLoadBean doc = (DownLoadBean) list.getAdapter().getItem(0);
		assertEquals("下载", button(0).getText().toString());
		button(0).performClick();
		TextView progress = list.getChildAt(0).findViewById(R.id.file_size);
		// The row's size text turns into the finished label only when the download completes; the
		// button label is checked after that.
		waitFor(() -> "已下载".equals(progress.getText().toString()));
		assertEquals("打开", button(0).getText().toString());
		DbHelper db = DbHelper.getInstance(activity);
		// Download state is stored under "download_bean:" plus the nid, and the test waits until
		// it reads FINISHED.
		waitFor(() -> db.getObject("download_bean:" + doc.getNid(), DownLoadBean.class).getStatus() == Status.FINISHED);
		// The local name is the part of nurl after the last slash, placed under FILE_PATH; a nurl
		// ending in "/docs/a.pdf" gives "a.pdf".
		String name = doc.getNurl().substring(doc.getNurl().lastIndexOf('/') + 1);
		File file = new File(Constanse.FILE_PATH + name);
		assertTrue(file.length() > 0);
		DownloadInfo info = db.getObject("download_info:" + doc.getNid(), DownloadInfo.class);
		assertEquals(1, info.isDownloadSuccess());
		// The recorded download length must match the bytes actually on disk.
		assertEquals(file.length(), info.getDownloadLength());
		// The same button, now in its open state, must start a view intent for the downloaded
		// file's path.
		button(0).performClick();
		assertEquals(file.getAbsolutePath(), opened().getData().getPath());

		// My downloads: open, then edit and delete
		click(R.id.back);
		tap(R.id.main_my);
		// Tile 2 of the My grid opens DownLoadFragment, which should list the one finished
		// download.
		item(view(R.id.fragment_my_gridView), 2);
		waitTop(DownLoadFragment.class);
		waitFor(() -> ((ListView) view(R.id.fragment_list)).getChildCount() == 1);
		View row = ((ListView) view(R.id.fragment_list)).getChildAt(0);
		assertEquals(doc.getNtitle(), ((TextView) row.findViewById(R.id.download_file_name)).getText().toString());
		button(0).performClick();
		assertEquals(file.getAbsolutePath(), opened().getData().getPath());
		// The title's other button switches the list to edit mode, and the row button changes to
		// its delete label.
		click(R.id.other);
		waitFor(() -> "删除".equals(button(0).getText().toString()));
		button(0).performClick();
		// Deleting removes the file, the stored bean and the row together.
		assertFalse(file.exists());
		assertNull(db.getObject("download_bean:" + doc.getNid(), DownLoadBean.class));
		assertEquals(0, ((ListView) view(R.id.fragment_list)).getAdapter().getCount());
	}

	@Test
	public void aDownloadThatFailsIsKeptUnfinishedToBeResumed() {
		File card = new File(Constanse.SD_PATH);
		ShadowEnvironment.setExternalStorageDirectory(card.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		launch();
		homeGrid(9);
		waitTop(WritingsFragment.class);
		click(R.id.downloa_center);
		ListView list = view(R.id.data_list);
		// At least two rows are needed because the second document is the one used.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);
		DownLoadBean doc = (DownLoadBean) list.getAdapter().getItem(1);
		// a folder (not empty) where the file should go: the file cannot be written
		File taken = new File(Constanse.FILE_PATH + doc.getNurl().substring(doc.getNurl().lastIndexOf('/') + 1), "x");
		taken.mkdirs();
		button(1).performClick();
		DbHelper db = DbHelper.getInstance(activity);
		// A DownloadInfo is written even for the failed attempt, with isDownloadSuccess 0, which
		// keeps it as an unfinished download.
		waitFor(() -> db.getObject("download_info:" + doc.getNid(), DownloadInfo.class) != null);
		assertEquals(0, db.getObject("download_info:" + doc.getNid(), DownloadInfo.class).isDownloadSuccess());
		// The child goes first because File.delete does not remove a non-empty directory.
		taken.delete();
		taken.getParentFile().delete();
	}
}
