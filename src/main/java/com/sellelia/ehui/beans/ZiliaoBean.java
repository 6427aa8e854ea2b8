/*
 * Holds one meeting document: file path, file name and file type, all kept as strings.
 */
package com.sellelia.ehui.beans;

/**
 * 一份会议资料
 */
public class ZiliaoBean {

	/** 文件地址 */
	private String filepath;
	/** 文件名 */
	private String filetitle;
	/** 文件类型 */
	private String filetype;

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getFiletitle() {
		return filetitle;
	}

	public void setFiletitle(String filetitle) {
		this.filetitle = filetitle;
	}

	public String getFiletype() {
		return filetype;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}
}
