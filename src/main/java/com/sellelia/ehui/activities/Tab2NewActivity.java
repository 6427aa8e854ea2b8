/*
 * Shows two embedded activities in a tab host, a dynamic feed and private letters, and lets two
 * header text views switch between them. Tapping a header selects its tab and swaps both headers'
 * background images so the chosen one looks pressed.
 */
package com.sellelia.ehui.activities;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.sellelia.ehui_education.R;

public class Tab2NewActivity extends TabActivity implements View.OnClickListener{
	
	private TextView dongtai_tv,sixin_tv;
	private TabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tab0_new);
		this.initView();
	}
	
	/**
	 * 初始化VIEW
	 */
	private void initView() {
		dongtai_tv = (TextView)findViewById(R.id.dongtai_tv);
		dongtai_tv.setOnClickListener(this);
		sixin_tv = (TextView)findViewById(R.id.sixin_tv);
		sixin_tv.setOnClickListener(this);
		
		mTabHost = (TabHost)findViewById(android.R.id.tabhost);
		mTabHost = getTabHost();
		mTabHost.setCurrentTab(0);
		// The first header starts with the pressed image to match tab 0 being shown.
		dongtai_tv.setBackgroundResource(R.drawable.img_top_left_down);
		// Tabs are added in order, so index 0 is the dynamic activity and index 1 is private
		// letters, matching the indices used in onClick.
		mTabHost.addTab(mTabHost.newTabSpec("0").setIndicator(getString(R.string.dynamic)).setContent(
				new Intent(this,DynamicActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("1").setIndicator(getString(R.string.sixin)).setContent(
				new Intent(this,PrivateLetterActivity.class)));
	}


	@Override
	public void onClick(View v) {
		// Each case sets the tab and both backgrounds; clicks from any other view fall to default
		// and change nothing.
		switch (v.getId()) {
		case R.id.dongtai_tv:
			mTabHost.setCurrentTab(0);
			dongtai_tv.setBackgroundResource(R.drawable.img_top_left_down);
			sixin_tv.setBackgroundResource(R.drawable.img_top_right);
			break;
		case R.id.sixin_tv:
			mTabHost.setCurrentTab(1);
			sixin_tv.setBackgroundResource(R.drawable.img_top_right_down);
			dongtai_tv.setBackgroundResource(R.drawable.img_top_left);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
