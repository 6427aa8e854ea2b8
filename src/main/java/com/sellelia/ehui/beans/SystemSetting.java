/*
 * Static, process-wide switches for third-party account binding, QQ login credentials and push
 * categories. Nothing in this class saves them, so every value returns to these defaults when the
 * process starts.
 */
package com.sellelia.ehui.beans;

/**
 * 类描述             ：  用于存放第三方登录及推送设置的相关数据
 */
public class SystemSetting {

	/**
	 * 当前是否绑定了新浪微博
	 */
	public static boolean isBindSina = false;
	/**
	 * 当前是否绑定了人人网
	 */
	public static boolean isBindRenren = false;
	/**
	 * 当前是否绑定了QQ
	 */
	public static boolean isBindqq = false;
	/**
	 * qq 第三方登录时所需的两个参数 access_token 和 openID
	 */
	
	public static String mAccessToken = "";
	/**
	 * mOpenId pairs with mAccessToken above. Both start as empty strings rather than null, so
	 * string calls on them cannot hit null until they are reassigned.
	 */
	public static String mOpenId = "";
	
	public static String sinaUid = "";
	
	public static int loginIndex = 1;
	
	/**
	 * 应用推送设置
	 */
	/**
	 * 评论
	 */
	public static boolean isAcceptToBeComment=true;
	/**
	 * @
	 */
	public static boolean isAcceptToBeAt=true;
	/**
	 * 私信
	 */
	public static boolean isAcceptSiXin=true;
	/**
	 * 新粉丝
	 */
	public static boolean isAcceptNewsFollowing=true;
	/**
	 * 好友注册
	 */
	public static boolean isAcceptFriendJoin=true;
	/**
	 * 好友参加会议
	 */
	public static boolean isAcceptFrientJoinMeeting=true;
	/**
	 * 好友回答提问
	 */
	public static boolean isAcceptFRIENDANSWERTOJAIBIN=true;
	
	/**
	 * 会议提醒时间设置
	 */
	public static int meetingPromptTimeSetting=0;
	
	/**
	 * 会议议程提醒设置
	 */
	public static int agendaPromptTimeSetting=0;

}
