/*
 * Shows the tallies for a subject after the user has voted. onCreate reads the meeting, subject
 * and vote ids passed by VoteActivity, binds VoteResultAdapter over list on a MyListView and runs
 * LoadDataTask once. The task queries the same vote-list endpoint as VoteActivity, adding the vote
 * id, and also reads totalcount, which it stores both here and in GlobalVariable.totalcount. On
 * result 1 the options are shown under the subject title; on -1 an error toast is shown.
 */
package com.sellelia.ehui.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.adapters.VoteResultAdapter;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.Vote;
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

public class VoteResultActivity extends BaseActivity {
	private TextView pub_topbar_title;
	private MyListView vote_result_listview;
	private VoteResultAdapter mVoteResultAdapter = null;
	private TextView vote_result_title;
	private List<Vote> list = new ArrayList<Vote>();
	private LoadDataTask mLoadDataTask = null;
	private String subjectname = "";
	private String meetingId = "";
	private String subjectId = "";
	private String voteid = "";
	/**
	 * Stays -1 until a successful load sets it from the response's totalcount.
	 */
	private int totalcount = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote_result_activity);
		initView();
		setListeners();
		Intent intent = getIntent();
		// These keys match the ones VoteActivity puts after a successful vote, and all three are
		// read as strings.
		meetingId = intent.getStringExtra("meetid");
		subjectId = intent.getStringExtra("subjectid");
		voteid = intent.getStringExtra("voteid");
		mVoteResultAdapter = new VoteResultAdapter(list, this);
		vote_result_listview.setAdapter(mVoteResultAdapter);
		if (null != mLoadDataTask) {
			mLoadDataTask.cancel(true);
		}
		mLoadDataTask = new LoadDataTask(4);
		mLoadDataTask.execute();
	}

	public void initView() {
		pub_topbar_title = (TextView) findViewById(R.id.pub_topbar_title);
		vote_result_title = (TextView) findViewById(R.id.vote_result_title);
		pub_topbar_title.setText("投票结果");
		vote_result_listview = (MyListView) findViewById(R.id.vote_result_listview);
		vote_result_listview.setDivider(null);
	}

	public void backEvent(View view) {
		finish();
	}

	private void setListeners() {
	}

	private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		private String responseResult = "";
		private int resultCode = -1;
		/**
		 * Options are collected off the main thread and only merged into list in onPostExecute.
		 */
		private ArrayList<Vote> loaded = new ArrayList<Vote>();
		private int type;

		public LoadDataTask(int type) {
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			showProgress();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Utils.getBaseURL() + "ibmforum/findVoteListBySubjectid";
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("meetid", meetingId));
			pairs.add(new BasicNameValuePair("userid", GlobalVariable.userID));
			pairs.add(new BasicNameValuePair("subjectid", subjectId));
			pairs.add(new BasicNameValuePair("voteid", voteid));
			responseResult = Utils.getData(url, pairs);
			// An empty response and a JSON error both give resultCode -1.
			if (!TextUtils.isEmpty(responseResult)) {
				try {
					JSONObject json = new JSONObject(responseResult);
					resultCode = json.getInt("result");
					if (resultCode == 1) {
						totalcount = json.getInt("totalcount");
						// Copied to a static field, so code outside this activity can read the
						// total from the last successful load.
						GlobalVariable.totalcount = totalcount;
						JSONObject subject = json.getJSONObject("subject");
						subjectname = subject.getString("title");
						JSONArray array = json.getJSONArray("votelist");
						JSONObject obj;
						Vote vote;
						int length = array.length();
						for (int i = 0; i < length; i++) {
							obj = array.getJSONObject(i);
							vote = new Vote();
							vote.setId(obj.getInt("id"));
							vote.setMeetid(obj.getInt("meetid"));
							vote.setSubjectid(obj.getInt("subjectid"));
							vote.setVotename(obj.getString("votename"));
							vote.setCount(obj.getInt("count"));
							loaded.add(vote);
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
			dismissProgress();
			// The merge happens whatever the result, but the title is set and the adapter notified
			// only on result 1.
			list.addAll(loaded);
			if (resultCode == 1) {
				AddData();
				mVoteResultAdapter.notifyDataSetChanged();
			} else if (resultCode == -1) {
				Toast.makeText(VoteResultActivity.this, "网络异常，请稍后再试！",
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
			// Runs after every load, whatever the result, so MyListView is told the load ended
			// even when it failed.
			vote_result_listview.onLoadMoreComplete();
		}
	}

	/**
	 * Called only from onPostExecute on result 1, after doInBackground has set subjectname.
	 */
	public void AddData() {
		vote_result_title.setText(subjectname);
	}
}
