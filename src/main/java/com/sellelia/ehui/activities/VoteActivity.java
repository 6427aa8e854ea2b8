/*
 * Shows the voting options for one subject and submits the user's choice. onCreate reads the
 * subject and meeting ids from the launching intent, binds VoteAdapter over list and starts
 * LoadDataTask. That task fetches the options off the main thread and, on result 1, appends them
 * to list and sets the subject title. Tapping an option stores its id in voiteid and runs
 * VoteTask, which posts the vote. On result 1 it opens VoteResultActivity with the same meeting
 * and subject ids plus that vote id.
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

import com.sellelia.ehui.adapters.VoteAdapter;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.Vote;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui_education.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteActivity extends BaseActivity {
	private TextView pub_topbar_title;
	private ListView votelistview = null;
	private LoadDataTask mLoadDataTask = null;
	private VoteAdapter mVoteAdapter = null;
	private TextView vote_title;
	/**
	 * Backing list owned by mVoteAdapter; it is only changed on the main thread in
	 * LoadDataTask.onPostExecute, and notifyDataSetChanged follows right after.
	 */
	private List<Vote> list = new ArrayList<Vote>();
	/**
	 * Set from the response's subject title on the background thread, and only read by addData
	 * after the task has finished.
	 */
	private String subjectname = "";
	private String subjectid = "";
	private String meetingId = "";
	/**
	 * Id of the most recently tapped option; VoteTask.onPostExecute reads it back when it builds
	 * the result intent.
	 */
	private int voiteid;
	private VoteTask mVoteTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote_activity);
		// The extra keys must match what VoteListActivity puts, "subjectId" and "meetid", and both
		// are read as strings.
		subjectid = this.getIntent().getStringExtra("subjectId");
		meetingId = this.getIntent().getStringExtra("meetid");
		initView();
		setListeners();
		mVoteAdapter = new VoteAdapter(list, this);
		votelistview.setAdapter(mVoteAdapter);
		if (null != mLoadDataTask) {
			mLoadDataTask.cancel(true);
		}
		mLoadDataTask = new LoadDataTask();
		mLoadDataTask.execute();
	}

	public void initView() {
		pub_topbar_title = (TextView) findViewById(R.id.pub_topbar_title);
		pub_topbar_title.setText("投票");
		vote_title = (TextView) findViewById(R.id.vote_title);
		votelistview = (ListView) findViewById(R.id.vote_listview);
		votelistview.setDivider(null);
	}

	private void setListeners() {

		votelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The adapter item's id, not the list position, identifies the option sent to the
				// server; each tap starts a new VoteTask.
				voiteid = mVoteAdapter.getItem(position).getId();
				mVoteTask = new VoteTask(voiteid);
				mVoteTask.execute();
			}
		});

	}

	public void backEvent(View view) {
		finish();
	}

	private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		private String responseResult = "";
		private int resultCode = -1;
		/**
		 * Parsed options collect here on the worker thread and are merged into list on the main
		 * thread, so the adapter never sees its list change off the UI thread.
		 */
		private ArrayList<Vote> loaded = new ArrayList<Vote>();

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
			pairs.add(new BasicNameValuePair("subjectid", subjectid));

			responseResult = Utils.getData(url, pairs);
			// An empty response and a JSON error both set resultCode to -1, which onPostExecute
			// turns into the error toast.
			if (!TextUtils.isEmpty(responseResult)) {
				try {
					JSONObject json = new JSONObject(responseResult);
					resultCode = json.getInt("result");
					// Only result 1 carries subject and votelist; any other code leaves loaded
					// empty.
					if (resultCode == 1) {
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
			// Codes other than 1 and -1 end without a toast and leave the list unchanged.
			if (resultCode == 1) {
				list.addAll(loaded);
				addData();
				mVoteAdapter.notifyDataSetChanged();
			} else if (resultCode == -1) {
				Toast.makeText(VoteActivity.this, "网络异常，请稍后再试！",
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	public void addData() {
		vote_title.setText(subjectname);
	}

	private class VoteTask extends AsyncTask<Void, Void, Void> {
		private String responseResult = "";
		private int resultCode = -1;
		private int position;

		/**
		 * Receives the tapped option's id (voiteid), which doInBackground sends as "voteid".
		 */
		public VoteTask(int position) {
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			showProgress();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Utils.getBaseURL() + "ibmforum/submitVote";
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("meetid", meetingId));
			pairs.add(new BasicNameValuePair("userid", GlobalVariable.userID));
			pairs.add(new BasicNameValuePair("subjectid", subjectid));
			pairs.add(new BasicNameValuePair("voteid", position + ""));

			responseResult = Utils.getData(url, pairs);
			if (!TextUtils.isEmpty(responseResult)) {
				try {
					JSONObject json = new JSONObject(responseResult);
					resultCode = json.getInt("result");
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
			if (resultCode == 1) {
				Intent i = new Intent();
				i.putExtra("subjectid", subjectid);
				// Ids are passed as strings because VoteResultActivity reads them with
				// getStringExtra; for example, voiteid 7 becomes "7".
				i.putExtra("voteid", voiteid + "");
				i.putExtra("meetid", meetingId + "");
				i.setClass(VoteActivity.this, VoteResultActivity.class);
				startActivity(i);
			} else if (resultCode == -1) {
				Toast.makeText(VoteActivity.this, "网络异常，请稍后再试！",
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

}
