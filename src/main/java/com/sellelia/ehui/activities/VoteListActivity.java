/*
 * Lists the voting subjects of one meeting and opens VoteActivity for the chosen one. onCreate
 * reads the meeting id, binds VoteListAdapter over list and runs LoadDataTask. That task fetches
 * the subjects in the background and reuses Vote objects to hold each subject's id, meeting id and
 * title. Result 1 refreshes the list, -1 shows an error toast, and 0 shows a no-data toast and
 * closes the screen.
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

import com.sellelia.ehui.adapters.VoteListAdapter;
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

public class VoteListActivity extends BaseActivity {

	private TextView pub_topbar_title;
	private ListView votelistview = null;
	private LoadDataTask mLoadDataTask = null;
	private VoteListAdapter mVoteAdapter = null;
	/**
	 * Each Vote here holds a subject: id is the subject id, meetid is its meeting, and votename is
	 * the subject title.
	 */
	private ArrayList<Vote> list = new ArrayList<Vote>();
	private String meetingId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote_list_activity);
		meetingId = this.getIntent().getStringExtra("meetingId");
		initView();
		setListeners();
		mVoteAdapter = new VoteListAdapter(list, this);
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
		votelistview = (ListView) findViewById(R.id.vote_list_listview);
	}

	private void setListeners() {

		votelistview
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Both values come from the tapped subject. They are turned into strings
						// because VoteActivity reads "meetid" and "subjectId" with getStringExtra,
						// so subject 12 of meeting 3 is sent as "12" and "3".
						int meetid = mVoteAdapter.getItem(position).getMeetid();
						int subjectId = mVoteAdapter.getItem(position).getId();
						Intent i = new Intent();
						i.putExtra("meetid", meetid + "");
						i.putExtra("subjectId", subjectId + "");
						i.setClass(VoteListActivity.this, VoteActivity.class);
						startActivity(i);
					}
				});

	}

	public void backEvent(View view) {
		finish();
	}

	private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		private String responseResult = "";
		private int resultCode = -1;
		private ArrayList<Vote> loaded = new ArrayList<Vote>();

		@Override
		protected void onPreExecute() {
			showProgress();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Utils.getBaseURL() + "findSubjectListByMeetid";
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("meetid", meetingId));
			responseResult = Utils.getData(url, pairs);
			// A missing or empty response and malformed JSON both end as resultCode -1.
			if (!TextUtils.isEmpty(responseResult)) {
				try {
					JSONObject json = new JSONObject(responseResult);
					resultCode = json.getInt("result");
					// Only result 1 carries subjectlist; with 0 or any other code nothing is
					// parsed.
					if (resultCode == 1) {
						JSONArray array = json.getJSONArray("subjectlist");
						JSONObject obj;
						Vote vote;
						int length = array.length();
						for (int i = 0; i < length; i++) {
							obj = array.getJSONObject(i);
							vote = new Vote();
							vote.setId(obj.getInt("id"));
							vote.setMeetid(obj.getInt("meetid"));
							vote.setVotename(obj.getString("title"));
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
			// loaded is merged before the result is checked, but the adapter is only notified when
			// the result is 1.
			list.addAll(loaded);
			if (resultCode == 1) {
				mVoteAdapter.notifyDataSetChanged();
			} else if (resultCode == -1) {
				Toast.makeText(VoteListActivity.this, "网络异常，请稍后再试！",
						Toast.LENGTH_SHORT).show();
			} else if (resultCode == 0) {
				Toast.makeText(VoteListActivity.this, "暂无数据！",
						Toast.LENGTH_SHORT).show();
				// Result 0 ends this activity right after the toast.
				finish();
			}
			super.onPostExecute(result);
		}
	}

}
