/*
 * Downloads one byte range of a URL into a file under the manager's download path, resuming after
 * the bytes the shared bean records as saved. doInBackground sends a Range request, writes each
 * chunk at its file offset and passes the chunk size to TvDownloadManager.updateDownloadLength,
 * which keeps progress and completion. When TvDownloadManager.pause has locked the bean, the loop
 * saves its count and blocks on this task's monitor until restart() notifies it. onPostExecute
 * then removes the task from the manager's taskList.
 */
package com.ralnevan.app.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.ralnevan.app.beans.TvDownloadInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

public class TvDownloadCenterTask extends AsyncTask<String, Integer, Long> {

	private static final String TAG = "DownloadTask";

	private String url;
	private TvDownloadManager downloador;
	private long downloadLength;
	private long beginPosition;
	private long endPosition;
	private int taskId;
	private Handler handler;
	public TvDownloadInfo tvDownloadInfo;
	private TvDownloadCenterDAO downloadInfoDAO;
	private String file_id;

	/**
	 * The range and the task id come from TvDownloadManager.beginDownload, and the DAO singleton
	 * is fetched with the application context.
	 */
	public TvDownloadCenterTask(int taskId, long beginPosition,
			long endPosition, TvDownloadInfo tvDownloadInfo,
			TvDownloadManager downloador, Context context) {
		this.taskId = taskId;
		this.beginPosition = beginPosition;
		this.endPosition = endPosition;
		this.downloador = downloador;
		this.tvDownloadInfo = tvDownloadInfo;
		this.downloadInfoDAO = TvDownloadCenterDAO.getInstance(context
				.getApplicationContext());
	}

	@Override
	protected void onPreExecute() {
		Log.e(TAG, "onPreExecute");
	}

	@Override
	protected void onPostExecute(Long aLong) {
		Log.e(TAG, url + "taskId:" + taskId + "executed");
		// Runs on the main thread after doInBackground returns, unless the task was cancelled.
		// Leaving taskList frees a place under the manager's limit of five and lets the same video
		// id be queued again.
		downloador.taskList.remove(this);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	@Override
	protected void onCancelled() {
		Log.e(TAG, "onCancelled");
	}

	@Override
	protected Long doInBackground(String... params) {
		if (!isCancelled()) {
			// Parameters arrive as the URL and then the video id, the order beginDownload passes
			// them in.
			url = params[0];
			file_id = params[1];
			if (url != null) {
				HttpClient client = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				RandomAccessFile randomAccessFile = null;
				InputStream is = null;
				try {
					File dir = new File(downloador.getDownloadPath());
					if (!dir.exists()) {
						dir.mkdirs();
					}
					// The local name is the text after the URL's last slash, e.g. .../media/a.mp4
					// is saved as a.mp4.
					final File file = new File(downloador.getDownloadPath()
							+ File.separator
							+ url.substring(url.lastIndexOf("/") + 1));
					if (!file.exists()) {
						file.createNewFile();
						// No partial file is left, so stored progress no longer counts
						tvDownloadInfo.setDownloadLength(0);
					}
					final String filePath = file.getPath();
					tvDownloadInfo.setFilePath(filePath);
					if (file.exists() && tvDownloadInfo != null) {

						// A stored status of 1 ends the task before any request is sent. Otherwise
						// a range from 0 with 4000 bytes saved is requested from byte 4000, and
						// downloadLength starts at 4000 as well.
						if (tvDownloadInfo.getDownloadStatu() != 1) {
							beginPosition = beginPosition
									+ tvDownloadInfo.getDownloadLength();
							downloadLength = tvDownloadInfo
									.getDownloadLength();
						} else {
							return null;
						}

					}
					Header header = new BasicHeader("Range", "bytes="
							+ beginPosition + "-" + endPosition);
					httpGet.addHeader(header);
					HttpResponse httpResponse = client.execute(httpGet);
					is = httpResponse.getEntity().getContent();

					randomAccessFile = new RandomAccessFile(file, "rw");
					// Seeking to the same offset the range starts at puts each received byte at
					// its own position in the file.
					randomAccessFile.seek(beginPosition);
					byte[] buffer = new byte[1024];
					int length = -1;
					while ((length = is.read(buffer)) != -1) {
						randomAccessFile.write(buffer, 0, length);
						// This count includes any resumed bytes and is what gets saved on pause.
						// The manager adds each chunk to the bean's own count.
						downloadLength += length;
						downloador.updateDownloadLength(length, tvDownloadInfo);
						// Paused: persist progress and block until restart() notifies
						if (tvDownloadInfo.isLocked()) {
							tvDownloadInfo.setDownloadLength((int) downloadLength);
							downloadInfoDAO
									.updateDownloadInfo(tvDownloadInfo);
							// wait() must hold this task's monitor, the same one restart() locks
							// to notify. It waits only if still locked, so a restart() that came
							// before the wait is not missed.
							synchronized (this) {
								if (tvDownloadInfo.isLocked()) {
									wait();
								}
							}
						}
						if (isCancelled()) {
							break;
						}
					}
				} catch (MalformedURLException e) {
					Log.e(TAG, e.toString());
				} catch (IOException e) {
					Log.e(TAG, e.toString());
					// Saved as paused, so the download can be taken up again
					tvDownloadInfo.setStatus(com.ralnevan.app.beans.Status.PAUSED);
					downloadInfoDAO.updateDownloadInfo(tvDownloadInfo);
				} catch (InterruptedException e) {
					// An interrupt while paused ends the download. Progress was saved before the
					// wait, and the finally block still closes the file.
					e.printStackTrace();
				} finally {
					try {
						if (httpGet != null) {
							httpGet.abort();
						}
						if (randomAccessFile != null) {
							randomAccessFile.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}

	public void stop() {
	}

	/**
	 * The caller must clear the bean's lock first, as TvDownloadManager.restart does, or the loop
	 * pauses again after the next chunk.
	 */
	public void restart() {
		synchronized (this) {
			notify();
		}
	}
}
