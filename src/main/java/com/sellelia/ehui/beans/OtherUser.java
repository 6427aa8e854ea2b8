/*
 * Plain public-field record of another user's profile, together with a flag int.
 */
package com.sellelia.ehui.beans;

public class OtherUser {
	public int uid;
	public String username;
	public int gender;
	public String lastlogin;
	public String headimage;
	public String companyname;
	public String position;
	public int flag;
}
