/*
 * Holds one feed entry shared by posts, comments, private letters and system messages. Most fields
 * are public and set directly. sub points to a quoted entry and users to related users.
 */
package com.sellelia.ehui.beans;

import java.util.ArrayList;

/**
 * 想法（动态、评论、私信、系统消息共用的条目）
 */
public class Thinking {
	/** 想法ID */
	public String id;
	/** 头像URL（不带尺寸后缀） */
	public String headImg;
	/** 内容 */
	public String content;
	/** 回复数 */
	public String replyCount;
	/** 用户名 */
	public String userName;
	/** 会议ID */
	public String meetingId;
	/** 时间 */
	public String time;
	public String feedId;
	/** 用户ID */
	public String userId;
	/** 图片URL */
	public String imgUrl;
	/** 好友ID */
	public String friendid;
	/** 议题ID */
	public String topicid;
	/** 动态类型（数字字符串） */
	public String type;
	/** 消息ID */
	public String messageId;
	/** 来源，3为提问 */
	public int fromWay;
	/** 引用的原想法 */
	public Thinking sub;
	/** 相关用户 */
	public ArrayList<User> users;
	/** 标题 */
	private String title;

	public Thinking() {
	}

	/**
	 * Fills the ten listed fields only; feedId, friendid, topicid, type, messageId, sub, users and
	 * title stay null until set.
	 */
	public Thinking(String id, String headImg, String content, String imgUrl,
			String replyCount, String userId, String userName,
			String meetingId, String time, int fromWay) {
		this.id = id;
		this.headImg = headImg;
		this.content = content;
		this.imgUrl = imgUrl;
		this.replyCount = replyCount;
		this.userId = userId;
		this.userName = userName;
		this.meetingId = meetingId;
		this.time = time;
		this.fromWay = fromWay;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFriendid() {
		return friendid;
	}
}
