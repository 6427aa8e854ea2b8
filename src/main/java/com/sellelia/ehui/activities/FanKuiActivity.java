/*
 * Collects free-text feedback, shows how many of 500 characters remain as the user types, and
 * posts the text with the current GlobalVariable.userID to the server's feedback endpoint on a
 * background AsyncTask. saveData rejects empty input and cancels any earlier SaveTask before it
 * starts a new one. The task shows a progress dialog, parses the result code from the JSON reply,
 * and closes the screen only when that code is 1.
 */
package com.sellelia.ehui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui_education.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户意见反馈界面
 */
public class FanKuiActivity extends Activity {
	private TextView idea_wordCount_Control, idea_Clear;
	private EditText contentEditText;
	
	private SaveTask saveTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fankui_interface);

		initUI();
	}

	private void initUI() {
		TextView top_title_TextView = (TextView) findViewById(R.id.top_title_TextView);
		top_title_TextView.setText("用户反馈");

		contentEditText = (EditText) findViewById(R.id.content_EditText);
		idea_wordCount_Control = (TextView) findViewById(R.id.control_wordsize);
		idea_Clear = (TextView) findViewById(R.id.clear_EditText);

		// 为清除按钮添加事件
		idea_Clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text also fires afterTextChanged, so the counter goes back to 500.
				contentEditText.setText("");
			}
		});

		// 为输入框添加监听事件
		contentEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 获得文本的长度
				int len = s.toString().length();
				// The remaining count is 500 minus the current length; for example, 120 characters
				// shows "380". The number is only displayed, so it goes negative if the field
				// holds more than 500 characters.
				len = 500 - len;

				// 将整型转为字符串
				String leftWord = len + "";
				// 将字符传赋给控制文本长度的文本视图
				idea_wordCount_Control.setText(leftWord);
			}
		});
	}

	// 返回事件
	public void backEvent(View view) {
		this.finish();
	}

	// 保存数据事件
	public void saveData(View view) {
		
		// Cancelling a task that is still running makes AsyncTask skip its onPostExecute, so only
		// the latest submission shows a toast or closes the screen.
		if(saveTask != null){
			saveTask.cancel(true);
		}
		
		String fankuiContent = contentEditText.getText().toString();

		// Whitespace-only text has a length of at least 1 and is accepted; only a truly empty
		// field is rejected.
		if (fankuiContent == null || fankuiContent.length() < 1) {
			Toast.makeText(this, "反馈内容不能为空...", Toast.LENGTH_SHORT).show();
		} else {
			saveTask = new SaveTask(fankuiContent);
			saveTask.execute();
		}
	}
	
	private class SaveTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog save_pDialog;
		private String fankuiContent;
		private String responseResult = "";
		/**
		 * Stays at -1 for an empty reply or unparsable JSON, and onPostExecute reports that as a
		 * failure.
		 */
		private int result_code = -1;
		
		public SaveTask(String fankuiContent) {
			this.fankuiContent = fankuiContent;
		}

		@Override
		protected void onPreExecute() {
			save_pDialog = new ProgressDialog(FanKuiActivity.this);
			save_pDialog.setMessage("正在发送...");
			save_pDialog.show();

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String requestURL = Utils.getBaseURL() + "feedback";

			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			// Sends whatever userID GlobalVariable holds at send time, such as the value stored by
			// registration.
			requestParams.add(new BasicNameValuePair("userid",
					GlobalVariable.userID));
			requestParams.add(new BasicNameValuePair("content",
					fankuiContent));

			responseResult = Utils.getData(requestURL, requestParams);

			System.out.println("反馈结果 ＝ " + responseResult);
			
			// 判断请求是否成功
			if (responseResult != null && responseResult.length() > 0) {
				try {
					JSONObject resultJsonObject = new JSONObject(responseResult);
					// A reply without an integer "result" throws JSONException, and the code is
					// left at -1.
					result_code = resultJsonObject.getInt("result");
				} catch (JSONException e) {
					result_code = -1;
					e.printStackTrace();
				}
			}else {
				result_code = -1;
			}
						
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			save_pDialog.dismiss();

			// Only code 1 counts as success and closes the screen; any other code keeps the typed
			// text so the user can try again.
			if (1 == result_code) {
				Toast.makeText(FanKuiActivity.this, "感谢你的反馈...", Toast.LENGTH_SHORT).show();
				FanKuiActivity.this.finish();
			}else {
				Toast.makeText(FanKuiActivity.this, "反馈失败,请稍后再试", Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
		}

	}

}
