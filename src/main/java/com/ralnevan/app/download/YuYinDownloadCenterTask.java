/*
 * Downloads one byte range of a URL on a background thread into a file named after the URL's last
 * path segment, inside the manager's download directory. Any length already stored on the shared
 * YuYinDownloadInfo moves the start forward, which lets a download resume. Each chunk is written
 * at the matching file offset and reported to YuYinDownloadManager, which turns it into progress
 * and a finished status. When the manager locks the shared info to pause, the task saves its
 * length and waits on its own monitor until restart() notifies it.
 */
package com.ralnevan.app.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.ralnevan.app.beans.YuYinDownloadInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

/**
 * Run with two execute parameters, the URL and a file id; the Long result is null on every path.
 */
public class YuYinDownloadCenterTask extends AsyncTask<String, Integer, Long> {

    private static final String TAG = "DownloadTask";

    /**
     * Shared with the manager, which matches tasks by its voice id and locks or unlocks it to
     * pause or resume this task.
     */
    public YuYinDownloadInfo downloadInfo;
    /**
     * Requested range; beginPosition is pushed past any stored progress before the request is
     * built.
     */
    private long beginPosition;
    private long endPosition;
    /**
     * Bytes written for this file, including stored progress; it is saved to the DAO on pause.
     */
    private long downloadLength;
    private int taskId;
    private Handler handler;
    private String url;
    private String file_id;
    private YuYinDownloadManager downloador;
    private YuYinDownloadCenterDAO downloadInfoDAO;

    public YuYinDownloadCenterTask(int taskId, long beginPosition, long endPosition, YuYinDownloadInfo downloadInfo, YuYinDownloadManager downloador,
                                   Context context) {
        this.taskId = taskId;
        this.beginPosition = beginPosition;
        this.endPosition = endPosition;
        this.downloador = downloador;
        this.downloadInfo = downloadInfo;
        downloadInfoDAO = YuYinDownloadCenterDAO.getInstance(context.getApplicationContext());
    }

    @Override
    protected void onPreExecute() {
        Log.e(TAG, "onPreExecute");
    }

    @Override
    protected void onPostExecute(Long result) {
        Log.e(TAG, url + "taskId:" + taskId + "executed");

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onCancelled() {
        Log.e(TAG, "onCancelled");
    }

    //停止
    public void stop() {

    }

    //重新开始
    public void restart() {
        synchronized (this) {
            // Wakes the wait() in doInBackground, which waits on this same object; notify() needs
            // the monitor, hence the synchronized block.
            notify();
        }
    }

    @Override
    protected Long doInBackground(String... params) {

        if (this.isCancelled()) {
            return null;
        }
        // Both parameters must be present, or indexing throws ArrayIndexOutOfBoundsException.
        url = params[0];
        file_id = params[1];
        if (url == null) {
            return null;
        }

        HttpClient client = new DefaultHttpClient();

        HttpGet httpGet = new HttpGet(url);

        RandomAccessFile fos = null;

        OutputStream output = null;

        try {
            File directory = new File(downloador.getDownloadPath());
            if (!directory.exists()) {
                directory.mkdirs();
            }
            File file = null;

            // Text after the last '/', so "a/b.mp3" gives "b.mp3"; a URL without '/' gives the
            // whole string.
            String fileName = url.substring(url.lastIndexOf("/") + 1);

            file = new File(downloador.getDownloadPath() + File.separator + fileName);
            if (!file.exists()) {
                file.createNewFile();
                // No partial file is left, so stored progress no longer counts
                downloadInfo.setDownloadLength(0);
            }

            downloadInfo.setFilePath(file.getPath());
            if (file.exists() && downloadInfo != null) {
                //如果断点状态为1，说明此文件已经下载成功
                if (downloadInfo.getDownloadStatu() == 1) {
                    return null;
                } else {
                    // Example: range 0 to 10000 with 4096 bytes stored becomes a request from
                    // 4096, and the write below seeks to 4096, so earlier bytes are kept.
                    beginPosition = beginPosition + downloadInfo.getDownloadLength();
                    downloadLength = downloadInfo.getDownloadLength();
                }
            }
            Header header_size = new BasicHeader("Range", "bytes=" + beginPosition + "-" + endPosition);

            httpGet.addHeader(header_size);

            HttpResponse response = client.execute(httpGet);

            InputStream input = response.getEntity().getContent();
            fos = new RandomAccessFile(file, "rw");
            // Seeking to the same offset as the Range start lines the response bytes up with their
            // place in the file.
            fos.seek(beginPosition);

            byte[] buffer = new byte[1024];

            int length = -1;

            while ((length = input.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
                downloadLength += length;
                // The manager adds this chunk to the stored length, recomputes progress and may
                // mark the download FINISHED.
                downloador.updateDownloadLength(length, downloadInfo);
                // 当本地下载任务不是正在下载中 出现中止下载或者用户取消下载

                if (downloadInfo.isLocked()) {
                    downloadInfo.setDownloadLength((int) downloadLength);
                    downloadInfoDAO.updateDownloadInfo(downloadInfo);
                    synchronized (this) {
                        // wait() must be inside synchronized(this), or it throws
                        // IllegalMonitorStateException. It waits only if still locked, so a
                        // restart() that came before the wait is not missed.
                        if (downloadInfo.isLocked()) {
                            wait();
                        }
                    }
                }
                // Cancellation is seen only between chunks, after the current read returns.
                if (isCancelled()) {
                    break;
                }
            }
            return null;

        } catch (MalformedURLException e) {
            Log.e(TAG, e.toString());
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            // A dropped connection or a failed write leaves the download paused, stored and shown
            // so, where the user can start it again.
            downloadInfo.setStatus(com.ralnevan.app.beans.Status.PAUSED);
            downloadInfoDAO.updateDownloadInfo(downloadInfo);
            if (downloadInfo.getHandler() != null) {
                downloadInfo.getHandler().obtainMessage(0, downloadInfo).sendToTarget();
            }
        } catch (InterruptedException e) {
            // An interrupted wait ends the task without saving a status.
            e.printStackTrace();
        } finally {
            try {
                if (httpGet != null) {
                    // Aborting releases the connection whether or not the body was read to the
                    // end.
                    httpGet.abort();
                }

                if (output != null) {
                    output.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
