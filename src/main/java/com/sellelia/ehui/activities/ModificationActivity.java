/*
 * Lets a signed-in user change their password. validaData checks the three text boxes against each
 * other and against the locally stored MD5 hash, and only then does modificationOnClick start
 * SendNewPassWordTask. The task posts the MD5 of the new password to an email-based or
 * mobile-based endpoint, chosen by the isEmail extra and keyed by the userCount extra. On a result
 * of 1 it clears login data, stores the new hash and returns to the passport home page; otherwise
 * it shows a failure toast.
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
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.beans.SystemSetting;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui_education.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ModificationActivity extends Activity{
	/**
	 * 旧密码输入框
	 */
	private EditText oldTextBox;
	private EditText newTextBox;
	private EditText reNewTextBox; //确认新密码
	private SendNewPassWordTask  sendNewPassWordTask;
	/**
	 * Filled by validaData and read later by SendNewPassWordTask, so the task sends the values
	 * from the last validation.
	 */
	private String oldPassWord ="";
	private String newPassWord = "";
	/**
	 * Read from the launching Intent; true sends userCount as an email address, false sends it as
	 * a mobile number.
	 */
	private boolean isEmail = false;
	/**
	 * Account identifier from the "userCount" extra; it stays null if the Intent lacks that extra.
	 */
	private String userCount = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modification_interface);
		isEmail = getIntent().getBooleanExtra("isEmail", false);
		userCount  = getIntent().getStringExtra("userCount");
		initUI();
	}
	
	private void initUI()
	{
		TextView topbarTitle = (TextView) findViewById(R.id.pub_topbar_title);
		topbarTitle.setText("修改密码");
		oldTextBox = (EditText) findViewById(R.id.old_password_textbox);
		newTextBox = (EditText) findViewById(R.id.new_password_textbox);
		reNewTextBox = (EditText) findViewById(R.id.renewpassword_textbox);
	}
	
	public void backEvent(View view)
	{
		finish();
	}
	
	/**
	 * 验证修改密码时用户的输入
	 * @return
	 */
	private boolean validaData()
	{
		// Checks run in order and stop at the first failure, each with its own toast: old password
		// at least 6 characters after trimming, new password at least 6, confirmation equal, and
		// finally the MD5 of the old input equal to the stored hash. For example, an old entry of
		// "abc" fails the length check before any hashing.
		oldPassWord = oldTextBox.getText().toString().trim();
		newPassWord = newTextBox.getText().toString().trim();
		String reNewPassWord = reNewTextBox.getText().toString().trim();
		boolean isVaild = false;
		// Stored value under "password", the same key onPostExecute writes after a successful
		// change; the old entry is compared to it only in hashed form.
		String oldPassWordStr = Utils.readData(ModificationActivity.this,"password",1);
		{
			if(oldPassWord == null || oldPassWord.length() < 6)
			{
				Toast.makeText(ModificationActivity.this, "您的旧密码输入有误", Toast.LENGTH_SHORT).show();
				return false;
			}
			if(newPassWord == null || newPassWord.length() < 6)
			{
				Toast.makeText(ModificationActivity.this, "您的新密码输入有误", Toast.LENGTH_SHORT).show();
				return false;
			}
			if(reNewPassWord.equals(newPassWord) == false)
			{
				Toast.makeText(ModificationActivity.this, "您的新密码和重复输入不一样", Toast.LENGTH_SHORT).show();
				return false;
			}
			if(Utils.getMD5(oldPassWord).equals(oldPassWordStr) == false)
			{
				Toast.makeText(ModificationActivity.this, "您的旧密码不正确", Toast.LENGTH_SHORT).show();
				return false;
			}
			isVaild = true;
		}
		return isVaild;
	}
	
	/**
	 * 修改按钮，点击后提交所有用户的输入
	 * @param view
	 */
	public void modificationOnClick(View view)
	{
		// Any running request is cancelled even when validation fails, so at most one task from
		// this activity is active at a time.
		boolean isPass = validaData();
		if(sendNewPassWordTask != null)
		{
			sendNewPassWordTask.cancel(true);
			sendNewPassWordTask = null;
		}
		if(isPass)
		{
			sendNewPassWordTask = new SendNewPassWordTask();
			sendNewPassWordTask.execute();
		}
	}
	
	
	private class SendNewPassWordTask extends AsyncTask<Void, Void,Void>
	{
		private ProgressDialog send_pDialog;
		private String responseResult = "";
		private int resultCode = -1;
		@Override
		protected void onPreExecute() {
			send_pDialog = new ProgressDialog(ModificationActivity.this);
	        send_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        send_pDialog.setTitle("提示");
	        send_pDialog.setMessage("正在请求");
	        send_pDialog.setIcon(R.drawable.progress_icon);
	        send_pDialog.setIndeterminate(false);
	        send_pDialog.setCancelable(true);
	        send_pDialog.show();
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Both endpoints receive the new password only as its MD5; the old password is not
			// sent and is checked locally in validaData.
			String url = "";
			List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
			if(isEmail)
			{
				url = Utils.getBaseURL() + "changePasswordByEmail";
				nvpList.add(new BasicNameValuePair("email",userCount));
				nvpList.add(new BasicNameValuePair("md5pwd",Utils.getMD5(newPassWord)));
			}else
			{
				url = Utils.getBaseURL() + "changePasswordByMobile";
				nvpList.add(new BasicNameValuePair("mobilenum",userCount));
				nvpList.add(new BasicNameValuePair("md5pwd",Utils.getMD5(newPassWord)));
			}
			responseResult = Utils.getData(url, nvpList);
			// resultCode stays -1 for an empty response or for a body that is not JSON with an
			// integer "result", so only an explicit 1 counts as success.
			if(!TextUtils.isEmpty(responseResult))
			{
				try {
					JSONObject jsonObj = new JSONObject(responseResult);
					resultCode = jsonObj.getInt("result");
				} catch (JSONException e) {
					resultCode = -1;
					e.printStackTrace();
				}
			}else {
				resultCode = -1;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			send_pDialog.dismiss();
			if(resultCode == 1)
			{
				// Login data is cleared before the new hash is written, so this call does not undo
				// the write below.
				Utils.clearLoginData(ModificationActivity.this);
				Toast.makeText(ModificationActivity.this, "修改密码成功,请登录", Toast.LENGTH_SHORT).show();
				Utils.writeData(ModificationActivity.this,"password",Utils.getMD5(newPassWord));
				Intent intent = new Intent();
				// CLEAR_TOP removes activities above an existing home-page instance; this activity
				// and the settings screen are also finished explicitly below.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(ModificationActivity.this, EhuiPassPortHomePageActivity.class);
				startActivity(intent);
				SystemSetting.loginIndex = 4;
				ModificationActivity.this.finish();
				if(EhuiSettingActivity.settingActivity != null)
					EhuiSettingActivity.settingActivity.finish();
			}else {
				Toast.makeText(ModificationActivity.this, "修改密码失败,请稍候再试", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
		
	}
	
}
