/*
 * Shows the video list of one meeting, whose id arrives in the "meetingid" intent extra, and plays
 * a chosen video in an outside player. onCreate binds videoInfolist to a VideolistAdapter and
 * starts LoadVideoTask for page 1. Later pages come from LoadMoreData, which the list's load-more
 * callback starts, and pageNO is the page counter both of them share. Each task parses rows on its
 * background thread into its own list and hands them over only in onPostExecute on the UI thread.
 * A failed first load closes the screen, while a failed later load only steps pageNO back.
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
import android.widget.Toast;

import com.sellelia.ehui.adapters.VideolistAdapter;
import com.sellelia.ehui.beans.VideoInfo;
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

public class SceneDemandActivity extends BaseActivity {
	/**
	 * 视频列表
	 */
	private MyListView mVideolist;
	/**
	 * 视频适配器
	 */
	private VideolistAdapter mVideolistAdapter = null;
	/**
	 * 视频信息列表
	 */
	private ArrayList<VideoInfo> videoInfolist = new ArrayList<VideoInfo>();
	/**
	 * 会议ID
	 */
	private String meetid = null;
	/**
	 * 视频详情URL
	 */
	private String videoInfoURL = null;
	/**
	 * Page to request next: it starts at 1, goes up on each load-more and goes back down when one
	 * fails.
	 */
	private int pageNO=1;
	/**
	 * Rows per page, sent as maxresult with every request.
	 */
	private int pageCount=10; 
	/**
	 * Held so that onDestroy can cancel the first-page load.
	 */
	private LoadVideoTask mLoadVideoTask;
	private LoadMoreData loadMoreData=null;
	/**
	 * 标题
	 */
	private TextView mTv_topbar;
	/**
	 * Made visible only when the server answers result 0 to the first load.
	 */
	private ImageView no_content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_demand);
		
		initView();
		// Read after the views are set up and before the task starts, since doInBackground sends
		// meetid with the request.
		meetid = getIntent().getStringExtra("meetingid");
		mVideolistAdapter = new VideolistAdapter(videoInfolist, this);
		mVideolist.setAdapter(mVideolistAdapter);
		if(mLoadVideoTask!=null){
			mLoadVideoTask.cancel(true);
		}
		mLoadVideoTask = new LoadVideoTask(pageNO);		
		mLoadVideoTask.execute();
	}
	private void initView() {
		mTv_topbar=(TextView) findViewById(R.id.pub_topbar_title);
		mTv_topbar.setText("现场点播");
		no_content=(ImageView) findViewById(R.id.no_content_video);
		mVideolist = (MyListView) findViewById(R.id.videoInfo_ListView);
		/**
		 * 视频列表点击监听
		 */
		mVideolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// A network type of 0 is treated as no network, and the tap then only shows a
				// toast.
				int networkType = Utils.network_Identification(SceneDemandActivity.this);
				if (networkType == 0) {
					Toast.makeText(SceneDemandActivity.this, "当前无网络信号",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(videoInfolist.get(position).getVideourl()+".3gp"), "video/*");
					startActivity(intent);
				}
			}
		});
		/**
		 * 列表更多监听
		 */
		mVideolist.setOnLoadMoreListener(new MyListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The page number goes up before the request and is stepped back if it fails, so
				// the next load-more asks for the same page again. A running load-more is
				// cancelled, which keeps its onPostExecute from adding rows.
				pageNO=pageNO+1;
				if (loadMoreData!=null) {
					loadMoreData.cancel(true);
				}
				loadMoreData=new LoadMoreData(pageNO);
				loadMoreData.execute();
			}
		});
	}
	/**
	 * 获取视频列表线程
	 */
	private class LoadVideoTask extends AsyncTask<Void, Void, Void> {
		private String responseResult = "";
		private int resultCode = -1;
		/**
		 * The page is fixed when the task is built, so later changes to pageNO do not alter this
		 * request.
		 */
		private int requestPage;
		/**
		 * Rows are collected off the UI thread and reach videoInfolist only in onPostExecute, so
		 * the adapter's list is never changed from the background thread.
		 */
		private ArrayList<VideoInfo> loaded = new ArrayList<VideoInfo>();

		public LoadVideoTask(int requestPage) {
			this.requestPage = requestPage;
		}
		@Override
		protected void onPreExecute() {
			// Shows the BaseActivity progress indicator, which onPostExecute dismisses on every
			// outcome.
			showProgress();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Utils.getBaseURL() + "findMeetVideoListByMid";
			List<NameValuePair> nvp = new ArrayList<NameValuePair>();
			nvp.add(new BasicNameValuePair("meetid", meetid));
			nvp.add(new BasicNameValuePair("currentpage", String.valueOf(requestPage)));
			nvp.add(new BasicNameValuePair("maxresult", String.valueOf(pageCount)));
			responseResult = Utils.getData(url, nvp);
			if (!TextUtils.isEmpty(responseResult)) {
				try {
					JSONObject object = new JSONObject(responseResult);
					// A missing key in any item throws JSONException and sets -1, and none of
					// the items reach videoInfolist.
					resultCode = object.getInt("result");
					if (resultCode == 1) {
						JSONArray array = object.getJSONArray("videolist");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							VideoInfo videoInfo = new VideoInfo();
							videoInfo.setTitle(jsonObject.getString("title"));
							videoInfo.setContnt(jsonObject.getString("summary"));
							videoInfo.setGuest(jsonObject.getString("speaker"));
							videoInfo.setTime(jsonObject.getString("publishtime"));
							videoInfo.setVideourl(jsonObject.getString("videourl"));
							String videoimageURL = "http://image.mediahost.example" 
									+ jsonObject.getString("picture");
							videoInfo.setPicture(videoimageURL);
							// Overwritten for each item, so after the loop it holds the last
							// item's video URL.
							videoInfoURL = jsonObject.getString("videourl");
							loaded.add(videoInfo);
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
			dismissProgress();
			// 1 merges the rows and shows them. 0 shows the empty-content image and closes the
			// screen. Any other value, including -1 from an empty or unparsable response, shows a
			// busy toast and closes the screen.
			switch (resultCode) {
			case 1:
				videoInfolist.addAll(loaded);
				mVideolistAdapter.notifyDataSetChanged();
				mVideolist.onLoadMoreComplete();
				break;
			case 0:
				no_content.setVisibility(View.VISIBLE);
				mVideolist.onLoadMoreComplete();
				Toast.makeText(SceneDemandActivity.this, "网络正忙,请稍候再试", Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				Toast.makeText(SceneDemandActivity.this, "网络正忙,请稍候再试", Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
			super.onPostExecute(result);
		}

	}
	/**
	 * 更多视频列表线程
	 */
	private class LoadMoreData extends AsyncTask<Void, Void, Void>{
		private String responseResult = "";
		private int resultCode = -1;
		private int requestPage;
		/**
		 * Rows of this page only. They are passed to the adapter's loadMoreData rather than added
		 * to videoInfolist here.
		 */
		private ArrayList<VideoInfo> list1=new ArrayList<VideoInfo>();
		public LoadMoreData(int requestPage){
			this.requestPage = requestPage;
		}
		/**
		 * Sends the same request and does the same parsing as LoadVideoTask, but with no progress
		 * indicator.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			String url = Utils.getBaseURL() + "findMeetVideoListByMid";
			List<NameValuePair> nvp = new ArrayList<NameValuePair>();
			nvp.add(new BasicNameValuePair("meetid", meetid));
			nvp.add(new BasicNameValuePair("currentpage", String.valueOf(requestPage)));
			nvp.add(new BasicNameValuePair("maxresult", String.valueOf(pageCount)));
			responseResult = Utils.getData(url, nvp);
			if (!TextUtils.isEmpty(responseResult)) {
				try {
					JSONObject object = new JSONObject(responseResult);
					resultCode = object.getInt("result");
					if (resultCode == 1) {
						JSONArray array = object.getJSONArray("videolist");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							VideoInfo videoInfo = new VideoInfo();
							videoInfo.setTitle(jsonObject.getString("title"));
							videoInfo.setContnt(jsonObject.getString("summary"));
							videoInfo.setGuest(jsonObject.getString("speaker"));
							videoInfo.setTime(jsonObject.getString("publishtime"));
							videoInfo.setVideourl(jsonObject.getString("videourl"));
							videoInfo.setPicture("http://image.mediahost.example" + jsonObject.getString("picture"));
							videoInfoURL = jsonObject.getString("videourl");
							list1.add(videoInfo);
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
			switch (resultCode) {
			case 1:
				// An empty page adds nothing, and pageNO stays advanced.
				if(list1.size()>0){
					mVideolistAdapter.loadMoreData(list1);
				}
				break;
			default:
				// Any result other than 1, including 0, steps the page back. A failed request for
				// page 3 leaves pageNO at 2, so the next load-more asks for 3 again.
				pageNO = requestPage - 1;
				break;
			}
			// Called on every outcome so the list can fire load-more again.
			mVideolist.onLoadMoreComplete();
			super.onPostExecute(result);
		}
	}
	/**
	 * Closes the screen. It takes a View so it can serve as a click handler.
	 */
	public void backEvent(View view) {
		finish();
	}
	@Override
	protected void onDestroy() {
		if(mLoadVideoTask!=null){
			mLoadVideoTask.cancel(true);
			mLoadVideoTask=null;
		}
		if(loadMoreData!=null){
			loadMoreData.cancel(true);
			loadMoreData=null;
		}
		if(videoInfolist!=null){
			// Drops the rows held in the list that the adapter was built on.
			videoInfolist.clear();
		}
		super.onDestroy();
	}
}
