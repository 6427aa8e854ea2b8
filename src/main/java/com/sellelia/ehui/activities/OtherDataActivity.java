/*
 * Shows another user's profile, identified by the "userid" extra, and lets the current user
 * follow, unfollow, block or unblock that user, email them, chat with them, or open their
 * activities and contacts. onCreate binds the views and starts UserInfoTask. That task posts the
 * two user ids to visitUser and parses the JSON reply into activity fields on the worker thread.
 * On the main thread it then fills the views through toastUserInfo, addData and showInfo.
 * UserOperaTask posts a relation flag to ucenter/operUserRelation and, on success, swaps the
 * follow and block buttons. isCancerAdd and isCancerPullBlack hold the current relation state and
 * choose the flag to send, while isLoadEnd blocks a second relation request until the first one
 * ends.
 */
package com.sellelia.ehui.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.MMAlert;
import com.sellelia.ehui_education.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This class is the interface to display others data.
 * 
 */
public class OtherDataActivity extends BaseActivity {

	private TextView other_emailaddress_TextView;

	/**
	 * The current follow or block request. The tap handlers replace it, cancelling the previous
	 * one, each time a new request starts.
	 */
	private UserOperaTask userOperaTask;

	private TextView other_phonenumber_TextView;

	private ImageView my_sex_icon_ImageView;

	private ImageView user_icon_ImageView;

	private TextView user_corporation_TextView;

	private TextView user_position_TextView;

	private TextView user_RealName_TextView;

	private TextView other_autograph_TextView;

	private TextView other_number_of_people_TextView;

	private TextView other_number_activity_TextView;

	/**
	 * Receives one generated label view for each entry of labelList when addData runs.
	 */
	private LinearLayout personalityLayout = null;

	// 初始化从上个界面传过来的用户的id
	private String userID = null;

	// 初始化从服务器传过来的用户个性标签的库
	private ArrayList<String> labelList = new ArrayList<String>();

	/**
	 * The profile load started in onCreate. onDestroy cancels it and dismisses its dialog.
	 */
	private UserInfoTask userInfoTask = null;

	// 用户姓名
	private String user_realName = "";

	// 用户职位
	private String user_position = "";

	// 用户公司
	private String user_corporation = "";

	// 用户头像
	private Bitmap user_icon = null;

	// 用户电话
	private String other_phonenumber = "";

	// 用户邮件地址
	private String other_emailaddress = "";

	// 用户性别
	private int my_sex_icon = 0;

	// 用户签名
	private String other_autograph = "";

	// 用户的粉丝数量
	private int other_number_of_people = 0;

	// 用户的活动数量
	private int other_number_activity = 0;

	// 用户关系标志，1、2表示已关注，3表示已拉黑
	private int user_relation = -1;

	// 好友之间的关系
	private int friend_relation = -1;

	/**
	 * 是否取消关注
	 */
	private boolean isCancerAdd = false;

	// 增加关注
	private ImageView addImageView;

	// 拉黑功能
	private ImageView pullImageView;

	// 关注
	private TextView addTextView;

	// 拉黑
	private TextView pullTextView;

	/**
	 * 是否取消拉黑
	 */
	private boolean isCancerPullBlack = false;

	/**
	 * 是否完成加载
	 */
	private boolean isLoadEnd = true;

	// 关注
	private ProgressBar addAttentionBar;

	/**
	 * Wraps the follow button. UserOperaTask makes it visible again when a follow request ends.
	 */
	private LinearLayout attentionLayout;

	// 拉黑
	private ProgressBar pullBlackBar;

	/**
	 * Wraps the block button. UserOperaTask makes it visible again when a block request ends.
	 */
	private LinearLayout blackLayout;

	/**
	 * The signature row and its divider line. addData hides both when the signature is blank.
	 */
	private LinearLayout ll_qianming;
	private View line2;

	/**
	 * Read from the launching intent. When true, backEvent brings up MainActivity before this
	 * screen finishes.
	 */
	private boolean isFromNotification = false;

	// 该用户的隐私设置
	private boolean phone_show_all, email_show_all, phone_show_follow, email_show_follow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.other_data_interface);

		// 得到上一个界面传过来的数据
		Intent intent = this.getIntent();
		// The viewed user's id is sent as friendid in every request and passed on to the activity,
		// contacts and chat screens. If the extra is missing, userID stays null.
		userID = intent.getStringExtra("userid");
		isFromNotification = intent.getBooleanExtra("isFromNotification", false);

		// 初始化界面
		this.initUI();

		// 得到用户其它信息
		if (userInfoTask != null)
			userInfoTask.cancel(true);
		// initUI must run before this, because onPostExecute of this task writes to the views that
		// initUI binds.
		userInfoTask = new UserInfoTask();
		userInfoTask.execute();

	}

	@Override
	protected void onDestroy() {
		// A cancelled AsyncTask skips onPostExecute, so it never dismisses its own dialog; the
		// dialog is therefore dismissed here.
		if (userInfoTask != null) {
			userInfoTask.cancel(true);
			if (userInfoTask.loding_pDialog != null
					&& userInfoTask.loding_pDialog.isShowing())
				userInfoTask.loding_pDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {
		// 初始化关注和拉黑布局和按钮
		addImageView = (ImageView) findViewById(R.id.addAttention_image);
		pullImageView = (ImageView) findViewById(R.id.pullBlack_image);
		addTextView = (TextView) findViewById(R.id.addAttention_text);
		pullTextView = (TextView) findViewById(R.id.pullBlack_text);
		addAttentionBar = (ProgressBar) findViewById(R.id.addAttention);
		pullBlackBar = (ProgressBar) findViewById(R.id.pullBlack);
		// These layouts wrap the follow and block buttons; UserOperaTask.onPostExecute sets them
		// visible again after each request.
		attentionLayout = (LinearLayout) findViewById(R.id.addAttentionLayout);
		blackLayout = (LinearLayout) findViewById(R.id.pullBlackLayout);

		personalityLayout = (LinearLayout) findViewById(R.id.personality_layout);

		user_RealName_TextView = (TextView) findViewById(R.id.my_real_name);
		user_position_TextView = (TextView) findViewById(R.id.my_position);
		user_corporation_TextView = (TextView) findViewById(R.id.my_corporation);
		user_icon_ImageView = (ImageView) findViewById(R.id.other_custom_icon);
		other_emailaddress_TextView = (TextView) findViewById(R.id.other_emailaddress);
		other_phonenumber_TextView = (TextView) findViewById(R.id.other_phonenumber);
		my_sex_icon_ImageView = (ImageView) findViewById(R.id.my_sex_icon);
		other_autograph_TextView = (TextView) findViewById(R.id.other_autograph);
		other_number_of_people_TextView = (TextView) findViewById(R.id.other_number_of_people);
		other_number_activity_TextView = (TextView) findViewById(R.id.other_number_activity);

		ll_qianming = (LinearLayout) findViewById(R.id.ll_qianming);
		line2 = findViewById(R.id.line2);
	}

	/**
	 * 关闭按钮的实现事件
	 * 
	 * @param view
	 */
	public void backEvent(View view) {
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the top, removing the
		// activities above it. This screen finishes in both branches.
		if (isFromNotification) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, MainActivity.class);
			this.startActivity(intent);
		}

		this.finish();
	}

	/**
	 * 邮箱
	 * 
	 * @param view
	 */

	public void emailEvent(View view) {
		// 如果是好友才能发邮件
		if (1 == friend_relation || 2 == friend_relation) {
			// Email is offered only when friend_relation is 1 or 2, the user shows their email to
			// all or to followers, and the address passes BaseActivity.validateEmail. For example,
			// friend_relation 2 with email_show_follow true and a valid address opens a mailto
			// intent. With friend_relation -1 the "not following you" toast shows even if
			// email_show_all is true.
			if ((email_show_all || email_show_follow)
					&& super.validateEmail(other_emailaddress)) {
				// ACTION_SENDTO with a mailto URI is handled by email apps, with the address
				// already filled in.
				Uri uri = Uri.parse("mailto:" + other_emailaddress);
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				this.startActivity(it);
			} else
				Toast.makeText(this, "该用户邮箱不可用", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "该用户还未关注你", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 他/她的全部活动
	 * 
	 * @param view
	 */
	public void activityEvent(View view) {
		// Passes the viewed user's id, plus an otherHuodong extra whose value is its own name, to
		// MyHuoDongActivity.
		Intent intent = new Intent();
		intent.putExtra("userid", this.userID);
		intent.putExtra("otherHuodong", "otherHuodong");
		intent.setClass(this, MyHuoDongActivity.class);
		this.startActivity(intent);
	}

	/**
	 * 他/她的朋友
	 * 
	 * @param view
	 */
	public void otherFriendEvent(View view) {
		Intent intent = new Intent();
		intent.putExtra("userid", this.userID);
		intent.setClass(this, MyEhuiContactsActivity.class);
		this.startActivity(intent);
	}

	/**
	 * 添加关注
	 * 
	 * @param view
	 */
	public void addAttentionEvent(View view) {
		// 如果是取消关注则弹一个对话框
		if (isCancerAdd) {
			// Unfollowing first asks for confirmation. The "yes" handler starts the same type 0
			// task as a plain follow; the task reads isCancerAdd to decide which flag to send.
			MMAlert.showAlert(this, "你确定要取消关注吗？", "取消关注", "是", "否", true,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// isLoadEnd is false from task construction until onPostExecute, so
							// confirmations given during a running request do nothing.
							if (isLoadEnd) {
								if (userOperaTask != null)
									userOperaTask.cancel(true);
								userOperaTask = new UserOperaTask(0);
								userOperaTask.execute();
							}
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}
		// 反之，进行加关注的操作
		else {
			// Following starts at once without a dialog.
			if (isLoadEnd) {
				if (userOperaTask != null)
					userOperaTask.cancel(true);
				userOperaTask = new UserOperaTask(0);
				userOperaTask.execute();
			}
		}
	}

	/**
	 * 拉黑功能
	 * 
	 * @param view
	 */
	public void pullBlackEvent(View view) {
		// 如果是原有的不是黑名单则准备把它加入黑名单
		if (!isCancerPullBlack) {
			// Blocking asks for confirmation, but unblocking in the else branch runs at once. Both
			// use a type 1 task.
			MMAlert.showAlert(this, "你确定要拉黑吗？", "拉黑", "是", "否", true,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (isLoadEnd) {
								if (userOperaTask != null)
									userOperaTask.cancel(true);
								userOperaTask = new UserOperaTask(1);
								userOperaTask.execute();
							}
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

		} else {
			if (isLoadEnd) {
				if (userOperaTask != null)
					userOperaTask.cancel(true);
				userOperaTask = new UserOperaTask(1);
				userOperaTask.execute();
			}
		}
	}

	/**
	 * 发起对话
	 * 
	 * @param view
	 */
	public void dialogueEvent(View view) {
		// Uses the name loaded by UserInfoTask, which is still empty if that load has not
		// succeeded.
		Intent intent = new Intent();
		intent.putExtra("receiveuid", userID);
		intent.putExtra("receivename", user_realName);
		intent.setClass(this, ChatActivity.class);
		this.startActivity(intent);
	}

	/**
	 * 处理获取用户信息返回的结果
	 * 
	 * <p>
	 * 当得到用户信息为成功时，将相应的数据给填充到界面中去。
	 * </p>
	 * 
	 * @param resultCode
	 */
	private void toastUserInfo(int resultCode) {
		// Only result code 1 fills the views. Any other code leaves the fields at their defaults
		// and the layout as inflated.
		if (1 == resultCode) {
			this.addData();
		} else
			Toast.makeText(this, "获取用户信息失败,请稍后再试...", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 用来得到其他用户的资料
	 * 
	 */
	private class UserInfoTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Created in onPreExecute. onDestroy reads it directly to dismiss it.
		 */
		private ProgressDialog loding_pDialog;
		private String responseResult = "";
		private int resultCode = -1;

		@Override
		protected void onPreExecute() {
			loding_pDialog = new ProgressDialog(OtherDataActivity.this);
			loding_pDialog.setMessage(OtherDataActivity.this.getResources()
					.getString(R.string.loading_text));
			loding_pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// userid is the logged-in user from GlobalVariable, and friendid is the user being
			// viewed.
			String baseURL = Utils.getBaseURL() + "visitUser";
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			requestParams.add(new BasicNameValuePair("userid",
					GlobalVariable.userID));
			requestParams.add(new BasicNameValuePair("friendid", userID));
			responseResult = Utils.getData(baseURL, requestParams);

			// An empty response or any JSONException, including a missing key, leaves resultCode
			// at -1, which toastUserInfo reports as a failure.
			if (!TextUtils.isEmpty(responseResult)) {
				try {
					JSONObject jsonObject = new JSONObject(responseResult);
					resultCode = jsonObject.getInt("result");
					// These assignments write activity fields from the worker thread. Views read
					// them only from onPostExecute, which AsyncTask runs after doInBackground
					// returns.
					if (1 == resultCode) {
						String tags = jsonObject.getString("tags");
						user_relation = jsonObject.getInt("user_relation");
						friend_relation = jsonObject.getInt("friend_relation");
						// The last character is dropped, then the rest is split on commas only if
						// the string was longer than 3 and is still longer than 4 after trimming.
						// For example, "103,312," becomes "103,312" and adds the labels "103" and
						// "312", while "1,2," trims to four characters and adds nothing.
						if (tags != null && tags.length() > 3) {
							tags = tags.substring(0, tags.length() - 1);
							if (tags != null && tags.length() > 4) {

								String[] arr = tags.split(",");

								for (int i = 0; i < arr.length; i++) {
									labelList.add(arr[i]);
								}
							}
						}

						// A non-empty headimage is decoded into a Bitmap by
						// Utils.getBitmapToBase64. An empty value leaves user_icon null, so
						// addData keeps the layout's image.
						if (jsonObject.getString("headimage") != null
								&& jsonObject.getString("headimage").length() > 0) {
							user_icon = Utils.getBitmapToBase64(jsonObject
									.getString("headimage"));
						}
						// From here on, jsonObject is the nested user object. address and id are
						// read and their values dropped, but a missing key still throws and fails
						// the whole load.
						jsonObject = jsonObject.getJSONObject("user");
						other_number_activity = jsonObject.getInt("meetcount");
						user_corporation = jsonObject.getString("companyname");
						other_number_of_people = jsonObject.getInt("fanscount");
						user_position = jsonObject.getString("position");
						my_sex_icon = jsonObject.getInt("gender");
						jsonObject.getString("address");
						other_autograph = jsonObject.getString("autograph");
						other_emailaddress = jsonObject.getString("email");
						user_realName = jsonObject.getString("username");
						other_phonenumber = jsonObject.getString("mobilenum");

						// Each privacy setting is an int: 0 means hidden and any other value means
						// shown.
						int phone_show_all = jsonObject
								.getInt("phone_show_all");
						int email_show_all = jsonObject
								.getInt("email_show_all");
						int phone_show_follow = jsonObject
								.getInt("phone_show_follow");
						int email_show_follow = jsonObject
								.getInt("email_show_follow");
						if (phone_show_all == 0) {
							OtherDataActivity.this.phone_show_all = false;
						} else {
							OtherDataActivity.this.phone_show_all = true;
						}
						if (email_show_all == 0) {
							OtherDataActivity.this.email_show_all = false;
						} else {
							OtherDataActivity.this.email_show_all = true;
						}
						if (phone_show_follow == 0) {
							OtherDataActivity.this.phone_show_follow = false;
						} else {
							OtherDataActivity.this.phone_show_follow = true;
						}
						if (email_show_follow == 0) {
							OtherDataActivity.this.email_show_follow = false;
						} else {
							OtherDataActivity.this.email_show_follow = true;
						}

						jsonObject.getInt("id");
					}
				} catch (JSONException e) {
					resultCode = -1;
					e.printStackTrace();
				}
			} else
				resultCode = -1;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loding_pDialog.dismiss();
			toastUserInfo(resultCode);
			// user_relation 1 or 2 puts the follow button in its unfollow state, and 3 puts the
			// block button in its unblock state. If no relation was read, user_relation stays -1
			// and both buttons keep their defaults.
			if (1 == user_relation || 2 == user_relation) {
				addImageView.setImageResource(R.drawable.cancer_attention);
				addTextView.setText("取消关注");
				isCancerAdd = true;
			}

			if (3 == user_relation) {
				pullImageView.setImageResource(R.drawable.cancer_pullblack);
				pullTextView.setText("取消拉黑");
				isCancerPullBlack = true;
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 显示用户信息
	 */
	private void addData() {

		// gender 0 shows the women icon, and any other value shows the man icon.
		if (my_sex_icon == 0) {
			my_sex_icon_ImageView.setImageResource(R.drawable.women_icon);
		} else {
			my_sex_icon_ImageView.setImageResource(R.drawable.man_icon);
		}

		user_RealName_TextView.setText(user_realName);

		// Position and company are shown blank when they are empty or the literal text "null".
		if (!TextUtils.isEmpty(user_position)
				&& !"null".equals(user_position))
			user_position_TextView.setText(user_position);
		else
			user_position_TextView.setText("");

		if (!TextUtils.isEmpty(user_corporation)
				&& !"null".equals(user_corporation))
			user_corporation_TextView.setText(user_corporation);
		else
			user_corporation_TextView.setText("");

		// The bitmap is scaled to the ImageView's current width and height. Any exception is
		// swallowed, leaving the layout's image in place.
		try {
			if (user_icon != null) {
				user_icon_ImageView.setImageBitmap(Utils.zoomBitmap(user_icon,
						user_icon_ImageView.getWidth(),
						user_icon_ImageView.getHeight()));
			}
		} catch (Exception e) {
		}

		other_autograph_TextView.setText(other_autograph);
		// A signature that is blank after trimming hides its row and divider instead of showing
		// empty text.
		if (other_autograph_TextView.getText().toString().trim().equals("")) {
			ll_qianming.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
		} else {
			other_autograph_TextView.setText(other_autograph);
		}
		// Counts are wrapped in parentheses; for example, 12 fans shows as "(12)".
		other_number_of_people_TextView.setText("(" + other_number_of_people
				+ ")");
		other_number_activity_TextView
				.setText("(" + other_number_activity + ")");

		if (labelList.size() > 0) {
			for (int i = 0; i < labelList.size(); i++) {
				int identifying;
				String str = labelList.get(i);

				// The first character gives the label group and the last one or two digits give a
				// one-based index, which becomes zero-based. For "103", the group is 1; the
				// second-to-last digit is 0, so only "3" is read and label_num is 2. For "312",
				// the group is 3; the second-to-last digit is 1, so "12" is read and label_num is
				// 11.
				identifying = Integer.parseInt(str.substring(0, 1));

				int label_num;
				if (Integer.parseInt(str.substring(str.length() - 2,
						str.length() - 1)) > 0) {
					label_num = Integer.parseInt(str
							.substring(str.length() - 2)) - 1;
				} else {
					label_num = Integer.parseInt(str
							.substring(str.length() - 1)) - 1;
				}

				int bg_resource;
				int color;

				// Group 3 uses the label3 background with green text, and every other group uses
				// label1 with citybule text.
				switch (identifying) {
				case 3:
					bg_resource = R.drawable.label3;
					color = R.color.green;
					break;
				default:
					bg_resource = R.drawable.label1;
					color = R.color.citybule;
					break;
				}

				// Each label gets its own wrapping LinearLayout with 3-pixel padding, added to
				// personalityLayout before the TextView is placed inside it.
				LinearLayout layout = new LinearLayout(this);
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				personalityLayout.addView(layout, llp);

				layout.setPadding(3, 3, 3, 3);

				TextView t = new TextView(this);
				LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layout.addView(t, llp1);

				t.setBackgroundResource(bg_resource);
				t.setTextSize(10);
				t.setTextColor(getResources().getColor(color));
				t.setGravity(Gravity.CENTER);

				// Utils.labelSHowText sets the label's text from label_num and identifying.
				Utils.labelSHowText(t, label_num, identifying);
			}
		}
		// 信息处理
		showInfo();
	}

	/**
	 * Phone and email follow the same rule. A value is shown if it is visible to all. Otherwise it
	 * is shown only when friend_relation is 1 or 2 and the matching follower flag is set. In every
	 * other case a red placeholder appears. This runs only after a successful load.
	 */
	private void showInfo() {
		// 隐私设置
		if (phone_show_all) {
			other_phonenumber_TextView.setText(other_phonenumber);
		} else {

			if (1 == friend_relation || 2 == friend_relation) {
				if (phone_show_follow) {
					other_phonenumber_TextView.setText(other_phonenumber);
				} else {
					other_phonenumber_TextView.setText("TA未公开手机号");
					other_phonenumber_TextView.setTextColor(Color.RED);
				}

			} else {
				other_phonenumber_TextView.setText("TA未公开手机号");
				other_phonenumber_TextView.setTextColor(Color.RED);
			}

		}

		if (email_show_all) {
			other_emailaddress_TextView.setText(other_emailaddress);
		} else {

			if (1 == friend_relation || 2 == friend_relation) {
				if (email_show_follow) {
					other_emailaddress_TextView.setText(other_emailaddress);
				} else {
					other_emailaddress_TextView.setText("TA未公开邮箱");
					other_emailaddress_TextView.setTextColor(Color.RED);
				}

			} else {
				other_emailaddress_TextView.setText("TA未公开邮箱");
				other_emailaddress_TextView.setTextColor(Color.RED);
			}

		}
	}

	/**
	 * 
	 * 此类处理用户拉黑和加关注功能
	 */
	private class UserOperaTask extends AsyncTask<Void, Void, Void> {

		// 0为关注操作，1为拉黑操作
		private int type = -1;

		private String responseResult = "";
		private int resultCode = -1;

		/**
		 * Construction clears isLoadEnd, so the tap handlers start no new task until onPostExecute
		 * sets it back.
		 */
		public UserOperaTask(int type) {
			this.type = type;
			isLoadEnd = false;
		}

		@Override
		protected void onPreExecute() {
			// Only the progress bar for the chosen operation is shown.
			if (type == 0)
				addAttentionBar.setVisibility(View.VISIBLE);
			if (1 == type)
				pullBlackBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String baseURL = Utils.getBaseURL() + "ucenter/operUserRelation";
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			requestParams.add(new BasicNameValuePair("userid",
					GlobalVariable.userID));
			requestParams
					.add(new BasicNameValuePair("friendid", userID));
			// authKey from GlobalVariable.macLimit is added to this request but not to visitUser.
			requestParams.add(new BasicNameValuePair("authKey",
					GlobalVariable.macLimit));
			// The flag is chosen from the state at request time: follow sends 1, unfollow 0, block
			// 2 and unblock 3. For example, type 0 with isCancerAdd true sends "0".
			if (type == 0) {
				if (isCancerAdd)
					requestParams.add(new BasicNameValuePair("flag", "0"));
				else
					requestParams.add(new BasicNameValuePair("flag", "1"));
			}

			if (1 == type) {
				if (isCancerPullBlack)
					requestParams.add(new BasicNameValuePair("flag", "3"));
				else
					requestParams.add(new BasicNameValuePair("flag", "2"));
			}
			responseResult = Utils.getData(baseURL, requestParams);
			if (!TextUtils.isEmpty(responseResult)) {
				try {
					JSONObject jsonObject = new JSONObject(responseResult);
					resultCode = jsonObject.getInt("result");
				} catch (JSONException e) {
					resultCode = -1;
					e.printStackTrace();
				}
			} else
				resultCode = -1;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (type == 0) {
				// The wrapping layout is shown and the progress bar hidden whether or not the
				// request succeeded.
				attentionLayout.setVisibility(View.VISIBLE);
				addAttentionBar.setVisibility(View.GONE);
			}
			if (1 == type) {
				blackLayout.setVisibility(View.VISIBLE);
				pullBlackBar.setVisibility(View.GONE);
			}
			// On success the state flips. A follow also resets the block button to its default,
			// and a block resets the follow button. After any successful change, isCancerAdd and
			// isCancerPullBlack are never both true.
			if (1 == resultCode) {
				if (type == 0) {
					if (isCancerAdd) {
						addImageView.setImageResource(R.drawable.attention_icon);
						addTextView.setText("关注");
						isCancerAdd = false;

					} else {
						addImageView
								.setImageResource(R.drawable.cancer_attention);
						addTextView.setText("取消关注");
						pullImageView
								.setImageResource(R.drawable.pull_black_icon);
						pullTextView.setText("拉黑");
						isCancerAdd = true;
						isCancerPullBlack = false;
					}
				}

				if (1 == type) {
					if (isCancerPullBlack) {
						pullImageView
								.setImageResource(R.drawable.pull_black_icon);
						pullTextView.setText("拉黑");
						isCancerPullBlack = false;
					} else {
						pullImageView
								.setImageResource(R.drawable.cancer_pullblack);
						pullTextView.setText("取消拉黑");
						addImageView.setImageResource(R.drawable.attention_icon);
						addTextView.setText("关注");
						isCancerPullBlack = true;
						isCancerAdd = false;
					}
				}
			} else
				Toast.makeText(OtherDataActivity.this, "操作失败，请稍候再试",
						Toast.LENGTH_SHORT).show();
			// isLoadEnd is reset after both success and failure, so the buttons accept a new
			// request again.
			isLoadEnd = true;
			super.onPostExecute(result);
		}
	}

}
