/*
 * Holds one picture with its uploader and caption. picurl is a path to be joined to a host, not a
 * full URL.
 */
package com.sellelia.ehui.beans;

/**
 * 一张图片及其说明
 */
public class ImageInfoBean {

	/** 图片ID */
	private String id;
	/** 图片路径（主机之后的部分） */
	private String picurl;
	/** 上传者 */
	private String username;
	/** 说明 */
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the path after the host; callers must add the host before loading.
	 */
	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
