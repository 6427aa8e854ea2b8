/*
 * Shows the documents attached to a topic or a meeting, fetched from the server, and opens a
 * tapped document's file URL with an ACTION_VIEW intent. onCreate reads the "type" and "topicid"
 * extras and binds the adapter to the activity's list. Each onResume starts a LoadZiliaoTask until
 * one load has succeeded. The task parses the response into its own list in the background and
 * merges it into the shared list only in onPostExecute, on the UI thread. onDestroy cancels any
 * running task and empties the list and adapter.
 */
package com.sellelia.ehui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.sellelia.ehui.adapters.ZiliaoListAdapter;
import com.sellelia.ehui.beans.ZiliaoBean;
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
 * 高级日程资料
 */
public class AdvanceAgendaZiliaoActivity extends BaseActivity {
	private ListView listView;
	private String topicId = "";
	private LoadZiliaoTask loadZiliao = null;
	/**
	 * Set only when a load returns result 1, so later resumes stop refetching; after a failed load
	 * the next onResume tries again.
	 */
	private boolean isSuccess = false;
	private ArrayList<ZiliaoBean> list = new ArrayList<ZiliaoBean>();
	private ZiliaoListAdapter ziliaoAdapter = null;
	/**
	 * Chooses the endpoint: 2 queries by meeting id, and any other value queries by topic id. The
	 * default is 1 when the extra is absent.
	 */
	private int type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ziliao_interface);
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 1);
		// The same id is sent as meetid when type is 2 and as topicid otherwise.
		topicId = intent.getStringExtra("topicid");
		listView = (ListView) findViewById(R.id.ziliao_ListView);
		ziliaoAdapter = new ZiliaoListAdapter(this, list);
		listView.setAdapter(ziliaoAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is used directly as an index into list, the list the adapter was built
				// with.
				ZiliaoBean zliaoBean = list.get(position);
				Uri uri = Uri.parse(zliaoBean.getFilepath());
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException e) {
					// No app can open this path; the tap is ignored.
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An older task is cancelled before a new one starts, so onResume leaves at most one fetch
		// pending.
		if (!isSuccess) {
			if (loadZiliao != null) {
				loadZiliao.cancel(true);
				loadZiliao = null;
			}
			loadZiliao = new LoadZiliaoTask();
			loadZiliao.execute();
		}
	}

	public void backEvent(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadZiliao != null) {
			loadZiliao.cancel(true);
			loadZiliao = null;
		}
		if (list != null) {
			list.clear();
			list = null;
		}
		if (ziliaoAdapter != null) {
			ziliaoAdapter.clearData();
			ziliaoAdapter = null;
		}
	}

	/**
	 * Never touches the shared list from doInBackground; rows go into loaded and are merged in
	 * onPostExecute.
	 */
	private class LoadZiliaoTask extends AsyncTask<Void, Void, Void> {
		/**
		 * -1 marks a local failure (empty response or JSON error); otherwise it holds the server's
		 * "result" field.
		 */
		private int resultCode = -1;
		private ArrayList<ZiliaoBean> loaded = new ArrayList<ZiliaoBean>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String data = "";
			String baseURL = null;
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			switch (type) {
			case 2:
				baseURL = Utils.getBaseURL() + "findDoclistByMeetid";
				requestParams.add(new BasicNameValuePair("meetid", topicId));
				break;
			default:
				baseURL = Utils.getBaseURL() + "findDoclistByTid";
				requestParams.add(new BasicNameValuePair("topicid", topicId));
				break;
			}
			data = Utils.getData(baseURL, requestParams);
			if (!TextUtils.isEmpty(data)) {
				try {
					JSONObject object = new JSONObject(data);
					resultCode = object.getInt("result");
					// Documents are parsed only for result 1; any other server value leaves loaded
					// empty and leads to the busy-network toast.
					if (1 == resultCode) {
						JSONObject tempObject = null;
						JSONArray array = object.getJSONArray("doclist");
						for (int i = 0; i < array.length(); i++) {
							tempObject = array.getJSONObject(i);
							ZiliaoBean ziliaoBean = new ZiliaoBean();
							ziliaoBean.setFilepath("http://file.meeting.example"
									+ tempObject.getString("filepath"));
							ziliaoBean.setFiletitle(tempObject
									.getString("filetitle"));
							ziliaoBean.setFiletype(tempObject
									.getString("filetype"));
							loaded.add(ziliaoBean);
						}
					}
				} catch (JSONException e) {
					// A parse error partway through keeps any items already in loaded, but with
					// code -1 they are never shown.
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
			// Result 1 with an empty doclist still counts as success: isSuccess is set, so there
			// is no retry, and the no-documents toast is shown instead.
			if (1 == resultCode) {
				isSuccess = true;
				list.addAll(loaded);
				if (list.size() > 0) {
					ziliaoAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(AdvanceAgendaZiliaoActivity.this, "当前没有资料",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(AdvanceAgendaZiliaoActivity.this, "网络正忙,请稍候再试",
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
