/*
 * Saves a sign-in record to the local database and fetches the current user's sign-in list from
 * the server. onCreate opens a writable database through DBHelperManger, starts LoadDataTask, and
 * then calls addData right away. LoadDataTask calls addData again when the server returns result
 * 1. findinfo reads the stored records back only when Utils.network_Identification returns 0, and
 * onDestroy closes the database handle that onCreate opened.
 */
package com.sellelia.ehui.activities;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.SignBean;
import com.sellelia.ehui.sql.DBHelperManger;
import com.sellelia.ehui.sql.SignDao;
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
 * 签到 详情
 * */
public class SignDetailActivity extends BaseActivity {

	// 顶部标题
	private TextView pub_topbar_title;
	/**
	 * The helper and its writable database are created together in onCreate and stay open until
	 * onDestroy.
	 */
	private DBHelperManger mDBHelper = null;
	private SQLiteDatabase mydb = null;
	private LoadDataTask task = null;
	// 显示签到标题
	private TextView sign_title_tv;
	// 显示编号
	private TextView sign_number;
	// 显示姓名
	private TextView username_tv;
	// 显示职位
	private TextView position_tv;
	// 显示公司
	private TextView commpany_tv;
	// 显示签到图片
	private ImageView sign_image;

	/**
	 * LoadDataTask.doInBackground appends one bean per "votelist" element, and nothing shown
	 * clears it between tasks.
	 */
	private List<SignBean> list = new ArrayList<SignBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be inflated before initView, because findViewById searches the
		// inflated view tree.
		setContentView(R.layout.signdetail_activity);
		initView();

		mDBHelper = new DBHelperManger(this, DBHelperManger.DB_NAME, null,
				DBHelperManger.VERSION);
		mydb = mDBHelper.getWritableDatabase();

		// The task runs in the background, so the addData call on the next line always runs before
		// the server response is handled.
		task = new LoadDataTask();
		task.execute();
		addData();
		int networkType = Utils.network_Identification(this);
		if (networkType == 0) {
			findinfo();
		}

	}

	public void initView() {
		pub_topbar_title = (TextView) findViewById(R.id.pub_topbar_title);
		pub_topbar_title.setText(getResources().getText(R.string.sign_text));
		sign_title_tv = (TextView) findViewById(R.id.sign_title_tv);
		sign_number = (TextView) findViewById(R.id.sign_number);
		username_tv = (TextView) findViewById(R.id.username_tv);
		position_tv = (TextView) findViewById(R.id.position_tv);
		commpany_tv = (TextView) findViewById(R.id.commpany_tv);
		sign_image = (ImageView) findViewById(R.id.sign_image);

	}

	public void backEvent(View view) {
		finish();
	}

	// 将数据保存到数据库
	public void addData() {
		// Every field is a constant rather than a value from the server response, so each call
		// passes identical values to SignDao.insert.
		SignBean signb = new SignBean();
		signb.setId("1000");
		signb.setTitle("某公司创业20周年");
		signb.setNumber("1002 3094 2389");
		signb.setCommpany("Example 传媒");
		signb.setPosition("软件工程师");
		signb.setUsername("张三");
		signb.setSignimage("www.sina.com");
		SignDao signdao = new SignDao(this);
		signdao.insert(signb);
	}

	private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		private String responseResult = "";
		/**
		 * Stays -1 unless the response parses and its "result" field is read. An empty response or
		 * any JSONException sets it back to -1, so onPostExecute treats both as failure.
		 */
		private int resultCode = -1;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground. dismissProgress in onPostExecute hides
			// the progress display whatever the outcome.
			showProgress("下载中...");
		}

		@Override
		protected Void doInBackground(Void... params) {

			String url = Utils.getBaseURL() + "ibmforum/findVoteListBySubjectid";

			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			formparams.add(new BasicNameValuePair("userid",
					GlobalVariable.userID));
			responseResult = Utils.getData(url, formparams);

			if (!TextUtils.isEmpty(responseResult)) {
				try {
					JSONObject jsonObj = new JSONObject(responseResult);
					resultCode = jsonObj.getInt("result");
					if (resultCode == 1) {
						JSONArray jsonArray = jsonObj.getJSONArray("votelist");
						// getString throws if any of the six keys is missing. That ends the loop,
						// keeps the beans already added to list, and sets resultCode to -1.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray
									.getJSONObject(i);
							SignBean signbean = new SignBean();
							signbean.setId(jsonObject.getString("id"));
							signbean.setTitle(jsonObject.getString("title"));
							signbean.setContent(jsonObject
									.getString("content"));
							signbean.setNumber(jsonObject.getString("number"));
							signbean.setPosition(jsonObject
									.getString("position"));
							signbean.setUsername(jsonObject
									.getString("username"));

							list.add(signbean);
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

			if (resultCode == 1) {
				// 数据 保存数据库
				addData();

			}
		}
	}

	public void findinfo() {
		SignDao signid = new SignDao(this);
		// Asking for getCount() records from offset 0 reads the whole table. Only the size is
		// used, and this local list hides the field of the same name.
		List<SignBean> list = signid.getListRecord(0, signid.getCount());
		int size = list.size();
		System.out.println("++++++++++" + size);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mDBHelper is checked but mydb is closed; both are set together in onCreate.
		if (mDBHelper != null) {
			mydb.close();
		}
	}

}
