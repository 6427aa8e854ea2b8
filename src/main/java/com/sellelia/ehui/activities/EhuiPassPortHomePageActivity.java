/*
 * Login landing screen that offers Sina Weibo and QQ third-party sign-in, plus buttons for
 * registration, password login and browsing. On the Weibo path, weiboLoginEvent starts SSO,
 * AuthDialogListener.onComplete stores the token and uid, and SinaWeiBoTask asks the server's
 * hasBindOpenApi whether that id is bound. On the QQ path, QQLoginEvent registers a broadcast
 * receiver and calls auth, and callbackMehthod then runs QQTask with SystemSetting.mOpenId. Both
 * tasks branch on the server's "result" code in onPostExecute. A bound account saves its ids and
 * opens MainActivity, while an unbound one passes profile data to WeiBoLoginActivity through its
 * static fields. onDestroy cancels whichever task is still pending.
 */
package com.sellelia.ehui.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sellelia.ehui.beans.AccessTokenKeeper;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.QQCallback;
import com.sellelia.ehui.beans.SinaUserAPI;
import com.sellelia.ehui.beans.SystemSetting;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui_education.R;
import com.tencent.tauth.http.ClientHttpRequest;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EhuiPassPortHomePageActivity extends BaseActivity implements QQCallback {

	/**
	 * onComplete cancels any earlier Weibo lookup before starting a new one, and onDestroy cancels
	 * and clears it, so at most one is live.
	 */
	private SinaWeiBoTask sinaWeiBoTask = null;
	/**
	 * Replaced on each QQ callback without cancelling the previous task; only onDestroy cancels
	 * it.
	 */
	private QQTask qqTask = null;
	/**
	 * Set to the most recently created instance in onCreate; nothing in this class clears it.
	 */
	public static EhuiPassPortHomePageActivity homepageActivity;

	private LinearLayout browingLayout = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.passport_homepage_interface);
		homepageActivity = this;
		// Defaults to true when the launching intent has no such extra, so the browse entry is
		// shown unless a caller passes false.
		isFirstInsertLoginPage = this.getIntent().getBooleanExtra("isFirstInsertLoginPage", true);
		browingLayout = (LinearLayout) this.findViewById(R.id.browingLayout);
		if (isFirstInsertLoginPage) {
			browingLayout.setVisibility(View.VISIBLE);
		} else {
			browingLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Click handler. When network_Identification returns 0 only a toast is shown. Otherwise it
	 * builds the Weibo client and SSO handler and hands the handler to Utils.bindSinaSSO with an
	 * AuthDialogListener, whose callbacks carry the flow on.
	 */
	public void weiboLoginEvent(View view) {
		int network = Utils.network_Identification(this);
		if (network == 0) {
			Toast.makeText(EhuiPassPortHomePageActivity.this, "当前没有网络,请检查网络再试", Toast.LENGTH_SHORT).show();
		} else {
			mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://app.example/weibo/callback.jsp");
			
			mSsoHandler = new SsoHandler(EhuiPassPortHomePageActivity.this, mWeibo);
			String involved = "com.weibo.sdk.android.sso.SsoHandler";
			// A failed class lookup is only printed; the SSO binding below runs either way.
			try {
				Class.forName(involved);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			Utils.bindSinaSSO(mSsoHandler, new AuthDialogListener());
		}
	}
	
	/**
	 * A receiver left from an earlier tap is unregistered before a new one is registered, so
	 * repeated taps keep at most one registration. Registration happens before the network check,
	 * so the receiver stays registered even when offline, until callbackMehthod or QQTask removes
	 * it.
	 */
	public void QQLoginEvent(View view) {
		if (receiver != null) {
			unregisterIntentReceivers();
			receiver = null;
        }
		registerIntentReceivers();
		int netType = Utils.network_Identification(this);
		if (netType == 0) {
			Toast.makeText(EhuiPassPortHomePageActivity.this, "当前没有网络,请检查网络再试", Toast.LENGTH_SHORT).show();
		} else {
			auth("YOUR_QQ_APP_ID", "_self");
		}
	}
	
	/**
	 * AuthReceiver gets this activity as its callback target and listens only for the
	 * com.tencent.auth.BROWSER action.
	 */
	private void registerIntentReceivers() {
        receiver = new AuthReceiver(this);
        IntentFilter indFilter = new IntentFilter();
        indFilter.addAction("com.tencent.auth.BROWSER");
        registerReceiver(receiver, indFilter);
    }
	
	public void registerEvent(View view) {
		Intent intent = new Intent();
		intent.setClass(EhuiPassPortHomePageActivity.this, EhuiUserRegisterActivity.class);
		this.startActivity(intent);
	}
	
	/**
	 * With FLAG_ACTIVITY_CLEAR_TOP, an existing UserLoginActivity in the task is brought forward
	 * and the activities above it are dropped, instead of a second copy being stacked.
	 */
	public void loginEvent(View view) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(EhuiPassPortHomePageActivity.this, UserLoginActivity.class);
		this.startActivity(intent);
	}
	
	public void browsingEvent(View view) {
		Intent intent = new Intent();
		intent.setClass(EhuiPassPortHomePageActivity.this, BrowsingActivity.class);
		this.startActivity(intent);
	}
	
	private void storeUID() {
		Utils.writeData(EhuiPassPortHomePageActivity.this, "userid",GlobalVariable.userID);
	}
	
	/**
	 * Runs on the UI thread after QQTask gets result 2 or 3, where doInBackground has already set
	 * GlobalVariable.userID from the server. It hides progress, saves userid, clientuuid and
	 * Utils.time under SYSTEM_TIME, opens MainActivity and finishes this screen.
	 */
	private void gotoMainPage() {
		dismissProgress();
		Utils.writeData(EhuiPassPortHomePageActivity.this, "userid",GlobalVariable.userID);
		Utils.writeData(EhuiPassPortHomePageActivity.this, "clientuuid", clientuuid);
		Intent intent = new Intent();
		intent.setClass(EhuiPassPortHomePageActivity.this, MainActivity.class);
		this.startActivity(intent);
		Utils.writeIntData(this, "SYSTEM_TIME", Utils.time);
		Utils.writeData(this, "clientuuid", clientuuid);
		storeUID();
		this.finish();
	}
	
	/**
	 * cancel(true) also interrupts the worker thread, for example during its one-second sleep. A
	 * cancelled AsyncTask calls onCancelled rather than onPostExecute, so no navigation happens
	 * once this screen is destroyed.
	 */
	@Override
	protected void onDestroy() {
		if (sinaWeiBoTask != null) {
			sinaWeiBoTask.cancel(true);
			sinaWeiBoTask = null;
		}
		if (qqTask != null) {
			qqTask.cancel(true);
			qqTask = null;
		}
		super.onDestroy();
	}
	
	/**
	 * QQCallback hook. It reads SystemSetting.mOpenId at call time, so that value must be set
	 * before this runs. The receiver is removed first, so a later broadcast finds it gone.
	 */
	@Override
	public void callbackMehthod() {
		if (receiver != null) {
			unregisterIntentReceivers();
			receiver = null;
		}
		qqTask = null;
		qqTask = new QQTask(SystemSetting.mOpenId);
		qqTask.execute();
	}
	
	/**
	 * Unregistering an unregistered receiver throws, and each caller in this class checks receiver
	 * for null before calling this.
	 */
	private void unregisterIntentReceivers() {
        unregisterReceiver(receiver);
    }
	
	/**
	 * resultCode starts at -1, meaning no parsed reply, and that value falls to the default branch
	 * in onPostExecute.
	 */
	private class QQTask extends AsyncTask<Void, Void, Void> {

		private String qUid = "";
		private int resultCode = -1;
		private boolean isHasBind = false;
		private int activate_type = 0;
		private String activate_data = "";
		private int bindid = -1;
		private String realName = "";
		private Bitmap userIcon = null;

		public QQTask(String qUid) {
			this.qUid = qUid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		/**
		 * Sends bindid, bindfrom=qq and clientuuid to hasBindOpenApi. Result 1 carries hasBind,
		 * while results 2 and 3 carry bindtype, regfield and a userid that is written to
		 * GlobalVariable.userID here on the worker thread. An empty response skips everything,
		 * including the sleep, and leaves resultCode at -1.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			String baseURL = Utils.getBaseURL() + "hasBindOpenApi";
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("bindid", qUid));
			paramsList.add(new BasicNameValuePair("bindfrom","qq"));
			paramsList.add(new BasicNameValuePair("clientuuid",clientuuid));
			String response_result = Utils.getData(baseURL, paramsList);
			if (!TextUtils.isEmpty(response_result)) {
				try {
					JSONObject jsonObject = new JSONObject(response_result);
					resultCode = jsonObject.getInt("result");
					switch (resultCode) {
						case 0:
							break;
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
					// isHasBind can become true only for result 1. For every other code, including
					// 0 and unknown ones, the QQ profile is still fetched.
					if (isHasBind) {
						String user_id = jsonObject.getString("userid");
						GlobalVariable.userID = user_id;
						Utils.updateIOSToken();
					} else {
						// Nickname and figureurl_2 come from the QQ user-info endpoint, using
						// SystemSetting.mAccessToken. A missing key throws JSONException, caught
						// below, which leaves realName or userIcon at its default.
						String resp = reqUserInfo(SystemSetting.mAccessToken, "YOUR_QQ_APP_ID", qUid);
						if (!TextUtils.isEmpty(resp)) {
							JSONObject jsonObject2 = new JSONObject(resp);
							 realName = jsonObject2.getString("nickname");
							 String userIconURL = jsonObject2.getString("figureurl_2");
							 if (!TextUtils.isEmpty(userIconURL)) {
									URL url;
									try {
										url = new URL(userIconURL);
										InputStream input = url.openStream();
										try {
											// decodeStream returns null for data it cannot decode,
											// which leaves userIcon null. The finally block closes
											// the stream either way.
											userIcon = BitmapFactory.decodeStream(input);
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
					// If parsing fails after resultCode was read, that code is kept and
					// onPostExecute still branches on it.
					e.printStackTrace();
				}
				try {
					// This one-second pause runs only when the server returned a non-empty
					// response.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		/**
		 * Returns the raw response body, or null on IOException. The values are inserted with
		 * String.format as given, with no URL encoding.
		 */
		private String reqUserInfo(String access_token, String appid, String openid) {
	        String reqQQUserInfoURL = String.format("https://graph.qq.com/user/get_simple_userinfo?access_token=%s&oauth_consumer_key=%s&openid=%s", access_token, appid, openid);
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
			// Result 0 and unknown codes, including -1, only hide progress and toast. Result 1
			// either logs in as a bound user or sends the openid, nickname and avatar to
			// WeiBoLoginActivity with isSina=2. Results 2 and 3 both go to gotoMainPage.
			switch (resultCode) {
				case 0:
					dismissProgress();
					Toast.makeText(EhuiPassPortHomePageActivity.this,"网络正忙,请稍候再试", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					if (isHasBind) {
						dismissProgress();
						Utils.writeData(EhuiPassPortHomePageActivity.this, "userid", GlobalVariable.userID);
						Utils.writeData(EhuiPassPortHomePageActivity.this, "clientuuid", clientuuid);
						Intent intent = new Intent();
						intent.setClass(EhuiPassPortHomePageActivity.this,MainActivity.class);
						startActivity(intent);
						Utils.writeIntData(EhuiPassPortHomePageActivity.this, "SYSTEM_TIME", Utils.time);
						Utils.writeData(EhuiPassPortHomePageActivity.this, "clientuuid", clientuuid);
						storeUID();
						finish();
					} else {
						// These values travel as static fields rather than intent extras. Email
						// and corporation are reset to empty strings on each use.
						WeiBoLoginActivity.open_id = qUid;
						WeiBoLoginActivity.email_str = "";
						WeiBoLoginActivity.weiboname = realName;
						WeiBoLoginActivity.userBitmap = userIcon;
						WeiBoLoginActivity.corporation_name = "";
						Intent intent = new Intent();
						intent.putExtra("isSina", 2);
						intent.setClass(EhuiPassPortHomePageActivity.this,WeiBoLoginActivity.class);
						EhuiPassPortHomePageActivity.this.startActivity(intent);
						EhuiPassPortHomePageActivity.this.finish();
					}
					break;
				case 2:
					gotoMainPage();
					break;
				case 3:
					gotoMainPage();
					break;
				default:
					dismissProgress();
					Toast.makeText(EhuiPassPortHomePageActivity.this,"网络正忙,请稍候再试", Toast.LENGTH_SHORT).show();
				break;
			}
			// Receiver cleanup runs after every branch, whatever the result code.
			if (receiver != null) {
				unregisterIntentReceivers();
				receiver = null;
			}
		}
	}
	
	/**
	 * Reads sina_uid and accessToken, which onComplete sets before starting this task.
	 */
	private class SinaWeiBoTask extends AsyncTask<Void, Void, Void> {
		private String userInfoJson;
		private int resultCode = -1;
		private boolean isHasBind = false;
		private int activate_type = 0;
		private String activate_data = "";
		String open_id, autograph, realName;
		int sexType = 0;
		Bitmap userBitmap;
		
		@Override
		protected void onPreExecute() {
			showProgress();
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				String baseURL = Utils.getBaseURL() + "hasBindOpenApi";
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList.add(new BasicNameValuePair("bindid", sina_uid));
				paramsList.add(new BasicNameValuePair("bindfrom","weibo"));
				paramsList.add(new BasicNameValuePair("clientuuid",clientuuid));
				String response_result = Utils.getData(baseURL, paramsList);
				// Unlike QQTask, an empty server reply does not stop the work. isHasBind stays
				// false, so the Weibo profile is still fetched, while resultCode stays -1 and the
				// screen ends on the default toast.
				if (!TextUtils.isEmpty(response_result)) {
					JSONObject jsonOBJ = new JSONObject(response_result);
					resultCode = jsonOBJ.getInt("result");
					switch (resultCode) {
						case 0:
							break;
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
							@SuppressWarnings("unused")
							int bindid = jsonOBJ.getInt("bindid");
							break;
						default:
							break;
					}
					if (isHasBind) {
						String user_id = jsonOBJ.getString("userid");
						GlobalVariable.userID = user_id;
						// Within this class, this bound-login path is the only place that sets
						// isBindSina.
						SystemSetting.isBindSina = true;
						Utils.updateIOSToken();
					}
				}
				if (!isHasBind) {
					SinaUserAPI userAPI = new SinaUserAPI(accessToken);
					userInfoJson =userAPI.show(sina_uid);
					if (!TextUtils.isEmpty(userInfoJson)) {
						JSONObject jsonObject = new JSONObject(userInfoJson);
						open_id = jsonObject.getString("idstr");
						autograph = jsonObject.getString("description");
						String sexString = jsonObject.getString("gender");
						// Only gender "f" maps to 0; any other value, for example "m", becomes 1.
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
								input.close();
							}
						}
					}
				}
			} catch (JSONException e) {
				// One catch covers the whole body, so a failure partway skips the fields after it.
				// For example, a missing "name" key leaves realName and userBitmap null.
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
				// Unlike QQTask, the sleep runs on every path here, even after an exception or an
				// empty reply.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Progress is hidden before the switch, so none of the branches dismiss it themselves.
			dismissProgress();
			switch (resultCode) {
				case 0:
					Toast.makeText(EhuiPassPortHomePageActivity.this,"网络正忙,请稍候再试", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					if (isHasBind) {
						Utils.writeData(EhuiPassPortHomePageActivity.this, "userid", GlobalVariable.userID);
						Utils.writeData(EhuiPassPortHomePageActivity.this, "clientuuid", clientuuid);
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(EhuiPassPortHomePageActivity.this,MainActivity.class);
						startActivity(intent);
						Utils.writeIntData(EhuiPassPortHomePageActivity.this, "SYSTEM_TIME", Utils.time);
						storeUID();
						finish();
					} else {
						WeiBoLoginActivity.open_id = open_id;
						WeiBoLoginActivity.autograph = autograph;
						WeiBoLoginActivity.weiboname = realName;
						WeiBoLoginActivity.sexType = sexType;
						WeiBoLoginActivity.email_str = "";
						WeiBoLoginActivity.userBitmap = userBitmap;
						WeiBoLoginActivity.corporation_name = "";
						Intent intent = new Intent();
						intent.putExtra("isSina", 1);
						intent.setClass(EhuiPassPortHomePageActivity.this,WeiBoLoginActivity.class);
						EhuiPassPortHomePageActivity.this.startActivity(intent);
						EhuiPassPortHomePageActivity.this.finish();
					}
					break;
				case 2:
					// bindtype 0 shows the verify-email toast and opens MainActivity without
					// CLEAR_TOP and without saving clientuuid or SYSTEM_TIME. Other types take the
					// full bound-login path. Both branches finish this screen.
					if (activate_type == 0) {
						Toast.makeText(EhuiPassPortHomePageActivity.this,"请验证邮箱", Toast.LENGTH_SHORT).show();
						Utils.writeData(EhuiPassPortHomePageActivity.this, "userid", GlobalVariable.userID);
						Intent intent = new Intent();
						intent.setClass(EhuiPassPortHomePageActivity.this,MainActivity.class);
						startActivity(intent);
					} else {
						Utils.writeData(EhuiPassPortHomePageActivity.this, "userid", GlobalVariable.userID);
						Utils.writeData(EhuiPassPortHomePageActivity.this, "clientuuid", clientuuid);
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(EhuiPassPortHomePageActivity.this,MainActivity.class);
						startActivity(intent);
						Utils.writeIntData(EhuiPassPortHomePageActivity.this,"SYSTEM_TIME", Utils.time);
						storeUID();
						finish();
					}
					finish();
					break;
				case 3:
					// Result 3 only reports that the registration field is taken, as an email for
					// bindtype 0 and a phone number otherwise. The user stays on this screen.
					if (activate_type == 0) {
						Toast.makeText(EhuiPassPortHomePageActivity.this,"此邮箱已占用", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(EhuiPassPortHomePageActivity.this,"此手机号已占用", Toast.LENGTH_SHORT).show();
					}
				break;
				default:
					Toast.makeText(EhuiPassPortHomePageActivity.this,"网络正忙,请稍候再试", Toast.LENGTH_SHORT).show();
				break;
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Set from the launching intent in onCreate, which replaces this initial true.
	 */
	private boolean isFirstInsertLoginPage = true;
	/**
	 * 微博认证授权回调类。授权成功后保存 access_token 与 uid，并查询绑定状态。
	 */
	private class AuthDialogListener implements WeiboAuthListener {

		/**
		 * Each callback posts its toast through runOnUiThread, so it works whichever thread the
		 * SDK calls it on.
		 */
		@Override
		public void onCancel() {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(EhuiPassPortHomePageActivity.this,"取消授权", Toast.LENGTH_LONG).show();
				}
			});
		}

		/**
		 * uid, access_token and expires_in are read from the SDK bundle. If the token is not
		 * session-valid, nothing happens: no toast and no task. sina_uid and accessToken are
		 * written before the UI runnable starts SinaWeiBoTask, which reads them.
		 */
		@Override
		public void onComplete(Bundle values) {
			sina_uid = values.getString("uid");
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			accessToken = new Oauth2AccessToken(token, expires_in);
			if (accessToken.isSessionValid()) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The token is saved, and the uid stored under SINAUID, even when the uid
						// turns out empty in the check just below.
						AccessTokenKeeper.keepAccessToken(EhuiPassPortHomePageActivity.this, accessToken);
						Utils.writeData(EhuiPassPortHomePageActivity.this,"SINAUID", sina_uid);
						api = new StatusesAPI(accessToken);
						if (!TextUtils.isEmpty(sina_uid)) {
							// Cancelling the earlier lookup stops its onPostExecute, so only the
							// latest authorization can navigate.
							if (sinaWeiBoTask != null) {
								sinaWeiBoTask.cancel(true);
							}
							sinaWeiBoTask = null;
							sinaWeiBoTask = new SinaWeiBoTask();
							sinaWeiBoTask.execute();
						} else {
							Toast.makeText(EhuiPassPortHomePageActivity.this,"用户信息获取失败,请稍后再试", Toast.LENGTH_SHORT).show();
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
					Toast.makeText(EhuiPassPortHomePageActivity.this,"授权失败", Toast.LENGTH_LONG).show();
				}
			});
		}

		@Override
		public void onWeiboException(WeiboException arg0) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(EhuiPassPortHomePageActivity.this,"授权异常", Toast.LENGTH_LONG).show();
				}
			});
		}
	}
}
