/*
 * A plain record with setters for the DAO to fill: a document's id and task id, its URL, the
 * length downloaded so far and a success flag.
 */
package com.ralnevan.app.beans;

/**
 * How far a document download got, stored by MyDownLoadInfoDAO.
 */
public class DownloadInfo {

	private String id;
	private int taskId;
	private String url;
	private long downloadLength;
	/**
	 * Stored as an int, 1 or 0, not as a boolean.
	 */
	private int downloadSuccess;

	public DownloadInfo() {
	}

	/**
	 * @return 1 when the file is fully downloaded, else 0
	 */
	public int isDownloadSuccess() {
		return downloadSuccess;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getDownloadLength() {
		return downloadLength;
	}

	public void setDownloadLength(long downloadLength) {
		this.downloadLength = downloadLength;
	}

	public void setDownloadSuccess(int downloadSuccess) {
		this.downloadSuccess = downloadSuccess;
	}
}
