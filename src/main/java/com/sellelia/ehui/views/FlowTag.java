/*
 * Data for one image tile: its URL, meeting id and display width. The constant what = 1 is the
 * message code FlowView uses to report a loaded image.
 */
package com.sellelia.ehui.views;

public class FlowTag {
	private int ItemWidth;
	private String imageURL;
    private String meetingId;
    public final int what = 1;
    
	public String getImageURL() {
		return imageURL;
	}
	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
	public int getItemWidth() {
		return ItemWidth;
	}
	public void setItemWidth(int itemWidth) {
		ItemWidth = itemWidth;
	}
	public String getMeetingId() {
		return meetingId;
	}
	public void setMeetingId(String meetingId) {
		this.meetingId = meetingId;
	}
}
