/*
 * Shows a paged list of users from the "searchAllUserList" request in one of three modes kept in
 * index: recommended, "samemeet", or keyword search. LoadContactsTask empties the shared list and
 * loads page 1 behind a progress dialog. LoadMoreData appends the next page when MyListView
 * reports a load-more scroll. The mode buttons, the search box and load-more all drive these two
 * tasks through the shared index, pageNO and keyword fields. onResume sends the user to login when
 * GlobalVariable.userID is empty.
 */
package com.sellelia.ehui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class EhuiFindfriendActivity extends BaseActivity {
	/**
	 * Mode sent to the tasks as their type: 0 recommend, 1 samemeet, 2 keyword search.
	 */
	private int index = 0;
	/**
	 * Last page requested; it is advanced before a load-more and rolled back if that load fails.
	 */
	private int pageNO = 1;
	/**
	 * Page size, sent to the server as maxresult.
	 */
	private int pageCount = 10;
	/**
	 * Backing list handed to the adapter; LoadContactsTask clears it and refills it on the UI
	 * thread.
	 */
	private List<UserAndMeInfo> list = new ArrayList<UserAndMeInfo>();

	private LoadContactsTask loadContactsTasks = null;

	private UserAndMeInfoAdapter userAndMeInfoAdapter = null;

	private LoadMoreData loadMoreData = null;

	private String keyword = "";
	private int topbarHeight = 0;
	private EditText search_friend_EditText;

	private View topBar;
	private MyListView friends_ListView;
	private ImageView no_content;
	private Button tuijian_btn;
	private Button xianchang_btn;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_findfriend_interface);
		initUI();
		userAndMeInfoAdapter = new UserAndMeInfoAdapter(list, this, 0);
		friends_ListView.setAdapter(userAndMeInfoAdapter);
		friends_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				UserAndMeInfo userAndMeInfo = userAndMeInfoAdapter
						.getItem(arg2);
				Intent intent = new Intent();
				intent.putExtra("userid", userAndMeInfo.getUserID());
				intent.setClass(EhuiFindfriendActivity.this,
						OtherDataActivity.class);
				startActivity(intent);
			}
		});
		if (loadContactsTasks != null) {
			loadContactsTasks.cancel(true);
		}
		// First load on entry: page 1 in mode 0, that is, recommended users.
		loadContactsTasks = new LoadContactsTask(pageNO, index);
		loadContactsTasks.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Measures the top bar with unconstrained specs so its natural height is known before
		// layout; getStuteViewHeight() is then added.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		topBar.measure(w, h);
		topbarHeight = topBar.getMeasuredHeight();
		topbarHeight = topbarHeight + this.getStuteViewHeight();
		// With no logged-in user id it opens login, asks Tab3Activity.tab3Activity to close its
		// page and finishes; the load started in onCreate may still be running.
		if (GlobalVariable.userID == null || GlobalVariable.userID.length() < 1) {
			Intent intent = new Intent();
			intent.setClass(EhuiFindfriendActivity.this,
					EhuiUserLoginActivity.class);
			EhuiFindfriendActivity.this.startActivity(intent);
			Tab3Activity.tab3Activity.closePage();
			EhuiFindfriendActivity.this.finish();
		}
	}

	private void initUI() {
		search_friend_EditText = (EditText) findViewById(R.id.search_friend_EditText);
		friends_ListView = (MyListView) findViewById(R.id.find_Friends_ListView);
		topBar = findViewById(R.id.topbar_layout);
		no_content = (ImageView) findViewById(R.id.no_content_prompt);
		tuijian_btn = (Button) findViewById(R.id.tuijian_btn);
		xianchang_btn = (Button) findViewById(R.id.xianchang_btn);
		friends_ListView
				.setOnLoadMoreListener(new MyListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						// Example: with pageNO 2 this requests page 3; if that request fails,
						// LoadMoreData sets pageNO back to 2 so the next scroll asks for page 3
						// again.
						pageNO = pageNO + 1;
						// Only the newest load-more runs, so two pages cannot be appended out of
						// order.
						if (loadMoreData != null) {
							loadMoreData.cancel(true);
						}
						loadMoreData = new LoadMoreData(pageNO, index);
						loadMoreData.execute();
					}
				});

		tuijian_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tuijian_btn
						.setBackgroundResource(R.drawable.img_top_left_down);
				xianchang_btn.setBackgroundResource(R.drawable.img_top_right);
				// Switching mode restarts at page 1; LoadContactsTask empties the list before
				// loading.
				index = 0;
				pageNO = 1;
				if (loadContactsTasks != null) {
					loadContactsTasks.cancel(true);
				}
				loadContactsTasks = new LoadContactsTask(pageNO, index);
				loadContactsTasks.execute();
			}
		});
		xianchang_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				xianchang_btn
						.setBackgroundResource(R.drawable.img_top_right_down);
				tuijian_btn.setBackgroundResource(R.drawable.img_top_left);
				index = 1;
				pageNO = 1;
				if (loadContactsTasks != null) {
					loadContactsTasks.cancel(true);
				}
				loadContactsTasks = new LoadContactsTask(pageNO, index);
				loadContactsTasks.execute();
			}
		});
	}

	public void backEvent(View v) {
		this.finish();
	}

	public void searchEvent(View v) {
		Utils.hiddenInput(EhuiFindfriendActivity.this, v);
		// Trimmed, so whitespace-only input starts no search.
		keyword = search_friend_EditText.getText().toString().trim();
		if (keyword != null && keyword.length() > 0) {
			// The keyword stays in the field, and both tasks read it while they run, so later
			// load-more pages use the latest search text.
			index = 2;
			pageNO = 1;
			if (loadContactsTasks != null) {
				loadContactsTasks.cancel(true);
			}
			loadContactsTasks = new LoadContactsTask(pageNO, index);
			loadContactsTasks.execute();
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed here because cancelling the task stops onPostExecute from
		// running, which would otherwise dismiss it.
		if (loadContactsTasks != null) {
			loadContactsTasks.cancel(true);
			if (loadContactsTasks.save_pDialog != null) {
				loadContactsTasks.save_pDialog.dismiss();
			}
		}
		if (loadMoreData != null) {
			loadMoreData.cancel(true);
		}
		list.clear();
		super.onDestroy();
	}
	

	/**
	 * Replaces the list contents with page requestPage of the given mode and shows a progress
	 * dialog while loading.
	 */
	private class LoadContactsTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog save_pDialog;
		private String responseResult = "";
		private int resultCode = -1;
		private int requestPage;
		private int type = 0;
		/**
		 * Filled off the UI thread and merged into the shared list only in onPostExecute, so the
		 * adapter's data changes only on the UI thread.
		 */
		private List<UserAndMeInfo> loaded = new ArrayList<UserAndMeInfo>();

		public LoadContactsTask(int requestPage, int type) {
			this.requestPage = requestPage;
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			save_pDialog = new ProgressDialog(EhuiFindfriendActivity.this);
			save_pDialog.setMessage(EhuiFindfriendActivity.this.getResources()
					.getString(R.string.loading_text));
			save_pDialog.show();
			// Cancels a pending load-more so a page from the old mode cannot append to the fresh
			// list, and resets the list view's loading state.
			if (loadMoreData != null) {
				loadMoreData.cancel(true);
				friends_ListView.onLoadMoreComplete();
			}
			// The list and the adapter are emptied before the request, so the screen is blank
			// while loading.
			list.clear();
			userAndMeInfoAdapter.clearData();
			userAndMeInfoAdapter.notifyDataSetChanged();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Utils.getBaseURL() + "searchAllUserList";
			List<NameValuePair> request = new ArrayList<NameValuePair>();
			request.add(new BasicNameValuePair("id", GlobalVariable.userID));
			// Mode 2 sends the keyword only when it is non-empty and sends no filtertype; mode 3
			// sends neither.
			switch (type) {
			case 0:
				request.add(new BasicNameValuePair("filtertype", "recommend"));
				break;
			case 1:
				request.add(new BasicNameValuePair("filtertype", "samemeet"));
				break;
			case 2:
				if (!(keyword == null || keyword.length() < 1)) {
					request.add(new BasicNameValuePair("keyword", keyword));
				}
				break;
			case 3:
				break;
			default:
				request.add(new BasicNameValuePair("filtertype", "recommend"));
				break;
			}

			request.add(new BasicNameValuePair("currentpage", String
					.valueOf(requestPage)));
			request.add(new BasicNameValuePair("maxresult", String
					.valueOf(pageCount)));
			// An empty response sets resultCode to -1.
			responseResult = Utils.getData(url, request);
			if (!TextUtils.isEmpty(responseResult)) {
				try {
					JSONObject json = new JSONObject(responseResult);
					resultCode = json.getInt("result");
					// Only result 1 is parsed; any other value stays in resultCode, and
					// onPostExecute shows the empty-state image for 0.
					if (resultCode == 1) {
						JSONArray jsonArray = json.getJSONArray("userlist");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject in = jsonArray.getJSONObject(i);
							UserAndMeInfo entity = new UserAndMeInfo();
							entity.setPosition(in.getString("position"));
							String head = in.getString("headimage");
							// The server's headimage path is prefixed with the image host to form
							// a full URL.
							head = "http://image.appserver.example" + head;
							entity.setHeadURL(head);
							entity.setUserID(in.getString("id"));
							entity.setUserName(in.getString("username"));
							entity.setUserToContact(in.getInt("flag"));
							entity.setLoginTime(in.getString("lastlogin"));
							entity.setSexType(in.getInt("gender"));
							entity.setCorporation(in.getString("companyname"));
							loaded.add(entity);
						}
						return null;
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
			if (resultCode == 1) {
				list.addAll(loaded);
			}
			switch (resultCode) {
			case 1:
				// A successful reply with an empty userlist shows the empty-state image instead.
				if (list.size() > 0) {
					no_content.setVisibility(View.GONE);
					friends_ListView.setVisibility(View.VISIBLE);
					userAndMeInfoAdapter.notifyDataSetChanged();
				} else {
					no_content.setVisibility(View.VISIBLE);
				}
				break;
			case 0:
				no_content.setVisibility(View.VISIBLE);
				break;
			default:
				// Any other code, including -1 from an empty reply or a parse failure, shows a
				// busy-network toast.
				Toast.makeText(EhuiFindfriendActivity.this, "网络正忙,请稍候再试",
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Appends page requestPage of the given mode to the adapter; no dialog is shown.
	 */
	private class LoadMoreData extends AsyncTask<Void, Void, Void> {
		private String responseResult = "";
		private int resultCode = -1;
		private int requestPage;
		private List<UserAndMeInfo> list1 = new ArrayList<UserAndMeInfo>();
		private int type = 0;

		public LoadMoreData(int requestPage, int type) {
			this.requestPage = requestPage;
			this.type = type;
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Utils.getBaseURL() + "searchAllUserList";
			List<NameValuePair> request = new ArrayList<NameValuePair>();
			request.add(new BasicNameValuePair("id", GlobalVariable.userID));
			request.add(new BasicNameValuePair("currentpage", String
					.valueOf(requestPage)));
			request.add(new BasicNameValuePair("maxresult", String
					.valueOf(pageCount)));
			// Unlike LoadContactsTask, mode 2 always sends the keyword, and any mode other than 1
			// or 2 falls back to recommend.
			switch (type) {
			case 1:
				request.add(new BasicNameValuePair("filtertype", "samemeet"));
				break;
			case 2:
				request.add(new BasicNameValuePair("keyword", keyword));
				break;
			default:
				request.add(new BasicNameValuePair("filtertype", "recommend"));
				break;
			}
			responseResult = Utils.getData(url, request);
			if (!TextUtils.isEmpty(responseResult)) {
				try {
					JSONObject json = new JSONObject(responseResult);
					resultCode = json.getInt("result");
					if (resultCode == 1) {
						JSONArray jsonArray = json.getJSONArray("userlist");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject in = jsonArray.getJSONObject(i);
							UserAndMeInfo entity = new UserAndMeInfo();
							entity.setPosition(in.getString("position"));
							String head = in.getString("headimage");
							head = "http://image.appserver.example" + head;
							entity.setHeadURL(head);
							entity.setUserID(in.getString("id"));
							entity.setUserName(in.getString("username"));
							entity.setUserToContact(in.getInt("flag"));
							entity.setLoginTime(in.getString("lastlogin"));
							entity.setSexType(in.getInt("gender"));
							entity.setCorporation(in.getString("companyname"));
							list1.add(entity);
						}
						return null;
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
				// The page is handed to the adapter only when the list already has entries;
				// otherwise it is dropped.
				if (list.size() > 0) {
					userAndMeInfoAdapter.loadMoreData(list1);
				}
				break;
			default:
				// Rolls back only if no newer page was requested meanwhile. Example: a failed page
				// 3 with pageNO still 3 sets pageNO to 2.
				if (pageNO == requestPage) {
					pageNO = requestPage - 1;
				}
				break;
			}
			// Always signals completion so the list view can trigger another load-more, whether
			// the page loaded or not.
			friends_ListView.onLoadMoreComplete();
			super.onPostExecute(result);
		}
	}
}
