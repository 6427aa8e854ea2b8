/*
 * Runs the login screen: the account and password are checked, the account is classed as an
 * 11-digit mobile number or an e-mail address, and LoginTask posts it with an MD5 of the password,
 * after which toastUserInfo acts on the server's result code. Sina Weibo, Tencent Weibo, Renren
 * and QQ sign-ins each end in a task that asks the server's hasBindOpenApi endpoint whether the
 * third-party id is bound, then finishes the login, passes the profile to WeiBoLoginActivity
 * through its static fields, or opens WeiboUserConfigActivity for activation. FindPassWordTask
 * asks for a reset code for the typed account. The flows share GlobalVariable.userID,
 * SystemSetting.loginIndex and values saved with Utils.writeData, and each AsyncTask is started
 * from the UI thread.
 */
package com.sellelia.ehui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.beans.AccessTokenKeeper;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.QQCallback;
import com.sellelia.ehui.beans.SinaUserAPI;
import com.sellelia.ehui.beans.SystemSetting;
import com.sellelia.ehui.beans.TencentAuth;
import com.sellelia.ehui.services.NewsPushService;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui_education.R;
import com.ellatro.tencent.OAuthV2;
import com.ellatro.tencent.UserAPI;
import com.renren.api.connect.android.AsyncRenren;
import com.renren.api.connect.android.common.AbstractRequestListener;
import com.renren.api.connect.android.exception.RenrenAuthError;
import com.renren.api.connect.android.exception.RenrenError;
import com.renren.api.connect.android.users.UsersGetInfoRequestParam;
import com.renren.api.connect.android.users.UsersGetInfoResponseBean;
import com.renren.api.connect.android.view.RenrenAuthListener;
import com.tencent.tauth.http.ClientHttpRequest;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TencentAuth so that getOauth receives the Tencent Weibo OAuth result, and QQCallback
 * so that callbackMehthod can continue the QQ flow. Each task field below holds at most one
 * instance, and a new attempt cancels the previous one before replacing it, except qqTask, which
 * is replaced without a cancel.
 */
public class EhuiUserLoginActivity extends BaseActivity implements TencentAuth,
		QQCallback {
	private LoginTask loginTask = null;
	private EditText userName_EditText;
	private EditText passWord_EditText;
	private TextView find_passWord_TextView;
	/**
	 * Static handle to the most recently created instance, assigned in onCreate.
	 */
	public static EhuiUserLoginActivity loginActivity;
	private FindPassWordTask findPassWordTask = null;
	private SinaWeiBoTask sinaWeiBoTask = null;
	private TencentTask tencentTask = null;
	private RenRenTask renrenTask = null;
	private QQTask qqTask = null;

	/**
	 * Click handler for the "find password" text. It needs a network connection and an account
	 * that passes loginCheck(int); the password field is ignored here. It then restarts
	 * FindPassWordTask for that account.
	 */
	private class FindPassWord implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int isNetWork_connect = Utils
					.network_Identification(EhuiUserLoginActivity.this);
			if (isNetWork_connect == 0) {
				Toast.makeText(EhuiUserLoginActivity.this, "当前无网络信号",
						Toast.LENGTH_SHORT).show();
			} else {
				// The argument to loginCheck is not read by that overload. A result of 1 means an
				// 11-digit mobile number; 2 means a valid e-mail. For example "13800138000" gives
				// 1, so isEmail becomes false.
				int loginType = loginCheck(1);
				if (loginType != 0) {
					boolean isEmail = true;
					switch (loginType) {
					case 1:
						isEmail = false;
						break;
					default:
						isEmail = true;
						break;
					}
					// The account is trimmed before it is sent, but loginCheck(int) tested the
					// untrimmed text. " 13800138000" is therefore not all digits and is judged by
					// the e-mail check, not as a mobile number.
					String regist_account = userName_EditText.getText()
							.toString().trim();
					// Cancelling the earlier request keeps its onPostExecute from running, so only
					// the newest request can show a result or move to another screen.
					if (findPassWordTask != null) {
						findPassWordTask.cancel(true);
					}
					findPassWordTask = new FindPassWordTask(regist_account,
							isEmail);
					findPassWordTask.execute();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginActivity = this;
		setContentView(R.layout.user_login_interface);
		userName_EditText = (EditText) findViewById(R.id.username_text_box);
		passWord_EditText = (EditText) findViewById(R.id.password_text_box);
		find_passWord_TextView = (TextView) findViewById(R.id.find_password);
		// Only the find-password text gets a listener in code; loginClick, registerClick and the
		// third-party login methods take a View, so they are bound as layout click handlers.
		find_passWord_TextView.setOnClickListener(new FindPassWord());
	}

	@Override
	protected void onResume() {
		// Any existing receiver is unregistered before a new one is registered. This keeps the
		// same activity from holding two registrations after repeated resumes.
		super.onResume();
		if (receiver != null) {
			unregisterIntentReceivers();
			receiver = null;
		}
		registerIntentReceivers();
	}

	/**
	 * 利用获取到的renrenuid获取用户信息
	 */
	private void validataUser() {
		// 利用获取到的renrenuid获取用户信息
		long uid = GlobalVariable.renrenuid;
		// Copies the Renren uid saved by the auth listener into the first slot of the inherited
		// renrenUID array, which becomes the id list of the user-info request.
		renrenUID[0] = uid + "";
		// AsyncRenren runs getUsersInfo off the UI thread and reports back through the listener
		// built below.
		AsyncRenren asyncRenren = new AsyncRenren(renren);
		if (null != renrenUID) {
			UsersGetInfoRequestParam param = new UsersGetInfoRequestParam(
					renrenUID);
			// onComplete switches to the UI thread before it creates RenRenTask, because an
			// AsyncTask must be executed from the main thread. bean.getUserInfo() is the JSON that
			// RenRenTask parses as an array. The error and fault callbacks post empty runnables,
			// so a failed lookup shows no message.
			AbstractRequestListener<UsersGetInfoResponseBean> listener = new AbstractRequestListener<UsersGetInfoResponseBean>() {
				@Override
				public void onComplete(final UsersGetInfoResponseBean bean) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (renrenTask != null) {
								renrenTask.cancel(true);
							}
							renrenTask = new RenRenTask(bean.getUserInfo());
							renrenTask.execute();
						}
					});
				}

				@Override
				public void onRenrenError(final RenrenError renrenError) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				}

				@Override
				public void onFault(final Throwable fault) {
					runOnUiThread(new Runnable() {
						public void run() {
						}
					});
				}
			};
			asyncRenren.getUsersInfo(param, listener);
		}

	}

	/**
	 * Auth listener passed to renren.authorize in userRenRen. On success it stores the uid and
	 * chains into validataUser. Cancelling the login or the authorization does nothing.
	 */
	final RenrenAuthListener listener = new RenrenAuthListener() {
		@Override
		public void onCancelLogin() {
		}

		@Override
		public void onCancelAuth(Bundle values) {
		}

		@Override
		public void onComplete(Bundle values) {
			// The "uid" value must be numeric: a missing or non-numeric value makes Long.parseLong
			// throw NumberFormatException before validataUser runs.
			GlobalVariable.renrenuid = Long.parseLong(values.getString("uid"));
			validataUser();
		}

		@Override
		public void onRenrenAuthError(RenrenAuthError renrenAuthError) {
			// The auth error is shown through runOnUiThread, so the toast appears on the main
			// thread whatever thread made the callback.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(EhuiUserLoginActivity.this, "验证失败",
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	};

	private void registerIntentReceivers() {
		// Each call builds a new AuthReceiver for this activity and listens only for the
		// "com.tencent.auth.BROWSER" action. The previous instance must already be unregistered,
		// as onResume and callbackMehthod do.
		receiver = new AuthReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tencent.auth.BROWSER");
		registerReceiver(receiver, filter);
	}

	public void closePage() {
		finish();
	}

	/**
	 * Performs the account login. The constructor takes the type from loginCheck() (1 mobile, 2
	 * e-mail) and the raw field text. doInBackground sets resultCode, and onPostExecute passes it
	 * to toastUserInfo on the UI thread.
	 */
	class LoginTask extends AsyncTask<Void, Void, Void> {
		private int loginType;
		private String login_userName, login_password;
		/**
		 * Holds the raw server reply; it stays empty when Utils.getData returns nothing.
		 */
		private String responseResult = "";
		/**
		 * Stays -1 unless the server returns one of the handled codes; -1 leads to the "network
		 * busy" toast.
		 */
		private int resultCode = -1;
		private ProgressDialog register_pDialog;

		public LoginTask(int loginType, String login_userName,
				String login_password) {
			this.loginType = loginType;
			this.login_userName = login_userName;
			this.login_password = login_password;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			register_pDialog = new ProgressDialog(EhuiUserLoginActivity.this);
			register_pDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			register_pDialog.setTitle("提示");
			register_pDialog.setMessage("正在登录...");
			register_pDialog.setIcon(R.drawable.progress_icon);
			register_pDialog.setIndeterminate(false);
			// The dialog can be cancelled by the user, but that only closes the dialog; the task
			// keeps running and still acts on its result.
			register_pDialog.setCancelable(true);
			register_pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String baseURL;
			List<NameValuePair> requestParams;
			// Type 1 calls loginByMobile with "mobilenum". Any other value calls loginByEmail with
			// "email". Both send the MD5 of the untrimmed password and the inherited clientuuid.
			switch (loginType) {
			case 1:
				baseURL = Utils.getBaseURL() + "loginByMobile";
				requestParams = new ArrayList<NameValuePair>();
				requestParams.add(new BasicNameValuePair("mobilenum",
						login_userName));
				requestParams.add(new BasicNameValuePair("md5pwd", Utils
						.getMD5(login_password)));
				requestParams.add(new BasicNameValuePair("clientuuid",
						clientuuid));
				break;
			default:
				baseURL = Utils.getBaseURL() + "loginByEmail";
				requestParams = new ArrayList<NameValuePair>();
				requestParams
						.add(new BasicNameValuePair("email", login_userName));
				requestParams.add(new BasicNameValuePair("md5pwd", Utils
						.getMD5(login_password)));
				requestParams.add(new BasicNameValuePair("clientuuid",
						clientuuid));
				break;
			}
			responseResult = Utils.getData(baseURL, requestParams);
			if (!TextUtils.isEmpty(responseResult)) {
				try {
					JSONObject jsonObject = new JSONObject(responseResult);
					// Codes 5, 6, 10 and 11 carry a "userid", which is set globally and saved
					// under "userid" before the UI sees the result. Code 8 is kept without a user
					// id. Any other code is changed to -1. For example {"result":10,"userid":"42"}
					// leaves resultCode 10 and GlobalVariable.userID "42". If "userid" is missing,
					// getString throws and the catch below sets -1.
					resultCode = jsonObject.getInt("result");
					switch (resultCode) {
					case 5:
					case 6:
					case 10:
					case 11:
						String userID = jsonObject.getString("userid");
						GlobalVariable.userID = userID;
						Utils.writeData(EhuiUserLoginActivity.this, "userid",
								userID);
						break;
					case 8:
						break;
					default:
						resultCode = -1;
						break;
					}
				} catch (JSONException e) {
					// Malformed JSON or a missing "result" falls back to -1 in the same way as an
					// empty reply.
					resultCode = -1;
					e.printStackTrace();
				}
			} else {
				resultCode = -1;
			}
			if (TextUtils.isEmpty(GlobalVariable.userID)) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The clientuuid is saved on every outcome, success or failure, before the result is
			// acted on.
			register_pDialog.cancel();
			Utils.writeData(EhuiUserLoginActivity.this, "clientuuid",
					clientuuid);
			toastUserInfo(resultCode, login_userName, login_password);
			if (loginTask != null) {
				loginTask.cancel(true);
			}
		}
	}

	/**
	 * Returns false for null. An empty string gives true because the loop never runs, so callers
	 * must rule out empty input first. Character.isDigit accepts any Unicode decimal digit, not
	 * just ASCII 0-9. Example: "138a" stops at 'a' and returns false.
	 */
	private boolean isDigit(String checkStr) {
		boolean isDigit = false;
		if (checkStr != null) {
			isDigit = true;
			char[] charArray = checkStr.toCharArray();
			for (int i = 0; i < charArray.length; i++) {
				if (!Character.isDigit(charArray[i])) {
					isDigit = false;
					break;
				}
			}
		}
		return isDigit;
	}

	/**
	 * 登录验证
	 * 
	 * @return 0 无效, 1 手机号, 2 邮箱
	 */
	private int loginCheck() {
		// Returns 0 unless the account is present and the password is usable. Each rejection shows
		// its own toast, except an invalid e-mail, which returns 0 with no message here.
		int loginType = 0;
		String user_account = userName_EditText.getText().toString();
		String user_password = passWord_EditText.getText().toString();
		if (TextUtils.isEmpty(user_account)) {
			Toast.makeText(this, "请输入正确的帐号", Toast.LENGTH_LONG).show();
		} else {
			// The trimmed password must have 6 to 32 characters: "12345" fails, and a password of
			// only spaces trims to length 0 and fails. The untrimmed text is what LoginTask
			// hashes.
			if (TextUtils.isEmpty(user_password)
					|| user_password.trim().length() < 6
					|| user_password.trim().length() > 32) {
				Toast.makeText(this, "请输入正确的密码", Toast.LENGTH_LONG).show();
			} else {
				if (isDigit(user_account)) {
					// Only an all-digit account of exactly 11 characters counts as a mobile
					// number. "1380013800" (10 digits) is rejected with the mobile-number toast
					// rather than tried as an e-mail.
					if (user_account.length() == 11) {
						loginType = 1;
					} else {
						Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG)
								.show();
					}
				} else {
					// Any account that is not all digits is passed to the inherited validateEmail;
					// only a passing address gives type 2.
					if (!super.validateEmail(user_account)) {
					} else {
						loginType = 2;
					}
				}
			}

		}
		return loginType;
	}

	/**
	 * 登录验证(不检查密码)
	 * 
	 * @param checkPassWord
	 * 
	 * @return 0 无效, 1 手机号, 2 邮箱
	 */
	private int loginCheck(int checkPassWord) {
		// The account-only variant used for password recovery. It starts at 1, but every branch
		// below sets the value again. An account of only spaces counts as empty here, and an
		// invalid e-mail returns 0 with no toast.
		int loginType = 1;
		String user_account = userName_EditText.getText().toString();
		if ((user_account == null) || (user_account.trim().length() == 0)) {
			loginType = 0;
			Toast.makeText(this, "请输入正确的帐号", Toast.LENGTH_LONG).show();
		} else {
			if (isDigit(user_account)) {
				if (user_account.length() == 11) {
					loginType = 1;
				} else {
					loginType = 0;
					Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				if (super.validateEmail(user_account)) {
					loginType = 2;
				} else {
					loginType = 0;
				}
			}
		}
		return loginType;
	}

	public void loginClick(View view) {
		// The keyboard is hidden and any running login is cancelled before the network check, so a
		// tap with no network still stops an earlier attempt.
		Utils.hiddenInput(this, view);
		if (loginTask != null) {
			loginTask.cancel(true);
		}
		int isNetWork_connect = Utils.network_Identification(this);
		if (isNetWork_connect == 0) {
			Toast.makeText(this, "当前没有网络,请检查网络再试", Toast.LENGTH_SHORT).show();
		} else {
			// Only types 1 and 2 start a request. The untrimmed field text is read again for the
			// task, matching what loginCheck() tested.
			int loginType = loginCheck();
			if (loginType != 0) {
				String login_userName = userName_EditText.getText().toString();
				String login_password = passWord_EditText.getText().toString();
				loginTask = new LoginTask(loginType, login_userName,
						login_password);
				loginTask.execute();
			}
		}
	}

	/**
	 * Acts on LoginTask's result code on the UI thread. Codes 5 and 6 save the login name and MD5
	 * password, then open EhuiUserConfigActivity with isEmail true or false. Code 8 reports a
	 * wrong user name or password. Code 10 completes the login in place. Code 11 opens
	 * EhuiUserInfoActivity. Every other value, including -1, shows the busy toast and leaves the
	 * screen open.
	 */
	private void toastUserInfo(int resultCode, String loginName, String password) {
		Intent intent;
		switch (resultCode) {
		case 5:
			// Cases 5, 6 and 11 test only for null, while case 10 uses isEmpty; an empty user id
			// passes here but not there.
			if ((GlobalVariable.userID != null)) {
				Utils.writeData(EhuiUserLoginActivity.this, "loginName",
						loginName);
				Utils.writeData(EhuiUserLoginActivity.this, "password",
						Utils.getMD5(password));
				intent = new Intent();
				intent.putExtra("isEmail", true);
				intent.putExtra("userInfo", loginName);
				intent.setClass(EhuiUserLoginActivity.this,
						EhuiUserConfigActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case 6:
			if ((GlobalVariable.userID != null)) {
				Utils.writeData(EhuiUserLoginActivity.this, "loginName",
						loginName);
				Utils.writeData(EhuiUserLoginActivity.this, "password",
						Utils.getMD5(password));
				intent = new Intent();
				intent.putExtra("isEmail", false);
				intent.putExtra("userInfo", loginName);
				intent.setClass(EhuiUserLoginActivity.this,
						EhuiUserConfigActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case 8:
			Toast.makeText(this, "用户名或者密码不正确", Toast.LENGTH_SHORT).show();
			break;
		case 10:
			if (!TextUtils.isEmpty(GlobalVariable.userID)) {
				// A loginIndex of 4 is reset to 1 and MainActivity is reopened with CLEAR_TOP
				// before the data is saved. The 3-to-2 step comes after this, so a value of 4 ends
				// as 1, never as 2. Example: loginIndex 3 skips this block and becomes 2 at the
				// later check.
				if (SystemSetting.loginIndex == 4) {
					SystemSetting.loginIndex = 1;
					intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(this, MainActivity.class);
					startActivity(intent);
				}
				Utils.writeData(EhuiUserLoginActivity.this, "loginName",
						loginName);
				Utils.writeData(EhuiUserLoginActivity.this, "password",
						Utils.getMD5(password));
				// storeUID writes GlobalVariable.userID under "userid", the same value LoginTask
				// already saved. The login time is then saved from Utils.time under "SYSTEM_TIME".
				storeUID();
				Utils.writeIntData(EhuiUserLoginActivity.this, "SYSTEM_TIME",
						Utils.time);
				if (SystemSetting.loginIndex == 3) {
					SystemSetting.loginIndex = 2;
				}
				// The news push service is started only on a code-10 login; the other codes leave
				// it alone.
				startService(new Intent(this, NewsPushService.class));
				finish();
			}
			break;
		case 11:
			if ((GlobalVariable.userID != null)) {
				Utils.writeData(EhuiUserLoginActivity.this, "loginName",
						loginName);
				Utils.writeData(EhuiUserLoginActivity.this, "password",
						Utils.getMD5(password));
				intent = new Intent();
				intent.setClass(EhuiUserLoginActivity.this,
						EhuiUserInfoActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		default:
			Toast.makeText(this, "网络正忙,请稍后再试", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	public void registerClick(View view) {
		// Cancelling a pending login means its onPostExecute, and so toastUserInfo, will not run
		// and switch screens while registration is open.
		if (loginTask != null) {
			loginTask.cancel(true);
		}
		Intent intent = new Intent();
		intent.setClass(this, EhuiUserRegisterActivity.class);
		startActivity(intent);
	}

	/**
	 * 使用新浪微博登录
	 * 
	 * @param view
	 */
	public void useSinaLogin(View view) {
		int isNetWork_connect = Utils.network_Identification(this);
		if (isNetWork_connect == 0) {
			Toast.makeText(this, "当前无网络信号", Toast.LENGTH_SHORT).show();
		} else {
			// Starts Sina single sign-on through the inherited mSsoHandler; the outcome comes back
			// to AuthDialogListener.
			Utils.bindSinaSSO(mSsoHandler, new AuthDialogListener());
		}
	}

	/**
	 * Receives the Sina authorization result. Only a token for which isSessionValid is true leads
	 * to anything; an invalid session returns silently.
	 */
	private class AuthDialogListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			sina_uid = values.getString("uid");
			String access_token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			// The token and expiry come straight from the auth bundle, and the uid is kept in the
			// inherited sina_uid field, where SinaWeiBoTask reads it later.
			accessToken = new Oauth2AccessToken(access_token, expires_in);
			if (accessToken.isSessionValid()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Runs on the UI thread, which lets it start SinaWeiBoTask. The token is
						// saved before the task starts, because SinaWeiBoTask reads the shared
						// accessToken field for its profile call. An empty uid saves the token but
						// skips the server check.
						SystemSetting.isBindSina = true;
						// 保存Token信息
						AccessTokenKeeper.keepAccessToken(
								EhuiUserLoginActivity.this, accessToken);
						Utils.writeData(EhuiUserLoginActivity.this, "SINAUID",
								sina_uid);
						api = new StatusesAPI(accessToken);
						if (!TextUtils.isEmpty(sina_uid)) {
							if (sinaWeiBoTask != null) {
								sinaWeiBoTask.cancel(true);
							}
							sinaWeiBoTask = new SinaWeiBoTask();
							sinaWeiBoTask.execute();
						}
					}
				});
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(EhuiUserLoginActivity.this, "授权失败",
							Toast.LENGTH_LONG).show();
				}
			});
		}

		@Override
		public void onCancel() {
			Toast.makeText(EhuiUserLoginActivity.this, "取消授权",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(EhuiUserLoginActivity.this, "授权异常",
							Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * qq 登录
	 * 
	 * @param view
	 */
	public void useQQLogin(View view) {
		int isNetWork_connect = Utils.network_Identification(this);
		if (isNetWork_connect == 0) {
			Toast.makeText(this, "当前无网络信号", Toast.LENGTH_SHORT).show();
		} else {
			// Starts QQ authorization through the inherited auth method. The QQ flow then
			// continues in callbackMehthod, which runs QQTask with SystemSetting.mOpenId.
			auth("YOUR_QQ_APP_ID", "_self");
		}
	}

	/**
	 * 用人人登录
	 * 
	 * @param view
	 */
	public void userRenRen(View view) {
		int isNetWork_connect = Utils.network_Identification(this);
		if (isNetWork_connect == 0) {
			Toast.makeText(this, "当前无网络信号", Toast.LENGTH_SHORT).show();
		} else {
			// Authorization results go to the listener field above, which chains into validataUser
			// and then RenRenTask.
			renren.authorize(this, listener);
		}
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void backEvent(View view) {
		// Leaving from loginIndex 4 resets it to 1 and returns to MainActivity with CLEAR_TOP; any
		// other index simply closes this screen.
		if (4 == SystemSetting.loginIndex) {
			SystemSetting.loginIndex = 1;
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * 使用腾讯微博登录的
	 * 
	 * @param oAuth2
	 */
	@Override
	public void getOauth(OAuthV2 oAuth2) {
		if (tencentTask != null) {
			tencentTask.cancel(true);
		}
		tencentTask = new TencentTask(oAuth2);
		tencentTask.execute();
	}

	/**
	 * Loads the Tencent Weibo profile, checks whether its openid is bound, and routes on the
	 * result. resultCode stays -1 when the profile call or the server check fails.
	 */
	private class TencentTask extends AsyncTask<Void, Void, Void> {
		private String userInfoJson;
		private int resultCode = -1;
		private boolean isHasBind = false;
		/**
		 * Profile values are gathered only for an unbound account and passed to
		 * WeiBoLoginActivity; email_str and corporation_name stay null when the profile lacks
		 * them.
		 */
		String realName, autograph, open_id, email_str, corporation_name;
		int sexType = 1;
		private int activate_type = 0;// 0 表示邮箱 1表示手机号
		private String activate_data = "";// 邮箱或者手机号
		private ProgressDialog loding_pDialog;
		Bitmap userBitmap;
		private OAuthV2 oAuth2 = null;
		/**
		 * Stays -1 unless the server answers with code 3.
		 */
		private int bindid = -1;

		public TencentTask(OAuthV2 oAuth2) {
			this.oAuth2 = oAuth2;
		}

		@Override
		protected void onPreExecute() {
			loding_pDialog = new ProgressDialog(EhuiUserLoginActivity.this);
			loding_pDialog.setMessage("正在加载...");
			loding_pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			UserAPI userAPI;
			try {
				userAPI = new UserAPI("2.a");
				userInfoJson = userAPI.info(oAuth2, "json");
				// The profile values used below all come from the "data" object of the Tencent
				// user-info reply.
				JSONObject jsonObject = new JSONObject(userInfoJson)
						.getJSONObject("data");
				open_id = jsonObject.getString("openid");
				try {
					// E-mail is optional, so a missing key is ignored rather than aborting the
					// task.
					email_str = jsonObject.getString("email");
				} catch (JSONException e) {
				}
				String baseURL = Utils.getBaseURL() + "hasBindOpenApi";
				List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
				requestParams.add(new BasicNameValuePair("bindid", open_id));
				// Uses bindfrom "qq", the same value QQTask sends for QQ logins.
				requestParams.add(new BasicNameValuePair("bindfrom", "qq"));
				requestParams.add(new BasicNameValuePair("clientuuid",
						clientuuid));
				String response_result = Utils.getData(baseURL, requestParams);
				if (!TextUtils.isEmpty(response_result)) {
					JSONObject jsonOBJ = new JSONObject(response_result);
					resultCode = jsonOBJ.getInt("result");
					// Code 1 carries only the hasBind flag. Codes 2 and 3 carry the pending
					// activation: bindtype (0 e-mail, 1 mobile), the registered field and the user
					// id. Code 3 adds a bindid. Other codes leave the defaults.
					switch (resultCode) {
					case 1:
						isHasBind = jsonOBJ.getBoolean("hasBind");
						break;
					case 2:
						activate_type = jsonOBJ.getInt("bindtype");
						activate_data = jsonOBJ.getString("regfield");
						GlobalVariable.userID = jsonOBJ.getString("userid");
						break;
					case 3:
						activate_type = jsonOBJ.getInt("bindtype");
						activate_data = jsonOBJ.getString("regfield");
						bindid = jsonOBJ.getInt("bindid");
						GlobalVariable.userID = jsonOBJ.getString("userid");
						break;
					default:
						break;
					}
					if (isHasBind) {
						String user_id = jsonOBJ.getString("userid");
						GlobalVariable.userID = user_id;
					}
				}
				// The profile is read whenever the account is not bound. This includes codes 2 and
				// 3 and an empty server reply, as long as the parsing above did not throw.
				if (!isHasBind) {
					try {
						// The company is taken from the first "comp" entry when present; a missing
						// array is ignored.
						corporation_name = jsonObject.getJSONArray("comp")
								.getJSONObject(0).getString("company_name");
					} catch (JSONException e) {
					}
					int sex = jsonObject.getInt("sex");
					autograph = jsonObject.getString("introduction");
					// Only sex 1 maps to sexType 1; every other value maps to 0.
					if (1 == sex) {
						sexType = 1;
					} else {
						sexType = 0;
					}
					realName = jsonObject.getString("name");
					String headURL = jsonObject.getString("head");
					if (!TextUtils.isEmpty(headURL)) {
						// The "/180" suffix is added to the head URL before the image is
						// downloaded, and the stream is decoded straight into userBitmap.
						headURL += "/180";
						URL url = new URL(headURL);
						InputStream input = url.openStream();
						userBitmap = BitmapFactory.decodeStream(input);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loding_pDialog.dismiss();
			Intent intent;
			// Codes 0 and anything unhandled show the busy toast. Code 1 either finishes the login
			// or moves to WeiBoLoginActivity with isSina 2. Codes 2 and 3 show which field needs
			// checking and open WeiboUserConfigActivity; code 3 also passes type 1002 and the
			// bindid.
			switch (resultCode) {
			case 0:
				Toast.makeText(EhuiUserLoginActivity.this, "网络正忙,请稍候再试",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				if (isHasBind) {
					Utils.writeData(EhuiUserLoginActivity.this, "userid",
							GlobalVariable.userID);
					Utils.writeData(EhuiUserLoginActivity.this, "clientuuid",
							clientuuid);
					// loginIndex 3 becomes 2 before 4 is tested, so the two updates never apply to
					// the same login.
					if (SystemSetting.loginIndex == 3) {
						SystemSetting.loginIndex = 2;
					}
					if (SystemSetting.loginIndex == 4) {
						SystemSetting.loginIndex = 1;
						intent = new Intent();
						intent.setClass(EhuiUserLoginActivity.this,
								MainActivity.class);
						startActivity(intent);
					}
					Utils.writeIntData(EhuiUserLoginActivity.this, "SYSTEM_TIME",
							Utils.time);
					storeUID();
					finish();
				} else {
					// The profile goes to WeiBoLoginActivity through static fields rather than
					// intent extras, so these values must be set before startActivity.
					WeiBoLoginActivity.open_id = open_id;
					WeiBoLoginActivity.autograph = autograph;
					WeiBoLoginActivity.sexType = sexType;
					WeiBoLoginActivity.email_str = email_str;
					WeiBoLoginActivity.userBitmap = userBitmap;
					WeiBoLoginActivity.corporation_name = corporation_name;
					intent = new Intent();
					intent.putExtra("isSina", 2);
					intent.setClass(EhuiUserLoginActivity.this,
							WeiBoLoginActivity.class);
					startActivity(intent);
					finish();
				}
				break;
			case 2:
				if (activate_type == 0) {
					Toast.makeText(EhuiUserLoginActivity.this, "请验证邮箱",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(EhuiUserLoginActivity.this, "请验证手机号",
							Toast.LENGTH_SHORT).show();
				}
				intent = new Intent();
				intent.putExtra("activate_type", activate_type);
				intent.putExtra("activate_data", activate_data);
				intent.setClass(EhuiUserLoginActivity.this,
						WeiboUserConfigActivity.class);
				startActivity(intent);
				finish();
				break;
			case 3:
				if (activate_type == 0) {
					Toast.makeText(EhuiUserLoginActivity.this, "请验证邮箱",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(EhuiUserLoginActivity.this, "请验证手机号",
							Toast.LENGTH_SHORT).show();
				}
				intent = new Intent();
				intent.putExtra("activate_type", activate_type);
				intent.putExtra("activate_data", activate_data);
				intent.putExtra("type", 1002);
				intent.putExtra("bindid", bindid);
				intent.setClass(EhuiUserLoginActivity.this,
						WeiboUserConfigActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				Toast.makeText(EhuiUserLoginActivity.this, "网络正忙,请稍候再试",
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Saves the current GlobalVariable.userID under "userid".
	 */
	private void storeUID() {
		Utils.writeData(this, "userid", GlobalVariable.userID);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterIntentReceivers();
		}
		if (sinaWeiBoTask != null) {
			sinaWeiBoTask.cancel(true);
			sinaWeiBoTask = null;
		}
		if (tencentTask != null) {
			tencentTask.cancel(true);
			tencentTask = null;
		}
		if (renrenTask != null) {
			renrenTask.cancel(true);
			renrenTask = null;
		}
		if (findPassWordTask != null) {
			findPassWordTask.cancel(true);
			findPassWordTask = null;
		}
	}

	private void unregisterIntentReceivers() {
		unregisterReceiver(receiver);
	}

	/**
	 * Sina counterpart of TencentTask. It reads the inherited sina_uid and accessToken fields that
	 * AuthDialogListener set before executing it, asks the server about the uid, and loads the
	 * Weibo profile only when the account is unbound.
	 */
	private class SinaWeiBoTask extends AsyncTask<Void, Void, Void> {
		private String userInfoJson;
		private int resultCode = -1;
		private boolean isHasBind = false;
		String realName, autograph, open_id;
		int sexType = 0;
		private int activate_type = 0;// 0 表示邮箱 1表示手机号
		private String activate_data = "";// 邮箱或者手机号
		private ProgressDialog loding_pDialog;
		Bitmap userBitmap;

		@Override
		protected void onPreExecute() {
			loding_pDialog = new ProgressDialog(EhuiUserLoginActivity.this);
			loding_pDialog.setMessage("正在加载...");
			loding_pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String baseURL = Utils.getBaseURL() + "hasBindOpenApi";
				List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
				// Sends bindfrom "weibo" with the Sina uid as bindid.
				requestParams.add(new BasicNameValuePair("bindid", sina_uid));
				requestParams.add(new BasicNameValuePair("bindfrom", "weibo"));
				requestParams.add(new BasicNameValuePair("clientuuid",
						clientuuid));
				String response_result = Utils.getData(baseURL, requestParams);
				if (!TextUtils.isEmpty(response_result)) {
					JSONObject jsonOBJ = new JSONObject(response_result);
					resultCode = jsonOBJ.getInt("result");
					switch (resultCode) {
					case 1:
						isHasBind = jsonOBJ.getBoolean("hasBind");
						break;
					case 2:
						activate_type = jsonOBJ.getInt("bindtype");
						activate_data = jsonOBJ.getString("regfield");
						GlobalVariable.userID = jsonOBJ.getString("userid");
						break;
					// Code 3 records bindtype and regfield but, unlike the other tasks, does not
					// set GlobalVariable.userID.
					case 3:
						activate_type = jsonOBJ.getInt("bindtype");
						activate_data = jsonOBJ.getString("regfield");
						jsonOBJ.getInt("bindid");
						break;
					default:
						break;
					}
					if (isHasBind) {
						String user_id = jsonOBJ.getString("userid");
						GlobalVariable.userID = user_id;
					}
				}
				if (!isHasBind) {
					// The profile call uses the shared accessToken field, so it must already hold
					// the token from the latest authorization.
					SinaUserAPI userAPI = new SinaUserAPI(accessToken);
					userInfoJson = userAPI.show(sina_uid);
					if (!TextUtils.isEmpty(userInfoJson)) {
						JSONObject jsonObject = new JSONObject(userInfoJson);
						open_id = jsonObject.getString("idstr");
						autograph = jsonObject.getString("description");
						String sexString = jsonObject.getString("gender");
						// Only gender "f" gives 0; "m" and any other value give 1.
						if ("f".equals(sexString)) {
							sexType = 0;
						} else {
							sexType = 1;
						}
						realName = jsonObject.getString("name");
						String urlstr = jsonObject.getString("profile_image_url");
						if (!TextUtils.isEmpty(urlstr)) {
							URL url = new URL(urlstr);
							InputStream input = url.openStream();
							try {
								userBitmap = BitmapFactory.decodeStream(input);
							} finally {
								// The image stream is closed in a finally block, so a decoding
								// failure does not leave it open.
								input.close();
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loding_pDialog.dismiss();
			Intent intent;
			// Code 1 when bound always reopens MainActivity with CLEAR_TOP and leaves a loginIndex
			// of 4 unchanged, unlike the Tencent, Renren and QQ tasks. When unbound it passes the
			// profile to WeiBoLoginActivity with isSina 1 and blank e-mail and company.
			switch (resultCode) {
			case 0:
				Toast.makeText(EhuiUserLoginActivity.this, "网络正忙,请稍候再试",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				if (isHasBind) {
					Utils.writeData(EhuiUserLoginActivity.this, "userid",
							GlobalVariable.userID);
					Utils.writeData(EhuiUserLoginActivity.this, "clientuuid",
							clientuuid);
					if (SystemSetting.loginIndex == 3) {
						SystemSetting.loginIndex = 2;
					}
					intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(EhuiUserLoginActivity.this,
							MainActivity.class);
					startActivity(intent);
					Utils.writeIntData(EhuiUserLoginActivity.this, "SYSTEM_TIME",
							Utils.time);
					storeUID();
					finish();
				} else {
					WeiBoLoginActivity.open_id = open_id;
					WeiBoLoginActivity.autograph = autograph;
					WeiBoLoginActivity.sexType = sexType;
					WeiBoLoginActivity.email_str = "";
					WeiBoLoginActivity.userBitmap = userBitmap;
					WeiBoLoginActivity.corporation_name = "";
					intent = new Intent();
					intent.putExtra("isSina", 1);
					intent.setClass(EhuiUserLoginActivity.this,
							WeiBoLoginActivity.class);
					startActivity(intent);
					finish();
				}
				break;
			case 2:
				// For code 2, bindtype 0 (e-mail) saves the user id and goes to MainActivity.
				// Bindtype 1 opens WeiboUserConfigActivity to verify the mobile number. The screen
				// closes either way.
				if (activate_type == 0) {
					Toast.makeText(EhuiUserLoginActivity.this, "请验证邮箱",
							Toast.LENGTH_SHORT).show();
					Utils.writeData(EhuiUserLoginActivity.this, "userid",
							GlobalVariable.userID);
					intent = new Intent();
					intent.setClass(EhuiUserLoginActivity.this,
							MainActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(EhuiUserLoginActivity.this, "请验证手机号",
							Toast.LENGTH_SHORT).show();
					intent = new Intent();
					intent.putExtra("activate_type", activate_type);
					intent.putExtra("activate_data", activate_data);
					intent.setClass(EhuiUserLoginActivity.this,
							WeiboUserConfigActivity.class);
					startActivity(intent);
				}
				finish();
				break;
			case 3:
				// Code 3 shows that the e-mail or mobile number is already taken and leaves this
				// screen open.
				if (activate_type == 0) {
					Toast.makeText(EhuiUserLoginActivity.this, "此邮箱已占用",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(EhuiUserLoginActivity.this, "此手机号已占用",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				Toast.makeText(EhuiUserLoginActivity.this, "网络正忙,请稍候再试",
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Renren counterpart of TencentTask, built from the user-info JSON array that AsyncRenren
	 * returned. Its uid becomes the bindid sent with bindfrom "renren".
	 */
	private class RenRenTask extends AsyncTask<Void, Void, Void> {
		private int resultCode = -1;
		private boolean isHasBind = false;
		String realName, autograph, open_id;
		int sexType = 0;
		private int activate_type = 0;// 0 表示邮箱 1表示手机号
		private String activate_data = "";// 邮箱或者手机号
		private ProgressDialog loding_pDialog;
		Bitmap userBitmap;
		private String userInfoJson;
		private int bindid = -1;

		public RenRenTask(String userInfoJson) {
			this.userInfoJson = userInfoJson;
		}

		@Override
		protected void onPreExecute() {
			loding_pDialog = new ProgressDialog(EhuiUserLoginActivity.this);
			loding_pDialog.setMessage("正在加载...");
			loding_pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				JSONArray jsonArray = new JSONArray(userInfoJson);
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				// The numeric uid becomes the string open_id, for example 12345 gives "12345", and
				// that string is sent as bindid.
				open_id = jsonObject.getInt("uid") + "";
				String baseURL = Utils.getBaseURL() + "hasBindOpenApi";
				List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
				requestParams.add(new BasicNameValuePair("bindid", open_id
						+ ""));
				requestParams.add(new BasicNameValuePair("bindfrom", "renren"));
				requestParams.add(new BasicNameValuePair("clientuuid",
						clientuuid));
				String response_result = Utils.getData(baseURL, requestParams);
				if (!TextUtils.isEmpty(response_result)) {
					JSONObject jsonOBJ = new JSONObject(response_result);
					resultCode = jsonOBJ.getInt("result");
					switch (resultCode) {
					case 1:
						isHasBind = jsonOBJ.getBoolean("hasBind");
						break;
					case 2:
						activate_type = jsonOBJ.getInt("bindtype");
						activate_data = jsonOBJ.getString("regfield");
						GlobalVariable.userID = jsonOBJ.getString("userid");
						break;
					case 3:
						activate_type = jsonOBJ.getInt("bindtype");
						activate_data = jsonOBJ.getString("regfield");
						bindid = jsonOBJ.getInt("bindid");
						GlobalVariable.userID = jsonOBJ.getString("userid");
						break;
					default:
						break;
					}
					if (isHasBind) {
						String user_id = jsonOBJ.getString("userid");
						GlobalVariable.userID = user_id;
					}
				}
				// 帐号未绑定时读取人人用户资料
				if (!isHasBind) {
					// A Renren profile has no signature here, so autograph is always empty.
					autograph = "";
					int sex = jsonObject.getInt("sex");
					if (1 == sex) {
						sexType = 1;
					} else {
						sexType = 0;
					}
					realName = jsonObject.getString("name");
					String urlstr = jsonObject.getString("headurl");
					if (!TextUtils.isEmpty(urlstr)) {
						URL url = new URL(urlstr);
						InputStream input = url.openStream();
						// The avatar stream is decoded directly from the head URL; any IOException
						// is caught below and leaves userBitmap null.
						userBitmap = BitmapFactory.decodeStream(input);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loding_pDialog.dismiss();
			Intent intent;
			// Routes the same way as TencentTask, except that an unbound account reaches
			// WeiBoLoginActivity with isSina 3 and blank e-mail and company.
			switch (resultCode) {
			case 0:
				Toast.makeText(EhuiUserLoginActivity.this, "网络正忙,请稍候再试",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				if (isHasBind) {
					Utils.writeData(EhuiUserLoginActivity.this, "userid",
							GlobalVariable.userID);
					Utils.writeData(EhuiUserLoginActivity.this, "clientuuid",
							clientuuid);
					if (SystemSetting.loginIndex == 3) {
						SystemSetting.loginIndex = 2;
					}
					if (SystemSetting.loginIndex == 4) {
						SystemSetting.loginIndex = 1;
						intent = new Intent();
						intent.setClass(EhuiUserLoginActivity.this,
								MainActivity.class);
						startActivity(intent);
					}
					Utils.writeIntData(EhuiUserLoginActivity.this, "SYSTEM_TIME",
							Utils.time);
					storeUID();
					finish();
				} else {
					WeiBoLoginActivity.open_id = open_id;
					WeiBoLoginActivity.autograph = autograph;
					WeiBoLoginActivity.sexType = sexType;
					WeiBoLoginActivity.email_str = "";
					WeiBoLoginActivity.userBitmap = userBitmap;
					WeiBoLoginActivity.corporation_name = "";
					intent = new Intent();
					intent.putExtra("isSina", 3);
					intent.setClass(EhuiUserLoginActivity.this,
							WeiBoLoginActivity.class);
					startActivity(intent);
					finish();
				}
				break;
			case 2:
				if (activate_type == 0) {
					Toast.makeText(EhuiUserLoginActivity.this, "请验证邮箱",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(EhuiUserLoginActivity.this, "请验证手机号",
							Toast.LENGTH_SHORT).show();
				}
				intent = new Intent();
				intent.putExtra("activate_type", activate_type);
				intent.putExtra("activate_data", activate_data);
				intent.setClass(EhuiUserLoginActivity.this,
						WeiboUserConfigActivity.class);
				startActivity(intent);
				finish();
				break;
			case 3:
				if (activate_type == 0) {
					Toast.makeText(EhuiUserLoginActivity.this, "请验证邮箱",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(EhuiUserLoginActivity.this, "请验证手机号",
							Toast.LENGTH_SHORT).show();
				}
				intent = new Intent();
				intent.putExtra("activate_type", activate_type);
				intent.putExtra("activate_data", activate_data);
				intent.putExtra("type", 1002);
				intent.putExtra("bindid", bindid);
				intent.setClass(EhuiUserLoginActivity.this,
						WeiboUserConfigActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				Toast.makeText(EhuiUserLoginActivity.this, "网络正忙,请稍候再试",
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Asks the server to send a password-reset code to the account. On success it opens
	 * EhuiUserConfigActivity in reset mode.
	 */
	private class FindPassWordTask extends AsyncTask<Void, Void, Void> {
		private String regist_account;
		private boolean isEmail = false;
		private String responseResult = "";
		private int resultCode = -1;
		private ProgressDialog register_pDialog;

		public FindPassWordTask(String regist_account, boolean isEmail) {
			this.regist_account = regist_account;
			this.isEmail = isEmail;
		}

		@Override
		protected void onPreExecute() {
			register_pDialog = new ProgressDialog(EhuiUserLoginActivity.this);
			register_pDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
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
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			// The e-mail path calls sendValiEmail and the mobile path calls sendValiMobile. Both
			// send flagtype "findPWD" and the device MAC address from Utils.getLocalMacAddress.
			if (isEmail) {
				baseURL = Utils.getBaseURL() + "sendValiEmail";
				requestParams.add(new BasicNameValuePair("email",
						regist_account));
				requestParams.add(new BasicNameValuePair("flagtype", "findPWD"));
			} else {
				baseURL = Utils.getBaseURL() + "sendValiMobile";
				requestParams.add(new BasicNameValuePair("mobilenum",
						regist_account));
				requestParams.add(new BasicNameValuePair("flagtype", "findPWD"));
			}
			requestParams.add(new BasicNameValuePair("mac", Utils
					.getLocalMacAddress(getApplicationContext())));
			responseResult = Utils.getData(baseURL, requestParams);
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
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			register_pDialog.cancel();
			// Code 1 passes the account, its kind and type 2 to EhuiUserConfigActivity and closes
			// this screen. Code 2 means no such user. Everything else, including -1 from an empty
			// or malformed reply, shows the busy toast.
			switch (resultCode) {
			case 1:
				Toast.makeText(EhuiUserLoginActivity.this, "验证码发送成功",
						Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.putExtra("userInfo", regist_account);
				intent.putExtra("isEmail", isEmail);
				intent.putExtra("type", 2);
				intent.setClass(EhuiUserLoginActivity.this,
						EhuiUserConfigActivity.class);
				startActivity(intent);
				finish();
				break;
			case 2:
				Toast.makeText(EhuiUserLoginActivity.this, "该用户不存在",
						Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(EhuiUserLoginActivity.this, "网络正忙,请稍候再试",
						Toast.LENGTH_LONG).show();
				break;
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * QQ counterpart of the other bind checks, using the openid from SystemSetting.mOpenId. It
	 * shows progress through the inherited showProgress and dismissProgress instead of its own
	 * dialog.
	 */
	private class QQTask extends AsyncTask<Void, Void, Void> {
		private String qUid = "";
		private int resultCode = -1;
		private boolean isHasBind = false;
		private int activate_type = 0;// 0 表示邮箱 1表示手机号
		private String activate_data = "";// 邮箱或者手机号
		private int bindid = -1;
		private String realName = "";
		private Bitmap userIcon = null;

		public QQTask(String qUid) {
			this.qUid = qUid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each branch of onPostExecute calls dismissProgress, so the indicator shown here
			// always closes.
			showProgress();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String baseURL = Utils.getBaseURL() + "hasBindOpenApi";
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			requestParams.add(new BasicNameValuePair("bindid", qUid));
			requestParams.add(new BasicNameValuePair("bindfrom", "qq"));
			requestParams.add(new BasicNameValuePair("clientuuid", clientuuid));
			String response_result = Utils.getData(baseURL, requestParams);
			if (!TextUtils.isEmpty(response_result)) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response_result);
					resultCode = jsonObject.getInt("result");
					switch (resultCode) {
					case 1:
						isHasBind = jsonObject.getBoolean("hasBind");
						break;
					case 2:
						activate_type = jsonObject.getInt("bindtype");
						activate_data = jsonObject.getString("regfield");
						GlobalVariable.userID = jsonObject.getString("userid");
						break;
					case 3:
						activate_type = jsonObject.getInt("bindtype");
						activate_data = jsonObject.getString("regfield");
						bindid = jsonObject.getInt("bindid");
						GlobalVariable.userID = jsonObject.getString("userid");
						break;
					default:
						break;
					}
					if (isHasBind) {
						String user_id = jsonObject.getString("userid");
						GlobalVariable.userID = user_id;
					} else {
						// For an unbound account the nickname and avatar come from the QQ graph
						// API, using the token in SystemSetting.mAccessToken. Image errors are
						// caught locally so they cannot stop the task.
						String resp = reqUserInfo(SystemSetting.mAccessToken,
								"YOUR_QQ_APP_ID", qUid);
						if (!TextUtils.isEmpty(resp)) {
							jsonObject = new JSONObject(resp);
							realName = jsonObject.getString("nickname");
							String userIconURL = jsonObject
									.getString("figureurl_2");
							if (!TextUtils.isEmpty(userIconURL)) {
								try {
									URL url = new URL(userIconURL);
									InputStream input = url.openStream();
									try {
										userIcon = BitmapFactory
												.decodeStream(input);
									} finally {
										input.close();
									}
								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * Puts the token, app id and openid into the get_simple_userinfo query string without
		 * URL-encoding and runs a GET through ClientHttpRequest. An IOException gives null, which
		 * the caller's isEmpty check treats as no profile.
		 */
		private String reqUserInfo(String access_token, String appid,
				String openid) {
			String reqQQUserInfoURL = String
					.format("https://graph.qq.com/user/get_simple_userinfo?access_token=%s&oauth_consumer_key=%s&openid=%s",
							access_token, appid, openid);
			String resp = null;
			try {
				resp = ClientHttpRequest.openUrl(reqQQUserInfoURL, "GET", null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return resp;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Intent intent;
			// Code 1 when unbound passes the openid and avatar with isSina 2; autograph and
			// sexType are not assigned, so WeiBoLoginActivity keeps whatever those static fields
			// already hold. Codes 2 and 3 go to MainActivity after saving the user id when
			// bindtype is 0, and otherwise to WeiboUserConfigActivity.
			switch (resultCode) {
			case 0:
				dismissProgress();
				Toast.makeText(EhuiUserLoginActivity.this, "网络正忙,请稍候再试",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				if (isHasBind) {
					dismissProgress();
					Utils.writeData(EhuiUserLoginActivity.this, "userid",
							GlobalVariable.userID);
					Utils.writeData(EhuiUserLoginActivity.this, "clientuuid",
							clientuuid);
					if (SystemSetting.loginIndex == 3) {
						SystemSetting.loginIndex = 2;
					}
					if (SystemSetting.loginIndex == 4) {
						SystemSetting.loginIndex = 1;
						intent = new Intent();
						intent.setClass(EhuiUserLoginActivity.this,
								MainActivity.class);
						startActivity(intent);
					}
					Utils.writeIntData(EhuiUserLoginActivity.this, "SYSTEM_TIME",
							Utils.time);
					Utils.writeData(EhuiUserLoginActivity.this, "clientuuid",
							clientuuid);
					storeUID();
					finish();
				} else {
					WeiBoLoginActivity.open_id = qUid;
					WeiBoLoginActivity.email_str = "";
					WeiBoLoginActivity.userBitmap = userIcon;
					WeiBoLoginActivity.corporation_name = "";
					intent = new Intent();
					intent.putExtra("isSina", 2);
					intent.setClass(EhuiUserLoginActivity.this,
							WeiBoLoginActivity.class);
					startActivity(intent);
					finish();
				}
				break;
			case 2:
				dismissProgress();
				intent = new Intent();
				intent.putExtra("activate_type", activate_type);
				intent.putExtra("activate_data", activate_data);
				if (activate_type == 0) {
					Utils.writeData(EhuiUserLoginActivity.this, "userid",
							GlobalVariable.userID);
					intent.setClass(EhuiUserLoginActivity.this,
							MainActivity.class);
				} else {
					Toast.makeText(EhuiUserLoginActivity.this, "请验证手机号",
							Toast.LENGTH_SHORT).show();
					intent.setClass(EhuiUserLoginActivity.this,
							WeiboUserConfigActivity.class);
				}
				startActivity(intent);
				finish();
				break;
			case 3:
				dismissProgress();
				intent = new Intent();
				if (activate_type == 0) {
					Utils.writeData(EhuiUserLoginActivity.this, "userid",
							GlobalVariable.userID);
					intent.setClass(EhuiUserLoginActivity.this,
							MainActivity.class);
				} else {
					intent.setClass(EhuiUserLoginActivity.this,
							WeiboUserConfigActivity.class);
					Toast.makeText(EhuiUserLoginActivity.this, "请验证手机号",
							Toast.LENGTH_SHORT).show();
				}
				intent.putExtra("activate_type", activate_type);
				intent.putExtra("activate_data", activate_data);
				intent.putExtra("type", 1002);
				intent.putExtra("bindid", bindid);
				startActivity(intent);
				finish();
				break;
			default:
				dismissProgress();
				Toast.makeText(EhuiUserLoginActivity.this, "网络正忙,请稍候再试",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	@Override
	public void callbackMehthod() {
		if (receiver != null) {
			unregisterIntentReceivers();
			receiver = null;
		}
		qqTask = new QQTask(SystemSetting.mOpenId);
		qqTask.execute();
	}
}
