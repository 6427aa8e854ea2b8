/*
 * Holds one on-demand video: title, summary (contnt), guest, publish time, video address and
 * preview picture URL. VideolistAdapter shows everything but videourl.
 */
package com.sellelia.ehui.beans;

/**
 * 一条点播视频
 */
public class VideoInfo {

	/** 标题 */
	private String title;
	/** 简介 */
	private String contnt;
	/** 嘉宾 */
	private String guest;
	/** 发布时间 */
	private String time;
	/** 视频地址 */
	private String videourl;
	/** 图片URL */
	private String picture;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContnt() {
		return contnt;
	}

	public void setContnt(String contnt) {
		this.contnt = contnt;
	}

	public String getGuest() {
		return guest;
	}

	public void setGuest(String guest) {
		this.guest = guest;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getVideourl() {
		return videourl;
	}

	public void setVideourl(String videourl) {
		this.videourl = videourl;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}
}
