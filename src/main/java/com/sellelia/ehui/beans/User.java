/*
 * Public-field record of another user's profile, relation type and distance, stored as a string
 * and with no behaviour.
 */
package com.sellelia.ehui.beans;

public class User {
	public String userId;
	public String userName;
	public String headImg;
	// 用户之间的关系类型 , 为1代表关注了你，为2代表互相关注，为4代表加了你
	public int type;
	public String time;
	public int sex;
	public String jobName;
	public String companyName;
	public int relType;
	public String distance;
	
}
