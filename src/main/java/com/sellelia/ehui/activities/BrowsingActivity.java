/*
 * Shows a paged list of past meetings from the "lookback" endpoint. onResume starts
 * LoadHuodongTask while the network is available and no load has succeeded yet; that task resets
 * paging and replaces the list with page one. Reaching the end of the list starts
 * LoadMoreHuodongTask, which appends the next page and stops further paging once a page comes back
 * with fewer than 10 rows. Tapping a public meeting while no user id is set opens the passport
 * page; otherwise it opens the meeting detail. pageIndex and isHaveMoreData are static, so every
 * instance shares them.
 */
package com.sellelia.ehui.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.sellelia.ehui.adapters.MeetingListAdapter;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.Meeting;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.MyListView;
import com.sellelia.ehui_education.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 浏览回顾页面
 * */
public class BrowsingActivity extends BaseActivity{
	
	/*加载更多数据时开始的索引位置*/
	private static int pageIndex = 1;
	/*是否还有更多数据*/
	private static boolean isHaveMoreData = true;
	/*加载更多数据的任务对象*/
	private LoadMoreHuodongTask loadMoreTask = null;
	/*加载数据的任务对象*/
	private LoadHuodongTask loadTask = null;
	/*是否加载数据成功了*/
	private boolean isSuccess = false;
	/*活动对象集合*/
	private ArrayList<Meeting> huiArrayList = new ArrayList<Meeting>();
	/**
	 * Reads huiArrayList directly, so the tasks only need to change that list and call
	 * notifyDataSetChanged.
	 */
	private MeetingListAdapter meetingAdapter = null;
	/*会议列表*/
	private MyListView huodongListView = null; 
	/*判断当前页面有没有数据，如果没有将显示一个图片*/
	private ImageView no_content_ImageView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browsing_activity);
		
		initUI();
	}
	private void initUI(){
		huodongListView = (MyListView)findViewById(R.id.find_huodong_listView);
		no_content_ImageView = (ImageView)findViewById(R.id.no_content_ImageView);
		meetingAdapter = new MeetingListAdapter(huiArrayList, this);
		huodongListView.setAdapter(meetingAdapter);
		
		huodongListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id)
			{
				Meeting m = meetingAdapter.getItem(position);
				
				// A null or blank user id counts as logged out.
				if(m.isPublic&&(GlobalVariable.userID==null||GlobalVariable.userID.trim().length()==0)){
					
					Intent intent=new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("isFirstInsertLoginPage", false);
					intent.setClass(BrowsingActivity.this,EhuiPassPortHomePageActivity.class);
					startActivity(intent);
				}else{
					
					Intent i = new Intent(BrowsingActivity.this,HuodongdetailActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("meetid", m.id);
					BrowsingActivity.this.startActivity(i);
				}
			}
		});
		
		huodongListView.setOnLoadMoreListener(new MyListView.OnLoadMoreListener() {
			
			public void onLoadMore() {
				// Once no more data is expected, the footer is still completed so the list view
				// leaves its loading state.
				if(isHaveMoreData){
					pageIndex++;
					// Cancels an earlier load-more so that two tasks do not append pages.
					if(loadMoreTask != null){
						loadMoreTask.cancel(true);
						loadMoreTask = null;
					}
					loadMoreTask = new LoadMoreHuodongTask();
					loadMoreTask.execute();
				}else{
					huodongListView.onLoadMoreComplete();
				}
			}
		});
	}
	public void backEvent(View view){
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		int network_state = Utils.network_Identification(this);
		// Loads only when Utils.network_Identification returns nonzero.
		if(network_state != 0)
		{
			if(loadTask != null){
				loadTask.cancel(true);
				loadTask = null;
			}
			
			// After one successful load, returning to this page does not fetch again.
			if(!isSuccess){
				loadTask = new LoadHuodongTask();
				loadTask.execute();
			}
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(loadTask != null){
			loadTask.cancel(true);
			loadTask = null;
		}
		
		if(huiArrayList != null){
			huiArrayList.clear();
			huiArrayList = null;
		}
		if(meetingAdapter != null){
			meetingAdapter.clear();
			meetingAdapter = null;
		}
		if(loadMoreTask != null){
			loadMoreTask.cancel(true);
			loadMoreTask = null;
		}
	}
	private class LoadHuodongTask extends AsyncTask<Void, Void, Void>
	{
		private int resultCode = -1;
		private ArrayList<Meeting> huiArrayList01;
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			showProgress();
			// Resets the static paging state before the request, so doInBackground always asks for
			// page 1.
			pageIndex = 1;
			isHaveMoreData = true;
		}
		@Override
		protected Void doInBackground(Void... params) 
		{
			String urlString = Utils.getBaseURL() + "lookback";
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("currentpage",pageIndex+""));
			
			String responseJSON = Utils.getData(urlString, parameters);
			if(!TextUtils.isEmpty(responseJSON)){
				try {
					JSONObject jsonObject = new JSONObject(responseJSON);
					resultCode = jsonObject.getInt("result");
					if(resultCode == 1){
						JSONArray huiList = jsonObject.getJSONArray("resultlist");
						int len1 = huiList.length();
						huiArrayList01 = new ArrayList<Meeting>();
						for(int i = 0; i < len1; i++){
							JSONObject item = huiList.getJSONObject(i);
							Meeting m = Meeting.getMeetingFromJson(item);
							huiArrayList01.add(m);
						}
						// The server can report success with an empty list; that case is treated
						// as code 0, "no data".
						if(huiArrayList01.size() == 0){
							resultCode = 0;
						}else{
							resultCode = 1;
						}
					}else if(resultCode == 0){
						resultCode = 0;
					}else
					{
						resultCode = -1;
					}
				}catch (JSONException e) {
					resultCode = -1;
					e.printStackTrace();
				}
			}else{
				resultCode = -1;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			huodongListView.onLoadMoreComplete();
			dismissProgress();
			if(resultCode == 1)
			{
				isSuccess = true;
				no_content_ImageView.setVisibility(View.GONE);
				// Replaces rather than appends, so a reload never duplicates rows.
				huiArrayList.clear();
				huiArrayList.addAll(huiArrayList01);
				huiArrayList01.clear();
				huiArrayList01 = null;
				meetingAdapter.notifyDataSetChanged();
				huodongListView.setSelection(0);
			}else if(resultCode == 0)
			{
				if(huiArrayList01 != null){
					huiArrayList01.clear();
					huiArrayList01 = null;
				}
				no_content_ImageView.setVisibility(View.VISIBLE);
				no_content_ImageView.setBackgroundResource(R.drawable.no_content_img);
				// With nothing on page one, further load-more requests are skipped.
				isHaveMoreData = false;
				Toast.makeText(BrowsingActivity.this, "当前没有数据", Toast.LENGTH_LONG).show();
			}else
			{
				isSuccess = false;
				Toast.makeText(BrowsingActivity.this, "网络正忙,请稍候再试", Toast.LENGTH_LONG).show();
			}			
		}
	}
	/**
	 * 加载更多数据
	 */
	private class LoadMoreHuodongTask extends AsyncTask<Void, Void, Void>{
		private int resultCode = -1;
		private ArrayList<Meeting> huiArrayList01;
		@Override
		protected Void doInBackground(Void... params) {
			String urlString = Utils.getBaseURL() + "lookback";
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("currentpage",pageIndex+""));
			
			String responseJSON = Utils.getData(urlString, parameters);
			if(!TextUtils.isEmpty(responseJSON)){
				try {
					JSONObject jsonObject = new JSONObject(responseJSON);
					// The "result" field is not read here. A missing "resultlist" throws
					// JSONException and gives code -1.
					JSONArray huiList = jsonObject.getJSONArray("resultlist");
					int len1 = huiList.length();
					huiArrayList01 = new ArrayList<Meeting>();
					for(int i = 0; i < len1; i++){
						JSONObject item = huiList.getJSONObject(i);
						Meeting m = Meeting.getMeetingFromJson(item);
						huiArrayList01.add(m);
					}
					// Treats 10 rows as a full page. For example, 7 rows gives 0 (last page) and
					// 10 rows gives 1 (more may follow).
					if(huiArrayList01.size() < 10){
						resultCode = 0;
					}else{
						resultCode = 1;
					}
				}catch (JSONException e) {
					resultCode = -1;
					e.printStackTrace();
				}
			}else{
				resultCode = -1;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			huodongListView.onLoadMoreComplete();
			if(resultCode == 1){
				huiArrayList.addAll(huiArrayList01);
				huiArrayList01.clear();
				huiArrayList01 = null;
				meetingAdapter.notifyDataSetChanged();
			}else if(resultCode == 0){
				// The rows of the last page are still appended before paging stops.
				isHaveMoreData = false;			
				huiArrayList.addAll(huiArrayList01);
				meetingAdapter.notifyDataSetChanged();
				huiArrayList01.clear();
				huiArrayList01 = null;
			}else{
				// Undoes the increment made in onLoadMore, so the next scroll retries the same
				// page.
				pageIndex--;
				Toast.makeText(BrowsingActivity.this, "网络正忙,请稍候再试", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
