/*
 * Runs a browser OAuth token login inside a WebView and hands the outcome back to the app by
 * broadcast. onCreate fills the authorize URL from intent extras and device details, and initUI
 * configures the WebView and loads that URL. MyWebViewClient watches each navigation: once a URL
 * starts with the callback plus "?", parseResult pulls the token and error fields out of it, and
 * returnResult broadcasts them and finishes. The page callbacks post messages to the Handler,
 * which shows the progress dialog on a non-zero what and dismisses it on 0.
 */
package com.sellelia.ehui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sellelia.ehui_education.R;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;

public class TencentActivity extends Activity {
	public static final String	TARGET			= "target";
	public static final String	SCOPE			= "scope";
	public static final String	CLIENT_ID		= "client_id";
	public static final String	CALLBACK		= "callback";
	public static final String	ACCESS_TOKEN	= "access_token";
	public static final String	EXPIRES_IN		= "expires_in";
	/**
	 * 腾讯表现层广播
	 */
	public static final String	AUTH_BROADCAST	= "com.tencent.auth.BROWSER";

	private String				mCallback		= "auth://tauth.qq.com/";
	private String				mGraphURL;
	private String				mAuthResult;
	private String				mAccessToken;
	private String				mExpiresIn;
	private String				mRet;
	private String				mErrorDes;

	public static final String	ERROR_RET		= "error";
	public static final String	ERROR_DES		= "error_description";

	private WebView				mWebView;
	private ProgressDialog		dialog;

	/**
	 * A what of 0 dismisses the dialog and clears the field, so the next non-zero message builds a
	 * fresh one. Any other value creates the dialog lazily and shows it only while the activity is
	 * not finishing; a failing show is swallowed.
	 */
	private Handler				handler	= new Handler() {

											@Override
											public void handleMessage(Message msg) {
												super.handleMessage(msg);
												switch (msg.what) {
													case 0:
														if (dialog != null && dialog.isShowing()) {
															dialog.dismiss();;
															dialog = null;
														}
														break;

													default:
														if (dialog == null) {
															dialog = new ProgressDialog(TencentActivity.this);
															dialog.setMessage("请求中,请稍候...");
														}
														if (!isFinishing() && !dialog.isShowing()) {
															try {
																dialog.show();
															} catch (Exception e) {

															}
														}
														break;
												}

											}

										};

	private String	authurl	= "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tencent_interface);

		// The seven %s slots are filled in order: client id, scope, redirect URI, IP, OS release,
		// model and SDK level. The current time in milliseconds is appended after '#' as a
		// fragment, so the URL differs on each launch.
		mGraphURL = "https://graph.qq.com/oauth2.0/authorize?response_type=token" +
				"&display=mobile&client_id=%s&scope=%s&redirect_uri=%s&status_userip=%s&status_os=%s&status_machine=%s&status_version=%s#" + System.currentTimeMillis();
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			String clientId = bundle.getString(CLIENT_ID);
			String scope = bundle.getString(SCOPE);
			String callback = bundle.getString(CALLBACK);
			// A missing or empty callback keeps the default. The same mCallback is both the
			// redirect_uri and the prefix that shouldOverrideUrlLoading and parseResult match, so
			// the two always agree.
			if (callback != null && !callback.equals("")) {
				mCallback = callback;
			}
			authurl = String.format(mGraphURL, Uri.encode(clientId), Uri.encode(scope), Uri.encode(mCallback), Uri.encode(getIp()),
					Uri.encode(getOS()), Uri.encode(getMachine()), Uri.encode(getVersion()));
			bundle.getString(TARGET);
		}
		initUI();
	}

	private void initUI() {
		mWebView = (WebView) findViewById(R.id.loadWeiBoHEML);
		((TextView) findViewById(R.id.pub_topbar_title)).setText("腾讯授权");
		mWebView.setInitialScale(100);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setWebViewClient(new MyWebViewClient());
		// 清除缓存
		mWebView.clearFormData();
		mWebView.clearCache(true);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		WebSettings s = mWebView.getSettings();
		s.setJavaScriptEnabled(true);
		s.setBuiltInZoomControls(true);
		s.setSavePassword(false);
		s.setSaveFormData(false);
		s.setCacheMode(WebSettings.LOAD_NO_CACHE);
		s.setNeedInitialFocus(false);
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.loadUrl(authurl);
		mWebView.setFocusable(true);
		mWebView.requestFocus();
	}

	private void parseResult(String url) {
		mAuthResult = url;
		// With "cb?#access_token=abc&expires_in=60", parsing starts after the '#'; a URL of the
		// form "cb?error=x" is parsed from after the first '?' instead.
		if (url.startsWith(mCallback + "?#")) {
			url = url.substring(url.indexOf('#') + 1);
		} else {
			url = url.substring(url.indexOf('?') + 1);
		}

		String[] arr = url.split("&");
		HashMap<String, String> map = new HashMap<String, String>();
		for (String s : arr) {
			// The limit of 2 keeps any '=' inside a value, and a pair without '=' maps to "". With
			// duplicate keys the last one wins, and a key that is absent leaves its field null.
			String[] data = s.split("=", 2);
			map.put(data[0], data.length > 1 ? data[1] : "");
		}
		mAccessToken = map.get(ACCESS_TOKEN);
		mExpiresIn = map.get(EXPIRES_IN);
		mRet = map.get(ERROR_RET);
		mErrorDes = map.get(ERROR_DES);
	}

	private void returnResult() {
		sendBroadcastResult();
		finish();
	}

	/**
	 * 广播最终结果，即提交给Activity层处理
	 */
	private void sendBroadcastResult() {
		Intent intent = new Intent(AUTH_BROADCAST);
		// Setting the package limits delivery to receivers in this app.
		intent.setPackage(getPackageName());
		intent.putExtra("raw", mAuthResult);
		intent.putExtra("access_token", mAccessToken);
		intent.putExtra("expires_in", mExpiresIn);
		intent.putExtra("error", mRet);
		intent.putExtra("error_description", mErrorDes);
		sendBroadcast(intent);
	}


	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			boolean ret = true;
			// Returning true consumes the redirect: the fields are parsed, the dialog is
			// dismissed, the result is broadcast and the activity finishes. Any other URL shows
			// the dialog and returns false, so the WebView loads it itself.
			if (url.startsWith(mCallback + "?")) {
				parseResult(url);
				handler.sendEmptyMessage(0);
				returnResult();
			} else {
				handler.sendEmptyMessage(1);
				ret = false;
			}
			return ret;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			handler.sendEmptyMessage(0);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			handler.sendEmptyMessage(0);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// 证书无效时中止加载
			handler.cancel();
		}

	}

	/**
	 * Returns the first non-loopback address found, walking the interfaces in enumeration order;
	 * it may be IPv4 or IPv6. It returns "" when nothing qualifies or a SocketException is thrown.
	 */
	private String getIp() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {

		}
		return "";
	}

	private String getOS() {
		return android.os.Build.VERSION.RELEASE;
	}

	private String getMachine() {
		return android.os.Build.MODEL;
	}

	private String getVersion() {
		// Build.VERSION.SDK is the API level as a string.
		return android.os.Build.VERSION.SDK;
	}

	/***
	 * 返回
	 */
	public void backEvent(View view) {
		this.finish();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps a dialog that is still showing from outliving the activity's
		// window.
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
	}

}
