/*
 * Binds a list of Meeting objects into list rows. Each row shows title, "begin — end" time range,
 * address, weight, sign-up count, a cropped cover image, a type label from MeetingParameters and a
 * status set by Utils.setStatusAtList. The list passed in is kept by reference, and addMoreData
 * and clear change it in place and notify the view.
 */
package com.sellelia.ehui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellelia.ehui.beans.Meeting;
import com.sellelia.ehui.beans.MeetingParameters;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.WebImageView;
import com.sellelia.ehui_education.R;

import java.util.ArrayList;

public class MeetingListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Shared with the caller, so outside changes show after notifyDataSetChanged.
	 */
	private ArrayList<Meeting> meetingList;
	
	private Resources res;

	public MeetingListAdapter(ArrayList<Meeting> list, Context c) {
		context = c;
		inflater = LayoutInflater.from(c);
		res = c.getResources();
		meetingList = list;
	}

	@Override
	public int getCount() {

		return meetingList.size();
	}

	@Override
	public Meeting getItem(int position) {

		return meetingList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Views are looked up only on first inflation; recycled rows reuse the cached ViewHolder.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.huodong_list_item, null);

			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.hui_title);
			holder.begintime = (TextView) convertView
					.findViewById(R.id.hui_item_time);
			holder.address = (TextView) convertView
					.findViewById(R.id.hui_item_address);
			holder.likeCount = (TextView) convertView
					.findViewById(R.id.list_item_likecount);
			holder.joinCount = (TextView) convertView
					.findViewById(R.id.list_item_joincount);
			holder.icon = (WebImageView) convertView
					.findViewById(R.id.huodong_icon);
			holder.status = (TextView) convertView
					.findViewById(R.id.huodong_item_status);
			holder.type = (TextView)convertView.findViewById(R.id.huodong_item_type);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.title.setText(meetingList.get(position).title);
		// Joins start and end with " — ", so "a" and "b" display as "a — b".
		holder.begintime.setText(meetingList.get(position).begintime + " — "
				+ meetingList.get(position).endtime);
		holder.address.setText(meetingList.get(position).address);
		holder.likeCount.setText(meetingList.get(position).weight);
		holder.joinCount.setText(meetingList.get(position).signupCount);
		// Requests the "_cut_120_180.jpg" variant of the meeting image, with ver_big_img as
		// placeholder.
		holder.icon.setImageWithURL(context
				, meetingList.get(position).imgUrl + "_cut_120_180.jpg"
				, R.drawable.ver_big_img);
		holder.type.setText(MeetingParameters.getTypeString(meetingList.get(position).meettype));
		// Status text and styling are delegated to Utils using the adapter's Resources.
		Utils.setStatusAtList(holder.status, meetingList.get(position).status, res);
		
		return convertView;
	}
	
	/**
	 * 添加数据
	 * @param list
	 */
	public void addMoreData(ArrayList<Meeting> list)
	{
		// An empty batch causes no change and no refresh.
		if(list.size() > 0)
		{
			meetingList.addAll(list);
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * 清空数据
	 */
	public void clear()
	{
		// Notifies only when something was removed.
		if(meetingList.size() > 0)
		{
			meetingList.clear();
			this.notifyDataSetChanged();
		}
	}

	static final class ViewHolder {
		TextView title;
		TextView begintime;
		TextView address;
		TextView likeCount;
		TextView joinCount;
		TextView status;
		WebImageView icon;
		TextView type;
	}
}
