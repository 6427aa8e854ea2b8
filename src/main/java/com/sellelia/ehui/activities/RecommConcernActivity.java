/*
 * Loads users suggested to the signed-in user from the "recommendFriends2" endpoint and shows them
 * in a pull-down list split into two groups. onCreate builds the views and adapter, then calls
 * onRefresh, which starts ListTask to fetch page 1. onMore starts LoadMoreDataTask for later
 * pages. Both tasks parse JSON in the background into their own list and touch recommlist, the
 * adapter and the PullDownView only in onPostExecute on the UI thread. currentPage is shared: a
 * refresh resets it to 1, onMore raises it, and a failed extra page lowers it again; saveData
 * moves on to MainActivity.
 */
package com.sellelia.ehui.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.adapters.RecommItemAdapter;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.UserAndMeInfo;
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

/**
 * 推荐感兴趣的人
 * @category RecommConcernActivity
 */

public class RecommConcernActivity extends BaseActivity implements PullDownView.OnPullDownListener {
	/**
	 * At most one task of each kind is kept; a new refresh or load-more cancels the previous one
	 * before replacing it.
	 */
	private ListTask listTask = null;							//获取数据任务
	private LoadMoreDataTask moreTask = null;					//加载更多数据任务
	private ListView mylistView = null;
	private RecommItemAdapter itemAdapter = null;
	/**
	 * This same list instance is handed to the adapter, so the tasks refill it in place instead of
	 * assigning a new list.
	 */
	private List<UserAndMeInfo> recommlist = new ArrayList<UserAndMeInfo>();	//数据List
	/**
	 * Page last requested by load-more; a refresh resets it to 1, so the next onMore asks for page
	 * 2.
	 */
	private int currentPage = 1;								//数据页
	private int currentCount = 10;								//每页条数
	/**
	 * Header titles: index 0 heads the openUselist group and index 1 heads the userlist group.
	 * ListTask reads them in the background, so initUI must fill them before onRefresh runs.
	 */
	private List<String> listTag = new ArrayList<String>();		//分组标题
	private PullDownView mPullDownView = null;
	/**
	 * onRefresh starts a new load only while this is false; within this class it is only ever set
	 * to false.
	 */
	private boolean isSuccess = false;							//数据更新是否成功
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recomm_concern_interface);
		
		// initUI must come first: it finds mylistView and fills listTag, and both are used right
		// after.
		initUI();
		
		itemAdapter = new RecommItemAdapter(this, recommlist, listTag);
		mylistView.setAdapter(itemAdapter);
		
		onRefresh();
	}
	
	private void initUI() {
		TextView titleTextView = (TextView) this.findViewById(R.id.top_title_TextView);
		titleTextView.setText("你可能感兴趣的人");
		
		Button backButton = (Button) this.findViewById(R.id.backButton);
		backButton.setVisibility(Button.INVISIBLE);
		
		Button rightButton = (Button) this.findViewById(R.id.top_right_Button);
		rightButton.setText("完成");
		
		mPullDownView = (PullDownView) this.findViewById(R.id.recomm_pullDownView);		
		mPullDownView.setOnPullDownListener(this);
		mylistView = mPullDownView.getListView();
		// Automatic fetching at the list end is off. Header and footer stay hidden until the first
		// ListTask finishes and shows them.
		mPullDownView.enableAutoFetchMore(false, 1);
		mPullDownView.setHideFooter();
		mPullDownView.setHideHeader();
		
		listTag.add("已加入易会的好友");
		listTag.add("推荐关注");
	}
	
	/**
	 * 返回
	 * @param view
	 */
	public void backEvent(View view) {
		this.finish();
	}
	
	/**
	 * 完成选择按钮
	 * @param view
	 */
	public void saveData(View view) {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		this.startActivity(intent);
		// finish() drops this screen, so Back from MainActivity does not return to the suggestion
		// list.
		this.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here makes AsyncTask call onCancelled instead of onPostExecute, so no running
		// task touches views after destruction.
		if (null != itemAdapter) {
			itemAdapter.clearData();
		}
		if (null != listTask) {
			listTask.cancel(true);
			listTask = null;
		}
		if (null != moreTask) {
			moreTask.cancel(true);
			moreTask = null;
		}		
	}
	
	private class ListTask extends AsyncTask<Void, Void, Void> {
		private int currPage = 1;
		private int currCount = 10;
		private int resultCode = -1;
		private List<UserAndMeInfo> recommlist1 = new ArrayList<UserAndMeInfo>();
		
		public ListTask(int currPage, int currCount) {
			this.currPage = currPage;
			this.currCount = currCount;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPullDownView.RefreshStart();
			currentPage = 1;
		}

		@Override
		protected Void doInBackground(Void... params) {
			String basicURL = Utils.getBaseURL() + "recommendFriends2";
						
			List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
			valuePairs.add(new BasicNameValuePair("uid", GlobalVariable.userID));
			valuePairs.add(new BasicNameValuePair("currentpage", String.valueOf(currPage)));
			valuePairs.add(new BasicNameValuePair("maxresult", String.valueOf(currCount)));
			
			// An empty reply is handled like a network failure: resultCode is set to -1, which
			// leads to the busy toast.
			String responseStr = Utils.getData(basicURL, valuePairs);
			if (!TextUtils.isEmpty(responseStr)) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(responseStr);
					this.resultCode = jsonObject.getInt("result");
					// Rows are built in this order: a header row holding only listTag[0], the
					// openUselist users, a header row with listTag[1], then the userlist users. A
					// group with no users gets no header. Example: 2 friends and 3 suggestions
					// give 7 rows.
					if (1 == this.resultCode) {
						JSONArray openUseJSONArray = jsonObject.getJSONArray("openUselist");
						int openUseCount = openUseJSONArray.length();
						if (openUseCount > 0) {
							UserAndMeInfo openInfo = new UserAndMeInfo();
							openInfo.setUserName(listTag.get(0));
							recommlist1.add(openInfo);
							for (int i=0; i<openUseCount; i++) {
								JSONObject valueObject = openUseJSONArray.getJSONObject(i);
								UserAndMeInfo info = new UserAndMeInfo();
								String headImageurl = valueObject.getString("headimage");
								// An empty head image or the text "null" leaves the head URL
								// unset. openUselist paths are used as given, while userlist paths
								// below get the image host put in front.
								if (!TextUtils.isEmpty(headImageurl) && !"null".equals(headImageurl)) {
									info.setHeadURL(headImageurl);
								}
								info.setUserID(valueObject.getString("id"));
								info.setUserName(valueObject.getString("username"));
								info.setSexType(valueObject.getInt("gender"));
								
								recommlist1.add(info);
							}
						}
						
						JSONArray userListJSONArray = jsonObject.getJSONArray("userlist");
						int userListCount = userListJSONArray.length();
						if (userListCount > 0) {
							UserAndMeInfo info = new UserAndMeInfo();
							info.setUserName(listTag.get(1));
							recommlist1.add(info);
							for (int i=0; i<userListCount; i++) {
								JSONObject valueObject = userListJSONArray.getJSONObject(i);
								UserAndMeInfo info1 = new UserAndMeInfo();
								String headImageurl = valueObject.getString("headimage");
								if (!TextUtils.isEmpty(headImageurl) && !"null".equals(headImageurl)) {
									headImageurl = "http://image.example" +headImageurl;
									info1.setHeadURL(headImageurl);
								}
								info1.setUserID(valueObject.getString("id"));
								info1.setUserName(valueObject.getString("username"));
								info1.setSexType(valueObject.getInt("gender"));
								
								recommlist1.add(info1);
							}
						}
					}
				} catch (JSONException e) {
					this.resultCode = -1;
					e.printStackTrace();
				}
			} else {
				this.resultCode = -1;
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The header and footer hidden in initUI become visible once the first load ends,
			// whether it succeeded or failed.
			mPullDownView.setShowHeader();
			mPullDownView.setShowFooter();
			mPullDownView.RefreshComplete();
			if (1 == resultCode) {
				isSuccess = false;
				// recommlist is emptied and refilled only when rows came back, so an empty
				// successful reply keeps the rows already shown.
				if (recommlist1.size() > 0) {
					recommlist.clear();
					recommlist.addAll(recommlist1);
					recommlist1.clear();
					itemAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(RecommConcernActivity.this, "暂无更多数据", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(RecommConcernActivity.this, "网络正忙,请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onRefresh() {
		if (!isSuccess) {
			if (null != listTask) {
				listTask.cancel(true);
				listTask = null;
			}
			// notifyDidMore ends the footer's loading state, which the cancelled task would
			// otherwise have ended in its onPostExecute.
			if (null != moreTask) {
				moreTask.cancel(true);
				moreTask = null;
				mPullDownView.notifyDidMore();
			}
			currentPage = 1;
			listTask = new ListTask(currentPage, currentCount);
			listTask.execute();
		}
	}

	/**
	 * 加载更多数据
	 * @category LoadMoreDataTask
	 */
	private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {
		private int currPage = 1;
		private int resultCode = -1;
		private List<UserAndMeInfo> list1 = new ArrayList<UserAndMeInfo>();
		
		public LoadMoreDataTask(int currPage) {
			this.currPage = currPage;
		}

		@Override
		protected Void doInBackground(Void... params) {
			String basicURL = Utils.getBaseURL() + "recommendFriends2";
			
			List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
			valuePairs.add(new BasicNameValuePair("uid", GlobalVariable.userID));
			valuePairs.add(new BasicNameValuePair("currentpage", String.valueOf(currPage)));
			// The page size comes from the activity field, so both tasks ask for currentCount
			// rows.
			valuePairs.add(new BasicNameValuePair("maxresult", String.valueOf(currentCount)));
			
			String responseResult = Utils.getData(basicURL, valuePairs);
			if (!TextUtils.isEmpty(responseResult)) {
				try {
					JSONObject jsonObject = new JSONObject(responseResult);
					this.resultCode = jsonObject.getInt("result");
					if (1 == this.resultCode) {
						// Only userlist is read on later pages; head paths get the image host put
						// in front, as in ListTask.
						JSONArray arrays = jsonObject.getJSONArray("userlist");
						int count = arrays.length();
						if (count > 0) {
							for (int i=0; i<count; i++) {
								JSONObject jsonObject2 = arrays.getJSONObject(i);						
								
								UserAndMeInfo info1 = new UserAndMeInfo();
								String headImageurl = jsonObject2.getString("headimage");
								if (!TextUtils.isEmpty(headImageurl) && !"null".equals(headImageurl)) {
									headImageurl = "http://image.example" +headImageurl;
									info1.setHeadURL(headImageurl);
								}
								info1.setUserID(jsonObject2.getString("id"));
								info1.setUserName(jsonObject2.getString("username"));
								info1.setSexType(jsonObject2.getInt("gender"));
								
								list1.add(info1);
							}
						}
					}
				} catch (JSONException e) {
					this.resultCode = -1;
					e.printStackTrace();
				}
			} else {
				this.resultCode = -1;
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// This runs before the result check, so the footer stops loading on success and
			// failure alike.
			mPullDownView.notifyDidMore();	
			if (1 == this.resultCode) {
				if (list1.size() > 0) {
					// Extra pages carry only userlist rows and no group headers. A failed page
					// adds nothing and shows no message, and is asked for again by the next call.
					itemAdapter.loadMoreData(list1);
				}
			} else {
				// Rolls the page back so the next onMore retries it: if page 3 fails, currentPage
				// becomes 2 and onMore then asks for 3 again. A page that succeeds with no rows is
				// not rolled back.
				currentPage = currPage - 1;
			}
		}
	}
	
	@Override
	public void onMore() {
		// A finished task has already applied its result and any rollback, so its page stands and
		// the increment moves on to the next one. A task cancelled before finishing never reaches
		// onPostExecute, so the decrement here is the only rollback.
		if (null != moreTask) {
			if (moreTask.getStatus() != AsyncTask.Status.FINISHED) {
				currentPage--;
			}
			moreTask.cancel(true);
			moreTask = null;
		}
		// The page number goes up before the request. If a task is cancelled while page 2
		// loads, the next call requests page 2 again.
		currentPage++;
		moreTask = new LoadMoreDataTask(currentPage);
		moreTask.execute();
	}
	
}
