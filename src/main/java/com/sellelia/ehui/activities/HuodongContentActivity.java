/*
 * Shows an event description passed as HTML in the "content" extra inside a WebView, under a fixed
 * title.
 */
package com.sellelia.ehui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sellelia.ehui_education.R;

public class HuodongContentActivity extends Activity {

	private WebView content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.huodong_content_activity);
		((TextView) this.findViewById(R.id.pub_topbar_title)).setText("活动介绍");
		content = (WebView) this.findViewById(R.id.huodong_content_wv);
		String contentHtml = this.getIntent().getStringExtra("content");
		// The extra is rendered as HTML text in UTF-8 instead of being loaded from a URL.
		content.loadDataWithBaseURL(null, contentHtml, "text/html", "utf-8",null);
 
	}

	/**
	 * Finishes the screen; the View parameter matches the signature an XML onClick handler
	 * requires.
	 */
	public void backEvent(View view) {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
