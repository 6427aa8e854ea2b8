/*
 * Holds one topic inside a venue: its id, title and start time, plus a flag saying whether a
 * detail view exists. meetid and roomid are written here but never read in this class.
 */
package com.sellelia.ehui.beans;

/**
 * 会场下的一个议题
 */
public class AgendaSubBean {

	/** 议题ID */
	private int id;
	/** 会议ID */
	private int meetid;
	/** 会场ID */
	private int roomid;
	/** 议题名称 */
	private String title;
	/** 开始时间 */
	private String begintime;
	/** 1 有详情，0 无详情 */
	private int isDetail;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMeetid(int meetid) {
		this.meetid = meetid;
	}

	public void setRoomid(int roomid) {
		this.roomid = roomid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBegintime() {
		return begintime;
	}

	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}

	/**
	 * Callers compare against 1 to decide whether the topic has details; any other value counts as
	 * none.
	 */
	public int getIsDetail() {
		return isDetail;
	}

	public void setIsDetail(int isDetail) {
		this.isDetail = isDetail;
	}
}
