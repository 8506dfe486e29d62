/*
 * Keeps DownloadInfo records in DbHelper under "download_info:" followed by their string id.
 * MyDownLoadTask uses it to save how far a download got and to read that back on the next run.
 * getInstance is synchronized on the class, and the insert and update methods are synchronized on
 * the instance, so two writes through this DAO never overlap. The two lookups are not synchronized
 * and treat a null or empty id as "no record".
 */
package com.ralnevan.app.download;

import android.content.Context;
import android.text.TextUtils;

import com.ralnevan.app.beans.DownloadInfo;
import com.ralnevan.app.db.DbHelper;

public class MyDownLoadInfoDAO {
	/**
	 * One shared instance; the context from the first getInstance call is the one kept.
	 */
	private static MyDownLoadInfoDAO dao;
	private Context context;

	private static final String TAG = "DownloadInfoDAO";

	private MyDownLoadInfoDAO(Context context) {
		super();
		this.context = context;
	}

	public static synchronized MyDownLoadInfoDAO getInstance(Context context) {
		if (dao == null) {
			dao = new MyDownLoadInfoDAO(context);
		}
		return dao;
	}

	/**
	 * 插入下载信息
	 */
	public synchronized void insertDownloadInfo(DownloadInfo downloadInfo) {
		if (null != downloadInfo) {
			DownloadInfo info = getDownloadInfoByTaskIdAndId(
					downloadInfo.getTaskId(), downloadInfo.getId());
			if (info != null) {
				// updateDownloadInfo is synchronized on this same instance, which the current
				// thread already holds, so the call goes straight through.
				updateDownloadInfo(downloadInfo);
			} else {
				DbHelper dbHelper = DbHelper.getInstance(context);
				// Example: id "abc" is stored under "download_info:abc".
				dbHelper.put("download_info:" + downloadInfo.getId(),
						downloadInfo);
			}
		}
	}

	/**
	 * 根据id获取下载信息
	 */
	public DownloadInfo getDownloadInfosById(String id) {
		DownloadInfo downloadInfo = null;
		// A null or empty id returns null without reading the store.
		if (TextUtils.isEmpty(id)) {
			return downloadInfo;
		}
		DbHelper dbHelper = DbHelper.getInstance(context);
		downloadInfo = dbHelper.getObject("download_info:" + id,
				DownloadInfo.class);
		return downloadInfo;

	}

	/**
	 * 获取某个下载项（只按id查找）
	 */
	public DownloadInfo getDownloadInfoByTaskIdAndId(int taskId, String id) {
		DownloadInfo downloadInfo = null;
		if (TextUtils.isEmpty(id)) {
			return downloadInfo;
		}
		DbHelper dbHelper = DbHelper.getInstance(context);
		downloadInfo = dbHelper.getObject("download_info:" + id,
				DownloadInfo.class);
		return downloadInfo;

	}

	/**
	 * 更新下载信息
	 */
	public synchronized void updateDownloadInfo(DownloadInfo downloadInfo) {
		if (null != downloadInfo) {
			DbHelper dbHelper = DbHelper.getInstance(context);
			dbHelper.put("download_info:" + downloadInfo.getId(), downloadInfo);
		}
	}

}
