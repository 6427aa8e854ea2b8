/*
 * Shows one of two paged contact lists for the user given by the "userid" extra: the users they
 * follow (flag 1) or their followers (flag 2). A tapped row opens OtherDataActivity. The two top
 * buttons call showList, which cancels any running load, goes back to page 1 and starts
 * LoadDataTask. Reaching the end of the list starts LoadMoreDataTask for the next page. Both tasks
 * call requestPage on a background thread with the flag and page they were built with, then hand
 * the parsed rows to the adapter on the UI thread. pageNO is the only page cursor, and both
 * onLoadMore and LoadMoreDataTask change it.
 */
package com.sellelia.ehui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.sellelia.ehui.adapters.UserAndMeInfoAdapter;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.UserAndMeInfo;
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
 * 联系人：用户的关注和粉丝列表（"userid" 为要查看的用户）
 */
public class MyEhuiContactsActivity extends Activity {
	/** 关注 */
	private static final int FLAG_FOLLOW = 1;
	/** 粉丝 */
	private static final int FLAG_FANS = 2;

	private String userid = "";
	private Button intersted_btn, fans_btn;
	private MyListView contacts_ListView;
	/**
	 * Which list is shown: FLAG_FOLLOW or FLAG_FANS, sent as "flag".
	 */
	private int flag = FLAG_FOLLOW;
	/**
	 * The last page asked for, 1-based as sent in "currentpage". showList resets it to 1, each
	 * load-more raises it first, and a load-more that brings nothing steps it back.
	 */
	private int pageNO = 1;
	/**
	 * Page size, sent as "maxresult".
	 */
	private int pageCount = 10;
	/**
	 * Given to the adapter once at creation; after that, rows are added and cleared through the
	 * adapter's clearData and loadMoreData, not here.
	 */
	private List<UserAndMeInfo> list = new ArrayList<UserAndMeInfo>();
	private UserAndMeInfoAdapter userAndMeInfoAdapter = null;
	private LoadDataTask loadDataTask = null;
	private LoadMoreDataTask loadMoreDataTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_contacts_interface);
		// Read once; requestPage sends this value with every request.
		userid = getIntent().getStringExtra("userid");
		initUI();
		// The adapter must exist before showList runs, because LoadDataTask.onPreExecute clears
		// it.
		userAndMeInfoAdapter = new UserAndMeInfoAdapter(list, this, 0);
		contacts_ListView.setAdapter(userAndMeInfoAdapter);
		// Opens on the followed list, which also sends the first request.
		showList(FLAG_FOLLOW);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) makes onCancelled run instead of onPostExecute, so a late result is not put
		// into the list.
		if (loadDataTask != null) {
			loadDataTask.cancel(true);
		}
		if (loadMoreDataTask != null) {
			loadMoreDataTask.cancel(true);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		intersted_btn = (Button) findViewById(R.id.intersted_btn);
		fans_btn = (Button) findViewById(R.id.fans_btn);
		contacts_ListView = (MyListView) findViewById(R.id.contacts_ListView);
		intersted_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showList(FLAG_FOLLOW);
			}
		});
		fans_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showList(FLAG_FANS);
			}
		});
		contacts_ListView.setOnLoadMoreListener(new MyListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The page moves forward before the request. If that page comes back empty,
				// LoadMoreDataTask steps pageNO back; at page 3 a load-more asks for 4, and an
				// empty answer sets pageNO to 3, so the next load-more asks for 4 again.
				pageNO++;
				if (loadMoreDataTask != null) {
					// Only one load-more runs at a time; an older one is cancelled, and its
					// onCancelled still ends the list's loading state.
					loadMoreDataTask.cancel(true);
				}
				// Takes the current flag, so the page comes from the list now shown.
				loadMoreDataTask = new LoadMoreDataTask(flag, pageNO);
				loadMoreDataTask.execute();
			}
		});
		contacts_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// MyListView has no header, so the position is the adapter index.
				UserAndMeInfo userAndMeInfo = userAndMeInfoAdapter.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("userid", userAndMeInfo.getUserID());
				intent.setClass(MyEhuiContactsActivity.this, OtherDataActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 切换关注/粉丝，并重新加载第一页
	 */
	private void showList(int newFlag) {
		// Set first, because the button images and the new task both read it.
		flag = newFlag;
		// The "_down" image marks the selected tab; the other button gets the plain image.
		if (flag == FLAG_FOLLOW) {
			intersted_btn.setBackgroundResource(R.drawable.img_top_left_down);
			fans_btn.setBackgroundResource(R.drawable.img_top_right);
		} else {
			intersted_btn.setBackgroundResource(R.drawable.img_top_left);
			fans_btn.setBackgroundResource(R.drawable.img_top_right_down);
		}
		// A running load of the other list must not fill this one.
		if (loadDataTask != null) {
			loadDataTask.cancel(true);
		}
		if (loadMoreDataTask != null) {
			loadMoreDataTask.cancel(true);
		}
		// Reset so a later load-more carries on with page 2 of the new list.
		pageNO = 1;
		loadDataTask = new LoadDataTask(flag, pageNO);
		loadDataTask.execute();
	}

	public void backEvent(View view) {
		finish();
	}

	/**
	 * 请求 ucenter/userRelationshipList 的一页，结果放入 out
	 * 
	 * @return result，请求或解析失败为 -1
	 */
	private int requestPage(int requestFlag, int requestPage, List<UserAndMeInfo> out) {
		// Called only from the tasks' doInBackground, so the request in Utils.getData runs off the
		// UI thread.
		String baseURL = Utils.getBaseURL() + "ucenter/userRelationshipList";
		List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		requestParams.add(new BasicNameValuePair("userid", userid));
		requestParams.add(new BasicNameValuePair("flag", String.valueOf(requestFlag)));
		requestParams.add(new BasicNameValuePair("currentpage", String.valueOf(requestPage)));
		requestParams.add(new BasicNameValuePair("maxresult", String.valueOf(pageCount)));
		requestParams.add(new BasicNameValuePair("authKey", GlobalVariable.macLimit));
		String responseResult = Utils.getData(baseURL, requestParams);
		// Stays -1 when the response is empty; otherwise it holds the server's "result", where 1
		// means rows follow and LoadDataTask reads 0 as no contacts.
		int resultCode = -1;
		if (!TextUtils.isEmpty(responseResult)) {
			try {
				JSONObject jsonObject = new JSONObject(responseResult);
				resultCode = jsonObject.getInt("result");
				// Rows are parsed only for result 1; any other code leaves out empty.
				if (resultCode == 1) {
					JSONArray array = jsonObject.getJSONArray("userlist");
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						UserAndMeInfo userAndMeInfo = new UserAndMeInfo();
						userAndMeInfo.setPosition(object.getString("position"));
						// The "headimage" field is a path added to a fixed host prefix.
						String headimageURL = "http://image.meeting.example" + object.getString("headimage");
						userAndMeInfo.setHeadURL(headimageURL);
						userAndMeInfo.setUserID(object.getString("id"));
						userAndMeInfo.setUserName(object.getString("username"));
						userAndMeInfo.setSexType(object.getInt("gender"));
						userAndMeInfo.setCorporation(object.getString("companyname"));
						out.add(userAndMeInfo);
					}
				}
			} catch (JSONException e) {
				// One bad field fails the whole page: rows parsed before it are dropped, so a
				// caller never gets -1 together with a partial page.
				resultCode = -1;
				out.clear();
				e.printStackTrace();
			}
		}
		return resultCode;
	}

	/**
	 * 加载第一页，替换当前列表
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog save_pDialog;
		/**
		 * Each task fills its own list, so the rows of a cancelled task never reach the adapter.
		 */
		private List<UserAndMeInfo> page = new ArrayList<UserAndMeInfo>();
		private int resultCode = -1;
		private int requestFlag;
		private int requestPage;

		public LoadDataTask(int requestFlag, int requestPage) {
			this.requestFlag = requestFlag;
			this.requestPage = requestPage;
		}

		@Override
		protected void onPreExecute() {
			// Old rows are cleared before the request, so the list is empty while the dialog shows
			// and stays empty if the load fails.
			userAndMeInfoAdapter.clearData();
			save_pDialog = new ProgressDialog(MyEhuiContactsActivity.this);
			save_pDialog.setMessage(getResources().getString(R.string.loading_text));
			save_pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			resultCode = requestPage(requestFlag, requestPage, page);
			return null;
		}

		@Override
		protected void onCancelled() {
			// Needed because onPostExecute does not run after cancel; without it, switching tabs
			// would leave the old task's dialog on screen.
			save_pDialog.dismiss();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			save_pDialog.dismiss();
			// Result 0, or result 1 with an empty "userlist", shows "no contacts"; -1 or any other
			// code shows the network-busy toast.
			switch (resultCode) {
			case 0:
				Toast.makeText(MyEhuiContactsActivity.this, "没有联系人", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				if (page.size() > 0) {
					userAndMeInfoAdapter.loadMoreData(page);
				} else {
					Toast.makeText(MyEhuiContactsActivity.this, "没有联系人", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				Toast.makeText(MyEhuiContactsActivity.this, "网络正忙,请稍候再试...", Toast.LENGTH_SHORT).show();
				break;
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 加载更多数据
	 */
	private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {
		private List<UserAndMeInfo> page = new ArrayList<UserAndMeInfo>();
		private int resultCode = -1;
		private int requestFlag;
		private int requestPage;

		public LoadMoreDataTask(int requestFlag, int requestPage) {
			this.requestFlag = requestFlag;
			this.requestPage = requestPage;
		}

		@Override
		protected Void doInBackground(Void... params) {
			resultCode = requestPage(requestFlag, requestPage, page);
			return null;
		}

		@Override
		protected void onCancelled() {
			// A cancelled load-more still reports completion to MyListView, because its
			// onPostExecute will not run.
			contacts_ListView.onLoadMoreComplete();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			// A good page is appended, and earlier pages stay.
			if (resultCode == 1 && page.size() > 0) {
				userAndMeInfoAdapter.loadMoreData(page);
			} else {
				// Nothing new: the next load-more asks for this page again.
				pageNO = requestPage - 1;
			}
			// Completion is reported in every outcome.
			contacts_ListView.onLoadMoreComplete();
			super.onPostExecute(result);
		}
	}
}
