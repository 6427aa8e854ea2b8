/*
 * Models one meeting with public fields and builds it from a server JSON object.
 * getMeetingFromJson reads each key, turns the three int flags into booleans, trims the end time
 * and prefixes the headimage value with a fixed base address. It then passes everything to the
 * long constructor, which stores each value and runs both times through TimeUtils.checkDate.
 * Fields such as organizer, the contact fields, sub and topicItems are filled by neither path and
 * keep their defaults.
 */
package com.sellelia.ehui.beans;

import com.sellelia.ehui.utils.TimeUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** 会议实体bean */
public class Meeting {
	// 会议ID
	public String id;
	// 会议名称
	public String title;
	// 会议地点
	public String address;
	// 会议开始时间
	public String begintime;
	// 会议结束时间
	public String endtime;
	// 会议所在城市
	public String city;
	// 会议总结
	public String summary;
	// 会议推荐图片
	public String imgUrl;
	// 会议收藏人数
	public String wishCount;
	// 会议参与人数
	public String signupCount;
	// 会议时间状态
	public int status;
	
	
	public String weight;
	// 会议类型
	public int meettype;
	// 所在纬度
	public String lat;
	// 所在经度
	public String lon;
	// 会议分享数量
	public String shareCount;
	// 会议报名类型
	public int signupType;
	// 会议是否公开
	public boolean isPublic = true;
	// 会议是否包含视屏
	public boolean hasVideo = false;
	// 会议是否包含文字记录
	public boolean hasTextRecord = false;
	// 会议主办方
	public String organizer;
	//会议主办方电话
	public String sponsorPhone;
	// 联系信箱
	public String contactMail;
	// 联系电话
	public String contactPhone;

	// 评论数
	public String commentCount="0";
	// 会议内容
	public String content="";
	// 子会议
	public Meeting sub = null;
	// 议程列表
	public ArrayList<TopicBean> topicItems = null;
	/**
	 * Leaves every field at its default; of the reference fields, only commentCount and content
	 * are non-null.
	 */
	public Meeting() {

	}
	/**
	 * 会议推荐构造函数
	 * @param id
	 * @param title
	 * @param address
	 * @param begintime
	 * @param city
	 * @param summary
	 * @param imgUrl
	 * @param wishCount
	 * @param status
	 * @param lat
	 * @param lon
	 */
	public Meeting(String id, String title, String address, String begintime, String endtime,
			String city, String summary, String imgUrl, String wishCount, String signupCount,
			int status,int meettype, String lat, String lon,boolean isPub,boolean hasVid,boolean hasText,String weight) {
		super();
		this.id = id;
		this.title = title;
		this.address = address;
		// The begin and end times are stored only after going through TimeUtils.checkDate, so the
		// stored fields may differ from the arguments.
		this.begintime = TimeUtils.checkDate(begintime);
		this.endtime = TimeUtils.checkDate(endtime);
		this.city = city;
		this.summary = summary;
		this.imgUrl = imgUrl;
		this.wishCount = wishCount;
		this.signupCount=signupCount;
		this.status = status;
		this.meettype=meettype;
		this.lat = lat;
		this.lon = lon;
		this.isPublic=isPub;
		this.hasVideo=hasVid;
		this.hasTextRecord=hasText;
		this.weight=weight;
	}

	public static Meeting getMeetingFromJson(JSONObject item)
			throws JSONException {
		// Each flag treats 0 as false and any other int as true. isPublic is taken from the key
		// isIntenal.
		int ispu = item.getInt("isIntenal");
		boolean isPub = (ispu==0)?false:true;
		int hasv = item.getInt("hasVideo");
		boolean hasVid = (hasv==0)?false:true;
		int hasTe = item.getInt("hasTextRecord");
		boolean hasText = (hasTe==0)?false:true;
		
		String endtime=item.getString("endtime");
		// An end time that starts with "201" loses its first five characters. A three- or
		// four-character value makes substring throw, and the handler then reads the unmodified
		// string again.
		if(endtime.startsWith("201")){
			try {
				endtime=endtime.substring(5);
			} catch (IndexOutOfBoundsException e) {
				endtime=item.getString("endtime");
			}
		}
		
		// Every key is read with a throwing getter, so a single missing or mistyped key aborts the
		// whole parse with a JSONException.
		return new Meeting(item.getString("id"), item.getString("title"),
				item.getString("address"), item.getString("begintime"),
				endtime, item.getString("city"),
				item.getString("summary"), "http://image.meetings.example"
						+ item.getString("headimage"), item
						.getString("wishcount"), item.getString("signupcount"), item
						.getInt("timestatus"),item.getInt("meettype"), item.getString("lat"),
				item.getString("lon"),isPub,hasVid,hasText,item.getString("weight"));
	}

}
