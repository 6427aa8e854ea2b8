/*
 * Shows a paged list of the logged-in user's meetings, or, when the otherHuodong extra is
 * non-empty, the list from the userMeetings2 endpoint, and opens the detail screen for a tapped
 * row. Two tab buttons set index to 1 or 2, which picks the rltype request parameter. Each tab
 * switch, pull-down, or resume without an earlier successful load starts a HuoDongTask that
 * fetches page 1 and replaces the list. Scrolling to the end calls onMore, which runs a
 * LoadMoreTask for the next page and appends it. Both tasks parse into a private list off the UI
 * thread and touch the huiArrayList backing the adapter only in onPostExecute, while pageIndex,
 * isHaveMoreData and the task fields keep refreshes and appends in step.
 */
package com.sellelia.ehui.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.sellelia.ehui.adapters.MyMeetingListAdapter;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.Meeting;
import com.sellelia.ehui.beans.PickerMethod;
import com.sellelia.ehui.beans.TopicBean;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.PullDownView;
import com.sellelia.ehui_education.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHuoDongActivity extends BaseActivity implements  PickerMethod,PullDownView.OnPullDownListener {
	private String userid = "";
	private Button join_btn,intersted_btn;
	private HuoDongTask huoDongTask=null;
	/**
	 * pageIndex is the last page asked for: refresh and tab switches reset it to 1 and onMore
	 * advances it, while pageCount is sent as maxresult.
	 */
	private int pageIndex=1,pageCount=10;
	/**
	 * Selected tab: 0 until a tab button is pressed, then 1 or 2; both tasks read it when building
	 * their request.
	 */
	private int index=0;
	private MyMeetingListAdapter  mymeetinglistadapter;
	private ArrayList<Meeting> huiArrayList = new ArrayList<Meeting>();

	private LoadMoreTask loadMoreTask=null;
	private boolean isReload = true;
	 /**
	  * Static, so one value is shared by every instance of this activity; cleared when the server
	  * answers result 0 and set again at the start of each first-page load.
	  */
	 private static boolean isHaveMoreData=true;
	 private String otherHuodong;
	 /**
	  * Each tab click clears its own flag and sets the other, so the clickability swap runs only
	  * when coming from the other tab or on the very first click.
	  */
	 private boolean mIsClick=true,mIsClick2=true;
	// 列表
	private ListView huodongListView = null;
	// 上下拉
	private PullDownView mPullDownView = null;
	/**
	 * Set by a successful first-page load and cleared by a failed one; onResume reloads only while
	 * it is false, so coming back after a good load keeps the current list.
	 */
	private boolean isSuccess = false;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_huodong_interface);
		Intent intent = getIntent();
		userid = intent.getStringExtra("userid");
		otherHuodong=intent.getStringExtra("otherHuodong");
		initUI();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a logged-in user id the screen hands over to login and finishes instead of
		// loading.
		if (TextUtils.isEmpty(GlobalVariable.userID)) {
			Intent intent=new Intent();
			intent.setClass(this, EhuiUserLoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			int type=Utils.network_Identification(this);
			// Network type 0 means no connection, and then nothing is fetched on resume.
			if(type!=0)
			{
			if(!isSuccess)
			{
				onRefresh();
			}
			}
		}
		
	}
	private void initUI() {

		findViewById(R.id.topbar_layout1);
		mPullDownView = (PullDownView) findViewById(R.id.huodong_listView);
		mPullDownView.setOnPullDownListener(this);
		huodongListView = mPullDownView.getListView();
		// huiArrayList is passed to the adapter here; both tasks change that list and then call
		// notifyDataSetChanged.
		mymeetinglistadapter = new MyMeetingListAdapter(huiArrayList,this);
		huodongListView.setAdapter(mymeetinglistadapter);
		// Header and footer start hidden; HuoDongTask shows them once its first load finishes.
		mPullDownView.enableAutoFetchMore(true, 1); 
		mPullDownView.setHideFooter();
		mPullDownView.setHideHeader();
		join_btn=(Button) findViewById(R.id.join_btn);
		intersted_btn=(Button) findViewById(R.id.intersted_btn);
		join_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				join_btn.setBackgroundResource(R.drawable.img_top_left_down);
				intersted_btn.setBackgroundResource(R.drawable.img_top_right);
				if(mIsClick)
				{
				join_btn.setClickable(false);
				intersted_btn.setClickable(true);
				mIsClick=false;
				mIsClick2=true;
				
				
				}
				
				// Switching tab restarts at page 1; cancelling the older first-page task means its
				// onPostExecute never runs, so its rows never land.
				index=1;
				if(huoDongTask!=null)
				{
					huoDongTask.cancel(true);
				}
				pageIndex=1;
				huoDongTask=new HuoDongTask(pageIndex, pageCount);
				huoDongTask.execute();
			}
		});
		intersted_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
               intersted_btn.setBackgroundResource(R.drawable.img_top_right_down);
               join_btn.setBackgroundResource(R.drawable.img_top_left);
             if(mIsClick2)
             {
				join_btn.setClickable(true);
				intersted_btn.setClickable(false);
				mIsClick2=false;
				mIsClick=true;
			
             } 
				// Same steps as the join tab, with index 2.
				index=2;
				if(huoDongTask!=null)
				{
					huoDongTask.cancel(true);
				}
				pageIndex=1;
				huoDongTask=new HuoDongTask(pageIndex, pageCount);
				huoDongTask.execute();
			}
		});
		huodongListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				// The clicked position is reduced by one before the adapter lookup, so position 1
				// opens the first meeting.
				Meeting m = mymeetinglistadapter.getItem(position
						- 1);
				Intent i = new Intent(MyHuoDongActivity.this,
						HuodongdetailActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("meetid", m.id);
				startActivity(i);
			}
		});
	}

	public void backEvent(View view) {
		finish();
	}
	 @Override
		public void onRefresh() {
			// With no network only a toast is shown; pageIndex and the current list stay as they
			// are.
			int type=Utils.network_Identification(this);
			if(type==0)
			{
				Toast.makeText(this, "当前无网络信号", Toast.LENGTH_SHORT).show();
			}
			else
			{
			// Only the newest first-page task may finish, since a cancelled AsyncTask skips
			// onPostExecute.
			if(huoDongTask!=null)
			{
				huoDongTask.cancel(true);
				huoDongTask=null;
			}
			
			// a refresh replaces the list, so it starts again from the first page
			pageIndex=1;
			huoDongTask = new HuoDongTask(pageIndex, pageCount);
			huoDongTask.execute();
			}
		}

		@Override
		public void onMore() {
			// Example: after a refresh pageIndex is 1, so this requests page 2 with maxresult 10;
			// once a page answers result 0, every later call only calls notifyDidMore.
			if (isHaveMoreData)
			{
				pageIndex = pageIndex + 1;
				if(loadMoreTask!=null)
				{
					loadMoreTask.cancel(true);
					loadMoreTask=null;
				}
				loadMoreTask=new LoadMoreTask(pageIndex, pageCount);
				loadMoreTask.execute();
			} 
			else 
			{
				mPullDownView.notifyDidMore();
			}
		
		}

		@Override
		public void loadData(int type, int opType)
		{
			// Whatever type and opType are passed, the list is simply reloaded from page 1.
			onRefresh();
		}
	
	/**
	 * Loads one page into its own list and, on success, makes it the whole contents of
	 * huiArrayList; page and pageSize are fixed when the task is built.
	 */
	private class HuoDongTask extends AsyncTask<Void, Void, Void>
	{

		private ArrayList<Meeting> huiArrayList1=new ArrayList<Meeting>();
		private String responseResult = "";
		private int page=1;
		private int pageSize=10;
		private int resultCode = -1;
		private String baseURL="";

		public HuoDongTask(int page,int pageSize) {
			this.page=page;
			this.pageSize=pageSize;
		}

		@Override
		protected void onPreExecute() {
			mPullDownView.RefreshStart();
			// A page still being appended belongs to the list that is being replaced.
			if(loadMoreTask!=null)
			{
				if(loadMoreTask.cancel(true))
				{
					mPullDownView.notifyDidMore();
				}
				loadMoreTask=null;
			}
			// A new first page may be followed by more pages even if the previous list had run
			// out.
			isHaveMoreData = true;
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			if(!TextUtils.isEmpty(otherHuodong))
			{
				baseURL=Utils.getBaseURL() + "userMeetings2";

			}
			else
			{
				baseURL=Utils.getBaseURL() + "myMeetings";

			}
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			requestParams.add(new BasicNameValuePair("userid", userid));
			requestParams.add(new BasicNameValuePair("currentpage",String.valueOf(page)));
			requestParams.add(new BasicNameValuePair("maxresult",String.valueOf(pageSize)));
		   // index is read here on the background thread, so it reflects the tab selected when the
		   // request is built.
		   switch (index) {
			case 1:
				requestParams.add(new BasicNameValuePair("rltype", String.valueOf(3)));
				break;
			case 2:
				requestParams.add(new BasicNameValuePair("rltype", String.valueOf(2)));
				break;
			}
			
			
			responseResult = Utils.getData(baseURL, requestParams);

			if (!TextUtils.isEmpty(responseResult))
 {
				try {

					// The reply holds an integer result and, when that is 1, a meetlist array
					// whose entries each hold a meet object and may hold a topics array; any parse
					// error or empty reply ends as result -1.
					JSONObject jsonObject = new JSONObject(responseResult);
					resultCode = jsonObject.getInt("result");
					if (1 == resultCode) {
						JSONArray huiList = jsonObject.getJSONArray("meetlist");
						int len = huiList.length();
						for (int i = 0; i < len; i++) {
							JSONObject subObject = huiList.getJSONObject(i);
							JSONObject object = subObject.getJSONObject("meet");
							int meetlen = object.length();
							// Entries with an empty meet object are skipped rather than added as
							// blank meetings.
							if (meetlen > 0) {
								Meeting m = Meeting.getMeetingFromJson(object);
								
								// A missing or malformed topics array is ignored: the meeting is
								// still added, with topicItems unset, since the list is assigned
								// only after the loop completes.
								try {
									JSONArray topicArray = subObject.getJSONArray("topics");
									int topicLen = topicArray.length();
									if (topicLen > 0) {
										ArrayList<TopicBean> topicItems = new ArrayList<TopicBean>();
										for (int j = 0; j < topicLen; j++) {
											JSONObject item = topicArray
													.getJSONObject(j);
											TopicBean topicBean = TopicBean
													.getTopicFromJson(item);
											topicItems.add(topicBean);
										}
										m.topicItems = topicItems;
									}
								} catch (JSONException e) {
									
								}
								huiArrayList1.add(m);

							}
						}

					}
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
			// Header and footer hidden since initUI become visible after any finished load,
			// whatever its result.
			mPullDownView.setShowFooter();
			mPullDownView.setShowHeader();
			mPullDownView.RefreshComplete();
			if (1 == resultCode) {
				isSuccess=true;
				huiArrayList.clear();
				huiArrayList.addAll(huiArrayList1);
				huiArrayList1.clear();
				huiArrayList1=null;
				mymeetinglistadapter.notifyDataSetChanged();
				// A page shorter than 10 rows is taken as the last one, so the load-more footer is
				// hidden; 10 matches pageCount.
				if(huiArrayList.size()<10)
				{
					mPullDownView.setHideFooter();
				}
			}

			else if (resultCode == 0) {
				
				// result 0 means no meetings: the list is emptied and onMore stops requesting
				// pages, while isSuccess keeps its previous value.
				huiArrayList1.clear();
				huiArrayList1=null;
				huiArrayList.clear();
				mymeetinglistadapter.notifyDataSetChanged();
				isHaveMoreData=false;
				Toast.makeText(MyHuoDongActivity.this, "当前没有活动", Toast.LENGTH_SHORT).show();
			} else {
				// Any other code, including -1 for a failed or unparsable reply, keeps the old
				// list and lets the next onResume try again.
				isSuccess=false;
				mPullDownView.setHideFooter();
				Toast.makeText(MyHuoDongActivity.this, "网络正忙,请稍候再试", Toast.LENGTH_SHORT).show();

			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Fetches the page given at construction and appends its rows after those already shown.
	 */
	private class LoadMoreTask extends AsyncTask<Void, Void, Void> {

		private String responseResult = "";
		private int page=1;
		private int pageSize=10;
		private int resultCode = -1;

		private ArrayList<Meeting> huiArrayList1=new ArrayList<Meeting>();
		public LoadMoreTask(int page,int pageSize) {
			this.page=page;
			this.pageSize=pageSize;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Same endpoint rule as HuoDongTask: myMeetings unless otherHuodong is non-empty.
			String baseURL=Utils.getBaseURL() + (TextUtils.isEmpty(otherHuodong) ? "myMeetings" : "userMeetings2");
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			requestParams.add(new BasicNameValuePair("userid", userid));
			requestParams.add(new BasicNameValuePair("currentpage",String.valueOf(page)));
			requestParams.add(new BasicNameValuePair("maxresult",String.valueOf(pageSize)));
			switch (index) {
			case 1:
				// As on the first page: tab 1 sends 3, tab 2 sends 2, index 0 none.
				requestParams.add(new BasicNameValuePair("rltype", String.valueOf(3)));
				break;
			case 2:
				requestParams.add(new BasicNameValuePair("rltype", String.valueOf(2)));
				break;
			case 3:
				requestParams.add(new BasicNameValuePair("rltype", String.valueOf(index+1)));
				break;
			}
			
			responseResult = Utils.getData(baseURL, requestParams);

			// Parsing mirrors HuoDongTask, except topics go straight into m.topicItems, so a bad
			// topic entry leaves a partly filled list on that meeting.
			if (responseResult!=null&&responseResult.length()>0) {
				try {

					JSONObject jsonObject = new JSONObject(responseResult);
					resultCode = jsonObject.getInt("result");
					if (1 == resultCode) {
						JSONArray huiList = jsonObject.getJSONArray("meetlist");
						int len = huiList.length();
						for (int i = 0; i < len; i++) {
							JSONObject subObject = huiList.getJSONObject(i);
							JSONObject object = subObject.getJSONObject("meet");
							int meetlen = object.length();
							if (meetlen > 0) {
								Meeting m = Meeting.getMeetingFromJson(object);
								try {
									JSONArray topicArray = subObject.getJSONArray("topics");
									int topicLen = topicArray.length();
									if (topicLen > 0) {
										m.topicItems = new ArrayList<TopicBean>();
										for (int j = 0; j < topicLen; j++) {
											JSONObject item = topicArray
													.getJSONObject(j);
											TopicBean topicBean = TopicBean
													.getTopicFromJson(item);
											m.topicItems.add(topicBean);
										}
									}
								} catch (JSONException e) {
									
								}
								huiArrayList1.add(m);
							}
						}

					}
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
		protected void onPreExecute() {
			// isReload is false while this task runs and true again once it finishes.
			isReload = false;
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			// Called first on every outcome so the pull-down view leaves its loading-more state.
			mPullDownView.notifyDidMore();
			if (1 == resultCode) {
				
				huiArrayList.addAll(huiArrayList1);
				huiArrayList1.clear();
				huiArrayList1=null;
				mymeetinglistadapter.notifyDataSetChanged();
			}

			else if (resultCode == 0) {
				huiArrayList1.clear();
				huiArrayList1=null;
				// No further pages: onMore only calls notifyDidMore until the next first-page load
				// resets the flag.
				isHaveMoreData = false;
			} else {
				// the failed page is asked for again by the next fetch
				pageIndex = page - 1;
				// Example of the step above: if page 3 fails, pageIndex returns to 2 and the next
				// onMore asks for page 3 again.
				Toast.makeText(MyHuoDongActivity.this, "网络正忙,请稍候再试", Toast.LENGTH_SHORT).show();

			}
			isReload = true;

			super.onPostExecute(result);
		}

	}

}
