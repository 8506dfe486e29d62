/*
 * Carries one document through the database, the adapter and broadcasts. As a Parcelable it writes
 * and reads its six fields in one fixed order.
 */
package com.ralnevan.app.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 下载中心的文档: stored by MyDownLoadFileDAO and sent with download progress broadcasts.
 */
public class DownLoadBean implements Parcelable {

	private int nid;
	private String ntitle;
	private String nurl;
	private String ndate;
	private Status status;
	/**
	 * A percentage; DownloadDataAdapter treats 100 or more as finished.
	 */
	private int progress;

	public DownLoadBean() {
	}

	@Override
	public int describeContents() {
		// None of the fields is a file descriptor, so there are no special contents to report.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(nid);
		dest.writeString(ntitle);
		dest.writeString(nurl);
		dest.writeString(ndate);
		// The enum is written by name, and null is written as a null string; createFromParcel maps
		// it back the same way.
		dest.writeString(status == null ? null : status.name());
		dest.writeInt(progress);
	}

	public static final Creator<DownLoadBean> CREATOR = new Creator<DownLoadBean>() {
		@Override
		public DownLoadBean createFromParcel(Parcel source) {
			DownLoadBean bean = new DownLoadBean();
			// Reads must follow writeToParcel's order exactly: an int, three strings, the status
			// name, then an int. A swap would mix up fields without any error.
			bean.nid = source.readInt();
			bean.ntitle = source.readString();
			bean.nurl = source.readString();
			bean.ndate = source.readString();
			String statusName = source.readString();
			// Status.valueOf throws IllegalArgumentException for a name that is not a Status
			// constant.
			bean.status = statusName == null ? null : Status.valueOf(statusName);
			bean.progress = source.readInt();
			return bean;
		}

		@Override
		public DownLoadBean[] newArray(int size) {
			return new DownLoadBean[size];
		}
	};

	public int getNid() {
		return nid;
	}

	public void setNid(int nid) {
		this.nid = nid;
	}

	public String getNtitle() {
		return ntitle;
	}

	public void setNtitle(String ntitle) {
		this.ntitle = ntitle;
	}

	public String getNurl() {
		return nurl;
	}

	public void setNurl(String nurl) {
		this.nurl = nurl;
	}

	public String getNdate() {
		return ndate;
	}

	public void setNdate(String ndate) {
		this.ndate = ndate;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
