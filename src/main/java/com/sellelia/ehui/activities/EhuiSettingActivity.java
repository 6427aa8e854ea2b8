/*
 * Drives the account settings screen: it loads the signed-in user's profile from the server into
 * shared GlobalVariable fields, shows it, and opens the other account screens. onResume starts
 * LoadUserInfoTask until one load succeeds; its onPostExecute calls toastUserInfo, which fills the
 * views and sets isLoading, and most navigation handlers do nothing until then. The two image
 * buttons toggle Sina and QQ weibo binding, kept in SystemSetting flags. Binding runs an
 * authorization flow whose callbacks switch the button image and open a share screen with the text
 * in content. DeleteData marks friend messages read on the server when the friends list is opened.
 */
package com.sellelia.ehui.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.beans.AccessTokenKeeper;
import com.sellelia.ehui.beans.Constant;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.QQCallback;
import com.sellelia.ehui.beans.SystemSetting;
import com.sellelia.ehui.beans.TencentAuth;
import com.sellelia.ehui.services.NewsPushService;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui_education.R;
import com.ellatro.sina.SinaShareActivity;
import com.ellatro.tencent.OAuthV2;
import com.ellatro.tencent.TencentShareAcitivity;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置界面
 * 
 * */
public class EhuiSettingActivity extends BaseActivity implements
		View.OnClickListener, TencentAuth, QQCallback {
	private Button back_button;// 返回按钮
	private TextView titleTextView;// 标题TextView
	private TextView my_real_name;// 真实姓名
	private ImageView my_custom_icon;// 头像
	private TextView number_of_people;// 好友
	/**
	 * Shows GlobalVariable.activitycount in parentheses once a profile load succeeds.
	 */
	private TextView myhuodongcount;
	/**
	 * Its background image shows the binding state: unbandweibo_up while bound, bandweibo_up while
	 * not.
	 */
	private ImageButton sina_isband_button;// 新浪微博是否绑定
	private ImageButton qq_band_button;
	/**
	 * Created in initSound and released in onDestroy.
	 */
	private SoundPool sound;// 声音池
	/**
	 * The unread-friends badge; setBadgeView looks it up on its first call.
	 */
	private TextView target;
	private int soundId;
	/**
	 * Static, so the value outlives this instance; onResume sets it true when friendCount is
	 * positive, and nothing in this class sets it back to false.
	 */
	public static boolean isHaveFans = false;
	private DeleteData deleteData = null;
	/**
	 * Becomes true only in toastUserInfo after a load with result 1; it gates most navigation
	 * handlers and stops onResume from reloading.
	 */
	private boolean isLoading = false;
	private LoadUserInfoTask mLoadUserInfoTask = null;
	private boolean friendFirst = false;
	/**
	 * Share text passed to the Sina and Tencent share screens; onCreate overwrites it with the
	 * default_share_content string.
	 */
	public static String content="";
	public static EhuiSettingActivity settingActivity=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ehuisetting_activity);
		// This holds the most recently created instance, so other classes can reach the current
		// settings screen; onDestroy clears it again.
		settingActivity=this;
		initUI();
		initSound();
		// Loaded on every create, so any value written earlier into this static field is replaced.
		content = getResources().getString(
				R.string.default_share_content);
	}

	/**
	 * Registers a new AuthReceiver for the "com.tencent.auth.BROWSER" action; bindQQEvent
	 * unregisters any earlier receiver first, so only one listens at a time.
	 */
	private void registerIntentReceivers() {
		// 动态注册Receiver
		receiver = new AuthReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.tencent.auth.BROWSER");
		registerReceiver(receiver, intentFilter);
	}

	// 初始化UI
	private void initUI() {
		back_button = (Button) findViewById(R.id.back_button);
		back_button.setVisibility(View.GONE);
		titleTextView = (TextView) findViewById(R.id.pub_topbar_title);
		titleTextView.setText("设置");
		my_real_name = (TextView) findViewById(R.id.my_real_name);
		my_custom_icon = (ImageView) findViewById(R.id.my_custom_icon);
		number_of_people = (TextView) findViewById(R.id.number_of_people);
		myhuodongcount = (TextView) findViewById(R.id.number_activity);

		sina_isband_button = (ImageButton) findViewById(R.id.sina_isband_button);
		sina_isband_button.setOnClickListener(this);
		qq_band_button = (ImageButton) findViewById(R.id.qq_band_button);
		qq_band_button.setOnClickListener(this);
		// Only the bound image is set here; onResume sets both states again each time the screen
		// comes back.
		if (SystemSetting.isBindqq) {
			qq_band_button.setBackgroundResource(R.drawable.unbandweibo_up);
		}
		if (SystemSetting.isBindSina) {
			sina_isband_button.setBackgroundResource(R.drawable.unbandweibo_up);
		}
	}

	public void backEvent(View view) {
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (SystemSetting.isBindqq) {
			qq_band_button.setBackgroundResource(R.drawable.unbandweibo_up);
		} else {
			qq_band_button.setBackgroundResource(R.drawable.bandweibo_up);
		}

		if (SystemSetting.isBindSina) {
			sina_isband_button.setBackgroundResource(R.drawable.unbandweibo_up);
		} else {
			sina_isband_button.setBackgroundResource(R.drawable.bandweibo_up);
		}
		// The profile is fetched on each resume until one load succeeds, then no more; an earlier
		// unfinished task is cancelled first so only the newest one reports back.
		if (!isLoading) {
			if (mLoadUserInfoTask != null) {
				mLoadUserInfoTask.cancel(true);
			}
			mLoadUserInfoTask = new LoadUserInfoTask();
			mLoadUserInfoTask.execute();
			// The badge comes from the application-wide friendCount; for example, a count of 3
			// makes isHaveFans true and shows "3".
			if (EhuiApplication.friendCount > 0) {
				isHaveFans = true;
			}
			setBadgeView();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_xml, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// After menu_1 starts a reload, execution falls through to default and returns true; only
		// the no-network case returns false.
		switch (item.getItemId()) {
		case R.id.menu_1: {
			if (mLoadUserInfoTask != null) {
				mLoadUserInfoTask.cancel(true);
			}
			// A result of 0 is treated as no network, here and in every other handler of this
			// class.
			int network = Utils.network_Identification(this);
			if (network == 0) {
				Toast.makeText(this, "当前没有网络,请检查网络再试",
						Toast.LENGTH_SHORT).show();
				return false;
			} else {
				mLoadUserInfoTask = new LoadUserInfoTask();
				mLoadUserInfoTask.execute();
			}
		}
		default:
			return true;
		}
	}

	/**
	 * 绑定数据
	 * */
	private void addData() {
		// Reads only what LoadUserInfoTask stored in GlobalVariable, so it is called once that
		// task reports result 1.
		my_real_name.setText(GlobalVariable.userName);
		if (GlobalVariable.userIcon != null) {
			try {
				// Scales the stored bitmap to the view's current size; any exception is printed
				// and the old image is kept.
				my_custom_icon.setImageBitmap(Utils.zoomBitmap(
						GlobalVariable.userIcon, my_custom_icon.getWidth(),
						my_custom_icon.getHeight()));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Both branches show the fan count in parentheses; for example, 12 appears as "(12)".
		if (isHaveFans) {
			String count_Str = new StringBuilder().append(
					GlobalVariable.fanscount).toString();
			number_of_people.setText("(" + Html.fromHtml(count_Str) + ")");
		} else {
			number_of_people.setText("("+ String.valueOf(GlobalVariable.fanscount) + ")");
		}
		// A negative activity count leaves the previous text in place.
		if (GlobalVariable.activitycount >= 0) {
			myhuodongcount.setText("("
					+ String.valueOf(GlobalVariable.activitycount) + ")");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.sina_isband_button:
			bindsinaEvent(sina_isband_button);
			break;

		case R.id.qq_band_button:
			bindQQEvent(qq_band_button);
			break;
		}
	}

	/**
	 * 修改资料事件
	 * */
	public void gotoPersonInfo(View v) {
		// Does nothing until a profile load has succeeded.
		if (isLoading) {
			Intent intent = new Intent();
			intent.setClass(this, Tab3Activity.class);
			startActivity(intent);
		}
	}

	/**
	 * 我的好友事件
	 * */
	public void mygoodfriends(View view) {
		if (isLoading) {
			int network = Utils.network_Identification(this);
			if (network == 0) {

				Toast.makeText(this, "当前无网络信号", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intent = new Intent();
				intent.putExtra("userid", GlobalVariable.userID);// 将用户ID传过去
				intent.setClass(this, MyEhuiContactsActivity.class);
				startActivity(intent);
				// The server is told to mark friend messages read only when isHaveFans is set; any
				// earlier DeleteData still running is cancelled first.
				if (isHaveFans) {
					if (deleteData != null)
						deleteData.cancel(true);
					deleteData = new DeleteData();
					deleteData.execute();
				}
				// The local count and badge are cleared at once, whatever the server's reply turns
				// out to be.
				EhuiApplication.friendCount = 0;
				setBadgeView();
			}
		}
	}

	/**
	 * 寻找好友事件
	 * */
	public void findFriendEvent(View view) {
		if (isLoading) {
			int network = Utils.network_Identification(this);
			if (network == 0) {
				Toast.makeText(this, "当前无网络信号", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intent = new Intent();
				intent.setClass(this, MyFriendsActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * 我的活动事件
	 * */
	public void myactivityEvent(View view) {
		if (isLoading) {
			int network = Utils.network_Identification(this);
			if (network == 0) {
				Toast.makeText(this, "当前无网络信号", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intent = new Intent();
				intent.putExtra("userid", GlobalVariable.userID);// 将用户ID传过去
				intent.setClass(this, MyHuoDongActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * 修改密码事件
	 * */
	public void modifyPasssword(View view) {
		if (isLoading) {
			/** 修改密码 */
			int network = Utils.network_Identification(this);
			if (network == 0) {
				Toast.makeText(this, "当前无网络信号", Toast.LENGTH_SHORT)
						.show();
			} else {
				// An empty stored login name means the account has no login name of this app's
				// own, so the password screen is not opened.
				String userCount = Utils.readData(this, "loginName", 1);// 读取用户名
				if (TextUtils.isEmpty(userCount)) {
					Toast.makeText(this, "只有易会帐号登录才可以更改密码", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Tells the next screen whether the login name has the form of an email
					// address.
					boolean isEmail = super.validateEmail(userCount);
					Intent intent = new Intent();
					intent.putExtra("userCount", userCount);
					intent.putExtra("isEmail", isEmail);
					intent.setClass(this, ModificationActivity.class);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * 黑名单列表
	 * */
	public void blakList(View view) {
		if (isLoading) {
			// 黑名单列表
			int network = Utils.network_Identification(this);
			if (network == 0) {
				Toast.makeText(this, "当前无网络信号", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intent = new Intent();
				intent.setClass(this, BlackListActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * 隐私设置事件
	 * */
	public void privatesetEvent(View view) {
		if (isLoading) {
			// 隐私设置
			Intent intent = new Intent();
			intent.setClass(this, UserPrivateSetActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 提醒设置事件
	 * */
	public void phoneRemind(View view) {
		if (isLoading) {
			Intent intent = new Intent();
			intent.setClass(this, PhoneRemindActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 推荐应用事件
	 * */
	public void appRecommend(View view) {
		// 推荐应用
		Intent intent = new Intent();
		intent.setClass(this, AppRecommendActivity.class);
		startActivity(intent);
	}

	/**
	 * 二维码事件
	 * 
	 * @param veiw
	 */
	public void twoDimensionalCodeEvent(View veiw) {
		Intent intent = new Intent();
		intent.setClass(this, TwoDimCodeActivity.class);
		startActivity(intent);
	}

	/**
	 * 反馈事件
	 * */
	public void FeedbackEvent(View view) {
		Intent intent = new Intent();
		intent.setClass(this, FanKuiActivity.class);
		startActivity(intent);
	}

	/**
	 * 好评支持事件
	 * */
	public void scoreEvent(View view) {

		Intent intent = new Intent();
		intent.setClass(this, Tab2NewActivity.class);
		startActivity(intent);
	}

	/**
	 * 关于事件
	 * */
	public void about(View view) {
		Intent intent = new Intent();
		intent.setClass(this, AboutAcitvity.class);
		startActivity(intent);
	}

	/**
	 * 退出当前帐号事件
	 * */
	public void exitEvent(View view) {
		// Login data is cleared and the push service stopped before the home page is opened with
		// FLAG_ACTIVITY_CLEAR_TOP.
		this.finish();
		// 退出
		Utils.clearLoginData(this);
		// Any exception from stopping the service is ignored, so logout goes on.
		try {
			stopService(new Intent(this, NewsPushService.class));
		} catch (Exception e) {

		}
		Intent intent = new Intent();
		// 去到首页
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, EhuiPassPortHomePageActivity.class);
		startActivity(intent);
		this.finish();
		SystemSetting.loginIndex = 4;
		// The personal data file is deleted only if it exists.
		File f = new File(Constant.EHUI_PERSONAL_DATA);
		if (f.exists()) {
			f.delete();
		}
	}

	/**
	 * 初始化声音
	 * */
	private void initSound() {
		// At most one stream plays at a time, on the system audio stream.
		sound = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
		// 将声音资源加入到池中
		soundId = sound.load(this, R.raw.notice, 100);
	}

	public void playSound() {
		// Plays once at full volume on both channels, with no loop and at normal speed.
		sound.play(soundId, 1, 1, 0, 0, 1);
	}

	/**
	 * 设置提醒未读好友数量
	 * */
	private void setBadgeView() {
		if (target == null) {
			target = (TextView) findViewById(R.id.setting_badge_view);
		}
		// Any nonzero count is shown as text, negative values included; only zero hides the badge.
		if (EhuiApplication.friendCount != 0) {
			target.setVisibility(View.VISIBLE);
			target.setText(new StringBuilder().append(
					EhuiApplication.friendCount).toString());
		} else {
			target.setVisibility(View.GONE);
		}
	}

	/**
	 * 通知用户
	 * */
	private void toastUserInfo(int resultCode) {
		// Only result 1 counts as success; the -1 set by LoadUserInfoTask on an empty reply or a
		// parse error leads to the toast.
		if (1 == resultCode) {
			addData();
			isLoading = true;
		} else {
			Toast.makeText(this, "获取用户信息失败,请稍后再试...",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 绑定qq事件
	 * */
	public void bindQQEvent(View view) {
		int network = Utils.network_Identification(this);
		if (network == 0) {
			Toast.makeText(this, "当前无网络信号", Toast.LENGTH_SHORT)
					.show();
		} else {
			// Unbinding is local only: the flag is cleared and null is written under "qq_token".
			if (SystemSetting.isBindqq) {
				// 有绑定过
				qq_band_button.setBackgroundResource(R.drawable.bandweibo_up);
				SystemSetting.isBindqq = false;
				Utils.writeData(this, "qq_token", null);
			} else {
				// 没有绑定过
				unregisterIntentReceivers();
				registerIntentReceivers();
				auth("YOUR_QQ_APP_ID", "_self");
			}
		}
	}

	/**
	 * 绑定新浪事件
	 * */
	public void bindsinaEvent(View view) {
		int network = Utils.network_Identification(this);
		if (network == 0) {
			Toast.makeText(this, "当前无网络信号", Toast.LENGTH_SHORT)
					.show();
		} else {
			// Unbinding clears the flag and the stored Sina token; binding starts single sign-on,
			// with AuthDialogListener receiving the result.
			if (SystemSetting.isBindSina) {
				// 有绑定过
				sina_isband_button.setBackgroundResource(R.drawable.bandweibo_up);
				SystemSetting.isBindSina = false;
				AccessTokenKeeper.clear(this);
			} else {
				// 没有绑定过
				mWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://app.example/weibo/callback.jsp");
				mSsoHandler = new SsoHandler(this, mWeibo);
				try {
					Class.forName("com.weibo.sdk.android.sso.SsoHandler");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				Utils.bindSinaSSO(mSsoHandler, new AuthDialogListener());
			}
		}
	}

	private class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// The uid, token and expiry come from the authorization result bundle.
			sina_uid = values.getString("uid");
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			accessToken = new Oauth2AccessToken(token, expires_in);
			// If the session is not valid, nothing is stored and no message is shown.
			if (accessToken.isSessionValid()) {
				SystemSetting.isBindSina = true;
				AccessTokenKeeper.keepAccessToken(EhuiSettingActivity.this,
						accessToken);

				Utils.writeData(EhuiSettingActivity.this, "SINAUID", sina_uid);
				// 统计第三方绑定
				Utils.countBindOpenPlate(sina_uid, "weibo");
				api = new StatusesAPI(accessToken);
				// The button image and the share screen are changed through runOnUiThread, so both
				// happen on the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						sina_isband_button
								.setBackgroundResource(R.drawable.unbandweibo_up);
						shareHuodong();
					}
				});
			}

		}

		@Override
		public void onError(WeiboDialogError e) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(EhuiSettingActivity.this, "授权失败", Toast.LENGTH_LONG)
							.show();
				}
			});
		}

		@Override
		public void onCancel() {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(EhuiSettingActivity.this, "取消授权", Toast.LENGTH_LONG)
							.show();
				}
			});
		}

		@Override
		public void onWeiboException(WeiboException e) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(EhuiSettingActivity.this, "授权异常", Toast.LENGTH_LONG)
							.show();
				}
			});
		}

	}

	/**
	 * 获取用户信息异步任务
	 * */
	private class LoadUserInfoTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Starts at -1 and keeps the server's "result" value only when the reply parses.
		 */
		private int resultCode = -1;
		private String responseResult = "";

		@Override
		protected void onPreExecute() {
			showProgress();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String urlString = Utils.getBaseURL() + "ucenter/userinfo";
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("id", GlobalVariable.userID));
			list.add(new BasicNameValuePair("authKey",
					GlobalVariable.macLimit));
			// An empty reply skips parsing and leaves resultCode at -1.
			responseResult = Utils.getData(urlString, list);
			if (!TextUtils.isEmpty(responseResult)) {
				try {
					JSONObject jsonObject = new JSONObject(responseResult);
					resultCode = jsonObject.getInt("result");
					if (1 == resultCode) {
						String tags = jsonObject.getString("tags");// 解析tag
						// The last character is dropped and the rest is split on commas. For
						// example, "1001," (length 5, more than 3) becomes "1001" (length 4,
						// more than 3), which gives ["1001"]. Shorter strings leave labelArr
						// unchanged.
						if (null != tags && tags.length() > 3) {
							tags = tags.substring(0, tags.length() - 1);
							if (null != tags && tags.length() > 3) {
								String STagsInBrace[] = tags.split(",");
								ArrayList<String> tag = new ArrayList<String>();
								for (int i = 0; i < STagsInBrace.length; i++) {
									tag.add(STagsInBrace[i]);
								}
								GlobalVariable.labelArr = tag;
							}
						}
						// A non-empty "headimage" string is converted from Base64 to the bitmap
						// that addData shows.
						if (null != jsonObject.getString("headimage")
								&& jsonObject.getString("headimage").length() > 0) {
							GlobalVariable.userIcon = Utils.getBitmapToBase64(jsonObject.getString("headimage"));
						}
						// The remaining fields come from the nested "user" object; a missing key
						// throws JSONException, and fields assigned before it keep their new
						// values.
						jsonObject = jsonObject.getJSONObject("user");
						// Only 0 and 1 change these flags; any other number keeps the previous
						// activeEmail and activeMobile values.
						if (jsonObject.getInt("activeEmail") == 0) {
							GlobalVariable.activeEmail = false;
						}
						if (1 == jsonObject.getInt("activeEmail")) {
							GlobalVariable.activeEmail = true;
						}
						if (jsonObject.getInt("activeMobile") == 0) {
							GlobalVariable.activeMobile = false;
						}
						if (1 == jsonObject.getInt("activeMobile")) {
							GlobalVariable.activeMobile = true;
						}
						GlobalVariable.activitycount = jsonObject
								.getInt("meetcount");
						GlobalVariable.city = jsonObject.getString("city");
						GlobalVariable.province = jsonObject
								.getString("province");
						GlobalVariable.corporation = jsonObject
								.getString("companyname");
						GlobalVariable.fanscount = jsonObject
								.getInt("fanscount");
						GlobalVariable.followcount = jsonObject
								.getInt("followcount");
						GlobalVariable.industry = jsonObject
								.getString("industrytype");
						GlobalVariable.position = jsonObject
								.getString("position");
						GlobalVariable.sexType = jsonObject.getInt("gender");
						GlobalVariable.userAddress = jsonObject
								.getString("address");
						GlobalVariable.userAutograph = jsonObject
								.getString("autograph");
						GlobalVariable.userEmail = jsonObject
								.getString("email");
						GlobalVariable.userName = jsonObject
								.getString("username");
						GlobalVariable.userPhone = jsonObject
								.getString("mobilenum");
						GlobalVariable.userTelNum = jsonObject
								.getString("telnumber");
						int phone_show_all = jsonObject.getInt("phone_show_all");
						int email_show_all = jsonObject.getInt("email_show_all");
						int phone_show_follow = jsonObject.getInt("phone_show_follow");
						int email_show_follow = jsonObject.getInt("email_show_follow");
						// Here any nonzero value means true; for example, 2 gives true.
						if(phone_show_all == 0){
							GlobalVariable.phone_show_all = false;
						}else{
							GlobalVariable.phone_show_all = true;
						}
						if(email_show_all == 0){
							GlobalVariable.email_show_all = false;
						}else{
							GlobalVariable.email_show_all = true;
						}
						if(phone_show_follow == 0){
							GlobalVariable.phone_show_follow = false;
						}else{
							GlobalVariable.phone_show_follow = true;
						}
						if(email_show_follow == 0){
							GlobalVariable.email_show_follow = false;
						}else{
							GlobalVariable.email_show_follow = true;
						}
					}
				} catch (JSONException e) {
					// A parse failure is reported the same way as an empty reply.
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
			// Runs on the UI thread after the background work, so the views are filled here and
			// not in doInBackground.
			toastUserInfo(resultCode);
		}

	}

	/**
	 * 清理未读好友消息数量
	 * */
	private class DeleteData extends AsyncTask<Void, Void, Void> {
		private int resultCode = -1;
		private String res = null;

		@Override
		protected Void doInBackground(Void... params) {
			// Sends the user ID, type "4" and the authKey to changeMessageReaded.
			String urlString = Utils.getBaseURL()
					+ "ucenter/changeMessageReaded";
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("userid", GlobalVariable.userID));
			list.add(new BasicNameValuePair("type", "4"));
			list.add(new BasicNameValuePair("authKey",
					GlobalVariable.macLimit));
			res = Utils.getData(urlString, list);
			try {
				// A null reply, like a parse error, leaves resultCode at -1.
				if (res != null) {
					JSONObject jsonObject = new JSONObject(res);
					resultCode = jsonObject.getInt("result");
				} else {
					resultCode = -1;
				}
			} catch (JSONException e) {
				resultCode = -1;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (1 == resultCode) {
				// The main screen's friend count is cleared only when the server answers with
				// result 1.
				MainActivity.main.clearFriendCount();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sound != null) {
			sound.release();
		}
		// The static reference is cleared only if it still points at this instance, so a newer
		// instance's reference stays.
		if (settingActivity == this) {
			settingActivity = null;
		}
	}

	private void unregisterIntentReceivers() {
		// Skipped when no receiver is registered, and the field is set to null so a second call
		// does nothing.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	// 分享活动
	private void shareHuodong() {
		int network = Utils.network_Identification(this);
		if (network == 0) {
			Toast.makeText(this, "当前无网络信号", Toast.LENGTH_SHORT)
					.show();
		} else {
			// Opened only when there is a network; the share text comes from content.
			Intent i = new Intent(this, SinaShareActivity.class);
			i.putExtra("com.weibo.android.content", content);
			startActivity(i);
		}
	}

	public void getOauth() {
		qq_band_button.setBackgroundResource(R.drawable.bandweibo_up);
		Intent intent = new Intent();
		intent.putExtra("shareContent", content);
		intent.setClass(this, TencentShareAcitivity.class);
		startActivity(intent);
	}

	@Override
	public void getOauth(OAuthV2 oAuth2) {
		qq_band_button.setBackgroundResource(R.drawable.bandweibo_up);
		Intent intent = new Intent();
		intent.putExtra("shareContent", content);
		intent.setClass(this, TencentShareAcitivity.class);
		startActivity(intent);
	}

	@Override
	public void callbackMehthod() {
		// Marks QQ as bound in the button image, opens the Tencent share screen with content, and
		// then drops the receiver that was listening for the authorization.
		qq_band_button.setBackgroundResource(R.drawable.unbandweibo_up);
		Intent intent = new Intent();
		intent.putExtra("shareContent", content);
		intent.setClass(this, TencentShareAcitivity.class);
		startActivity(intent);
		unregisterIntentReceivers();
	}
}
