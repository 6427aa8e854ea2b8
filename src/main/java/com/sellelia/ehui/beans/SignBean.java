/*
 * Holds one check-in row, which is either a group header or an entry. A header has only title set,
 * while an entry has id and content, and the other fields describe the person checking in. The
 * no-argument constructor leaves everything null for setters to fill.
 */
package com.sellelia.ehui.beans;

/**
 * 签到条目：分组标题行只有title，条目行有id和content
 */
public class SignBean {

	/** ID */
	private String id;
	/** 标题（分组标题） */
	private String title;
	/** 内容 */
	private String content;
	/** 编号 */
	private String number;
	/** 姓名 */
	private String username;
	/** 职位 */
	private String position;
	/** 公司 */
	private String commpany;
	/** 图片 */
	private String signimage;

	public SignBean() {
	}

	/**
	 * Fills every field but content, so content stays null until setContent is called; for example
	 * a header built with only a title has null id, number and all other fields passed as null.
	 */
	public SignBean(String id, String title, String number, String username,
			String position, String commpany, String signimage) {
		this.id = id;
		this.title = title;
		this.number = number;
		this.username = username;
		this.position = position;
		this.commpany = commpany;
		this.signimage = signimage;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getCommpany() {
		return commpany;
	}

	public void setCommpany(String commpany) {
		this.commpany = commpany;
	}

	public String getSignimage() {
		return signimage;
	}

	public void setSignimage(String signimage) {
		this.signimage = signimage;
	}
}
