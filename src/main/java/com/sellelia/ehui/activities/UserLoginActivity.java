/*
 * Runs the login screen: it checks that the account is an 11-digit mobile number or an email and
 * that the password is 6 to 32 characters, then a background task posts the account, the MD5 of
 * the password and the client uuid to a mobile or email login endpoint. On result codes 5, 6, 10
 * or 11 the returned user id goes into GlobalVariable and local storage, and the screen moves to
 * MainActivity or EhuiUserInfoActivity. The forgot-password path checks only the account, asks for
 * confirmation, then runs a second task that requests a validation message and opens
 * EhuiUserConfigActivity on success. Each task is kept in a field, so a new click can cancel the
 * previous one and onDestroy can cancel it and close its dialog.
 */
package com.sellelia.ehui.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.services.NewsPushService;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.MMAlert;
import com.sellelia.ehui_education.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends BaseActivity {

	private EditText userName_EditText,passWord_EditText;
	private TextView topbar_tv;
	/**
	 * Holds the most recent login task, null until the first valid click; loginClick and onDestroy
	 * cancel it through this field.
	 */
	private LoginTask loginTask = null;
	private FindPassWordTask findPassWordTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userlogin_activity);
		initUI();
	}

	public void initUI() {
		userName_EditText = (EditText) findViewById(R.id.username_text_box);
		passWord_EditText = (EditText) findViewById(R.id.password_text_box);
		topbar_tv = (TextView) findViewById(R.id.pub_topbar_title);
		topbar_tv.setText("登录");

	}

	public void backEvent(View view) {
		finish();
	}

	/**
	 * Returns true only when every character passes Character.isDigit, and false for null; an
	 * empty string returns true because the loop never runs, so callers reject empty input before
	 * calling this.
	 */
	private boolean isDigit(String str) {
		if (str != null) {
			char[] chars = str.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				if (!Character.isDigit(chars[i])){
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns 0 when input is rejected, 1 for a mobile account and 2 for an email account.
	 * Example: "13800000000" with "abc123" gives 1, "1380000" toasts and gives 0, and text that
	 * fails validateEmail gives 0 with no toast from this method.
	 */
	private int loginCheck() {
		int loginType = 0;

		String user_account = userName_EditText.getText().toString();
		String user_password = passWord_EditText.getText().toString();

		if (TextUtils.isEmpty(user_account)) {
			Toast.makeText(UserLoginActivity.this, "请输入正确的帐号", Toast.LENGTH_LONG).show();
		} else {
			// Length is measured on the trimmed password, so " abc12 " (trimmed length 5) is
			// rejected, but loginClick sends the untrimmed text.
			if (TextUtils.isEmpty(user_password) || user_password.trim().length() < 6 || user_password.trim().length() > 32) {
				Toast.makeText(UserLoginActivity.this, "请输入正确的密码", Toast.LENGTH_LONG).show();
			} else {
				if (isDigit(user_account)) { // 手机号
					if (user_account.length() == 11) {
						loginType = 1;
					} else {
						Toast.makeText(UserLoginActivity.this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
					}

				} else { // 邮箱号
					if (super.validateEmail(user_account)) {
						loginType = 2;
					}
				}
			}
		}

		return loginType;
	}

	/**
	 * Account-only check for password recovery. It starts at 1, so an all-digit account of length
	 * 11 keeps 1, a valid email gives 2 and anything else gives 0. Unlike the other overload, the
	 * empty test trims, so an account of only spaces is rejected.
	 */
	private int loginCheck(int mode) {
		int result = 1;
		String user_account = userName_EditText.getText().toString();

		if (user_account == null || user_account.trim().length() == 0) {
			result = 0;
			Toast.makeText(UserLoginActivity.this, "请输入正确的帐号", Toast.LENGTH_LONG).show();
		} else {
			if (isDigit(user_account)) {
				if (user_account.length() != 11) {
					result = 0;
					Toast.makeText(UserLoginActivity.this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
				}
			} else {
				if (super.validateEmail(user_account)) {
					result = 2;
				} else {
					result = 0;
				}
			}
		}
		return result;
	}
	
	/**
	 * 登录按钮
	 * 
	 * @param view
	 */
	public void loginClick(View view) {
		Utils.hiddenInput(this, view);
		// Cancelling the earlier task means its onPostExecute does not run, so only the newest
		// attempt's result reaches toastUserInfo.
		if(loginTask != null){
			loginTask.cancel(true);
		}
		
		// A value of 0 is treated as no connection; any other value lets the check and request go
		// ahead.
		int network = Utils.network_Identification(this);
		if(network==0){
			Toast.makeText(this, "当前没有网络,请检查网络再试...", Toast.LENGTH_SHORT).show();
		}else{
			int loginType = loginCheck();
			if (loginType != 0) {
				// Fields are read again here, untrimmed, and passed to the task so that it does
				// not touch the views from its background thread.
				String login_userName = userName_EditText.getText().toString();
				String login_password = passWord_EditText.getText().toString();
				loginTask = new LoginTask(loginType,login_userName,login_password);
				loginTask.execute();
			}
		}
		
	}

	/**
	 * 忘记密码按钮
	 * 
	 * @param view
	 */
	public void forgetPassWord(View view) {
		int network = Utils.network_Identification(this);
		if(network==0){
			Toast.makeText(this, "当前无网络信号", Toast.LENGTH_SHORT).show();
		}else{
			// Final so the dialog's anonymous listener can pass the checked type on to
			// forgetMethod.
			final int loginType = loginCheck(1);
			if (loginType != 0) {
				MMAlert.showAlert(this, "是否找回密码？", "找回密码", "是", "否", true,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								forgetMethod(loginType);
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
			}
		}
	}

	/**
	 * 忘记密码
	 * 
	 * @param loginType
	 */
	private void forgetMethod(int loginType) {
		// Maps type 1 to the SMS path and every other value to the email path; the account is
		// trimmed here, unlike in the login path.
		boolean isEmail = false;
		switch (loginType) {
		case 1: // 手机
			isEmail = false;
			break;
		case 2: // 邮箱
		default: // 其他
			isEmail = true;
			break;
		}
		String regist_account = userName_EditText.getText().toString().trim();
		// Cancels an unfinished recovery request so that only the latest one shows its result.
		if(findPassWordTask != null){
			findPassWordTask.cancel(true);
		}
		findPassWordTask = new FindPassWordTask(regist_account,isEmail);
		findPassWordTask.execute();
	}

	/**
	 * Called on the UI thread from LoginTask.onPostExecute. Codes 5, 6 and 10 share one success
	 * path; 11 saves the credentials and opens EhuiUserInfoActivity; 8 means a wrong account or
	 * password; -1 and any other code show the busy message. Case 10 also rejects an empty user
	 * id, while 5, 6 and 11 only reject null.
	 */
	private void toastUserInfo(int resultCode,String userName,String password) {
		switch (resultCode) {
		case 8:
			Toast.makeText(UserLoginActivity.this, "用户名或者密码不正确", Toast.LENGTH_SHORT).show();
			break;
		case 5:
			if(GlobalVariable.userID != null){
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(UserLoginActivity.this, MainActivity.class);
				startActivity(intent);
				// Only the MD5 of the password is written locally, the same digest the server was
				// sent.
				Utils.writeData(UserLoginActivity.this, "loginName", userName);
				Utils.writeData(UserLoginActivity.this, "password",Utils.getMD5(password));
				storeUID();
				Utils.writeIntData(UserLoginActivity.this, "SYSTEM_TIME", Utils.time);
				startService(new Intent(UserLoginActivity.this, NewsPushService.class));
				// Closes the activity held in that static field as well as this one, leaving
				// MainActivity on the stack.
				EhuiPassPortHomePageActivity.homepageActivity.finish();
				UserLoginActivity.this.finish();
			}
			break;
		case 6:
			if(GlobalVariable.userID != null){
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(UserLoginActivity.this, MainActivity.class);
				startActivity(intent);
				Utils.writeData(UserLoginActivity.this, "loginName", userName);
				Utils.writeData(UserLoginActivity.this, "password",Utils.getMD5(password));
				storeUID();
				Utils.writeIntData(UserLoginActivity.this, "SYSTEM_TIME", Utils.time);
				startService(new Intent(UserLoginActivity.this, NewsPushService.class));
				EhuiPassPortHomePageActivity.homepageActivity.finish();
				UserLoginActivity.this.finish();
			}
			break;
		case 10:
			if(!TextUtils.isEmpty(GlobalVariable.userID)){
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(UserLoginActivity.this, MainActivity.class);
				startActivity(intent);
				Utils.writeData(UserLoginActivity.this, "loginName", userName);
				Utils.writeData(UserLoginActivity.this, "password",Utils.getMD5(password));
				storeUID();
				Utils.writeIntData(UserLoginActivity.this, "SYSTEM_TIME", Utils.time);
				startService(new Intent(UserLoginActivity.this, NewsPushService.class));
				EhuiPassPortHomePageActivity.homepageActivity.finish();
				UserLoginActivity.this.finish();
			}
			break;
		case 11:
			if(GlobalVariable.userID != null){
				Utils.writeData(UserLoginActivity.this, "loginName", userName);
				Utils.writeData(UserLoginActivity.this, "password",Utils.getMD5(password));
				Intent intent = new Intent();
				intent.setClass(UserLoginActivity.this, EhuiUserInfoActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		default:
			Toast.makeText(UserLoginActivity.this, "网络正忙,请稍后再试", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	private void storeUID() {
		Utils.writeData(UserLoginActivity.this, "userid", GlobalVariable.userID);
	}


	/**
	 * Each dialog is created in onPreExecute, which runs as soon as execute() is called right
	 * after the task is built, so a non-null task field here also has a non-null dialog.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(loginTask != null){
			loginTask.cancel(true);
			loginTask.register_pDialog.dismiss();
			loginTask = null;
		}
		if(findPassWordTask != null){
			findPassWordTask.cancel(true);
			findPassWordTask.register_pDialog.dismiss();
			findPassWordTask = null;
		}
	}

	/**
	 * 登录 Class
	 *
	 */
	class LoginTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog register_pDialog;
		private int loginType;
		private String login_userName;
		private String login_password;
		private String responseResult = "";
		/**
		 * Stays -1 for an empty response, a parse error or any unrecognised code, which sends
		 * toastUserInfo to its default branch.
		 */
		private int resultCode = -1;
		
		public LoginTask(int loginType,String login_userName,String login_password) {
			this.loginType = loginType;
			this.login_userName = login_userName;
			this.login_password = login_password;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			register_pDialog = new ProgressDialog(UserLoginActivity.this);
			register_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			register_pDialog.setTitle("提示");
			register_pDialog.setMessage("正在登录...");
			register_pDialog.setIcon(R.drawable.progress_icon);
			register_pDialog.setIndeterminate(false);
			// Back can dismiss the spinner, but no cancel listener is attached, so the request
			// keeps running and its result is still handled.
			register_pDialog.setCancelable(true);
			register_pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String baseURL;
			List<NameValuePair> valuePairs;
			
			// Type 1 uses the mobile endpoint with the mobilenum key; any other value uses the
			// email endpoint. Both send the MD5 of the password and the client uuid.
			switch (loginType) {
			case 1: // 手机号
				baseURL = Utils.getBaseURL()+ "loginByMobile";
				valuePairs = new ArrayList<NameValuePair>();
				valuePairs.add(new BasicNameValuePair("mobilenum", login_userName));
				valuePairs.add(new BasicNameValuePair("md5pwd", Utils.getMD5(login_password)));
				valuePairs.add(new BasicNameValuePair("clientuuid", clientuuid));
				break;
			case 2: // 邮箱
			default: // 其他情况
				baseURL = Utils.getBaseURL()+ "loginByEmail";
				valuePairs = new ArrayList<NameValuePair>();
				valuePairs.add(new BasicNameValuePair("email", login_userName));
				valuePairs.add(new BasicNameValuePair("md5pwd", Utils.getMD5(login_password)));
				valuePairs.add(new BasicNameValuePair("clientuuid", clientuuid));
				break;
			}
			responseResult = Utils.getData(baseURL, valuePairs);

			// TextUtils.isEmpty covers both a null and an empty response.
			if (!TextUtils.isEmpty(responseResult)) {
				try {
					JSONObject jsonObject = new JSONObject(responseResult);
					resultCode = jsonObject.getInt("result");

					switch (resultCode) {
					case 5:
					case 6:
					case 10:
					case 11:
						// A success code without a userid key makes getString throw, so the catch
						// sets -1 and the global id is left as it was.
						String userID = jsonObject.getString("userid");
						GlobalVariable.userID = userID;
						Utils.writeData(UserLoginActivity.this,"userid", GlobalVariable.userID);
						break;
					case 8:
						break;
					default: // 错误
						resultCode = -1;
						break;
					}

				} catch (JSONException e) {
					resultCode = -1;
					e.printStackTrace();
				}
			}else{
				resultCode = -1;
			}
			// GlobalVariable.userID is static and is not cleared on failure, so an id kept from an
			// earlier login also triggers this call.
			if(!TextUtils.isEmpty(GlobalVariable.userID)){
				Utils.updateIOSToken();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			register_pDialog.cancel();
			// Runs after every attempt, whatever the result code.
			Utils.writeData(UserLoginActivity.this, "clientuuid", clientuuid);
			toastUserInfo(resultCode,login_userName,login_password);
			
			if(loginTask != null){
				loginTask.cancel(true);
			}
		}
	}


	/**
	 * 找回密码 Class
	 *
	 */
	private class FindPassWordTask extends AsyncTask<Void, Void, Void>{
		private ProgressDialog register_pDialog;
		private boolean isEmail = false;
		private String regist_account;
		private String responseResult = "";
		private int resultCode = -1;
		
		public FindPassWordTask(String regist_account,boolean isEmail) {
			this.regist_account = regist_account;
			this.isEmail = isEmail;
		}
		
		@Override
		protected void onPreExecute() {
			register_pDialog = new ProgressDialog(UserLoginActivity.this);
			register_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			register_pDialog.setTitle("提示");
			register_pDialog.setMessage("正在请求...");
			register_pDialog.setIcon(R.drawable.progress_icon);
			register_pDialog.setIndeterminate(false);
			register_pDialog.setCancelable(true);
			register_pDialog.show();
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			String baseURL;
			// Both endpoints get flagtype findPWD, and the device MAC address is added after the
			// branch for either one.
			List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
			
			if (isEmail) { // 邮箱找回
				baseURL = Utils.getBaseURL()+ "sendValiEmail";
				valuePairs.add(new BasicNameValuePair("email", regist_account));
				valuePairs.add(new BasicNameValuePair("flagtype", "findPWD"));
			} else { // 手机找回
				baseURL = Utils.getBaseURL()+ "sendValiMobile";
				valuePairs.add(new BasicNameValuePair("mobilenum", regist_account));
				valuePairs.add(new BasicNameValuePair("flagtype", "findPWD"));
			}
			valuePairs.add(new BasicNameValuePair("mac",Utils.getLocalMacAddress(getApplicationContext())));
			responseResult = Utils.getData(baseURL, valuePairs);
			if(!TextUtils.isEmpty(responseResult)){
				try {
					JSONObject jsonObject = new JSONObject(responseResult);
					// The server code is kept as returned, with no remapping; onPostExecute treats
					// 1 as sent, 2 as unknown user, and anything else, including -1, as busy.
					resultCode = jsonObject.getInt("result");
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
			register_pDialog.cancel();
			switch (resultCode) {
			case 1:
				// Passes the account, the channel and type 2 to the configuration screen, then
				// closes the login screen.
				Intent intent = new Intent();
				intent.putExtra("userInfo", regist_account);
				intent.putExtra("isEmail", isEmail);
				intent.putExtra("type", 2);
				intent.setClass(UserLoginActivity.this,EhuiUserConfigActivity.class);
				startActivity(intent);
				finish();
				break;
			case 2:
				Toast.makeText(UserLoginActivity.this, "该用户不存在", Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(UserLoginActivity.this, "网络正忙,请稍候再试",Toast.LENGTH_LONG).show();
				break;
			}
			
			super.onPostExecute(result);
		}
	}

}
