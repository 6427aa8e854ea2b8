/*
 * Shows the activity details screen: once its layout is set, it writes the title into the shared
 * top bar and keeps the list view found by id in activity_ListView.
 */
package com.sellelia.ehui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelia.ehui_education.R;

/**
 * 活动详情
 */
public class ActivityDetailsActivity extends Activity {
	
	private ListView activity_ListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details_interface);
		
		initUI();
	}

	private void initUI() {
		TextView textView = (TextView)findViewById(R.id.pub_topbar_title);
		textView.setText("活动详情");
		activity_ListView = (ListView)findViewById(R.id.activity_listview);
	}

}
