/*
 * Shows a photo wall: pages of image entries are fetched from the server and laid out as a
 * three-column waterfall, shortest column first. onResume (until a first load succeeds) or the
 * refresh menu item runs LoadDataTask, which parses the JSON into FlowTag objects and, back on the
 * UI thread, resets the column state through initUI and InitLayout before AddItemToContainer
 * creates one FlowView per tag. Each FlowView is given the handler, and a message with what 1
 * places it through drawImageLayout, which records each column's cumulative heights in pin_mark.
 * loadMore appends further pages through LoadMoreDataTask, and the scroll listener uses pin_mark
 * with topIndex and bottomIndex to reload images near the visible area and recycle distant ones.
 */
package com.sellelia.ehui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.FlowTag;
import com.sellelia.ehui.views.FlowView;
import com.sellelia.ehui.views.LazyScrollView;
import com.sellelia.ehui_education.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tab1Activity extends BaseActivity
{
	/* 瀑布流布局，ScrollView */
	private LazyScrollView					waterfall_scroll;
	/* 瀑布流加载数据，Handler */
	private Handler							handler;
	/* 图片Layout容器，包含Layout */
	private ArrayList<LinearLayout> 		waterfall_items;
	/* 主布局对象 */
	private LinearLayout 					mainLayout;
	/* 手机显示屏对象 */
	private Display             			display;
	/* ScrollView 高度 */
	private int             				scroll_height;
	/* 每个图片Layout宽度 */
	private int                 			item_width;
	/* 记录每列图片Layout的高度 */
	private int[]               			column_height;
	/* 上下文对象 */
	private Context             			context;
	/* Layout列数 */
	private int            					column_count = 3;
	/* 标签列表 */
	private List<FlowTag>           		imageFlaglist = new ArrayList<FlowTag>();
	/* 每页数量 */
	private int 							page_count = 20;
	/* 当前加载页数 */
	private int 							current_page = 1;
	/* 每列中各图片的位置与该列累计高度 */
	private HashMap<Integer, Integer>[]		pin_mark = null;
	private LoadDataTask					loadDataTask = null;
	private LoadMoreDataTask				loadMoreDataTask = null;
	private boolean							isHaveMoreData = true;
	private boolean							isMayLoad = true;
	private ProgressBar						progress;
	/**
	 * Per column, the child index of the newest item added, or -1 while the column is empty; it is
	 * also the pin_mark key of that item.
	 */
	private int[]							lineIndex;
	/**
	 * Per column, topIndex and bottomIndex bound the children currently loaded; the scroll
	 * listener moves each bound by at most one item per scroll event.
	 */
	private int[]							bottomIndex;
	private int[]							topIndex;
	/**
	 * Set only after LoadDataTask has placed at least one item, so onResume stops refetching the
	 * first page.
	 */
	private boolean							isLoadSuccess = false;
	private FrameLayout						loadMore_Button;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_activity);
        initUI();
    }
    
    public void backEvent(View view)
    {
    	finish();
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		// Each resume retries the first page until a load has produced items.
		if(!isLoadSuccess)
		{
			if(loadDataTask!=null)
			{
				loadDataTask.cancel(true);
			}
			// A result of 0 is treated as having no network: a toast is shown and no task is
			// started.
			int result = Utils.network_Identification(Tab1Activity.this);
			if(result==0)
			{
				Toast.makeText(Tab1Activity.this, "当前没有网络,请检查网络再试", Toast.LENGTH_SHORT).show();
			}
			else
			{
				loadDataTask = new LoadDataTask();
				loadDataTask.execute();
			}
		}
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_xml, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_1:
			// Refresh: cancels a running first-page load and starts again from page 1; returns
			// false when there is no network.
			if(loadDataTask!=null)
			{
				loadDataTask.cancel(true);
			}
			int result = Utils.network_Identification(Tab1Activity.this);
			if(result==0)
			{
				Toast.makeText(Tab1Activity.this, "当前没有网络,请检查网络再试", Toast.LENGTH_SHORT).show();
				return false;
			}
			else
			{
				current_page = 1;
				loadDataTask = new LoadDataTask();
				loadDataTask.execute();
			}
			break;
		case R.id.menu_2:
			startActivity(new Intent(Tab1Activity.this, EhuiSettingActivity.class));
			break;
		default:
			break;
		}
		return true;
	}
    
    /**
     * Finds the views and resets all column state: heights to 0, lineIndex and bottomIndex to -1,
     * topIndex to 0 through the new array, and empty pin_mark maps. It is called again on every
     * successful first-page load.
     */
    private void initUI()
    {
    	TextView title = (TextView) findViewById(R.id.pub_topbar_title);
    	title.setText("照片墙");
    	waterfall_scroll = (LazyScrollView)findViewById(R.id.waterfall_scroll);
    	mainLayout = (LinearLayout)findViewById(R.id.find_main_layout);
    	display = getWindowManager().getDefaultDisplay();
    	// The 16 pixels are the two 8-pixel side margins of the middle column; for a 720-pixel
    	// display each column is (720 - 16) / 3 = 234 pixels wide, with integer division dropping
    	// any remainder.
    	item_width = (display.getWidth() - 16) / column_count;
    	column_height = new int[column_count];
    	context = this;
    	pin_mark = new HashMap[column_count];
    	lineIndex = new int[column_count];
    	bottomIndex = new int[column_count];
    	topIndex = new int[column_count];
    	for (int i = 0; i < column_count; i++) {
    		lineIndex[i] = -1;
    		bottomIndex[i] = -1;
    		pin_mark[i] = new HashMap<Integer, Integer>();
    	}
    	progress = (ProgressBar) findViewById(R.id.progress_bar);
    	loadMore_Button = (FrameLayout) findViewById(R.id.loadMore_Button);
    }
    
    /**
     * 初始化瀑布流布局和参数
     */
    private void InitLayout(){
    	waterfall_scroll.computeVerticalScrollRange();
    	waterfall_scroll.getView();
    	waterfall_scroll.setOnScrollListener(new LazyScrollView.OnScrollListener() {
    		@Override
    		public void onTop() {
    			
    		}

    		@Override
    		public void onScroll() {
    			
    		}

    		@Override
    		public void onBottom() {
    			
    		}

    		/* 滚动时重新加载可见范围附近的图片，回收远离可见范围的图片 */
    		@Override
    		public void onAutoScroll(int l, int t, int oldl, int oldt) {
    			scroll_height = waterfall_scroll.getMeasuredHeight();
    			// Scrolling down only manages images once the offset passes twice the view height.
    			// The loaded window is the items ending between t - 2h and t + 3h: with h = 800
    			// and t = 2000 that is between 400 and 4400.
    			if (t > oldt) {
    				if (t > scroll_height * 2) {
	    				for (int i = 0; i < column_count; i++) {
		    				LinearLayout ll = waterfall_items.get(i);
		    				// The next item below the window, capped at the last added item, is
		    				// reloaded once its bottom edge comes within t + 3h.
		    				if (pin_mark[i].get(Math.min(bottomIndex[i] + 1, lineIndex[i])) <= t + 3 * scroll_height) {
		    					((FlowView)waterfall_items.get(i).getChildAt(Math.min(bottomIndex[i] + 1,lineIndex[i]))).Reload();
			    				bottomIndex[i] = Math.min(bottomIndex[i] + 1,lineIndex[i]);
		    				}
		    				// The top item is recycled once its bottom edge is more than 2h above
		    				// the scroll offset.
		    				if (pin_mark[i].get(topIndex[i]) < (t - 2 * scroll_height)) {
		    					int tempTop = topIndex[i];
		    					topIndex[i]++;
		    					((FlowView)ll.getChildAt(tempTop)).recycle();
		    				}
		    			}
    				}
	    		} else {
	    			// Scrolling up mirrors this: the bottom item is recycled when it falls below t
	    			// + 3h, and the item above topIndex (never below 0) is reloaded when it
	    			// reaches t - 2h.
	    			for (int i = 0; i < column_count; i++) {
	    				LinearLayout ll = waterfall_items.get(i);
	    				if (pin_mark[i].get(bottomIndex[i]) > t + 3 * scroll_height) {
	    					((FlowView)ll.getChildAt(bottomIndex[i])).recycle();
		    				bottomIndex[i] --;
	    				}
	    				if (pin_mark[i].get(Math.max(topIndex[i] - 1, 0)) >= t - 2 * scroll_height) {
	    					((FlowView)ll.getChildAt(Math.max(topIndex[i] - 1, 0))).Reload();
		    				topIndex[i] = Math.max(topIndex[i] - 1, 0);
	    				}
	    			}
	    		}	
    		}
    	});
    	
    	// The dispatchMessage and sendMessageAtTime overrides only delegate to Handler; the work
    	// is done in handleMessage.
    	handler = new Handler(){
   		 @Override
   		 public void dispatchMessage(Message msg) {
   		 super.dispatchMessage(msg);
   		 }

   		 @Override
   		 public void handleMessage(Message msg) {
   			 switch(msg.what){
				case 1:
					FlowView v = (FlowView)msg.obj;
					drawImageLayout(v,msg);
				break;
			 }
   		 }

   		 @Override
   		 public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
   		 return super.sendMessageAtTime(msg, uptimeMillis);
   		 }
    	};
    	
        waterfall_items = new ArrayList<LinearLayout>();
        for (int i = 0; i < column_count; i++) {
            LinearLayout itemLayout = new LinearLayout(this);
            LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
            		item_width,LinearLayout.LayoutParams.FILL_PARENT);
            if(i==1)
            {
            	itemParam.setMargins(8, 0, 8, 0);
            }
            itemLayout.setOrientation(LinearLayout.VERTICAL);
            itemLayout.setLayoutParams(itemParam);
            // An alpha of 1 out of 255 leaves the column background almost fully transparent.
            itemLayout.setBackgroundColor(Color.argb(1, 120,
					120, 120));
            waterfall_items.add(itemLayout);
            mainLayout.addView(itemLayout);
        }
    }
    
    /**
     * Places a view in the column returned by GetMinValue and adds the message's arg2 to that
     * column's height. Example: with heights {0, 0, 0}, heights 150, 200 and 100 go to columns 0,
     * 1 and 2, and the next item goes to column 2, now the shortest at 100.
     */
    private synchronized void drawImageLayout(FlowView v,Message msg)
    {
    	LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	llp.setMargins(0, 0, 0, 8);
        int h = msg.arg2;
        int columnIndex = GetMinValue(column_height);
        column_height[columnIndex] += h;
        waterfall_items.get(columnIndex).addView(v, llp);
        Animation scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pic_animation);
        v.startAnimation(scaleAnimation);
        // The increment comes before the put so that the pin_mark key equals the view's child
        // index in its column; the stored value is the column's height after the item, its bottom
        // edge without margins.
        lineIndex[columnIndex]++;
    	pin_mark[columnIndex].put(lineIndex[columnIndex], column_height[columnIndex]);
        // A newly added view counts as loaded, so the loaded window's bottom moves to it.
        bottomIndex[columnIndex] = lineIndex[columnIndex];
    }
    
    private void AddItemToContainer(int pageindex,int pagecount){
    	// Items before (pageindex - 1) * pagecount were already added by earlier pages; page 2
    	// with 20 per page starts at index 20 and adds every entry after it.
    	int currentIndex = (pageindex-1)*(pagecount);
    	for(int i =currentIndex;i<imageFlaglist.size();i++){
    		AddImage(imageFlaglist.get(i));
    	}
    }
    
    private void AddImage(FlowTag flowTag){
    	FlowView item = new FlowView(context);
   	 	item.setViewHandler(handler);
   	 	item.setFlowTag(flowTag);
   	 	item.LoadImage();
    }
    
    /**
     * Returns the index of the smallest value, the first one on ties: {300, 200, 200} gives 1. An
     * empty array gives 0.
     */
    private int GetMinValue(int[] array)
    {
    	int m = 0; 
    	int length = array.length; 
    	for (int i = 0; i < length; ++i)
    	{ 
    		if (array[i] < array[m]) 
    			m = i; 
    	} 
    	return m; 
    }
    
    public void loadMore(View view)
    {
    	// isMayLoad is false while a LoadMoreDataTask runs, and isHaveMoreData turns false after
    	// the server returns an empty page, so clicks are ignored in either case.
    	if(isHaveMoreData&&isMayLoad)
    	{
	    	current_page++;
	    	if(loadMoreDataTask!=null)
			{
				loadMoreDataTask.cancel(true);
			}
	    	loadMoreDataTask = new LoadMoreDataTask();
			loadMoreDataTask.execute();
    	}
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// AsyncTask does not call onPostExecute on a cancelled task, so a fetch that ends after
		// destruction does not touch the views.
		if(loadDataTask!=null)
		{
			loadDataTask.cancel(true);
			loadDataTask = null;
		}
		if(loadMoreDataTask!=null)
		{
			loadMoreDataTask.cancel(true);
			loadMoreDataTask = null;
		}
	}

	private class LoadDataTask extends AsyncTask<Void, Void, Void>{
		
		private String responseResult = "";
		/**
		 * Parsed entries stay in this task's own list until onPostExecute, so the shared list is
		 * only changed on the UI thread.
		 */
		private List<FlowTag> imageFlaglist1 = new ArrayList<FlowTag>();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			String baseURL = Utils.getBaseURL()+"meetPicList";
        	List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			requestParams.add(new BasicNameValuePair("currentpage", String.valueOf(current_page)));
			requestParams.add(new BasicNameValuePair("maxresult", String.valueOf(page_count)));
			responseResult = Utils.getData(baseURL,requestParams);
			if(!TextUtils.isEmpty(responseResult))
			{
				try {
					JSONArray jsonArray = new JSONArray(responseResult);					
					for(int i=0;i<jsonArray.length();i++)
					{
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						FlowTag flowTag = new FlowTag();
						String picURL = "http://image.photos.example"+jsonObject.getString("picurl");
						picURL += "_zoom_160.jpg";
						flowTag.setImageURL(picURL);
						flowTag.setMeetingId(jsonObject.getString("feedid"));
						flowTag.setItemWidth(item_width);
						imageFlaglist1.add(flowTag);
					}
				} catch (JSONException e) {
					// A malformed response discards the entries parsed so far, so the task ends as
					// if no data had arrived.
					imageFlaglist1.clear();
					e.printStackTrace();
				}
			}
			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissProgress();
			// An empty result, whether from no response or from bad JSON, leaves the current wall
			// unchanged and only shows a toast.
			if(imageFlaglist1.size()>0)
			{
				imageFlaglist.clear();
				mainLayout.removeAllViews();
				imageFlaglist.addAll(imageFlaglist1);
				// Rebuilds the column state, the column layouts, the scroll listener and the handler
				// before any image is added.
				initUI();
				isHaveMoreData = true;
				InitLayout();
				// Twenty or more entries form a full page at page_count 20, so more may exist and
				// the load-more button is shown.
				if(imageFlaglist1.size()>19)
				{
					loadMore_Button.setVisibility(View.VISIBLE);
				}
				else
				{
					loadMore_Button.setVisibility(View.GONE);
				}
				AddItemToContainer(current_page,page_count);
				isLoadSuccess = true;
			}
			else
			{
				Toast.makeText(Tab1Activity.this, "暂无数据,请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	private class LoadMoreDataTask extends AsyncTask<Void, Void, Void>{
		
		private String responseResult = "";
		private List<FlowTag> imageFlaglist1 = new ArrayList<FlowTag>();
		
		@Override
		protected void onPreExecute() {
			// Blocks further loadMore calls until onPostExecute sets it back.
			isMayLoad = false;
			progress.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			
        	String baseURL = Utils.getBaseURL()+"meetPicList";
        	List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			requestParams.add(new BasicNameValuePair("currentpage", String.valueOf(current_page)));
			requestParams.add(new BasicNameValuePair("maxresult", String.valueOf(page_count)));
			try
			{
				// An OutOfMemoryError while fetching leaves responseResult empty, so the page is
				// handled as having no data.
				responseResult = Utils.getData(baseURL,requestParams);
			}
			catch(OutOfMemoryError  error)
			{
				
			}
			if(!TextUtils.isEmpty(responseResult))
			{
				try {
					JSONArray jsonArray = new JSONArray(responseResult);
					if(jsonArray.length()>0)
					{
						for(int i=0;i<jsonArray.length();i++)
						{
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							FlowTag flowTag = new FlowTag();
							String picURL = "http://image.photos.example"+jsonObject.getString("picurl");
							picURL += "_zoom_160.jpg";
							flowTag.setImageURL(picURL);
							flowTag.setMeetingId(jsonObject.getString("feedid"));
							flowTag.setItemWidth(item_width);
							imageFlaglist1.add(flowTag);
						}
					}
					else
					{
						// An empty array marks the end of the data; only a new LoadDataTask sets
						// isHaveMoreData back to true.
						isHaveMoreData = false;
					}
				} catch (JSONException e) {
					// Unlike LoadDataTask, entries parsed before a JSONException are kept and
					// appended.
					e.printStackTrace();
				}
			}
			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(imageFlaglist1.size()>0)
			{
				// A page shorter than page_count is the last one, so the button is hidden.
				if(imageFlaglist1.size()<page_count)
				{
					loadMore_Button.setVisibility(View.GONE);
				}
				progress.setVisibility(View.GONE);
				imageFlaglist.addAll(imageFlaglist1);
				// current_page was already increased by loadMore, so only this page's entries are
				// added.
				AddItemToContainer(current_page,page_count);
			}
			else
			{
				Toast.makeText(Tab1Activity.this, "当前没有更多数据,请稍候再试", Toast.LENGTH_SHORT).show();
				loadMore_Button.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
			}
			// Runs on both branches so that loading more is allowed again after failures too.
			isMayLoad = true;
		}
	}
}
