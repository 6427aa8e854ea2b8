/*
 * Shows the list of recent visitors and fetches it page by page. LoadData requests page pageIndex
 * behind a progress dialog when the activity opens and appends the parsed entries to
 * userImageList, which the adapter displays. When MyListView asks for more, pageIndex is advanced
 * and LoadMoreData requests that page. A failed page rolls pageIndex back. Both tasks parse the
 * same eight fields per visitor in the background and change the list or adapter only in
 * onPostExecute on the main thread.
 */
package com.sellelia.ehui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.adapters.VisitListAdapter;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.OtherUser;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.MyListView;
import com.sellelia.ehui_education.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：最近访客页面
 * 
 */
public class VisitActivity extends Activity {

	private MyListView vistList;
	/**
	 * pageIndex is the 1-based page most recently requested. Pagenumber is the page size sent as
	 * maxresult.
	 */
	private int pageIndex=1;
	private int Pagenumber=20;
	private LoadData loadData=null;
	private LoadMoreData loadMoreData=null;
	/**
	 * The adapter is built over this same list, and onItemClick indexes into it.
	 */
	private ArrayList<OtherUser> userImageList =new ArrayList<OtherUser>();
	private VisitListAdapter visitListAdapter=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visit_interface);
		initUI();
		visitListAdapter=new VisitListAdapter(this,userImageList);
		vistList.setAdapter(visitListAdapter);
		//加载最近访客
		if(loadData!=null){
			loadData.cancel(true);
		}
		loadData=new LoadData();
		loadData.execute();
	}
	
	private void initUI(){
		TextView topView=(TextView)findViewById(R.id.pub_topbar_title);
		topView.setText("最近访客");
		vistList = (MyListView)findViewById(R.id.visit_ListView);
		vistList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position indexes userImageList directly. The uid is passed as a string
				// under the "userid" extra.
				OtherUser userinfo=userImageList.get(position);
				Intent intent = new Intent();
				intent.putExtra("userid", userinfo.uid+"");
				intent.setClass(VisitActivity.this,OtherDataActivity.class);
				startActivity(intent);
			}
		});
		//加载更多
		vistList.setOnLoadMoreListener(new MyListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// The index is advanced before the request. For example, on the first scroll it
				// goes 1 → 2 and the request asks for page 2. If that fails, LoadMoreData sets it
				// back to 1, so the next scroll asks for page 2 again.
				pageIndex++;
				// A cancelled task skips onPostExecute, so it neither appends its page nor rolls
				// pageIndex back.
				if(loadMoreData!=null){
					loadMoreData.cancel(true);
				}
				loadMoreData=new LoadMoreData(pageIndex);
				loadMoreData.execute();
			}
		});
	}
	
	/**
	 * 后退事件
	 * @param v
	 */
	public void backEvent(View v){
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The tasks are cancelled so their onPostExecute, which uses the dialog, the adapter and
		// the list, does not run after the activity is gone. LoadData's dialog is dismissed here instead.
		if(userImageList!=null){
			userImageList.clear();
		}
		visitListAdapter=null;
		if(loadMoreData!=null){
			loadMoreData.cancel(true);
		}
		if(loadData!=null){
			loadData.cancel(true);
			// save_pDialog is created in onPreExecute, which runs inside the execute call in
			// onCreate, so it exists by this point.
			loadData.save_pDialog.dismiss();
		}
	}	
	
	private class  LoadData extends AsyncTask<Void, Void, Void> {
		private String responseResult = "";
		private ProgressDialog save_pDialog;
		private int resultCode = -1;
		/**
		 * Entries collect here in the background and reach userImageList only on the main thread
		 * in onPostExecute.
		 */
		private ArrayList<OtherUser> loaded = new ArrayList<OtherUser>();

		@Override
		protected void onPreExecute() {
			save_pDialog = new ProgressDialog(
					VisitActivity.this);
			save_pDialog.setMessage("正在努力加载,请稍后...");
			save_pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String requestURL = Utils.getBaseURL() + "showVisitList";
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			requestParams.add(new BasicNameValuePair("userid",
					GlobalVariable.userID));
			// The request uses pageIndex as it is, which is 1 when called from onCreate.
			requestParams.add(new BasicNameValuePair("currentpage", pageIndex+""));
			requestParams.add(new BasicNameValuePair("maxresult",Pagenumber + ""));
			responseResult = Utils.getData(requestURL, requestParams);
			// A null or empty reply gives -1, the same as a failed parse.
			if (responseResult != null && responseResult.length() > 0) {
				try {
					JSONObject jObject = new JSONObject(responseResult);
					resultCode = jObject.getInt("result");
					if (1 == resultCode) { // 请求获取最近访客端列表成功
						JSONArray jArray = jObject.getJSONArray("userlist");
						for (int i = 0; i < jArray.length(); i++) {
							OtherUser userinfo=new OtherUser();
							// Each entry must have all eight keys with the right types. One
							// missing key throws JSONException, which sets -1, and the entries
							// already parsed are never shown.
							userinfo.headimage="http://image.host.example"+jArray.getJSONObject(i).getString("headimage");
							userinfo.gender=jArray.getJSONObject(i).getInt("gender");
							userinfo.companyname=jArray.getJSONObject(i).getString("companyname");
							userinfo.position=jArray.getJSONObject(i).getString("position");
							userinfo.uid=jArray.getJSONObject(i).getInt("uid");
							userinfo.username=jArray.getJSONObject(i).getString("username");
							userinfo.flag=jArray.getJSONObject(i).getInt("flag");
							userinfo.lastlogin=jArray.getJSONObject(i).getString("lastlogin");
							loaded.add(userinfo);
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
			save_pDialog.dismiss();
			switch(resultCode){
			case 1:
				// A successful reply with an empty userlist leaves the list empty and shows the
				// "no visitors" toast instead of refreshing.
				userImageList.addAll(loaded);
				if(userImageList.size()>0){
					visitListAdapter.notifyDataSetChanged();
				} else{
					Toast.makeText(VisitActivity.this, "没有最近访客", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				Toast.makeText(VisitActivity.this, "网络正忙,请稍候再试", Toast.LENGTH_SHORT).show();
				break;
			}
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Same request and parsing as LoadData, but without a dialog. It asks for the page number
	 * fixed at construction.
	 */
	private class  LoadMoreData extends AsyncTask<Void, Void, Void> {
		private String responseResult = "";
		private int resultCode = -1;
		private int page_index;
		private ArrayList<OtherUser> newUserList=new ArrayList<OtherUser>();
		
		public LoadMoreData(int page_index) {
			this.page_index = page_index;
		}

		@Override
		protected Void doInBackground(Void... params) {
			String requestURL = Utils.getBaseURL() + "showVisitList";
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			requestParams.add(new BasicNameValuePair("userid",
					GlobalVariable.userID));
			requestParams.add(new BasicNameValuePair("currentpage",this.page_index+""));
			requestParams.add(new BasicNameValuePair("maxresult",Pagenumber + ""));
			responseResult = Utils.getData(requestURL, requestParams);
			if (responseResult != null && responseResult.length() > 0) {
				try {
					JSONObject jObject = new JSONObject(responseResult);
					resultCode = jObject.getInt("result");
					if (1 == resultCode) { // 请求获取最近访客端列表成功
						JSONArray jArray = jObject.getJSONArray("userlist");
						for (int i = 0; i < jArray.length(); i++) {
							OtherUser userinfo=new OtherUser();
							userinfo.headimage="http://image.host.example"+jArray.getJSONObject(i).getString("headimage");
							userinfo.gender=jArray.getJSONObject(i).getInt("gender");
							userinfo.companyname=jArray.getJSONObject(i).getString("companyname");
							userinfo.position=jArray.getJSONObject(i).getString("position");
							userinfo.uid=jArray.getJSONObject(i).getInt("uid");
							userinfo.username=jArray.getJSONObject(i).getString("username");
							userinfo.flag=jArray.getJSONObject(i).getInt("flag");
							userinfo.lastlogin=jArray.getJSONObject(i).getString("lastlogin");
							newUserList.add(userinfo);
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
			switch(resultCode){
			case 1:
				// A page is handed to the adapter only if the first load produced entries.
				// Otherwise the page is dropped and pageIndex stays advanced.
				if(userImageList.size()>0){
					visitListAdapter.loadMoreData(newUserList);
					visitListAdapter.notifyDataSetChanged();
				}
				break;
			default:
				// Rolling back means the next load-more asks for the same page again.
				pageIndex--;
				break;
			}
			// This is called on success and on failure alike, so MyListView can trigger the next
			// load.
			vistList.onLoadMoreComplete();
			super.onPostExecute(result);
		}

	}
}
