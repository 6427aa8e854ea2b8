package com.sellelia.ehui.activities;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.utils.EhuiHttpClient;
import com.sellelia.ehui.views.BadgeView;
import com.sellelia.ehui_education.R;

/**
 * 消息中心
 *
 */
public class Tab2Activity extends TabActivity implements View.OnClickListener{

	/**
	 * ivs, bgs, tabs, imgs_p and imgs are parallel arrays indexed by tab position 0 to 3.
	 */
	private ImageView[] ivs=new ImageView[4];
	private TabHost mth;
	/**
	 * Holds the most recently created instance; it is set in onCreate and never cleared here.
	 */
	public static Tab2Activity tab2 = null;
	
	private static int[] tabs={R.id.msg0,R.id.msg1,R.id.msg2,R.id.msg3};
	private static int[] imgs_p={R.drawable.at_icon_p,R.drawable.sandian_p,R.drawable.sixin_p,R.drawable.msg3_icon_p};
	private static int[] imgs={R.drawable.at_icon,R.drawable.sandian,R.drawable.sixin,R.drawable.msg3_icon};
	
	private BadgeView bv0,bv1,bv2,bv3;

	private ImageView[] bgs=new ImageView[4];
	int preClickID=0,curClickID=0;
	
	private BroadcastReceiver messageCountReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_activity);
		
		initViews();
		// initTab must run before setListeners, because setListeners uses mth.
		initTab();
		setListeners();
		initItemCount();
		// The receiver is created before it is registered; onDestroy unregisters this same
		// instance.
		messageCountReceiver = new MessageCountReceiver();
		registerCountReceiver();
		
		tab2 = this;
	}
	
	
	@Override
	protected void onDestroy() {
		unregisterCountReceiver();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		
		super.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}


	private void initViews(){
		ivs[0]=(ImageView) findViewById(R.id.msg0);
		ivs[1]=(ImageView) findViewById(R.id.msg1);
		ivs[2]=(ImageView) findViewById(R.id.msg2);
		ivs[3]=(ImageView) findViewById(R.id.msg3);
		// Tab 0 starts highlighted, matching setCurrentTab(0) in setListeners.
		ivs[0].setImageResource(imgs_p[0]);
		
		bgs[0]=(ImageView) findViewById(R.id.bg0);
		bgs[1]=(ImageView) findViewById(R.id.bg1);
		bgs[2]=(ImageView) findViewById(R.id.bg2);
		bgs[3]=(ImageView) findViewById(R.id.bg3);
		
		bgs[0].setVisibility(View.VISIBLE);
		
		preClickID=0;
	}

	
	/**
	 * The badge is created only once; later calls do nothing. initItemCount fills in the counts.
	 */
	public void setMsg0BadgeView(){
		if(bv0==null){
			bv0=new BadgeView(this,ivs[0]);
			bv0.setGravity(Gravity.CENTER);
			bv0.setTextSize(8);
			bv0.setBackgroundResource(R.drawable.message_count_bg);
		}

	}
	
	public void setMsg1BadgeView(){
		if(bv1==null){
			bv1=new BadgeView(this,ivs[1]);
			bv1.setGravity(Gravity.CENTER);
			bv1.setBackgroundResource(R.drawable.message_count_bg);
			bv1.setTextSize(8);
		}
	}
	public void setMsg2BadgeView(){
		if(bv2==null){
			bv2=new BadgeView(this,ivs[2]);
			bv2.setGravity(Gravity.CENTER);
			bv2.setBackgroundResource(R.drawable.message_count_bg);
			bv2.setTextSize(8);
		}
	}
	public void setMsg3BadgeView(){
		if(bv3==null){
			bv3=new BadgeView(this,ivs[3]);
			bv3.setGravity(Gravity.CENTER);
			bv3.setBackgroundResource(R.drawable.message_count_bg);
			bv3.setTextSize(8);
		}
	}
	
	public synchronized void initItemCount(){
		setMsg0BadgeView();
		setMsg1BadgeView();
		setMsg2BadgeView();
		setMsg3BadgeView();
		EhuiHttpClient client = EhuiHttpClient.getInstance();
		client.getUnreadCountByType(GlobalVariable.userID, 1, GlobalVariable.macLimit, new CountHandler(bv0));
		client.getUnreadCountByType(GlobalVariable.userID, 2, GlobalVariable.macLimit, new CountHandler(bv1));
		client.getUnreadCountPrivateMsg(GlobalVariable.userID, GlobalVariable.macLimit, new CountHandler(bv2));
		client.getUnreadCountByType(GlobalVariable.userID, 3, GlobalVariable.macLimit, new CountHandler(bv3));
	}

	/** 未读数显示在角标上，0 时角标隐藏 */
	class CountHandler extends JsonHttpResponseHandler {
		private BadgeView bv;

		CountHandler(BadgeView bv) {
			this.bv = bv;
		}

		@Override
		public void onSuccess(JSONObject response) {
			int count = response.optInt("count");
			bv.setText(count > 0 ? String.valueOf(count) : "");
		}
	}

	private void setListeners(){
		
		for(int i=0;i<4;i++){
			ivs[i].setOnClickListener(this);
		}
		mth.setCurrentTab(0);
		
	}

	private void initTab(){
		
		mth=this.getTabHost();
		
		// Tab tags and indicators "0" to "3" follow the same order as the index used with
		// setCurrentTab.
		mth.addTab(mth.newTabSpec("0").setIndicator("0")
				.setContent(new Intent(this,MsgTab0Acitvity.class)));
		mth.addTab(mth.newTabSpec("1").setIndicator("1")
				.setContent(new Intent(this,MsgTab1Acitvity.class)));
		mth.addTab(mth.newTabSpec("2").setIndicator("2")
				.setContent(new Intent(this,MsgTab2Acitvity.class)));
		mth.addTab(mth.newTabSpec("3").setIndicator("3")
				.setContent(new Intent(this,MsgTab3Acitvity.class)));
	}
	
	
	@Override
	public void onClick(View v) {
		
		int key = v.getId();
		// The clicked tab is highlighted and selected, and all others are reset. An id not in tabs
		// resets every tab without changing the current one.
		for(int i=0;i<4;i++){
			if(tabs[i]==key){
				ivs[i].setImageResource(imgs_p[i]);
				bgs[i].setVisibility(View.VISIBLE);
				mth.setCurrentTab(i);
			}else{
				ivs[i].setImageResource(imgs[i]);
				bgs[i].setVisibility(View.INVISIBLE);
			}
		}
		
	}
	
	private void registerCountReceiver(){
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ellatro.message_count_notification");	
		
		registerReceiver(messageCountReceiver, filter);	
	}
	
	private void unregisterCountReceiver(){
		unregisterReceiver(messageCountReceiver);
	}
	
	
	class MessageCountReceiver extends BroadcastReceiver{

		private static final String TAG = "CountReceiver";
		@Override
		public void onReceive(Context context, Intent intent) {
			
			Log.e(TAG,"onReceive()");
			String action = intent.getAction();

			if ("com.ellatro.message_count_notification".equals(action)) {
				// Called on the main thread, since receivers registered this way run there by
				// default.
				initItemCount();
			}
		}
		
	}
}
