/*
 * Shows a paged list of meetings for the category that a caller stores in the static categroy
 * field before starting this activity. onCreate reads the category's meetType, requests page 1 and
 * sets the title. Each load-more from the list raises pageNo and requests the next page while
 * hasMore holds. Every request gets its own SearchHandler: onSuccess appends parsed rows to
 * huiArrayList, and onFinish attaches the adapter on page 1 or refreshes it on later pages.
 * Tapping a row opens the detail activity with that meeting's id.
 */
package com.sellelia.ehui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.sellelia.ehui.adapters.MeetingListAdapter;
import com.sellelia.ehui.beans.Categroy;
import com.sellelia.ehui.beans.Meeting;
import com.sellelia.ehui.beans.MeetingParameters;
import com.sellelia.ehui.utils.EhuiHttpClient;
import com.sellelia.ehui.views.MyListView;
import com.sellelia.ehui_education.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuodongListActivity extends HuodongBaseActivity implements View.OnClickListener{
	
	/**
	 * Holds the rows of every page loaded so far; the adapter made for page 1 wraps this same
	 * list, so later pages appear after notifyDataSetChanged.
	 */
	private ArrayList<Meeting> huiArrayList = new ArrayList<Meeting>();
	
	private MyListView huodongLv;

	private MeetingListAdapter la;
	
	/**
	 * Page to request next; starts at 1, is raised by load-more and is lowered again when a later
	 * page fails.
	 */
	private int pageNo=1;
	
	private Button back;
	private TextView title;
	
	/**
	 * Meeting type taken from the category; -1 means search sends no type to the server.
	 */
	private int type=-1;
	
	/**
	 * Turns false once a page after the first comes back empty; after that, load-more only closes
	 * the footer.
	 */
	private boolean hasMore = true;
	
	/**
	 * Static so that another activity can hand over the category before starting this one;
	 * onCreate reads it.
	 */
	public static Categroy categroy;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huodong_list_activity);
		initViews();
		setListeners();
		// With no category, no request is made and the title keeps the text from the layout.
		if(categroy!=null){
			type = categroy.meetType;
			search(pageNo);
			title.setText(MeetingParameters.getTypeString(type));
		}
	}
	
	/**
	 * The type is sent only when one is set: with type 3 and page 2 the call gets "3" and "2",
	 * while with type -1 the type argument is null.
	 */
	private void search(int no){
		if(type!=-1){
			EhuiHttpClient.getInstance().getHuodongList(null, type+"", null, no+"", new SearchHandler());
		}else{
			EhuiHttpClient.getInstance().getHuodongList(null, null, null, no+"", new SearchHandler());
		}
	}
	
	class SearchHandler extends JsonHttpResponseHandler{
		/**
		 * The page this request asks for; pageNo is set before each handler is made.
		 */
		private final int page=pageNo;
		
		@Override
		public void onStart() {
			// Only the first page shows the blocking dialog; later pages use the list's load-more
			// footer.
			if(pageNo==1){
				showLoadingDialog(null);
			}
		}

		@Override
		public void onFinish() {
			// If page 1 returns no rows, no adapter is attached and the list stays empty.
			if(huiArrayList.size()>0){
				if(page==1){
					la = new MeetingListAdapter(huiArrayList,HuodongListActivity.this);
					huodongLv.setAdapter(la);
				}else{
					la.notifyDataSetChanged();
				}
			}
			// Ends the same waiting state that the page began with: the dialog for page 1 and the
			// footer for later pages.
			if(page==1){
				dismissDialog();
			}else{
				huodongLv.onLoadMoreComplete();
			}
		}

		@Override
		public void onFailure(Throwable paramThrowable) {
			// A failed page is asked for again by the next load-more. This may come before or
			// after onFinish, so onFinish goes by page, not pageNo.
			if(page>1&&pageNo==page){
				pageNo--;
			}
			showErrorToast();
		}
		
		@Override
		public void onSuccess(JSONObject response) {
			try {
				final JSONArray huiList = response.getJSONArray("resultlist");
				final int len = huiList.length();
				// An empty first page does not stop paging; only an empty later page does.
				if(pageNo>1&&len==0){
					hasMore=false;
				}
				for (int i = 0; i < len; i++) {
					final JSONObject item = huiList.getJSONObject(i);
					final Meeting m = Meeting.getMeetingFromJson(item);
					huiArrayList.add(m);
				}
			} catch (JSONException e) {
				// A parse error is only logged; rows added before the error stay in the list.
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onHandleMessage(Message paramMessage) {
		
	}
	
	@Override
	protected void onDestroy() {
		huiArrayList.clear();
		// Cleared so that a later launch without a fresh category makes no request. A rotation's
		// new instance still reads it.
		if(!isChangingConfigurations()){
			categroy=null;
		}
		super.onDestroy();
	}
	
	private void initViews(){
		back = (Button) findViewById(R.id.huodong_list_back);
		title = (TextView) findViewById(R.id.huodong_list_title);
		huodongLv = (MyListView) findViewById(R.id.huodong_lv);
		final LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    final View pandingView = layoutInflater.inflate(R.layout.listview_footer, null, false);
	}
	
	private void setListeners(){
		back.setOnClickListener(this);
		huodongLv.setOnLoadMoreListener(new MyListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				if(hasMore){
					pageNo++;
					search(pageNo);
				}else{
					huodongLv.onLoadMoreComplete();
				}
			}
		});
		huodongLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v,
					int position, long arg3) {
				// The tapped position indexes the adapter's rows directly, and the meeting id is
				// passed as "meetid".
				final Meeting m = la.getItem(position);
				final Intent i = new Intent(HuodongListActivity.this,HuodongdetailActivity.class);
				i.putExtra("meetid", m.id);
				startActivity(i);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.huodong_list_back:
			this.finish();
			break;
		default:
			break;
		}
	}

}
