/*
 * Downloads one byte range of a URL into a file in the downloader's download path, named after the
 * text after the URL's last "/". doInBackground takes the URL as params[0] and a file id as
 * params[1]. If a saved DownloadInfo for that id has success flag 1, it stops at once. Otherwise
 * it moves the range start forward by the saved length and requests that range. Each chunk read is
 * written at the file position and reported to the downloader. Progress is saved through
 * MyDownLoadInfoDAO when the task is cancelled and again after the transfer ends or fails.
 */
package com.ralnevan.app.download;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralnevan.app.beans.DownloadInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

public class MyDownLoadTask extends AsyncTask<String, Integer, Long> {
	private static final String TAG = "DownloadTask";
	/**
	 * Start and end of the byte range put in the Range header; beginPosition also sets the file
	 * offset that writing begins at.
	 */
	private long beginPosition;
	private long endPosition;
	/**
	 * Bytes written for this file id; starts from the saved length, so it counts across resumed
	 * runs.
	 */
	private long downloadLength;
	/**
	 * 下载的地址
	 */
	private String url;

	private String file_id;
	/**
	 * 下载任务的标识
	 */
	private int taskId;
	/**
	 * 下载器
	 */
	private MyDownLoador downloador;
	/**
	 * 数据库操纵类
	 */
	private MyDownLoadInfoDAO downloadInfoDAO;

	public MyDownLoadTask(int taskId, long beginPosition, long endPosition,
			MyDownLoador downloador, Context context) {
		this.taskId = taskId;
		this.beginPosition = beginPosition;
		this.endPosition = endPosition;
		this.downloador = downloador;
		this.downloadInfoDAO = MyDownLoadInfoDAO.getInstance(context
				.getApplicationContext());
	}

	/**
	 * 最先执行的方法
	 */
	@Override
	protected void onPreExecute() {
		Log.e(TAG, "onPreExecute");
	}

	/**
	 * 此方法在运行在主线程中，当异步任务正常执行完成后调用
	 */
	@Override
	protected void onPostExecute(Long result) {
		Log.e(TAG, url + "taskId:" + taskId + "executed");
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	/**
	 * 当取消任务时被调用
	 */
	@Override
	protected void onCancelled() {
		Log.e(TAG, "onCancelled");
	}

	@Override
	protected Long doInBackground(String... params) {
		// A task cancelled before it starts does nothing and saves no record.
		if (!isCancelled()) {
			url = params[0];
			file_id = params[1];
			if (url != null) {
				HttpClient client = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				OutputStream outputStream = null;
				RandomAccessFile raf = null;
				DownloadInfo downloadInfo = null;
				int success = 1;
				try {
					File fileDir = new File(downloador.getDownloadPath());
					if (!fileDir.exists()) {
						fileDir.mkdirs();
					}
					// Example: a URL ending in "/files/video.mp4" is written to "video.mp4" under
					// the download path.
					File mFile = new File(downloador.getDownloadPath()
							+ File.separator
							+ url.substring(url.lastIndexOf("/") + 1));
					if (!mFile.exists()) {
						mFile.createNewFile();
					}
					// 查询数据库中已记录的下载信息
					downloadInfo = downloadInfoDAO.getDownloadInfoByTaskIdAndId(
							taskId, file_id);
					if (mFile.exists() && downloadInfo != null) {
						// 已下载完成则不再下载
						if (downloadInfo.isDownloadSuccess() == 1) {
							return null;
						}
						/**
						 * 数据库中记录了最后一现在下载的位置，也就是文件的长度，
						 * 将下载的开始位置设置为文件的长度，这样就完成了断点下载
						 */
						beginPosition = beginPosition
								+ downloadInfo.getDownloadLength();
						/**
						 * 已经下载的文件长度等于数据库中记录的文件长度
						 */
						downloadLength = downloadInfo.getDownloadLength();
					}
					// Only reached when the file still does not exist after createNewFile.
					if (!mFile.exists()) {
						/**
						 * 本地文件不存在时重新初始化下载器的已下载长度
						 */
						downloador.resetDownloadLength();
					}
					/**
					 * Set the request header Range Property, sending the file is
					 * from the server sends the file length from the beginning
					 * position to the end position
					 */
					Header header_size = new BasicHeader("Range", "bytes="
							+ beginPosition + "-" + endPosition);
					// Example: beginPosition 0, endPosition 1023 and a saved length of 200 give
					// "Range: bytes=200-1023".
					httpGet.addHeader(header_size);
					/**
					 * Get the file stream returned by the server
					 */
					InputStream inputStream = client.execute(httpGet)
							.getEntity().getContent();
					// Opened in "rw" mode, so bytes already in the file stay; the seek puts the
					// write position at the range start.
					raf = new RandomAccessFile(mFile, "rw");

					/**
					 * Move the file position to the beginning position
					 */
					raf.seek(beginPosition);
					// read may fill less than 1024 bytes, so only hasread bytes are written and
					// counted.
					byte[] buffer = new byte[1024];
					int hasread = 0;
					while ((hasread = inputStream.read(buffer)) != -1) {
						raf.write(buffer, 0, hasread);
						downloadLength += hasread;
						/**
						 * 更新下载器的已下载长度
						 */
						downloador.updateDownloadLength(hasread);
						// Cancellation is checked after each chunk, so one chunk may still be
						// written after cancel; the saved record has success 0, and the next run
						// resumes from it.
						if (isCancelled()) {
							// 任务被取消时保存已下载的长度，以便断点续传
							if (downloadInfo == null) {
								downloadInfo = new DownloadInfo();
							}
							downloadInfo.setId(file_id);
							downloadInfo.setUrl(url);
							downloadInfo.setDownloadLength(downloadLength);
							downloadInfo.setTaskId(taskId);
							downloadInfo.setDownloadSuccess(0);
							downloadInfoDAO.insertDownloadInfo(downloadInfo);
							return null;
						}
					}
				} catch (MalformedURLException e) {
					Log.e(TAG, e.toString());
					// An error leaves success at 0, so the final save marks the record as
					// unfinished.
					success = 0;
				} catch (IOException e) {
					Log.e(TAG, e.toString());
					success = 0;
				} finally {

					// Runs on every exit from the try, including the early returns; abort releases
					// the HTTP request.
					try {
						if (httpGet != null) {
							httpGet.abort();
						}
						if (outputStream != null) {
							outputStream.close();
						}
						if (raf != null) {
							raf.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				// This runs on every path that did not return early above. It saves the row with
				// success flag 1 when the download ran through, which makes the next run for this id
				// return at once, or 0 after an error, so that the next run resumes.
				if (downloadInfo == null) {
					downloadInfo = new DownloadInfo();
				}
				downloadInfo.setId(file_id);
				downloadInfo.setUrl(url);
				downloadInfo.setDownloadLength(downloadLength);
				downloadInfo.setTaskId(taskId);
				downloadInfo.setDownloadSuccess(success);
				downloadInfoDAO.insertDownloadInfo(downloadInfo);

			}
		}
		return null;
	}

}
