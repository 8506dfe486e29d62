/*
 * Starts a download of a voice item. The item's fields are copied into a new YuYinDownloadInfo,
 * which goes to the YuYinDownloadManager from getInstance and is then marked WAITING.
 */
package com.ralnevan.app.core;

import android.content.Context;

import com.ralnevan.app.beans.Status;
import com.ralnevan.app.beans.YuYinDownloadInfo;
import com.ralnevan.app.beans.YuYinVoiceBean;
import com.ralnevan.app.download.YuYinDownloadManager;

public class YuYinDownLoadCore{
	
	/**
	 * 语音下载
	 */
	public void downloadVideo(Context context,YuYinVoiceBean voiceBean) {

		YuYinDownloadInfo downloadInfo = toDownloadInfo(voiceBean);
		YuYinDownloadManager downloador = YuYinDownloadManager.getInstance(context);
		downloador.download(downloadInfo);
		// The status is set on the same object after download has already received it.
		downloadInfo.setStatus(Status.WAITING);

	}
	
	/***
	 * 将语音的javabean转化成下载时需要的下载信息配置类
	 * @param voiceBean
	 * @return
	 */
	private YuYinDownloadInfo toDownloadInfo(YuYinVoiceBean voiceBean) {

		YuYinDownloadInfo downloadInfo = new YuYinDownloadInfo();
		downloadInfo.setName(voiceBean.getName());
		downloadInfo.setVoiceId(voiceBean.getVoice_id());
		downloadInfo.setImageUrl(voiceBean.getLogo());
		// The voice address becomes the download URL and the logo the image URL; the other fields
		// keep their names.
		downloadInfo.setDownloadUrl(voiceBean.getVoice_address());
		downloadInfo.setComperes(voiceBean.getComperes());
		downloadInfo.setTime(voiceBean.getTime());
		downloadInfo.setVisit_num(voiceBean.getVisit_num());
		downloadInfo.setDescribe(voiceBean.getDescribe());
		downloadInfo.setCollect_id(voiceBean.getCollect_id());
		downloadInfo.setIs_collect(voiceBean.getIs_collect());
		return downloadInfo;
	}
}
