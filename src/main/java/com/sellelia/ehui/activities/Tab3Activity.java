/*
 * Shows the signed-in user's own profile screen: name, position, company, avatar, contact details,
 * signature, label chips, contact and activity counts, and up to eight recent visitors. Profile
 * values live in static GlobalVariable fields. addData copies them into the views, and MyThread
 * refreshes them off the UI thread by calling questUserInfo and then recentVist. Each of those
 * posts a result message to handler, which dismisses the progress, re-renders the profile and
 * rebuilds the visitor row. When the device is offline at creation, LoadLocalFile reads a cached
 * response file and feeds its result code into the same toastUserInfo path.
 */
package com.sellelia.ehui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.beans.Constant;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.OtherUser;
import com.sellelia.ehui.beans.SystemSetting;
import com.sellelia.ehui.services.NewsPushService;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.WebImageView;
import com.sellelia.ehui_education.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tab3Activity extends BaseActivity {
	
	public static final String TAG = "Tab3Activity";
	/**
	 * Static reference to the latest created instance, assigned in onCreate so other code can
	 * reach this screen.
	 */
	public static Tab3Activity tab3Activity = null;
	private LoadLocalFile mLoadLocalFile;
	
	/**
	 * Set to true only after a successful user-info result in toastUserInfo; from then on onResume
	 * stops starting MyThread, while the refresh menu item still can.
	 */
	private boolean isLoading = false;
	
	/**性别图标*/
	private ImageView my_Sex_icon;
	/**真实姓名*/
	private TextView my_Real_Name;
	/**职位信息*/
	private TextView my_Position;
	/**公司信息*/
	private TextView my_Corporation;
	/**个性签名*/
	private TextView my_autograph;
	/**头像*/
	private WebImageView my_Custom_Image;
	/**手机号*/
	private TextView my_Mobile_number;
	/**电子邮箱*/
	private TextView my_Email;
	/**标签*/
	private LinearLayout labelLayout;
	/**最近来访*/
	private LinearLayout visitorsLayout;
	/**联系人个数*/
	private TextView contacts_count;
	/**参展个数*/
	private TextView activitys_count;
	private LinearLayout ll_renshengjianjie;//个人简介LinearLayout
	private View myView;//分割线
	/**有新朋友*/
	public static boolean isHaveFans = false;
	
	/**
	 * Backing list for the visitor avatars; onDestroy sets it to null, and handler then ignores
	 * visitor messages.
	 */
	private ArrayList<OtherUser> userImageList = new ArrayList<OtherUser>();
	private DeleteData deleteData = null;
	
	/**
	 * What codes that let handler tell the two worker results apart.
	 */
	private final int MSG_USERINFO = 0x08;
	private final int MSG_RecentVisitors = 0x09;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_ehui_activity);
		tab3Activity = this;
		initUI();
		// A result of 0 from this helper is treated everywhere in this class as having no network.
		int isNetWork = Utils.network_Identification(this);
		if (isNetWork == 0) {
			Toast.makeText(this, "当前无网络信号",Toast.LENGTH_SHORT).show();
			File file = new File(Constant.EHUI_PERSONAL_DATA);
			// Only a cached file can be shown offline; without one the views keep their layout
			// defaults until onResume runs with a network.
			if (file.exists()) {
				// On a fresh activity this field is still null, so the else branch starts the file
				// load.
				if (mLoadLocalFile != null) {
					mLoadLocalFile.cancel(true);
					mLoadLocalFile = null;
				} else {
					mLoadLocalFile = new LoadLocalFile();
					mLoadLocalFile.execute();
				}
			}
			
		}
	}
	
	/**返回按钮*/
	public void backEvent(View view) {
		this.finish();
	}
	/**
	 * 关闭当前页面
	 */
	public void closePage() {
		this.finish();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_xml, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.menu_1:
				 // Refresh item: when offline it shows the toast and returns false without
				 // starting a request.
				 int isNetWork = Utils.network_Identification(this);
				 if (isNetWork == 0) {
				 	Toast.makeText(this, "当前无网络信号",Toast.LENGTH_SHORT).show();
					return false;
				 }
				// The progress shown here is dismissed by handler when the MSG_USERINFO reply
				// arrives.
				showProgress();
				new MyThread().start();
				break;
			case R.id.menu_2:
				//系统设置
				Intent intent5 = new Intent(this, EhuiSettingActivity.class);
				startActivity(intent5);
				break;
		}
		return true;
	}
	private class MyThread extends Thread{
		@Override
		public void run() {
			// Runs the two requests in sequence on this worker thread, so the user-info message is
			// posted before the visitor message.
			questUserInfo();
			recentVist();
			super.run();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Any pending friend count turns on the badge before addData draws the contact count.
		if (EhuiApplication.friendCount > 0) {
			isHaveFans = true;
		}		
		int isNetWork = Utils.network_Identification(this);
		if (isNetWork == 0) {
			Toast.makeText(this, "当前无网络信号",Toast.LENGTH_SHORT).show();
		} else {
			// Draws the cached GlobalVariable values at once, so the screen is filled while the
			// network refresh runs.
			addData();	
			if(!isLoading){
				new MyThread().start();
			}
		}
	}
	
	private void addData(){
		//标签动态显示	
		labelLayout.removeAllViews();
		// Gender 0 picks the women icon and 1 the man icon; any other value leaves the current
		// image.
		if (GlobalVariable.sexType == 0) {
			my_Sex_icon.setImageResource(R.drawable.women_icon);
		} else if (GlobalVariable.sexType == 1) {
			my_Sex_icon.setImageResource(R.drawable.man_icon);
		}
		my_Real_Name.setText(GlobalVariable.userName);
		my_Position.setText(GlobalVariable.position);
		my_Corporation.setText(GlobalVariable.corporation);
		if (GlobalVariable.userIcon != null) {
			try {
				// Scales the stored bitmap to the view's current size; any exception is printed
				// and the old image stays.
				this.my_Custom_Image.setImageBitmap(Utils.zoomBitmap(GlobalVariable.userIcon, my_Custom_Image.getWidth(), my_Custom_Image.getHeight()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
		
		my_Mobile_number.setText(GlobalVariable.userPhone);
		my_Email.setText(GlobalVariable.userEmail);
		
		my_autograph.setText(GlobalVariable.userAutograph);
		// A blank or whitespace-only signature hides the whole signature row and its divider.
		if(my_autograph.getText().toString().trim().equals("")){
			ll_renshengjianjie.setVisibility(View.GONE);
			myView.setVisibility(View.GONE);
		}else{
			ll_renshengjianjie.setVisibility(View.VISIBLE);
			myView.setVisibility(View.VISIBLE);
			my_autograph.setText(GlobalVariable.userAutograph);
		}
		//联系人个数
		if (isHaveFans) {
			// Builds HTML so only the new-friend part is red: fanscount 12 and friendCount 3 give
			// "(12+3)" with "+3" in red.
			String count_Str = new StringBuilder(String.valueOf(GlobalVariable.fanscount)).append("<font color='red'>+").append(EhuiApplication.friendCount).append("</font>").toString();
			contacts_count.setText(Html.fromHtml("(" + count_Str + ")"));
		} else {
			contacts_count.setText("(" + String.valueOf(GlobalVariable.fanscount) + ")");
		}
		
		activitys_count.setText("(" + String.valueOf(GlobalVariable.activitycount) + ")");		
		
		//接口获取的标签个数为0时不显示
		if(GlobalVariable.labelArr != null && GlobalVariable.labelArr.size() > 0){
			for(int index = 0; index < GlobalVariable.labelArr.size(); index ++){
				int labelI = 0;
				int layoutBg = R.drawable.label1;
				int textColor = R.color.citybule;
				String caseString = GlobalVariable.labelArr.get(index);
				// Each label string is parsed by position: its first digit selects the style, and
				// its last one or two digits give a zero-based index.
				labelI = Integer.parseInt(caseString.substring(0, 1));
				// If the second-to-last character is non-zero, the last two digits are used,
				// otherwise only the last one. For example, "112" gives 12 - 1 = 11, and "105"
				// gives 5 - 1 = 4.
				int len = Integer.parseInt(caseString.substring(caseString.length() - 2, caseString.length() - 1));
				if(len > 0){
					len = Integer.parseInt(caseString.substring(caseString.length() -2)) - 1;
				} else {
					len = Integer.parseInt(caseString.substring(caseString.length() -1)) - 1;
				}
				// Only style 3 changes the default label1 background and citybule text to label3
				// and green.
				switch(labelI){
					case 3:
						layoutBg = R.drawable.label3;
						textColor = R.color.green;
						break;
				}
				LinearLayout myLayout = new LinearLayout(this);
				LinearLayout.LayoutParams myLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				labelLayout.addView(myLayout, myLayoutParams);
				myLayout.setPadding(3, 3, 3, 3);
				LinearLayout.LayoutParams tvLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				TextView myTextView = new TextView(this);
				myLayout.addView(myTextView, tvLP);
				myTextView.setTextColor(Color.WHITE);
				myTextView.setBackgroundResource(layoutBg);
				myTextView.setTextColor(getResources().getColor(textColor));
				myTextView.setTextSize(10.0f);
				myTextView.setGravity(Gravity.CENTER);
				// Utils.labelSHowText gets the TextView, the index and the style digit.
				Utils.labelSHowText(myTextView, len, labelI);
			}
		}
	}
	
	/**
	 * Must run before addData or the handler, because both write to these view fields.
	 */
	private void initUI(){
		my_Sex_icon = (ImageView) findViewById(R.id.my_sex_icon);
		my_Real_Name = (TextView) findViewById(R.id.my_real_name);
		my_Position = (TextView) findViewById(R.id.my_position);
		my_Corporation = (TextView) findViewById(R.id.my_corporation);
		my_Custom_Image = (WebImageView) findViewById(R.id.my_custom_icon);
		my_Mobile_number = (TextView) findViewById(R.id.my_phonenumber);
		my_Email = (TextView) findViewById(R.id.my_emailaddress);
		my_autograph = (TextView) findViewById(R.id.my_autograph);
		contacts_count = (TextView) findViewById(R.id.number_of_people);
		activitys_count = (TextView) findViewById(R.id.number_activity);
		labelLayout = (LinearLayout) findViewById(R.id.personality_layout);
		visitorsLayout = (LinearLayout) findViewById(R.id.visit_layout);
		ll_renshengjianjie = (LinearLayout)findViewById(R.id.ll_renshengjianjie);
		myView = findViewById(R.id.myView);
	}
	/**编辑按钮*/
	public void editEvent(View view) {
		int isNetWork = Utils.network_Identification(this);
		if (isNetWork == 0) {
			Toast.makeText(this, "当前无网络信号",Toast.LENGTH_SHORT).show();
		} else {
			Intent intent1 = new Intent();
			intent1.setClass(this, EhuiUserInfoEditActivity.class);
			startActivity(intent1);
		}		
	}
	/**访客*/
	public void visitEvent(View view) {
		int isNetWork = Utils.network_Identification(this);
		if (isNetWork == 0) {
			Toast.makeText(this, "当前无网络信号",Toast.LENGTH_SHORT).show();
		} else {
			Intent intent1 = new Intent();
			intent1.setClass(this, VisitActivity.class);
			startActivity(intent1);
		}		
	} 
	/**个人标签*/
	public void personalityEvent(View view) {
		int isNetWork = Utils.network_Identification(this);
		if (isNetWork == 0) {
			Toast.makeText(this, "当前无网络信号",Toast.LENGTH_SHORT).show();
		} else {
			Intent intent1 = new Intent();
			intent1.setClass(this, PersonalityLabelActivity.class);
			startActivity(intent1);
		}
	}
	/**联系人*/
	public void contactsEvent(View view) {
		int isNetWork = Utils.network_Identification(this);
		if (isNetWork == 0) {
			Toast.makeText(this, "当前无网络信号",Toast.LENGTH_SHORT).show();
		} else {
			Intent intent2 = new Intent();
			// Passes the user's id so the contacts screen loads this user's list.
			intent2.putExtra("userid", GlobalVariable.userID);
			intent2.setClass(this, MyEhuiContactsActivity.class);
			startActivity(intent2);
			// Opening contacts counts as reading the new-friend notice. Any earlier DeleteData is
			// cancelled so only one mark-read request is pending.
			if (isHaveFans) {
				if (deleteData != null) {
					deleteData.cancel(true);
				}
				deleteData = new DeleteData();
				deleteData.execute();
			}
		}		
	}
	/**参与的活动*/
	public void activityEvent(View view) {
		int isNetWork = Utils.network_Identification(this);
		if (isNetWork == 0) {
			Toast.makeText(this, "当前无网络信号",Toast.LENGTH_SHORT).show();
		} else {
			Intent intent2 = new Intent();
			intent2.putExtra("userid", GlobalVariable.userID);
			intent2.setClass(this, MyHuoDongActivity.class);
			startActivity(intent2);
		}		
	}
	/**查找朋友*/
	public void findFriendEvent(View view) {
		int isNetWork = Utils.network_Identification(this);
		if (isNetWork == 0) {
			Toast.makeText(this, "当前无网络信号",Toast.LENGTH_SHORT).show();
		} else {
			Intent intent3 = new Intent();
			intent3.setClass(this, MyFriendsActivity.class);
			startActivity(intent3);
		}		
	}
	/**系统设置*/
	public void systemEvent(View view) {
		Intent intent4 = new Intent();
		intent4.setClass(this, EhuiSettingActivity.class);
		startActivity(intent4);
	}
	/**退出登录*/
	public void exitEvent(View view) {
		// Logout finishes this screen, clears stored login data and stops the push service,
		// ignoring any failure to stop it. It then opens the passport home page with CLEAR_TOP.
		this.finish();
		Utils.clearLoginData(this);
		try {
			Intent intent1 = new Intent(this, NewsPushService.class);
			stopService(intent1);
		} catch (Exception e) {}
		Intent intent5 = new Intent();
		intent5.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent5.setClass(this, EhuiPassPortHomePageActivity.class);
		startActivity(intent5);
		SystemSetting.loginIndex = 4;
		File file = new File(Constant.EHUI_PERSONAL_DATA);
		// Removing the cached profile file keeps a later offline start from showing this user's
		// data.
		if (file.exists()) file.delete();
	}
	
	/**
	 * Runs on MyThread. It fetches the profile with the user id and auth key and writes every
	 * field into GlobalVariable, then reports the result code to handler. The code stays -1 when
	 * the reply is empty or malformed JSON, and otherwise takes the server's "result".
	 */
	private void questUserInfo(){
		String urlPath = new StringBuilder(String.valueOf(Utils.getBaseURL())).append("ucenter/userinfo").toString();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", GlobalVariable.userID));
		params.add(new BasicNameValuePair("authKey", GlobalVariable.macLimit));
		String resultResponse = Utils.getData(urlPath, params);
		int resultCode = -1;
		if(!TextUtils.isEmpty(resultResponse)){
			try {
				JSONObject json = new JSONObject(resultResponse);
				resultCode = json.getInt("result");
				if(1 == resultCode){
					String tags = json.getString("tags");
					// Drops the trailing character and splits on commas. For example, "1,2,3,"
					// becomes "1,2,3" and three labels. Tags too short for either check leave the
					// previous labelArr in place.
					if(null != tags && tags.length() > 3){
						tags = tags.substring(0, tags.length() - 1);
						if(null != tags && tags.length() > 4){
							String[] arr = tags.split(",");
							ArrayList<String> labelList = new ArrayList<String>();
							for(int i = 0; i < arr.length; i++){
								labelList.add(arr[i]);
							}
							GlobalVariable.labelArr = labelList;
						}
					}
					// The avatar comes back as Base64 and is decoded into a bitmap; an empty value
					// keeps the old avatar.
					if(!TextUtils.isEmpty(json.getString("headimage"))){
						GlobalVariable.userIcon = Utils.getBitmapToBase64(json.getString("headimage"));
					}
					// From here on, json refers to the nested "user" object, so later keys are
					// read from it.
					json = json.getJSONObject("user");
					// Each flag is set only for 0 or 1; any other value leaves the previous
					// setting.
					if(json.getInt("activeEmail") == 0) GlobalVariable.activeEmail = false;
					if(1 == json.getInt("activeEmail")) GlobalVariable.activeEmail = true;
					if(json.getInt("activeMobile") == 0) GlobalVariable.activeMobile = false;
					if(1 == json.getInt("activeMobile")) GlobalVariable.activeMobile =true;
					GlobalVariable.activitycount = json.getInt("meetcount");
					GlobalVariable.city = json.getString("city");
					GlobalVariable.province = json.getString("province");
					GlobalVariable.corporation = json.getString("companyname");
					GlobalVariable.fanscount = json.getInt("fanscount");
					GlobalVariable.followcount = json.getInt("followcount");
					GlobalVariable.industry = json.getString("industrytype");
					GlobalVariable.position = json.getString("position");
					GlobalVariable.sexType = json.getInt("gender");
					GlobalVariable.userAddress = json.getString("address");
					GlobalVariable.userAutograph = json.getString("autograph");
					GlobalVariable.userEmail = json.getString("email");
					GlobalVariable.userName = json.getString("username");
					GlobalVariable.userPhone = json.getString("mobilenum");
					GlobalVariable.userTelNum = json.getString("telnumber");
					int phoneShoAll = json.getInt("phone_show_all");
					int emailShowAll = json.getInt("email_show_all");	
					int phoneShowFollow = json.getInt("phone_show_follow");
					int emailShowFollow = json.getInt("email_show_follow");
					GlobalVariable.prompt_topic = json.getInt("prompt_topic");
					GlobalVariable.prompt_meet = json.getInt("prompt_meet");
					// Each visibility setting is true for any non-zero value.
					if(phoneShoAll == 0){
						GlobalVariable.phone_show_all = false;
					}else{
						GlobalVariable.phone_show_all = true;
					}
					if(emailShowAll == 0){
						GlobalVariable.email_show_all = false;
					}else{
						GlobalVariable.email_show_all = true;
					}
					if(phoneShowFollow == 0){
						GlobalVariable.phone_show_follow = false;
					}else{
						GlobalVariable.phone_show_follow = true;
					}
					if(emailShowFollow == 0){
						GlobalVariable.email_show_follow = false;
					}else{
						GlobalVariable.email_show_follow = true;
					}			
				}
			} catch (JSONException e) {
				resultCode = -1;
				e.printStackTrace();
			}
		}
		// Sent even on failure, so handler always dismisses the progress this thread's caller
		// showed.
		Message msg = Message.obtain();
		msg.arg1 = resultCode;
		msg.what = MSG_USERINFO;
		handler.sendMessage(msg);
	}
	
	/**
	 * Requests the first page of at most 8 visitors and posts them as msg.obj. The list stays
	 * empty when the reply is empty, is not JSON, or has a result other than 1.
	 */
	private void recentVist(){
		String urlPath = new StringBuilder(String.valueOf(Utils.getBaseURL())).append("showVisitList").toString();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", GlobalVariable.userID));
		params.add(new BasicNameValuePair("currentpage", "1"));
		params.add(new BasicNameValuePair("maxresult", "8"));
		String resultResponse = Utils.getData(urlPath, params);
		int resultCode = -1;
		ArrayList<OtherUser> visitors = new ArrayList<OtherUser>();
		if(!TextUtils.isEmpty(resultResponse)){
			try {
				JSONObject json = new JSONObject(resultResponse);
				resultCode = json.getInt("result");
				if(1 == resultCode){
					JSONArray myJsonarray = json.getJSONArray("userlist");
					for(int index = 0; index < myJsonarray.length(); index ++ ){
						OtherUser tempUser = new OtherUser();
						// The server gives a relative path, which gets a fixed image host prefix
						// here.
						tempUser.headimage = "http://image.appserver.example" + myJsonarray.getJSONObject(index).getString("headimage");
						tempUser.gender = myJsonarray.getJSONObject(index).getInt("gender");
						tempUser.companyname = myJsonarray.getJSONObject(index).getString("companyname");
						tempUser.position = myJsonarray.getJSONObject(index).getString("position");
						tempUser.uid = myJsonarray.getJSONObject(index).getInt("uid");
						tempUser.username = myJsonarray.getJSONObject(index).getString("username");
						tempUser.flag = myJsonarray.getJSONObject(index).getInt("flag");
						visitors.add(tempUser);
					}
				}
			} catch (JSONException e) {
				resultCode = -1;
				e.printStackTrace();
			}
		}
		// The message carries the list and the result code; handler reads the list only when the
		// code is 1.
		Message msg = Message.obtain();
		msg.arg1 = resultCode;
		msg.what = MSG_RecentVisitors;
		msg.obj = visitors;
		handler.sendMessage(msg);
	}
	
	/**
	 * Created on the UI thread, so results posted from MyThread are handled there and can touch
	 * views. This handler is the only place visitor data moves from the worker to the
	 * screen.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_USERINFO:
					dismissProgress();
					toastUserInfo(msg.arg1);
					break;
				case MSG_RecentVisitors:{
					int result = msg.arg1;
					// After onDestroy has set the list to null, visitor messages that arrive late
					// are dropped so no view is rebuilt.
					if (userImageList == null) break;
					if(1 == result){
						// The worker's list comes in msg.obj; this copies it into userImageList. A
						// successful but empty reply leaves the previously shown visitors in place.
						ArrayList<OtherUser> visitors = (ArrayList<OtherUser>) msg.obj;
						if (visitors.size() > 0) {
							userImageList.clear();
							userImageList.addAll(visitors);
							visitorsLayout.removeAllViews();
							for (OtherUser otherUser : userImageList) {
								addImageView(otherUser);
							}
						}
					} else {
						visitorsLayout.removeAllViews();
						TextView tempTextView = new TextView(Tab3Activity.this);
						LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
						llp.setMargins(10, 0, 10, 0);
						tempTextView.setText("当前没有最近访客");
						tempTextView.setGravity(Gravity.CENTER);
						visitorsLayout.addView(tempTextView, llp);
					}
					break;
				}
			}
		}
		// Adds one square avatar, sized from the iconimage_item_size dimension with a 5px right
		// margin. It loads from the visitor's URL with user_icon as the placeholder, and a click
		// opens OtherDataActivity for that visitor's uid, passed as a string.
		public void addImageView(final OtherUser otherUser){
			WebImageView localImageView = (WebImageView)getLayoutInflater().inflate(R.layout.webimageview, null);
			LinearLayout.LayoutParams localMarginLayoutParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.iconimage_item_size),getResources().getDimensionPixelSize(R.dimen.iconimage_item_size));
			localMarginLayoutParams.setMargins(0, 0, 5, 0);
			localImageView.setLayoutParams(localMarginLayoutParams);	
			localImageView.setImageWithURL(Tab3Activity.this,otherUser.headimage, R.drawable.user_icon);
			visitorsLayout.addView(localImageView,localMarginLayoutParams);
			localImageView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					Intent localIntent = new Intent();
					localIntent.putExtra("userid", String.valueOf(otherUser.uid));
					localIntent.setClass(Tab3Activity.this, OtherDataActivity.class);
					startActivity(localIntent);				
				}
			});
		}
	};
	
	/**
	 * Shared by the network thread and the offline file load: a result of 1 redraws from
	 * GlobalVariable and marks loading done, and anything else shows a failure toast.
	 */
	private void toastUserInfo(int result){
		if(1 == result){
			addData();
			isLoading = true;
		} else {
			Toast.makeText(this, "获取用户信息失败,请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**删除朋友圈有新朋友标记*/
	private class DeleteData extends AsyncTask<Void, Void, Void>{
		private String res = null;
		private int resultCode = -1;
		@Override
		protected Void doInBackground(Void... params) {
			String urlPath = new StringBuilder(String.valueOf(Utils.getBaseURL())).append("ucenter/changeMessageReaded").toString();
			List<NameValuePair> deleteParams = new ArrayList<NameValuePair>();
			deleteParams.add(new BasicNameValuePair("userid", GlobalVariable.userID));
			deleteParams.add(new BasicNameValuePair("type", "4"));
			deleteParams.add(new BasicNameValuePair("authKey", GlobalVariable.macLimit));
			res = Utils.getData(urlPath, deleteParams);
			try {
				// A null reply and malformed JSON both leave resultCode at -1, so the friend count
				// is left unchanged.
				if (res != null) {
					JSONObject json = new JSONObject(res);
					resultCode = json.getInt("result");
				} else resultCode = -1;
			} catch (JSONException e) {
				resultCode = -1;
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (1 == resultCode) {
				// Runs on the UI thread in onPostExecute and relies on MainActivity.main being
				// set.
				MainActivity.main.clearFriendCount();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Reads the cached profile response from disk and takes only its "result" code. On success,
	 * toastUserInfo redraws from whatever GlobalVariable already holds.
	 */
	private class LoadLocalFile extends AsyncTask<Void, Void, Void>{
		private int resultCode = -1;
		@Override
		protected Void doInBackground(Void... params) {
			try {
				InputStream ins = new FileInputStream(new File(Constant.EHUI_PERSONAL_DATA));
				String resultResponse = Utils.convertStreamToString(ins);
				// An empty file or malformed JSON gives -1, and a missing file gives 0; either one
				// leads to the failure toast.
				if(!TextUtils.isEmpty(resultResponse)){
					try {
						JSONObject json = new JSONObject(resultResponse);
						resultCode = json.getInt("result");
					} catch (JSONException e) {
						e.printStackTrace();
						resultCode = -1;
					}
				} else resultCode = -1;
			} catch (FileNotFoundException e) {
				resultCode = 0;
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			toastUserInfo(resultCode);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Nulling the list lets handler recognise that the activity is gone when a visitor message
		// arrives late.
		if(userImageList != null){
			userImageList.clear();
			userImageList = null;
		}
		super.onDestroy();
	}
}
