/*
 * Holds one video download as a plain serializable record: identity, names and addresses, the
 * local file path, byte counts, progress, a Status, two selection flags and a Handler attached at
 * run time. The no-argument constructor leaves every field at its Java default (null, 0 or false),
 * and setters fill the fields one by one. Nothing here checks the values or keeps them consistent
 * with each other.
 */
package com.ralnevan.app.beans;

import android.os.Handler;
import java.io.Serializable;

/**
 * A video download. Stored by TvDownloadCenterDAO; the row Handler is not stored.
 */
public class TvDownloadInfo implements Serializable {

	/**
	 * Fixed at 1 so an instance written with Java serialization can still be read after compatible
	 * field changes; changing it makes older serialized forms unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String videoId;
	private String name;
	private String imageUrl;
	private String downloadUrl;
	private String filePath;
	private int progress;
	private int downloadLength;
	private long fileAllLength;
	private Status status;
	private int taskId;
	private int downloadStatu;
	private boolean locked;
	private boolean checked;
	/**
	 * Transient, so Java serialization skips it and a deserialized copy comes back with a null
	 * handler until setHandler is called again.
	 */
	private transient Handler handler;

	public TvDownloadInfo() {
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getDownloadLength() {
		return downloadLength;
	}

	public void setDownloadLength(int downloadLength) {
		this.downloadLength = downloadLength;
	}

	public long getFileAllLength() {
		return fileAllLength;
	}

	public void setFileAllLength(long fileAllLength) {
		this.fileAllLength = fileAllLength;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public int getTaskId() {
		return taskId;
	}

	public int getDownloadStatu() {
		return downloadStatu;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
