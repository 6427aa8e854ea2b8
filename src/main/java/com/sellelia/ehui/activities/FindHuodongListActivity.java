/*
 * Shows a filterable, paged list of events. Three pickers set the city, time range and type, each
 * stored as a server parameter in static fields, and every choice triggers a full refresh.
 * onRefresh cancels any running tasks and starts LoadHuodongTask, which resets paging to page 1
 * and replaces the list. onMore runs LoadMoreHuodongTask on the next page and appends its results.
 * Both tasks read the shared static filters and pageIndex from a background thread and write into
 * huiArrayList, which backs MeetingListAdapter, while isSuccess and isHaveMoreData decide whether
 * onMore pages, refreshes or only closes the footer.
 */
package com.sellelia.ehui.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.adapters.MeetingListAdapter;
import com.sellelia.ehui.beans.AutoRefresh;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.Meeting;
import com.sellelia.ehui.beans.PickerMethod;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.PullDownView;
import com.sellelia.ehui_education.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 寻活动主界面
 * 
 * 
 */
public class FindHuodongListActivity extends BaseActivity implements View.OnClickListener, PickerMethod, PullDownView.OnPullDownListener, AutoRefresh {

	private ImageButton fallStreamImageButton;
	private ImageButton searchButton;

	private TextView cityTextView;
	private TextView timeTextView;
	private TextView typeTextView;

	/**
	 * Static reference to the current instance, assigned in onCreate before super.onCreate runs.
	 */
	public static FindHuodongListActivity activity;

	/**
	 * Picker labels; index 0 clears the city filter, and any other index sends the label text
	 * itself as the city value.
	 */
	private final String[] citys = { "全部地区", "北京", "上海", "深圳", "广州", "杭州", "成都", "香港", "武汉", "天津", "重庆", "南京", "西安", "青岛", "厦门", "珠海", "南昌", "金华",
			"三亚", "宁波", "贵阳", "福州", "澄迈", "宜昌", "欧洲", "黄山", "太原", "海口", "琼海", "昆明", "长春", "苏州", "哈尔滨", "淮安", "自贡", "大连", "济南", "沈阳", "保山", "张家界",
			"台北", "长沙", "北美洲" };
	private final String[] times = { "全部时间", "一周", "一月", "已结束" };
	private final String[] types = { "全部类型", "商业/科技", "展览", "讲座/沙龙", "培训/教育", "生活/聚会", "音乐/演出", "体育", "其它" };

	/**
	 * Filter values sent to the server, where an empty string means no filter; being static, they
	 * outlive this activity instance and are read by the background tasks.
	 */
	private static String city = "";
	private static String time = "";
	private static String type = "";

	private List<Map<String, String>> filter = new ArrayList<Map<String, String>>();

	/**
	 * False while a full refresh is running; onMore then falls back to a refresh.
	 */
	private boolean isSuccess = true;
	private LoadHuodongTask loadTask = null;
	private LoadMoreHuodongTask loadMoreTask = null;

	private ArrayList<Meeting> huiArrayList = new ArrayList<Meeting>();
	private MeetingListAdapter meetingAdapter = null;
	private ListView huodongListView = null;

	private LinearLayout cityLayout = null;
	private LinearLayout timeLayout = null;
	private LinearLayout typeLayout = null;

	// 下拉刷新
	private PullDownView mPullDownView = null;

	/**
	 * Parameter names matching the keys both tasks put into their requests.
	 */
	public final static String MEETINGCITY = "city";
	public final static String MEETINGTIME = "dateline";
	public final static String MEETINGTYPE = "meettype";

	// 第几页
	private static int pageIndex = 1;
	// 是否有分页数据
	private static boolean isHaveMoreData = true;

	/*
	 * (non-Javadoc)
	 * @see com.sellelia.ehui.activities.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findhuodonglist_interface);
		initUI();

		// Starts filtered to the GPS city when Tab0Activity has one, otherwise shows the first
		// label and sends no city; onCreate itself starts no load.
		if (!TextUtils.isEmpty(Tab0Activity.gpsCity)) {
			city = Tab0Activity.gpsCity;
			cityTextView.setText(city);
		} else {
			city = "";
			cityTextView.setText(citys[0]);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.sellelia.ehui.activities.BaseActivity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// Only the refresh task is cancelled on pause; a running load-more task keeps going.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
			// a cancelled refresh never finishes, so onMore may page again
			isSuccess = true;
		}
	}

	private void initUI() {

		fallStreamImageButton = (ImageButton) findViewById(R.id.fall_strean);
		fallStreamImageButton.setOnClickListener(this);

		searchButton = (ImageButton) findViewById(R.id.searchButton);
		searchButton.setOnClickListener(this);

		mPullDownView = (PullDownView) findViewById(R.id.find_huodong_pullDownView);
		mPullDownView.setOnPullDownListener(this);
		huodongListView = mPullDownView.getListView();
		meetingAdapter = new MeetingListAdapter(huiArrayList, this);
		huodongListView.setAdapter(meetingAdapter);
		// Auto fetch is off, and header and footer stay hidden until the first refresh completes
		// and shows them.
		mPullDownView.enableAutoFetchMore(false, 1);
		mPullDownView.setHideFooter();
		mPullDownView.setHideHeader();

		cityLayout = (LinearLayout) findViewById(R.id.select_city_layout);
		cityLayout.setOnClickListener(this);
		timeLayout = (LinearLayout) findViewById(R.id.select_time_layout);
		timeLayout.setOnClickListener(this);
		typeLayout = (LinearLayout) findViewById(R.id.select_type_layout);
		typeLayout.setOnClickListener(this);

		cityTextView = (TextView) findViewById(R.id.select_city_Text);
		timeTextView = (TextView) findViewById(R.id.select_time_Text);
		typeTextView = (TextView) findViewById(R.id.select_type_Text);

		huodongListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				mPullDownView.RefreshComplete();
				// The clicked position is shifted down by one before lookup, so position 1 opens
				// item 0.
				Meeting m = meetingAdapter.getItem(position - 1);
				Intent i = new Intent(FindHuodongListActivity.this, HuodongdetailActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("meetid", m.id);
				startActivity(i);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		/* 检查网络连接 */
		Utils.network_Identification(this);
	}

	/*
	 * (non-Javadoc)
	 * @see com.sellelia.ehui.activities.BaseActivity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// Both tasks are cancelled here because a cancelled AsyncTask skips onPostExecute, which
		// would otherwise use the list and adapter nulled here.
		if (filter != null) {
			filter.clear();
			filter = null;
		}

		if (huiArrayList != null) {
			huiArrayList.clear();
			huiArrayList = null;
		}

		if (meetingAdapter != null) {
			meetingAdapter.clear();
			meetingAdapter = null;
		}

		if (loadMoreTask != null) {
			loadMoreTask.cancel(true);
			loadMoreTask = null;
		}

	}

	@Override
	public void onClick(View v) {
		int tag = v.getId();
		switch (tag) {
		case R.id.fall_strean:
			openFallStream();
			break;
		case R.id.searchButton:
			openSearch();
			break;

		case R.id.select_city_layout:
			// The second argument identifies the picker (1 city, 2 time, 3 type) and comes back as
			// dialog in loadData.
			showDialog(citys, 1);
			break;
		case R.id.select_time_layout:
			showDialog(times, 2);
			break;
		case R.id.select_type_layout:
			showDialog(types, 3);
			break;
		default:
			break;
		}
	}

	/**
	 * 瀑布流
	 */
	private void openFallStream() {
		// A network type of 0 is treated as offline: a toast is shown and nothing opens.
		int netType = Utils.network_Identification(this);
		if (netType == 0) {
			Toast.makeText(this, "当前无网络信号", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.setClass(this, Tab1Activity.class);
			startActivity(intent);
		}
	}

	/**
	 * 搜索
	 */
	private void openSearch() {
		int netType = Utils.network_Identification(this);
		if (netType == 0) {
			Toast.makeText(this, "当前无网络信号", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.setClass(this, HuodongSearchActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 选择活动相关条件
	 * 
	 * @param cons
	 *            条件值
	 * @param type
	 *            条件类型（城市，时间，类型）
	 */
	private void showDialog(String[] cons, int type) {
		int netType = Utils.network_Identification(this);
		if (netType == 0) {
			Toast.makeText(this, "当前无网络信号", Toast.LENGTH_SHORT).show();
		} else {
			// This activity is passed as the PickerMethod; loadData below takes the chosen index
			// together with the type given here.
			DialogSelect oneDialog = new DialogSelect(this, this, cons, type);
			oneDialog.setCanceledOnTouchOutside(true);
			oneDialog.show();
		}
	}

	/**
	 * 接收条件选择后的参数，调用接口重新获取数据
	 */
	@Override
	public void loadData(int index, int dialog) {

		// The default branch handles the city picker (1) and any other value; for example index 2
		// stores "上海" and shows the same label.
		switch (dialog) {
		default:
			if (index == 0) {
				city = "";
			} else {
				city = citys[index];
			}

			cityTextView.setText(citys[index]);

			break;
		// Time indices map to fixed codes, e.g. index 2 sends "month" while showing "一月".
		case 2:
			if (index == 0) {
				time = "";
			} else if (1 == index) {
				time = "week";
			} else if (2 == index) {
				time = "month";
			} else if (3 == index) {
				time = "end";
			}

			timeTextView.setText(times[index]);

			break;
		case 3:
			if (index == 0) {
				type = "";
			} else {
				// Types are sent as their index in text form, e.g. index 3 ("讲座/沙龙") sends "3".
				type = index + "";
			}

			typeTextView.setText(types[index]);

			break;
		}

		// Every filter change reloads from page 1 with the new values.
		onRefresh();
	}

	@Override
	public void onRefresh() {
		int netType = Utils.network_Identification(this);
		if (netType == 0) {
			Toast.makeText(this, "当前无网络信号", Toast.LENGTH_SHORT).show();
			// The pull indicator is still ended, since no task will run to end it.
			mPullDownView.RefreshComplete();
		} else {
			// A refresh requested while another is in flight cancels it, so the list follows the
			// latest filters.
			if (loadTask != null) {
				loadTask.cancel(true);
				loadTask = null;
			}

			if (loadMoreTask != null) {
				loadMoreTask.cancel(true);
				loadMoreTask = null;
				// The cancelled task's onPostExecute will not run, so the footer is reset here
				// instead.
				mPullDownView.notifyDidMore();
			}

			loadTask = new LoadHuodongTask();
			loadTask.execute();
		}
	}

	@Override
	public void onMore() {

		if (!isSuccess) {
			onRefresh();
		} else {
			if (isHaveMoreData) {
				// The page is advanced before the request and rolled back on failure, e.g. page 1
				// requests 2 and returns to 1 if it fails.
				pageIndex++;

				if (loadMoreTask != null) {
					loadMoreTask.cancel(true);
					loadMoreTask = null;
				}

				loadMoreTask = new LoadMoreHuodongTask();
				loadMoreTask.execute();
			} else {
				// With no more pages, only the footer's loading state is closed.
				mPullDownView.notifyDidMore();
			}
		}
	}

	@Override
	public void autoRefresh() {
		onRefresh();
	}

	/**
	 * 获取数据
	 * 
	 */
	private class LoadHuodongTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Left null when the response is empty or JSON parsing fails; it is only read when
		 * resultCode is 0 or 1.
		 */
		private ArrayList<Meeting> meetings;
		private int resultCode = -1;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPullDownView.RefreshStart();
			// Paging state is reset on the UI thread before doInBackground reads pageIndex.
			pageIndex = 1;
			isHaveMoreData = true;
			isSuccess = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The refresh uses the findMeetinglist2 endpoint and sends the user ID; the load-more
			// task uses findMeetinglist without it.
			String url = Utils.getBaseURL() + "findMeetinglist2";
			List<NameValuePair> n = new ArrayList<NameValuePair>();
			n.add(new BasicNameValuePair("city", city));
			n.add(new BasicNameValuePair("dateline", time));
			n.add(new BasicNameValuePair("meettype", type));
			n.add(new BasicNameValuePair("uid", GlobalVariable.userID));
			n.add(new BasicNameValuePair("currentpage", pageIndex + ""));
			String responseText = Utils.getData(url, n);
			// resultCode becomes 1 when items arrive, 0 for an empty list, and -1 for an empty
			// response or a JSON error such as a missing "resultlist".
			if (!TextUtils.isEmpty(responseText)) {
				try {
					JSONObject obj = new JSONObject(responseText);
					JSONArray resultList = obj.getJSONArray("resultlist");
					int len = resultList.length();
					meetings = new ArrayList<Meeting>();
					for (int i = 0; i < len; i++) {
						JSONObject meetObj = resultList.getJSONObject(i);
						Meeting m = Meeting.getMeetingFromJson(meetObj);
						meetings.add(m);
					}
					if (meetings.size() == 0) {
						resultCode = 0;
						return null;
					}
					resultCode = 1;
					return null;
				} catch (JSONException e) {
					resultCode = -1;
					e.printStackTrace();
				}

			} else {
				resultCode = -1;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Cleared on every completion, failure included, so onMore pages again.
			isSuccess = true;
			mPullDownView.setShowHeader();
			mPullDownView.setShowFooter();
			mPullDownView.RefreshComplete();
			if (resultCode == 1) {
				isSuccess = true;
				huiArrayList.clear();
				huiArrayList.addAll(meetings);
				// Fewer than 10 items hides the footer, e.g. 7 items, though isHaveMoreData stays
				// true.
				if (meetings.size() < 10) {
					mPullDownView.setHideFooter();
				}
				meetings.clear();
				meetings = null;
				meetingAdapter.notifyDataSetChanged();
				// Returns the list to the top after a new result set replaces the old one.
				huodongListView.setSelection(0);
			} else if (resultCode == 0) {
				meetings.clear();
				meetings = null;
				huiArrayList.clear();
				meetingAdapter.notifyDataSetChanged();
				// An empty result clears the list and stops onMore from paging.
				isHaveMoreData = false;
				Toast.makeText(FindHuodongListActivity.this, "当前没有数据", Toast.LENGTH_LONG).show();
			} else {
				// On failure the previous list stays as it was.
				Toast.makeText(FindHuodongListActivity.this, "网络正忙,请稍候再试", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 获取分页数据
	 * 
	 */
	private class LoadMoreHuodongTask extends AsyncTask<Void, Void, Void> {

		private ArrayList<Meeting> meetings;
		private int resultCode = -1;

		@Override
		protected Void doInBackground(Void... params) {
			String url = Utils.getBaseURL() + "findMeetinglist";
			List<NameValuePair> n = new ArrayList<NameValuePair>();
			n.add(new BasicNameValuePair("city", city));
			n.add(new BasicNameValuePair("dateline", time));
			n.add(new BasicNameValuePair("meettype", type));
			n.add(new BasicNameValuePair("currentpage", pageIndex + ""));
			String responseText = Utils.getData(url, n);
			if (!TextUtils.isEmpty(responseText)) {
				try {
					JSONObject obj = new JSONObject(responseText);
					JSONArray resultList = obj.getJSONArray("resultlist");
					int len = resultList.length();
					meetings = new ArrayList<Meeting>();
					for (int i = 0; i < len; i++) {
						JSONObject meetObj = resultList.getJSONObject(i);
						Meeting m = Meeting.getMeetingFromJson(meetObj);
						meetings.add(m);
					}
					// Here fewer than 10 items marks the last page: 10 items gives 1 and paging
					// continues, while 4 items or an empty page gives 0.
					if (meetings.size() < 10) {
						resultCode = 0;
						return null;
					}
					resultCode = 1;
					return null;
				} catch (JSONException e) {
					resultCode = -1;
					e.printStackTrace();
				}

			} else {
				resultCode = -1;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Called for every outcome so the footer always leaves its loading state.
			mPullDownView.notifyDidMore();
			if (resultCode == 1) {
				huiArrayList.addAll(meetings);
				meetings.clear();
				meetings = null;
				meetingAdapter.notifyDataSetChanged();
			} else if (resultCode == 0) {
				isHaveMoreData = false;
				// last page: still show the items it returned
				huiArrayList.addAll(meetings);
				meetings.clear();
				meetings = null;
				meetingAdapter.notifyDataSetChanged();
			} else {
				// Undoes the increment made in onMore, so the same page is requested next time.
				pageIndex--;
				Toast.makeText(FindHuodongListActivity.this, "网络正忙,请稍候再试", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
