/*
 * Carries one user's display data (name, head image URL, sex type, position, company and id) in
 * plain private fields, with one getter and one setter for each. Nothing is validated, so null or
 * empty values pass through unchanged.
 */
package com.sellelia.ehui.beans;

public class BlackUserInfo {

	/** 用户名*/
	private String userName;
	/** 用户头像URL*/
	private String userHeadURL;
	/** 用户性别*/
	private int sexType;
	/** 用户职位*/
	private String userPosition;
	/** 用户公司名称*/
	private String userCorporation;
	/** 用户ID*/
	private String userId;
	
	public String getUserHeadURL() {
		return userHeadURL;
	}
	public void setUserHeadURL(String userHeadURL) {
		this.userHeadURL = userHeadURL;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * Returns 0 until a value is set, because this int field has no initializer; the String fields
	 * start as null instead.
	 */
	public int getSexType() {
		return sexType;
	}
	public void setSexType(int sexType) {
		this.sexType = sexType;
	}
	
	public String getUserPosition() {
		return userPosition;
	}
	public void setUserPosition(String userPosition) {
		this.userPosition = userPosition;
	}
	public String getUserCorporation() {
		return userCorporation;
	}
	public void setUserCorporation(String userCorporation) {
		this.userCorporation = userCorporation;
	}
	
	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}
	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	
}
