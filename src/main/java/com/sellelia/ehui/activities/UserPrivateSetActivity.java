/*
 * Shows five privacy switches and saves each change to the server. initView reads the current
 * state from GlobalVariable into the five type fields and the button backgrounds. A click starts a
 * UserPrivateTask with the switch's index and its current 0/1 value. The task posts the flipped
 * value in the background. On result 1 the task flips the GlobalVariable flag, the type field and
 * the background together; on any other result it shows a busy toast and changes nothing.
 */
package com.sellelia.ehui.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui_education.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：个人隐私设置页
 * 
 */
public class UserPrivateSetActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Each click builds a new task and stores it here, so this field holds only the most recent
	 * one.
	 */
	private UserPrivateTask userPrivateTask=null;
	/**
	 * Each field is 1 when its switch is on and 0 when it is off: type1 phone to all, type2 email
	 * to all, type3 phone to followed, type4 email to followed, type5 my subjects. initView
	 * overwrites all five start values before any click can happen.
	 */
	private int type1 = 0, type2 = 0, type3 = 0, type4 = 1, type5 = 1;
	private ImageButton set_showphone_yes_no, set_showemail_yes_no,
			set_phone_of_follow_yes_no, set_show_email_follow_yes_no,
			set_myprogram_yes_no;
	private TextView mTv_topbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userprivate_setting);
		// This must run before any click so that the type fields match GlobalVariable when the
		// first task copies one of them.
		initView();
	}
	
	/**
	 * 初始化页面数据
	 */
	private void initView(){
		mTv_topbar = (TextView) findViewById(R.id.pub_topbar_title);
		mTv_topbar.setText("隐私设置");
		
		// 我的课目是否可见
		set_myprogram_yes_no = (ImageButton) findViewById(R.id.set_myprogram_yes_no);
		set_myprogram_yes_no.setOnClickListener(this);
		// 是否对所有人公开电话
		set_showphone_yes_no = (ImageButton) findViewById(R.id.set_showphone_yes_no);
		set_showphone_yes_no.setOnClickListener(this);

		// 是否对所有人公开邮箱
		set_showemail_yes_no = (ImageButton) findViewById(R.id.set_showemail_yes_no);
		set_showemail_yes_no.setOnClickListener(this);
		// 是否对被关注人公开电话
		set_phone_of_follow_yes_no = (ImageButton) findViewById(R.id.set_phone_of_follow_yes_no);
		set_phone_of_follow_yes_no.setOnClickListener(this);
		// 是否对设置被关注的人公开邮箱
		set_show_email_follow_yes_no = (ImageButton) findViewById(R.id.set_show_email_follow_yes_no);
		set_show_email_follow_yes_no.setOnClickListener(this);
		// 设置我的课目状态
		if(GlobalVariable.isShowMyTopic){
			type5 = 1;
			set_myprogram_yes_no.setBackgroundResource(R.drawable.yes_bg);
		}else{
			type5 = 0;
			set_myprogram_yes_no.setBackgroundResource(R.drawable.no_bg);
		}
		// 设置公开电话状态
		if (GlobalVariable.phone_show_all) {
			type1 = 1;
			set_showphone_yes_no.setBackgroundResource(R.drawable.yes_bg);
		} else {
			type1 = 0;
			set_showphone_yes_no.setBackgroundResource(R.drawable.no_bg);
		}
		// 设置公开邮箱状态
		if (GlobalVariable.email_show_all) {
			type2 = 1;
			set_showemail_yes_no.setBackgroundResource(R.drawable.yes_bg);
		} else {
			type2 = 0;
			set_showemail_yes_no.setBackgroundResource(R.drawable.no_bg);
		}
		// 设置关注人公开电话状态
		if (GlobalVariable.phone_show_follow) {
			type3 = 1;
			set_phone_of_follow_yes_no.setBackgroundResource(R.drawable.yes_bg);
		} else {
			type3 = 0;
			set_phone_of_follow_yes_no.setBackgroundResource(R.drawable.no_bg);
		}
		// 设置关注人公开邮箱状态
		if (GlobalVariable.email_show_follow) {
			type4 = 1;
			set_show_email_follow_yes_no.setBackgroundResource(R.drawable.yes_bg);
		} else {
			type4 = 0;
			set_show_email_follow_yes_no.setBackgroundResource(R.drawable.no_bg);
		}
	}
	/**
	 * 返回事件
	 * @param view
	 */
	public void backEvent(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Each button maps to a task index: 0 phone to all, 1 email to all, 2 phone to followed, 3
		// email to followed, 4 my subjects.
		switch(v.getId()){
		case R.id.set_myprogram_yes_no:
			myProgramEvent(set_myprogram_yes_no);
			break;
		case R.id.set_showphone_yes_no:
			showPhoneEvent(set_showphone_yes_no);
			break;
		case R.id.set_showemail_yes_no:
			showemailEvent(set_showemail_yes_no);
			break;
		case R.id.set_phone_of_follow_yes_no:
			showphonenumFollowEvent(set_phone_of_follow_yes_no);
			break;
		case R.id.set_show_email_follow_yes_no:
			showEmailFollowEvent(set_show_email_follow_yes_no);
			break;
		default:
			break;
		}
		
	}
	/**
	 * 我的课目
	 * @param view
	 */
	public void myProgramEvent(View view){
		// The task copies type5 now. type5 itself changes only in onPostExecute after the server
		// returns result 1.
		userPrivateTask = new UserPrivateTask(4, type5);
		userPrivateTask.execute();
	}
	/**
	 * 是否对所有人公开电话
	 * @param view
	 */
	public void showPhoneEvent(View view){
		userPrivateTask = new UserPrivateTask(0, type1);
		userPrivateTask.execute();
	}
	/**
	 * 是否对所有人公开邮箱
	 * @param view
	 */
	public void showemailEvent(View view){
		userPrivateTask = new UserPrivateTask(1, type2);
		userPrivateTask.execute();
	}
	/**
	 * 是否对被关注人公开电话
	 * @param view
	 */
	public void showphonenumFollowEvent(View view){
		userPrivateTask = new UserPrivateTask(2, type3);
		userPrivateTask.execute();
	}
	/**
	 * 是否对被关注的人公开邮箱
	 * @param view
	 */
	public void showEmailFollowEvent(View view){
		userPrivateTask = new UserPrivateTask(3, type4);
		userPrivateTask.execute();
	}
	/**
	 * 隐私设置
	 */
	private class UserPrivateTask extends AsyncTask<Void, Void, Void>{
		/**
		 * Only the constructor sets these fields. setIndex picks the request parameter, and type
		 * holds the value from before the click until doInBackground flips it.
		 */
		private int setIndex = -1;
		private int resultCode = -1;
		private int type;
		public UserPrivateTask(int setIndex, int type) {
			this.setIndex = setIndex;
			this.type = type;
		}
		@Override
		protected void onPreExecute() {
			// The progress indicator stays up until onPostExecute calls dismissProgress, whatever
			// the result.
			showProgress();
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// 提交与当前状态相反的值
			if (type == 1) {
				type = 0;
			} else {
				type = 1;
			}
			String requestURL = Utils.getBaseURL() + "ucenter/userSetting";
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			requestParams.add(new BasicNameValuePair("uid",
					GlobalVariable.userID));
			// Every request carries the user id and authKey plus exactly one setting parameter,
			// chosen by the switch below.
			requestParams.add(new BasicNameValuePair("authKey",GlobalVariable.macLimit));
			switch (setIndex) {
			// The default label covers index 0 and any index outside 1–4, so those all send
			// phone_show_all.
			default:// 是否对所有人公开电话
				requestParams.add(new BasicNameValuePair("phone_show_all",
						String.valueOf(type)));
				break;
			case 1:// 是否对所有人公开邮箱
				requestParams.add(new BasicNameValuePair("email_show_all",
						String.valueOf(type)));
				break;
			case 2:// 是否对被关注人公开电话
				requestParams.add(new BasicNameValuePair("phone_show_follow",
						String.valueOf(type)));
				break;
			case 3:// 是否对被关注人公开邮箱
				requestParams.add(new BasicNameValuePair("email_show_follow",
						String.valueOf(type)));
				break;
			case 4:// 是否对所有人公开课目
				requestParams.add(new BasicNameValuePair("isShowMyTopic",
						String.valueOf(type)));
				break;
				
			}
			// Only the integer "result" is read from the reply. No other field in the reply
			// affects the switches.
			String setResponse = Utils.getData(requestURL, requestParams);
			try {
				JSONObject jObj = new JSONObject(setResponse);
				resultCode = jObj.getInt("result");
			} catch (Exception e) {
				// No reply, a reply that is not JSON or one that lacks "result" leaves -1. That shows
				// the busy toast and leaves the switch, its field and GlobalVariable unchanged.
				resultCode = -1;
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissProgress();
			// Only result 1 counts as success. Any other server code, and -1 from a failed request
			// or parse, leads to the toast.
			if (1 == resultCode) {
				switch (setIndex) {
				// The new state comes from negating the GlobalVariable flag, not from the value
				// that was sent. The default label again covers index 0.
				default:
					if (GlobalVariable.phone_show_all) {
						type1 = 0;
						GlobalVariable.phone_show_all = false;
						set_showphone_yes_no
								.setBackgroundResource(R.drawable.no_bg);
					} else {
						type1 = 1;
						GlobalVariable.phone_show_all = true;
						set_showphone_yes_no
								.setBackgroundResource(R.drawable.yes_bg);
					}
					break;
				case 1:
					if (GlobalVariable.email_show_all) {
						type2 = 0;
						GlobalVariable.email_show_all = false;
						set_showemail_yes_no
								.setBackgroundResource(R.drawable.no_bg);
					} else {
						type2 = 1;
						GlobalVariable.email_show_all = true;
						set_showemail_yes_no
								.setBackgroundResource(R.drawable.yes_bg);
					}
					break;
				case 2:
					if (GlobalVariable.phone_show_follow) {
						type3 = 0;
						GlobalVariable.phone_show_follow = false;
						set_phone_of_follow_yes_no
								.setBackgroundResource(R.drawable.no_bg);
					} else {
						type3 = 1;
						GlobalVariable.phone_show_follow = true;
						set_phone_of_follow_yes_no
								.setBackgroundResource(R.drawable.yes_bg);
					}
					break;
				case 3:
					if (GlobalVariable.email_show_follow) {
						type4 = 0;
						GlobalVariable.email_show_follow = false;
						set_show_email_follow_yes_no
								.setBackgroundResource(R.drawable.no_bg);
					} else {
						type4 = 1;
						GlobalVariable.email_show_follow = true;
						set_show_email_follow_yes_no
								.setBackgroundResource(R.drawable.yes_bg);
					}
					break;
				case 4:
					if (GlobalVariable.isShowMyTopic) {
						type5 = 0;
						GlobalVariable.isShowMyTopic = false;
						set_myprogram_yes_no
								.setBackgroundResource(R.drawable.no_bg);
					} else {
						type5 = 1;
						GlobalVariable.isShowMyTopic = true;
						set_myprogram_yes_no
								.setBackgroundResource(R.drawable.yes_bg);
					}
					break;
				}
			}else{
				Toast.makeText(getApplicationContext(), "网络正忙,请稍候再试", Toast.LENGTH_SHORT).show();
			}
			this.cancel(true);
		}
	}
}
