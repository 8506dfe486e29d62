/*
 * Holds one voice download as a plain serializable record. It carries the same download fields as
 * the video record (addresses, file path, byte counts, progress, Status, flags and a run-time
 * Handler) plus presenter, time, visit count, description and collection fields, all kept as
 * strings. The no-argument constructor leaves every field at its Java default, and setters fill
 * them. Nothing here validates or links the values, so callers decide what each string holds.
 */
package com.ralnevan.app.beans;

import android.os.Handler;
import java.io.Serializable;

/**
 * A voice download. Stored by YuYinDownloadCenterDAO; the row Handler is not stored.
 */
public class YuYinDownloadInfo implements Serializable {

	/**
	 * Fixed version for Java serialization; changing it makes previously serialized instances
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String voiceId;
	private String name;
	private String imageUrl;
	private String downloadUrl;
	private String filePath;
	private int progress;
	private int downloadLength;
	/**
	 * The total is a long while downloadLength is an int, so a caller that compares them works in
	 * long arithmetic.
	 */
	private long fileAllLength;
	private Status status;
	private int taskId;
	private int downloadStatu;
	private boolean locked;
	private boolean checked;
	/**
	 * Transient, so a deserialized copy has a null handler, and the owner must call setHandler
	 * again before using it.
	 */
	private transient Handler handler;
	private String comperes;
	private String time;
	/**
	 * The visit count is kept exactly as the string given; no numeric parsing happens here.
	 */
	private String visit_num;
	private String describe;
	/**
	 * collect_id and is_collect are stored as given; this class gives them no meaning and does not
	 * keep them consistent with each other.
	 */
	private String collect_id;
	private String is_collect;

	public YuYinDownloadInfo() {
	}

	public String getVoiceId() {
		return voiceId;
	}

	public void setVoiceId(String voiceId) {
		this.voiceId = voiceId;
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

	public String getComperes() {
		return comperes;
	}

	public void setComperes(String comperes) {
		this.comperes = comperes;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getVisit_num() {
		return visit_num;
	}

	public void setVisit_num(String visit_num) {
		this.visit_num = visit_num;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getCollect_id() {
		return collect_id;
	}

	public void setCollect_id(String collect_id) {
		this.collect_id = collect_id;
	}

	public String getIs_collect() {
		return is_collect;
	}

	public void setIs_collect(String is_collect) {
		this.is_collect = is_collect;
	}
}
