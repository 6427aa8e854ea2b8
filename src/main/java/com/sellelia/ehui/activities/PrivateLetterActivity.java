/*
 * Shows the signed-in user's private-message conversations, one row per sender, in a
 * pull-to-refresh list and lets the user open a chat, open a sender's profile or delete a whole
 * conversation. PullDownView calls onRefresh and onMore, which start LoadDataTask for page 1 or
 * LoadMoreData for the next page; both fetch the same endpoint on a background thread, turn each
 * msglist entry into a Thinking and sort newest first. Their onPostExecute runs on the UI thread
 * and replaces or extends sixinUserList, the list the adapter reads. Deletion goes through
 * EhuiHttpClient, and DeleteSixinGroupHandler removes the row once the server reports result 1.
 */
package com.sellelia.ehui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.Thinking;
import com.sellelia.ehui.utils.EhuiHttpClient;
import com.sellelia.ehui.utils.TimeUtils;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.MyListView;
import com.sellelia.ehui.views.PullDownView;
import com.sellelia.ehui.views.WebImageView;
import com.sellelia.ehui_education.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PullDownView drives loading through the listener methods onRefresh and onMore, which are
 * overridden below.
 */
public class PrivateLetterActivity extends BaseActivity implements PullDownView.OnPullDownListener{

	private ListView lv;
	private ProgressDialog loadindDialog;
	private SiXinUserListAdapter adapter;
	/**
	 * The adapter is built on this same list object, so every change here must be followed by
	 * adapter.notifyDataSetChanged() on the UI thread.
	 */
	private ArrayList<Thinking> sixinUserList=new ArrayList<Thinking>();
	private LoadDataTask mLoadDataTask=null;//第一次进入或者刷新时加载数据的异步任务
	private LoadMoreData loadMoreData=null;
	/**
	 * Static, so the flag is shared by every instance of this activity. LoadDataTask sets it back
	 * to true each time it starts.
	 */
	private static boolean isHaveMoreData=true;//是否还有更多数据，默认为true;
	/**
	 * Holds the last page asked for. LoadDataTask resets it to 1, and LoadMoreData moves it back
	 * by one when its request fails.
	 */
	private int pageNO=1;//当前查询的页数
	/**
	 * Sent only by LoadMoreData as maxresult. The first-page request does not send it.
	 */
	private int pageCount=10;//默认每次查询展示的条数，即每页展示的条数
    /**
     * Matches the sendtime text so the list can be sorted by date.
     */
    private final SimpleDateFormat sendTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private PullDownView mPullDownView=null;
    /**
     * Becomes true after the first load that returns result 1. Until then onResume and onMore both
     * fall back to a full refresh.
     */
    private boolean isSuccess=false;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sixin);
		initViews();
		registerForContextMenu(lv);
		EhuiApplication.privateLetterCount=0;
	}

	private void  initViews(){
		mPullDownView=(PullDownView)findViewById(R.id.sixin_list);
		mPullDownView.setOnPullDownListener(this);
		
		lv=mPullDownView.getListView();
		
		adapter=new SiXinUserListAdapter(sixinUserList, this);
		lv.setAdapter(adapter);
		
		// Header and footer stay hidden until LoadDataTask finishes and shows them again in
		// onPostExecute.
		mPullDownView.enableAutoFetchMore(true, 1);
		mPullDownView.setHideFooter();
		mPullDownView.setHideHeader();
		
	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions run one ahead of adapter indexes, so the row at position 1 is
				// adapter item 0.
				Thinking t=adapter.getItem(position-1);
				if(sixinUserList!=null && sixinUserList.size()>0){
					Intent intent_sixin=new Intent();
					intent_sixin.putExtra("receiveuid", t.userId);
					intent_sixin.putExtra("receivename", t.userName);
					intent_sixin.setClass(PrivateLetterActivity.this, ChatActivity.class);
					startActivity(intent_sixin);
				}
			}
		});
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info= (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The adapter's getItemId returns the position, which is never negative, so rows reporting
		// id -1 get no menu.
		if(info.id!=-1){
			menu.setHeaderTitle("操作");
            menu.add(1, 1, 1, "删除与此人的所有私信");
		}
		
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info= (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		int itemId=item.getItemId();
		// The row is read now, while the menu position still matches it. The handler then holds
		// that object until the response arrives.
		Thinking t=adapter.getItem(info.position-1);
        if(itemId==1){
        	EhuiHttpClient.getInstance().deleteSixinGroup(t.userId ,GlobalVariable.userID, GlobalVariable.macLimit, new DeleteSixinGroupHandler(t));
        }
		
		return true;
	} 
	
////////////////////////自己定义的Handler处理HTTP的回调//////////////////////////////////
	private class DeleteSixinGroupHandler extends JsonHttpResponseHandler{

		/**
		 * Kept only for the latest response. Any value other than 1 counts as a failure.
		 */
		int result=0;
		Thinking target=null;
		public DeleteSixinGroupHandler(Thinking t) {
			target=t;
		}
		
		@Override
		public void onStart() {
			showToast("正在删除...");
		}
		
		@Override
		public void onFailure(Throwable error) {
			showErrorToast(); 
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				result=response.getInt("result");
				if(result==1){
					showToast("删除成功!");
					// target is the row captured when the menu opened. It is removed as an object,
					// so a reload or reorder before this response does not remove a different row.
					sixinUserList.remove(target);
					adapter.notifyDataSetChanged();
				}else {
					showToast("网络错误，请稍后重试...");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showErrorToast();
			}
		}
	};


	
	@Override
	protected void onResume() {
		super.onResume();
		int flag=Utils.network_Identification(this);
		// Reloads on each return to the screen until one load has succeeded, and only when the
		// network check returns a nonzero flag.
		if(flag!=0&&!isSuccess){
			onRefresh();
		}
	}
	
	public void dismissDialog(){
		if(loadindDialog!=null){
			loadindDialog.dismiss();
			loadindDialog=null;
		}
		MyListView.tv.setVisibility(View.GONE);
	}
	
	public void showLoadingDialog(String message){
		// Shown on the parent activity from getParent(), as an indeterminate dialog the user can
		// cancel. The text comes from R.string.loading_text.
		loadindDialog=ProgressDialog.show(getParent(), null, getString(R.string.loading_text), true, true);
	}
	
	public void showToast(String message) {
		Toast.makeText(PrivateLetterActivity.this, message, Toast.LENGTH_LONG).show();
	}
	
	public void showErrorToast(){
		showToast("网络错误，请稍后重试...");
	}
	
	/**
	 * An unparseable time becomes the epoch (Date(0)), so that row sorts after every row with a
	 * valid time instead of breaking the sort.
	 */
	private Date parseSendTime(String time){
		try {
			return sendTimeFormat.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			return new Date(0);
		}
	}
	
	private void gotoUserInfo(String userId){
		// Tapping your own avatar shows a toast instead of opening your own profile page.
		if(userId.equals(GlobalVariable.userID)){
			Toast.makeText(this,"这是您本人哦！",Toast.LENGTH_LONG).show();
		}else{
	    	Intent intent = new Intent(this,OtherDataActivity.class);
	    	intent.putExtra("userid", userId);
	    	startActivity(intent);
		}
	}
	
	private class SiXinUserListAdapter extends BaseAdapter{
		Context context;
		LayoutInflater inflater;
		private List<Thinking> list=null;
		
		
		/**
		 * Called with sixinUserList, so getView can read that field directly and see the same
		 * rows.
		 */
		public SiXinUserListAdapter(ArrayList<Thinking> list,Context ctx){
			this.list=list;
			this.context=ctx;
			inflater=LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Thinking getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids equal positions, so they are always zero or more, which is what the -1 check in
			// onCreateContextMenu depends on.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			SixinUserHolder holder=null;
			// A new row view gets its child views looked up once and cached in the tag. A recycled
			// view reuses that cached holder.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.sixin_user_list_item, null);
				holder=new SixinUserHolder();
				convertView.setTag(holder);
				holder.userImg=(WebImageView)convertView.findViewById(R.id.sixin_user_headimg);
				holder.content=(TextView)convertView.findViewById(R.id.sinxin_content);
				holder.name=(TextView)convertView.findViewById(R.id.sixin_user_name);
				holder.time=(TextView)convertView.findViewById(R.id.sixin_time);
			}else{
				holder=(SixinUserHolder)convertView.getTag();
			}
			
			
			String imageURL=sixinUserList.get(position).headImg;
			imageURL=imageURL+"_zoom_80.jpg";
			holder.userImg.setImageWithURL(context,imageURL,R.drawable.user_icon);
			// The listener is set again on every bind, so a recycled view opens the user of its
			// current position and not of the row it first showed.
			holder.userImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoUserInfo(sixinUserList.get(position).userId);
				}
			});
			holder.name.setText(sixinUserList.get(position).userName);
			holder.content.setText(Utils.formatImage(sixinUserList.get(position).content, context));
			// The raw sendtime string is shown as a relative time by TimeUtils.
			holder.time.setText(TimeUtils.getTimeAgo(sixinUserList.get(position).time));
			
			return convertView;
		}
	}
	
	static class SixinUserHolder{
		TextView content;
		TextView name;
		TextView time;
		WebImageView userImg;
	}
	
	@Override
	public void onRefresh() {
		int flag=Utils.network_Identification(this);
		// Flag 0 means no network. In that case nothing is cancelled and the list stays as it is.
		if(flag==0){
			Toast.makeText(this, "当前无网络信号", Toast.LENGTH_SHORT).show();
		}else{
			// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a cancelled load
			// never touches the list or the page counters.
			if(mLoadDataTask!=null)
				mLoadDataTask.cancel(true);
			if(loadMoreData!=null&&loadMoreData.getStatus()!=AsyncTask.Status.FINISHED){
				loadMoreData.cancel(true);
				mPullDownView.notifyDidMore();
			}
			// Starts again from page 1, since the answer replaces the whole list. Any running
			// load is cancelled so only the newest one fills the list.
			pageNO=1;
			mLoadDataTask=new LoadDataTask(pageNO);
			mLoadDataTask.execute();
		}
	}
	@Override
	public void onMore() {
		// Paging needs a first page, so until one load succeeds a pull for more starts a full
		// refresh instead.
		if(!isSuccess){
			onRefresh();
		}else{
			if(isHaveMoreData){
				// The page number is advanced before the request and is moved back if the
				// request fails.
				pageNO=pageNO+1;
				if(loadMoreData!=null)
					loadMoreData.cancel(true);
				loadMoreData=new LoadMoreData(pageNO);
				loadMoreData.execute();
			}else{
				// With no further pages, the footer is told the fetch is done without sending any
				// request.
				mPullDownView.notifyDidMore();
			}
		}
	}

	/**
	 * Loads page 1 and replaces the whole list. onPreExecute and onPostExecute run on the UI
	 * thread, doInBackground on a worker thread.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Void>{
		private List<Thinking> resultList=new ArrayList<Thinking>();
		private String responseResult="";
		/**
		 * -1 covers an empty response and bad JSON; 0 (no data) and other results are kept. A
		 * cancelled task keeps -1, so it changes no list data.
		 */
		private int resultCode=-1;//用来方式取消任务的时候对resultCode&list进行初始化
		private int requestPage;
		
		public LoadDataTask(int requestPage) {
			this.requestPage=requestPage;
		}
		
		@Override
		protected void onPreExecute() {
			mPullDownView.RefreshStart();
			// A refresh may reveal new pages, so paging is allowed again even if an earlier load
			// reported no more data.
			isHaveMoreData=true;
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
        	// Same endpoint as LoadMoreData, but without maxresult, so the server decides the size
        	// of the first page.
        	String baseURL=Utils.getBaseURL()+"ucenter/privatemsg/findMsgsWithGruops";
        	List<NameValuePair> requestParams=new ArrayList<NameValuePair>(); 
            requestParams.add(new BasicNameValuePair("userid", GlobalVariable.userID));
            requestParams.add(new BasicNameValuePair("currentpage", String.valueOf(requestPage)));
            responseResult=Utils.getData(baseURL, requestParams);
            if(!TextUtils.isEmpty(responseResult)){
            	try {
        			JSONObject jsonObject=new JSONObject(responseResult);
        			resultCode=jsonObject.getInt("result");
        			// A result other than 1 is kept as it is and its list stays empty, so
        			// onPostExecute can tell "no data" (0) apart from errors.
        			if(resultCode==1){
            			JSONArray jsonArray=jsonObject.getJSONArray("msglist");
        				for(int i=0;i<jsonArray.length();i++){
        					JSONObject item=jsonArray.getJSONObject(i);
        					Thinking t=new Thinking();
        					t.headImg="http://images.example"+item.getString("sendheadimage");
        					t.content=item.getString("content");
        					t.userId=item.getString("senduid");
        					t.userName=item.getString("sendname");
        					t.time=item.getString("sendtime");
        					resultList.add(t);
        				}
        				
                        // Sorts the page in place so the newest message comes first. Each compare
                        // parses both times again with parseSendTime.
                        Collections.sort(resultList,new Comparator<Thinking>() {
							@Override
							public int compare(Thinking object1, Thinking object2) {
								Date d1=null;
								Date d2=null;
								d1=parseSendTime(object1.time);
								d2=parseSendTime(object2.time);
								// Returns 1 when the first date is earlier, so later dates go to
								// the front. For example, with 10:00 and 11:00 the 11:00 row comes
								// first.
								return d1.before(d2)?1:-1;
							}
						});
        				return null;
            		 }
                }catch (JSONException e) {
                	resultCode=-1;
    				e.printStackTrace();
    			}
            }else {
            	resultCode=-1;
            }
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Header and footer were hidden in initViews and are shown from here on, whatever the
			// result.
			mPullDownView.setShowHeader();
			mPullDownView.setShowFooter();
			mPullDownView.RefreshComplete();
			if(resultCode==1){
				isSuccess=true;
		        sixinUserList.clear();
		        sixinUserList.addAll(resultList);
				// Fewer than 10 rows means there is no second page worth fetching, so the footer
				// is hidden again.
				if(sixinUserList.size()<10){
					mPullDownView.setHideFooter();
				}
				resultList.clear();
				resultList=null;
	            adapter.notifyDataSetChanged();
			}else if(resultCode==0){
				resultList.clear();
				resultList=null;
				isHaveMoreData=false;
				Toast.makeText(PrivateLetterActivity.this, "当前没有数据", Toast.LENGTH_LONG).show();
			}else {
				isSuccess=false;
				Toast.makeText(PrivateLetterActivity.this,"网络正忙,请稍候再试", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Fetches page requestPage and appends it. Its parsing and sorting match LoadDataTask, so only
	 * rows within one page come out newest first.
	 */
	private class LoadMoreData extends AsyncTask<Void, Void, Void>{
		private String responseResult="";
		private int resultCode=-1;//-1断网，用来方式取消任务的时候对resultCode&list进行初始化
		private List<Thinking> resultList=new ArrayList<Thinking>();
		private int requestPage;
		
		public LoadMoreData(int requestPage) {
			this.requestPage=requestPage;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
        	String baseURL=Utils.getBaseURL()+"ucenter/privatemsg/findMsgsWithGruops";
        	List<NameValuePair> requestParams=new ArrayList<NameValuePair>(); 
            requestParams.add(new BasicNameValuePair("userid", GlobalVariable.userID));
            requestParams.add(new BasicNameValuePair("currentpage", String.valueOf(requestPage)));
        	// Asks for pageCount rows, which is 10 unless the field is changed.
        	requestParams.add(new BasicNameValuePair("maxresult", String.valueOf(pageCount)));
            responseResult=Utils.getData(baseURL, requestParams);
            if(!TextUtils.isEmpty(responseResult)){
            	try {
        			JSONObject jsonObject=new JSONObject(responseResult);
        			resultCode=jsonObject.getInt("result");
        			if(resultCode==1){
            			JSONArray jsonArray=jsonObject.getJSONArray("msglist");
        				for(int i=0;i<jsonArray.length();i++){
        					JSONObject item=jsonArray.getJSONObject(i);
        					Thinking t=new Thinking();
        					t.headImg="http://images.example"+item.getString("sendheadimage");
        					t.content=item.getString("content");
        					t.userId=item.getString("senduid");
        					t.userName=item.getString("sendname");
        					t.time=item.getString("sendtime");
        					resultList.add(t);
        				}
        				
                        Collections.sort(resultList,new Comparator<Thinking>() {
							@Override
							public int compare(Thinking object1, Thinking object2) {
								Date d1=null;
								Date d2=null;
								d1=parseSendTime(object1.time);
								d2=parseSendTime(object2.time);
								return d1.before(d2)?1:-1;
							}
						});
        				return null;
                    }
                }catch (JSONException e) {
                	resultCode=-1;
    				e.printStackTrace();
    			}
            }else {
            	resultCode=-1;
            }
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Called first so the footer leaves its loading state whether the request worked or
			// not.
			mPullDownView.notifyDidMore();
			if(resultCode==1){
				// Appends after the rows already shown. A result of 1 with an empty msglist adds
				// nothing and leaves isHaveMoreData true.
				sixinUserList.addAll(resultList);
				resultList.clear();
				resultList=null;
                adapter.notifyDataSetChanged();
			}else if(resultCode==0){
				isHaveMoreData=false;
				resultList.clear();
				resultList=null;
			}else {
				// For example, a failed request for page 3 sets pageNO to 2, so the next onMore
				// asks for page 3 again.
				pageNO=requestPage-1;
				Toast.makeText(PrivateLetterActivity.this,"网络正忙,请稍候再试", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
    }
}
