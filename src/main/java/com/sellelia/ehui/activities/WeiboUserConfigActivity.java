/*
 * Lets the user confirm a pending account by typing the code sent to an email address or phone
 * number, and lets them ask for a new code once a countdown ends. onCreate reads the intent extras
 * into fields, builds the prompt, starts a Countdown and builds clientuuid. continueClick runs
 * ConfigTask, which posts the code to an endpoint chosen by type and isEmail and opens
 * RecommConcernActivity when the server returns result 1. AnewClick runs ANewSendTask only while
 * isEnd is true; Countdown.onFinish and a failed resend set that flag. onDestroy cancels both
 * tasks, closes their dialogs and stops the timer.
 */
package com.sellelia.ehui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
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

/**
 * 该界面主要实现对注册用户的验证与重新发送验证码
 * 
 */
public class WeiboUserConfigActivity extends BaseActivity {

	private TextView config_prompt_TextView; // 验证提示语
	private TextView phone_TextView; // 显示注册的账号
	private EditText verification_EditText; // 验证码输入框
	private TextView anewsend_TextView; // 重新发送按钮
	private TextView count_time_TextView; // 验证码倒计时
	/**
	 * AnewClick reads and clears this flag, and it is set by Countdown.onFinish and by a failed
	 * resend, so a resend tap does nothing while a countdown is running.
	 */
	private boolean isEnd = false; // 设置是否完成倒计时
	/**
	 * Comes from the "activate_type" extra; a value of 0 selects the email prompt and email
	 * endpoints, and any other value selects the mobile ones in every branch below.
	 */
	private int isEmail = 0; // 判断是否是邮箱
	private String user_count; // 激活账号
	private String user_count_Str; // 显示激活账号
	private ANewSendTask aNewSendTask = null;
	private ConfigTask configTask = null;
	private Countdown countDown = null; // 当前计时器
	/**
	 * Duration in milliseconds for every Countdown created here; with a 1000 ms interval, 60000
	 * counts about 60 seconds down to 0.
	 */
	private int time = 60000; // 设置验证码倒计时间
	private int type = 0; // 0为激活验证，其他为更换绑定
	private int bindid = -1; // 需要修改的id;
	/**
	 * Built once in onCreate and sent only with the mobile verification requests in ConfigTask.
	 */
	private String clientuuid = ""; // 手机验证的唯一id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_config_interface);
		/*----------------------------实现收集传递过来的数据--------------------------*/
		Intent intent = getIntent();
		// Missing extras fall back to 0, which selects the email branch and activation mode.
		isEmail = intent.getIntExtra("activate_type", 0);
		type = intent.getIntExtra("type", 0);
		bindid = intent.getIntExtra("bindid", -1); // -1无效
		user_count = intent.getStringExtra("activate_data");
		/*----------------------------实现提示语组合--------------------------*/
		config_prompt_TextView = (TextView) findViewById(R.id.config_prompt);
		if (isEmail == 0) {
			user_count_Str = "您的邮箱: <font color='#5485a3'>" + user_count
					+ "</font> 未激活,请输入验证码激活";
			String user_prompt_str = "我们向您的邮箱发送了一条随机码邮件,请<font color='#5485a3'>登录邮箱</font>查看,并输入验证码";
			config_prompt_TextView.setText(Html.fromHtml(user_prompt_str));
			// Both branches set the same 60000 ms, so the timer length does not depend on the
			// account kind; only the email branch replaces the prompt text, and the mobile branch
			// keeps the layout's own prompt.
			time = 60000;
		} else {
			user_count_Str = "您的手机号: <font color='#5485a3'>" + user_count
					+ "</font> 未激活,请输入验证码激活";
			time = 60000;
		}
		/*----------------------------实现UI的初始化--------------------------*/
		initUI();
		/*----------------------------实现计时器--------------------------*/
		countDown = new Countdown(time, 1000);
		// The first countdown starts at once, so resend stays blocked for the first 60 seconds
		// after the screen opens.
		countDown.start();

		TelephonyManager tm = (TelephonyManager) WeiboUserConfigActivity.this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String DeviceId = tm.getDeviceId();// 取出IMEI号
		String SerialId = tm.getSimSerialNumber();// 用于获取SIM卡序列号
		String androidId = android.provider.Settings.Secure.getString(
				getBaseContext().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		// Joins the device id, the SIM serial and the Android id into one string; Java string
		// concatenation writes a null part as "null" instead of throwing.
		clientuuid = DeviceId + SerialId + androidId;
	}

	/**
	 * Must run after user_count_Str is set in onCreate, since it renders that string as HTML into
	 * the account label; it also attaches AnewClick to the resend view and shows "(60/s)" until
	 * the first tick.
	 */
	private void initUI() {
		phone_TextView = (TextView) findViewById(R.id.config_phone);
		phone_TextView.setText(Html.fromHtml(user_count_Str));
		verification_EditText = (EditText) findViewById(R.id.verification__text_box);
		anewsend_TextView = (TextView) findViewById(R.id.anew_send);
		anewsend_TextView.setOnClickListener(new AnewClick());
		count_time_TextView = (TextView) findViewById(R.id.count_time);
		count_time_TextView.setText("(60/s)");
	}

	/**
	 * 该方法实现点击进入系统，实现验证码核对
	 * 
	 * @param view
	 */
	public void continueClick(View view) {
		// The code is trimmed, so input made only of spaces counts as empty and shows the
		// empty-code toast.
		String configCode = verification_EditText.getText().toString().trim(); // 提取验证码
		// 判断之前的线程是否全部清除
		if (configTask != null) {
			// Cancelling any earlier check keeps only the newest ConfigTask in configTask, which
			// is the one onDestroy later cancels.
			configTask.cancel(true); // 确保之前的线程清除掉
		}
		// 判断网络状态
		int networkType = Utils.network_Identification(WeiboUserConfigActivity.this);
		// A result of 0 from Utils.network_Identification is taken as no connection, and no
		// request is made.
		if (networkType == 0) {
			Toast.makeText(WeiboUserConfigActivity.this, "当前没有网络,请检查网络再试...",
					Toast.LENGTH_SHORT).show();
			// 判断验证码是否为空
		} else if (configCode != null && configCode.length() > 0) {
			// 开辟异步线程
			try {
				configTask = new ConfigTask(configCode);
				// The catch below only covers exceptions thrown while building or starting the
				// task; request failures come back through resultCode instead.
				configTask.execute();
			} catch (Exception e) {
				Toast.makeText(WeiboUserConfigActivity.this, "网络正忙,请稍后再试...",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(WeiboUserConfigActivity.this, "验证码不能为空",
					Toast.LENGTH_SHORT).show();
		}
	}

	/*-------------------------------------异步任务线程---------------------------------------*/

	private class ConfigTask extends AsyncTask<Void, Void, Void> {
		private String responseResult = ""; // 反馈数据的接收
		/**
		 * Stays -1 unless the reply JSON holds an int "result"; onPostExecute treats every value
		 * other than 1 as a failure.
		 */
		private int resultCode = -1; // 返回解析结果
		private String configCode; // 验证码
		private ProgressDialog register_pDialog;

		public ConfigTask(String configCode) {
			super();
			this.configCode = configCode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			register_pDialog = new ProgressDialog(WeiboUserConfigActivity.this);
			register_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			register_pDialog.setTitle("提示");
			register_pDialog.setMessage("正在激活...");
			register_pDialog.setIcon(R.drawable.progress_icon);
			register_pDialog.setIndeterminate(false);
			// The dialog cannot be cancelled by the user while the request runs; onPostExecute or
			// onDestroy closes it.
			register_pDialog.setCancelable(false);
			register_pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg) {
			/*-----------------------判断操作类型----------------------*/
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String requestPath = "";
			// Activation sends user_count, while the rebind case sends bindid under the same field
			// name with a replaceBind flagtype; both mobile variants also add clientuuid.
			if (type == 0) {
				/*-----------------------判断验证类型----------------------*/
				if (isEmail == 0) {
					params.add(new BasicNameValuePair("email", user_count));
					params.add(new BasicNameValuePair("validateCode", configCode));
					params.add(new BasicNameValuePair("flagtype", "valiEmail"));
					requestPath = Utils.getBaseURL() + "valiEmailCode";
				} else {
					params.add(new BasicNameValuePair("mobilenum", user_count));
					params.add(new BasicNameValuePair("validateCode", configCode));
					params.add(new BasicNameValuePair("flagtype", "valiMobile"));
					params.add(new BasicNameValuePair("clientuuid", clientuuid));
					requestPath = Utils.getBaseURL() + "valiMobileCode";
				}
			} else {
				if (isEmail == 0) {
					params.add(new BasicNameValuePair("email", bindid + ""));
					params.add(new BasicNameValuePair("validateCode", configCode));
					params.add(new BasicNameValuePair("flagtype",
							"replaceBindEmail"));
					requestPath = Utils.getBaseURL() + "valiEmailCode";
				} else {
					params.add(new BasicNameValuePair("mobilenum", bindid + ""));
					params.add(new BasicNameValuePair("validateCode", configCode));
					params.add(new BasicNameValuePair("flagtype",
							"replaceBindMobile"));
					params.add(new BasicNameValuePair("clientuuid", clientuuid));
					requestPath = Utils.getBaseURL() + "valiMobileCode";
				}
			}
			// Runs on the background thread; a null or empty reply, a body that is not JSON, or
			// JSON without an int "result" all leave resultCode at -1.
			responseResult = Utils.getData(requestPath, params); // ===============验证===============
			if (!TextUtils.isEmpty(responseResult)) {
				try {
					JSONObject jsonObject = new JSONObject(responseResult);
					resultCode = jsonObject.getInt("result");
				} catch (JSONException e) {
					resultCode = -1;
					e.printStackTrace();
				}

			} else
				resultCode = -1;

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog is closed first on every outcome, before the result toast appears.
			register_pDialog.cancel();
			//------------------保存用户ID------------------
			Utils.writeData(WeiboUserConfigActivity.this, "userid",
					GlobalVariable.userID);
			// 结果为1表示验证成功，进入推荐关注界面
			if (resultCode == 1) {
				// Only result 1 counts as success: the activity opens RecommConcernActivity and
				// finishes, so pressing back there does not return to this screen.
				Toast.makeText(WeiboUserConfigActivity.this, "验证成功", Toast.LENGTH_LONG)
						.show();
				//------------------成功时候修改用户ID------------------
				Utils.writeData(WeiboUserConfigActivity.this, "userid",
						GlobalVariable.userID);
				Intent intent = new Intent();
				intent.setClass(WeiboUserConfigActivity.this, RecommConcernActivity.class);
				startActivity(intent);
				finish();
			}
			else {
				// Any other code, including the -1 fallback, keeps the screen open so the user can
				// type the code again.
				Toast.makeText(WeiboUserConfigActivity.this, "验证失败,请重新验证",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * 发送验证码
	 * 
	 * 
	 */
	private class ANewSendTask extends AsyncTask<Void, Void, Void> {
		private String responseResult = "";
		private int resultCode = -1;
		private ProgressDialog register_pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			register_pDialog = new ProgressDialog(WeiboUserConfigActivity.this);
			register_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			register_pDialog.setTitle("提示");
			register_pDialog.setMessage("正在请求...");
			register_pDialog.setIcon(R.drawable.progress_icon);
			register_pDialog.setIndeterminate(false);
			register_pDialog.setCancelable(false);
			register_pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String path = "";
			// Activation requests identify the account by user_count only; the rebind branch also
			// adds bindid as a field of its own.
			if (type == 0) {
				if (isEmail == 0) { // 判断发送类型
					path = Utils.getBaseURL() + "sendValiEmail";
					params.add(new BasicNameValuePair("email", user_count));
				} else {
					path = Utils.getBaseURL() + "sendValiMobile";
					params.add(new BasicNameValuePair("mobilenum", user_count));
				}
				params.add(new BasicNameValuePair("flagtype", "valiMobile"));
			} else {
				if (isEmail == 0) { // 判断发送类型
					path = Utils.getBaseURL() + "sendValiEmail";
					params.add(new BasicNameValuePair("email", user_count));
					params.add(new BasicNameValuePair("flagtype",
							"replaceBindEmail"));
				} else {
					path = Utils.getBaseURL() + "sendValiMobile";
					params.add(new BasicNameValuePair("mobilenum", user_count));
					params.add(new BasicNameValuePair("flagtype",
							"replaceBindMobile"));
				}
				params.add(new BasicNameValuePair("bindid", String.valueOf(bindid)));
			}

			// Parsed the same way as in ConfigTask: a null, empty or non-JSON reply maps to -1.
			responseResult = Utils.getData(path, params);
			if (responseResult != null && responseResult.length() > 0) {
				try {
					JSONObject jsonObject = new JSONObject(responseResult);
					resultCode = jsonObject.getInt("result");
				} catch (JSONException e) {
					resultCode = -1;
					e.printStackTrace();
				}
			} else
				resultCode = -1;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			register_pDialog.cancel();
			// Success starts a fresh Countdown, which keeps isEnd false until it finishes; any
			// other code sets isEnd back to true so the user can tap resend again at once.
			switch (resultCode) {
			case 1:
				Toast.makeText(WeiboUserConfigActivity.this, "验证码发送成功",
						Toast.LENGTH_LONG).show();
				// A resend is only allowed after the previous timer has finished, so replacing
				// countDown here leaves just one timer running.
				countDown = new Countdown(time, 1000);
				countDown.start();
				break;
			default:
				isEnd = true;
				Toast.makeText(WeiboUserConfigActivity.this, "网络正忙,请稍候再试",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

	/*--------------------------------------------计时器------------------------------------*/

	private class Countdown extends CountDownTimer {
		/**
		 * onTick shows the whole seconds that remain, and onFinish forces "(0/s)" and allows
		 * resending again.
		 */
		public Countdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			count_time_TextView.setText("(0/s)");
			isEnd = true;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 59500 ms left is shown as "(59/s)".
			long count = millisUntilFinished / 1000;
			String str = "(" + count + "/s)";
			count_time_TextView.setText(str);
		}

	}

	/*----------------------------------点击事件-----------------------------*/
	private class AnewClick implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {

			int networkType = Utils
					.network_Identification(WeiboUserConfigActivity.this);
			if (networkType == 0) {
				Toast.makeText(WeiboUserConfigActivity.this,
						"当前没有网络,请检查网络再试...", Toast.LENGTH_SHORT).show();
			} else {
				// 判断计时器是否到时
				if (isEnd) {
					isEnd = false;
					// 清除线程任务
					if (aNewSendTask != null) {
						// Cancels any earlier resend request so that aNewSendTask always refers to
						// the latest one.
						aNewSendTask.cancel(true);
					}
					try {
						aNewSendTask = new ANewSendTask();
						aNewSendTask.execute();
					} catch (Exception e) {
						Toast.makeText(WeiboUserConfigActivity.this,
								"网络正忙,请稍后再试...", Toast.LENGTH_SHORT).show();
					}
				}

			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A cancelled AsyncTask skips onPostExecute, where the dialog is normally closed, so each
		// task's dialog is dismissed here directly.
		if (aNewSendTask != null) {
			aNewSendTask.cancel(true);
			if (aNewSendTask.register_pDialog != null) {
				aNewSendTask.register_pDialog.dismiss();
			}
		}
		if (configTask != null) {
			configTask.cancel(true);
			if (configTask.register_pDialog != null) {
				configTask.register_pDialog.dismiss();
			}
		}
		if (countDown != null) {
			// Stopping the timer keeps further ticks from writing to the views of a destroyed
			// activity.
			countDown.cancel();
		}
	}

	/*------------------------------捕获返回键------------------------------*/
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first ACTION_DOWN of the back key is handled here; key repeats and the
		// ACTION_UP go on to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			finish();
			// GlobalVariable.userID is cleared only on this back path; the success path in
			// ConfigTask leaves it set.
			GlobalVariable.userID = null; // ----------退出清空用户ID---------
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

}
