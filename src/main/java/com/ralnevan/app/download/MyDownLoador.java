/*
 * Runs downloads of download-centre documents, one registered downloader per nid. download decides
 * whether to resume from the stored part or start over, registers this instance in the static map,
 * marks the bean DOWNLOADING, then saves and broadcasts it. It next fetches the total length on a
 * plain thread and starts a MyDownLoadTask on the main thread. The task reports received bytes
 * through updateDownloadLength, which turns them into a percentage.
 */
package com.ralnevan.app.download;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ralnevan.app.beans.DownLoadBean;
import com.ralnevan.app.beans.DownloadInfo;
import com.ralnevan.app.beans.Status;
import com.ralnevan.app.util.Constanse;
import com.ralnevan.app.util.DownloadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads one document of the download centre with a MyDownLoadTask: keeps the bean's progress
 * and status, stores it with MyDownLoadFileDAO and broadcasts it as "downLoadBean" with action
 * Constanse.DOWNLOAD_CENTER_MSG whenever the percentage changes.
 */
public class MyDownLoador {

	private static final String TAG = "MyDownLoador";

	/** 每个文档(nid)正在使用的下载器 */
	private static Map<Integer, MyDownLoador> downloadors = new HashMap<Integer, MyDownLoador>();

	private Context context;
	private DownLoadBean downLoadBean;
	private String downloadPath;
	private long fileLength;
	private long downloadLength;
	private MyDownLoadTask task;
	/**
	 * Bound to the main looper, so the task is created and executed from the main thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public MyDownLoador(Context context, DownLoadBean downLoadBean) {
		this.context = context.getApplicationContext();
		this.downLoadBean = downLoadBean;
		downloadPath = DownloadUtils.getDownloadPath();
	}

	/**
	 * True while a download of this document has been started and has neither ended nor been
	 * cancelled.
	 */
	public static boolean isDownloading(int nid) {
		// A null task still counts as downloading; this covers the gap while the length is fetched
		// and before the task exists.
		MyDownLoador downloador = downloadors.get(nid);
		return downloador != null && downloador.downLoadBean.getStatus() == Status.DOWNLOADING
				&& (downloador.task == null || (!downloador.task.isCancelled()
						&& downloador.task.getStatus() != AsyncTask.Status.FINISHED));
	}

	public void download() {
		// An empty path stops here with a toast, before anything is registered or stored.
		if (TextUtils.isEmpty(downloadPath)) {
			Toast.makeText(context, "未找到SD卡", Toast.LENGTH_SHORT).show();
			return;
		}
		final String url = downLoadBean.getNurl();
		final String fileId = String.valueOf(downLoadBean.getNid());
		// A stored part is resumed by the task; anything else starts over from an empty file.
		MyDownLoadInfoDAO infoDAO = MyDownLoadInfoDAO.getInstance(context);
		DownloadInfo info = infoDAO.getDownloadInfosById(fileId);
		// The local file name is the URL text after its last slash, e.g. ".../docs/a.pdf" gives
		// "a.pdf" under the download path.
		File file = new File(downloadPath + File.separator + url.substring(url.lastIndexOf("/") + 1));
		// Resuming needs all three conditions: a stored record, the file on disk and a success
		// flag of 0. Otherwise the record is reset to length 0 and the file is deleted.
		if (info != null && file.exists() && info.isDownloadSuccess() == 0) {
			downloadLength = info.getDownloadLength();
		} else {
			if (info != null) {
				info.setDownloadSuccess(0);
				info.setDownloadLength(0);
				infoDAO.updateDownloadInfo(info);
			}
			file.delete();
			downloadLength = 0;
		}
		// Registering before the task starts lets isDownloading report true at once; a second call
		// for the same nid replaces the earlier entry.
		downloadors.put(downLoadBean.getNid(), this);
		downLoadBean.setStatus(Status.DOWNLOADING);
		MyDownLoadFileDAO.getInstance(context).insertDownloadFile(downLoadBean);
		sendStatus();
		// The length is fetched off the main thread; the task is started on it.
		new Thread() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				try {
					// If the request fails, fileLength keeps its value (0 on a new instance) and
					// the task is still started with it; an unknown content length gives -1.
					fileLength = client.execute(get).getEntity().getContentLength();
				} catch (Exception e) {
					Log.e(TAG, "" + e.getMessage());
				} finally {
					// The body is never read; aborting releases the connection once only the
					// headers were needed.
					get.abort();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						task = new MyDownLoadTask(0, 0, fileLength, MyDownLoador.this, context);
						if (Constanse.tasks == null) {
							Constanse.tasks = new ArrayList<MyDownLoadTask>();
						}
						Constanse.tasks.add(task);
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, fileId);
					}
				});
			}
		}.start();
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public synchronized void resetDownloadLength() {
		downloadLength = 0;
	}

	public synchronized void updateDownloadLength(int size) {
		// Progress is a whole percentage by integer division, e.g. 2,500 of 10,000 bytes gives 25.
		// With a total of zero or below, the bytes are counted but nothing is stored or sent.
		downloadLength += size;
		if (fileLength <= 0) {
			return;
		}
		int progress = (int) (downloadLength * 100 / fileLength);
		if (downloadLength >= fileLength) {
			progress = 100;
			downLoadBean.setStatus(Status.FINISHED);
		}
		// Storing and broadcasting only when the percentage changes limits writes to about one per
		// percent; 100 always passes, so completion is reported even when it repeats.
		if (progress != downLoadBean.getProgress() || progress == 100) {
			downLoadBean.setProgress(progress);
			MyDownLoadFileDAO.getInstance(context).updateDownloadFile(downLoadBean);
			sendStatus();
		}
	}

	private void sendStatus() {
		Intent intent = new Intent(Constanse.DOWNLOAD_CENTER_MSG);
		intent.putExtra("downLoadBean", downLoadBean);
		context.sendBroadcast(intent);
	}
}
