/*
 * Holds one Tencent Weibo friend: head URL, account name, nickname, openid and sex, where 1 is
 * male and 2 is female. Equality and hashing use openid alone, so a HashSet or a contains check
 * treats two beans with the same openid as one friend.
 */
package com.sellelia.ehui.beans;

/**
 * 腾讯微博好友。两个对象的openid相同即视为同一好友（列表去重时用到）。
 */
public class TencentBean {

	/** 头像URL */
	private String head;
	/** 帐号名 */
	private String name;
	/** 昵称 */
	private String nick;
	/** openid */
	private String openid;
	/** 性别：1 男，2 女 */
	private int sex;

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TencentBean)) {
			return false;
		}
		String other = ((TencentBean) o).openid;
		// Two beans whose openid is null compare equal, so a list with several such friends keeps
		// only one when it is deduplicated.
		return openid == null ? other == null : openid.equals(other);
	}

	@Override
	public int hashCode() {
		// Matches equals: equal openids give equal hashes, and a null openid hashes to 0.
		return openid == null ? 0 : openid.hashCode();
	}
}
