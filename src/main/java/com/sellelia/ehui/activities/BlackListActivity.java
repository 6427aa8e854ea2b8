/*
 * Shows the user's blacklist as a paged list. onCreate binds the adapter to the shared `list` and
 * starts LoadData for page one. Reaching the end of the list starts LoadMoreData for the next
 * page. Both tasks post to the same endpoint and parse "userlist" rows into BlackUserInfo on the
 * background thread. They keep those rows in a task-local list and touch the shared list and the
 * adapter only in onPostExecute, on the UI thread. onDestroy cancels both tasks and closes their
 * dialogs.
 */
package com.sellelia.ehui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.adapters.BlackListAdapter;
import com.sellelia.ehui.beans.BlackUserInfo;
import com.sellelia.ehui.beans.GlobalVariable;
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
 * 显示黑名单列表信息
 * */
public class BlackListActivity extends Activity
{
	private MyListView black_ListView;
	/**
	 * Backing list shared with the adapter; LoadData empties it before each request and refills it
	 * only on success.
	 */
	private List<BlackUserInfo> list = new ArrayList<BlackUserInfo>();
	private BlackListAdapter blackAdapter;
	/**
	 * One-based page counter; it is raised before each load-more request and rolled back when that
	 * request fails.
	 */
	private int pageIndex = 1;
	/**
	 * Page size, sent to the server as maxresult.
	 */
	private int pageCount = 10;
	private LoadData loadData = null;
	private LoadMoreData loadMoreData = null;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.black_list_interface);		
		
		initUI();
		blackAdapter = new BlackListAdapter(this, list);
		black_ListView.setAdapter(blackAdapter);
		
		if(loadData != null)
		{
			loadData.cancel(true);
		}
		
		loadData = new LoadData();
		loadData.execute();
	}
	/**
	 * 初始化相关UI
	 * */
	private void initUI()
	{
		TextView title = (TextView)this.findViewById(R.id.pub_topbar_title);
		title.setText("黑名单");
		black_ListView = (MyListView)this.findViewById(R.id.black_listview);
		black_ListView.setOnLoadMoreListener(new MyListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore()
			{
				// The counter is advanced before the task exists. If the request fails,
				// LoadMoreData sets it back to its captured page minus one, so a failing page 3
				// restores 2.
				pageIndex++;
				if(loadMoreData != null)
				{
					loadMoreData.cancel(true);
				}
				loadMoreData = new LoadMoreData(pageIndex);
				loadMoreData.execute();	
			}
		});
	}
	/**
	 * 返回监听器
	 * */
	public void backEvent(View view)
	{
		finish();
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		if(list != null)
		{
			list.clear();
		}
		
		if(loadData != null)
		{
			loadData.cancel(true);
			// A cancelled AsyncTask skips onPostExecute, so its progress dialog would otherwise
			// stay open over a finished activity.
			loadData.save_pDialog.dismiss();
		}
		if(loadMoreData != null)
		{
			loadMoreData.cancel(true);
			loadMoreData.save_pDialog.dismiss();
		}
		if(blackAdapter != null)
		{
			blackAdapter.clearData();
		}
	}
	private class LoadData extends AsyncTask<Void, Void, Void>
	{
		private String responseResult = "";//返回结果信息
		private ProgressDialog save_pDialog;
		/**
		 * Stays -1 when the response is empty or cannot be parsed; onPostExecute shows the busy
		 * message for it.
		 */
		private int resultCode = -1;
		/**
		 * Parsed rows wait here so the adapter's list is changed only on the UI thread.
		 */
		private List<BlackUserInfo> loaded = new ArrayList<BlackUserInfo>();
		@Override
		protected void onPreExecute() 
		{
			save_pDialog = new ProgressDialog(BlackListActivity.this);
			save_pDialog.setMessage(getResources().getString(R.string.loading_text));
			save_pDialog.show();		
			// Runs on the UI thread before the request, so the list starts empty.
			list.clear();	
			blackAdapter.clearData();
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params)
		{
			String urlString = Utils.getBaseURL()+"ucenter/userRelationshipList";
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("userid",GlobalVariable.userID));
			parameters.add(new BasicNameValuePair("flag",String.valueOf(3)));
			parameters.add(new BasicNameValuePair("currentpage",String.valueOf(pageIndex)));
			parameters.add(new BasicNameValuePair("maxresult",String.valueOf(pageCount)));
			parameters.add(new BasicNameValuePair("authKey",GlobalVariable.macLimit));
			responseResult = Utils.getData(urlString, parameters);
			if(null != responseResult && responseResult.length() > 0)
			{			
				try 
				{
					JSONObject jsonObject = new JSONObject(responseResult);
					// getInt throws JSONException if "result" is missing or not a number, which
					// leads to the catch block and code -1.
					resultCode = jsonObject.getInt("result");
					if(1 == resultCode)
					{
						JSONArray jsonArray = jsonObject.getJSONArray("userlist");
						for(int i=0; i<jsonArray.length(); i++)
						{
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);						
							BlackUserInfo userAndMeInfo = new BlackUserInfo();
							userAndMeInfo.setUserPosition(jsonObject2.getString("position"));
							// The server sends a relative head image path, which is prefixed with
							// a fixed image host to form the full URL.
							String image_url = "http://image.meetings.example"+jsonObject2.getString("headimage");
							userAndMeInfo.setUserHeadURL(image_url);
							// The numeric id is stored as a string.
							userAndMeInfo.setUserId(""+jsonObject2.getInt("id"));
							userAndMeInfo.setUserName(jsonObject2.getString("username"));
							userAndMeInfo.setSexType(jsonObject2.getInt("gender"));
							userAndMeInfo.setUserCorporation(jsonObject2.getString("companyname"));
							
							loaded.add(userAndMeInfo);
						}						
					}
				} catch (JSONException e) 
				{
					// A malformed row aborts the whole page. Rows parsed before it stay in
					// `loaded` but are not shown, because the code is no longer 1.
					resultCode = -1;
					e.printStackTrace();
				}
			}
			else
			{
				resultCode = -1;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) 
		{
			save_pDialog.dismiss();
			if(1 == resultCode)
			{
				// Rows are copied into the shared list only when the server reported success.
				list.addAll(loaded);
			}
			
			// 0 means an empty blacklist. 1 means success, which can still carry zero rows. Any
			// other code, including -1, shows the busy message.
			switch (resultCode)
			{
			case 0:
				Toast.makeText(BlackListActivity.this, "黑名单为空", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// A success with zero rows is shown as an empty blacklist rather than refreshing
				// an empty adapter.
				if(list.size() > 0)
				{
					blackAdapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(BlackListActivity.this, "黑名单为空", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				Toast.makeText(BlackListActivity.this, "网络正忙,请稍候再试", Toast.LENGTH_SHORT).show();
				break;
			}
			
			super.onPostExecute(result);
		}	
	}
	private class LoadMoreData extends AsyncTask<Void, Void, Void>
	{
		private String responseResult = "";//返回结果信息
		private ProgressDialog save_pDialog;
		private int resultCode = -1;
		/**
		 * Captures the requested page, so the rollback on failure uses the page this task asked
		 * for even if pageIndex has moved since.
		 */
		private int page_index = 1;
		private List<BlackUserInfo> list1 = new ArrayList<BlackUserInfo>();
		public LoadMoreData(int page_index)
		{
			this.page_index = page_index;
		}
		@Override
		protected void onPreExecute() 
		{
			save_pDialog = new ProgressDialog(BlackListActivity.this);
			save_pDialog.setMessage("正在加载...");
			save_pDialog.show();		
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params)
		{
			String urlString = Utils.getBaseURL()+"ucenter/userRelationshipList";
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("userid",GlobalVariable.userID));
			parameters.add(new BasicNameValuePair("flag",String.valueOf(3)));
			parameters.add(new BasicNameValuePair("currentpage",String.valueOf(page_index)));
			parameters.add(new BasicNameValuePair("maxresult",String.valueOf(pageCount)));
			responseResult = Utils.getData(urlString, parameters);
			System.out.println("黑名单 ＝ " + responseResult);
			if(null != responseResult && responseResult.length() > 0)
			{			
				try 
				{
					JSONObject jsonObject = new JSONObject(responseResult);
					resultCode = jsonObject.getInt("result");
					if(1 == resultCode)
					{
						JSONArray jsonArray = jsonObject.getJSONArray("userlist");
						for(int i=0; i<jsonArray.length(); i++)
						{
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);						
							BlackUserInfo userAndMeInfo = new BlackUserInfo();
							userAndMeInfo.setUserPosition(jsonObject2.getString("position"));
							String image_url = "http://image.meetings.example"+jsonObject2.getString("headimage");
							userAndMeInfo.setUserHeadURL(image_url);
							userAndMeInfo.setUserId(""+jsonObject2.getInt("id"));
							userAndMeInfo.setUserName(jsonObject2.getString("username"));
							userAndMeInfo.setSexType(jsonObject2.getInt("gender"));
							userAndMeInfo.setUserCorporation(jsonObject2.getString("companyname"));
							
							list1.add(userAndMeInfo);
						}	
					}
				} catch (JSONException e) 
				{
					resultCode = -1;
					e.printStackTrace();
				}
			}
			else
			{
				resultCode = -1;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) 
		{
			save_pDialog.dismiss();
			
			switch (resultCode)
			{
			case 1:
				// The next page is handed to the adapter only when the first page is already in
				// `list`. If `list` is empty, the fetched rows are dropped.
				if(list.size() > 0)
				{
					blackAdapter.loadMoreData(list1);
					blackAdapter.notifyDataSetChanged();
				}
				break;
			// Code 0 appends nothing and leaves pageIndex advanced.
			case 0:
				break;
			default:
				pageIndex = page_index - 1;
				Toast.makeText(BlackListActivity.this, "网络正忙,请稍候再试", Toast.LENGTH_SHORT).show();
				break;
			}
			
			// Called on every outcome so the list view ends its loading state and can request
			// again.
			black_ListView.onLoadMoreComplete();
			super.onPostExecute(result);
		}	
	}
}
