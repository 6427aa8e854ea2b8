/*
 * Shows the about screen and sets its title in the shared top bar; backEvent closes it.
 */
package com.sellelia.ehui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sellelia.ehui_education.R;

public class AboutAcitvity extends Activity  {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_interface);
		
		// initUI must follow setContentView, since findViewById only searches the layout set
		// there.
		initUI();
		
	}

	private void initUI() {
		TextView textView = (TextView)findViewById(R.id.pub_topbar_title);
		textView.setText("关于");
	}

	/**
	 * 返回 
	 */
	public void backEvent(View view)
	{
		 this.finish();
	}

	


	
}
