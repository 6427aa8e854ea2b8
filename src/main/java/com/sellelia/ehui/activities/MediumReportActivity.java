/*
 * Shows a media report in a zoomable, JavaScript-enabled WebView, loading the address passed in
 * the mediaReporturl extra; with no address it shows a toast and closes at once.
 */
package com.sellelia.ehui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui_education.R;

public class MediumReportActivity extends BaseActivity{
	
    private WebView mWebView;
    private String baseUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.medium_report_activity);
        initUI();
        baseUrl = getIntent().getStringExtra("mediaReporturl");
    	// A missing extra and an empty one are treated alike: nothing loads and the activity
    	// finishes.
    	if(!TextUtils.isEmpty(baseUrl))
    	{
    		mWebView.loadUrl(baseUrl);
    	}
    	else
    	{
    		Toast.makeText(this, "暂无媒体报道", Toast.LENGTH_SHORT).show();
    		finish();
    	}
	}
	
	private void initUI()
	{
		TextView titleTextView = (TextView)findViewById(R.id.pub_topbar_title);
        mWebView = (WebView)findViewById(R.id.dianbo_webView);
		mWebView.getSettings().setBuiltInZoomControls(true);//设置支持缩放
        mWebView.getSettings().setJavaScriptEnabled(true);//设置是否启用JS
        // A wide viewport lets the page's own viewport settings decide the layout width instead of
        // the screen width.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBlockNetworkImage(false);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        titleTextView.setText("媒体报道");
	}
	
    public void backEvent(View v)
    {
    	finish();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
