/*
 * Shows a paged list of messages that mention the current user, with pull-to-refresh and
 * scroll-to-load-more. onCreate requests page 1. MyListView's load-more callback increments pageNo
 * and requests the next page. Pulling the list down (onSnapToTop) resets pageNo, hasMore and
 * messageAtList before requesting page 1 again. Every request is handled by a MessageAtHandler,
 * which appends parsed entries to messageAtList in onSuccess; in onFinish it builds the adapter on
 * page 1, closes the loading indicators and reports the messages as read. A context menu on each
 * row opens the related post or deletes the message through DeleteMessageHandler.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.Thinking;
import com.sellelia.ehui.beans.User;
import com.sellelia.ehui.handlers.SetReadedHandler;
import com.sellelia.ehui.utils.EhuiHttpClient;
import com.sellelia.ehui.utils.TimeUtils;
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

public class MsgTab0Acitvity extends Activity  implements PullRefreshLayout.OnPullListener, PullRefreshLayout.OnPullStateListener{
	private MyListView lv;
	private PullRefreshLayout mPullLayout;
	private TextView noDataTv;
	private View mProgress;
	private View mActionImage;
	private TextView mActionText;
	private TextView mTimeText;
	private ProgressDialog loadindDialog = null;
	private MessageAtListAdapter atListAdapter;
	private LayoutInflater inflater;
	/**
	 * Page of the latest request, starting at 1; MessageAtHandler copies it when constructed, so
	 * it must be set before each handler is created.
	 */
	private int pageNo = 1;
	/**
	 * 0 until the first onResume has run; later resumes call doRefresh.
	 */
	private int first = 0;
	/**
	 * Cleared when a page after the first comes back empty; only onSnapToTop sets it back to true.
	 */
	private boolean hasMore = true;
	private ArrayList<Thinking> messageAtList = new ArrayList<Thinking>();
	private LinearLayout.LayoutParams headLayoutParams;
	
	private Animation mRotateUpAnimation;
	private Animation mRotateDownAnimation;
	/**
	 * True from setTextLoading until setTextLoaded; while it is true, the pull callbacks leave the
	 * arrow and hint text alone.
	 */
	private boolean mInLoading = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg0_activity);
		inflater = LayoutInflater.from(this);
		initViews();
		
		// Makes a long-press on a row open the menu built in onCreateContextMenu.
		this.registerForContextMenu(lv);
		
		//滚动加载
		lv.setOnLoadMoreListener(new MyListView.OnLoadMoreListener() {
			public void onLoadMore() {
				//异步加载数据
				if(hasMore){
					pageNo++;
					EhuiHttpClient.getInstance().getMessageAtList(GlobalVariable.userID,pageNo+"",GlobalVariable.macLimit,new MessageAtHandler());
				}
				else{
					lv.onLoadMoreComplete();
				}
			}
		});
		
		// Initial page-1 request; its handler's onFinish dismisses this dialog because its page is
		// 1.
		showLoadingDialog(null);
		EhuiHttpClient.getInstance().getMessageAtList(GlobalVariable.userID,pageNo+"",GlobalVariable.macLimit,new MessageAtHandler());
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
	
	private void initUserImgItem(){
		// 64 by 64 pixels, since this LayoutParams constructor takes raw pixel sizes;
		// addUsersImages applies it to each avatar.
		headLayoutParams = new LinearLayout.LayoutParams(64, 64);
	}
	
	private void initViews(){
		lv = (MyListView) findViewById(R.id.msg0_list);
		noDataTv = (TextView) findViewById(R.id.no_data_tv);
		initPullLayout();
		initUserImgItem();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(first==1){
			doRefresh();
		}
		first=1;
		
	}

	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// This adapter's ids are positions, so an id of -1 can only come from a list row outside
		// it, and such rows get no menu.
		if(mi.id != -1)
		{
			menu.setHeaderTitle("操作");
			menu.add(1, 1, 1, "查看");
			menu.add(1, 2, 2, "删除");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo lm = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		int itemid = item.getItemId();
		// Item ids 1 and 2 match the view and delete entries added in onCreateContextMenu.
		Thinking t = atListAdapter.getItem(lm.position);
		if(itemid == 1){
			if(t.feedId!=null){
				Intent i = new Intent(MsgTab0Acitvity.this,ThinkingDetailActivity.class);
				i.putExtra("feedId", t.feedId);
				startActivity(i);
			}
		}
		else if(itemid == 2){
			// The handler keeps the Thinking itself rather than its position, so removal on
			// success still targets that entry even after more pages were appended.
			EhuiHttpClient.getInstance().deleteMessage(t.messageId, GlobalVariable.macLimit, new DeleteMessageHandler(t));
		}
		
		return true;
	}
	
	private class DeleteMessageHandler extends JsonHttpResponseHandler{
		
		Thinking item;
		//构造方法参数为点中的消息记录
		public DeleteMessageHandler(Thinking t){
			item = t;
		}
		
		@Override
		public void onFailure(Throwable paramThrowable) {
			showErrorToast();
		}

		@Override
		public void onFinish() {
			
		}

		@Override
		public void onStart() {
			showToast("请稍后...");
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				if(response.getInt("result")==1){
					messageAtList.remove(item);
					atListAdapter.notifyDataSetChanged();
					showToast("删除成功!");
				}else{
					showErrorToast();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showErrorToast();
			}
		}
		
	}
	
	static class MessageAtHolder{
		TextView comment_username,content,time;
		WebImageView userImg;
		LinearLayout imgsLayout;
	}
	
	private void doRefresh(){}
	
	private void dismissDialog()
	{
		// The null check lets this run after every page-1 response, including pull refreshes where
		// no dialog was shown.
		if(loadindDialog!=null)
		{
			loadindDialog.dismiss();
			loadindDialog = null;
		}
	}
	
	public LinearLayout addUsersImages(String imgUrl,String userId,String userName){
		LinearLayout userItem = ( LinearLayout )inflater.inflate(R.layout.user_image_item, null);
		WebImageView head = (WebImageView)userItem.findViewById(R.id.user_item_webimg);		
		head.setLayoutParams(headLayoutParams);
		TextView name = (TextView)userItem.findViewById(R.id.user_item_name);
		head.setImageWithURL(this, imgUrl, R.drawable.user_icon);
		name.setText(userName);
		return userItem;
	}

	private void showLoadingDialog(String paramString) {
		// The dialog is attached to getParent(), the activity hosting this one; the user can
		// cancel it, and dismissDialog closes it.
		loadindDialog = ProgressDialog.show(getParent(),null, getString(R.string.loading_text),true, true);
	}
	
	private void showToast(String message)
	{
		Toast t = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		t.show();
	}
	
	private void showErrorToast(){
		showToast(getString(R.string.result0));
	}
	
	private class MessageAtListAdapter extends BaseAdapter{

		Context context;
		public MessageAtListAdapter(Context ctx){
			this.context = ctx;
		}
		@Override
		public int getCount() {
			return messageAtList.size();
		}

		@Override
		public Thinking getItem(int position) {
			return messageAtList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MessageAtHolder holder = null;
			// Each row view is inflated once and its children are cached in the holder tag, so
			// recycled rows skip the lookups.
			if(convertView == null){				
				convertView = inflater.inflate(R.layout.message_at_list_item, null);
				holder = new MessageAtHolder();
				convertView.setTag(holder);
				
				holder.userImg = (WebImageView) convertView.findViewById(R.id.comment_headimg);
		        holder.content = (TextView)convertView.findViewById(R.id.comment_content);
		        holder.time = (TextView)convertView.findViewById(R.id.comment_time);
		        holder.imgsLayout = (LinearLayout)convertView.findViewById(R.id.user_imgs_layout);
		        holder.comment_username = (TextView)convertView.findViewById(R.id.comment_username);
			}
			else
			{
				holder = (MessageAtHolder)convertView.getTag();
			}
			String imageURL = messageAtList.get(position).headImg;
			// The image URL is headImg plus a fixed suffix, so each row requests a derived image
			// rather than the stored address.
			imageURL += "_zoom_80.jpg";
			holder.userImg.setImageWithURL(context, imageURL, R.drawable.user_icon);
			// A new listener is set on every bind, so a recycled view opens the user at its
			// current position, not the row it was first made for.
			holder.userImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoUserInfo(messageAtList.get(position).userId);
				}
			});
			
			holder.comment_username.setText(messageAtList.get(position).userName);
			holder.content.setText(messageAtList.get(position).content);
			holder.time.setText(TimeUtils.getTimeAgo(messageAtList.get(position).time));
			return convertView;
		}		
	};
	
	/**
	 * One instance per request; its page is fixed at construction, so a late response from an
	 * older request still finishes with its own page's steps.
	 */
	private class MessageAtHandler extends JsonHttpResponseHandler{

		//本次请求的页码(创建前已设好pageNo)
		private final int page = pageNo;

		@Override
		public void onFailure(Throwable paramThrowable) {
			//失败的页由下次加载更多重新请求;onFailure可能在onFinish之前或之后到达,所以onFinish按page判断
			if(page>1 && pageNo==page){
				pageNo--;
			}
			showErrorToast();
		}

		@Override
		public void onFinish() {
			//通知服务器更新消息阅读状态
			EhuiHttpClient.getInstance().setMessageToReaded(GlobalVariable.userID,1,GlobalVariable.macLimit,new SetReadedHandler(1));
			// The adapter is only created on page 1 when there is data; later pages rely on
			// notifyDataSetChanged in onSuccess, and an empty first page only shows the no-data
			// text.
			if(messageAtList.size()>0){
				noDataTv.setVisibility(View.GONE);
				if(page==1){
					atListAdapter = new MessageAtListAdapter(MsgTab0Acitvity.this);
					lv.setAdapter(atListAdapter);
				}
			}else{
				
				noDataTv.setVisibility(View.VISIBLE);
			}
			// Page 1 closes the dialog and the pull-refresh header; any other page ends the
			// load-more footer.
			if(page==1){
				dismissDialog();
				setTextLoaded();
			}else{
				lv.onLoadMoreComplete();
			}
		}

		@Override
		public void onStart() {
			
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				JSONArray atMessages = response.getJSONArray("atMessages");
				int atCount = atMessages.length();
				// Uses the current pageNo: an empty first page keeps hasMore true, while an empty
				// later page stops further load-more requests.
				if(pageNo>1 && atCount==0){
					hasMore = false;
				}
				if(atCount>0){
					for (int i = 0; i < atCount; i++)
					{
						JSONObject item = atMessages.getJSONObject(i);
						//feedinfo对象
						JSONObject feedInfo = item.getJSONObject("feedinfo");
						// Each entry's fields come from its nested feedinfo object; a missing key
						// throws JSONException, which ends parsing and keeps only the entries
						// already added.
						Thinking t = new Thinking(
								null,"http://img.example"+feedInfo.getString("headimage"),feedInfo.getString("content"),
								null,null,feedInfo.getString("userid"),feedInfo.getString("username"),null,
								feedInfo.getString("timeline"),0
								);
						t.messageId = feedInfo.getString("messageid");
						t.feedId = feedInfo.getString("id");
						//相关用户数组
						JSONArray users = item.getJSONArray("users");
						int usersCount = users.length();
						if(usersCount>0)
						{
							// users stays null when the array is empty, so code reading it must
							// allow for a null list.
							t.users = new ArrayList<User>();
							for (int j = 0; j < usersCount; j++)
							{
								JSONObject obj = users.getJSONObject(j);
								User u = new User();
								u.userId = obj.getString("id");
								u.headImg = "http://img.example"+obj.getString("headimage");
								u.userName = obj.getString("username");
								t.users.add(u);
							}
						}
						//添加到当前at列表
						messageAtList.add(t);
					}
					// Null until the first non-empty page 1 finishes, so the first batch is shown
					// by the adapter built in onFinish instead.
					if(atListAdapter!=null){
						atListAdapter.notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	private void gotoUserInfo(String userId)
	{
		// Tapping your own avatar shows a toast instead of opening the other-user profile.
		if(userId.equals(GlobalVariable.userID))
		{
			Toast t = Toast.makeText(this, "这是您本人哦！", Toast.LENGTH_SHORT);
			t.show();
		}else
		{
			Intent intent = new Intent(this, OtherDataActivity.class);
			intent.putExtra("userid", userId);
			startActivity(intent);
		}
	}

	@Override
	public void onPullOut() {
		// The arrow and text switch only while idle, so the progress view stays in place during a
		// load.
		if (!mInLoading)
		{
			mActionText.setText(R.string.note_pull_refresh);
			mActionImage.clearAnimation();
			mActionImage.startAnimation(mRotateUpAnimation);
		}
	}

	@Override
	public void onPullIn() {
		if (!mInLoading)
		{
			mActionText.setText(R.string.note_pull_down);
			mActionImage.clearAnimation();
			mActionImage.startAnimation(mRotateDownAnimation);
		}

	}

	@Override
	public void onSnapToTop() {
		setTextLoading();
		// Resetting before the request makes the new MessageAtHandler take page 1, so its onFinish
		// runs setTextLoaded to close the header.
		pageNo=1;
		hasMore=true;
		messageAtList.clear();
		if(atListAdapter!=null){
			atListAdapter.notifyDataSetChanged();
		}
		EhuiHttpClient.getInstance().getMessageAtList(GlobalVariable.userID,pageNo+"",GlobalVariable.macLimit,new MessageAtHandler());
	}

	private void setTextLoading() {
		// The mInLoading guard makes repeated calls harmless; setTextLoaded undoes each of these
		// steps.
		if (!mInLoading)
		{
			mInLoading = true;
			mPullLayout.setEnableStopInActionView(true);
			mActionImage.clearAnimation();
			mActionImage.setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);
			mActionText.setText(R.string.note_pull_loading);
		}

	}

	private void setTextLoaded() {
		// Also called after the initial page-1 load, where mInLoading is false and nothing
		// changes.
		if (mInLoading)
		{
			mInLoading = false;
			mPullLayout.setEnableStopInActionView(false);
			mPullLayout.hideActionView();
			mActionImage.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
			// If the user is still pulled out, the hint and arrow go back to what onPullOut shows.
			if (mPullLayout.isPullOut())
			{
				mActionText.setText(R.string.note_pull_refresh);
				mActionImage.clearAnimation();
				mActionImage.startAnimation(mRotateUpAnimation);
			}else
			{
				mActionText.setText(R.string.note_pull_down);
			}
			// Shows the local time of this refresh in the device's time format.
			mTimeText.setText(getString(
					R.string.note_update_at,
					DateFormat.getTimeFormat(this).format(
							new Date(System.currentTimeMillis()))));
		}
	}

	@Override
	public void onShow() {
		
	}

	@Override
	public void onHide() {
		
		
	}
}
