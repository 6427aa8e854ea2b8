/*
 * Feeds the on-demand video list, one row per VideoInfo, with title, summary, guest, time and a
 * preview picture. getView inflates scene_demand_item once per row and caches its views in
 * ViewHolder, and recycled rows are rebound from the list entry at that position. loadMoreData
 * appends the next page to the same list and notifies the ListView. Positions stay indexes into
 * the caller's list throughout, which is what click handling depends on.
 */
package com.sellelia.ehui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellelia.ehui.beans.VideoInfo;
import com.sellelia.ehui.views.WebImageView;
import com.sellelia.ehui_education.R;

import java.util.ArrayList;

/**
 * 现场点播视频列表
 */
public class VideolistAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater = null;
	private ArrayList<VideoInfo> list = null;

	/**
	 * The list is kept by reference: the caller indexes its own list on a click, so later pages
	 * must land in the same list (see loadMoreData).
	 */
	public VideolistAdapter(ArrayList<VideoInfo> list, Context context) {
		this.list = list;
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
	}

	public int getCount() {
		return list.size();
	}

	public VideoInfo getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every text and the picture are set on each call, so a recycled row carries nothing over from
	 * the video it showed before.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.scene_demand_item, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.video_head = (WebImageView) convertView.findViewById(R.id.video_head);
			holder.tv_jianjie = (TextView) convertView.findViewById(R.id.tv_jianjie);
			holder.tv_guest = (TextView) convertView.findViewById(R.id.tv_guest);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VideoInfo videoInfo = list.get(position);
		holder.tv_title.setText(videoInfo.getTitle());
		// The summary text comes from getContnt, the field VideoInfo keeps under that spelling.
		holder.tv_jianjie.setText(videoInfo.getContnt());
		holder.tv_guest.setText(videoInfo.getGuest());
		holder.tv_time.setText(videoInfo.getTime());
		// R.drawable.img_video_default is the default resource passed along with the picture URL.
		holder.video_head.setImageWithURL(context, videoInfo.getPicture(), R.drawable.img_video_default);
		return convertView;
	}

	/**
	 * 加载更多数据
	 * 
	 * @param moreList
	 */
	public void loadMoreData(ArrayList<VideoInfo> moreList) {
		// Appending rather than replacing keeps position n pointing at the same VideoInfo, so a
		// click on an earlier row still finds its entry.
		list.addAll(moreList);
		notifyDataSetChanged();
	}

	private final class ViewHolder {
		private TextView tv_title;
		private WebImageView video_head;
		private TextView tv_jianjie;
		private TextView tv_guest;
		private TextView tv_time;
	}
}
