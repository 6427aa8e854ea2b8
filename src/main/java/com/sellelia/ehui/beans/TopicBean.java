/*
 * Models one agenda item of a meeting: its ids, title, detail flag, times and two vote counters.
 * getTopicFromJson reads seven keys from a JSON object and passes them to the full constructor,
 * which runs both times through TimeUtils.checkDate before storing them. dingcount and caicount
 * are not set on that path and stay 0 until their setters are called.
 */
package com.sellelia.ehui.beans;

import com.sellelia.ehui.utils.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** 议程 */
public class TopicBean {
	/**
	 * 议程ID
	 */
	private int id;
	/**
	 * 议程标题
	 */
	private String title;
	/**
	 * 所属会议ID
	 */
	private int meetid;
	/**
	 * 所属房间
	 */
	private int roomid;
	/**
	 * 是否有主屏幕内容（0无，1有）
	 */
	private int isDetail;
	/** 开始时间 */
	private String begintime;
	/** 结束时间 */
	private String endtime;
	
	/**
	 * 顶数量
	 */
	private int dingcount;
	
	/**彩数量*/
	private int caicount;
	

	public String getBegintime() {
		return begintime;
	}

	/**
	 * Unlike the constructor, this setter stores the value as given, without passing it through
	 * TimeUtils.checkDate.
	 */
	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIsDetail() {
		return isDetail;
	}

	public void setIsDetail(int isDetail) {
		this.isDetail = isDetail;
	}

	public int getMeetid() {
		return meetid;
	}

	public void setMeetid(int meetid) {
		this.meetid = meetid;
	}

	public int getRoomid() {
		return roomid;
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

	public int getDingcount() {
		return dingcount;
	}

	public void setDingcount(int dingcount) {
		this.dingcount = dingcount;
	}

	public int getCaicount() {
		return caicount;
	}

	public void setCaicount(int caicount) {
		this.caicount = caicount;
	}

	/**
	 * Every int starts at 0 and every string starts as null.
	 */
	public TopicBean() {

	}

	/**
	 * 议程构造函数
	 * 
	 * @param id
	 *            参数
	 * @param title
	 *            参数
	 * @param meetid
	 *            参数
	 * @param roomid
	 *            参数
	 * @param isDetail
	 *            参数
	 */
	public TopicBean(int id, String title, int meetid, int roomid, int isDetail,
			String begintime, String endtime) {
		// The argument order is id, title, meetid, roomid, isDetail and then the two times.
		// Swapping the three ints still compiles, so a wrong order would fail silently.
		super();
		this.id = id;
		this.title = title;
		this.begintime = TimeUtils.checkDate(begintime);
		this.endtime = TimeUtils.checkDate(endtime);
		this.roomid = roomid;
		this.isDetail = isDetail;
		this.meetid = meetid;

	}

	public static TopicBean getTopicFromJson(JSONObject item)
			throws JSONException {
		// getInt throws a JSONException when a key is missing or not numeric, so the whole item
		// fails instead of getting a default value.
		return new TopicBean(item.getInt("id"), item.getString("title"), item
				.getInt("meetid"), item.getInt("roomid"), item
				.getInt("isDetail"), item.getString("begintime"), item
				.getString("endtime"));

	}
}
