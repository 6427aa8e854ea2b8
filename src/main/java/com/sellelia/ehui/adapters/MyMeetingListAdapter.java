/*
 * Binds the user's meetings into rows like the plain meeting list, and adds under each row one
 * view per sub-agenda topic. getView fills the fixed fields, then clears and rebuilds the row's
 * sub-agenda container from the meeting's topicItems, or hides it when there are none. Each
 * sub-agenda view gets a SubAgendaEvent that opens AdvanceAgendaSubActivity with the topic id and
 * meeting title. The meeting list is kept by reference and changed in place by addMoreData and
 * clear.
 */
package com.sellelia.ehui.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelia.ehui.activities.AdvanceAgendaSubActivity;
import com.sellelia.ehui.beans.Meeting;
import com.sellelia.ehui.beans.MeetingParameters;
import com.sellelia.ehui.beans.TopicBean;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.WebImageView;
import com.sellelia.ehui_education.R;

import java.util.ArrayList;
import java.util.List;

public class MyMeetingListAdapter extends BaseAdapter {
	/**
	 * Shared with the caller; getView, addMoreData and clear all use this same list.
	 */
	private ArrayList<Meeting> m_result;
	private LayoutInflater inflater;
	private Context context;
	private Resources res;

	public MyMeetingListAdapter(ArrayList<Meeting> list, Context c) {
		this.context = c;
		inflater = LayoutInflater.from(c);
		res = c.getResources();

		m_result = list;
	}

	@Override
	public int getCount() {
		return m_result.size();
	}

	@Override
	public Meeting getItem(int position) {
		return m_result.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.myhuodong_list_item, null);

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
			holder.type = (TextView) convertView
					.findViewById(R.id.huodong_item_type);

			// Container for the sub-agenda views built by addSubAgenda.
			holder.sub_yicheng = (LinearLayout) convertView
					.findViewById(R.id.subAgendaLayout);

			convertView.setTag(holder);
		}

		else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(m_result.get(position).title);
		holder.begintime.setText(m_result.get(position).begintime + " — "
				+ m_result.get(position).endtime);
		holder.address.setText(m_result.get(position).address);
		holder.likeCount.setText(m_result.get(position).weight);
		holder.joinCount.setText(m_result.get(position).signupCount);
		holder.icon.setImageWithURL(context, m_result.get(position).imgUrl
				+ "_cut_120_180.jpg", R.drawable.ver_big_img);
		holder.type.setText(MeetingParameters.getTypeString(m_result.get(position).meettype));
		Utils.setStatusAtList(holder.status, m_result.get(position).status,
				res);

		ArrayList<TopicBean> itemList = m_result.get(position).topicItems;

		// Recycled rows still hold the sub-agenda views of the meeting bound before, so they are
		// cleared first; without this, topics would pile up or show under the wrong meeting.
		holder.sub_yicheng.removeAllViews();
		// A null or empty topic list hides the container, so the row leaves no empty space.
		if (null != itemList && itemList.size() > 0) {
			holder.sub_yicheng.setVisibility(View.VISIBLE);
			addSubAgenda(holder.sub_yicheng, m_result.get(position).topicItems, m_result.get(position).title);
		} else {
			holder.sub_yicheng.removeAllViews();
			holder.sub_yicheng.setVisibility(View.GONE);
		}

		return convertView;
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
		LinearLayout sub_yicheng;
	}

	/**
	 * 添加子日程信息
	 * 
	 * @param sub_layout
	 * @param subBean
	 */
	private void addSubAgenda(LinearLayout sub_layout, List<TopicBean> subBean, String meetingName) {
		// A null container skips the work; subBean must be non-null, as size() is called on it.
		if (null != sub_layout) {
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			// Each topic gets its own inflated view, added in list order with full width and
			// wrapped height.
			for (int i = 0, len = subBean.size(); i < len; i++) {
				TopicBean topicBean = subBean.get(i);
				View agendaItem = inflater.inflate(R.layout.sonhuodong_item,
						null);

				TextView startTime = (TextView) agendaItem
						.findViewById(R.id.starttime_textview);
				TextView endTime = (TextView) agendaItem
						.findViewById(R.id.endtime_textview);
				TextView content = (TextView) agendaItem
						.findViewById(R.id.content_textview);

				// Shows characters at indices 5 to 10 of each time string; strings shorter than 11
				// characters throw StringIndexOutOfBoundsException.
				startTime.setText(topicBean.getBegintime().substring(5, 11));
				endTime.setText(topicBean.getEndtime().substring(5, 11));
				content.setText(topicBean.getTitle());

				sub_layout.addView(agendaItem, llp);

				// 给View添加点击事件
				agendaItem.setOnClickListener(new SubAgendaEvent(topicBean
						.getId() + "", meetingName));
			}
		}

	}

	/**
	 * 子日程的点击事件
	 */
	private class SubAgendaEvent implements View.OnClickListener {
		private String topicid;
		private String meetingName;

		/**
		 * 构造函数
		 * 
		 * @param topicid
		 *            子日程的ID
		 * @param meetingName
		 *            所属会议的名称
		 */
		public SubAgendaEvent(String topicid, String meetingName) {
			this.topicid = topicid;
			this.meetingName = meetingName;
		}

		@Override
		public void onClick(View v) {
			// The target activity reads the extras under the keys "topicid" and "meeting_Name".
			Intent intent = new Intent();
			intent.putExtra("topicid", topicid);
			intent.putExtra("meeting_Name", meetingName);
			intent.setClass(context, AdvanceAgendaSubActivity.class);
			context.startActivity(intent);
		}
	}
		
	
	/**
	 * 添加数据
	 * @param list
	 */
	public void addMoreData(ArrayList<Meeting> list)
	{
		// An empty batch is ignored and does not refresh the list.
		if(list.size() > 0)
		{
			m_result.addAll(list);
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * 清空数据
	 */
	public void clear()
	{
		// Clears and refreshes only when the list has entries.
		if(m_result.size() > 0)
		{
			m_result.clear();
			this.notifyDataSetChanged();
		}
	}
	
	
}
