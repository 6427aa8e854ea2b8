/*
 * Shows a meeting's agenda as a two-level expandable list, where each group is a room with its
 * day, time range and address, and each child is a topic with its start time and title. onCreate
 * reads the meeting id and name from the intent, and onResume starts a background task that sends
 * the id to the server and parses the returned room list. Back on the UI thread, the task appends
 * the parsed data to the lists the adapter reads and expands the first group. Tapping a topic
 * whose detail flag is 1 opens the topic screen with that topic's id and the meeting name.
 */
package com.sellelia.ehui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.beans.AgendaBean;
import com.sellelia.ehui.beans.AgendaSubBean;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui_education.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 议程
 */
public class AdvanceAgendaActivity extends BaseActivity {
	private ExpandableListView agendaList;
	private MyExpandableListAdapter myExpandableListAdapter;
	// 一级条目主题id
	private static final String GROUP_TITLE = "GROUP_TITLE";
	// 二级条目主题id
	private static final String CHILD_TITLE = "CHILD_TITLE";
	/**
	 * groupData and childData are parallel lists: childData.get(i) holds the topics of the room at
	 * groupData.get(i), and both the adapter and the click handler index them with the same group
	 * position.
	 */
	private List<Map<String, AgendaBean>> groupData = new ArrayList<Map<String, AgendaBean>>();// 大条目数据
	private List<List<Map<String, AgendaSubBean>>> childData = new ArrayList<List<Map<String, AgendaSubBean>>>();// 子标题

	/**
	 * onCreate replaces this with the intent extra, which may be null, so onResume uses
	 * TextUtils.isEmpty to cover both null and empty.
	 */
	private String meetingId = "";// 会议id
	private LoadAgendaTask loadTask = null;
	/**
	 * Only onPostExecute sets this, and only on success. While it stays false, every onResume
	 * restarts the load, so returning to the screen after a failure retries, while a successful
	 * load is never repeated.
	 */
	private boolean isSuccessLoad = false;// 数据是否加载成功
	
	private String meeting_Name = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advanceagenda_interface);
		Intent intent = getIntent();
		meetingId = intent.getStringExtra("meetingId");
		meeting_Name = intent.getStringExtra("meeting_Name");
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isSuccessLoad) {
			if (TextUtils.isEmpty(meetingId)) {
				Toast.makeText(AdvanceAgendaActivity.this, "会议丢失,请重新请求",
						Toast.LENGTH_LONG).show();
			} else {
				// Cancelling the earlier task stops its onPostExecute from running, so two tasks
				// cannot both append rooms to the shared lists.
				if (loadTask != null) {
					loadTask.cancel(true);
					loadTask = null;
				}
				loadTask = new LoadAgendaTask();
				loadTask.execute();
			}
		}
	}

	private void initUI() {
		agendaList = (ExpandableListView) findViewById(R.id.advance_agenda_listview);
		myExpandableListAdapter = new MyExpandableListAdapter();
		agendaList.setAdapter(myExpandableListAdapter);
		agendaList.setOnChildClickListener(new ExpandableListViewEvent());
	}

	public void backEvent(View view) {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The task is cancelled before the lists are cleared and nulled, so a late onPostExecute
		// does not reach groupData or childData after this point.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (groupData != null) {
			groupData.clear();
			groupData = null;
		}
		if (childData != null) {
			childData.clear();
			childData = null;
		}
		if (myExpandableListAdapter != null) {
			myExpandableListAdapter = null;
		}
	}

	private class ExpandableListViewEvent implements ExpandableListView.OnChildClickListener {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// Looks up the topic by the same group and child positions the adapter uses. Only an
			// isDetail of exactly 1 opens the topic screen; any other value does nothing.
			// Returning false leaves the list's default child-click handling in place.
			List<Map<String, AgendaSubBean>> subData = childData
					.get(groupPosition);
			Map<String, AgendaSubBean> map = subData.get(childPosition);
			AgendaSubBean subBean = map.get(CHILD_TITLE);
			int isDetail = subBean.getIsDetail();
			if (1 == isDetail) {
				// The numeric id is turned into a string by concatenation and sent under the key
				// "topicid".
				String topicId = subBean.getId() + "";
				Intent intent = new Intent();
				intent.putExtra("topicid", topicId);
				intent.putExtra("meeting_Name", meeting_Name);
				intent.setClass(AdvanceAgendaActivity.this,
						AdvanceAgendaSubActivity.class);
				startActivity(intent);
			}
			return false;
		}
	}

	private class MyExpandableListAdapter extends BaseExpandableListAdapter {

		public MyExpandableListAdapter() {
		}

		@Override
		public AgendaSubBean getChild(int groupPosition, int childPosition) {
			return childData.get(groupPosition).get(childPosition)
					.get(CHILD_TITLE);
		}
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) AdvanceAgendaActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.agenda_sub_item, null);
			}
			// Visibility is set in both branches because a recycled convertView may still carry
			// the previous row's state; the marker is hidden only when isDetail is 0.
			final ImageView isDetail = (ImageView) v.findViewById(R.id.isDetail);
			
			if(getChild(groupPosition,childPosition).getIsDetail() == 0){
				isDetail.setVisibility(View.GONE);
			} else {
				isDetail.setVisibility(View.VISIBLE);
			}
			
			final TextView timeTextView = (TextView) v
					.findViewById(R.id.agend_detail_time);
			timeTextView.setText(getChild(groupPosition, childPosition)
					.getBegintime());
			final TextView descTextView = (TextView) v
					.findViewById(R.id.agenda_desc);
			descTextView.setText(getChild(groupPosition, childPosition)
					.getTitle());
			return v;
		}
		@Override
		public int getChildrenCount(int groupPosition) {
			return childData.get(groupPosition).size();
		}
		@Override
		public AgendaBean getGroup(int groupPosition) {
			return groupData.get(groupPosition).get(GROUP_TITLE);
		}
		@Override
		public int getGroupCount() {
			return groupData.size();
		}
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			
			View v = convertView;
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) AdvanceAgendaActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.meeting_agenda_title, null);
			}

			final TextView titleTextView = (TextView) v
					.findViewById(R.id.agenda_hui_title);
			// The day and time fields show values that LoadAgendaTask has already reshaped:
			// begintime holds the month-day slice, and endtime holds the combined "start--end"
			// range, not a raw end time.
			titleTextView.setText(getGroup(groupPosition).getTitle());

			final TextView dayTextView = (TextView) v
					.findViewById(R.id.agenda_day);
			dayTextView.setText(getGroup(groupPosition).getBegintime());

			final TextView timeTextView = (TextView) v
					.findViewById(R.id.agenda_time);
			timeTextView.setText(getGroup(groupPosition).getEndtime());

			final TextView nameTextView = (TextView) v
					.findViewById(R.id.main_meeting_name);
			nameTextView.setText(getGroup(groupPosition).getAddress());

			return v;
		}
		@Override
		public boolean hasStableIds() {
			return true;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	private class LoadAgendaTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Stays -1 when the response is empty or the JSON fails to parse. Only the value 1 makes
		 * onPostExecute publish data.
		 */
		private int resultCode = -1;
		/**
		 * The rooms and topics are built here on the background thread and copied into the
		 * adapter's lists only in onPostExecute, so the adapter never reads a partly parsed list.
		 */
		private List<Map<String, AgendaBean>> loadedGroups = new ArrayList<Map<String, AgendaBean>>();
		private List<List<Map<String, AgendaSubBean>>> loadedChildren = new ArrayList<List<Map<String, AgendaSubBean>>>();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}
		@Override
		protected Void doInBackground(Void... params) {
			String baseURL = Utils.getBaseURL() + "findRoomListByMid";
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("meetid", meetingId));
			String jsonData = Utils.getData(baseURL, paramsList);
			if (TextUtils.isEmpty(jsonData)) {
				resultCode = -1;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					// If "result" is missing, getInt throws JSONException, and the catch below
					// turns that into a failure.
					resultCode = jsonObject.getInt("result");
					if (1 == resultCode) {
						JSONArray jsonArray = jsonObject.getJSONArray("roomlist");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonSubObject = jsonArray.getJSONObject(i);
							JSONObject jsonSubObject01 = jsonSubObject.getJSONObject("room");
							AgendaBean AgendaBean = new AgendaBean();
							AgendaBean.setAddress(jsonSubObject01.getString("address"));
							String beginTime = jsonSubObject01.getString("begintime");
							String endtime = jsonSubObject01.getString("endtime");
							// For a value shaped like yyyy-MM-dd HH:mm:ss, characters 5 to 10 give
							// "MM-dd " with its trailing space. If the value is shorter than 11
							// characters, the room's begintime is left unset.
							if(!TextUtils.isEmpty(beginTime) && beginTime.length() >= 11){
								String startMonthDay = beginTime.substring(5, 11);
								AgendaBean.setBegintime(startMonthDay);
							}
							// Both strings are sliced at characters 11 to 15, so both must be at
							// least 16 characters long. For example, start 09:30 and end 11:00
							// give "09:30--11:00"; otherwise endtime is left unset.
							if(!TextUtils.isEmpty(endtime) && beginTime.length() >= 16 && endtime.length() >= 16){
								String time = beginTime.substring(11, 16) +"--" + endtime.substring(11, 16);
								AgendaBean.setEndtime(time);
							}
							AgendaBean.setId(jsonSubObject01.getInt("id"));
							AgendaBean.setMeetid(jsonSubObject01.getInt("meetid"));
							AgendaBean.setSummay(jsonSubObject01.getString("summay"));
							AgendaBean.setTitle(jsonSubObject01.getString("title"));

							Map<String, AgendaBean> groupMap = new HashMap<String, AgendaBean>();
							groupMap.put(GROUP_TITLE, AgendaBean);
							loadedGroups.add(groupMap);

							// A topic list is added for every room, even when it has no topics,
							// which keeps the two lists aligned. If a JSONException is thrown
							// partway through, loadedGroups ends up one ahead, but resultCode
							// becomes -1, so neither list is published.
							List<Map<String, AgendaSubBean>> childList = new ArrayList<Map<String, AgendaSubBean>>();
							JSONArray jsonSubArray = jsonSubObject.getJSONArray("topics");
							for (int j = 0; j < jsonSubArray.length(); j++) {
								JSONObject jsonSubObject02 = jsonSubArray.getJSONObject(j);
								AgendaSubBean subBean = new AgendaSubBean();
								String meetingBeginTime = jsonSubObject02.getString("begintime");
								if(!TextUtils.isEmpty(meetingBeginTime)){
									try{
										// A non-empty time shorter than 16 characters throws, and
										// the fallback "09:00" is used instead. An empty string is
										// stored as it is.
										meetingBeginTime = meetingBeginTime.substring(11, 16);
									}catch(StringIndexOutOfBoundsException ex){
										meetingBeginTime = "09:00";
									}
								}
								subBean.setBegintime(meetingBeginTime);
								subBean.setId(jsonSubObject02.getInt("id"));
								subBean.setMeetid(jsonSubObject02.getInt("meetid"));
								subBean.setRoomid(jsonSubObject02.getInt("roomid"));
								subBean.setTitle(jsonSubObject02.getString("title"));
								subBean.setIsDetail(jsonSubObject02.getInt("isDetail"));
								Map<String, AgendaSubBean> childMap = new HashMap<String, AgendaSubBean>();
								childMap.put(CHILD_TITLE, subBean);
								childList.add(childMap);
							}
							loadedChildren.add(childList);
						}
					}
				} catch (JSONException e) {
					resultCode = -1;
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissProgress();
			// The lists the adapter shows are filled here, on the UI thread.
			if (1 == resultCode) {
				// The data is appended rather than replaced. Because success sets isSuccessLoad
				// and no later onResume reloads, the lists are filled only once.
				groupData.addAll(loadedGroups);
				childData.addAll(loadedChildren);
				isSuccessLoad = true;
				myExpandableListAdapter.notifyDataSetChanged();
				// 默认展开第一组
				if (!groupData.isEmpty()) {
					// The first group is expanded only after notifyDataSetChanged, so group 0
					// already exists in the list; an empty room list leaves everything collapsed.
					agendaList.expandGroup(0);
				}
			} else {
				// This branch covers an empty response, a parse error and any server result other
				// than 1. The flag stays false, so the next onResume tries again.
				Toast.makeText(AdvanceAgendaActivity.this, "网络正忙,请稍后再试",
						Toast.LENGTH_LONG).show();
				isSuccessLoad = false;
			}
		}
	}

}
