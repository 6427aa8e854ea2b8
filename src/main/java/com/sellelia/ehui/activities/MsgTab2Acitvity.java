/*
 * Shows a paged list of private-message conversations from the server, with pull-to-refresh and
 * load-more. The first page is requested from onCreate and again from onSnapToTop, and later pages
 * from the list's load-more callback. Every request gets its own SinXinUserHandler, which appends
 * rows to the shared sixinUserList and re-sorts it newest first. On page 1 its onFinish builds the
 * adapter and ends the loading state. A long press opens a context menu whose delete request goes
 * through DeleteSixinGroupHandler, which removes that conversation from the same list.
 */
package com.sellelia.ehui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.Thinking;
import com.sellelia.ehui.handlers.SetReadedHandler;
import com.sellelia.ehui.utils.EhuiHttpClient;
import com.sellelia.ehui.utils.TimeUtils;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.MyListView;
import com.sellelia.ehui.views.PullRefreshLayout;
import com.sellelia.ehui.views.WebImageView;
import com.sellelia.ehui_education.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgTab2Acitvity extends Activity implements PullRefreshLayout.OnPullListener, PullRefreshLayout.OnPullStateListener {

	private MyListView lv;
	private SiXinUserListAdapter adapter;
	private TextView noDataTv;
	/**
	 * The page last asked for. Load-more raises it before building a handler, because each handler
	 * copies it when it is created.
	 */
	private int pageNo = 1;
	/**
	 * Stays 0 until the first onResume, so the resume that follows onCreate skips doRefresh and
	 * only later resumes call it.
	 */
	private int first = 0;
	/**
	 * Set to false once a page after the first comes back empty; reset to true by pull-to-refresh.
	 */
	private boolean hasMore = true;
	/**
	 * Holds the rows of every page loaded so far. The adapter reads this list directly, so changes
	 * show only after notifyDataSetChanged.
	 */
	private List<Thinking> sixinUserList = new LinkedList<Thinking>();
	private ProgressDialog loadindDialog;

	private View mProgress;
	private View mActionImage;
	private TextView mActionText;
	private TextView mTimeText;

	private Animation mRotateUpAnimation;
	private Animation mRotateDownAnimation;

	private PullRefreshLayout mPullLayout;
	/**
	 * Guards setTextLoading and setTextLoaded so that each runs its work once per refresh, and
	 * keeps the pull arrow from animating while a load is running.
	 */
	private boolean mInLoading = false;

	private final SimpleDateFormat sendTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg2_activity);
		initViews();
		registerForContextMenu(lv);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Thinking t = adapter.getItem(arg2);
				Intent i = new Intent(MsgTab2Acitvity.this, ChatActivity.class);
				i.putExtra("receiveuid", t.userId);
				i.putExtra("receivename", t.userName);
				startActivity(i);
			}

		});

		lv.setOnLoadMoreListener(new MyListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (hasMore) {
					// Raised before the handler is made so that the handler's page field holds the
					// new value. For example, pageNo 1 becomes 2 and the handler gets page 2; if
					// that request fails, its onFailure sets pageNo back to 1.
					pageNo++;
					EhuiHttpClient.getInstance().getSiXinUserList(
							GlobalVariable.userID, new StringBuilder(
									String.valueOf(pageNo)).toString(),
							GlobalVariable.macLimit, new SinXinUserHandler());
				} else {
					// With no more pages there is no request, so the footer is released here.
					lv.onLoadMoreComplete();
				}
			}
		});

		// The first load uses the blocking dialog. Pull-to-refresh uses the header instead, and
		// both are closed in onFinish when page is 1.
		showLoadingDialog(null);
		EhuiHttpClient.getInstance().getSiXinUserList(GlobalVariable.userID,
				new StringBuilder(String.valueOf(pageNo)).toString(),
				GlobalVariable.macLimit, new SinXinUserHandler());
	}

	private void initPullLayout() {
		mRotateUpAnimation = AnimationUtils.loadAnimation(this,
				R.anim.rotate_up);
		mRotateDownAnimation = AnimationUtils.loadAnimation(this,
				R.anim.rotate_down);

		mPullLayout = (PullRefreshLayout) findViewById(R.id.pull_container);
		mPullLayout.setOnActionPullListener(this);
		mPullLayout.setOnPullStateChangeListener(this);

		mProgress = findViewById(android.R.id.progress);
		mActionImage = findViewById(android.R.id.icon);
		mActionText = (TextView) findViewById(R.id.pull_note);
		mTimeText = (TextView) findViewById(R.id.refresh_time);

		mTimeText.setText(R.string.note_not_update);
		mActionText.setText(R.string.note_pull_down);
	}

	private void initViews() {
		lv = (MyListView) findViewById(R.id.msg2_list);
		noDataTv = (TextView) findViewById(R.id.no_data_tv);

		initPullLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (first == 1)
			doRefresh();
		first = 1;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Rows get their position as id, which is never -1, so only an id of -1 leaves the menu
		// empty.
		if (mi.id != -1) {
			menu.setHeaderTitle("操作");
			menu.add(1, 1, 1, "删除与此人的所有私信");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo lm = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final String myuid = GlobalVariable.userID;
		final String macLimit = GlobalVariable.macLimit;
		int itemId = item.getItemId();
		Thinking t = adapter.getItem(lm.position);
		if (itemId == 1) {
			// The handler keeps the Thinking itself rather than the position, and removes that
			// entry once the server confirms.
			EhuiHttpClient.getInstance().deleteSixinGroup(t.userId, myuid,
					macLimit, new DeleteSixinGroupHandler(t));
		}
		return true;
	}

	private void doRefresh() {
	}

	private class SinXinUserHandler extends JsonHttpResponseHandler {
		/**
		 * The page this request asks for; pageNo is set before each handler is made.
		 */
		private final int page = pageNo;

		/**
		 * The library calls onFinish after onSuccess, so sixinUserList already holds this page's
		 * rows here. onFailure may come before or after it, so this goes by page, not pageNo.
		 */
		@Override
		public void onFinish() {
			// 设置已读所有私信
			EhuiHttpClient.getInstance().setAllSixinToReaded(
					GlobalVariable.userID, GlobalVariable.macLimit,
					new SetReadedHandler(3));
			// The adapter is made only for page 1 with rows, and is then reused for later pages
			// through notifyDataSetChanged.
			if (sixinUserList.size() > 0) {
				noDataTv.setVisibility(View.GONE);
				if (page == 1) {
					adapter = new SiXinUserListAdapter(MsgTab2Acitvity.this);
					lv.setAdapter(adapter);
				}
			} else
				noDataTv.setVisibility(View.VISIBLE);

			// Page 1 may come from the first load or from a pull refresh. dismissDialog does
			// nothing when there is no dialog, and setTextLoaded does nothing when no load is
			// running, so calling both here covers either case.
			if (page == 1) {
				dismissDialog();
				setTextLoaded();
			} else
				lv.onLoadMoreComplete();
		}

		@Override
		public void onFailure(Throwable arg0) {
			// A failed page is asked for again by the next load-more.
			if (page > 1 && pageNo == page)
				pageNo--;
			showErrorToast();
		}

		@Override
		public void onSuccess(JSONObject response) {
			Thinking t;
			try {
				JSONArray msgList = response.getJSONArray("msglist");
				int len = msgList.length();
				// Reaching an empty page after page 1 ends paging. An empty first page only shows
				// the no-data text.
				if (pageNo > 1 && len == 0) {
					hasMore = false;
				}
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						JSONObject item = msgList.getJSONObject(i);
						t = new Thinking();
						// Only the image path comes from the server. getView adds the size suffix,
						// so a path of "/a/b" is loaded as "/a/b_zoom_80.jpg" after the host
						// prefix.
						t.headImg = "http://image.example"
								+ item.getString("sendheadimage");
						t.content = item.getString("content");
						t.userId = item.getString("senduid");
						t.userName = item.getString("sendname");
						t.time = item.getString("sendtime");
						sixinUserList.add(t);
					}
				}

				// newest first
				Collections.sort(sixinUserList, new Comparator<Thinking>() {
					@Override
					public int compare(Thinking thinking1, Thinking thinking2) {
						Date d1 = null;
						Date d2 = null;
						try {
							d1 = sendTimeFormat.parse(thinking1.time);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						try {
							d2 = sendTimeFormat.parse(thinking2.time);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// Moves unparseable times to the end. If d1 is null and d2 is not, the
						// result is 1 - 0 = 1 and the first entry goes after the second; if both
						// are null the result is 0 and their order is kept.
						if (d1 == null || d2 == null)
							return (d1 == null ? 1 : 0) - (d2 == null ? 1 : 0);
						// Returns a positive value when the first entry is older, so later send times
						// sort ahead of earlier ones. Both times are parsed with the
						// "yyyy-MM-dd HH:mm:ss" pattern; a sendtime in another layout sorts last.
						return d2.compareTo(d1);
					}
				});
				// On the first page the adapter may not exist yet; onFinish creates it.
				if (adapter != null)
					adapter.notifyDataSetChanged();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void dismissDialog() {
		if (loadindDialog != null) {
			loadindDialog.dismiss();
			loadindDialog = null;
		}
	}

	public void showLoadingDialog(String message) {
		// The dialog is attached to the parent activity, is indeterminate and can be cancelled
		// with back.
		loadindDialog = ProgressDialog.show(MsgTab2Acitvity.this.getParent(),
				null, getString(R.string.loading_text), true, true);
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	public void showErrorToast() {
		showToast("网络错误，请稍后重试...");
	}

	private class SiXinUserListAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;

		public SiXinUserListAdapter(Context ctx) {
			context = ctx;
			inflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return sixinUserList.size();
		}

		@Override
		public Thinking getItem(int position) {
			return sixinUserList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View v, ViewGroup arg2) {
			SixinUserHolder holder;
			// Rows are recycled: a new view is inflated with its holder only when none is passed
			// in, and otherwise the cached holder is reused.
			if (v == null) {
				v = inflater.inflate(R.layout.sixin_user_list_item, null);
				holder = new SixinUserHolder();
				v.setTag(holder);

				holder.userImg = (WebImageView) v
						.findViewById(R.id.sixin_user_headimg);
				holder.content = (TextView) v
						.findViewById(R.id.sinxin_content);
				holder.name = (TextView) v.findViewById(R.id.sixin_user_name);
				holder.time = (TextView) v.findViewById(R.id.sixin_time);
			} else {
				holder = (SixinUserHolder) v.getTag();
			}
			String imageURL = sixinUserList.get(position).headImg;
			imageURL += "_zoom_80.jpg";
			holder.userImg.setImageWithURL(context, imageURL,
					R.drawable.user_icon);
			// The listener is set again on every bind because a recycled view now shows a
			// different position, and the listener captures that position.
			holder.userImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoUserInfo(sixinUserList.get(position).userId);
				}
			});
			holder.name.setText(sixinUserList.get(position).userName);
			holder.content.setText(Utils.formatImage(sixinUserList
					.get(position).content, context));
			holder.time.setText(TimeUtils.getTimeAgo(sixinUserList
					.get(position).time));
			return v;
		}
	}

	static class SixinUserHolder {
		WebImageView userImg;
		TextView name;
		TextView content;
		TextView time;
	}

	private void gotoUserInfo(String userId) {
		// Tapping your own avatar shows a toast and does not open a profile page.
		if (userId.equals(GlobalVariable.userID)) {
			Toast.makeText(this, "这是您本人哦！", Toast.LENGTH_LONG).show();
			return;
		} else {
			Intent intent = new Intent(this, OtherDataActivity.class);
			intent.putExtra("userid", userId);
			startActivity(intent);
		}
	}

	/**
	 * result keeps the server's status code and item keeps the conversation that the menu was
	 * opened on.
	 */
	private class DeleteSixinGroupHandler extends JsonHttpResponseHandler {
		int result = 0;
		Thinking item;

		public DeleteSixinGroupHandler(Thinking t) {
			this.item = t;
		}

		@Override
		public void onStart() {
			showToast("正在删除...");
		}

		@Override
		public void onFailure(Throwable arg0) {
			showErrorToast();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				result = response.getInt("result");
				// Only a result of 1 removes the row. Any other value shows the same network-error
				// toast as a failed request.
				if (result == 1) {
					showToast("删除成功!");
					sixinUserList.remove(item);
					adapter.notifyDataSetChanged();
				} else
					showToast("网络错误，请稍后重试...");
			} catch (JSONException e) {
				e.printStackTrace();
				showErrorToast();
			}
		}
	}

	class SixinCountHandler extends JsonHttpResponseHandler {
		private int resultCount = 0;

		@Override
		public void onSuccess(JSONObject response) {
			try {
				// A missing count field leaves resultCount at 0.
				resultCount = response.getInt("count");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
		}
	}

	@Override
	public void onPullOut() {
		// While a refresh is running, the header shows progress and the arrow text must not
		// change.
		if (!mInLoading) {
			mActionText.setText(R.string.note_pull_refresh);
			mActionImage.clearAnimation();
			mActionImage.startAnimation(mRotateUpAnimation);
		}
	}

	@Override
	public void onPullIn() {
		if (!mInLoading) {
			mActionText.setText(R.string.note_pull_down);
			mActionImage.clearAnimation();
			mActionImage.startAnimation(mRotateDownAnimation);
		}
	}

	@Override
	public void onSnapToTop() {
		setTextLoading();

		// Paging is reset and the list is cleared before the request, so the reply starts a fresh
		// list instead of adding to old rows.
		pageNo = 1;
		hasMore = true;
		sixinUserList.clear();
		if (adapter != null)
			adapter.notifyDataSetChanged();
		EhuiHttpClient.getInstance().getSiXinUserList(GlobalVariable.userID,
				new StringBuilder(String.valueOf(pageNo)).toString(),
				GlobalVariable.macLimit, new SinXinUserHandler());
	}

	@Override
	public void onShow() {
		// nothing to do
	}

	@Override
	public void onHide() {
		// nothing to do
	}

	private void setTextLoading() {
		if (!mInLoading) {
			mInLoading = true;
			// Keeps the header open while loading; setTextLoaded turns this off and hides the
			// header again.
			mPullLayout.setEnableStopInActionView(true);
			mActionImage.clearAnimation();
			mActionImage.setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);

			mActionText.setText(R.string.note_pull_loading);
		}
	}

	private void setTextLoaded() {
		if (mInLoading) {
			mInLoading = false;
			mPullLayout.setEnableStopInActionView(false);
			mPullLayout.hideActionView();
			mActionImage.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);

			// If the user is still pulling when the load ends, the header goes back to the
			// release-to-refresh state instead of pull-down.
			if (mPullLayout.isPullOut()) {
				mActionText.setText(R.string.note_pull_refresh);
				mActionImage.clearAnimation();
				mActionImage.startAnimation(mRotateUpAnimation);
			} else
				mActionText.setText(R.string.note_pull_down);
			// The refresh time uses the device's own time format.
			mTimeText
					.setText(getString(
							R.string.note_update_at,
							DateFormat.getTimeFormat(this).format(
									new Date(System.currentTimeMillis()))));
		}
	}
}
