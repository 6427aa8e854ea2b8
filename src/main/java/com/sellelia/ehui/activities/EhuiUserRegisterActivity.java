/*
 * Validates a phone number and password typed into the registration form, then posts the number
 * and an MD5 hash of the password to the server's simpleRegByMobile endpoint on a background
 * AsyncTask. registerEvent checks connectivity and runs isCheckSuccess before it creates a
 * RegisterTask. The task shows a spinner the user cannot dismiss, parses the JSON reply into a
 * result code, and passes that code to toastUserInfo on the UI thread. On success the server's
 * userid is stored in GlobalVariable before the next screen opens, and both this activity and the
 * passport home page are finished.
 */
package com.sellelia.ehui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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
 * 注册页面：用户输入手机号、密码、确认密码，注册成功后进入完善资料页面（EhuiUserInfoActivity）
 */
public class EhuiUserRegisterActivity extends BaseActivity {
	private EditText phone_EditText, phone_password, phone_confPassWord;
	/**
	 * isEmail is never set to true in this class, so the success path always records the account
	 * as a phone number and tells EhuiUserInfoActivity that it is not an email.
	 */
	private boolean isEmail = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register_interface);

		initUI();
	}

	/**
	 * The three fields are looked up once here and read later by isCheckSuccess and registerEvent,
	 * so this must run in onCreate before any button event.
	 */
	private void initUI() {
		// topbar
		TextView pub_topbar_title = (TextView) findViewById(R.id.pub_topbar_title);
		pub_topbar_title.setText("注册");

		phone_EditText = (EditText) findViewById(R.id.register_phone);
		phone_password = (EditText) findViewById(R.id.register_phone_password);
		phone_confPassWord = (EditText) findViewById(R.id.register_phone_config_password);

	}

	// 检查用户输入项是否正确
	private boolean isCheckSuccess() {
		// Checks run in order: phone, then password, then confirmation; the first failure shows
		// its own toast and leaves this false, so at most one message appears per tap.
		boolean check_isSuccess = false;

		String user_phone = phone_EditText.getText().toString();
		String user_password = phone_password.getText().toString();
		String user_conf_password = phone_confPassWord.getText().toString();

		// 判断用户名是否正确
		if (user_phone != null && user_phone.trim().length() != 0) {
			// Only the trimmed length is checked, not that the characters are digits, and the
			// untrimmed text is what registerEvent later sends.
			if (user_phone.trim().length() != 11) {
				Toast.makeText(this, "注册手机号码应为11位数字", Toast.LENGTH_SHORT)
						.show();
			} else {
				// 判断密码是否正确
				if (user_password != null && user_password.trim().length() != 0) {
					// Example: a 5-character password is rejected, 6 or 32 characters pass, and 33
					// is rejected; spaces at either end do not count toward the length.
					if (user_password.trim().length() < 6
							|| user_password.trim().length() > 32) {
						Toast.makeText(this, "注册密码长度应为6~32位",
								Toast.LENGTH_SHORT).show();
					} else {
						// The confirmation is compared with the raw password text, so it must
						// match exactly, including any spaces that the length check ignored.
						if (user_conf_password.equals(user_password)) {
							check_isSuccess = true;
						} else {
							Toast.makeText(this, "确认密码不正确", Toast.LENGTH_SHORT)
									.show();
						}
					}
				} else {
					Toast.makeText(this, "注册密码不能为空", Toast.LENGTH_SHORT).show();
				}
			}

		} else {
			Toast.makeText(this, "注册手机号不能为空", Toast.LENGTH_SHORT).show();
		}

		return check_isSuccess;
	}
	
	private RegisterTask registerTask = null;
	/**
	 * 注册事件
	 */
	public void registerEvent(View view) {
		Utils.hiddenInput(this, view);

		// Cancelling makes AsyncTask skip onPostExecute for the earlier request, so only the
		// newest request's result is acted on.
		if (registerTask != null) {
			registerTask.cancel(true);
		}

		// 判断网络是否可用
		int networkType = Utils.network_Identification(this);

		// A type of 0 is treated as no network and stops here; any other value goes on to
		// validation.
		if (networkType == 0) {
			Toast.makeText(this, "当前没有网络,请检查网络再试", Toast.LENGTH_SHORT).show();
		} else {
			try {
				// 判断用户输入项是否正确
				boolean check_isSuccess = isCheckSuccess();
				if (check_isSuccess) {
					// 进行注册操作
					// 获取用户输入
					String user_phone = phone_EditText.getText().toString();
					String user_passWord = phone_password.getText().toString();

					// 对密码进行md5加密
					user_passWord = Utils.getMD5(user_passWord);
					try {
						registerTask = new RegisterTask(user_phone, user_passWord);
						registerTask.execute();
					} catch (Exception e) {
						Toast.makeText(this, "网络正忙,请稍候再试", Toast.LENGTH_SHORT)
								.show();
					}
				}

			} catch (Exception e) {
				Toast.makeText(this, "网络正忙,请稍候再试", Toast.LENGTH_SHORT).show();
			}
		}

	}

	// 返回事件
	public void backEvent(View view) {
		finish();
	}

	private class RegisterTask extends AsyncTask<Void, Void, Void> {
		
		private ProgressDialog register_pDialog;
		private String regist_account;
		private String regist_passWord;
		private String responseResult = "";
		
		/**
		 * Starts at -1 and is set back to -1 for an empty reply or unparsable JSON, so those cases
		 * fall to the generic failure toast.
		 */
		private int resultCode = -1;
		
		public RegisterTask(String regist_account, String regist_passWord) {
			this.regist_account = regist_account;
			this.regist_passWord = regist_passWord;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			register_pDialog = new ProgressDialog(EhuiUserRegisterActivity.this);
			register_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			register_pDialog.setTitle("提示");
			register_pDialog.setMessage("正在注册...");
			register_pDialog.setIcon(R.drawable.progress_icon);
			register_pDialog.setIndeterminate(false);
			// The user cannot close this dialog, so the form stays blocked until onPostExecute
			// dismisses it.
			register_pDialog.setCancelable(false);
			register_pDialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			
			
			// 拼接请求URL
			String requestURL = Utils.getBaseURL() + "simpleRegByMobile";
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			
			requestParams.add(new BasicNameValuePair("mobilenum", regist_account));
			requestParams.add(new BasicNameValuePair("md5pwd", regist_passWord));
			requestParams.add(new BasicNameValuePair("fromway", "android"));
			
			responseResult = Utils.getData(requestURL, requestParams);

			// 将数据交给JSON来解析,取出返回结果
			if (!TextUtils.isEmpty(responseResult)) {
				try {
					JSONObject jsonObject = new JSONObject(responseResult);
					// getInt throws JSONException if "result" is missing, which sets the code to
					// -1.
					resultCode = jsonObject.getInt("result");
					
					if (resultCode == 12) {
						// userid is read only for code 12 and written to the shared GlobalVariable
						// from this background thread; if it is absent, getString throws and the
						// code becomes -1.
						GlobalVariable.userID = jsonObject.getString("userid");
					}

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
			super.onPostExecute(result);
			register_pDialog.dismiss();
			// This runs on the UI thread, which toastUserInfo needs because it shows toasts and
			// starts an activity.
			toastUserInfo(resultCode, regist_account);
			
			if(registerTask != null){
				registerTask.cancel(true);
			}
			
		}
		
	}
	
	
	// 根据返回码,提示用户信息
	private void toastUserInfo(int resultCode, String regist_account) {
		// Code 12 opens EhuiUserInfoActivity only when GlobalVariable.userID is non-null and
		// otherwise shows nothing; codes 5 and 6 report an occupied email or phone, and every
		// other value, including -1, reports a generic failure.
		switch (resultCode) {
		case 12:  //注册成功

			// 达到用户注册成功条件,进入完善资料页面
			if (GlobalVariable.userID != null) {
				Intent intent = new Intent();
				intent.putExtra("userInfo", regist_account);
				intent.putExtra("isEmail", isEmail);

				intent.setClass(this, EhuiUserInfoActivity.class);
				this.startActivity(intent);
				if (isEmail) {
					GlobalVariable.userEmail = regist_account;
				} else {
					GlobalVariable.userPhone = regist_account;
				}

				finish();  //此页面退出
				
				//并将首页关闭(EhuiPassPortHomePageActivity)
				if (EhuiPassPortHomePageActivity.homepageActivity != null) EhuiPassPortHomePageActivity.homepageActivity.finish();
			}

			break;
		case 5:
			// 此邮箱已被占用
			Toast.makeText(this, "邮箱已占用", Toast.LENGTH_LONG).show();
			break;
		case 6:
			// 此手机号已被占用
			Toast.makeText(this, "手机号已占用", Toast.LENGTH_LONG).show();
			break;
		default:
			// 提示注册失败
			Toast.makeText(this, "注册失败,请稍候再试", Toast.LENGTH_SHORT)
					.show();
			break;
		}
	}

}
