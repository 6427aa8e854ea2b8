/*
 * Holds one speaker of a topic: user id, name, head image URL, position and company, read and
 * written only through plain getters and setters.
 */
package com.sellelia.ehui.beans;

/**
 * 议题的演讲嘉宾
 */
public class SpeakerBean {

	/** 用户ID */
	private int id;
	/** 姓名 */
	private String username;
	/** 头像URL */
	private String headimage;
	/** 职位 */
	private String position;
	/** 公司 */
	private String companyname;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHeadimage() {
		return headimage;
	}

	public void setHeadimage(String headimage) {
		this.headimage = headimage;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getCompanyname() {
		return companyname;
	}

	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}
}
