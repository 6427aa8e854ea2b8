/*
 * Lets a user set a new password for the account named by the userCount extra, which is an email
 * address when isEmail is true and a mobile number otherwise. A click on the confirm button checks
 * the network, cancels any earlier request, validates both fields, then runs SendNewPassWordTask,
 * which posts the MD5 of the password to the matching endpoint. On result 1 it stores the hash,
 * returns to the passport home page and closes; anything else shows a failure toast.
 */
package com.sellelia.ehui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui_education.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ModifPassActivity extends Activity{

	/**
	 * Filled by isPassVali and read later by the background task, so validation must run before
	 * the task starts.
	 */
	private  String password;
	private  String confPassword;
	private EditText passWord_EditText;
	private EditText conf_passWord_EditText;
	private SendNewPassWordTask sendTask = null;

	private boolean isEmail = false;
	private String userCount = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		this.isEmail = intent.getBooleanExtra("isEmail", false);
		this.userCount = intent.getStringExtra("userCount");

		setContentView(R.layout.modifpass_interface);
		passWord_EditText = (EditText) this
				.findViewById(R.id.userpassword_EditText);
		conf_passWord_EditText = (EditText) this
				.findViewById(R.id.conf_userpassword_EditText);
	}


	/**
	 * 密码参数校验
	 */
	private boolean isPassVali(){
		// Passes only when the trimmed password has at least 6 characters and the trimmed
		// confirmation equals it; for example "abc123" twice passes, while "abc12" fails with the
		// length toast. Each failure shows its own toast.
		boolean flag = false;
		 password = passWord_EditText.getText().toString()
				.trim();
		 confPassword = conf_passWord_EditText
				.getText().toString().trim();
		if(password != null && password.length() >= 6){
			if(confPassword.equals(password)){
				flag = true;
			}else{
				Toast.makeText(this, "确认密码请和密码保持一致", Toast.LENGTH_SHORT)
				.show();
			}
		}else{
			Toast.makeText(this, "请输入不少于6位的密码", Toast.LENGTH_SHORT)
			.show();
		}
		return flag;
	}

	/**
	 * 确定按钮点击事件.
	 * @param view
	 */
	public void continueClick(View view){
		// A status of 0 from network_Identification is treated as no network, and nothing else
		// runs.
		int status = Utils.network_Identification(ModifPassActivity.this);
		if(status == 0){
			Toast.makeText(this, "当前无网络信号", Toast.LENGTH_SHORT).show();
		}else{
			// Any earlier task is cancelled before validation, even when validation then fails.
			if(sendTask != null){
    			sendTask.cancel(true);
    		}
			if(isPassVali()){
				sendTask = new SendNewPassWordTask();
    			sendTask.execute();
			}

		}
	}


	///请求服务器修改密码
	private class SendNewPassWordTask extends AsyncTask<Void, Void, Void> {
		/**
		 * resultCode stays -1 (failure) unless the server returns a parsable result.
		 */
		private String responseResult = "";
		private int resultCode = -1;
		private ProgressDialog send_pDialog;
		@Override
		protected void onPreExecute() {
			send_pDialog = new ProgressDialog(ModifPassActivity.this);
			send_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			send_pDialog.setTitle("提示");
			send_pDialog.setMessage("正在请求...");
			send_pDialog.setIcon(R.drawable.progress_icon);
			send_pDialog.setIndeterminate(false);
			send_pDialog.setCancelable(true);
			send_pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			String url = "";
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			if (isEmail) {
				url = Utils.getBaseURL()+"changePasswordByEmail";
				pairs.add(new BasicNameValuePair("email", userCount));
				pairs.add(new BasicNameValuePair("md5pwd", Utils.getMD5(password)));
			} else {
				url = Utils.getBaseURL()+"changePasswordByMobile";
				pairs.add(new BasicNameValuePair("mobilenum",userCount));
				pairs.add(new BasicNameValuePair("md5pwd", Utils.getMD5(password)));
			}
			responseResult = Utils.getData(url, pairs);
			// Empty responses, unparsable JSON and a missing "result" key all end as -1 and are
			// shown as failure.
			if(!TextUtils.isEmpty(responseResult)){
				try {
					JSONObject obj = new JSONObject(responseResult);
					resultCode = obj.getInt("result");
				} catch (JSONException e) {
					resultCode = -1;
					e.printStackTrace();
				}
			}else{
				resultCode = -1;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			send_pDialog.dismiss();
			if(resultCode == 1){
				Toast.makeText(ModifPassActivity.this, "修改密码成功,请登录", Toast.LENGTH_SHORT).show();
				// Stores the same MD5 hash that was sent to the server. FLAG_ACTIVITY_CLEAR_TOP
				// removes any activities above an existing home page in the task.
				Utils.writeData(ModifPassActivity.this, "password", Utils.getMD5(password));
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(ModifPassActivity.this, EhuiPassPortHomePageActivity.class);
				startActivity(intent);
				finish();
			}else{
				Toast.makeText(ModifPassActivity.this, "修改密码失败,请稍候再试", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}


}
