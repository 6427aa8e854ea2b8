/*
 * Holds the query parameter names and the meeting type labels, and maps a numeric type code to its
 * label through the type array.
 */
package com.sellelia.ehui.beans;

public class MeetingParameters {

	public static final String DATELINE = "dateline";
	public static final String MEETTYPE = "meettype";
	public static final String MONTH = "month";
	public static final String WEEK = "week";
	public static final String END = "end";
	
	private static final String EXHIBITION = "展览";
	private static final String SALON = "讲座/沙龙";
	private static final String MUSIC = "音乐/演出";
	private static final String TRAIN = "培训/教育";
	private static final String OTHER = "其他";


	public static final int[] relationUserMeet = {0, 1, 2, 3};


	/**
	 * Codes 1 to 8 index into type, so 3 gives the lecture/salon label and 8 gives the other
	 * label. A code of -1 gives the all label, and 0 or any other value falls through to the other
	 * label.
	 */
	public static String getTypeString(int code) {
		if (code < 9&&code>0) {
			return type[code];
		} else if(code==-1) {
			return ALL;
		}else{
			return OTHER;
		}
	}
	
	public static final String TIMEALL="all";
	private static final String ALL="所有";
	
	private static final String SPORT = "体育";
	private static final String TEC = "商业/科技";
	private static final String LIFE = "生活/聚会";
	public static final String[] type = new String[] { ALL, TEC, EXHIBITION,
			SALON, TRAIN, LIFE, MUSIC, SPORT, OTHER };
	
}
