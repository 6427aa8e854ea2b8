/*
 * Pairs a count and a meeting type with an image URL. The constructor sets all three once, but the
 * fields stay public and writable.
 */
package com.sellelia.ehui.beans;

public class Categroy {

	public int count;// 类型的数量
	public int meetType;
	public String url;// 类型图片
	public Categroy(int count, int type, String url) {
		super();
		this.count = count;
		this.meetType = type;
		this.url = url;
	}
}
