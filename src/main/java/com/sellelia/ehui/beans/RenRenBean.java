/*
 * Holds one Renren friend: id, name, head URL and sex, where 0 is female and 1 is male, unlike
 * TencentBean's 1 and 2.
 */
package com.sellelia.ehui.beans;

/**
 * 人人网好友
 */
public class RenRenBean {

	/** 人人ID */
	private int id;
	/** 姓名 */
	private String name;
	/** 性别：0 女，1 男 */
	private int sex;
	/** 头像URL */
	private String headurl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getHeadurl() {
		return headurl;
	}

	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}
}
