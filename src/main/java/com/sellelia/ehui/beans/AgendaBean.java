/*
 * Holds one venue of an agenda: title, address, date, time span and summary, plus ids that only
 * have setters here. begintime and endtime carry display strings the caller has already formatted,
 * not timestamps.
 */
package com.sellelia.ehui.beans;

/**
 * 日程中的一个会场（议程分组）
 */
public class AgendaBean {

	/** 会场ID */
	private int id;
	/** 会议ID */
	private int meetid;
	/** 会场名称 */
	private String title;
	/** 地点 */
	private String address;
	/** 日期，调用方存入"MM-dd " */
	private String begintime;
	/** 调用方存入时间段"HH:mm--HH:mm" */
	private String endtime;
	/** 简介 */
	private String summay;

	public void setId(int id) {
		this.id = id;
	}

	public void setMeetid(int meetid) {
		this.meetid = meetid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Returns the date text exactly as stored, for example "05-12 ", trailing space included.
	 */
	public String getBegintime() {
		return begintime;
	}

	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public void setSummay(String summay) {
		this.summay = summay;
	}
}
