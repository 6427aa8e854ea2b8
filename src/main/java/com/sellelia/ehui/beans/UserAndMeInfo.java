package com.sellelia.ehui.beans;

import android.text.TextUtils;

/**
 * A row model for a user list. Strings start null, and sexType and userToContact start at -1 until
 * they are set.
 */
public class UserAndMeInfo {
	
	/**用户头像URL*/
	private String headURL=null;
	/**用户昵称*/
	private String userName=null;
	/**用户上次登录时间*/
	private String loginTime=null;
	/**性别*/
	private int sexType=-1;
	/**距离*/
	private String distance=null;
	/**职位*/
	private String position=null;
	/**公司*/
	private String corporation=null;
	/**用户是我的 “ 1 -------- 我关注的用户
					  2 -------- 粉丝
					  3 -------- 互相
					  4- -------我”*/
	private int userToContact=-1;
	/**用户ID*/
	private String userID=null;
	/**用户 关注先勾*/
	private boolean mFlag=false;
	/**判断是否是我的好友*/
	private boolean isFriend=false;
	/**
	 * @return the headURL
	 */
	public String getHeadURL() {
		return headURL;
	}
	/**
	 * @param headURL the headURL to set
	 */
	public void setHeadURL(String headURL) {
		this.headURL = headURL;
	}
	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}
	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * @return the loginTime
	 */
	public String getLoginTime() {
		return loginTime;
	}
	/**
	 * @param loginTime the loginTime to set
	 */
	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}
	/**
	 * @return the sexType
	 */
	public int getSexType() {
		return sexType;
	}
	/**
	 * @param sexType the sexType to set
	 */
	public void setSexType(int sexType) {
		this.sexType = sexType;
	}
	/**
	 * @return the distance
	 */
	public String getDistance() {
		return distance;
	}
	/**
	 * @param distance the distance to set
	 */
	public void setDistance(String distance) {
		this.distance = distance;
	}
	/**
	 * @return the position
	 */
	public String getPosition() {
		return position;
	}
	/**
	 * @param position the position to set
	 */
	public void setPosition(String position) {
		// Null, empty or the literal text "null" is stored as "". After any call getPosition never
		// returns null, but before the first call it returns null.
		if(TextUtils.isEmpty(position)||"null".equals(position))
		{
			this.position="";
		}else {
			this.position = position;
		}
	}
	/**
	 * @return the corporation
	 */
	public String getCorporation() {
		return corporation;
	}
	/**
	 * @param corporation the corporation to set
	 */
	public void setCorporation(String corporation) {
		// Same rule as setPosition. For example, setCorporation("null") makes getCorporation()
		// return "".
		if(TextUtils.isEmpty(corporation)||"null".equals(corporation))
		{
			this.corporation="";
		}else {
			this.corporation = corporation;
		}
		
	}
	/**
	 * @return the userToContact
	 */
	public int getUserToContact() {
		return userToContact;
	}
	/**
	 * @param userToContact the userToContact to set
	 */
	public void setUserToContact(int userToContact) {
		this.userToContact = userToContact;
	}
	/**
	 * @return the userID
	 */
	public String getUserID() {
		return userID;
	}
	/**
	 * @param userID the userID to set
	 */
	public void setUserID(String userID) {
		this.userID = userID;
	}
	
	/**
	 * Accessor names follow the field name mFlag, which gives ismFlag and setmFlag.
	 */
	public boolean ismFlag() {
		return mFlag;
	}
	
	public void setmFlag(boolean mFlag) {
		this.mFlag = mFlag;
	}
	/**
	 * @return the isFriend
	 */
	public boolean isFriend() {
		return isFriend;
	}
	/**
	 * @param isFriend the isFriend to set
	 */
	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

	
	
}
