/*
 * Lists comment messages addressed to the current user, fetched page by page from the server, with
 * pull-to-refresh, load-more and a long-press menu to reply to or delete an entry. Every list
 * request builds a MessageCommentHandler that records the page it asked for and appends parsed
 * entries to messageCommentList. The adapter reads that same list. Once page 1 brings entries, the
 * handler's onFinish creates the adapter, and it also marks messages read and switches the
 * empty-state text. Pulling to the top resets paging, clears the list and requests page 1 again. A
 * delete goes through DeleteMessageHandler, which removes the entry only after the server
 * confirms.
 */
package com.sellelia.ehui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgTab1Acitvity extends Activity implements PullRefreshLayout.OnPullListener, PullRefreshLayout.OnPullStateListener {

	private TextView noDataTv;

	private static final String TAG = "MsgTab1Acitvity";
	/**
	 * Next page to request: starts at 1, rises with each load-more, goes back to 1 on a pull
	 * refresh, and drops by one when a later page fails.
	 */
	private int pageNo = 1;
	/**
	 * Stays 0 until the first onResume, so the resume that follows onCreate does not repeat the
	 * request onCreate already sent.
	 */
	private int first = 0;
	/**
	 * Cleared when a page after the first returns no entries; from then on load-more only closes
	 * its footer.
	 */
	private boolean hasMore = true;
	private ProgressDialog loadindDialog;
	/**
	 * Shared by both handlers and the adapter: list pages append to it, a pull refresh clears it
	 * and a confirmed delete removes from it.
	 */
	private ArrayList<Thinking> messageCommentList = new ArrayList<Thinking>();
	private MyListView lv;
	private MessageCommentListAdapter adapter;
	/**
	 * True from setTextLoading until setTextLoaded; while it is set, pull in and pull out leave
	 * the header text and arrow alone.
	 */
	private boolean mInLoading = false;
	private PullRefreshLayout mPullLayout;
	private View mProgress;
	private View mActionImage;
	private TextView mActionText;
	private TextView mTimeText;
	private Animation mRotateUpAnimation;
	private Animation mRotateDownAnimation;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg1_activity);
		initViews();
		registerForContextMenu(lv);
		lv.setOnLoadMoreListener(new MyListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				if (hasMore) {
					// Incremented before the handler is built, because the handler copies pageNo
					// into its own page field when it is created.
					pageNo++;
					EhuiHttpClient.getInstance().getMessageCommentList(GlobalVariable.userID, pageNo + "", GlobalVariable.macLimit,
							new MessageCommentHandler());
				} else {
					// Without this call the load-more footer would keep spinning, since no request
					// will finish to close it.
					lv.onLoadMoreComplete();
				}

			}
		});
		// This first request is for page 1, so its onFinish dismisses the dialog.
		showLoadingDialog(null);
		EhuiHttpClient.getInstance().getMessageCommentList(GlobalVariable.userID, pageNo + "", GlobalVariable.macLimit, new MessageCommentHandler());
	}

	protected void onResume() {
		super.onResume();
		if (first == 1) {
			doRefresh();
		}
		first = 1;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// getItemId returns the row position, so adapter rows never have id -1; rows with id -1
		// get no menu.
		if (mi.id != -1) {
			menu.setHeaderTitle("操作");
			menu.add(1, 1, 1, "回复");
			menu.add(1, 2, 2, "删除");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo lm = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int itemId = item.getItemId();
		Thinking t = adapter.getItem(lm.position);
		// Item ids 1 and 2 are the ones given to the two menu entries in onCreateContextMenu.
		if (itemId == 1) {
			gotoReplyActivity(t);
		} else if (itemId == 2) {
			// The row's entry is captured now. It is removed from the list only when the server
			// answers result 1.
			EhuiHttpClient.getInstance().deleteMessage(t.messageId, GlobalVariable.macLimit, new DeleteMessageHandler(t));
		}
		return true;
	}

	private void initPullLayout() {
		mRotateUpAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_up);
		mRotateDownAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_down);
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
		noDataTv = (TextView) findViewById(R.id.no_data_tv);
		lv = (MyListView) findViewById(R.id.msg1_list);
		initPullLayout();
	}

	private void gotoReplyActivity(Thinking t) {
		Intent intent = new Intent(this, ReplyActivity.class);
		intent.putExtra("meetid", t.meetingId);
		intent.putExtra("feedid", t.feedId);
		// The chosen entry's own id is sent as the parent, and its author as the user to follow.
		intent.putExtra("parentid", t.id);
		intent.putExtra("followuserid", t.userId);
		startActivity(intent);
	}

	private void doRefresh() {
	}

	public void dismissDialog() {
		// Setting the field to null after dismissing makes a second call do nothing.
		if (loadindDialog != null) {
			loadindDialog.dismiss();
			loadindDialog = null;
		}
	}

	public void showLoadingDialog(String paramString) {
		// Built on the parent activity as context; the final true lets the user cancel the dialog
		// with back.
		loadindDialog = ProgressDialog.show(getParent(), null, getString(R.string.loading_text), true, true);
	}
	
	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		
	}
	
	public void showErrorToast() {
		showToast("网络错误，请稍后重试...");
	}

	private class MessageCommentHandler extends JsonHttpResponseHandler {
		/**
		 * The page this request asks for; pageNo is set before each handler is made.
		 */
		private final int page = pageNo;

		@Override
		public void onStart() {
		}

		@Override
		public void onFailure(Throwable paramThrowable) {
			// A failed page is asked for again by the next load-more. This may come before or
			// after onFinish, so onFinish goes by page, not pageNo.
			if (page > 1 && pageNo == page) {
				pageNo--;
			}
			showErrorToast();
		}

		@Override
		public void onFinish() {
			// Runs after every list request, whether it succeeded or failed.
			EhuiHttpClient.getInstance().setMessageToReaded(GlobalVariable.userID, 2, GlobalVariable.macLimit, new SetReadedHandler(2));
			if (messageCommentList.size() > 0) {
				noDataTv.setVisibility(android.view.View.GONE);
				// The adapter is created only when page 1 brings entries. Later pages reach the
				// list through notifyDataSetChanged in onSuccess.
				if (page == 1) {
					adapter = new MessageCommentListAdapter(MsgTab1Acitvity.this);
					lv.setAdapter(adapter);
				}
			} else {
				noDataTv.setVisibility(android.view.View.VISIBLE);
			}
			// Page 1 closes the dialog and the pull header; later pages close only the load-more
			// footer.
			if (page == 1) {
				dismissDialog();
				setTextLoaded();
			} else {
				lv.onLoadMoreComplete();
			}
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				JSONArray commentMessages = response.getJSONArray("commentMessages");
				int len = commentMessages.length();
				// An empty first page leaves hasMore unchanged; onFinish shows the no-data text
				// instead.
				if (pageNo > 1 && len == 0) {
					hasMore = false;
				}
				for (int i = 0; i < len; i++) {
					JSONObject item = commentMessages.getJSONObject(i);
					// The head image path gets a fixed host prefix here. The adapter later adds a
					// size suffix to it.
					Thinking t = new Thinking(item.getString("id"), "http://images.example" + item.getString("headimage"), item.getString("content"), null,
							null, item.getString("uid"), item.getString("username"), null, item.getString("timeline"), 0);
					t.messageId = item.getString("messageid");
					t.meetingId = item.getString("meetid");
					t.feedId = item.getString("feedid");
					// A non-zero puid means the entry answers an earlier comment. Its author and
					// text are kept in t.sub and shown as the row's second line.
					if (item.getInt("puid") != 0) {
						t.sub = new Thinking();
						t.sub.userId = item.getString("puid");
						t.sub.userName = item.getString("pusername");
						t.sub.content = item.getString("pcontent");
					}
					messageCommentList.add(t);
				}
				// Still null until a page 1 with entries has finished.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private class MessageCommentListAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;

		public MessageCommentListAdapter(Context ctx) {
			context = ctx;
			this.inflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return messageCommentList.size();
		}

		@Override
		public Thinking getItem(int position) {
			return messageCommentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returning the position is what lets onCreateContextMenu tell adapter rows from rows
			// with id -1.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MessageCommentHolder holder = null;
			// Recycled rows reuse the view holder stored in their tag, so findViewById runs only
			// once per inflated row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.message_comment_list_item, null);
				holder = new MessageCommentHolder();
				convertView.setTag(holder);
				holder.userImg = (WebImageView) convertView.findViewById(R.id.comment_headimg);
				holder.content = (TextView) convertView.findViewById(R.id.comment_content);
				holder.subContent = (TextView) convertView.findViewById(R.id.sub_comment_content);
				holder.time = (TextView) convertView.findViewById(R.id.comment_time);
				holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
			} else {
				holder = (MessageCommentHolder) convertView.getTag();
			}
			String imageURL = messageCommentList.get(position).headImg;
			// Example: a headImg ending in "/u1" becomes "/u1_zoom_80.jpg"; user_icon shows until
			// the image loads.
			imageURL += "_zoom_80.jpg";
			holder.userImg.setImageWithURL(context, imageURL, R.drawable.user_icon);
			// The listener is set again on each bind because it captures this row's position; a
			// recycled view would otherwise open the profile of a previous row.
			holder.userImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoUserInfo(messageCommentList.get(position).userId);
				}
			});
			String html = "<font color='#5485a3' >" + messageCommentList.get(position).userName + ":</font>";
			Html.fromHtml(html);
			holder.tv_username.setText(messageCommentList.get(position).userName);
			holder.content.setText(messageCommentList.get(position).content);
			// Visibility is set in both branches because a recycled view may still show the sub
			// line of an earlier entry.
			if (messageCommentList.get(position).sub != null) {
				holder.subContent.setVisibility(View.VISIBLE);
				CharSequence cs = Html.fromHtml("<font color='#5485a3' >" + messageCommentList.get(position).sub.userName + ":</font>");
				holder.subContent.setText(cs);
				// The sub line is the colored author name followed by the parent content, passed
				// through Utils.formatImage.
				holder.subContent.append(Utils.formatImage(messageCommentList.get(position).sub.content, MsgTab1Acitvity.this));
			} else {
				holder.subContent.setVisibility(View.GONE);
			}
			holder.time.setText(TimeUtils.getTimeAgo(messageCommentList.get(position).time));
			return convertView;
		}

	}

	private void gotoUserInfo(String userId) {
		// Tapping your own avatar shows a toast instead of opening a profile.
		if (userId.equals(GlobalVariable.userID)) {
			Toast.makeText(this, "这是您本人哦！", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(MsgTab1Acitvity.this, OtherDataActivity.class);
			intent.putExtra("userid", userId);
			startActivity(intent);
		}
	}

	static class MessageCommentHolder {
		WebImageView userImg;
		TextView tv_username;
		TextView content;
		TextView subContent;
		TextView time;
	}

	@Override
	public void onPullOut() {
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

	private void setTextLoading() {
		// The guard means repeated calls during one load do nothing; it keeps the header open and
		// swaps the arrow for a spinner.
		if (!mInLoading) {
			mInLoading = true;
			mPullLayout.setEnableStopInActionView(true);
			mActionImage.clearAnimation();
			mActionImage.setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);
			mActionText.setText(R.string.note_pull_loading);
		}
	}

	private void setTextLoaded() {
		// Acts only after setTextLoading. It closes the header, shows the arrow or the pull hint
		// to match the current pull state, and stamps the update time.
		if (mInLoading) {
			mInLoading = false;
			mPullLayout.setEnableStopInActionView(false);
			mPullLayout.hideActionView();
			mActionImage.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
			if (mPullLayout.isPullOut()) {
				mActionText.setText(R.string.note_pull_refresh);
				mActionImage.clearAnimation();
				mActionImage.startAnimation(mRotateUpAnimation);
			} else {
				mActionText.setText(R.string.note_pull_down);
			}
			mTimeText.setText(getString(R.string.note_update_at, DateFormat.getTimeFormat(this).format(new Date(System.currentTimeMillis()))));
		}
	}

	@Override
	public void onSnapToTop() {
		setTextLoading();
		pageNo = 1;
		hasMore = true;
		// The list is cleared and the adapter notified before the request, so stale rows are not
		// shown while page 1 loads.
		messageCommentList.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// This request asks for page 1, so its onFinish calls setTextLoaded and the header closes.
		EhuiHttpClient.getInstance().getMessageCommentList(GlobalVariable.userID, pageNo + "", GlobalVariable.macLimit, new MessageCommentHandler());
	}

	@Override
	public void onShow() {

	}

	@Override
	public void onHide() {

	}

	private class DeleteMessageHandler extends JsonHttpResponseHandler {
		/**
		 * Holds the entry object rather than its position, so rows added by load-more before the
		 * answer arrives do not shift what gets removed.
		 */
		Thinking item;

		public DeleteMessageHandler(Thinking t) {
			item = t;
		}

		@Override
		public void onStart() {
			showToast("请稍后...");
		}

		@Override
		public void onFailure(Throwable paramThrowable) {
			showErrorToast();
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				// Any result other than 1, or a reply without a readable result, shows the result0
				// message and leaves the list as it is.
				if (response.getInt("result") == 1) {
					messageCommentList.remove(item);
					// The adapter exists here, because the context menu that starts a delete needs
					// rows to be shown.
					adapter.notifyDataSetChanged();
					showToast("删除成功!");
				} else {
					showToast(getString(R.string.result0));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showToast(getString(R.string.result0));
			}
		}
	}
}
