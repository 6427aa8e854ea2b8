/*
 * Shows a paged list of users the current user might add, with tabs that switch between server
 * recommendations and Sina or QQ friend lists. The recommend path runs LoadContactsTask for page
 * 1, which clears the shared list, fetches searchAllUserList with the filter chosen by index, and
 * merges parsed users on the UI thread. Scrolling to the end runs LoadMoreData for the next pageNO
 * and appends through the adapter. The Sina and QQ tabs fetch on plain threads and swap in a new
 * adapter over their own rows, setting showingSocial so later pages are not appended to it.
 * currentTab is set on every tab click, so late results from an abandoned tab are dropped, and
 * recommend() builds a new adapter over list and restarts paging.
 */
package com.sellelia.ehui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.adapters.AddFriendsAdapter;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.SystemSetting;
import com.sellelia.ehui.beans.TencentBean;
import com.sellelia.ehui.beans.UserAndMeInfo;
import com.sellelia.ehui.beans.WeiboBean;
import com.sellelia.ehui.utils.EhuiHttpClient;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.MyListView;
import com.sellelia.ehui_education.R;
import com.ellatro.sina.Utility;
import com.ellatro.sina.Weibo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加好友
 * 
 */
public class AddFriendsActivity extends BaseActivity implements View.OnClickListener {
	private Button mBtn_topbar_right; // 顶部导航条的右边按钮
	private MyListView mMyListView; // 列表
	/**
	 * Image shown instead of rows when the first page returns result 0 or an empty userlist.
	 */
	private ImageView no_content;
	/**
	 * Filter type passed to the load tasks. 1 is same-meeting, 2 is keyword search, 3 is
	 * unfiltered, and anything else is recommended users.
	 */
	private int index = 0;
	private int pageNO = 1; // 当前页数 (默认为第一页)
	private int pageCount = 10; // 每页显示的数量 (默认为10个)
	/**
	 * Backing data for the recommend adapter; the tasks touch it only on the UI thread, in
	 * onPreExecute and onPostExecute.
	 */
	private List<UserAndMeInfo> list = new ArrayList<UserAndMeInfo>();// 获取回来的所有用户数据
	private List<WeiboBean> weiboList = new ArrayList<WeiboBean>();// 获取回来的所有数据 新浪微博好友数据
	private LoadContactsTask loadContactsTasks = null; // 加载联系人数据
	private AddFriendsAdapter addFriendsAdapter = null; // 联系人的适配器
	private LoadMoreData loadMoreData = null; // 加载更多数据
	/**
	 * Read by both tasks for type 2: LoadContactsTask sends it only when non-null and non-empty,
	 * while LoadMoreData sends it as is.
	 */
	private String keyword = "";
	private boolean isShareContentTOSina = true;
	private boolean isShareContentTOTecent = true;
	private boolean isShareContentTORenren = true;
	private boolean isShareContentToQQZone = true;
	private TextView mTv_topbar_back;

	private LinearLayout ll_recommend;
	private LinearLayout ll_nearman;
	private LinearLayout ll_sinafriend;
	private LinearLayout ll_tencentfreind;
	private LinearLayout ll_renrenfriend;
	private Button btn_recommend;
	private Button btn_nearman;
	private Button btn_sina;
	private Button btn_qq;
	private Button btn_renren;

	private ImageView imgeview_nearman;
	/**
	 * Set on every tab click before any work starts, so the Sina and QQ callbacks can drop their
	 * results when another tab is now selected.
	 */
	private int currentTab = R.id.btn_recommend; // 当前选中的标签
	/**
	 * While true, LoadMoreData does not append pages, so recommendation rows never land in a
	 * social adapter; recommend() resets it to false.
	 */
	private boolean showingSocial = false; // 列表当前是否显示社交好友

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载对应的布局
		setContentView(R.layout.addfriends);
		// init must run before setListener, which registers listeners on the buttons that init
		// looks up.
		init();
		setListener();

		// 创建适配器
		addFriendsAdapter = new AddFriendsAdapter(list, this, 0);
		mMyListView.setAdapter(addFriendsAdapter);

		// 好友列表 条目点击事件的监听
		mMyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the clicked position, read from whichever adapter is current, which may
				// be a Sina or QQ one.
				UserAndMeInfo userAndMeInfo = addFriendsAdapter.getItem(arg2);
				if (userAndMeInfo.getUserID() == null) {
					return;
				}
				// 传递用户ID
				Intent intent = new Intent();
				intent.putExtra("userid", userAndMeInfo.getUserID());
				intent.setClass(AddFriendsActivity.this,
						OtherDataActivity.class);
				startActivity(intent);
			}
		});

		if (loadContactsTasks != null) {
			loadContactsTasks.cancel(true);
		}
		// The first load uses page 1 and index 0, the recommended-user filter.
		loadContactsTasks = new LoadContactsTask(pageNO, index);
		loadContactsTasks.execute();// 加载用户列表
	}

	// 初始化控件
	public void init() {
		mBtn_topbar_right = (Button) findViewById(R.id.top_right_Button);
		mMyListView = (MyListView) findViewById(R.id.contacts_ListView);
		no_content = (ImageView) findViewById(R.id.no_content_prompt);
		ll_nearman = (LinearLayout) findViewById(R.id.ll_nearman);
		ll_sinafriend = (LinearLayout) findViewById(R.id.ll_sinafriend);
		ll_tencentfreind = (LinearLayout) findViewById(R.id.ll_tencentfreind);
		ll_renrenfriend = (LinearLayout) findViewById(R.id.ll_renrenfriend);
		ll_recommend = (LinearLayout) findViewById(R.id.ll_recommend);
		btn_recommend = (Button) findViewById(R.id.btn_recommend);
		btn_nearman = (Button) findViewById(R.id.btn_nearman);
		btn_sina = (Button) findViewById(R.id.btn_sina);
		btn_qq = (Button) findViewById(R.id.btn_qq);
		btn_renren = (Button) findViewById(R.id.btn_renren);
		btn_recommend.setBackgroundResource(R.drawable.img_recommend_down);

	}

	public void setListener() {

		btn_recommend.setOnClickListener(this);
		btn_nearman.setOnClickListener(this);
		btn_sina.setOnClickListener(this);
		btn_qq.setOnClickListener(this);
		btn_renren.setOnClickListener(this);
		// 添加加载更多
		mMyListView
				.setOnLoadMoreListener(new MyListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						// The page number advances before the request. LoadMoreData steps it back
						// on result -1, so if a request for page 3 fails, pageNO returns to 2 and
						// the next scroll asks for page 3 again.
						pageNO++;
						// A cancelled AsyncTask never runs onPostExecute, so the replaced
						// load-more neither appends rows nor rolls pageNO back.
						if (loadMoreData != null) {
							loadMoreData.cancel(true);
						}
						loadMoreData = new LoadMoreData(pageNO, index);
						loadMoreData.execute();// 加载下一页
					}

				});

	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	@Override
	public void onClick(View v) {
		// Stored before dispatch, so the background callbacks started by this click compare
		// against the tab that is current when they finish.
		currentTab = v.getId();
		switch (v.getId()) {
		case R.id.btn_recommend:
			recommend();
			break;
		case R.id.btn_nearman:
			nearman();
			break;
		case R.id.btn_sina:
			sinafriend();
			// The Sina and QQ fetches run on new threads so they do not block the UI thread; their
			// rows come back through runOnUiThread.
			GetSinaFriendsThreadHandler ThreadHandler = new GetSinaFriendsThreadHandler();
			Thread localThread = new Thread(ThreadHandler);
			localThread.start();
			break;
		case R.id.btn_qq:
			tencentfriend();
			GetTencentFriendsThreadHandler ThreadHandler2 = new GetTencentFriendsThreadHandler();
			Thread localThread2 = new Thread(ThreadHandler2);
			localThread2.start();
			break;
		// The nearby and Renren tabs only change highlighting; the list keeps showing whatever it
		// held before.
		case R.id.btn_renren:
			renrenfriend();
			break;
		}

	}

	/**
	 * 页面返回
	 * 
	 * @param view
	 */
	public void backEvent(View view) {
		this.finish();
	}

	/**
	 * 跳转到搜索好友界面
	 * 
	 * @param view
	 */
	public void searchFriend(View view) {
		Intent intent = new Intent(AddFriendsActivity.this,
				SearchFriendsActivity.class);
		startActivity(intent);
	}

	/**
	 * 加载用户列表的异步线程
	 * 
	 */
	private class LoadContactsTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog save_pDialog; // 加载数据对话框
		private String responseResult = ""; // 服务器的返回结果
		private int resultCode = -1; // 返回码 0 无数据 1正确 -1 错误
		private int requestPage = 1; // 请求的页数
		private int type = 0; // 1 同会场用户, 2 关键字搜索, 3 不过滤, 其他为推荐用户
		/**
		 * Rows parsed off the UI thread; they are merged into list in onPostExecute, and only when
		 * result is 1.
		 */
		private List<UserAndMeInfo> loaded = new ArrayList<UserAndMeInfo>();

		// 申明构造器 (1:当前页数)
		public LoadContactsTask(int page, int type) {
			requestPage = page;
			this.type = type;
		}

		/**
		 * 执行之前操作，配置参数
		 */
		@Override
		protected void onPreExecute() {
			// The dialog is shown and the old rows are cleared before the request, so a failed
			// load leaves an empty list behind the toast.
			save_pDialog = new ProgressDialog(AddFriendsActivity.this);
			save_pDialog.setMessage(getResources().getString(
					R.string.loading_text));
			save_pDialog.show();
			list.clear();
			addFriendsAdapter.clearData();
			addFriendsAdapter.notifyDataSetChanged();
			super.onPreExecute();

		}

		/**
		 * 请求数据，获得数据
		 * 
		 */
		@Override
		protected Void doInBackground(Void... params) {
			String url = Utils.getBaseURL();
			url += "searchAllUserList";

			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			requestParams.add(new BasicNameValuePair("id", GlobalVariable.userID));// 用户ID
			// Type 1 sends filtertype samemeet, type 2 sends keyword only when it is non-empty,
			// type 3 sends no filter, and any other type sends filtertype recommend.
			switch (type) {
			case 1:
				// 查找同会场的用戶列表
				requestParams.add(new BasicNameValuePair("filtertype",
						"samemeet"));
				break;
			case 2:
				// 模糊搜索
				if (keyword != null && keyword.length() > 0) {
					requestParams.add(new BasicNameValuePair("keyword", keyword));
				}
				break;
			case 3:
				break;
			default:
				// 查找系统推荐的用戶列表
				requestParams.add(new BasicNameValuePair("filtertype",
						"recommend"));
				break;
			}
			requestParams.add(new BasicNameValuePair("currentpage", String
					.valueOf(requestPage)));
			requestParams.add(new BasicNameValuePair("maxresult", String
					.valueOf(pageCount)));
			responseResult = Utils.getData(url, requestParams);
			// TextUtils.isEmpty is true for both null and "", so either one counts as a network
			// failure with code -1.
			if (TextUtils.isEmpty(responseResult)) {
				// 获取数据失败
				resultCode = -1;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(responseResult);
					// getInt throws JSONException if "result" is missing, which ends in -1. A
					// missing field in any user also aborts the loop, and users parsed before it
					// are not shown.
					resultCode = jsonObject.getInt("result");
					// Only result 1 carries a userlist; 0 and any other code skip parsing and are
					// handled in onPostExecute.
					if (resultCode == 1) {
						JSONArray jsonArray = jsonObject
								.getJSONArray("userlist");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject1 = jsonArray
									.getJSONObject(i);

							UserAndMeInfo userAndMeInfo = new UserAndMeInfo();
							userAndMeInfo.setPosition(jsonObject1
									.getString("position"));

							// The headimage value is appended to a fixed prefix to form the full
							// image address.
							String headimageURL = "http://images.example"
									+ jsonObject1.getString("headimage");
							userAndMeInfo.setHeadURL(headimageURL);

							userAndMeInfo.setUserID(jsonObject1
									.getString("id"));
							userAndMeInfo.setUserName(jsonObject1
									.getString("username"));
							// flag and gender are read with getInt, so a non-numeric value throws
							// and the result becomes -1.
							userAndMeInfo.setUserToContact(jsonObject1
									.getInt("flag")); 
							userAndMeInfo.setLoginTime(jsonObject1
									.getString("lastlogin"));
							userAndMeInfo.setSexType(jsonObject1
									.getInt("gender"));
							userAndMeInfo.setCorporation(jsonObject1
									.getString("companyname"));

							loaded.add(userAndMeInfo); // 添加到用户列表中
						}
					}
				} catch (JSONException e) {
					// 数据解析出错
					resultCode = -1;
					e.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * 执行完成后，数据的处理
		 */
		@Override
		protected void onPostExecute(Void result) {
			// Dismissed first, whatever the outcome.
			save_pDialog.dismiss();
			// The merge happens here on the UI thread; on 0 or -1 the list stays as onPreExecute
			// left it, empty.
			if (resultCode == 1) {
				list.addAll(loaded);
			}
			// Code 0 shows the empty image. Code 1 shows the rows, or the empty image for a
			// zero-length userlist. Code -1 or any other server code, for example 2, shows a busy
			// toast.
			switch (resultCode) {
			case 0:
				no_content.setVisibility(View.VISIBLE);

				break;
			case 1:
				if (list.size() > 0) {
					no_content.setVisibility(View.GONE);
					mMyListView.setVisibility(View.VISIBLE);

					addFriendsAdapter.notifyDataSetChanged();
				} else {

					no_content.setVisibility(View.VISIBLE);
				}
				break;
			default:
				Toast.makeText(AddFriendsActivity.this, "网络正忙,请稍候再试",
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * 加载更多数据
	 * 
	 */
	private class LoadMoreData extends AsyncTask<Void, Void, Void> {
		private String responseResult = ""; // 服务器的返回结果
		private int resultCode = -1; // 返回码 0 无数据 1正确 -1 错误
		private int requestPage = 1; // 请求的页数
		/**
		 * Shadows the outer list field; onPostExecute reaches the outer one as
		 * AddFriendsActivity.this.list.
		 */
		private List<UserAndMeInfo> list = new ArrayList<UserAndMeInfo>(); // 新数据
		private int type = 0;

		// 申明构造器 (1:当前页数)
		public LoadMoreData(int page, int type) {
			requestPage = page;
			this.type = type;
		}

		/**
		 * 请求网络，获得数据
		 */
		@Override
		protected Void doInBackground(Void... params) {
			// Unlike LoadContactsTask, there is no progress dialog and nothing is cleared; rows
			// are only appended.
			String url = Utils.getBaseURL();
			url += "searchAllUserList";
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			requestParams.add(new BasicNameValuePair("id", GlobalVariable.userID));// 用户ID
			requestParams.add(new BasicNameValuePair("currentpage", String
					.valueOf(requestPage)));
			requestParams.add(new BasicNameValuePair("maxresult", String
					.valueOf(pageCount)));
			// There is no case 3 here, so type 3 falls to default and sends filtertype recommend;
			// type 2 sends keyword even when it is empty.
			switch (type) {
			case 1:
				// 查找同会场的用戶列表
				requestParams.add(new BasicNameValuePair("filtertype",
						"samemeet"));
				break;
			case 2:
				// 模糊搜索
				requestParams.add(new BasicNameValuePair("keyword", keyword));
				break;
			default:
				// 查找系统推荐的用戶列表
				requestParams.add(new BasicNameValuePair("filtertype",
						"recommend"));
				break;
			}
			responseResult = Utils.getData(url, requestParams);
			// Same response handling as LoadContactsTask: an empty response or a parse error gives
			// -1, and otherwise the result field decides.
			if (TextUtils.isEmpty(responseResult)) {
				// 获取数据失败
				resultCode = -1;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(responseResult);
					resultCode = jsonObject.getInt("result");
					if (resultCode == 1) {
						JSONArray jsonArray = jsonObject
								.getJSONArray("userlist");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject1 = jsonArray
									.getJSONObject(i);
							UserAndMeInfo userAndMeInfo = new UserAndMeInfo();
							userAndMeInfo.setPosition(jsonObject1
									.getString("position"));

							String headimageURL = "http://images.example"
									+ jsonObject1.getString("headimage");
							userAndMeInfo.setHeadURL(headimageURL);

							userAndMeInfo.setUserID(jsonObject1
									.getString("id"));
							userAndMeInfo.setUserName(jsonObject1
									.getString("username"));
							userAndMeInfo.setUserToContact(jsonObject1
									.getInt("flag"));
							userAndMeInfo.setLoginTime(jsonObject1.getString("lastlogin"));;
							userAndMeInfo.setSexType(jsonObject1
									.getInt("gender"));
							userAndMeInfo.setCorporation(jsonObject1
									.getString("companyname"));
							list.add(userAndMeInfo); // 添加到用户列表中
						}
					}
				} catch (JSONException e) {
					resultCode = -1;
					e.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * 获取数据完成后数据的处理
		 */
		@Override
		protected void onPostExecute(Void result) {
			// Only tasks that finished without being cancelled get here.
			switch (resultCode) {
			case 1:
				// Rows are appended only when the first page produced rows and no Sina or QQ
				// adapter is showing; otherwise the new page is dropped.
				if (AddFriendsActivity.this.list.size() > 0 && !showingSocial) {
					addFriendsAdapter.loadMoreData(list);
				}
				break;
			case -1:
				// Undoes the increment from onLoadMore. Result 0 has no case, so pageNO stays
				// advanced.
				pageNO--;
				break;
			}
			// Runs for every result code and ends the load-more that onLoadMore started.
			mMyListView.onLoadMoreComplete();
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onDestroy() {
		list.clear();
		super.onDestroy();
	}

	/**
	 * Started on a new thread by the Sina tab click. It builds rows from the Sina follow list into
	 * a local list and posts them to the UI thread.
	 */
	class GetSinaFriendsThreadHandler implements Runnable {
		@Override
		public void run() {
			// Friends are fetched only when Sina is bound.
			if (SystemSetting.isBindSina) {

				// A local list that shadows the field, so these rows never mix into the recommend
				// data.
				final List<UserAndMeInfo> list = new ArrayList<UserAndMeInfo>();

				List<WeiboBean> weibolist = Utility.getAttentionList(
						AddFriendsActivity.this, Weibo.getInstance(), 10, 0,
						EhuiUserLoginActivity.sina_uid);

				// When the fetch returns null or an empty list, no callback is posted and the list
				// view keeps its previous adapter and rows.
				if (weibolist != null && weibolist.size() > 0) {
					for (int i = 0; i < weibolist.size(); i++) {

						UserAndMeInfo userAndMeInfo = new UserAndMeInfo();
						// The numeric Sina id becomes the row's user id, so these rows pass the
						// item-click null check.
						userAndMeInfo.setUserID(String.valueOf(weibolist.get(i)
								.getId()));
						userAndMeInfo.setUserName(weibolist.get(i).getName());
						userAndMeInfo.setHeadURL(weibolist.get(i)
								.getProfile_image_url());
						// Sina gives "m" or "f": 1 male, 0 female, any other no icon.
						userAndMeInfo.setSexType("m".equals(weibolist.get(i).getGender()) ? 1
								: "f".equals(weibolist.get(i).getGender()) ? 0 : -1);
						list.add(userAndMeInfo);

					}
					// 列表控件只能在主线程中更新
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Drops the result if another tab was clicked while the fetch ran.
							if (currentTab != R.id.btn_sina) {
								return;
							}
							// Replaces the adapter field; recommend() sets the one over list again.
							addFriendsAdapter = new AddFriendsAdapter(list,
									AddFriendsActivity.this, 0);
							mMyListView.setAdapter(addFriendsAdapter);
							// Stops LoadMoreData from appending recommend pages into this adapter.
							showingSocial = true;
						}
					});
				}

			}

		}
	}

	/**
	 * Resets paging to page 1 and cancels any running first-page load or load-more before starting
	 * a new load.
	 * The Sina and QQ lists replace the adapter, so the one over list is set again.
	 */
	public void recommend() {
		index = 0;
		pageNO = 1;
		addFriendsAdapter = new AddFriendsAdapter(list, this, 0);
		mMyListView.setAdapter(addFriendsAdapter);
		// Lets later load-more pages append again.
		showingSocial = false;
		if (loadContactsTasks != null) {
			loadContactsTasks.cancel(true);
		}
		if (loadMoreData != null) {
			loadMoreData.cancel(true);
			// The cancelled load-more never reaches its own onPostExecute, so the list view's
			// load-more is ended here instead.
			mMyListView.onLoadMoreComplete();
		}
		loadContactsTasks = new LoadContactsTask(pageNO, index);
		loadContactsTasks.execute();// 加载用户列表
		// The selected tab takes the _down drawables; the other four buttons and their containers
		// go back to the normal ones.
		btn_recommend.setBackgroundResource(R.drawable.img_recommend_down);
		btn_nearman.setBackgroundResource(R.drawable.img_near);
		btn_sina.setBackgroundResource(R.drawable.btn_sina);
		btn_qq.setBackgroundResource(R.drawable.btn_qq);
		btn_renren.setBackgroundResource(R.drawable.btn_renren);
		ll_recommend.setBackgroundResource(R.drawable.img_iocbg_down);
		ll_nearman.setBackgroundResource(R.drawable.img_iocbg);
		ll_sinafriend.setBackgroundResource(R.drawable.img_iocbg);
		ll_tencentfreind.setBackgroundResource(R.drawable.img_iocbg);
		ll_renrenfriend.setBackgroundResource(R.drawable.img_iocbg);

	}

	/**
	 * Only switches highlighting: the nearby button and its container take the _down drawables and
	 * the other four revert. List content, paging and showingSocial are untouched.
	 */
	public void nearman() {

		btn_nearman.setBackgroundResource(R.drawable.img_near_down);
		btn_recommend.setBackgroundResource(R.drawable.img_recommend);
		btn_sina.setBackgroundResource(R.drawable.btn_sina);
		btn_qq.setBackgroundResource(R.drawable.btn_qq);
		btn_renren.setBackgroundResource(R.drawable.btn_renren);

		ll_nearman.setBackgroundResource(R.drawable.img_iocbg_down);
		ll_sinafriend.setBackgroundResource(R.drawable.img_iocbg);
		ll_tencentfreind.setBackgroundResource(R.drawable.img_iocbg);
		ll_renrenfriend.setBackgroundResource(R.drawable.img_iocbg);
		ll_recommend.setBackgroundResource(R.drawable.img_iocbg);

	}

	/**
	 * The same highlight pattern for the Sina tab; the rows are replaced later by
	 * GetSinaFriendsThreadHandler, and only if it finds friends.
	 */
	public void sinafriend() {
		btn_sina.setBackgroundResource(R.drawable.btn_sina_down);
		btn_recommend.setBackgroundResource(R.drawable.img_recommend);
		btn_nearman.setBackgroundResource(R.drawable.img_near);
		btn_qq.setBackgroundResource(R.drawable.btn_qq);
		btn_renren.setBackgroundResource(R.drawable.btn_renren);

		ll_sinafriend.setBackgroundResource(R.drawable.img_iocbg_down);
		ll_nearman.setBackgroundResource(R.drawable.img_iocbg);
		ll_tencentfreind.setBackgroundResource(R.drawable.img_iocbg);
		ll_renrenfriend.setBackgroundResource(R.drawable.img_iocbg);
		ll_recommend.setBackgroundResource(R.drawable.img_iocbg);
	}

	/**
	 * The same highlight pattern for the QQ tab; the rows are replaced later by
	 * GetTencentFriendsThreadHandler, and only if it returns entries.
	 */
	public void tencentfriend() {

		btn_qq.setBackgroundResource(R.drawable.btn_qq_down);
		btn_recommend.setBackgroundResource(R.drawable.img_recommend);
		btn_nearman.setBackgroundResource(R.drawable.img_near);
		btn_sina.setBackgroundResource(R.drawable.btn_sina);
		btn_renren.setBackgroundResource(R.drawable.btn_renren);

		ll_tencentfreind.setBackgroundResource(R.drawable.img_iocbg_down);
		ll_sinafriend.setBackgroundResource(R.drawable.img_iocbg);
		ll_renrenfriend.setBackgroundResource(R.drawable.img_iocbg);
		ll_nearman.setBackgroundResource(R.drawable.img_iocbg);
		ll_recommend.setBackgroundResource(R.drawable.img_iocbg);
	}

	/**
	 * The same highlight pattern for the Renren tab; no fetch follows, so the list is left as it
	 * was.
	 */
	public void renrenfriend() {
		btn_renren.setBackgroundResource(R.drawable.btn_renren_down);
		btn_recommend.setBackgroundResource(R.drawable.img_recommend);
		btn_nearman.setBackgroundResource(R.drawable.img_near);
		btn_sina.setBackgroundResource(R.drawable.btn_sina);
		btn_qq.setBackgroundResource(R.drawable.btn_qq);

		ll_renrenfriend.setBackgroundResource(R.drawable.img_iocbg_down);
		ll_nearman.setBackgroundResource(R.drawable.img_iocbg);
		ll_sinafriend.setBackgroundResource(R.drawable.img_iocbg);
		ll_tencentfreind.setBackgroundResource(R.drawable.img_iocbg);
		ll_recommend.setBackgroundResource(R.drawable.img_iocbg);

	}

	private void getTencentfriend(Context context) {
		boolean isBindSina = SystemSetting.isBindSina;
		List<TencentBean> tencentweibolist = EhuiHttpClient.getTencentList(10,
				0, SystemSetting.mAccessToken, "YOUR_TENCENT_APP_ID",
				SystemSetting.mOpenId);
		if (tencentweibolist != null) {
			System.out.println(tencentweibolist.size());
			int len = tencentweibolist.size();
			if (len > 0) {
				System.out.println(tencentweibolist.size());

			}

		}

	}

	/**
	 * The QQ counterpart of the Sina handler, started on a new thread. It reads the access token
	 * and open id from SystemSetting when it runs and builds rows with a name, head image and sex,
	 * but no user id.
	 */
	class GetTencentFriendsThreadHandler implements Runnable {
		@Override
		public void run() {

			final List<UserAndMeInfo> list = new ArrayList<UserAndMeInfo>();

			List<TencentBean> tencentweibolist = EhuiHttpClient.getTencentList(
					10, 0, SystemSetting.mAccessToken, "YOUR_TENCENT_APP_ID",
					SystemSetting.mOpenId);

			// A null or empty result posts nothing, leaving the current adapter in place.
			if (tencentweibolist != null && tencentweibolist.size() > 0) {
				for (int i = 0; i < tencentweibolist.size(); i++) {

					UserAndMeInfo userAndMeInfo = new UserAndMeInfo();

					userAndMeInfo.setUserName(tencentweibolist.get(i).getName());

					userAndMeInfo.setHeadURL(tencentweibolist.get(i).getHead());
					// QQ gives 1 male, 2 female: 1 and 0 here, any other no icon.
					userAndMeInfo.setSexType(tencentweibolist.get(i).getSex() == 1 ? 1
							: tencentweibolist.get(i).getSex() == 2 ? 0 : -1);

					list.add(userAndMeInfo);

				}
				// 列表控件只能在主线程中更新
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Drops the result if another tab was clicked while the fetch ran.
						if (currentTab != R.id.btn_qq) {
							return;
						}
						addFriendsAdapter = new AddFriendsAdapter(list,
								AddFriendsActivity.this, 0);
						mMyListView.setAdapter(addFriendsAdapter);
						// Stops LoadMoreData from appending recommend pages into this adapter.
						showingSocial = true;
					}
				});

			}

		}
	}

}
