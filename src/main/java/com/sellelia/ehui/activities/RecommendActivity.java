/*
 * Shows a pull-down list of users recommended to the signed-in user; tapping a row opens
 * OtherDataActivity for that user. onRefresh, reached from onResume and loadData, checks the
 * network and starts LoadContactsTask for page 1 from "findUsersByUid". onMore starts
 * LoadMoreData, which fetches later pages from "searchAllUserList" and appends them. Both tasks
 * parse JSON in the background into their own list and update list, the adapter and the
 * PullDownView only in onPostExecute. pageNO, isSuccess and the static isHaveMoreData are shared
 * by the tasks and the listener methods, and they decide whether reloads and further pages are
 * requested.
 */
package com.sellelia.ehui.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.sellelia.ehui.adapters.AddFriendsAdapter;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.PickerMethod;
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
 * 关注页面
 *
 */
public class RecommendActivity extends BaseActivity implements PickerMethod, PullDownView.OnPullDownListener{
	private ListView friends_ListView = null;
	private int pageNO = 1;							//刷新列表页
	private int pageCount = 10;						//每页数据条数
	private List<UserAndMeInfo> list = new ArrayList<UserAndMeInfo>();
	private LoadContactsTask loadContactsTasks = null;
	private AddFriendsAdapter addFriendsAdapter = null;
	/**
	 * Static, so every instance of this activity shares it. Each refresh sets it back to true, and
	 * an empty or failed load clears it, after which onMore only closes the footer.
	 */
	private static boolean isHaveMoreData = true;
	private LoadMoreData loadMoreData = null;
	private PullDownView mPullDownView = null;
	/**
	 * Only a successful first page sets this to true. onResume reloads while it is false, so
	 * coming back from a user page after a good load does not fetch again.
	 */
	private boolean isSuccess = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommendfriend);
		initUI();
		
		friends_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The adapter index is one less than the clicked list position, so position 1
				// opens the first user in list.
				UserAndMeInfo info = addFriendsAdapter.getItem(position-1);
				Intent intent = new Intent();
				intent.putExtra("userid", info.getUserID());
				intent.setClass(RecommendActivity.this, OtherDataActivity.class);
				RecommendActivity.this.startActivity(intent);
				mPullDownView.RefreshComplete();
			}
		});
	}
	
	private void initUI() {
		mPullDownView = (PullDownView) this.findViewById(R.id.find_Friends_ListView);
		mPullDownView.setOnPullDownListener(this);
		friends_ListView = mPullDownView.getListView();
		
		// list is the adapter's data; the tasks change this same instance and then notify the
		// adapter.
		addFriendsAdapter = new AddFriendsAdapter(list, this, 0);
		friends_ListView.setAdapter(addFriendsAdapter);	
	
		// The header and footer stay hidden until LoadContactsTask finishes and shows them.
		mPullDownView.enableAutoFetchMore(true, 1);
		mPullDownView.setHideFooter();
		mPullDownView.setHideHeader();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A flag of 0 is treated as no network, the same test that onRefresh uses.
		int flag = Utils.network_Identification(this);//判断当前网络的类型
		if (flag != 0 && !isSuccess) {
			onRefresh();
		}
	}
	
	@Override
	protected void onDestroy() {
		// The tasks are cancelled so a late onPostExecute cannot update the cleared list or the
		// views.
		list.clear();
		if (null != loadContactsTasks) {
			loadContactsTasks.cancel(true);
			loadContactsTasks = null;
		}
		if (null != loadMoreData) {
			loadMoreData.cancel(true);
			loadMoreData = null;
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onRefresh() {
		int flag = Utils.network_Identification(this);
		// Without a network only a toast is shown; running tasks and pageNO are left as they are.
		if (0 == flag) {
			Toast.makeText(RecommendActivity.this, "当前无网络信号", Toast.LENGTH_SHORT)
			.show();
		} else {
			if (null != loadContactsTasks) {
				loadContactsTasks.cancel(true);
				loadContactsTasks = null;
			}
			if (null != loadMoreData) {
				loadMoreData.cancel(true);
				loadMoreData = null;
				// Ends the footer loading state that the cancelled task would have ended.
				mPullDownView.notifyDidMore();
			}
			pageNO = 1;
			loadContactsTasks = new LoadContactsTask(pageNO);
			loadContactsTasks.execute();
		}
	}

	@Override
	public void onMore() {
		if (isHaveMoreData) {
			// pageNO moves on only when the previous page is settled. An unfinished task is
			// cancelled and its page is asked for again, so cancelling never skips a page.
			// Example: while page 2 is still loading, pageNO stays 2 and a new task requests page
			// 2.
			if (null == loadMoreData || loadMoreData.getStatus() == AsyncTask.Status.FINISHED) {
				pageNO++;
			}
			if (null != loadMoreData) {
				// cancel has no effect on a finished task, so this stops only a task that is still
				// running.
				loadMoreData.cancel(true);
			}
			loadMoreData = new LoadMoreData(pageNO);
			loadMoreData.execute();
		} else {
			mPullDownView.notifyDidMore();
		}
	}

	/**
	 * 发现推荐通讯录异步任务
	 *
	 */
	private class LoadContactsTask extends AsyncTask<Void, Void, Void> {
		private String responseResult = "";
		private int resultCode = -1;
		private List<UserAndMeInfo> list1 = new ArrayList<UserAndMeInfo>();
		private int requestPage;
		
		public LoadContactsTask(int requestPage) {
			this.requestPage = requestPage;
		}

		@Override
		protected void onPreExecute() {
			mPullDownView.RefreshStart();
			// A new first page may have more rows behind it, so load-more is enabled again.
			isHaveMoreData = true;
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			String basicURL = Utils.getBaseURL() +  "findUsersByUid";
			
			List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
			valuePairs.add(new BasicNameValuePair("uid", GlobalVariable.userID));
			valuePairs.add(new BasicNameValuePair("filtertype", "recommend"));
			valuePairs.add(new BasicNameValuePair("currentpage", String.valueOf(requestPage)));
			valuePairs.add(new BasicNameValuePair("maxresult", String.valueOf(pageCount)));
			
			this.responseResult = Utils.getData(basicURL, valuePairs);
			if (!TextUtils.isEmpty(responseResult)) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(responseResult);
					this.resultCode = jsonObject.getInt("result");
					if (1 ==resultCode) {
						JSONArray arrays = jsonObject.getJSONArray("userlist");
						for (int i=0; i<arrays.length(); i++) {
							JSONObject jsonObject2 = arrays.getJSONObject(i);						
										
							UserAndMeInfo info = new UserAndMeInfo();
							// The image host is put in front of the path even when headimage is
							// empty or "null".
							String headImageurl = "http://image.example"+jsonObject2.getString("headimage");
							info.setHeadURL(headImageurl);
							info.setUserID(jsonObject2.getString("id"));
							info.setUserName(jsonObject2.getString("username"));
							info.setSexType(jsonObject2.getInt("gender"));
							
							list1.add(info);
						}
					} else {
						// Any parsed result other than 1 becomes 0, which onPostExecute treats as
						// no data rather than as a network error.
						resultCode = 0;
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
			mPullDownView.setShowFooter();
			mPullDownView.setShowHeader();
			mPullDownView.RefreshComplete();
			
			switch(resultCode) {
			case 0:
				isSuccess = false;
				isHaveMoreData = false;
				mPullDownView.setHideFooter();
				Toast.makeText(RecommendActivity.this, "当前没有数据", Toast.LENGTH_LONG).show();
				break;
			case 1:
				isSuccess = true;
				if (list1.size() > 0) {
					list.clear();
					list.addAll(list1);
					list1.clear();
					
					friends_ListView.setVisibility(ListView.VISIBLE);
					addFriendsAdapter.notifyDataSetChanged();
				} 
				// The literal 10 matches pageCount: fewer rows than one full page means no next
				// page, so the footer is hidden. Example: 7 rows hide it, 10 keep it. The check
				// uses list, so after an empty reply it counts the earlier rows that were kept.
				if (list.size() < 10) {
					mPullDownView.setHideFooter();
				}
				break;
			// -1 comes from an empty reply or bad JSON.
			default:
				isHaveMoreData = false;
				isSuccess = false;
				Toast.makeText(RecommendActivity.this, "网络正忙,请稍候再试", Toast.LENGTH_SHORT).show();
				break;
			}
			
			super.onPostExecute(result);
		}
		
	}

	/**
	 * PickerMethod callback; whatever args and type are passed, it only reloads the first page.
	 */
	@Override
	public void loadData(int args,int type) {
		onRefresh();
	}
	
	/**
	 * 加载更多数据
	 * @category LoadMoreData
	 */
	private class LoadMoreData extends AsyncTask<Void, Void, Void> {
		private String responseResult = "";
		private int resultCode = -1;
		private List<UserAndMeInfo> list1 = new ArrayList<UserAndMeInfo>();
		private int requestPage;
		
		public LoadMoreData(int requestPage) {
			this.requestPage = requestPage;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Later pages use a different endpoint and send the user as "id" rather than "uid".
			String basicURL = Utils.getBaseURL() + "searchAllUserList";

			List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
			valuePairs.add(new BasicNameValuePair("id", GlobalVariable.userID));
			valuePairs.add(new BasicNameValuePair("currentpage", String.valueOf(requestPage)));
			valuePairs.add(new BasicNameValuePair("maxresult", String.valueOf(pageCount)));
			valuePairs.add(new BasicNameValuePair("filtertype", "recommend"));
			
			responseResult = Utils.getData(basicURL, valuePairs);
			if (!TextUtils.isEmpty(responseResult)) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(responseResult);
					resultCode = jsonObject.getInt("result");
					if (1 == resultCode) {
						JSONArray arrays = jsonObject.getJSONArray("userlist");
						for (int i=0; i<arrays.length(); i++) {
							JSONObject jsonObject2 = arrays.getJSONObject(i);									
										
							UserAndMeInfo info = new UserAndMeInfo();
							String headImageurl = "http://image.example"+jsonObject2.getString("headimage");
							info.setHeadURL(headImageurl);
							info.setUserID(jsonObject2.getString("id"));
							info.setUserName(jsonObject2.getString("username"));
							info.setSexType(jsonObject2.getInt("gender"));
							
							list1.add(info);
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
			// Ends the footer loading state for every outcome.
			mPullDownView.notifyDidMore();

			if (resultCode == 1) {// 获取数据成功
				// A successful page with no rows appends nothing and leaves isHaveMoreData true,
				// so onMore keeps asking for later pages.
				list.addAll(list1);
				list1.clear();
				list1 = null;
				addFriendsAdapter.notifyDataSetChanged();
			} else if (0 == resultCode) {
				// Result 0 means there is nothing more to load; pageNO stays advanced and onMore
				// then only closes the footer.
				isHaveMoreData = false;
				list1.clear();
				list1 = null;
			} else {
				// Rolls back so the next onMore retries: if page 3 fails, pageNO becomes 2, and
				// the next call, seeing a finished task, raises it to 3 again. Any result other
				// than 0 or 1 lands here.
				pageNO = requestPage - 1;
				Toast.makeText(RecommendActivity.this, "网络正忙,请稍候再试", Toast.LENGTH_SHORT).show();
			}
			
			
		}
	}
}
