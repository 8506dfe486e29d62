/*
 * Singleton that queues and drives video downloads. download() turns away a request once five
 * tasks exist, or when the video id is already running or awaiting its length. Otherwise it
 * fetches the content length on a new thread, stores the bean and posts it to InnerHandler, whose
 * beginDownload starts a TvDownloadCenterTask on the shared pool. Running tasks report each chunk
 * through updateDownloadLength, which sets the bean's progress, saves and reports completion once,
 * and messages the bean's own handler. pause and restart flip the bean's lock and status, which
 * the task checks between chunks.
 */
package com.ralnevan.app.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ralnevan.app.beans.Status;
import com.ralnevan.app.beans.TvDownloadInfo;
import com.ralnevan.app.net.ApiHelp;
import com.ralnevan.app.util.DownloadUtils;
import com.ralnevan.app.util.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

public class TvDownloadManager {

	public static final String TAG = "TvDownloadManager";
	private Context context;

	/**
	 * With THREAD_NUM at 1, each download is a single task on this pool of five threads.
	 */
	private static final int THREAD_POOL_SIZE = 5;
	private static final int THREAD_NUM = 1;
	private static final int GET_LENGTH_SUCCESS = 1;
	private static final int GET_LENGTH_FAILED = 2;

	public static final Executor THREAD_POOL_EXECUTOR = Executors
			.newFixedThreadPool(THREAD_POOL_SIZE);
	private String downloadPath;

	private static TvDownloadManager tvDownloadManager = null;

	/**
	 * Created with the manager, so it is bound to the looper of the thread that first calls
	 * getInstance. Length results and completion reports run there.
	 */
	private InnerHandler handler = new InnerHandler();
	public List<TvDownloadCenterTask> taskList = new ArrayList<TvDownloadCenterTask>();
	// Video ids whose length request has not come back yet.
	private List<String> lookupList = new ArrayList<String>();

	private class InnerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Both success and failure clear the id from lookupList, so the video can be requested
			// again; only success starts a task.
			TvDownloadInfo downloadInfo = (TvDownloadInfo) msg.obj;
			lookupList.remove(downloadInfo.getVideoId());
			switch (msg.what) {
			case GET_LENGTH_SUCCESS:
				beginDownload(downloadInfo);
				break;
			}
			super.handleMessage(msg);
		}
	}

	private TvDownloadManager(Context context) {
		this.context = context;
		downloadPath = DownloadUtils.getTvDownloadPath();
	}

	/**
	 * Not synchronized. Only the first caller's context is kept, and the contexts of later calls
	 * are ignored.
	 */
	public static TvDownloadManager getInstance(Context context) {
		if (tvDownloadManager == null) {
			tvDownloadManager = new TvDownloadManager(context);
		}
		return tvDownloadManager;
	}

	public void download(final TvDownloadInfo downLoadBean) {
		if (downLoadBean == null) {
			throw new IllegalArgumentException(
					"download content can not be null");
		}

		// Without a download path nothing is queued and no length request is made.
		if (TextUtils.isEmpty(downloadPath)) {
			Toast.makeText(context, "未找到SD卡", Toast.LENGTH_SHORT).show();
		} else {
			if (taskList != null) {
				// The cap counts the tasks still running or paused: a task leaves taskList when it
				// ends.
				if (taskList.size() >= 5) {
					Toast.makeText(context, "下载的视频个数不能超过5个",
							Toast.LENGTH_LONG).show();
					return;
				}
				for (TvDownloadCenterTask task : taskList) {
					if (task.tvDownloadInfo.getVideoId().equals(downLoadBean.getVideoId())) {
						Toast.makeText(context, "该视频已经在下载任务中",
								Toast.LENGTH_LONG).show();
						return;
					}
				}
				// Catches a repeat request while the first length request is still out and no task
				// exists yet.
				if (lookupList.contains(downLoadBean.getVideoId())) {
					Toast.makeText(context, "该视频已经在下载任务中",
							Toast.LENGTH_LONG).show();
					return;
				}
			}
			lookupList.add(downLoadBean.getVideoId());
			// Fetch the file length first, then start the download on the main thread
			new Thread() {
				@Override
				public void run() {
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(downLoadBean.getDownloadUrl());
					long fileLength;
					try {
						HttpResponse response = client.execute(get);
						// Taken from the response's Content-Length; HttpEntity reports -1 when
						// none is sent, and that value is then stored as the file length.
						fileLength = response.getEntity().getContentLength();
					} catch (Exception e) {
						Log.e(TAG, e.toString());
						// The failure message carries the bean so InnerHandler can clear its
						// lookup entry.
						handler.obtainMessage(GET_LENGTH_FAILED, downLoadBean).sendToTarget();
						return;
					} finally {
						if (get != null) {
							get.abort();
						}
					}
					// If the length request fails, the bean is neither stored nor started.
					downLoadBean.setFileAllLength(fileLength);
					TvDownloadCenterDAO.getInstance(
							context.getApplicationContext()).insertDownloadInfo(
							downLoadBean);
					Message msg = new Message();
					msg.obj = downLoadBean;
					msg.what = GET_LENGTH_SUCCESS;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	private void beginDownload(final TvDownloadInfo downLoadBean) {
		downLoadBean.setStatus(Status.WAITING);
		long fileLength = downLoadBean.getFileAllLength();
		// With THREAD_NUM 1 the loop runs once: a 10000-byte file gives blockLength 10000, begin 0
		// and end 10000, so one task covers the whole file.
		long blockLength = fileLength / THREAD_NUM;
		long beginPosition = 0;
		long endPosition = 0;
		for (int i = 0; i < THREAD_NUM; i++) {
			beginPosition = i * blockLength;
			endPosition = (i + 1) * blockLength;
			endPosition = (i == 0 ? fileLength : endPosition);
			final TvDownloadCenterTask task = new TvDownloadCenterTask(i,
					beginPosition, endPosition, downLoadBean, tvDownloadManager,
					context);
			// The URL and the video id become params[0] and params[1] in doInBackground.
			task.executeOnExecutor(THREAD_POOL_EXECUTOR,
					downLoadBean.getDownloadUrl(), downLoadBean.getVideoId());
			if (taskList == null) {
				taskList = new ArrayList<TvDownloadCenterTask>();
			}
			taskList.add(task);
		}
	}

	/**
	 * Only sets flags: the task sees the lock after its next chunk, saves its progress and waits.
	 * A bean whose task has already left taskList is unaffected.
	 */
	public void pause(TvDownloadInfo downLoadBean) {
		if (taskList != null) {
			for (TvDownloadCenterTask task : taskList) {
				if (task != null && downLoadBean.getVideoId().equals(task.tvDownloadInfo.getVideoId())) {
					task.tvDownloadInfo.setLocked(true);
					task.tvDownloadInfo.setStatus(Status.PAUSED);
				}
			}
		}
	}

	/**
	 * Resumes the matching task by clearing its lock, saving the bean, then notifying the task.
	 * With no such task, the bean's counts are reset and download() starts over with a new length
	 * request, and its limit and duplicate checks may still refuse it.
	 */
	public void restart(TvDownloadInfo downLoadBean) {
		if (taskList != null) {
			for (TvDownloadCenterTask task : taskList) {
				if (task != null && downLoadBean.getVideoId().equals(task.tvDownloadInfo.getVideoId())) {
					task.tvDownloadInfo.setLocked(false);
					task.tvDownloadInfo.setStatus(Status.WAITING);
					TvDownloadCenterDAO.getInstance(
							context.getApplicationContext())
							.updateDownloadInfo(task.tvDownloadInfo);
					// Woken last, so a download that finishes at once keeps its FINISHED status.
					task.restart();
					return;
				}
			}
			downLoadBean.setDownloadLength(0);
			downLoadBean.setProgress(0);
			download(downLoadBean);
		}
	}

	/**
	 * Called by tasks from pool threads once per chunk; synchronized on the manager, so concurrent
	 * tasks update beans one at a time. The chunk is added to the bean's stored count, e.g. 2000
	 * saved plus 500 gives 2500.
	 */
	protected synchronized void updateDownloadLength(long downloadLength,
			TvDownloadInfo downLoadBean) {
		long done = downLoadBean.getDownloadLength() + downloadLength;
		// Percentage of this bean's file, e.g. 2500 of 10000 bytes gives 25. With a file length of
		// 0 or -1 (none sent) both checks below pass on the first chunk.
		int barProgress = (int) (done * 100.0f / downLoadBean.getFileAllLength());
		downLoadBean.setProgress(barProgress);
		downLoadBean.setDownloadLength((int) done);
		// Completion is saved and reported to the server once, on the first chunk that meets either
		// test.
		if(downLoadBean.getStatus() != Status.FINISHED && (barProgress >= 100 || done >= downLoadBean.getFileAllLength())){
			downLoadBean.setProgress(100);
			downLoadBean.setStatus(Status.FINISHED);
			TvDownloadCenterDAO.getInstance(context.getApplicationContext()).updateDownloadInfo(downLoadBean);
			submitVideoDownload(downLoadBean.getVideoId());
		}
		// Sends a message with what 0 and the bean to the bean's own handler for every chunk.
		if (downLoadBean.getHandler() != null) {
			Message msg = new Message();
			msg.obj = downLoadBean;
			downLoadBean.getHandler().sendMessage(msg);
		}
	}

	/**
	 * Posts to InnerHandler's looper, so the API call starts from there rather than from the pool
	 * thread; the callback ignores the result.
	 */
	private void submitVideoDownload(final String videoId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A guest's download is not reported
				if (PreferenceManager.getInstance().getUser() == null) {
					return;
				}
				String userId = PreferenceManager.getInstance().getUser().getId();
				ApiHelp apiHelp = ApiHelp.getInstance();
				try {
					apiHelp.upLoadVideo(context, new ApiHelp.IApiCallBack() {
						@Override
						public void onApiCallBack(Object object, int whichMethod) {
						}
					}, userId, videoId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	protected String getDownloadPath() {
		return downloadPath;
	}
}
