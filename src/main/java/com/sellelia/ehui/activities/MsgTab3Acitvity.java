/*
 * Shows a paged list of system messages fetched from the server, with pull-down refresh and
 * load-more paging. Each request builds a MessageSysHandler that records the page it asked for. On
 * success it appends parsed entries to messageSysList, the one list the adapter reads; on finish
 * it creates the adapter for page one or closes the load-more footer. A pull that snaps to the top
 * resets paging and empties the list before asking for page one again, while setTextLoading and
 * setTextLoaded switch the pull header between its loading and idle looks. A long press on a row
 * offers a delete that, when the server confirms, removes that entry and redraws.
 */
package com.sellelia.ehui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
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

public class MsgTab3Acitvity extends Activity implements
		PullRefreshLayout.OnPullListener, PullRefreshLayout.OnPullStateListener {
	/**
	 * Page last requested: starts at 1, is reset to 1 by a pull refresh, is raised by load-more
	 * and is lowered back when that later page fails.
	 */
	private int pageNo = 1;
	/**
	 * Stays 0 until the first onResume finishes, so the resume right after onCreate does not call
	 * doRefresh; every later resume does.
	 */
	private int first = 0;
	/**
	 * Cleared when a page past the first comes back empty; load-more then only closes its footer.
	 * A pull refresh sets it again.
	 */
	private boolean hasMore = true;
	private TextView noDataTv;
	/**
	 * Rows shown by the adapter, in the order pages arrive; the fetch, delete and adapter code all
	 * read or change this one list.
	 */
	private ArrayList<Thinking> messageSysList = new ArrayList<Thinking>();
	private SysCommentListAdapter adapter;
	private MyListView lv ;

	/**
	 * Null when no dialog is showing; dismissDialog closes it and sets it back to null.
	 */
	private ProgressDialog loadindDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg3_activity);
		initViews();
		setListeners();
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(lv);
		
		lv.setOnLoadMoreListener(new MyListView.OnLoadMoreListener() {
			public void onLoadMore() {
				if (hasMore) {
					// pageNo is raised before the request. The handler keeps the pageNo it is made
					// with, so it knows the page that was asked for.
					pageNo++;
					EhuiHttpClient.getInstance().getMessageSysList(GlobalVariable.userID, new StringBuilder(String.valueOf(pageNo)).toString(), GlobalVariable.macLimit, new MessageSysHandler());
					
				} else {
					lv.onLoadMoreComplete();
				}
			}
		});
		// request server
		showLoadingDialog(null);
		// First page load; its handler holds page 1, so its onFinish closes this dialog and sets
		// the adapter.
		EhuiHttpClient.getInstance().getMessageSysList(GlobalVariable.userID, new StringBuilder(String.valueOf(pageNo)).toString(), GlobalVariable.macLimit, new MessageSysHandler());
	}

	private Animation mRotateUpAnimation;
	private Animation mRotateDownAnimation;

	private View mActionImage;

	private View mProgress;

	private TextView mTimeText;

	private TextView mActionText;

	private PullRefreshLayout mPullLayout;

	/**
	 * Loads the arrow flip animations, registers this activity as both pull listeners and sets the
	 * header to its idle text; it looks views up, so it must run after setContentView.
	 */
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

	protected void onResume() {
		super.onResume();
		if (first == 1) {
			doRefresh();
		}
		first = 1;
	}

	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The row id comes from getItemId, which is the position; rows outside the adapter's data,
		// such as headers or footers, report -1 and get no menu.
		if (info.id != -1) {
			menu.setHeaderTitle("操作");
			menu.add(1, 1, 1, "删除");
		}
	}
	
	public boolean onContextItemSelected(final MenuItem item) {
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int id = item.getItemId();
		Thinking t = adapter.getItem(info.position);
		// Item 1 is the only entry added in onCreateContextMenu.
		if (id == 1) {
			// The row's entry is captured now, and on success the handler removes that entry from
			// the list.
			EhuiHttpClient.getInstance().deleteMessage(t.messageId, GlobalVariable.macLimit, new DeleteMessageHandler(t));
		}
		return true;
	}
	
	private void initViews() {
		lv = ((MyListView) findViewById(R.id.msg3_list));
		noDataTv = (TextView) findViewById(R.id.no_data_tv);
		initPullLayout();
	}

	private void setListeners() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
			}
		});

	}

	private void doRefresh() {

	}
	
    public void dismissDialog() {
        if (loadindDialog != null) {
            loadindDialog.dismiss();
            loadindDialog = null;
        }
    }

    /**
     * Opens an indeterminate, cancelable progress dialog with the shared loading text on the
     * parent activity and keeps it so dismissDialog can close it.
     */
    public void showLoadingDialog(String tip) {
        loadindDialog = ProgressDialog.show(getParent(), null, getString(R.string.loading_text), true, true);
    }

	
	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}


	public void showErrorToast() {
		showToast("网络错误，请稍后重试...");
	}

	private class MessageSysHandler extends JsonHttpResponseHandler {
		/**
		 * Set when the handler is built, right after pageNo is updated, so it keeps the page this
		 * request asked for even if pageNo moves before the reply.
		 */
		private final int page = pageNo;

		public void onStart() {
			
		}

		public void onFailure(Throwable error) {
			// A failed page is asked for again by the next load-more. This may come before or
			// after onFinish, so onFinish goes by page, not pageNo.
			if (page > 1 && pageNo == page) {
				pageNo--;
			}
		}

		public void onFinish() {
			// Every finished fetch, success or failure, also sends a mark-as-read request with the
			// arguments 3 and 4.
			EhuiHttpClient.getInstance().setMessageToReaded(GlobalVariable.userID, 3, GlobalVariable.macLimit, new SetReadedHandler(4));
			if (messageSysList.size() > 0) {
				noDataTv.setVisibility(View.GONE);
				// The adapter is made only for page 1 and only when entries exist; later pages
				// reuse it through notifyDataSetChanged in onSuccess. Example: a refresh returning
				// 5 rows makes a new adapter over those 5, and page 2 with 5 more only notifies
				// it.
				if(page==1){
					adapter = new SysCommentListAdapter(MsgTab3Acitvity.this);
					lv.setAdapter(adapter);
				}
			} else {
				noDataTv.setVisibility(View.VISIBLE);
			}
			
			// A page of 1 means the first load or a pull refresh, so the loading dialog and pull
			// header are reset. Any other page closes the load-more footer.
			if (page == 1) {
				dismissDialog();
				setTextLoaded();
			}else {
				lv.onLoadMoreComplete();			
			}
		}

		public void onSuccess(JSONObject resultObj) {
			dismissDialog();
			try {
				Log.e("MessageSysHandler", resultObj.toString());
				// A missing key throws here and lands in the catch, so nothing is added.
				JSONArray resultArray = resultObj.getJSONArray("sysMessages");
				int length = resultArray.length();
				
				// When pageNo is past 1 and the reply is empty, paging ends; an empty first page
				// leaves hasMore true and adds nothing.
				if(pageNo>1 && length==0){
					hasMore = false;	
				}

				if(length>0){
					for (int i = 0; i < length; i++) {
						JSONObject singleObj = resultArray.getJSONObject(i);
						Thinking t = new Thinking();
						t.messageId = singleObj.getString("id");
						t.content = singleObj.getString("content");
						// The head image path is joined to a fixed host prefix; getView later adds
						// a size suffix.
						t.headImg = "http://image.msgapp.example"+singleObj.getString("headimage");
						t.time = singleObj.getString("createtime");
						t.userName = singleObj.getString("username");
						t.userId = singleObj.getString("senduid");
						
						messageSysList.add(t);
					}
					// The adapter is null until a first page with entries finishes, so only an
					// existing adapter is refreshed here; onFinish creates it otherwise.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}else{
					return;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Per-row view cache kept as the row's tag, so recycled rows skip findViewById.
	 */
	static class MessageSysHolder {
		WebImageView headImg;
		TextView content;
	}

	private class SysCommentListAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;

		public SysCommentListAdapter(Context ctx) {
			context = ctx;
			inflater = LayoutInflater.from(ctx);
		}

		public int getCount() {
			return messageSysList.size();
		}

		public Thinking getItem(int pos) {
			return messageSysList.get(pos);
		}

		/**
		 * The row id is the position, which onCreateContextMenu compares against -1.
		 */
		public long getItemId(int pos) {
			return pos;
		}

		public View getView(final int pos, View view, ViewGroup parent) {
			MessageSysHolder holder = null;
			if (view == null) {
				view = inflater.inflate(R.layout.message_sys_list_item, null);
				holder = new MessageSysHolder();
				view.setTag(holder);
				holder.headImg = (WebImageView) view.findViewById(R.id.sys_headimg);
				holder.content = (TextView) view.findViewById(R.id.sys_content);
			} else {
				holder = (MessageSysHolder) view.getTag();
			}
			holder = (MessageSysHolder) view.getTag();
			String imageURL =  messageSysList.get(pos).headImg;
			// Example: a headImg of P becomes P followed by "_zoom_80.jpg"; user_icon is passed
			// along with that URL.
			imageURL = new StringBuilder(String.valueOf(imageURL)).append("_zoom_80.jpg").toString();
			holder.headImg.setImageWithURL(context, imageURL, R.drawable.user_icon);
			// A new listener is set on every bind, so a recycled row opens the user for its
			// current position.
			holder.headImg.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					gotoUserInfo(messageSysList.get(pos).userId);
				}
			});
			holder.content.setText(messageSysList.get(pos).content);
			
			return view;
		}
	}

	/**
	 * Keeps the entry rather than its position, so the removal does not depend on where the row
	 * sits when the reply arrives.
	 */
	private class DeleteMessageHandler extends JsonHttpResponseHandler {
		Thinking item;
		public DeleteMessageHandler(Thinking t) {
			item = t;
		}
		
		public void onStart() {
			showToast("请稍后...");
		}
		
		public void onFinish() {
		}
		
		public void onFailure(Throwable error) {
			showErrorToast();
		}
		
		public void onSuccess(JSONObject resultObj) {
			try {
				int result = resultObj.getInt("result");
				// Only a result of 1 counts as deleted; any other value, or a missing key, shows
				// the result0 message and keeps the row.
				if(result ==1){
					messageSysList.remove(item);
					adapter.notifyDataSetChanged();
					showToast("删除成功!");
				}else {
					showToast(getString(R.string.result0));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showToast(getString(R.string.result0));
			}
		}
		
	}
	
    private void gotoUserInfo(String userId) {
    	// Tapping your own avatar only shows a toast; any other user id opens OtherDataActivity
    	// with that id under "userid".
    	if(userId.equals(GlobalVariable.userID)){
    		Toast.makeText(this, "这是您本人哦！", Toast.LENGTH_SHORT).show();
    	}else{
            Intent activityIntent = new Intent(this, OtherDataActivity.class);
            activityIntent.putExtra("userid", userId);
            startActivity(activityIntent);
    	}
    }	

	@Override
	public void onShow() {

	}

	@Override
	public void onHide() {

	}

	@Override
	public void onPullOut() {
		// While a refresh is loading, the header keeps its spinner, so pull-out and pull-in change
		// the arrow and text only when idle.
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

	/**
	 * When the pull layout snaps to the top: shows the loading header, resets paging, empties the
	 * list and asks for page 1, whose onFinish calls setTextLoaded.
	 */
	@Override
	public void onSnapToTop() {
		setTextLoading();
		
		pageNo = 1;
		hasMore = true;
		messageSysList.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		EhuiHttpClient.getInstance().getMessageSysList(GlobalVariable.userID, new StringBuilder(String.valueOf(pageNo)).toString(), GlobalVariable.macLimit, new MessageSysHandler());
	}

	/**
	 * True from setTextLoading until setTextLoaded; both check it, so a repeated call does
	 * nothing.
	 */
	private boolean mInLoading = false;

	private void setTextLoading() {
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
		if (mInLoading) {
			mInLoading = false;
			mPullLayout.setEnableStopInActionView(false);
			mPullLayout.hideActionView();
			mActionImage.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
			// If the layout is still pulled out, the header goes back to the pull-refresh note
			// with the up arrow; otherwise it shows the pull-down note.
			if (mPullLayout.isPullOut()) {
				mActionText.setText(R.string.note_pull_refresh);
				mActionImage.clearAnimation();
				mActionImage.startAnimation(mRotateUpAnimation);
			} else {
				mActionText.setText(R.string.note_pull_down);
			}
			// The header time shows when this load finished, in the device's time format.
			mTimeText.setText(getString(R.string.note_update_at, DateFormat
					.getTimeFormat(MsgTab3Acitvity.this).format(
							new Date(System.currentTimeMillis()))));
		}
	}

}
