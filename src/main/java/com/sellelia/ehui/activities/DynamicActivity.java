/*
 * Shows the signed-in user's activity feed in a pull-down list and opens a detail screen when a
 * row is tapped. A pull-down calls onRefresh, which runs LoadDataTask for page 1 and replaces the
 * list. Reaching the list end calls onMore, which runs LoadMoreData for the next page and appends
 * to the list. Both tasks parse the same findDynamicInfosByUid JSON into Thinking objects off the
 * UI thread, and they write the list and the pageNO, isHaveMoreData and isSuccess flags only on
 * the UI thread. A long-press menu asks the server to delete the user's feed and empties the list
 * when the request succeeds.
 */
package com.sellelia.ehui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.beans.AutoRefresh;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.Thinking;
import com.sellelia.ehui.utils.EhuiHttpClient;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.PullDownView;
import com.sellelia.ehui.views.WebImageView;
import com.sellelia.ehui_education.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心--我的动态
 */
public class DynamicActivity extends BaseActivity implements
		PullDownView.OnPullDownListener, AutoRefresh {

	/**
	 * Holds the most recently created instance; it is assigned in onCreate.
	 */
	public static DynamicActivity activity;

	private ThinkingListAdapter mThinkingListAdapter;

	/**
	 * Backing list read directly by the adapter. LoadDataTask replaces its contents, LoadMoreData
	 * appends to it, and clearData and onDestroy empty it, each on the UI thread.
	 */
	private ArrayList<Thinking> thinkingArrayList = new ArrayList<Thinking>();

	private ListView thinklist;

	private LoadDataTask mLoadDataTask = null;

	private LoadMoreData loadMoreData = null;

	/**
	 * Static, so every instance in the process shares this value. A full refresh sets it to true;
	 * a load that returns no content or fails sets it to false, after which onMore only calls
	 * notifyDidMore.
	 */
	private static boolean isHaveMoreData = true;

	/**
	 * Page most recently requested. onRefresh resets it to 1, onMore advances it, and a failed
	 * LoadMoreData sets it back to one less than the page that task asked for.
	 */
	private int pageNO = 1;

	/**
	 * Only LoadMoreData sends this, as maxresult. LoadDataTask compares the size of the first page
	 * against it to decide whether to hide the footer again.
	 */
	private int pageCount = 10; // 默认为10条

	/**
	 * Feed filter. When it is nonzero, both tasks add it as the type parameter; nothing in this
	 * class changes it from 0.
	 */
	private int type = 0; // 默认为0

	private PullDownView mPullDownView = null;

	private ImageView prompImageView;

	/**
	 * LoadDataTask sets this to false when it starts and back to true when it finishes, whatever
	 * the result. onMore falls back to onRefresh while it is false, and onRefresh cancels the
	 * previous LoadDataTask only when it is true.
	 */
	private boolean isSuccess = true; // 是否请求成功，默认true

	/**
	 * friendid, meetingid and feedId are copied from the tapped row in onItemClick and then read
	 * by the no-argument goto methods.
	 */
	private String friendid = null;

	private String meetingid = null;

	private String feedId = null;

	@Override
	protected void onCreate(Bundle save) {
		super.onCreate(save);
		setContentView(R.layout.dynamic);
		activity = this;
		// initView must run before setListeners and registerForContextMenu, because both use the
		// thinklist it assigns.
		initView();
		setListeners();
		registerForContextMenu(thinklist);
	}

	public void initView() {
		mPullDownView = (PullDownView) findViewById(R.id.thinking_lv);
		mPullDownView.setOnPullDownListener(this);
		// The ListView belongs to the PullDownView; the adapter is set on that ListView directly.
		thinklist = mPullDownView.getListView();
		mThinkingListAdapter = new ThinkingListAdapter(this);
		thinklist.setAdapter(mThinkingListAdapter);
		// Reaching the list end triggers onMore. The footer and header stay hidden until the first
		// LoadDataTask completes and shows them.
		mPullDownView.enableAutoFetchMore(true, 1);
		mPullDownView.setHideFooter();
		mPullDownView.setHideHeader();
		prompImageView = (ImageView) findViewById(R.id.prompt_ImageView);
	}

	private void setListeners() {
		thinklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				// The list position minus one is used as the adapter index, so list position 1
				// maps to the first Thinking.
				Thinking thinkInfo = DynamicActivity.this.mThinkingListAdapter
						.getItem(position - 1);
				friendid = thinkInfo.getFriendid();
				meetingid = thinkInfo.meetingId;
				feedId = thinkInfo.feedId;
				// The numeric type string decides the target screen; numbers not listed here fall
				// through and do nothing.
				switch (Integer.parseInt(thinkInfo.type)) {
				case 1:
					// 进入用户信息页面
					gotoUserInfo();
					break;
				case 2: // 进入活动页面
				case 8:
				case 12:
					gotoMeeting();
					break;
				case 3: // 进入某一场会议
					Intent intent = new Intent(DynamicActivity.this,
							AdvanceAgendaActivity.class);
					intent.putExtra("meetingId", thinkInfo.meetingId);
					startActivity(intent);
					break;

				// 下面的都应该进入该条动态的评论列表
				case 4:
				case 5:
				case 6:
				case 7:
				case 9:
				case 10:
				case 11:
				case 13:
				case 14:
					goThinkingList();
					break;
				}
			}
		});
	}

	/**
	 * Opens the profile for the friendid saved by the last row tap. Unlike gotoUserInfo(String),
	 * it makes no check against the current user.
	 */
	public void gotoUserInfo() {
		// 以friendid进入用户信息页面
		Intent intent = new Intent(DynamicActivity.this,
				OtherDataActivity.class);
		intent.putExtra("userid", friendid);
		startActivity(intent);
	}

	public void gotoMeeting() {
		Intent intent = new Intent(DynamicActivity.this,
				HuodongdetailActivity.class);
		intent.putExtra("meetid", meetingid);
		startActivity(intent);
	}

	public void goThinkingList() {
		Intent intent = new Intent(DynamicActivity.this,
				ThinkingDetailActivity.class);
		intent.putExtra("feedId", feedId);
		startActivity(intent);
	}

	/**
	 * Called from the avatar click in each row. The signed-in user's own id gets a toast instead
	 * of a profile screen. userId must not be null, because equals is called on it.
	 */
	public void gotoUserInfo(String userId) {
		if (userId.equals(GlobalVariable.userID)) {
			Toast.makeText(this, "这是您本人哦！", Toast.LENGTH_LONG).show();
		} else {
			Intent intent2 = new Intent(DynamicActivity.this,
					OtherDataActivity.class);
			intent2.putExtra("userid", userId);
			startActivity(intent2);
		}
	}

	protected void onResume() {
		super.onResume();
		// Runs the network check on every resume and ignores the returned status here; onRefresh
		// treats a status of 0 as having no network.
		Utils.network_Identification(this);
	}

	@Override
	protected void onDestroy() {
		// Empties the list and cancels any running load; after cancel(true), AsyncTask calls
		// onCancelled instead of onPostExecute, so no result reaches the destroyed activity.
		thinkingArrayList.clear();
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

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Rows that are not in the adapter, such as a header or footer, report an id of -1.
		// getItemId returns the position, so every adapter row gets the delete entry.
		if (mi.id != -1) {
			menu.setHeaderTitle("操作");
			menu.add(1, 1, 1, "删除我的动态");
		}
	}

	/**
	 * Ignores which item and row were chosen: every selection sends the delete request and returns
	 * true to mark the selection handled. A result of 1 clears the list; any other result or a
	 * transport failure shows the error toast.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The server deletes the user's dynamics as a whole, so the list is emptied.
		EhuiHttpClient.getInstance().deleDynamicInfosByUid(GlobalVariable.userID, GlobalVariable.macLimit,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						if (response.optInt("result") == 1) {
							clearData();
						} else {
							showErrorToast();
						}
					}

					@Override
					public void onFailure(Throwable t) {
						showErrorToast();
					}
				});
		return true;
	}

	/**
	 * Reloads the list from page requestPage, which onRefresh always sets to 1. It builds rows in
	 * its own thinkingArrayList1 and swaps them into the shared list in onPostExecute. resultCode
	 * ends as 1 on success, 0 when the server reports any other result, and -1 for an empty
	 * response or a JSON error.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		private ArrayList<Thinking> thinkingArrayList1 = new ArrayList<Thinking>();
		private String responseResult = "";
		private int resultCode = -1; // 数据解析后返回Result码
		private int requestPage;

		public LoadDataTask(int requestPage) {
			this.requestPage = requestPage;
		}

		@Override
		protected void onPreExecute() {
			// These flags are set before the request, so an onMore call that arrives meanwhile
			// sees isSuccess as false and is routed to onRefresh.
			mPullDownView.RefreshStart();
			isHaveMoreData = true;
			isSuccess = false;
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String requestURL = Utils.getBaseURL()
					+ "ucenter/findDynamicInfosByUid";
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			requestParams.add(new BasicNameValuePair("uid",
					GlobalVariable.userID));
			requestParams.add(new BasicNameValuePair("currentpage", String
					.valueOf(requestPage)));
			// Unlike LoadMoreData, this request sends no maxresult parameter.
			if (type != 0) {
				requestParams.add(new BasicNameValuePair("type", String
						.valueOf(type)));
			}
			// 执行请求并获取返回数据
			responseResult = Utils.getData(requestURL, requestParams);
			// TextUtils.isEmpty also returns true for null, so a missing response counts as a
			// failure (-1).
			if (!TextUtils.isEmpty(responseResult)) {
				try {
					JSONObject jsonObject = new JSONObject(responseResult);
					resultCode = jsonObject.getInt("result");
					if (resultCode == 1) {
						JSONArray jsonArray = jsonObject
								.getJSONArray("dynamiclist");
						int len = jsonArray.length();
						for (int i = 0; i < len; i++) {
							JSONObject item = jsonArray.getJSONObject(i);
							// Each list element pairs a dynamic object with a feedinfo object.
							// getJSONObject and getString throw when a key is missing, which stops
							// the whole parse with resultCode -1 and discards every row collected
							// so far.
							JSONObject object = item.getJSONObject("dynamic");
							Thinking t = new Thinking();
							if (object.length() > 0 && object != null) {
								t.userName = object.getString("friendusername");
								t.time = object.getString("createtime");
								t.id = object.getString("id");
								// Image paths from the server get the image host prefix here;
								// getView appends a size suffix when it draws them.
								t.headImg = "http://image.example"
										+ object.getString("friendheadimage");
								t.content = object.getString("content");
								t.meetingId = object.getString("meetid");
								t.feedId = object.getString("feedinfoid");
								t.userId = object.getString("uid");
								t.friendid = object.getString("friendid");
								t.topicid = object.getString("topicid");
								t.type = object.getString("type");
								// Stored without the host prefix. getView adds the host and the
								// _zoom_160 suffix when it draws the main picture, whereas
								// sub.imgUrl already carries the host.
								t.imgUrl = object.getString("picture");
								String type = object.getString("type");
								// Only types 1, 5, 7 and 10 read feedinfo and get a sub Thinking,
								// which getView renders in the nested view.
								if (type.equals("1") || type.equals("5")
										|| type.equals("7") || type.equals("10")) {
									JSONObject itemfeed = item
											.getJSONObject("feedinfo");
									if (itemfeed.length() > 0
											&& itemfeed != null) {
										t.sub = new Thinking();
										if (itemfeed.length() > 0
												&& itemfeed != null) {
											t.sub.id = itemfeed.getString("id");
											t.sub.userId = itemfeed
													.getString("userid");
											t.sub.userName = itemfeed
													.getString("username");
											t.sub.content = itemfeed
													.getString("content");
											// sub.imgUrl is set only when the picture is non-empty
											// and stays null otherwise; getView checks for that
											// null before loading an image.
											if (!Utils
													.stringIsEmpty(itemfeed
															.getString("picture"))) {
												t.sub.imgUrl = "http://image.example"
														+ itemfeed
																.getString("picture");
											}

											t.sub.time = itemfeed
													.getString("timeline");
											t.sub.meetingId = itemfeed
													.getString("meetid");
											t.sub.headImg = "http://image.example"
													+ itemfeed
															.getString("headimage");
											t.sub.replyCount = itemfeed
													.getString("commentcount");
										}

									}
								}
							}
							// The Thinking is added even when the dynamic object is empty, which
							// gives a row whose fields are unset.
							thinkingArrayList1.add(t);
						}
					} else {
						// Any server result other than 1 becomes 0, which onPostExecute treats as
						// no content.
						resultCode = 0;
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
			// Runs for every outcome: the pull-down returns to idle, and the header and footer
			// become visible.
			isSuccess = true;
			mPullDownView.setShowFooter();
			mPullDownView.setShowHeader();
			mPullDownView.RefreshComplete();
			switch (resultCode) {
			// Hides the whole list and shows the prompt image instead.
			case 0: // 没有相关的内容
				isHaveMoreData = false;
				prompImageView.setVisibility(View.VISIBLE);
				mPullDownView.setVisibility(View.GONE);
				break;
			case 1:
				isSuccess = true;
				prompImageView.setVisibility(View.GONE);
				mPullDownView.setVisibility(View.VISIBLE);
				// The shared list is replaced rather than appended to, so a refresh drops any
				// pages that onMore loaded. The temporary list is then released.
				thinkingArrayList.clear();
				thinkingArrayList.addAll(thinkingArrayList1);
				thinkingArrayList1.clear();
				thinkingArrayList1 = null;
				mThinkingListAdapter.notifyDataSetChanged();
				// With fewer rows than pageCount, for example 7 of 10, the footer shown above is
				// hidden again; isHaveMoreData stays true.
				if (thinkingArrayList.size() < pageCount) {
					mPullDownView.setHideFooter();
				}
				break;
			// Covers -1, a network or parse failure. Setting isHaveMoreData to false stops paging
			// until the next refresh sets it back to true.
			default:
				isHaveMoreData = false;
				Toast.makeText(DynamicActivity.this, "网络正忙,请刷新再试", Toast.LENGTH_LONG)
						.show();
				break;
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Fetches page requestPage with maxresult pageCount and appends it to the list, using the same
	 * parse as LoadDataTask. Unlike that task, it has no onPreExecute and keeps a server result
	 * other than 1 as it is instead of mapping it to 0.
	 */
	private class LoadMoreData extends AsyncTask<Void, Void, Void> {
		private ArrayList<Thinking> thinkingArrayList1 = new ArrayList<Thinking>();
		private String responseResult = "";
		private int resultCode = -1; // 数据解析后返回Result码
		private int requestPage;

		public LoadMoreData(int requestPage) {
			this.requestPage = requestPage;
		}

		@Override
		protected Void doInBackground(Void... params) {
			String requestURL = Utils.getBaseURL()
					+ "ucenter/findDynamicInfosByUid";
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			requestParams.add(new BasicNameValuePair("uid",
					GlobalVariable.userID));
			requestParams.add(new BasicNameValuePair("currentpage", String
					.valueOf(requestPage)));
			requestParams.add(new BasicNameValuePair("maxresult", String
					.valueOf(pageCount)));
			if (type != 0) {
				requestParams.add(new BasicNameValuePair("type", String
						.valueOf(type)));
			}
			// 执行请求并获取返回数据
			responseResult = Utils.getData(requestURL, requestParams);
			if (!TextUtils.isEmpty(responseResult)) {
				try {
					JSONObject jsonObject = new JSONObject(responseResult);
					resultCode = jsonObject.getInt("result");
					if (resultCode == 1) {
						JSONArray jsonArray = jsonObject
								.getJSONArray("dynamiclist");
						int len = jsonArray.length();
						for (int i = 0; i < len; i++) {
							JSONObject item = jsonArray.getJSONObject(i);
							JSONObject object = item.getJSONObject("dynamic");
							Thinking t = new Thinking();
							if (object.length() > 0 && object != null) {
								t.userName = object.getString("friendusername");
								t.time = object.getString("createtime");
								t.id = object.getString("id");
								t.headImg = "http://image.example"
										+ object.getString("friendheadimage");
								t.content = object.getString("content");
								t.meetingId = object.getString("meetid");
								t.feedId = object.getString("feedinfoid");
								t.userId = object.getString("uid");
								t.friendid = object.getString("friendid");
								t.topicid = object.getString("topicid");
								t.type = object.getString("type");
								t.imgUrl = object.getString("picture");
								String type = object.getString("type");
								if (type.equals("1") || type.equals("5")
										|| type.equals("7") || type.equals("10")) {
									JSONObject itemfeed = item
											.getJSONObject("feedinfo");
									t.sub = new Thinking();
									if (itemfeed.length() > 0 && itemfeed != null) {
										t.sub.id = itemfeed.getString("id");
										t.sub.userId = itemfeed.getString("userid");
										t.sub.userName = itemfeed.getString("username");
										t.sub.content = itemfeed.getString("content");
										if (!Utils.stringIsEmpty(itemfeed.getString("picture"))) {
											t.sub.imgUrl = "http://image.example" + itemfeed.getString("picture");
										}
										t.sub.time = itemfeed.getString("timeline");
										t.sub.meetingId = itemfeed.getString("meetid");
										t.sub.headImg = "http://image.example" + itemfeed.getString("headimage");
										t.sub.replyCount = itemfeed.getString("commentcount");
									}
								}
							}
							thinkingArrayList1.add(t);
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
			// Ends the footer's loading state first, whatever the outcome.
			mPullDownView.notifyDidMore();
			if (resultCode == 1) {
				thinkingArrayList.addAll(thinkingArrayList1);
				thinkingArrayList1.clear();
				thinkingArrayList1 = null;
				mThinkingListAdapter.notifyDataSetChanged();
			} else if (resultCode == 0) {
				isHaveMoreData = false;
				thinkingArrayList1.clear();
				thinkingArrayList1 = null;
			} else {
				// A failure or any other result sets pageNO back so that the next onMore asks for
				// the same page. Example: requestPage 3 fails, pageNO becomes 2, and the next
				// onMore raises it to 3 again.
				pageNO = requestPage - 1;
				Toast.makeText(DynamicActivity.this, "网络正忙,请稍候再试",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Reads rows straight from the activity's thinkingArrayList, so every change to that list is
	 * followed by notifyDataSetChanged on the UI thread, as the tasks and clearData do.
	 */
	class ThinkingListAdapter extends BaseAdapter {

		Context context;
		LayoutInflater inflater;

		public ThinkingListAdapter(Context ctx) {
			context = ctx;
			inflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return thinkingArrayList.size();
		}

		@Override
		public Thinking getItem(int position) {
			return thinkingArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so adapter rows never report -1 to
			// onCreateContextMenu.
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ThinkingHolder view = null;
			// A new row inflates the layout once and caches its child views in a ThinkingHolder
			// tag; a recycled row reuses that holder. The ViewStub is inflated at once and its
			// view kept in holder.view; later setVisibility calls on the stub act on that inflated
			// view.
			if (v == null) {
				v = inflater.inflate(R.layout.dynamic_list__item, null);
				view = new ThinkingHolder();
				v.setTag(view);
				view.content = (TextView) v.findViewById(R.id.thinking_content);
				view.count = (TextView) v.findViewById(R.id.reply_count);
				view.time = (TextView) v.findViewById(R.id.thinking_time);
				view.userImg = (WebImageView) v.findViewById(R.id.user_img);
				view.isTiwen = (ImageView) v.findViewById(R.id.isTiwenImageView);
				view.pic = (WebImageView) v.findViewById(R.id.content_pic);
				view.userName = (TextView) v.findViewById(R.id.thinking_Name);
				view.subView = (ViewStub) v.findViewById(R.id.sub_ViewStub);
				view.view = view.subView.inflate();
				view.subView.setVisibility(View.GONE);
			} else {
				view = (ThinkingHolder) v.getTag();
			}
			String html = "<font color='#5485a3' ><b>"
					+ thinkingArrayList.get(position).userName + ":"
					+ "</font></b>";
			Html.fromHtml(html);
			view.userName.setText(thinkingArrayList.get(position).userName);
			// Shows the output of Utils.formatImage; if that call overflows the stack, the raw
			// content is shown instead.
			try {
				view.content
						.setText(Utils.formatImage(
								thinkingArrayList.get(position).content,
								context));
			} catch (StackOverflowError e) {
				view.content.setText(thinkingArrayList.get(position).content);
			}

			view.count.setText("("
					+ thinkingArrayList.get(position).replyCount + ")");
			view.time.setText(thinkingArrayList.get(position).time);
			// The avatar URL is headImg, which already carries the host, plus _zoom_80.jpg.
			String userImgUrl = thinkingArrayList.get(position).headImg
					+ "_zoom_80.jpg";
			try {
				view.userImg.setImageWithURL(context, userImgUrl,
						R.drawable.user_icon);
			} catch (StackOverflowError e) {
			}
			// A new listener is attached on every bind. It captures this bind's position and opens
			// that row's friendid through gotoUserInfo(String).
			view.userImg.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					gotoUserInfo(thinkingArrayList.get(position).getFriendid());

				}
			});
			// 内容配图
			String imgUrl = thinkingArrayList.get(position).imgUrl;
			// Both branches set the visibility, because a recycled row may still carry the
			// previous row's picture state.
			if (TextUtils.isEmpty(imgUrl)) {
				view.pic.setVisibility(View.GONE);
			} else {
				try {
					// The raw picture path from the parse gets the host prefix and the 160 size
					// suffix here.
					imgUrl = "http://image.example" + imgUrl + "_zoom_160.jpg";
					view.pic.setVisibility(View.VISIBLE);
					view.pic.setImageWithURL(context, imgUrl,
							R.drawable.midd_imgbg);
				} catch (StackOverflowError e) {
				}
			}

			if (thinkingArrayList.get(position).fromWay == 3) {
				view.isTiwen.setVisibility(View.VISIBLE);
			} else {
				view.isTiwen.setVisibility(View.GONE);
			}

			// 获取点击评论的原动态信息
			if (thinkingArrayList.get(position).sub != null) {
				view.subView.setVisibility(View.VISIBLE);
				TextView subContentTextView = (TextView) view.view
						.findViewById(R.id.sub_comment_content);
				WebImageView subImageView = (WebImageView) view.view
						.findViewById(R.id.sub_comment_pic);

				String subNameAndContent = "<font color='#5485a3' >"
						+ thinkingArrayList.get(position).sub.userName + ":"
						+ "</font>";
				CharSequence cs = Html.fromHtml(subNameAndContent);
				subContentTextView.setText(cs);

				try {
					subContentTextView.append(Utils.formatImage(
							thinkingArrayList.get(position).sub.content,
							context));
				} catch (StackOverflowError e) {
					subContentTextView
							.append(thinkingArrayList.get(position).sub.content);
				}

				// sub.imgUrl is null when the feed had no picture, so no image load is started for
				// it.
				if (thinkingArrayList.get(position).sub.imgUrl != null) {
					try {
						subImageView.setImageWithURL(context,
								thinkingArrayList.get(position).sub.imgUrl + "_zoom_160.jpg",
								R.drawable.midd_imgbg);
					} catch (StackOverflowError e) {
					}
				}
			} else {
				// Rows without a sub hide the nested view that a recycled row may have shown.
				view.subView.setVisibility(View.GONE);
			}

			return v;
		}

	}

	/**
	 * Child views cached per row; view holds the content inflated from the ViewStub that shows the
	 * sub item.
	 */
	class ThinkingHolder {
		TextView content;
		WebImageView userImg;
		ImageView isTiwen;
		TextView count;
		TextView time;
		TextView userName;
		WebImageView pic;
		TextView subContent;
		ViewStub subView;
		LinearLayout subLayout;
		WebImageView subPic;
		View view;
	}

	@Override
	public void onRefresh() {
		// A network status of 0 ends the pull-down at once with a toast. Otherwise this cancels
		// any pending LoadMoreData and releases the footer with notifyDidMore, then starts a new
		// load of page 1.
		if (Utils.network_Identification(this) == 0) {
			Toast.makeText(this, "当前无网络信号", Toast.LENGTH_SHORT).show();
			mPullDownView.RefreshComplete();
		} else {
			if (isSuccess) {
				if (mLoadDataTask != null) {
					mLoadDataTask.cancel(true);
					mLoadDataTask = null;
				}
			}
			if (loadMoreData != null) {
				loadMoreData.cancel(true);
				loadMoreData = null;
				mPullDownView.notifyDidMore();
			}
			pageNO = 1;
			mLoadDataTask = new LoadDataTask(pageNO);
			mLoadDataTask.execute();
		}
	}

	@Override
	public void onMore() {
		// isSuccess is false while LoadDataTask is running, so reaching the list end during that
		// load restarts the full load instead of paging.
		if (!isSuccess) { // 首次加载失败,应该使用第一次加载方式
			onRefresh();
		} else {
			if (isHaveMoreData) {
				// pageNO is raised before the check. If the previous LoadMoreData is still
				// running, it is cancelled and the increase is undone, so the new task asks for
				// the same page again. Example: a task for page 3 is running, pageNO goes to 4 and
				// then back to 3, and the new task asks for page 3.
				pageNO += 1;
				if (loadMoreData != null
						&& loadMoreData.getStatus() != AsyncTask.Status.FINISHED) {
					loadMoreData.cancel(true);
					pageNO -= 1;
				}
				loadMoreData = new LoadMoreData(pageNO);
				loadMoreData.execute();
			} else {
				mPullDownView.notifyDidMore();
			}
		}

	}

	@Override
	public void autoRefresh() {
		// Delegates to onRefresh, so an automatic refresh behaves the same as a pull-down.
		onRefresh();
	}

	public void showErrorToast() {
		showToast("网络错误，请稍后重试...");
	}

	public void showToast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_LONG).show();
	}

	/**
	 * Description: 清除数据，并刷新界面
	 * </P>
	 */
	public void clearData() {
		// The size check skips a needless adapter notification when the list is already empty.
		if (thinkingArrayList.size() > 0) {
			thinkingArrayList.clear();
			mThinkingListAdapter.notifyDataSetChanged();
		}
	}

}
