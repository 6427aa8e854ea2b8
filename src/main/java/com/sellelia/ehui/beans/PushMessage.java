package com.sellelia.ehui.beans;

/**
 * 后台推送消息。同一个构造方法有两种用法：
 * 推送消息 (id, meetid, title, content, createtime, type)，
 * 活动/议程提醒 (id, meetid, title, content, senduid, topicid)。
 * 两种含义的字段都赋值，读取方按来源取用。
 */
public class PushMessage {
	/** 消息ID */
	public String id;
	/** 会议ID */
	public String meetid;
	/** 标题 */
	public String title;
	/** 内容 */
	public String content;
	/** 创建时间（推送消息） */
	public String createtime;
	/** 消息类型（推送消息） */
	public int type;
	/** 发送者ID（提醒消息） */
	public String senduid;
	/** 议题ID（提醒消息） */
	public int topicid;

	public PushMessage(String id, String meetid, String title, String content,
			String createtimeOrSenduid, int typeOrTopicid) {
		this.id = id;
		this.meetid = meetid;
		this.title = title;
		this.content = content;
		this.createtime = createtimeOrSenduid;
		this.senduid = createtimeOrSenduid;
		this.type = typeOrTopicid;
		this.topicid = typeOrTopicid;
	}
}
