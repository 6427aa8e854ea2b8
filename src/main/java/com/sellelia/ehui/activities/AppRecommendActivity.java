/*
 * Shows a paged list of recommended apps fetched from the server's findRecommendApps endpoint.
 * onCreate starts a LoadDataTask for the first page. Scrolling to the bottom of MyListView starts
 * a LoadMoreData for the next page. Both tasks parse JSON on a worker thread and change the
 * adapter only in onPostExecute, on the UI thread. The list backing the adapter and the pageNO
 * counter are shared with both tasks. Tapping a row opens that app's linkurl, and onDestroy
 * cancels any task still running.
 */
package com.sellelia.ehui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelia.ehui.adapters.AppRecoAdapter;
import com.sellelia.ehui.beans.AppRecommendBean;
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
 * 应用推荐
 */
public class AppRecommendActivity extends BaseActivity {
	
	/**
	 * Backs the adapter and is handed to it by reference, so LoadDataTask appends to it directly
	 * and then notifies the adapter.
	 */
	private ArrayList<AppRecommendBean> list = new ArrayList<AppRecommendBean>();
	private LoadDataTask mLoadDataTask = null;
	private TextView mTv_topbar;
	private ImageView no_content;
	private AppRecoAdapter mAppRecoAdapter;
	private MyListView mAppRecolist;
	private LoadMoreData loadMoreData = null;
	
	/**
	 * The last page successfully loaded. Only LoadMoreData moves it forward; the first load leaves
	 * it at 1.
	 */
	private int pageNO = 1;
	/**
	 * Page size sent as maxresult on every request.
	 */
	private int pageCount = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.apprecommend);
       initView();
      
       mAppRecoAdapter = new AppRecoAdapter(list,AppRecommendActivity.this);
       mAppRecolist.setAdapter(mAppRecoAdapter);
       if (mLoadDataTask != null) {
  			mLoadDataTask.cancel(true);
       }
       mLoadDataTask = new LoadDataTask(pageNO);
       mLoadDataTask.execute();
	}
	
	private void  initView(){
		mTv_topbar = (TextView) findViewById(R.id.pub_topbar_title);
		mTv_topbar.setText("应用推荐");
		no_content = (ImageView) findViewById(R.id.no_content_video);
		mAppRecolist=(MyListView) findViewById(R.id.applist_ListView);
		mAppRecolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				AppRecommendBean appurl = mAppRecoAdapter.getItem(arg2);
				if(list !=null && list.size()>0){
					// ACTION_VIEW lets the system choose which installed app handles the link.
					Uri uri=Uri.parse(appurl.getLinkurl());
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
				 
			}
		});
		// 滑动到底部加载更多
		mAppRecolist.setOnLoadMoreListener(new MyListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Each load-more asks for the page after the last one loaded; the number goes up
				// only once that page arrives.
				// A cancelled AsyncTask does not run onPostExecute, so the superseded page's items
				// never reach the adapter.
				if (loadMoreData != null) {
					loadMoreData.cancel(true);
				}
				loadMoreData = new LoadMoreData(pageNO + 1);
				loadMoreData.execute();
			}
		});
	}

	private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Each task object keeps its own response and result code, so a cancelled task's values
		 * never mix with those of its replacement.
		 */
		private String responseResult = "";
		private int requestPage;
		private int resultCode = -1;
		/**
		 * Filled on the worker thread and merged into the shared list only in onPostExecute. If a
		 * later item throws, the items parsed before it stay here but are dropped because
		 * resultCode is -1.
		 */
		private ArrayList<AppRecommendBean> loaded = new ArrayList<AppRecommendBean>();

		/**
		 * The page is fixed when the task is created, so later changes to pageNO do not affect a
		 * request already in flight.
		 */
		public LoadDataTask(int requestPage) {
			this.requestPage = requestPage;
			
		}

		@Override
		protected void onPreExecute() {
			showProgress();
			
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Utils.getBaseURL() + "findRecommendApps";
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			requestParams.add(new BasicNameValuePair("clienttype", String.valueOf(1)));
			// For the first load these parameters give currentpage=1 and maxresult=10.
			requestParams.add(new BasicNameValuePair("currentpage", String.valueOf(requestPage)));
			requestParams.add(new BasicNameValuePair("maxresult", String.valueOf(pageCount)));
			// 获得返回结果
			responseResult = Utils.getData(url, requestParams);
			// An empty response, malformed JSON or a missing field leave resultCode at -1; result 0
			// means there are no apps.
			if (!TextUtils.isEmpty(responseResult)) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(responseResult);
					resultCode = jsonObject.getInt("result");
					if (resultCode == 1) {
						JSONArray jsonArray = jsonObject.getJSONArray("resultList");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObjectApp = jsonArray.getJSONObject(i);
							AppRecommendBean appRecom = new AppRecommendBean();
							appRecom.setAppid(jsonObjectApp.getString("appid"));
							appRecom.setAppname(jsonObjectApp.getString("title"));
							appRecom.setIntroduction(jsonObjectApp.getString("summary"));
							appRecom.setLinkurl(jsonObjectApp.getString("linkurl"));
							// The server sends appimg as a relative path, which is joined to a
							// fixed image host.
							String appimageURL = "http://image.appcatalog.example" + jsonObjectApp.getString("appimg");
							appRecom.setAppIcon(appimageURL);
							loaded.add(appRecom);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					resultCode = -1;
				}
			} else {
				resultCode = -1;
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			dismissProgress();
			// Code 1 refreshes the list and calls onLoadMoreComplete, code 0 shows the empty image;
			// every other outcome just hides the progress.
			switch (resultCode) {
			case 0:
				no_content.setVisibility(View.VISIBLE);
				break;
			case 1:
				list.addAll(loaded);
				mAppRecoAdapter.notifyDataSetChanged();
				mAppRecolist.onLoadMoreComplete();
				break;
			default:
				break;
			}
			super.onPostExecute(result);
		}
	}
	
	
	// 加载更多数据
	private class LoadMoreData extends AsyncTask<Void, Void, Void> {
		private String responseResult = "";
		private int requestPage;
		/**
		 * Holds only this page's items until onPostExecute hands them to the adapter.
		 */
		private ArrayList<AppRecommendBean> list1 = new ArrayList<AppRecommendBean>();
		private int resultCode = -1;

		public LoadMoreData(int requestPage) {
			this.requestPage = requestPage;
		}

		/**
		 * No onPreExecute is defined, so paging shows no progress dialog.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			String url = Utils.getBaseURL() + "findRecommendApps";
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			requestParams.add(new BasicNameValuePair("clienttype", String.valueOf(1)));
			requestParams.add(new BasicNameValuePair("currentpage", String.valueOf(requestPage)));
			requestParams.add(new BasicNameValuePair("maxresult", String.valueOf(pageCount)));
			
			// 获得返回结果
			responseResult = Utils.getData(url, requestParams);
			if (!TextUtils.isEmpty(responseResult)) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(responseResult);
					resultCode = jsonObject.getInt("result");
					if (resultCode == 1) {
						JSONArray jsonArray = jsonObject.getJSONArray("resultList");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObjectApp = jsonArray.getJSONObject(i);
							AppRecommendBean appRecom = new AppRecommendBean();
							appRecom.setAppid(jsonObjectApp.getString("appid"));
							appRecom.setAppname(jsonObjectApp.getString("title"));
							appRecom.setIntroduction(jsonObjectApp.getString("summary"));
							appRecom.setLinkurl(jsonObjectApp.getString("linkurl"));
							String appimageURL = "http://image.appcatalog.example" + jsonObjectApp.getString("appimg");
							appRecom.setAppIcon(appimageURL);
							list1.add(appRecom);
						}
					} else {
						// Any result other than 1, including 0, is treated as a failure, so pageNO
						// does not advance.
						resultCode = -1;
					}

				} catch (JSONException e) {
					e.printStackTrace();
					resultCode = -1;
				}
			} else {
				resultCode = -1;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			switch (resultCode) {
			case 1:
				// pageNO advances only on success. From page 3, a successful load moves pageNO to
				// 4; a failed one leaves it at 3, so the next scroll asks for page 4 again.
				pageNO = requestPage;
				// An empty resultList still advances pageNO but adds nothing to the adapter.
				if (list1.size() > 0) {
					mAppRecoAdapter.loadMoreData(list1);
				}
				break;
			default:
				break;
			}
			// Called on every outcome so the list's loading-more state always ends, even after a
			// failed request.
			mAppRecolist.onLoadMoreComplete();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * The View argument is not used; the method only closes the activity.
	 */
	public void backEvent (View view){
		finish();
	}
	
	@Override
	protected void onDestroy() {
        if (list != null) {
        	list.clear();
        }
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so neither task updates
        // the views after the activity is destroyed.
        if (mLoadDataTask != null) {
			mLoadDataTask.cancel(true);
			mLoadDataTask = null;
		}
        if (loadMoreData != null) {
			loadMoreData.cancel(true);
			loadMoreData = null;
		}
	   super.onDestroy();
	}
}
