/*
 * Keeps the signed-in user's own profile in private static fields exposed through static getters
 * and setters, so one copy is shared across the process. The instance from getInstance has no
 * instance fields and serves only as an object handle. The setters for position and company turn
 * null, empty or the literal text "null" into an empty string, while the other setters store
 * whatever they receive.
 */
package com.sellelia.ehui.beans;

import android.text.TextUtils;

/**
 * 类描述             ： 用户本人信息数据模型类
 */
public class UserGlobalVariable {
	//用户名
	private static String userName;
	//eamil
	private static String email;
	//手机号码
	private static String phoneNum;
	//性别
	private static int gender=-1;
	//公司职务
	private static String jposition;
	//公司名称
	private static String companyname;
	//行业
	private static String industrytype;
	//头像地址
	private static String headimage;
	//签名档
	private static String autograph="不可能有不可能的事";
	
	private static UserGlobalVariable userGlobalVariable;
	private UserGlobalVariable(){}
	
	
	public static String getEmail() {
		return email;
	}
	public static void setEmail(String email) {
		UserGlobalVariable.email = email;
	}
	public static String getUserName() {
		return userName;
	}
	public static void setUserName(String userName) {
		UserGlobalVariable.userName = userName;
	}
	/**
	 * Returns -1 until a gender is set.
	 */
	public static int getGender() {
		return gender;
	}
	public static void setGender(int gender) {
		UserGlobalVariable.gender = gender;
	}
	public static String getJposition() {
		return jposition;
	}
	public static void setJposition(String jposition) {
		// For example, a value of "null" is stored as "" and "Manager" is stored unchanged.
		if(TextUtils.isEmpty(jposition)||"null".equals(jposition))
		{
			UserGlobalVariable.jposition = "";
		}else {
			UserGlobalVariable.jposition = jposition;
		}
		
	}
	public static String getCompanyname() {
		return companyname;
	}
	public static void setCompanyname(String companyname) {
		if(TextUtils.isEmpty(companyname)||"null".equals(companyname))
		{
			UserGlobalVariable.companyname = "";
		}else {
			UserGlobalVariable.companyname = companyname;
		}
		
	}
	public static String getIndustrytype() {
		return industrytype;
	}
	public static void setIndustrytype(String industrytype) {
		UserGlobalVariable.industrytype = industrytype;
	}
	public static String getHeadimage() {
		return headimage;
	}
	public static void setHeadimage(String headimage) {
		UserGlobalVariable.headimage = headimage;
	}
	/**
	 * May return null until getInstance or the setter below has run.
	 */
	public static UserGlobalVariable getUserGlobalVariable() {
		return userGlobalVariable;
	}
	/**
	 * Any instance can be set here, even null; after null, the next getInstance call builds a new
	 * one.
	 */
	public static void setUserGlobalVariable(
			UserGlobalVariable userGlobalVariable) {
		UserGlobalVariable.userGlobalVariable = userGlobalVariable;
	}
	
	public static UserGlobalVariable getInstance() {
		if(userGlobalVariable==null)
		{
			userGlobalVariable = new UserGlobalVariable();
		}
		return userGlobalVariable;
	}
	public static String getAutograph() {
		return autograph;
	}
	public static void setAutograph(String autograph) {
		UserGlobalVariable.autograph = autograph;
	}
	public static String getPhoneNum() {
		return phoneNum;
	}
	public static void setPhoneNum(String phoneNum) {
		UserGlobalVariable.phoneNum = phoneNum;
	}
	
	
	
}
