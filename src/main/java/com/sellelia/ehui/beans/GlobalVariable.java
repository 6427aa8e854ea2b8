/*
 * Holds the logged-in user's profile and display switches as static fields shared across the whole
 * process; any code can read or overwrite them directly. The defaults mark unset values: empty
 * strings, -1 for sex, "0" for industry, province and city, and zero for the counters.
 */
package com.sellelia.ehui.beans;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class GlobalVariable {
	private GlobalVariable() {
	}

	public static GlobalVariable userLoginModel;

	/**
	 * Creates the instance on the first call and returns that same object on later calls. Every
	 * field is static, so the instance itself carries no data.
	 */
	public static GlobalVariable getInstance() {
		if (userLoginModel == null) {
			userLoginModel = new GlobalVariable();
		}
		return userLoginModel;
	}

	// 是否第一次安装
	public static boolean isFirstInstall = true;

	public static String userID = "";

	public static String userPhone = "";

	public static String userEmail = "";

	public static String userName = "";
	// 性别
	public static int sexType = -1;
	// 用户的头像
	public static Bitmap userIcon = null;
	// 职业
	public static String position;
	// 公司
	public static String corporation;

	public static String industry = "0";

	public static boolean activeEmail = false;

	public static boolean activeMobile = false;

	public static String userAddress = "";

	public static String userAutograph = "";

	public static String province = "0";

	public static String city = "0";

	public static int fanscount = 0;

	public static int followcount = 0;

	public static int activitycount = 0;

	public static String renrenScret;
	public static long renrenuid;
	public static String headImageURL = "";
	/**
	 * 用户绑定的手机号
	 */
	public static String userTelNum = "";
	/**
	 * Created once at class load, so the list is never null unless something reassigns it.
	 */
	public static ArrayList<String> labelArr = new ArrayList<String>();
	public static String macLimit = null;

	public static boolean phone_show_all = false;
	public static boolean email_show_all = false;

	public static boolean phone_show_follow=false;
	public static boolean email_show_follow=true;
	
	public static boolean isShowMyTopic = true;
	
	public static int prompt_topic=1;
	
	public static int prompt_meet=2;
	
	public static int totalcount=1000;
}
