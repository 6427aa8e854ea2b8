/*
 * Loads the accounts followed by the bound Sina Weibo user into a PullDownView list, one page at a
 * time. onResume calls onRefresh until a refresh has succeeded. onRefresh cancels both tasks,
 * resets mcursor to 0, and starts LoadContactsTask, which replaces sinaList with the first page.
 * PullDownView's onMore callback starts LoadMoreData at mcursor + 1. That task appends only beans
 * not already in sinaList and advances mcursor only when the page is non-empty. Both tasks update
 * the static isHaveMoreData flag, and while it is false onMore makes no request.
 */
package com.sellelia.ehui.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.Toast;

import com.sellelia.ehui.adapters.SinaWeiboAdapter;
import com.sellelia.ehui.beans.PickerMethod;
import com.sellelia.ehui.beans.SystemSetting;
import com.sellelia.ehui.beans.WeiboBean;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.PullDownView;
import com.sellelia.ehui_education.R;
import com.ellatro.sina.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SinaFriendActivity extends BaseActivity implements PickerMethod,
		PullDownView.OnPullDownListener {

	/**
	 * A successful load-more advances this value. onRefresh resets it to 0.
	 */
	private int mcursor = 0;
	private ListView mMyListView;

	/**
	 * Because it is static, every instance shares it and it survives this activity.
	 * LoadContactsTask.onPreExecute sets it back to true at each refresh.
	 */
	private static boolean isHaveMoreData = true;

	// 一页显多少条数据
	private int pageCount = 100;

	// 新浪好有集合;
	private ArrayList<WeiboBean> sinaList = new ArrayList<WeiboBean>();
	// 异步获取新浪好有列表
	private LoadContactsTask loadContactsTasks = null;
	// 新浪好友适配器
	private SinaWeiboAdapter weiboAdapter = null;
	
	private LoadMoreData loadMoreData = null;
	// 是否刷新取数据是否有异常，如果没有 不让更新
	private boolean isSuccess = false;

	private PullDownView mPullDownView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sinafriend);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		int networkType = Utils.network_Identification(this);
		// A refresh runs on resume only when network_Identification is nonzero and no refresh has
		// yet filled the list. An empty first page does not change isSuccess.
		if (networkType != 0 && !isSuccess) {
			onRefresh();
		}
	}

	public void init() {
		mPullDownView = (PullDownView) findViewById(R.id.find_Friends_ListView);
		mPullDownView.setOnPullDownListener(this);
		mMyListView = mPullDownView.getListView();
		weiboAdapter = new SinaWeiboAdapter(sinaList, this);
		mMyListView.setAdapter(weiboAdapter);
		mPullDownView.enableAutoFetchMore(true, 1);
		// The header and footer stay hidden until the first LoadContactsTask finishes, and its
		// onPostExecute shows them both.
		mPullDownView.setHideFooter();
		mPullDownView.setHideHeader();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sinaList != null) {
			sinaList.clear();
			sinaList = null;
		}
		// Cancelled tasks skip onPostExecute, so neither task touches sinaList after it is set to
		// null above.
		if (loadContactsTasks != null) {
			loadContactsTasks.cancel(true);
			loadContactsTasks = null;
		}

		if (loadMoreData != null) {
			loadMoreData.cancel(true);
			loadMoreData = null;
		}
	}

	@Override
	public void onRefresh() {
		int networkType = Utils.network_Identification(this);
		if (networkType == 0) {
			Toast.makeText(this, "当前无网络信号", Toast.LENGTH_SHORT).show();
		} else {
			// Without a bound Sina account, a refresh does nothing and shows no message.
			if (SystemSetting.isBindSina) {
				if (loadContactsTasks != null) {
					loadContactsTasks.cancel(true);
					loadContactsTasks = null;
				}
				if (loadMoreData != null) {
					loadMoreData.cancel(true);
					loadMoreData = null;
					// The cancelled LoadMoreData never reaches its own notifyDidMore call, so it
					// is made here instead.
					mPullDownView.notifyDidMore();
				}
				mcursor = 0;
				loadContactsTasks = new LoadContactsTask(mcursor, pageCount);
				loadContactsTasks.execute();
			}
		}
	}

	@Override
	public void onMore() {
		if(isHaveMoreData){
		if(loadMoreData != null){
			loadMoreData.cancel(true);
		}
		// Any earlier load-more is cancelled, so only the newest page is applied. For example,
		// after a refresh mcursor is 0, so cursor 1 is requested; a non-empty result sets mcursor
		// to 1 and the next call asks for 2.
		loadMoreData = new LoadMoreData(mcursor + 1, pageCount);
		loadMoreData.execute();
		}else{
			mPullDownView.notifyDidMore();
		}

	}

	@Override
	public void loadData(int args, int type) {
		// Both arguments are ignored, and the call always performs a full refresh.
		onRefresh();
	}

	private class LoadContactsTask extends
			AsyncTask<Void, Void, ArrayList<WeiboBean>> {
		private int mcursor;
		private int pageCount = 10;
		List<WeiboBean> batch = null;

		public LoadContactsTask(int mcursor, int pageCount) {
			this.mcursor = mcursor;
			this.pageCount = pageCount;
		}

		@Override
		protected void onPreExecute() {
			mPullDownView.RefreshStart();
			// Resetting the flag before fetching lets paging resume after an earlier empty page.
			isHaveMoreData = true;
			super.onPreExecute();
		}

		@Override
		protected ArrayList<WeiboBean> doInBackground(Void... params) {
			// The uid is read from stored data under "SINAUID" only when it is empty. LoadMoreData
			// relies on the value loaded here.
			if (TextUtils.isEmpty(sina_uid)) {
				sina_uid = Utils.readData(SinaFriendActivity.this,
						"SINAUID", 1);
			}
			try {
				// Either caught exception leaves batch null, and onPostExecute treats that as a
				// failure.
				batch = Utility.getAttentionList(accessToken,
						pageCount, mcursor, sina_uid);
			} catch (NullPointerException e){
				
			}catch (JSONException e) {
				e.printStackTrace();
			}

			return (ArrayList<WeiboBean>) batch;

		}

		@Override
		protected void onPostExecute(ArrayList<WeiboBean> sinalist) {
			super.onPostExecute(sinalist);
			mPullDownView.setShowFooter();
			mPullDownView.setShowHeader();
			mPullDownView.RefreshComplete();
			// onPostExecute reads the batch field rather than its parameter. A non-empty page
			// replaces sinaList; an empty page keeps the old rows and stops paging; null stops
			// paging, clears isSuccess and hides the header.
			if (batch != null && batch.size() > 0) {
				isSuccess = true;
				sinaList.clear(); // 清空集合
				sinaList.addAll(batch); // 重新抓取当前所有数据的数据
				// addAll has already copied the references into sinaList, so clearing batch leaves
				// the displayed rows intact.
				batch.clear();
				batch = null;
				weiboAdapter.notifyDataSetChanged();
			} else if (batch != null && batch.size() == 0) {
				isHaveMoreData = false;
				Toast.makeText(SinaFriendActivity.this, "当前没有数据",
						Toast.LENGTH_LONG).show();
			} else {
				isHaveMoreData = false;
				isSuccess = false;
				Toast.makeText(SinaFriendActivity.this, "网络正忙,请稍候再试",
						Toast.LENGTH_LONG).show();
				mPullDownView.setHideHeader();
			}

		}

	}

	private class LoadMoreData extends AsyncTask<Void, Void, Void> {
		List<WeiboBean> batch = null;

		private int mcursor;
		private int pageCount;

		public LoadMoreData(int mcursor, int pageCount) {
			this.mcursor = mcursor;
			this.pageCount = pageCount;
		}
		


		@Override
		protected Void doInBackground(Void... params) {

			try {
				batch = Utility.getAttentionList(accessToken,
						pageCount, mcursor, sina_uid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// contains relies on WeiboBean.equals.
			if (batch != null) {
				for (WeiboBean bean : batch) {
					if (!sinaList.contains(bean)) {
						sinaList.add(bean);
					}
				}
			}
			// This runs for every outcome, so the pull-down view is told the load-more has
			// finished even on failure.
			mPullDownView.notifyDidMore();

			// A null batch leaves isHaveMoreData as it was, so the next onMore asks for the
			// same cursor again.
			if (batch != null && batch.size() > 0) {
				// This is the only place the activity cursor advances; it copies back the cursor
				// this task requested.
				SinaFriendActivity.this.mcursor = this.mcursor;
				weiboAdapter.notifyDataSetChanged();
				batch.clear();
				batch = null;
			} else if (batch != null && batch.size() == 0) {
				isHaveMoreData = false;
				batch.clear();
				batch = null;
			} else {
				Toast.makeText(SinaFriendActivity.this, "网络正忙,请稍候再试",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
