/*
 * Persists voice download beans in the DbHelper key-value store, one entry per voice id, under the
 * key yuyin_download_info: followed by that id. insertDownloadInfo updates an existing entry
 * through updateDownloadInfo or else writes the bean itself. updateDownloadInfo writes a fresh
 * copy holding only the listed fields. getAll, delAll and deleteList work on the keys that
 * findKeys returns for the name without the colon.
 */
package com.ralnevan.app.download;

import android.content.Context;
import android.text.TextUtils;

import com.ralnevan.app.beans.YuYinDownloadInfo;
import com.ralnevan.app.db.DbHelper;

import java.util.ArrayList;
import java.util.List;

public class YuYinDownloadCenterDAO {

    private static final String TAG = "YuYinDownloadCenterDAO";

    private static final String YUYIN_DOWNLOAD_DB_KEY = "yuyin_download_info";

    private static final String YUYIN_DOWNLOAD_DB = YUYIN_DOWNLOAD_DB_KEY + ":";

    private Context context;

    private static YuYinDownloadCenterDAO dao = null;

    private YuYinDownloadCenterDAO(Context context) {
        this.context = context;
    }

    /**
     * Synchronized, so one instance is created; the context of the first call is kept for every
     * later store access.
     */
    public synchronized static YuYinDownloadCenterDAO getInstance(Context context) {
        if (dao == null) {
            dao = new YuYinDownloadCenterDAO(context);
        }
        return dao;
    }

    /**
     * The existing entry is found by voice id alone, since the task id plays no part in the
     * lookup.
     */
    public synchronized void insertDownloadInfo(YuYinDownloadInfo yuyinDownloadInfo) {
        if (yuyinDownloadInfo != null) {
            YuYinDownloadInfo info = getDownloadInfoByTaskIdAndId(yuyinDownloadInfo.getTaskId(), yuyinDownloadInfo.getVoiceId());
            if (info != null) {
                updateDownloadInfo(yuyinDownloadInfo);
            } else {
                DbHelper dbHelper = DbHelper.getInstance(context);
                YuYinDownloadInfo stored = getDownloadInfosById(yuyinDownloadInfo.getVoiceId());
                if (stored != null) {
                    dbHelper.del(YUYIN_DOWNLOAD_DB + yuyinDownloadInfo.getVoiceId());
                }
                // Clears the handler on the caller's own bean, not on a copy, before it is stored.
                yuyinDownloadInfo.setHandler(null);
                dbHelper.put(YUYIN_DOWNLOAD_DB + yuyinDownloadInfo.getVoiceId(), yuyinDownloadInfo);
            }
        }
    }

    /**
     * A null or empty id returns null without touching the store.
     */
    public YuYinDownloadInfo getDownloadInfosById(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        } else {
            DbHelper dbHelper = DbHelper.getInstance(context);
            return dbHelper.get(YUYIN_DOWNLOAD_DB + id, YuYinDownloadInfo.class);
        }
    }

    /**
     * taskId is not used: the key and the result are the same as for getDownloadInfosById.
     */
    public YuYinDownloadInfo getDownloadInfoByTaskIdAndId(int taskId, String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        } else {
            DbHelper dbHelper = DbHelper.getInstance(context);
            return dbHelper.get(YUYIN_DOWNLOAD_DB + id, YuYinDownloadInfo.class);
        }
    }

    /**
     * Builds a new bean field by field and overwrites the whole entry, so any field not copied
     * here, such as the handler, is left out of storage.
     */
    public synchronized void updateDownloadInfo(YuYinDownloadInfo yuYinDownloadInfo) {
        if (yuYinDownloadInfo != null) {
            DbHelper dbHelper = DbHelper.getInstance(context);
            YuYinDownloadInfo downloadInfo = new YuYinDownloadInfo();
            downloadInfo.setStatus(yuYinDownloadInfo.getStatus());
            downloadInfo.setDownloadLength(yuYinDownloadInfo.getDownloadLength());
            downloadInfo.setFileAllLength(yuYinDownloadInfo.getFileAllLength());
            downloadInfo.setVoiceId(yuYinDownloadInfo.getVoiceId());
            downloadInfo.setDownloadUrl(yuYinDownloadInfo.getDownloadUrl());
            downloadInfo.setImageUrl(yuYinDownloadInfo.getImageUrl());
            downloadInfo.setName(yuYinDownloadInfo.getName());
            downloadInfo.setProgress(yuYinDownloadInfo.getProgress());
            downloadInfo.setFilePath(yuYinDownloadInfo.getFilePath());
            downloadInfo.setComperes(yuYinDownloadInfo.getComperes());
            downloadInfo.setTime(yuYinDownloadInfo.getTime());
            downloadInfo.setVisit_num(yuYinDownloadInfo.getVisit_num());
            downloadInfo.setDescribe(yuYinDownloadInfo.getDescribe());
            downloadInfo.setCollect_id(yuYinDownloadInfo.getCollect_id());
            downloadInfo.setIs_collect(yuYinDownloadInfo.getIs_collect());
            dbHelper.put(YUYIN_DOWNLOAD_DB + yuYinDownloadInfo.getVoiceId(), downloadInfo);
        }
    }

    /**
     * Keys whose value reads back as null are skipped, so the list may be shorter than the key
     * count.
     */
    public List<YuYinDownloadInfo> getAll() {
        DbHelper dbHelper = DbHelper.getInstance(context);
        List<YuYinDownloadInfo> yuYinDownloadInfos = new ArrayList<YuYinDownloadInfo>();
        String[] keys = dbHelper.findKeys(YUYIN_DOWNLOAD_DB_KEY);
        for (String key : keys) {
            YuYinDownloadInfo bean = dbHelper.get(key, YuYinDownloadInfo.class);
            if (bean != null) {
                yuYinDownloadInfos.add(bean);
            }
        }
        return yuYinDownloadInfos;
    }

    public void delAll() {
        DbHelper dbHelper = DbHelper.getInstance(context);
        String[] keys = dbHelper.findKeys(YUYIN_DOWNLOAD_DB_KEY);
        for (String key : keys) {
            dbHelper.del(key);
        }
    }

    /**
     * Uses the context passed in, not the stored one. Each stored key is checked against every
     * bean in the list, so the work grows with the key count times the list length.
     */
    public void deleteList(Context context, List<YuYinDownloadInfo> list) {
        DbHelper dbHelper = DbHelper.getInstance(context);
        String[] keys = dbHelper.findKeys(YUYIN_DOWNLOAD_DB_KEY);
        for (String key : keys) {
            YuYinDownloadInfo videoBean = dbHelper.get(key, YuYinDownloadInfo.class);
            if (videoBean != null) {
                String videoId = videoBean.getVoiceId();
                for (YuYinDownloadInfo video : list) {
                    String id = video.getVoiceId();
                    if (videoId.equals(id)) {
                        // A match is overwritten with an empty string rather than deleted, so the
                        // key stays and is still returned by findKeys.
                        dbHelper.put(key, "");
                    }
                }
            }
        }
    }
}
