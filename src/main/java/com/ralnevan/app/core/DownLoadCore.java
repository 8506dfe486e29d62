/*
 * Groups download actions around DbHelper and TvDownloadManager. downloadVideo hands a
 * TvDownloadInfo to the manager instance obtained for the given context, then sets that same
 * object's status to Status.WAITING.
 */
package com.ralnevan.app.core;

import android.content.Context;

import com.ralnevan.app.base.BaseCore;
import com.ralnevan.app.beans.Status;
import com.ralnevan.app.beans.TvDownloadInfo;
import com.ralnevan.app.db.DbHelper;
import com.ralnevan.app.download.TvDownloadManager;

import java.util.List;

public class DownLoadCore extends BaseCore {

    public DownLoadCore(Context context) {
        super(context);
    }

    public List getDownloadList() {
        DbHelper dbHelper = DbHelper.getInstance(getContext());
        dbHelper.get("");

        return null;
    }

    /**
     * 交给下载管理器下载，并将状态置为等待
     *
     * @param context
     * @param tvDownloadInfo
     */
    public void downloadVideo(Context context, TvDownloadInfo tvDownloadInfo) {
        final TvDownloadManager downloador = TvDownloadManager.getInstance(context);

        // The status changes only after download() returns, on the object the caller passed in.
        downloador.download(tvDownloadInfo);
        tvDownloadInfo.setStatus(Status.WAITING);

    }
}
