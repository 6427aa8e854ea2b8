/*
 * Shows the category list on open and runs a paged keyword search over meetings. onCreate requests
 * the categories through CategroyHandler, which fills categroyArrayList with a leading total entry
 * of type -1 and then one entry per category; tapping an entry hands it to HuodongListActivity
 * through that class's static field. Pressing search resets paging, raises searchGen and sends
 * page 1, and load-more sends the next page for the same text. Each SearchHandler collects rows in
 * its own list, and in onFinish it appends them to huiArrayList only if its generation is still
 * the current one.
 */
package com.sellelia.ehui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelia.ehui.adapters.MeetingListAdapter;
import com.sellelia.ehui.beans.Categroy;
import com.sellelia.ehui.beans.Meeting;
import com.sellelia.ehui.beans.MeetingParameters;
import com.sellelia.ehui.utils.EhuiHttpClient;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.MyListView;
import com.sellelia.ehui.views.WebImageView;
import com.sellelia.ehui_education.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuodongSearchActivity extends HuodongBaseActivity implements View.OnClickListener{
	
	/**
	 * Rows shown by la, which wraps this list from initViews onward; each new search clears it.
	 */
	private ArrayList<Meeting> huiArrayList = new ArrayList<Meeting>();
	
	private MyListView huodongLv;

	private MeetingListAdapter la;
	
	private int pageNo=1;
	
	private Button back;
	
	/**
	 * Static, so this flag and the ones below keep their values into a later instance of this
	 * activity until the next search resets them.
	 */
	private static boolean isHaveMore=true;
	/**
	 * True for page 1 of a search, so the loading dialog shows; load-more sets it to false.
	 */
	private static boolean isFirst=true;
	
	private ListView categroyLv;
	
	private CategroyAdapter ca;
	
	private EditText searchText;
	private RelativeLayout searchLayout;
	private Button searchBt;
	private InputMethodManager imm;
	
	/**
	 * Text of the last submitted search; load-more reuses it so that later pages match page 1.
	 */
	private static String text="";
	
	/**
	 * Counts submitted searches so that responses of an earlier search can be told apart.
	 */
	private int searchGen=0;
	
	/**
	 * Filled by CategroyHandler; index 0 is the total entry with type -1.
	 */
	private ArrayList<Categroy> categroyArrayList = new ArrayList<Categroy>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huodong_search_activity);
		initViews();
		setListeners();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        searchLayout.setVisibility(View.VISIBLE);
		// Categories are requested once for each creation of the activity.
		EhuiHttpClient.getInstance().getCategroyList(null, new CategroyHandler());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hui_search_back:
			this.finish();
			break;
		case R.id.search_bt:
			Utils.hiddenInput(this, v);
			String text1 = searchText.getText().toString().trim();
			// Text that is empty after trimming leaves the current results and paging unchanged.
			if(Utils.stringIsEmpty(text1)){
				showToast("搜索内容不能为空");
				return;
			}
			pageNo=1;
			isHaveMore=true;
			isFirst=true;
			text = text1;
			// Raising the generation before the list is cleared makes any request still in flight
			// drop its rows in onFinish.
			searchGen++;
			if(huiArrayList!=null)huiArrayList.clear();
			EhuiHttpClient.getInstance().requestHuodongSearch(text, pageNo+"", new SearchHandler());
			if(imm.isActive()){  
				imm.hideSoftInputFromWindow(searchText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onHandleMessage(Message paramMessage) {
		
	}
	
	private void initViews(){
		back = (Button) findViewById(R.id.hui_search_back);
		categroyLv = (ListView) findViewById(R.id.categroy_lv);
		huodongLv = (MyListView) findViewById(R.id.huodong_lv);
		searchText = (EditText) findViewById(R.id.search_text);
		searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
		searchBt = (Button) findViewById(R.id.search_bt);
		ca = new CategroyAdapter(this);
		categroyLv.setAdapter(ca);
		la = new MeetingListAdapter(huiArrayList,this);
		huodongLv.setAdapter(la);
		huodongLv.setOnLoadMoreListener(new MyListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// Reuses the stored text, so every page belongs to the last submitted search.
				if(isHaveMore){
					isFirst = false;
					pageNo++;
					EhuiHttpClient.getInstance().requestHuodongSearch(text, pageNo+"", new SearchHandler());
				}else{
					huodongLv.onLoadMoreComplete();
				}
			}
		});
	}
	
	private void setListeners(){
		back.setOnClickListener(this);
		//活动点击事件
		huodongLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v,
					int position, long arg3) {
				Meeting m = la.getItem(position);
				Intent i = new Intent(HuodongSearchActivity.this,HuodongdetailActivity.class);
				// If the detail activity is already in the task, the activities above it are
				// closed rather than another copy being stacked.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("meetid", m.id);
				startActivity(i);
			}
		});
		
		//类别点击事件
		categroyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v,
					int position, long arg3) {
				Categroy c = ca.getItem(position);
				// The category goes through the static field before the start; the total entry
				// carries type -1, so HuodongListActivity sends no type for it.
				HuodongListActivity.categroy = c;
				startActivity(new Intent(HuodongSearchActivity.this,HuodongListActivity.class));
			}
		});
		searchBt.setOnClickListener(this);
	}

	class SearchHandler extends JsonHttpResponseHandler{
		/**
		 * Rows of this one response, kept apart from the shown list until onFinish confirms the
		 * generation.
		 */
		private ArrayList<Meeting> huiArrayList1 = new ArrayList<Meeting>();
		/**
		 * Generation current when the request is made; it is compared with searchGen to spot stale
		 * responses.
		 */
		private final int gen = searchGen;
		private boolean failed = false;
		
		@Override
		public void onStart() {
			if(isFirst){
				showLoadingDialog(null);
			}
			// The category list is hidden from the first search on, and nothing here shows it
			// again.
			categroyLv.setVisibility(View.GONE);
		}

		@Override
		public void onFinish() {
			if(gen!=searchGen){
				// A newer search has replaced this one, so these rows are dropped.
			}else if(huiArrayList1.size()>0){
				HuodongSearchActivity.this.huiArrayList.addAll(huiArrayList1);
				la.notifyDataSetChanged();
				huiArrayList1.clear();
				huiArrayList1 = null;
				
			}else if(!failed){
				// A successful empty page ends paging: for example, if page 3 returns zero rows,
				// isHaveMore becomes false and the next load-more only closes the footer.
				isHaveMore=false;
			}
			if(isFirst){
				dismissDialog();
			}
			// The footer is closed after every page, including page 1.
			huodongLv.onLoadMoreComplete();
		}

		@Override
		public void onFailure(Throwable paramThrowable) {
			// A failed request keeps paging open and retries the same page next time. This may
			// come after onFinish, so the end of paging set there is undone here.
			failed = true;
			// Only the current search changes pageNo, so a failed stale request cannot shift the
			// page of a newer search.
			if(gen==searchGen){
				pageNo--;
				isHaveMore=true;
			}
			showErrorToast();
		}
		
		@Override
		public void onSuccess(JSONObject response) {
			try {
				final JSONArray huiList = response.getJSONArray("resultlist");
				final int len = huiList.length();
				for (int i = 0; i < len; i++) {
					final JSONObject item = huiList.getJSONObject(i);
					final Meeting m = Meeting.getMeetingFromJson(item);
					huiArrayList1.add(m);
				}
			} catch (JSONException e) {
				// A parse error is only logged; rows parsed before it are still passed on in
				// onFinish.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Adapter over categroyArrayList that reuses row views through a CategroyHolder kept in the
	 * view tag; each row's id is its position.
	 */
	class CategroyAdapter extends BaseAdapter{

		Context context;
		LayoutInflater inflater;
		public CategroyAdapter(Context ctx){
			context = ctx;
			inflater = LayoutInflater.from(ctx);
		}
		
		@Override
		public int getCount() {
			return categroyArrayList.size();
		}

		@Override
		public Categroy getItem(int position) {
			return categroyArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CategroyHolder holder=null;
			// A new row is inflated and its holder is cached in the tag, while a recycled row
			// takes its holder back from the tag.
			if(convertView==null){
				convertView = inflater.inflate(R.layout.categroy_list_item, null);
				holder = new CategroyHolder();
				convertView.setTag(holder);
				holder.categroyName = (TextView) convertView.findViewById(R.id.categroyname);
				holder.categroyCount = (TextView) convertView.findViewById(R.id.categroycount);
				holder.categroyImage = (WebImageView) convertView.findViewById(R.id.categroyimageref);
			}else{
				holder = (CategroyHolder)convertView.getTag();
			}
			// The name comes from the meet type, the count is shown as text, and the image loads
			// from the category's URL.
			holder.categroyName.setText(MeetingParameters.getTypeString(categroyArrayList.get(position).meetType));
			holder.categroyCount.setText(categroyArrayList.get(position).count+"");
			holder.categroyImage.setImageWithURL(context, categroyArrayList.get(position).url);
			return convertView;
		}
		
	}
	
	class CategroyHandler extends JsonHttpResponseHandler{

		@Override
		public void onStart() {
			showLoadingDialog(null);
		}

		@Override
		public void onFinish() {
			// An empty result shows a toast instead of refreshing; the dialog is dismissed in both
			// cases.
			if(categroyArrayList.size()>0){
				ca.notifyDataSetChanged();
			}else{
				showToast("当前没有数据");
			}
			dismissDialog();
		}

		@Override
		public void onFailure(Throwable paramThrowable) {
			showToast("网络错误，请稍后重试...");
		}
		
		@Override
		public void onSuccess(JSONObject response) {
			try {
				int totalCount = response.getInt("totalCount");
				// The first entry stands for all categories: the total count, type -1 and the top
				// picture, whose URL joins the returned path with a fixed size suffix.
				categroyArrayList.add(new Categroy(totalCount, -1, "http://images.sample-host.example" + response.getString("topMeetpic") + "_cut_120_180.jpg"));
				final JSONArray list = response.getJSONArray("list");
				final int len = list.length();
				for (int i = 0; i < len; i++) {
					final JSONObject item = list.getJSONObject(i);
					// One entry is added per returned category, with its count, type and image URL
					// built the same way.
					categroyArrayList.add(new Categroy(item.getInt("count"), item.getInt("meettype"), "http://images.sample-host.example" + item.getString("headimage") + "_cut_120_180.jpg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	static class CategroyHolder {
		TextView categroyName;
		TextView categroyCount;
		WebImageView categroyImage;
	}
	
	@Override
	protected void onDestroy() {
		// Only the two lists are cleared; the static text and paging flags keep their values.
		categroyArrayList.clear();
		huiArrayList.clear();
		super.onDestroy();
	}
}
