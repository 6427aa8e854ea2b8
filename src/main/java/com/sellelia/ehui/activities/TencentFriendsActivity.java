/*
 * Shows a friend list in a PullDownView that fills one page at a time. onResume calls onRefresh
 * while a network is present and no load has yet succeeded. onRefresh cancels both tasks and
 * starts LoadContactsTask for page 1, which replaces the list. onMore advances pageNO and starts
 * LoadMoreData, which appends only entries not already listed. isHaveMoreData gates onMore and is
 * cleared when a page comes back empty. Both tasks share tencentList and weiboAdapter and notify
 * the adapter after each change.
 */
package com.sellelia.ehui.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.sellelia.ehui.adapters.WeiboAdapter;
import com.sellelia.ehui.beans.SystemSetting;
import com.sellelia.ehui.beans.TencentBean;
import com.sellelia.ehui.utils.EhuiHttpClient;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.PullDownView;
import com.sellelia.ehui_education.R;

import java.util.ArrayList;
import java.util.List;

public class TencentFriendsActivity extends BaseActivity implements PullDownView.OnPullDownListener {

	/**
	 * Static, so the flag is shared by every instance of this activity; each refresh sets it back
	 * to true in onPreExecute.
	 */
	private static boolean		isHaveMoreData		= true;										// 是否还有更多数据可加载

	private ArrayList<TencentBean>			tencentList;
	private int									pageNO				= 1;
	/**
	 * The page size sent with every request.
	 */
	private int									pageCount			= 200;


	private ListView							mMyListView;
	private LoadContactsTask					loadContactsTasks	= null;										// 网络请求获取联系人数据

	private WeiboAdapter							weiboAdapter		= null;										// List适配器

	private LoadMoreData						loadMoreData		= null;										// 加载更多数据
	/**
	 * Set once the first page returns entries; after that, onResume no longer triggers a refresh.
	 */
	private boolean								isSuccess			= false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tencentList = new ArrayList<TencentBean>();
		setContentView(R.layout.tencentfriend);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		int isOk = Utils.network_Identification(this);
		// A result of 0 from network_Identification means no network, as onRefresh also treats it.
		if (isOk != 0 && !isSuccess) {
			onRefresh();
		}

	}

	private PullDownView	mPullDownView	= null;

	public void init() {
		mPullDownView = (PullDownView) findViewById(R.id.find_Friends_ListView);
		mPullDownView.setOnPullDownListener(this);
		mMyListView = mPullDownView.getListView();
		weiboAdapter = new WeiboAdapter(tencentList,this);
		mMyListView.setAdapter(weiboAdapter);
		mPullDownView.enableAutoFetchMore(true, 1);
		// Header and footer stay hidden until the first load completes, and
		// LoadContactsTask.onPostExecute shows them.
		mPullDownView.setHideFooter();
		mPullDownView.setHideHeader();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelled AsyncTasks skip onPostExecute, so neither task touches the list after it is
		// nulled here.
		if (tencentList != null) {
			tencentList.clear();
			tencentList = null;
		}
		if (loadContactsTasks != null) {
			loadContactsTasks.cancel(true);
			loadContactsTasks = null;
		}
		if (loadMoreData != null) {
			loadMoreData.cancel(true);
			loadMoreData = null;
		}
	}

	/**
	 * Page number and size are copied at construction, so later changes to the activity's pageNO
	 * do not affect a running request.
	 */
	private class LoadContactsTask extends AsyncTask<Void, Void, ArrayList<TencentBean>> {
		List<TencentBean>	tencentTempList	= null;
		private int				pageNO;
		private int				pageCount;

		public LoadContactsTask(int pageNO, int pageCount) {
			this.pageNO = pageNO;
			this.pageCount = pageCount;
		}

		@Override
		protected void onPreExecute() {
			mPullDownView.RefreshStart();
			isHaveMoreData = true;
			super.onPreExecute();
		}

		@Override
		protected ArrayList<TencentBean> doInBackground(Void... arg0) {
			tencentTempList = EhuiHttpClient.getTencentList(pageCount, pageNO, SystemSetting.mAccessToken, "YOUR_TENCENT_APP_ID", SystemSetting.mOpenId);
			return (ArrayList<TencentBean>) tencentTempList;
		}

		@Override
		protected void onPostExecute(ArrayList<TencentBean> result) {
			mPullDownView.setShowFooter();
			mPullDownView.setShowHeader();
			mPullDownView.RefreshComplete();
			// A non-empty page replaces the whole list. An empty page marks that there is no more
			// data and leaves the old list on screen.
			if (tencentTempList.size() > 0) {
				isSuccess = true;
				tencentList.clear();
				tencentList.addAll(tencentTempList);
				tencentTempList.clear();
				tencentTempList = null;
				weiboAdapter.notifyDataSetChanged();
			} else if (tencentTempList.size() == 0) {
				isHaveMoreData = false;
				Toast.makeText(TencentFriendsActivity.this, "当前没有数据", Toast.LENGTH_LONG).show();
			} else {
				isHaveMoreData = false;
				isSuccess = false;
				Toast.makeText(TencentFriendsActivity.this, "网络正忙,请稍候再试", Toast.LENGTH_LONG).show();
				mPullDownView.setHideHeader();
			}
		}
	}

	private class LoadMoreData extends AsyncTask<Void, Void, Void> {
		List<TencentBean>	tencentTempList	= null;
		private int				pageNO;
		private int				pageCount;

		public LoadMoreData(int pageNO, int pageCount) {
			this.pageNO = pageNO;
			this.pageCount = pageCount;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			tencentTempList = EhuiHttpClient.getTencentList(pageCount, pageNO, SystemSetting.mAccessToken, "YOUR_TENCENT_APP_ID", SystemSetting.mOpenId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// notifyDidMore runs first, so the view leaves its load-more state whatever the
			// result.
			mPullDownView.notifyDidMore();
			if (tencentTempList.size() > 0) {
				// 只追加列表中尚未存在的数据
				for (TencentBean contact : tencentTempList) {
					// contains relies on TencentBean.equals. For example, if page 2 repeats two
					// entries of page 1, only the rest are appended.
					if (!tencentList.contains(contact)) {
						tencentList.add(contact);
					}
				}
				tencentTempList.clear();
				tencentTempList = null;
				weiboAdapter.notifyDataSetChanged();
			} else if (tencentTempList.size() == 0) {
				isHaveMoreData = false;
				tencentTempList.clear();
				tencentTempList = null;
			} else {
				Toast.makeText(TencentFriendsActivity.this, "网络正忙,请稍候再试", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onRefresh() {
		int isOk = Utils.network_Identification(this);
		if (isOk == 0) {
			Toast.makeText(this, "当前无网络信号", Toast.LENGTH_SHORT).show();
		} else {
			// The refresh runs only when SystemSetting.isBindqq is true; otherwise nothing
			// happens. Both tasks are cancelled first, so a late result cannot overwrite the new
			// first page, and notifyDidMore ends an interrupted load-more.
			if (SystemSetting.isBindqq) {
				if (loadContactsTasks != null) {
					loadContactsTasks.cancel(true);
					loadContactsTasks = null;
				}
				if (loadMoreData != null) {
					loadMoreData.cancel(true);
					loadMoreData = null;
					mPullDownView.notifyDidMore();
				}
				// Starts again from the first page.
				pageNO = 1;
				loadContactsTasks = new LoadContactsTask(pageNO, pageCount);
				loadContactsTasks.execute();
			}
		}
	}

	@Override
	public void onMore() {
		// pageNO is advanced before the request, so the first onMore after a refresh asks for page
		// 2. Once isHaveMoreData is false, no request is made and the footer is just released.
		if (isHaveMoreData) {

			// 获取更多数据
			pageNO++;
			if (loadMoreData != null) {
				loadMoreData.cancel(true);
				loadMoreData = null;
			}
			loadMoreData = new LoadMoreData(pageNO, pageCount);
			loadMoreData.execute();

		} else {
			mPullDownView.notifyDidMore();
		}
	}


}
