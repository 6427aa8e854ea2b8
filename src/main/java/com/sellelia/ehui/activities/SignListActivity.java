/*
 * Shows the server's sign-in entries in two titled sections and opens SignDetailActivity when a
 * row is tapped. onCreate binds SignAdapter to list and listTag and then starts one LoadDataTask
 * for page 1 with 10 items. The task builds a separate list in which a header bean titled "正在进行"
 * comes before the "openUselist" entries and a header bean titled "即将开始" comes before the
 * "userlist" entries. On success, onPostExecute copies that list into list and notifies the
 * adapter. onDestroy cancels the task if it is still running.
 */
package com.sellelia.ehui.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.adapters.SignAdapter;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.SignBean;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui_education.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到 页面
 */
public class SignListActivity extends BaseActivity {

	// 顶部标题
	private TextView pub_topbar_title;
	// 签到列表
	private ListView sign_listview;

	// 签到列表需要的变量
	private List<SignBean> list = new ArrayList<SignBean>();

	/**
	 * initView adds the same two titles that the task gives its header beans, and the adapter
	 * receives both lists.
	 */
	private List<String> listTag = new ArrayList<String>();
	private SignAdapter adapter = null;
	private LoadDataTask mLoadDataTask = null;

	/**
	 * These are sent as "currentpage" and "maxresult". onCreate always requests page 1, and
	 * nothing shown changes the page size from 10.
	 */
	private int currentPage = 1;
	private int currentCount = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_activity);
		initView();
		setListener();
		adapter = new SignAdapter(this, list, listTag);
		sign_listview.setAdapter(adapter);

		if (mLoadDataTask != null) {
			mLoadDataTask.cancel(true);
			mLoadDataTask = null;
		}
		currentPage = 1;
		mLoadDataTask = new LoadDataTask(currentPage, currentCount);
		mLoadDataTask.execute();

	}

	public void initView() {
		pub_topbar_title = (TextView) findViewById(R.id.pub_topbar_title);
		pub_topbar_title.setText("签到");
		sign_listview = (ListView) findViewById(R.id.sign_listview);
		listTag.add("正在进行");
		listTag.add("即将开始");
	}

	public void backEvent(View view) {
		finish();
	}

	// 添加监听
	public void setListener() {
		sign_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Header rows are beans with only a title set, and they respond to taps like any
				// other row.
				SignBean signinfo = adapter.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("signid", signinfo.getId());
				intent.setClass(SignListActivity.this, SignDetailActivity.class);
				startActivity(intent);
			}

		});
	}

	private class LoadDataTask extends AsyncTask<Void, Void, Void> {

		private int currPage = 1;
		private int currCount = 10;
		private int resultCode = -1;
		/**
		 * Rows are staged here so that list is replaced only after a successful response, and a
		 * failed request keeps the rows already shown.
		 */
		private List<SignBean> list1 = new ArrayList<SignBean>();

		public LoadDataTask(int currPage, int currCount) {
			this.currPage = currPage;
			this.currCount = currCount;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Utils.getBaseURL() + "recommendFriends2";
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			formparams.add(new BasicNameValuePair("uid", GlobalVariable.userID));
			formparams.add(new BasicNameValuePair("currentpage", String
					.valueOf(currPage)));
			formparams.add(new BasicNameValuePair("maxresult", String
					.valueOf(currCount)));
			String resp = Utils.getData(url, formparams);

			if (!TextUtils.isEmpty(resp)) {
				try {
					JSONObject jsonObj = new JSONObject(resp);
					resultCode = jsonObj.getInt("result");
					// Both arrays are read only when result is 1. A missing "userlist" makes
					// getJSONArray throw even after "openUselist" was parsed, which sets
					// resultCode to -1 and causes the partly filled list1 to be ignored.
					if (resultCode == 1) {
						JSONArray usersobj = jsonObj
								.getJSONArray("openUselist");
						int leng = usersobj.length();
						// A section gets its header only when it has entries. For example, two
						// ongoing entries and no upcoming ones give list1 three beans: a header
						// followed by two entries.
						if (leng > 0) {
							SignBean signitem = new SignBean();
							signitem.setTitle("正在进行");
							list1.add(signitem);
							for (int i = 0; i < leng; i++) {
								JSONObject jsonObject = usersobj.getJSONObject(i);
								SignBean signinfo = new SignBean();
								signinfo.setId(jsonObject.getString("id"));
								// The username is stored in the content field, and only header
								// beans get a title.
								signinfo.setContent(jsonObject.getString("username"));
								list1.add(signinfo);
							}
						}
						
						JSONArray userslobj = jsonObj
								.getJSONArray("userlist");
						int leng1= userslobj.length();
						if (leng1 > 0) {
							SignBean sitem = new SignBean();
							sitem.setTitle("即将开始");
							list1.add(sitem);
							for (int j = 0; j < leng1; j++) {
								JSONObject jsonObject = userslobj.getJSONObject(j);
								SignBean sinfo = new SignBean();
								sinfo.setId(jsonObject.getString("id"));
								sinfo.setContent(jsonObject.getString("username"));
								list1.add(sinfo);
							}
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
			super.onPostExecute(result);
			dismissProgress();
			// There are three outcomes. Result 1 with any rows replaces list. Result 1 with both
			// arrays empty keeps the old rows and shows "暂无更多数据". Any other result shows
			// "网络正忙,请稍后再试".
			if (1 == resultCode) {
				if (list1.size() > 0) {
					list.clear();
					list.addAll(list1);
					list1.clear(); // 赋值完成后，清空临时集合
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(SignListActivity.this, "暂无更多数据", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(SignListActivity.this, "网络正忙,请稍后再试",
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLoadDataTask != null) {
			// A cancelled AsyncTask skips onPostExecute, so no toast or adapter update happens
			// after the activity is destroyed.
			mLoadDataTask.cancel(true);
			mLoadDataTask = null;
		}
	}

}
