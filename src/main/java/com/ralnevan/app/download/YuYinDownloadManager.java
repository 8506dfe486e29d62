/*
 * Single manager that accepts voice download requests, starts their tasks and relays pause, resume
 * and progress. download() checks the limits, then looks up the content length on a new thread.
 * InnerHandler receives the result and calls beginDownload, which starts tasks on a shared pool of
 * five threads. taskList and lookupList together reject duplicates and cap unfinished downloads at
 * five. Tasks call back into updateDownloadLength for each chunk, and pause and restart steer them
 * through the lock flag on the shared YuYinDownloadInfo.
 */
package com.ralnevan.app.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ralnevan.app.beans.Status;
import com.ralnevan.app.beans.YuYinDownloadInfo;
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

public class YuYinDownloadManager {

    /**
     * what codes sent from the length lookup thread to InnerHandler.
     */
    private static final int GET_LENGTH_SUCCESS = 1;

    private static final int GET_LENGTH_FAILED = 2;

    public static final String TAG = "TvDownloadManager";

    /**
     * With 1, each file is fetched as a single range by one task.
     */
    private static final int THREAD_NUM = 1;

    private static final int THREAD_POOL_SIZE = 5;

    /**
     * Tasks stay here after they finish; they still block a repeat of the same voice id until
     * restart removes them, but no longer count toward the five-task limit.
     */
    public List<YuYinDownloadCenterTask> taskList = new ArrayList<YuYinDownloadCenterTask>();
    // Voice ids whose length lookup has not come back yet.
    private List<String> lookupList = new ArrayList<String>();
    private String downloadPath;

    //开始多线程并发下载
    public static final Executor THREAD_POOL_EXECUTOR
            = Executors.newFixedThreadPool(THREAD_POOL_SIZE);

    private Context context;
    private static YuYinDownloadManager yuYinDownloadManager;

    private InnerHandler handler;

    /**
     * Handler() binds to the Looper of the constructing thread, so the first getInstance call must
     * come from a thread with a Looper; handleMessage, and with it beginDownload, then run on that
     * thread.
     */
    private YuYinDownloadManager(Context context) {
        this.handler = new InnerHandler();
        this.context = context;
        downloadPath = DownloadUtils.getTvDownloadPath();
    }

    /**
     * Only the first call's context is kept; later contexts are ignored.
     */
    public static YuYinDownloadManager getInstance(Context context) {
        if (yuYinDownloadManager == null) {
            yuYinDownloadManager = new YuYinDownloadManager(context);
        }
        return yuYinDownloadManager;
    }

    /**
     * Throws IllegalArgumentException on null; every rejection shows a toast and returns without
     * starting anything.
     */
    public void download(final YuYinDownloadInfo downLoadBean) {
        if (downLoadBean == null) {
            throw new IllegalArgumentException("download content can not be null");
        }
        if (TextUtils.isEmpty(downloadPath)) {
            Toast.makeText(context, "未找到SD卡", Toast.LENGTH_SHORT).show();
            return;
        }
        if (taskList != null) {
            // At most 5 unfinished entries are accepted, matching the pool size, so every accepted
            // task can get a pool thread.
            int unfinished = 0;
            for (YuYinDownloadCenterTask task : taskList) {
                if (task.getStatus() != AsyncTask.Status.FINISHED) {
                    unfinished++;
                }
            }
            if (unfinished >= 5) {
                Toast.makeText(context, "下载的视频个数不能超过5个", Toast.LENGTH_LONG).show();
                return;
            }
            // A voice id already in the list, or still being looked up, is rejected rather than
            // downloaded twice.
            for (YuYinDownloadCenterTask task : taskList) {
                if (task.downloadInfo.getVoiceId().equals(downLoadBean.getVoiceId())) {
                    Toast.makeText(context, "该视频已经在下载任务中", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            if (lookupList.contains(downLoadBean.getVoiceId())) {
                Toast.makeText(context, "该视频已经在下载任务中", Toast.LENGTH_LONG).show();
                return;
            }
        }
        // Recorded before the lookup thread starts, so a second request for this id is rejected
        // while the lookup runs; InnerHandler removes it on either outcome, so a failed id can be
        // tried again.
        lookupList.add(downLoadBean.getVoiceId());
        // The length lookup issues a full GET and aborts it after reading the header.
        // getContentLength gives -1 when the server sends no length; that, or a failed lookup,
        // starts nothing, since the ranges need the length.
        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(downLoadBean.getDownloadUrl());
                long fileLength = -1;
                try {
                    HttpResponse response = client.execute(get);
                    fileLength = response.getEntity().getContentLength();
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                } finally {
                    if (get != null) {
                        get.abort();
                    }
                }
                if (fileLength > 0) {
                    downLoadBean.setFileAllLength(fileLength);
                    // Inserted into the DAO only after a positive length is known.
                    YuYinDownloadCenterDAO.getInstance(context.getApplicationContext()).insertDownloadInfo(downLoadBean);
                }
                Message msg = new Message();
                msg.obj = downLoadBean;
                msg.what = fileLength > 0 ? GET_LENGTH_SUCCESS : GET_LENGTH_FAILED;

                // Hands the result to InnerHandler's thread, where the lists are changed.
                handler.sendMessage(msg);
            }
        }.start();
    }

    private void beginDownload(YuYinDownloadInfo downLoadBean) {
        downLoadBean.setStatus(Status.WAITING);
        // Example: length 10000 with THREAD_NUM 1 gives one block of 10000, and the task gets
        // begin 0 and end 10000.
        long blockLength = downLoadBean.getFileAllLength() / THREAD_NUM;

        for (int i = 0; i < THREAD_NUM; i++) {
            long beginPosition = i * blockLength;
            long endPosition = (i + 1) * blockLength;
            if (i == 0) {
                endPosition = downLoadBean.getFileAllLength();
            }

            YuYinDownloadCenterTask task = new YuYinDownloadCenterTask(i, beginPosition, endPosition, downLoadBean, yuYinDownloadManager, this.context);
            // The fixed pool of five lets up to five downloads run at once, unlike AsyncTask's
            // default serial executor.
            task.executeOnExecutor(THREAD_POOL_EXECUTOR
                    , downLoadBean.getDownloadUrl(), downLoadBean.getVoiceId());

            if (taskList == null) {
                taskList = new ArrayList<YuYinDownloadCenterTask>();
            }
            taskList.add(task);
        }
    }

    //暂停下载
    public void pause(YuYinDownloadInfo downLoadBean) {
        if (taskList == null) {
            return;
        }

        for (YuYinDownloadCenterTask task : taskList) {
            if (task != null) {
                if (downLoadBean.getVoiceId().equals(task.downloadInfo.getVoiceId())) {
                    task.downloadInfo.setLocked(true);
                    task.downloadInfo.setStatus(Status.PAUSED);
                }
            }
        }
    }

    /**
     * A live task for the id is unlocked, saved and woken. A finished one is removed, and a
     * missing one leads straight to a fresh download from zero.
     */
    public void restart(YuYinDownloadInfo downLoadBean) {
        if (taskList == null) {
            return;
        }
        for (YuYinDownloadCenterTask task : taskList) {
            if (task != null) {
                if (downLoadBean.getVoiceId().equals(task.downloadInfo.getVoiceId())) {
                    // A task that ended on an error cannot be woken; it makes way for a new one.
                    if (task.getStatus() == AsyncTask.Status.FINISHED) {
                        // Breaking right after the remove keeps the for-each iterator from
                        // throwing ConcurrentModificationException; control then falls through to
                        // the fresh start below.
                        taskList.remove(task);
                        break;
                    }
                    task.downloadInfo.setLocked(false);
                    task.downloadInfo.setStatus(Status.WAITING);
                    YuYinDownloadCenterDAO.getInstance(context.getApplicationContext()).updateDownloadInfo(task.downloadInfo);
                    // Woken last, so a download that finishes at once keeps its FINISHED status.
                    task.restart();
                    return;
                }
            }
        }
        // The task resumes from the stored length, so zeroing it makes the new task request from
        // byte 0 and overwrite the existing file.
        downLoadBean.setDownloadLength(0);
        downLoadBean.setProgress(0);
        download(downLoadBean);
    }

    /**
     * Synchronized, so chunk reports from tasks of this manager do not interleave their
     * read-add-write of the stored length. Example: 4096 stored plus a 1024 chunk of 10240 gives
     * 5120 and 50 percent.
     */
    protected synchronized void updateDownloadLength(long downLength, YuYinDownloadInfo downLoadBean) {
        long downloadLength = downLoadBean.getDownloadLength() + downLength;
        int progress = (int) (downloadLength * 100f / downLoadBean.getFileAllLength());
        downLoadBean.setProgress(progress);
        downLoadBean.setDownloadLength((int) downloadLength);
        // The DAO is written here only on completion; the task saves intermediate lengths only
        // when it pauses.
        if (progress >= 100 || downloadLength >= downLoadBean.getFileAllLength()) {
            downLoadBean.setProgress(100);
            downLoadBean.setStatus(Status.FINISHED);
            YuYinDownloadCenterDAO.getInstance(context.getApplicationContext()).updateDownloadInfo(downLoadBean);
        }
        if (downLoadBean.getHandler() != null) {
            Message msg = new Message();
            msg.obj = downLoadBean;
            // Sent with what 0 after each chunk, so the receiver gets one message for each
            // 1024-byte read.
            downLoadBean.getHandler().sendMessage(msg);
        }
    }

    private void submitVideoDownload(final String videoId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String userId = PreferenceManager.getInstance().getUser().getId();
                ApiHelp help = ApiHelp.getInstance();
                try {
                    help.upLoadVideo(context, new ApiHelp.IApiCallBack() {
                        @Override
                        public void onApiCallBack(Object obj, int state) {

                        }
                    }, userId, videoId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Read by each task to place its file; download() refuses to start when it is empty.
     */
    protected String getDownloadPath() {
        return downloadPath;
    }

    private class InnerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            YuYinDownloadInfo downloadInfo = (YuYinDownloadInfo) msg.obj;
            lookupList.remove(downloadInfo.getVoiceId());
            switch (msg.what) {
                case GET_LENGTH_SUCCESS:
                    beginDownload(downloadInfo);
                    break;
                case GET_LENGTH_FAILED:
                    // Shown when the lookup threw or the server gave no positive length; nothing
                    // was stored or started.
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
