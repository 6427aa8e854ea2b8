/*
 * Loads the page named by the "winningInfourl" intent extra into a WebView under a fixed top-bar
 * title, or shows a toast and finishes when the extra is empty.
 */
package com.sellelia.ehui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui_education.R;

public class LuckyActivity extends BaseActivity {
	
	private String URL;
	private WebView mWebView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medium_report_activity);
		// initUI must run before the extra is read so mWebView exists and its settings apply
		// before loadUrl.
		initUI();
		
		URL = getIntent().getStringExtra("winningInfourl");
		if (!TextUtils.isEmpty(URL)) {
			mWebView.loadUrl(URL);
		} else {
			Toast.makeText(this, "暂无中奖信息", Toast.LENGTH_SHORT).show();
			finish();
		}

	}
	

	
	private void initUI() {
		TextView titleTextView = (TextView) findViewById(R.id.pub_topbar_title);
		mWebView = (WebView) findViewById(R.id.dianbo_webView);
		mWebView.getSettings().setBuiltInZoomControls(true);
		// JavaScript is enabled and may open windows on its own, as set a few lines below.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setBlockNetworkImage(false);

		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		titleTextView.setText("中奖信息");
	}

	/**
	 * Has the public, single-View form Android requires for a handler named in a layout's onClick
	 * attribute; it only finishes the activity.
	 */
	public void backEvent(View view) {
		finish();
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
}
