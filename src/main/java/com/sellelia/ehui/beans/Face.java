/*
 * Maps emoticon names written as "[name]" in text to drawable ids. faceNames and faceIds are
 * parallel arrays of 74 entries each, and getfaces zips them into a HashMap keyed by name. Panel
 * order follows faceNames.
 */
package com.sellelia.ehui.beans;

import android.content.Context;

import com.sellelia.ehui_education.R;

import java.util.HashMap;

/**
 * 表情。文字中的"[名称]"对应faceNames里的名称，faceNames[i]的图片是drawable fi。
 */
public class Face {

	/** 表情名称，顺序即表情面板中的顺序 */
	public static String[] faceNames = {
			"微笑", "大笑", "偷笑", "憨笑", "害羞", "调皮", "得意", "可爱", "酷", "色",
			"亲亲", "爱心", "心碎", "玫瑰", "凋谢", "握手", "胜利", "强", "弱", "拳头",
			"OK", "鼓掌", "抱拳", "再见", "疑问", "惊讶", "惊恐", "流汗", "流泪", "大哭",
			"委屈", "难过", "生气", "发怒", "鄙视", "白眼", "撇嘴", "闭嘴", "嘘", "晕",
			"困", "睡", "哈欠", "无聊", "发呆", "思考", "奋斗", "衰", "可怜", "抓狂",
			"吐", "冷汗", "尴尬", "坏笑", "阴险", "傲慢", "饥饿", "咖啡", "蛋糕", "礼物",
			"太阳", "月亮", "星星", "下雨", "闪电", "音乐", "电话", "邮件", "钱", "灯泡",
			"干杯", "猪头", "便便", "炸弹" };

	/** 与faceNames一一对应的图片 */
	private static final int[] faceIds = {
			R.drawable.f0, R.drawable.f1, R.drawable.f2, R.drawable.f3, R.drawable.f4, R.drawable.f5,
			R.drawable.f6, R.drawable.f7, R.drawable.f8, R.drawable.f9, R.drawable.f10, R.drawable.f11,
			R.drawable.f12, R.drawable.f13, R.drawable.f14, R.drawable.f15, R.drawable.f16, R.drawable.f17,
			R.drawable.f18, R.drawable.f19, R.drawable.f20, R.drawable.f21, R.drawable.f22, R.drawable.f23,
			R.drawable.f24, R.drawable.f25, R.drawable.f26, R.drawable.f27, R.drawable.f28, R.drawable.f29,
			R.drawable.f30, R.drawable.f31, R.drawable.f32, R.drawable.f33, R.drawable.f34, R.drawable.f35,
			R.drawable.f36, R.drawable.f37, R.drawable.f38, R.drawable.f39, R.drawable.f40, R.drawable.f41,
			R.drawable.f42, R.drawable.f43, R.drawable.f44, R.drawable.f45, R.drawable.f46, R.drawable.f47,
			R.drawable.f48, R.drawable.f49, R.drawable.f50, R.drawable.f51, R.drawable.f52, R.drawable.f53,
			R.drawable.f54, R.drawable.f55, R.drawable.f56, R.drawable.f57, R.drawable.f58, R.drawable.f59,
			R.drawable.f60, R.drawable.f61, R.drawable.f62, R.drawable.f63, R.drawable.f64, R.drawable.f65,
			R.drawable.f66, R.drawable.f67, R.drawable.f68, R.drawable.f69, R.drawable.f70, R.drawable.f71,
			R.drawable.f72, R.drawable.f73 };

	/**
	 * 表情名称到图片资源ID的对应表
	 */
	public static HashMap<String, Integer> getfaces(Context context) {
		// A new map is built on every call, so callers that need it often should keep the result;
		// the context argument is not used.
		HashMap<String, Integer> faces = new HashMap<String, Integer>();
		// The loop runs over faceNames.length and indexes faceIds with the same i, so both arrays
		// must keep the same length; adding a name without an image throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < faceNames.length; i++) {
			// A repeated name would keep only the image of its later index.
			faces.put(faceNames[i], faceIds[i]);
		}
		return faces;
	}
}
