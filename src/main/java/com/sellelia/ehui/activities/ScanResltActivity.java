/*
 * Shows the text of a scanned QR code in bold under a title from resources. The text comes from
 * the "content" intent extra, and links are detected only for short text.
 */
package com.sellelia.ehui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.sellelia.ehui_education.R;

/**
 * 二维码扫描结果
 *
 */
public class ScanResltActivity extends Activity {
	private TextView pub_topbar_title;
	private TextView content_result_tv;

	private String content=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanresult_layout);
		initView();

		content = getIntent().getStringExtra("content");
		// Linkify.ALL runs only for 5 to 13 characters inclusive. For example, an 11-character
		// phone number becomes a link, while a 40-character URL stays plain text.
		if(!TextUtils.isEmpty(content)&& content.length()>=5&&content.length()<=13){
			content_result_tv.setAutoLinkMask(Linkify.ALL);
		}
		content_result_tv.setText(content);
	}
	
	private void initView(){
		pub_topbar_title = (TextView) findViewById(R.id.pub_topbar_title);
		pub_topbar_title.setText(getResources().getString(R.string.scan_result));
		content_result_tv = (TextView)findViewById(R.id.content_result_tv);
		content_result_tv.getPaint().setFakeBoldText(true);
	}

	
	/**
	 * 返回按钮响应
	 * 
	 * @param view
	 */
	public void backEvent(View view) {
		finish();
	}
}
