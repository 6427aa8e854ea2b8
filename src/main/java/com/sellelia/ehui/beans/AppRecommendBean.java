/*
 * Holds one recommended app entry: its id, name, description, icon and link target. Each value is
 * a public String that can be read or written directly as well as through its getter and setter,
 * and none of them is checked.
 */
package com.sellelia.ehui.beans;

public class AppRecommendBean {
	
	public String Appid;
	public String Appname;
	public String Introduction;//应用描述
	public String AppIcon;
	public String linkurl;//跳转链接
	
	public String getAppid() {
		return Appid;
	}
	public void setAppid(String appid) {
		Appid = appid;
	}
	public String getAppname() {
		return Appname;
	}
	public void setAppname(String appname) {
		Appname = appname;
	}
	public String getIntroduction() {
		return Introduction;
	}
	public void setIntroduction(String introduction) {
		Introduction = introduction;
	}
	public String getAppIcon() {
		return AppIcon;
	}
	public void setAppIcon(String appIcon) {
		AppIcon = appIcon;
	}
	public String getLinkurl() {
		return linkurl;
	}
	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}

}
