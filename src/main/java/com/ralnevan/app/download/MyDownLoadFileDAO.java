/*
 * Stores and reads DownLoadBean records in the shared DbHelper key-value store, each under the key
 * "download_bean:" followed by the bean's nid. getInstance hands out one instance that keeps the
 * context from its first call. Insert and update both end in a put on the same key, so a second
 * write for the same nid replaces the first. getAll reads back every key that findKeys returns for
 * "download_bean" and keeps the entries that read as a DownLoadBean.
 */
package com.ralnevan.app.download;

import android.content.Context;

import com.ralnevan.app.beans.DownLoadBean;
import com.ralnevan.app.db.DbHelper;

import java.util.ArrayList;
import java.util.List;

public class MyDownLoadFileDAO {

	private static final String TAG = "DownloadFileDAO";
	/**
	 * Created on the first getInstance call; the context passed to later calls is ignored.
	 */
	private static MyDownLoadFileDAO dao;
	private Context context;

	private MyDownLoadFileDAO(Context context) {
		super();
		this.context = context;
	}

	public static MyDownLoadFileDAO getInstance(Context context) {
		if (dao == null) {
			dao = new MyDownLoadFileDAO(context);
		}
		return dao;

	}

	/**
	 * 已存在则更新，否则插入
	 */
	public void insertDownloadFile(DownLoadBean downLoadBean) {
		if (null != downLoadBean) {
			// Whichever branch runs, the bean ends up stored under the same "download_bean:" + nid
			// key.
			DownLoadBean downloadFiles = getAppContentByID(downLoadBean.getNid());
			if (downloadFiles != null) {
				updateDownloadFile(downLoadBean);
			} else {
				DbHelper dbHelper = DbHelper.getInstance(context);
				// Example: a bean with nid 7 is stored under "download_bean:7".
				dbHelper.put("download_bean:" + downLoadBean.getNid(), downLoadBean);
			}
		}
	}

	/**
	 * 根据id获取 DownloadFile
	 */

	public DownLoadBean getAppContentByID(int id) {
		DbHelper dbHelper = DbHelper.getInstance(context);
		DownLoadBean object = dbHelper.getObject("download_bean:" + id,
				DownLoadBean.class);
		return object;
	}

	/**
	 * 更新数据库中存储的下载信息
	 */
	public void updateDownloadFile(DownLoadBean downLoadBean) {
		if (null != downLoadBean) {
			DbHelper dbHelper = DbHelper.getInstance(context);
			dbHelper.put("download_bean:" + downLoadBean.getNid(), downLoadBean);
		}
	}

	/**
	 * 获取所有下载信息
	 */
	public List<DownLoadBean> getAll() {
		DbHelper dbHelper = DbHelper.getInstance(context);
		List<DownLoadBean> downLoadBeans = new ArrayList<DownLoadBean>();
		String[] keys = dbHelper.findKeys("download_bean");
		// Keys whose value reads back as null are skipped, so the list can be shorter than the key
		// array.
		for (String key : keys) {
			DownLoadBean object = dbHelper.getObject(key, DownLoadBean.class);
			if (object != null) {
				downLoadBeans.add(object);
			}
		}
		return downLoadBeans;
	}

	/**
	 * 删除下载信息
	 */
	public void del(DownLoadBean content) {
		DbHelper dbHelper = DbHelper.getInstance(context);
		// content must not be null, since getNid is called on it with no check.
		dbHelper.del("download_bean:" + content.getNid());
	}

}
