/*
 * Shows a paged list of RenRen entries in a PullDownView, fetched only while
 * SystemSetting.isBindRenren is set. onRefresh cancels both tasks, resets cursor to 1 and runs
 * LoadContactsTask, which replaces the list contents. onMore increments cursor and runs
 * LoadMoreData, which appends to the list. Both tasks call EhuiHttpClient.getRenRenList on a
 * background thread, then update renrenList and notify the adapter on the main thread. An empty
 * page clears isHaveMoreData, which stops further onMore fetches until the next refresh.
 */
package com.sellelia.ehui.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.sellelia.ehui.adapters.RenRenWeiboAdapter;
import com.sellelia.ehui.beans.RenRenBean;
import com.sellelia.ehui.beans.SystemSetting;
import com.sellelia.ehui.utils.EhuiHttpClient;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.PullDownView;
import com.sellelia.ehui_education.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络好友列表
 *
 */
public class RenRenFriendActivity extends BaseActivity  implements PullDownView.OnPullDownListener {
	private RenRenWeiboAdapter weiboAdapter;

	/**
	 * Static, so its value outlives this activity; a new instance sees what the last one left
	 * until LoadContactsTask.onPreExecute sets it true again.
	 */
	private static  boolean isHaveMoreData=true;
	
	/**
	 * Page number starting at 1. A refresh sets it back to 1, and onMore increments it
	 * before requesting the next page.
	 */
	private int cursor=1;
	/**
	 * Page size given to both tasks; it always replaces LoadContactsTask's default of 10 through
	 * the constructor.
	 */
	private int pageCount=15;

	/**
	 * The same list is handed to the adapter, so tasks change it on the main thread and then call
	 * notifyDataSetChanged; onDestroy sets it to null.
	 */
	private ArrayList<RenRenBean> renrenList = new ArrayList<RenRenBean>();

	private ListView mMyListView;

	private LoadContactsTask loadContactsTasks = null;
	private LoadMoreData loadMoreData=null;

	private boolean isSuccess = false;

	private PullDownView mPullDownView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tencentfriend);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		int networkType=Utils.network_Identification(this);
		// 0 表示无网络
		if(networkType!=0&&!isSuccess){
			onRefresh();
		}
	}
	
	public void init() {
		mPullDownView = (PullDownView) findViewById(R.id.find_Friends_ListView);
		mPullDownView.setOnPullDownListener(this);
		mMyListView = mPullDownView.getListView();
		weiboAdapter = new RenRenWeiboAdapter(renrenList, this);
		mMyListView.setAdapter(weiboAdapter);

		// 设置允许自动加载数据
		mPullDownView.enableAutoFetchMore(true, 1);
		// 隐藏底部控件
		mPullDownView.setHideFooter();
		mPullDownView.setHideHeader();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(renrenList!=null){
			renrenList.clear();
			renrenList=null;
		}
		if(loadContactsTasks!=null){
			loadContactsTasks.cancel(true);
			loadContactsTasks=null;
		}
		if(loadMoreData!=null){
			loadMoreData.cancel(true);
			loadMoreData=null;
		}
	}

	@Override
	public void onRefresh() {
		//检查当前网络状态
		int networkType=Utils.network_Identification(this);
		if(networkType==0){
			Toast.makeText(this, "当前无网络信号", Toast.LENGTH_SHORT).show();
		}else{
			if (SystemSetting.isBindRenren) {
				if(loadContactsTasks!=null){
					loadContactsTasks.cancel(true);
					loadContactsTasks=null;
				}
				// A cancelled load-more never reaches its onPostExecute, so notifyDidMore is
				// called here to end the footer's loading state.
				if(loadMoreData!=null){
					loadMoreData.cancel(true);
					loadMoreData=null;
					mPullDownView.notifyDidMore();
				}
				cursor=1;
				loadContactsTasks = new LoadContactsTask(cursor, pageCount);
				loadContactsTasks.execute();
			}
		}
	}

	@Override
	public void onMore() {
		if(isHaveMoreData){
			// Incremented before the request, so the first onMore after a refresh asks for page 2.
			cursor++;
			if(loadMoreData!=null){
				loadMoreData.cancel(true);
			}
			loadMoreData=new LoadMoreData(cursor,pageCount);
			loadMoreData.execute();
		}else{
			// No request is made; notifyDidMore only ends the footer's pending state.
			mPullDownView.notifyDidMore();
		}
	}

	private class LoadContactsTask extends AsyncTask<Void, Void, Void> {
		List<RenRenBean> renrenTempList = null;

		private int pageCount = 10;
		private int cursor;

		public LoadContactsTask(int cursor,int pageCount) {
			this.cursor = cursor;
			this.pageCount = pageCount;
		}

		@Override
		protected void onPreExecute() {
			mPullDownView.RefreshStart();
			// Reset at every refresh so paging works again after an earlier empty page.
			isHaveMoreData=true;
			super.onPreExecute();
		}


		@Override
		protected Void doInBackground(Void... params) {
			renrenTempList = EhuiHttpClient.getRenRenList(renren,pageCount,cursor);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// init hid the header and footer; they appear after the first refresh finishes,
			// whatever its result.
			mPullDownView.setShowFooter();
			mPullDownView.setShowHeader();
			mPullDownView.RefreshComplete();
			// Rows replace the current list rather than being appended. An empty page stops paging
			// and leaves isSuccess false, so the next onResume tries again.
			if (renrenTempList.size() > 0) {
				isSuccess = true;
				renrenList.clear();
				renrenList.addAll(renrenTempList);
				renrenTempList.clear();
				renrenTempList=null;
				weiboAdapter.notifyDataSetChanged();
			}else if(renrenTempList.size() == 0){
				isHaveMoreData=false;
				Toast.makeText(RenRenFriendActivity.this, "当前没有数据", Toast.LENGTH_LONG).show();
			}else{
				isHaveMoreData=false;
				isSuccess = false;
				Toast.makeText(RenRenFriendActivity.this, "网络正忙,请稍候再试", Toast.LENGTH_LONG).show();
				mPullDownView.setHideHeader();
			}
		}
	}

	private class LoadMoreData extends AsyncTask<Void, Void, Void> {
		List<RenRenBean> renrenTempList = null;

		private int cursor;
		private int pageCount;


		public LoadMoreData(int cursor,int pageCount) {
			this.cursor = cursor;
			this.pageCount = pageCount;
		}


		@Override
		protected Void doInBackground(Void... params) {
			renrenTempList = EhuiHttpClient.getRenRenList(renren,pageCount,cursor);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs first in every case so the footer always leaves its loading state.
			mPullDownView.notifyDidMore();
			if (renrenTempList.size() > 0) {
				renrenList.addAll(renrenTempList);
				weiboAdapter.notifyDataSetChanged();
				renrenTempList.clear();
				renrenTempList=null;
			}else if(renrenTempList.size() == 0){
				// An empty page ends paging; onMore then only calls notifyDidMore until onRefresh
				// resets the flag.
				isHaveMoreData=false;
				renrenTempList.clear();
				renrenTempList=null;
			}else{
				Toast.makeText(RenRenFriendActivity.this, "网络正忙,请稍候再试", Toast.LENGTH_SHORT).show();
			}
		}
	}


}
