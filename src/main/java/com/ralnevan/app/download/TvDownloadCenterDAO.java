/*
 * Stores TvDownloadInfo records in DbHelper under "tv_download_info:" followed by the video id. It
 * looks up, lists and deletes them, either all at once or for a given list of videos. Inserting a
 * video id that already has a record goes through updateDownloadInfo. That method stores a new
 * object holding only nine copied fields, so anything else, such as the task id or handler, takes
 * whatever a new TvDownloadInfo holds. A new record has its handler cleared before it is stored.
 * getAll, delAll and deleteList all work on the keys that findKeys returns for the prefix without
 * the colon.
 */
package com.ralnevan.app.download;

import android.content.Context;
import android.text.TextUtils;

import com.ralnevan.app.beans.TvDownloadInfo;
import com.ralnevan.app.db.DbHelper;

import java.util.ArrayList;
import java.util.List;

public class TvDownloadCenterDAO {

    private static final String TAG = "TvDownloadCenterDAO";
    private static TvDownloadCenterDAO dao;
    private Context context;

    /**
     * Prefix for each record's key; a video id "v1" is stored under "tv_download_info:v1".
     */
    private static final String TV_DOWNLOAD_DB = "tv_download_info:";
    /**
     * Passed to findKeys to gather the keys of all stored records.
     */
    private static final String TV_DOWNLOAD_DB_KEY = "tv_download_info";

    private TvDownloadCenterDAO(Context context) {
        super();
        this.context = context;
    }

    public synchronized static TvDownloadCenterDAO getInstance(Context context) {
        if (dao == null) {
            dao = new TvDownloadCenterDAO(context);
        }
        return dao;
    }

    /**
     * 插入下载信息
     */
    public synchronized void insertDownloadInfo(TvDownloadInfo downloadInfo) {
        if (null != downloadInfo) {
            TvDownloadInfo info = getDownloadInfoByTaskIdAndId(
                    downloadInfo.getTaskId(), downloadInfo.getVideoId());
            if (info != null) {
                updateDownloadInfo(downloadInfo);
            } else {
                DbHelper dbHelper = DbHelper.getInstance(context);
                TvDownloadInfo object = getDownloadInfosById(downloadInfo
                        .getVideoId());

                if (object != null) {
                    dbHelper.del(TV_DOWNLOAD_DB + downloadInfo.getVideoId());
                }
                // This clears the handler on the caller's own object, not just on the stored copy.
                downloadInfo.setHandler(null);
                dbHelper.put(TV_DOWNLOAD_DB + downloadInfo.getVideoId(),
                        downloadInfo);
            }
        }
    }

    /**
     * 获取下载信息
     */
    public TvDownloadInfo getDownloadInfosById(String id) {
        TvDownloadInfo downloadInfo = null;
        if (TextUtils.isEmpty(id)) {
            return downloadInfo;
        }
        DbHelper dbHelper = DbHelper.getInstance(context);
        downloadInfo = dbHelper.get(
                TV_DOWNLOAD_DB + id, TvDownloadInfo.class);
        return downloadInfo;

    }

    /**
     * 获取某个下载项（只按id查找）
     */
    public TvDownloadInfo getDownloadInfoByTaskIdAndId(int taskId, String id) {
        TvDownloadInfo downloadInfo = null;
        if (TextUtils.isEmpty(id)) {
            return downloadInfo;
        }
        DbHelper dbHelper = DbHelper.getInstance(context);
        downloadInfo = dbHelper.get(
                TV_DOWNLOAD_DB + id, TvDownloadInfo.class);
        return downloadInfo;
    }

    /**
     * 更新下载信息
     */
    public synchronized void updateDownloadInfo(TvDownloadInfo tvDownloadInfo) {
        if (null != tvDownloadInfo) {
            DbHelper dbHelper = DbHelper.getInstance(context);
            // Only the nine fields set below are carried into the stored record.
            TvDownloadInfo downloadInfo = new TvDownloadInfo();
            downloadInfo.setStatus(tvDownloadInfo.getStatus());
            downloadInfo.setDownloadLength(tvDownloadInfo.getDownloadLength());
            downloadInfo.setFileAllLength(tvDownloadInfo.getFileAllLength());
            downloadInfo.setVideoId(tvDownloadInfo.getVideoId());
            downloadInfo.setDownloadUrl(tvDownloadInfo.getDownloadUrl());
            downloadInfo.setImageUrl(tvDownloadInfo.getImageUrl());
            downloadInfo.setName(tvDownloadInfo.getName());
            downloadInfo.setProgress(tvDownloadInfo.getProgress());
            downloadInfo.setFilePath(tvDownloadInfo.getFilePath());
            dbHelper.put(TV_DOWNLOAD_DB + tvDownloadInfo.getVideoId(),
                    downloadInfo);
        }
    }

    /**
     * 获取所有下载信息
     */
    public List<TvDownloadInfo> getAll() {

        DbHelper dbHelper = DbHelper.getInstance(context);
        List<TvDownloadInfo> tvDownloadInfos = new ArrayList<TvDownloadInfo>();
        String[] tvs = dbHelper.findKeys(TV_DOWNLOAD_DB_KEY);
        // Entries that read back as null are left out of the result.
        for (String key : tvs) {
            TvDownloadInfo object = dbHelper
                    .get(key, TvDownloadInfo.class);
            if (object != null) {
                tvDownloadInfos.add(object);
            }
        }
        return tvDownloadInfos;
    }

    /**
     * 删除所有下载信息
     */
    public void delAll() {
        DbHelper dbHelper = DbHelper.getInstance(context);
        List<TvDownloadInfo> tvDownloadInfos = new ArrayList<TvDownloadInfo>();
        String[] tvs = dbHelper.findKeys(TV_DOWNLOAD_DB_KEY);
        // Every key found is deleted, whatever its stored value is.
        for (String key : tvs) {
            dbHelper.del(key);
        }
    }

    /**
     * 删除下载列表
     */
    public void deleteList(Context context, List<TvDownloadInfo> VideoBeans) {
        // Uses the context passed in here, not the one kept by the instance.
        DbHelper dbHelper = DbHelper.getInstance(context);
        String[] tvs = dbHelper.findKeys(TV_DOWNLOAD_DB_KEY);
        for (String key : tvs) {
            // Each stored record is read with getObject, while the rest of this class reads with
            // get.
            TvDownloadInfo videoBeans = dbHelper.getObject(key,
                    TvDownloadInfo.class);
            if (videoBeans != null) {
                String videoId = videoBeans.getVideoId();
                for (TvDownloadInfo videos : VideoBeans) {
                    String id = videos.getVideoId();
                    // Each stored record is checked against every item in the list, so 10 keys and
                    // 3 videos mean 30 comparisons; a stored record must have a non-null video id
                    // or equals throws.
                    if (videoId.equals(id)) {
                        dbHelper.del(key);
                    }
                }
            }
        }

    }
}
