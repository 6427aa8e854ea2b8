/*
 * Shows and changes phone reminder settings: five on/off toggles and two reminder-time labels. The
 * toggles mirror static SystemSetting flags. Clicking one starts a PromptSetTask that posts the
 * opposite value to ucenter/userSetting; only a reply with result 1 flips the flag, swaps the
 * background and stores it. Each time label opens a single-choice dialog whose picks go into the
 * static index. OK starts a UserPrivateTask that sends index + 1 and, on success, shows and stores
 * the matching label. At most one task of each kind is held, and starting a new one cancels the
 * old one.
 */
package com.sellelia.ehui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.SystemSetting;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui_education.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRemindActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView huodong_time_tv;
	private TextView yicheng_time_tv;
	private ImageButton set_at_yes_no;
	private ImageButton set_comment_yes_no;
	private ImageButton set_sixin_yes_no;
	private ImageButton set_fans_yes_no;
	private ImageButton set_friends_yes_no;
	/**
	 * Static and shared by both time dialogs; each dialog sets it from its own label before
	 * opening, so it opens preselected on the shown choice.
	 */
	private static int index;
	
	private TextView mTv_topbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_remind);
		initView();
		
		// A missing or empty stored label falls back to a default that is itself an array entry
		// ("前1天" is huodongdata[1], "前10分钟" is yichengdata[0]), so positionOf can find it when the
		// dialog opens.
		String huodong_time = Utils.readData(this, "huodong_time_tv", Context.MODE_WORLD_READABLE);
		if (TextUtils.isEmpty(huodong_time)) {
			huodong_time = "前1天";
		}
		String yicheng_time = Utils.readData(this, "yicheng_time_tv", Context.MODE_WORLD_READABLE);
		if (TextUtils.isEmpty(yicheng_time)) {
			yicheng_time = "前10分钟";
		}
		huodong_time_tv.setText(huodong_time);
		yicheng_time_tv.setText(yicheng_time);
	}
	
	private void initView() {
		mTv_topbar = (TextView)findViewById(R.id.pub_topbar_title);
        mTv_topbar.setText("手机提醒");
        
		huodong_time_tv = (TextView) findViewById(R.id.huodong_time_tv);
		yicheng_time_tv = (TextView) findViewById(R.id.yicheng_time_tv);
		
		set_comment_yes_no = (ImageButton) findViewById(R.id.set_comment_yes_no);
		set_comment_yes_no.setOnClickListener(this);
		
		set_at_yes_no = (ImageButton) findViewById(R.id.set_at_yes_no);
		set_at_yes_no.setOnClickListener(this);
		
		set_sixin_yes_no = (ImageButton) findViewById(R.id.set_sixin_yes_no);
		set_sixin_yes_no.setOnClickListener(this);
		
		set_fans_yes_no = (ImageButton) findViewById(R.id.set_fans_yes_no);
		set_fans_yes_no.setOnClickListener(this);
		
		set_friends_yes_no = (ImageButton) findViewById(R.id.set_friends_yes_no);
		set_friends_yes_no.setOnClickListener(this);
		
		// Each button shows yes_bg or no_bg from the static SystemSetting flag as it is now;
		// nothing is fetched from the server here.
		if (SystemSetting.isAcceptToBeComment) {
			set_comment_yes_no.setBackgroundResource(R.drawable.yes_bg);
		} else {
			set_comment_yes_no.setBackgroundResource(R.drawable.no_bg);
		}

		if (SystemSetting.isAcceptToBeAt) {
			set_at_yes_no.setBackgroundResource(R.drawable.yes_bg);
		} else {
			set_at_yes_no.setBackgroundResource(R.drawable.no_bg);
		}
		
		if (SystemSetting.isAcceptSiXin) {
			set_sixin_yes_no.setBackgroundResource(R.drawable.yes_bg);
		} else {
			set_sixin_yes_no.setBackgroundResource(R.drawable.no_bg);
		}
		
		if (SystemSetting.isAcceptNewsFollowing) {
			set_fans_yes_no.setBackgroundResource(R.drawable.yes_bg);
		} else {
			set_fans_yes_no.setBackgroundResource(R.drawable.no_bg);
		}
		
		if (SystemSetting.isAcceptFriendJoin) {
			set_friends_yes_no.setBackgroundResource(R.drawable.yes_bg);
		} else {
			set_friends_yes_no.setBackgroundResource(R.drawable.no_bg);
		}
	}

	/**
	 * Takes a View so it matches a click handler's signature; it only closes the activity.
	 */
	public void backEvent(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Each case passes the matching button to its handler; the handlers choose their setting
		// by their own fixed type number, not by the view.
		switch (v.getId()) {
		case R.id.set_sixin_yes_no:
			newsixinEvent(set_sixin_yes_no);
			break;
		case R.id.set_comment_yes_no:
			commentedEvent(set_comment_yes_no);
			break;
		case R.id.set_at_yes_no:
			tobeatEvent(set_at_yes_no);
			break;
		case R.id.set_fans_yes_no:
			newFansEvent(set_fans_yes_no);
			break;
		case R.id.set_friends_yes_no:
			FriendsTpMEvent(set_friends_yes_no);
			break;
		}
	}

	/**
	 * Dialog 1 lists R.array.huodong and is answered through buttonOnClick; yichengRemind opens
	 * dialog 2 with R.array.yicheng.
	 */
	public void huodongRemind(View v) {
		showSingleChoiceButton(1);
	}

	public void yichengRemind(View v) {
		showSingleChoiceButton(2);
	}

	public void commentedEvent(View v) {
		// Cancelling a pending task means AsyncTask calls onCancelled instead of onPostExecute;
		// onCancelled still applies a confirmed answer, so a server change is not lost.
		if (promptSetTask != null) {
			promptSetTask.cancel(true);
			promptSetTask = null;
		}
		
		// Requests the opposite of the current flag. The flag itself stays unchanged until the
		// server confirms in onPostExecute. Type 0 reaches the default branch, which sends
		// isCommented.
		promptSetTask = new PromptSetTask(0, SystemSetting.isAcceptToBeComment ? false : true);
		promptSetTask.execute();

	}

	public void tobeatEvent(View v) {
		if (promptSetTask != null) {
			promptSetTask.cancel(true);
			promptSetTask = null;
		}
		
		// Type 1 maps to the isAt parameter and the "tobeat" stored key.
		promptSetTask = new PromptSetTask(1, SystemSetting.isAcceptToBeAt ? false : true);
		promptSetTask.execute();
	}
	
	public void newsixinEvent(View v) {
		if (promptSetTask != null) {
			promptSetTask.cancel(true);
			promptSetTask = null;
		}
		
		// Type 2 maps to isPrivateMsg and the "sixin" stored key.
		promptSetTask = new PromptSetTask(2, SystemSetting.isAcceptSiXin ? false : true);
		promptSetTask.execute();
	}

	public void newFansEvent(View v) {
		if (promptSetTask != null) {
			promptSetTask.cancel(true);
			promptSetTask = null;
		}
		
		// Type 3 maps to isNewsFans and the "fensi" stored key.
		promptSetTask = new PromptSetTask(3, SystemSetting.isAcceptNewsFollowing ? false : true);
		promptSetTask.execute();
	}

	public void FriendsTpMEvent(View v) {
		if (promptSetTask != null) {
			promptSetTask.cancel(true);
			promptSetTask = null;
		}
		
		// Type 4 maps to isFirendSignupMeet and the "friendjoinehui" stored key.
		promptSetTask = new PromptSetTask(4, SystemSetting.isAcceptFriendJoin ? false : true);
		promptSetTask.execute();
	}
	
	/**
	 * Only ids 1 and 2 open a dialog; any other id does nothing.
	 */
	private void showSingleChoiceButton(int id) {
		switch (id) {
		case 1:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.setRemind);
			// The label is looked up, so "前1周" gives 2. A label not in huodongdata keeps the
			// previous index, which may have come from the other dialog.
			index = positionOf(huodongdata, huodong_time_tv.getText(), index);
			// Positions picked here later index huodongdata, so R.array.huodong must list the same
			// entries in the same order.
			builder.setSingleChoiceItems(R.array.huodong, index, buttonOnClick);
			builder.setPositiveButton(R.string.ok, buttonOnClick);
			builder.setNegativeButton(R.string.cancel, buttonOnClick);
			builder.show();
			break;
		case 2:
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle(R.string.setRemind);
			index = positionOf(yichengdata, yicheng_time_tv.getText(), index);
			builder2.setSingleChoiceItems(R.array.yicheng, index, buttonOnClick2);
			builder2.setPositiveButton(R.string.ok, buttonOnClick2);
			builder2.setNegativeButton(R.string.cancel, buttonOnClick2);
			builder2.show();
			break;
		default:
			break;
		}

	}

	/**
	 * Matches by String equality on the label's text. For example, "前1小时" gives 0 in huodongdata
	 * and 2 in yichengdata, while an unknown label returns fallback.
	 */
	private static int positionOf(String[] data, CharSequence label, int fallback) {
		int position = Arrays.asList(data).indexOf(label.toString());
		return position >= 0 ? position : fallback;
	}

	private class ButtonOnClick implements DialogInterface.OnClickListener {

		public ButtonOnClick(int index) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// Non-negative values are list positions and only remember the choice. BUTTON_POSITIVE
			// sends it. The negative button does nothing, so a cancelled pick stays in index.
			if (which >= 0) {
				index = which;
			} else if (which == DialogInterface.BUTTON_POSITIVE) {
				if (userPrivateTask != null) {
					userPrivateTask.cancel(true);
					userPrivateTask = null;
				}
				// Type 0 makes the task send prompt_meet for the activity-time label.
				userPrivateTask = new UserPrivateTask(0);
				userPrivateTask.execute();
			}
		}
	}

	/**
	 * The same flow as ButtonOnClick, but OK starts UserPrivateTask(1), which sends prompt_topic
	 * and updates yicheng_time_tv.
	 */
	private class ButtonOnClick2 implements DialogInterface.OnClickListener {

		public ButtonOnClick2(int index) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {

			if (which >= 0) {
				index = which;
			} else if (which == DialogInterface.BUTTON_POSITIVE) {
				if (userPrivateTask != null) {
					userPrivateTask.cancel(true);
					userPrivateTask = null;
				}
				userPrivateTask = new UserPrivateTask(1);
				userPrivateTask.execute();
			}

		}

	}

	/**
	 * A label's position plus one is the code sent to the server: "前1小时" sends 1, and "永不" sends 4
	 * in either array.
	 */
	private String[] huodongdata = { "前1小时", "前1天", "前1周", "永不" };
	private String[] yichengdata = { "前10分钟", "前30分钟", "前1小时", "永不" };

	private ButtonOnClick buttonOnClick = new ButtonOnClick(1);
	private ButtonOnClick2 buttonOnClick2 = new ButtonOnClick2(2);
	
	/**
	 * Holds the latest toggle request so the next toggle click can cancel it.
	 */
	private PromptSetTask promptSetTask = null;
	private class PromptSetTask extends AsyncTask<Void, Void, Void> {
		
		/**
		 * Types 0 to 4 pick the parameter, and any other value falls to the isCommented default.
		 * isPrompt is the requested state, and resultCode stays -1 until a reply is parsed.
		 */
		private int promptType = 0;
		private boolean isPrompt = true;
		private int resultCode = -1;
		
		/**
		 * resultCode is set only in doInBackground. A task cancelled before a successful reply
		 * therefore does nothing here, not even a toast.
		 */
		@Override
		protected void onCancelled(Void result) {
			if (1 == resultCode) {
				onPostExecute(result);
			}
		}
		
		public PromptSetTask(int type, boolean isPrompt) {
			this.promptType = type;
			this.isPrompt = isPrompt;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Posts uid plus exactly one setting parameter; unlike UserPrivateTask, no authKey is
			// added.
			String url = Utils.getBaseURL() + "ucenter/userSetting";
			List<NameValuePair> params2 = new ArrayList<NameValuePair>();
			params2.add(new BasicNameValuePair("uid", GlobalVariable.userID));

			// "1" asks to turn the reminder on and "2" asks to turn it off.
			String status = (isPrompt) ? "1" : "2";
			
			switch (promptType) {
			default:
				params2.add(new BasicNameValuePair("isCommented", status));
				break;
			case 1:
				params2.add(new BasicNameValuePair("isAt", status));
				break;
			case 2:
				params2.add(new BasicNameValuePair("isPrivateMsg", status));
				break;
			case 3:
				params2.add(new BasicNameValuePair("isNewsFans", status));
				break;
			case 4:
				params2.add(new BasicNameValuePair("isFirendSignupMeet", status));
				break;
			}
			
			// An empty reply, text that is not JSON, or a missing "result" all leave resultCode at
			// -1. Any result other than 1 counts as failure.
			String response = Utils.getData(url, params2);
			if (!TextUtils.isEmpty(response)) {
				try {
					resultCode = new JSONObject(response).getInt("result");
				} catch (JSONException e) {
					resultCode = -1;
					e.printStackTrace();
				}
			} else {
				resultCode = -1;
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread, so it can touch the buttons directly.
			dismissProgress();
			
			// The flag is set from isPrompt. It is then written under its own
			// key so the confirmed value persists.
			if (1 == resultCode) {
				// Each branch updates the static flag, the button background and the stored value
				// together, so all three agree after a confirmed change.
				switch (promptType) {
				default:
					if (!isPrompt) {
						SystemSetting.isAcceptToBeComment = false;
						set_comment_yes_no.setBackgroundResource(R.drawable.no_bg);
					} else {
						SystemSetting.isAcceptToBeComment = true;
						set_comment_yes_no.setBackgroundResource(R.drawable.yes_bg);
					}
					Utils.writeData(PhoneRemindActivity.this, "tobecomment", SystemSetting.isAcceptToBeComment);
					break;
				case 1:
					if (!isPrompt) {
						SystemSetting.isAcceptToBeAt = false;
						set_at_yes_no.setBackgroundResource(R.drawable.no_bg);
					} else {
						SystemSetting.isAcceptToBeAt = true;
						set_at_yes_no.setBackgroundResource(R.drawable.yes_bg);
					}
					Utils.writeData(PhoneRemindActivity.this, "tobeat", SystemSetting.isAcceptToBeAt);
					break;
				case 2:
					if (!isPrompt) {
						SystemSetting.isAcceptSiXin = false;
						set_sixin_yes_no.setBackgroundResource(R.drawable.no_bg);
					} else {
						SystemSetting.isAcceptSiXin = true;
						set_sixin_yes_no.setBackgroundResource(R.drawable.yes_bg);
					}
					Utils.writeData(PhoneRemindActivity.this, "sixin", SystemSetting.isAcceptSiXin);
					break;
				case 3:
					if (!isPrompt) {
						SystemSetting.isAcceptNewsFollowing = false;
						set_fans_yes_no.setBackgroundResource(R.drawable.no_bg);
					} else {
						SystemSetting.isAcceptNewsFollowing = true;
						set_fans_yes_no.setBackgroundResource(R.drawable.yes_bg);
					}
					Utils.writeData(PhoneRemindActivity.this, "fensi", SystemSetting.isAcceptNewsFollowing);
					break;
				case 4:
					if (!isPrompt) {
						SystemSetting.isAcceptFriendJoin = false;
						set_friends_yes_no.setBackgroundResource(R.drawable.no_bg);
					} else {
						SystemSetting.isAcceptFriendJoin = true;
						set_friends_yes_no.setBackgroundResource(R.drawable.yes_bg);
					}
					Utils.writeData(PhoneRemindActivity.this, "friendjoinehui", SystemSetting.isAcceptFriendJoin);
					break;
				}
			} else {
				// Shown for every result other than 1; the flag and button keep their earlier
				// state.
				Toast.makeText(PhoneRemindActivity.this, "网络正忙,请稍后再试", Toast.LENGTH_SHORT).show();
			}
			
		}

	}

	/**
	 * Holds the latest time-setting request so a new OK press can cancel it.
	 */
	private UserPrivateTask userPrivateTask = null;

	private class UserPrivateTask extends AsyncTask<Void, Void, Void> {

		/**
		 * 0 sends prompt_meet and 1 sends prompt_topic; any other value sends only uid and
		 * authKey.
		 */
		private int setIndex = -1;
		private int resultCode = -1;

		public UserPrivateTask(int index) {
			this.setIndex = index;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Utils.getBaseURL() + "ucenter/userSetting";

			List<NameValuePair> params2 = new ArrayList<NameValuePair>();

			params2.add(new BasicNameValuePair("uid", GlobalVariable.userID));
			params2.add(new BasicNameValuePair("authKey",
					GlobalVariable.macLimit));

			switch (setIndex) {
			case 0:
				// Reads the static index when the background work runs, not when OK was pressed.
				// Position 2 ("前1周") sends "3".
				params2.add(new BasicNameValuePair("prompt_meet", String.valueOf(index + 1)));
				break;
			case 1:
				params2.add(new BasicNameValuePair("prompt_topic", String.valueOf(index + 1)));
				break;
			default:
				break;
			}
			
			String setResponse = Utils.getData(url, params2);
			if (!TextUtils.isEmpty(setResponse)) {
				try {
					resultCode = new JSONObject(setResponse).getInt("result");
				} catch (JSONException e) {
					resultCode = -1;
					e.printStackTrace();
				}
			} else {
				resultCode = -1;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissProgress();
			
			if (1 == resultCode) {
				switch (setIndex) {
				case 0:
					// Reads index again here. The label comes from the array, is saved under the
					// key read in onCreate, and the code index + 1 is saved under a separate int
					// key.
					huodong_time_tv.setText(huodongdata[index]);
					Utils.writeData(PhoneRemindActivity.this, "huodong_time_tv", huodong_time_tv.getText().toString());
					Utils.writeIntData(PhoneRemindActivity.this, "HUODONGTIXING", index + 1);
					break;
				case 1:
					yicheng_time_tv.setText(yichengdata[index]);
					Utils.writeData(PhoneRemindActivity.this, "yicheng_time_tv", yicheng_time_tv.getText().toString());
					Utils.writeIntData(PhoneRemindActivity.this, "RICHENGTIXNG", index + 1);
					break;
				default:
					break;
				}
			} else {
				Toast.makeText(getApplicationContext(), "网络正忙,请稍候再试",
						Toast.LENGTH_SHORT).show();
			}
			
			this.cancel(true);
		}

	}

}
