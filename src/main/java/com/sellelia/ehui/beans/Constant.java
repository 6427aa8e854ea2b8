/*
 * Collects the app's fixed strings: storage paths, key names and action names. The path constants
 * are computed once, when the class is first loaded, by appending fixed subfolders to whatever
 * Utils.getSDCardDir returns at that moment, so a later change to that directory is not reflected.
 * The advert path has no trailing separator, unlike the two folder paths.
 */
package com.sellelia.ehui.beans;

import com.sellelia.ehui.utils.Utils;

/**
 * 类描述             ：  各种常量
 */
public class Constant {

	/**
	 * 存放图片路径
	 */
	public static final String EHUI_DIR = Utils.getSDCardDir() + "ehui/img/";
	
	/**
	 * 保存拍照或调用系统相册缓存图片的路径
	 */
	public static final String EHUI_CAMERA_PIC = EHUI_DIR + "camare.jpg";
	/**
	 * 存放临时图片的路径
	 */
	public static final String EHUI_TEMP_PIC = EHUI_DIR + "temp.jpg";
	/**
	 * 路径下存放 广告项目 的图片
	 */
	public static final String EHUI_ADV_PIC = EHUI_DIR + "adv";
	
	/**
	 * 存放者是首次启动的指定key
	 */
	public static final String IS_FIRST_KEY = "isfirst";
	
	/**
	 * 临时文件夹
	 */
	public final static String EHUI_OUTLINE_DIR = Utils.getSDCardDir()
			+ "ehui/temp/";

	// 临时文件
	/**
	 * TOP 10 推荐会议 数据文件
	 */
	public final static String EHUI_TOP_10_MEETING = EHUI_OUTLINE_DIR + "TOP10";
	/**
	 * Find 10 推荐会议数据文件
	 */
	public final static String EHUI_FIND_10_MEETING = EHUI_OUTLINE_DIR
			+ "FIND10";
	/**
	 * 个人会议数据文件
	 */
	public final static String EHUI_PERSONAL_DATA = EHUI_OUTLINE_DIR
			+ "PERSONAL_DATA";
	
	//<--------------------------------------Broadcast static variable
	/**
	 * Main ContentCount change broadcast
	 */
	public static final String MAIN_COUNT_NOTIFICATION="com.ellatro.main_count_notification";
	
	/**
	 * msg ContentCount change broadcast
	 */
	public static final String MESSAGE_COUNT_NOTIFICATION="com.ellatro.message_count_notification";

	/**
	 * Plain key strings. Only the text value matters, so renaming a constant is harmless, while
	 * editing its string changes the key for every user of it.
	 */
	public static final String LOGIN_ACCOUNT = "loginName";

	public static final String LOGIN_PASSWORD = "password";

	public static final String USER_ID = "userid";

	public static final String CLIENTUUIDUUID="clientuuid";
	
	/**
	 * Its upper-case spelling differs from the neighbouring action strings. Java string equality
	 * is case-sensitive, so the exact form matters to any code that compares it.
	 */
	public static final String UPDATE_IMAGEITEM_LIST = "COM.DOIT.EHUI.BORDCAST.IMAGEVIEW";
	
	public static final String LOGIN_SERVICE_BRODCAST = "com.sellelia.ehui.services.LoginService";
	
	public static final String VERSION_UPDATE_BRODCAST = "com.sellelia.ehui.services.update";
	
	public static final String ISHAVEVERSIONUPDATE="ISHAVEUPDATE";
	
	/**
	 * Names for prompt and notification categories. SystemSetting keeps boolean switches for the
	 * comment, at, private message, new follower, friend-join and friend-answer categories.
	 */
	public static final String AGENDAPROMPT="agendaprompt";
	public static final String MEETINGPROMPT="meetingprompt";
	public static final String TOBECOMMENT="tobecomment";
	public static final String TOBEAT="tobeat";
	public static final String NEWSIXIN="sixin";
	public static final String NEWFOLLOWINGS="fensi";
	public static final String FRIENDJOINEHUI="friendjoinehui";
	public static final String FRIENDJOINMEETING="friendjoinmeeting";
	public static final String FRIENDANSWERTOJAIBIN="friendanswertojiabin";
	// <---------------------------------EHUI static variable
	
	
	public static final String EHUI_MEETING_PROMPT="HUODONGTIXING";
	public static final String EHUI_AGENDA_PROMPT="RICHENGTIXNG";
	/**QQ Oauth2**/
	public static final String QQ_ACCESSTOKEN="qq_token";
	
	
	public static final String TENCENT_OPENID="mOpenId";
	public static final String TENCENT_ACCESSTOKEN="access_token";

	
	public static final String SINA_EXPIRES_IN="expires_in";
	public static final String SINA_ACCESSTOKEN="accesstoken";
	
	public static final String SINA_UID="SINAUID";
	
	/**
	 * 人人网自定义参数
	 */
	public static final String RENREN_CONFIG = "renren_connect_config";
	public static final String RENREN_CREATE_TIME = "renren_connect_session_key_create_time";
	public static final String RENREN_SESSIONKEY = "renren_connect_session_key";
	
	/**
	 * These values are spelled the same as the activeEmail and activeMobile fields in
	 * GlobalVariable.
	 */
	public static final String EHUI_EMAIL_ACTIVITY="activeEmail";
	public static final String EHUI_MOBILE_ACTIVITY="activeMobile";
	
	public static final String SYSTEM_TIME="SYSTEM_TIME";

}
