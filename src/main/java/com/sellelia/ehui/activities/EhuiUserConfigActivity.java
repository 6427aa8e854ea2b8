/*
 * Shows the phone number or email a verification code was sent to, and lets the user submit the
 * code or ask for it again. onCreate reads the extras, builds the account label, starts a
 * Countdown and builds clientuuid from device identifiers. continueClick runs ConfigTask, which on
 * a result of 1 opens either the user-info screen or the change-password screen. The isEnd flag
 * links the pieces: resend clicks only start ANewSendTask after Countdown.onFinish or a failed
 * resend has set it. The back key finishes the screen and clears GlobalVariable.userID.
 */
package com.sellelia.ehui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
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

/****************************************************************
 *  功能说明：验证码confirm界面
 *****************************************************************/
public class EhuiUserConfigActivity extends BaseActivity{// 用户信息验证界面
	private TextView phone_TextView, anewsend_TextView, count_time_TextView;// 手机号码，重新发送,倒计时
	private EditText verification_EditText;// 验证码文本框
	/**
	 * user_count is the raw "userInfo" extra sent to the server; user_count_Str is the HTML label
	 * that onCreate builds from it for phone_TextView.
	 */
	private String user_count, user_count_Str;// 用户注册的手机号码/邮箱号
	/**
	 * Starts false, so "resend" does nothing until the first countdown has run out;
	 * Countdown.onFinish and a failed resend set it true.
	 */
	private boolean isEnd = false;// 标识倒计时是否已结束
	private boolean isEmail = false;// 判断是邮箱还是手机号
	private TextView config_prompt_TextView;// 提示框
	private ANewSendTask aNewSendTask = null;// 重新发送
	private ConfigTask configTask = null;// 验证
	private Countdown countDown = null;// 倒计时

	/**
	 * Length in milliseconds of the first countdown and of each countdown after a successful
	 * resend; every branch in onCreate sets it to 60000 again.
	 */
	private int time = 1 * 60 * 1000;// 验证码失效时间
	/**
	 * onCreate treats 2 as password recovery and any other value as registration, while ConfigTask
	 * treats 1 as registration and any other value as recovery.
	 */
	private int type = 1;// 标识从激活界面和找回密码界面进来;
	/**
	 * Sent only with mobile-number validation requests, never with email ones.
	 */
	private String clientuuid = "";// 手机随机码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user_config_interface);
		// 得到传递过来的值
		Intent intent = getIntent();
		// A missing extra falls back to false and type 1; a missing "userInfo" leaves user_count
		// null, and string concatenation then shows "null" in the label.
		isEmail = intent.getBooleanExtra("isEmail", false);
		user_count = intent.getStringExtra("userInfo");
		type = intent.getIntExtra("type", 1);
		config_prompt_TextView = (TextView) findViewById(R.id.config_prompt);
		// Only the email branches replace the prompt text; phone branches keep whatever prompt the
		// layout supplies.
		if (2 == type) {// 找回密码激活
			if (isEmail) {// 邮箱激活
				user_count_Str = "您的邮箱: <font color='#5485a3'>" + user_count
						+ "</font> ";
				String user_prompt_str = "我们向您的邮箱发送了一条随机码邮件,请<font color='#5485a3'>登录邮箱</font>查看,并输入验证码";
				config_prompt_TextView.setText(Html.fromHtml(user_prompt_str));
				time = 1 * 60 * 1000;
			} else {
				user_count_Str = "您的手机号: <font color='#5485a3'>" + user_count
						+ "</font>";
				time = 1 * 60 * 1000;
			}
		} else {// 注册界面激活
			if (isEmail) {
				user_count_Str = "您的邮箱: <font color='#5485a3'>" + user_count
						+ "</font> 未激活,请激活";
				String user_prompt_str = "我们向您的邮箱发送了一条随机码邮件,请<font color='#5485a3'>登录邮箱</font>查看,并输入验证码";
				config_prompt_TextView.setText(Html.fromHtml(user_prompt_str));
				time = 1 * 60 * 1000;
			} else {
				user_count_Str = "您的手机号: <font color='#5485a3'>" + user_count
						+ "</font> 未激活,请激活";
				time = 1 * 60 * 1000;
			}
		}
		initUI();
		// 倒计时
		countDown = new Countdown(time, 1000);
		countDown.start();
		// 获得唯一识别码
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();// 设备id
		String serialId = tm.getSimSerialNumber();// sim卡id
		String androidId = Settings.Secure.getString(getBaseContext()
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Java string concatenation turns any null identifier into the text "null", so clientuuid
		// is never null.
		clientuuid = deviceId + serialId + androidId;
	}

	private void initUI() {
		phone_TextView = (TextView) findViewById(R.id.config_phone);
		phone_TextView.setText(Html.fromHtml(user_count_Str));
		verification_EditText = (EditText) findViewById(R.id.verification__text_box);
		// 重新发送
		anewsend_TextView = (TextView) findViewById(R.id.anew_send);
		anewsend_TextView.setOnClickListener(new AnewClick());
		count_time_TextView = (TextView) findViewById(R.id.count_time);
		count_time_TextView.setText("(120/s)");
	}

	/**
	 * 完成时调用此方法
	 * 
	 * @param view
	 */
	public void continueClick(View view) {
		// --隐藏键盘
		Utils.hiddenInput(this, view);
		// Trimming means a code of only spaces counts as empty and is rejected below.
		String configCode = verification_EditText.getText().toString().trim();
		// 判断线程是否为空
		if (configTask != null) {
			configTask.cancel(true);
		}
		// --做网络识别
		int net_flag = Utils.network_Identification(this);
		// The network check comes first, so an empty code is only reported when a network is
		// available.
		if (net_flag == 0) {
			Toast.makeText(this, "当前没有网络,请检查网络再试", Toast.LENGTH_SHORT).show();
		} else if (!TextUtils.isEmpty(configCode)) {
			try {
				// -- 激活用户
				configTask = new ConfigTask(configCode);
				configTask.execute();
			} catch (Exception e) {
				Toast.makeText(this, "网络正忙,请稍后再试", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 检查验证码类
	 * 
	 */
	private class ConfigTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Both values start as failure values; resultCode only changes when a response parses with
		 * an int "result".
		 */
		private String configCode, responseResult = "";
		private int resultCode = -1;
		private ProgressDialog register_pDialog;

		public ConfigTask(String configCode) {
			this.configCode = configCode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			register_pDialog = new ProgressDialog(EhuiUserConfigActivity.this);// 新建mProgressDialog
			register_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条风格，风格为圆形，旋转的
			register_pDialog.setTitle("提示");// 设置标题
			register_pDialog.setMessage("正在激活");// 设置提示信息
			register_pDialog.setIcon(R.drawable.progress_icon);
			register_pDialog.setIndeterminate(false);// 设置进度条是否为不明确
			// A non-cancelable dialog blocks input until onPostExecute cancels it.
			register_pDialog.setCancelable(false);// 设置进度条是否可以按退回键取消
			register_pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			List<NameValuePair> param;
			String uri;
			// Four request shapes come from type × isEmail: the endpoint follows isEmail, mobile
			// requests add clientuuid, and flagtype is valiEmail or valiMobile for registration
			// and findPWD for recovery.
			if (1 == type) {
				if (isEmail) {
					param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("email", user_count));
					param.add(new BasicNameValuePair("validateCode", configCode));
					param.add(new BasicNameValuePair("flagtype", "valiEmail"));
					uri = Utils.getBaseURL() + "valiEmailCode";
				} else {
					// 构造请求参数的集合
					param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("mobilenum", user_count));
					param.add(new BasicNameValuePair("validateCode", configCode));
					param.add(new BasicNameValuePair("flagtype", "valiMobile"));
					param.add(new BasicNameValuePair("clientuuid", clientuuid));
					uri = Utils.getBaseURL() + "valiMobileCode";
				}
				responseResult = Utils.getData(uri, param);
				// A null or empty response, unparsable JSON, or a missing or non-numeric "result"
				// (getInt throws JSONException) all leave resultCode at -1.
				if (responseResult != null && responseResult.length() > 0) {
					try {
						JSONObject jsonObject = new JSONObject(responseResult);
						resultCode = jsonObject.getInt("result");
					} catch (JSONException e) {
						resultCode = -1;
						e.printStackTrace();
					}
				} else {
					resultCode = -1;
				}
			} else {// 用于找回密码激活码
				if (isEmail) {
					param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("email", user_count));
					param.add(new BasicNameValuePair("validateCode", configCode));
					param.add(new BasicNameValuePair("flagtype", "findPWD"));
					uri = Utils.getBaseURL() + "valiEmailCode";
				} else {
					// 构造请求参数的集合
					param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("mobilenum", user_count));
					param.add(new BasicNameValuePair("validateCode", configCode));
					param.add(new BasicNameValuePair("flagtype", "findPWD"));
					param.add(new BasicNameValuePair("clientuuid", clientuuid));
					uri = Utils.getBaseURL() + "valiMobileCode";
				}
				responseResult = Utils.getData(uri, param);
				if (!TextUtils.isEmpty(responseResult)) {
					try {
						JSONObject jsonObject = new JSONObject(responseResult);
						resultCode = jsonObject.getInt("result");
					} catch (JSONException e) {
						resultCode = -1;
						e.printStackTrace();
					}
				} else {
					resultCode = -1;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			register_pDialog.cancel();// 结束进度条
			// The global user id is stored before the result is checked, so it is written on
			// failure too.
			Utils.writeData(EhuiUserConfigActivity.this, "userid",
					GlobalVariable.userID);
			// Only 1 counts as success; for example, {"result":0} shows the failure toast and
			// keeps the user on this screen to try again.
			if (resultCode == 1) {
				Toast.makeText(EhuiUserConfigActivity.this, "验证成功",
						Toast.LENGTH_LONG).show();
				if (type == 1) {
					// 验证成功后,直接跳转到完成信息类
					Intent intent = new Intent();
					intent.putExtra("isEmail", isEmail);
					intent.setClass(EhuiUserConfigActivity.this,
							EhuiUserInfoActivity.class);
					startActivity(intent);
					// Finishing removes this screen from the back stack, so leaving the next
					// screen does not return here.
					EhuiUserConfigActivity.this.finish();
				} else {
					// 找回密码激活码验证成功,跳转到修改密码界面
					Intent intent = new Intent();
					intent.setClass(EhuiUserConfigActivity.this,
							ModifPassActivity.class);
					intent.putExtra("isEmail", isEmail);
					// The change-password screen also gets the account itself; the user-info
					// screen receives only isEmail.
					intent.putExtra("userCount", user_count);
					startActivity(intent);
					EhuiUserConfigActivity.this.finish();
				}
			} else {
				Toast.makeText(EhuiUserConfigActivity.this, "验证失败,请重新验证",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 重新发送验证码
	 * 
	 */
	private class ANewSendTask extends AsyncTask<Void, Void, Void> {
		private String responseResult = "";
		private int resultCode = -1;
		private ProgressDialog register_pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			register_pDialog = new ProgressDialog(EhuiUserConfigActivity.this);// 新建mProgressDialog
			register_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条风格，风格为圆形，旋转的
			register_pDialog.setTitle("提示");// 设置标题
			register_pDialog.setMessage("正在请求");// 设置提示信息
			register_pDialog.setIcon(R.drawable.progress_icon);
			register_pDialog.setIndeterminate(false);// 设置进度条是否为不明确
			register_pDialog.setCancelable(false);// 设置进度条是否可以按退回键取消
			register_pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			List<NameValuePair> param = null;
			String url;
			// The endpoint depends on isEmail. flagtype and the MAC address are appended to the
			// request in both cases.
			if (isEmail) {
				url = Utils.getBaseURL() + "sendValiEmail";// 邮箱发送激活码
				param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("email", user_count));
			} else {
				// 请求的接口
				url = Utils.getBaseURL() + "sendValiMobile";
				// 构造请求参数的集合
				param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("mobilenum", user_count));
			}
			param.add(new BasicNameValuePair("flagtype", "valiMobile"));
			param.add(new BasicNameValuePair("mac", Utils
					.getLocalMacAddress(getApplicationContext())));
			responseResult = Utils.getData(url, param);
			if (responseResult != null && responseResult.length() > 0) {
				try {
					JSONObject jsonObject = new JSONObject(responseResult);
					resultCode = jsonObject.getInt("result");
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
			register_pDialog.cancel();
			// A successful send restarts the countdown; after a failed one "resend" works again.
			switch (resultCode) {
			case 1:
				Toast.makeText(EhuiUserConfigActivity.this, "验证码发送成功",
						Toast.LENGTH_LONG).show();
				// 倒计时
				countDown = new Countdown(time, 1000);
				countDown.start();
				break;
			default:
				Toast.makeText(EhuiUserConfigActivity.this, "网络正忙,请稍候再试",
						Toast.LENGTH_LONG).show();
				isEnd = true;
				break;
			}
		}

	}

	/**
	 * 倒计时
	 * 
	 */
	private class Countdown extends CountDownTimer {

		public Countdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Sets the final text because the last onTick can still show a value of 1 or more.
			count_time_TextView.setText("(0/s)");
			isEnd = true;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 59500 ms left shows "(59/s)".
			long count_time = millisUntilFinished / 1000;
			String sTime = "(" + count_time + "/s)";
			count_time_TextView.setText(sTime);
		}
	}

	/**
	 * 重新发送按钮的点击事件
	 * 
	 */
	private class AnewClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// 网络识别
			int net_flag = Utils.network_Identification(EhuiUserConfigActivity.this);
			if (net_flag == 0) {
				Toast.makeText(EhuiUserConfigActivity.this, "当前没有网络,请检查网络再试", Toast.LENGTH_SHORT).show();
			} else if (isEnd) {
				// 判断是否重新发送
				isEnd = false;
				// 判断线程是否为空
				if (aNewSendTask != null) {
					aNewSendTask.cancel(true);
				}
				try {
					// 重新发送
					aNewSendTask = new ANewSendTask();
					aNewSendTask.execute();
				} catch (Exception e) {
					Toast.makeText(EhuiUserConfigActivity.this, "网络正忙,请稍后再试...",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops timer callbacks from writing to the views of a destroyed activity.
		if (countDown != null) {
			countDown.cancel();
		}
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acts only on the first ACTION_DOWN of the back key; repeats, key-up events and other
		// keys go to super. Returning true consumes the event after finishing and clearing the
		// user id.
		if (((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			this.finish();
			//---将用户序列号置为空
			GlobalVariable.userID = null;
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
