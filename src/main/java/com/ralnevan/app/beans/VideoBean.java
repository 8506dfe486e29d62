/*
 * Video entry filled from a JSON object. It holds ids, name, logo, address, schedule times,
 * status, play position, schedule type, web link, playlist id and download permission, plus
 * checked and playing flags for the UI. The JSON constructor copies a field only when its key is
 * present, so absent keys keep the field's default. The no-argument constructor leaves every field
 * at its default, to be filled through setters.
 */
package com.ralnevan.app.beans;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoBean {

	/**视频直播*/
	public static final int LIVE_PROGRAM = 0;
	public static final int LIVE_DIRECT_SEEDING = 1;
	
	
	/**
	 * Neither this flag nor isPlaying is read from JSON; both start false and change only through
	 * their setters.
	 */
	private boolean isChecked;// 视频选中状态
	private String videoId;
	private String name;
	private String logo;
	private String videoCateId;
	
	private String videoLiveId;
	private String videoAdress;
	private String startTime;
	private String endTime;
	private String duration;
	private String yueStatu;
	private String videoLiveName;
	/**
	 * Starts as "0:00:00" and is replaced only by a last_see value from the JSON.
	 */
	private String playTime="0:00:00";
	
	private int liveScheduleType;//直播节目或直播回顾的安排，即用它区分节目列表界面和直播途中的回顾，若值为0视作节目；若值为1视作首播开放的回顾链接
	private String webUrl;//若liveScheduleType值为1，则此地址有值且为回顾的网页链接
	
	private boolean isPlaying;//是否在播放中
	
	private String videoPlaylistId;//目录id
	
	/**
	 * Defaults to "1" and changes only when is_allow_download is present in the JSON.
	 */
	private String isAllowDownload="1";//是否允许下载
	
	public VideoBean(){
	}
	public VideoBean(JSONObject jsonObject){
		// All reads share one try block, so if any read throws JSONException the stack trace is
		// printed and every later field keeps its default. For example, a failure at duration
		// leaves yueStatu, videoLiveName and all later fields unset.
		try {
			// Each key is guarded by has(), so a missing key leaves the field at its default
			// instead of throwing.
			if(jsonObject.has("video_id")){
				videoId = jsonObject.getString("video_id");
			}
			if(jsonObject.has("name")){
				name = jsonObject.getString("name");
			}
			if(jsonObject.has("logo")){
				logo = jsonObject.getString("logo");
			}
			if(jsonObject.has("video_cate_id")){
				videoCateId = jsonObject.getString("video_cate_id");
			}
			if(jsonObject.has("video_live_id")){
				videoLiveId = jsonObject.getString("video_live_id");
			}
			if(jsonObject.has("video_address")){
				// The JSON key video_address fills the field spelled videoAdress.
				videoAdress = jsonObject.getString("video_address");
			}
			if(jsonObject.has("start_time")){
				startTime = jsonObject.getString("start_time");
			}
			if(jsonObject.has("end_time")){
				endTime = jsonObject.getString("end_time");
			}
			if(jsonObject.has("duration")){
				duration = jsonObject.getString("duration");
			}
			if(jsonObject.has("yue_status")){
				yueStatu = jsonObject.getString("yue_status");
			}
			if(jsonObject.has("video_live_name")){
				videoLiveName = jsonObject.getString("video_live_name");
			}
			if(jsonObject.has("live_schedule_type")){
				// A numeric string is read as its number; an empty or non-numeric value gives 0.
				liveScheduleType = jsonObject.optInt("live_schedule_type");
			}
			if(jsonObject.has("goto_url")){
				// goto_url fills webUrl whatever the value of liveScheduleType; nothing here ties
				// the two together.
				webUrl = jsonObject.getString("goto_url");
			}
			if(jsonObject.has("last_see")){
				playTime = jsonObject.getString("last_see");
			}
			if(jsonObject.has("is_allow_download")){
				isAllowDownload = jsonObject.getString("is_allow_download");
			}
			if(jsonObject.has("video_playlist_id")){
				// Because it is read last, video_playlist_id is skipped whenever any earlier read
				// fails.
				videoPlaylistId = jsonObject.getString("video_playlist_id");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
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
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getVideoCateId() {
		return videoCateId;
	}
	public void setVideoCateId(String videoCateId) {
		this.videoCateId = videoCateId;
	}
	public String getVideoLiveId() {
		return videoLiveId;
	}
	public void setVideoLiveId(String videoLiveId) {
		this.videoLiveId = videoLiveId;
	}
	public String getVideoAdress() {
		return videoAdress;
	}
	public void setVideoAdress(String videoAdress) {
		this.videoAdress = videoAdress;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getYueStatu() {
		return yueStatu;
	}
	public void setYueStatu(String yueStatu) {
		this.yueStatu = yueStatu;
	}
	public String getVideoLiveName() {
		return videoLiveName;
	}
	public void setVideoLiveName(String videoLiveName) {
		this.videoLiveName = videoLiveName;
	}
	public String getPlayTime() {
		return playTime;
	}
	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}
	public String getWebUrl() {
		return webUrl;
	}
	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}
	public boolean isPlaying() {
		return isPlaying;
	}
	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}
	public int getLiveScheduleType() {
		return liveScheduleType;
	}
	public void setLiveScheduleType(int liveScheduleType) {
		this.liveScheduleType = liveScheduleType;
	}
	public String getVideoPlaylistId() {
		return videoPlaylistId;
	}
	public void setVideoPlaylistId(String videoPlaylistId) {
		this.videoPlaylistId = videoPlaylistId;
	}
	
	
}
