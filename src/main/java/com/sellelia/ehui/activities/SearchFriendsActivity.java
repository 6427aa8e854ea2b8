/*
 * Lets the user search other users by keyword and opens the profile of a tapped result. Nothing
 * loads at start. searchEvent reads the keyword, resets to page 1 with request type 2 and runs
 * LoadContactsTask, which clears the shown list and fetches the first page. Scrolling to the end
 * runs LoadMoreData for pageNO+1, with the current index as type, and its rows are appended
 * through the adapter. pageNO, index and keyword are activity state read by both tasks, and the
 * keyword is read from their background threads.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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
 * 朋友搜索页面
 * 
 */
public class SearchFriendsActivity extends Activity {
	private ImageView no_content_prompt;
	/**
	 * Last trimmed search text. Both tasks send it as the keyword parameter for type 2.
	 */
	private String keyword = "";
	// 0 -->推荐联系人
	// 1 -->同一个会议的联系人
	// 2 -->是否通过搜索,不等于0的说明,是搜索结果功能操作.

	// 同一个会议的联系人,此界面没有用到。

	private int index = 0;
	/**
	 * Page of the current result set. Each search resets it to 1 and each load-more raises it.
	 */
	private int pageNO = 1;
	private int pageCount = 10;
	/**
	 * 名字输入框
	 */
	private EditText search_friend_EditText;
	/**
	 * 顶部标题
	 */
	private TextView pub_topbar_title;
	/**
	 * 朋友列表加载更多
	 */
	private MyListView friends_ListView;
	/**
	 * 存放数据
	 */
	private List<UserAndMeInfo> list = new ArrayList<UserAndMeInfo>();
	/**
	 * 朋友列表适配器
	 */
	private UserAndMeInfoAdapter userAndMeInfoAdapter = null;
	/**
	 * 根据条件，获取用户数据
	 */
	private LoadContactsTask loadContactsTasks = null;
	/**
	 * Kept so that a new search or load-more can cancel the running one.
	 */
	private LoadMoreData loadMoreData=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchfriends);
		init();
		// The adapter is built on list, which LoadContactsTask clears and refills.
		userAndMeInfoAdapter = new UserAndMeInfoAdapter(list,
				SearchFriendsActivity.this, 0);
		friends_ListView.setAdapter(userAndMeInfoAdapter);
		pub_topbar_title.setText(getResources().getString(R.string.find_friend));
		friends_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				// The tapped row's user id is passed to OtherDataActivity as the "userid" extra.
				UserAndMeInfo userAndMeInfo = userAndMeInfoAdapter.getItem(arg2);				
				Intent intent=new Intent();
				intent.putExtra("userid", userAndMeInfo.getUserID());
				intent.setClass(SearchFriendsActivity.this,
						OtherDataActivity.class);
				startActivity(intent);
			}
		});
	}

	public void init() {
		search_friend_EditText = (EditText) findViewById(R.id.search_friend_EditText);
		friends_ListView = (MyListView) findViewById(R.id.find_Friends_ListView);
		friends_ListView.onLoadMoreComplete();
		no_content_prompt=(ImageView) findViewById(R.id.no_content_prompt);
		pub_topbar_title=(TextView) findViewById(R.id.pub_topbar_title);
		friends_ListView.setOnLoadMoreListener(new MyListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The page goes up before the request, and LoadMoreData steps it back if the
				// request fails.
				pageNO=pageNO+1;
				if (loadMoreData!=null) {
					loadMoreData.cancel(true);
				}
				// Before any search, index is still 0, so this asks for page 2 of recommended
				// users. After a search, index is 2 and this pages through the keyword results.
				loadMoreData=new LoadMoreData(pageNO,index);
				loadMoreData.execute();
			}
		});
	}

	/**
	 * Closes the screen. It takes a View so it can serve as a click handler.
	 */
	public void backEvent(View view) {
		finish();
	}

	public void searchEvent(View view) {
		// Hides the keyboard, then searches only if the trimmed text is not empty. Blank input
		// leaves the current list and page as they are.
		Utils.hiddenInput(this, view);
		keyword = search_friend_EditText.getText().toString().trim();
		if (keyword != null && keyword.length() > 0) {
			// Type 2 and page 1 make the following load-more requests page through this keyword.
			index = 2;
			pageNO = 1;
			if (loadContactsTasks != null) {
				loadContactsTasks.cancel(true);
			}
			if (loadMoreData != null) {
				// A cancelled load-more never reaches its onPostExecute, so the list's load-more
				// state is completed here instead.
				loadMoreData.cancel(true);
				friends_ListView.onLoadMoreComplete();
			}
			loadContactsTasks = new LoadContactsTask(pageNO, index);
			loadContactsTasks.execute();
		}
	}
	/**
	 * 获取用户数据线程
	 */
	private class LoadContactsTask extends AsyncTask<Void, Void, Void> {
		private String responseResult = "";
		private int resultCode = -1;
		private int requestPage;
		/**
		 * Request filter: 1 means same meeting, 2 means keyword, 3 sends no filter, and any other
		 * value asks for recommended users.
		 */
		private int type = 0;
		/**
		 * Created in onPreExecute and dismissed in onPostExecute on every result.
		 */
		private ProgressDialog save_pDialog;
		private List<UserAndMeInfo> loaded = new ArrayList<UserAndMeInfo>();

		public LoadContactsTask(int requestPage, int type) {
			this.requestPage = requestPage;
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			save_pDialog=new ProgressDialog(SearchFriendsActivity.this);
			save_pDialog.setMessage(getResources().getString(R.string.loading_text));
			save_pDialog.show();
			// The old results are cleared before the request is made, so they are gone even when
			// it fails.
			list.clear();
			userAndMeInfoAdapter.clearData();
			userAndMeInfoAdapter.notifyDataSetChanged();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Utils.getBaseURL() + "searchAllUserList";
			List<NameValuePair> nvp = new ArrayList<NameValuePair>();
			nvp.add(new BasicNameValuePair("id",
					GlobalVariable.userID));
			switch (type) {
			case 1:
				nvp.add(new BasicNameValuePair("filtertype", "samemeet"));
				break;
			case 2:// 指定搜索的联系人信息
				// No keyword parameter is sent when the keyword is empty.
				if (keyword != null && keyword.length() > 0) {
					nvp.add(new BasicNameValuePair("keyword", keyword));
				}
				break;
			// Sends neither filtertype nor keyword.
			case 3:

				break;
			default://默认推荐联系人。
				nvp.add(new BasicNameValuePair("filtertype", "recommend"));
				break;
			}
			nvp.add(new BasicNameValuePair("currentpage", String
					.valueOf(requestPage)));
			nvp.add(new BasicNameValuePair("maxresult", String
					.valueOf(pageCount)));
			responseResult = Utils.getData(url, nvp);
			if (!TextUtils.isEmpty(responseResult)) {
				try {
					JSONObject object = new JSONObject(responseResult);
					// Only result 1 leads to reading "userlist". Any other value leaves loaded
					// empty.
					resultCode = object.getInt("result");
					if (resultCode == 1) {
						JSONArray array = object.getJSONArray("userlist");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							UserAndMeInfo userAndMeInfo = new UserAndMeInfo();
							userAndMeInfo.setPosition(jsonObject
									.getString("position"));
							String headimageURL = "http://image.mediahost.example"
									+ jsonObject.getString("headimage");
							userAndMeInfo.setHeadURL(headimageURL);
							userAndMeInfo.setUserID(jsonObject.getString("id"));
							userAndMeInfo.setUserName(jsonObject
									.getString("username"));
							// flag and gender must be integers; a missing or non-numeric value
							// throws and turns the whole response into -1, and rows parsed before
							// it are not shown.
							userAndMeInfo.setUserToContact(jsonObject
									.getInt("flag"));
							userAndMeInfo.setLoginTime(jsonObject
									.getString("lastlogin"));
							userAndMeInfo
									.setSexType(jsonObject.getInt("gender"));
							userAndMeInfo.setCorporation(jsonObject
									.getString("companyname"));
							loaded.add(userAndMeInfo);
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
			save_pDialog.dismiss();
			// Rows are added on the UI thread only after success. A failure leaves the list as it
			// was cleared in onPreExecute.
			if (resultCode == 1) {
				list.addAll(loaded);
			}
			switch (resultCode) {
			case 1:
				// A success with zero rows shows the empty prompt, just as result 0 does.
				if(list.size()>0){
					userAndMeInfoAdapter.notifyDataSetChanged();
					no_content_prompt.setVisibility(View.GONE);
				}else{
					no_content_prompt.setVisibility(View.VISIBLE);
				}
				break;
			case 0:
				no_content_prompt.setVisibility(View.VISIBLE);
				break;
			default:
				// Covers -1 from an empty or unparsable response, and any other code.
				Toast.makeText(SearchFriendsActivity.this, "网络正忙,请稍候再试", Toast.LENGTH_SHORT).show();
				break;
			}
			super.onPostExecute(result);
		}

	}
	/**
	 * 获取更多用户数据线程
	 */
	private class LoadMoreData extends AsyncTask<Void, Void, Void>{
		private String responseResult = "";
		private int resultCode = -1;
		private int requestPage;
		/**
		 * Rows of this page only. They are handed to the adapter's loadMoreData and not added to
		 * list.
		 */
		private List<UserAndMeInfo> list1 = new ArrayList<UserAndMeInfo>();
		private int type = 0;

		public LoadMoreData(int requestPage, int type) {
			this.requestPage = requestPage;
			this.type = type;
		}		
		@Override
		protected Void doInBackground(Void... params) {
			String url = Utils.getBaseURL() + "searchAllUserList";
			List<NameValuePair> nvp = new ArrayList<NameValuePair>();
			nvp.add(new BasicNameValuePair("id", GlobalVariable.userID));
			nvp.add(new BasicNameValuePair("currentpage", String
					.valueOf(requestPage)));
			nvp.add(new BasicNameValuePair("maxresult", String
					.valueOf(pageCount)));
			// Uses the same filters as LoadContactsTask, except that type 3 has no case here and
			// gets the recommended filter. For type 2 the keyword is always sent.
			switch (type) {
			case 1:
				nvp.add(new BasicNameValuePair("filtertype", "samemeet"));
				break;
			case 2:
				nvp.add(new BasicNameValuePair("keyword", keyword));
				break;
			default:
				nvp.add(new BasicNameValuePair("filtertype", "recommend"));
				break;
			}
			responseResult = Utils.getData(url, nvp);
			if (!TextUtils.isEmpty(responseResult)) {
				try {
					JSONObject object = new JSONObject(responseResult);
					resultCode = object.getInt("result");
					if (resultCode == 1) {
						JSONArray array = object.getJSONArray("userlist");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							UserAndMeInfo userAndMeInfo = new UserAndMeInfo();
							userAndMeInfo.setPosition(jsonObject
									.getString("position"));
							String headimageURL="http://image.mediahost.example"+jsonObject
							.getString("headimage");		
							userAndMeInfo.setHeadURL(headimageURL);
							userAndMeInfo.setUserID(jsonObject.getString("id"));
							userAndMeInfo.setUserName(jsonObject
									.getString("username"));
							userAndMeInfo.setUserToContact(jsonObject
									.getInt("flag"));
							userAndMeInfo.setLoginTime(jsonObject
									.getString("lastlogin"));
							userAndMeInfo
									.setSexType(jsonObject.getInt("gender"));
							userAndMeInfo.setCorporation(jsonObject
									.getString("companyname"));
							list1.add(userAndMeInfo);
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
				// An empty page adds nothing and leaves pageNO advanced, so the next load-more
				// asks for the page after it.
				if(list1.size()>0){
					userAndMeInfoAdapter.loadMoreData(list1);
				}
				break;
			default:
				// Steps back only if nothing newer has moved pageNO. If a request for page 3 fails
				// while pageNO is still 3, pageNO becomes 2, so the next load-more asks for 3
				// again.
				if (pageNO == requestPage) {
					pageNO = requestPage - 1;
				}
				break;
			}
			// Runs on every result so the list can trigger load-more again.
			friends_ListView.onLoadMoreComplete();
			super.onPostExecute(result);
		}	
	}
}
