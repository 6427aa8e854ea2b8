/*
 * Hosts four tabs in a TabHost driven by a custom row of four bottom buttons; these switch tabs,
 * gate tabs 2 and 3 on a user check, and highlight the chosen button. On create it binds
 * LoginService. While started it listens for two broadcasts: a re-login signal that forces a
 * logout dialog, and an update signal that offers a new version. While resumed it also listens for
 * count notifications, plays a notice sound per message type, and refreshes the letter and friend
 * badges from counters held in EhuiApplication. On destroy it releases the sound, stops
 * NewsPushService, broadcasts a stop command to LoginService and unbinds.
 */
package com.sellelia.ehui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.SystemSetting;
import com.sellelia.ehui.services.LoginService;
import com.sellelia.ehui.services.NewsPushService;
import com.sellelia.ehui.utils.EhuiHttpClient;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.MMAlert;
import com.sellelia.ehui_education.R;

public class MainActivity extends TabActivity implements View.OnClickListener {
	/** 服务断开 */
	public static final int CMD_STOP_SERVICE = 0;
	/** 每个tab标签的标志 */
	public int[] bottom_btn_ids = null;
	/** 底部的TabButton */
	private View[] bottom_btns = null;
	/** tabhost对象 */
	private TabHost mth;
	/** 登录状态和版本更新的广播接收器 */
	private DataReceiver dataReceiver;
	/** 音频资源管理类 */
	private SoundPool sound;
	/**
	 * Id returned by SoundPool.load for the notice sound; playSound passes it back to play.
	 */
	private int soundId;
	/**
	 * Each flag makes its message type sound only on the first matching notification; nothing in
	 * this class sets them back to false, so later notifications of that type stay silent while
	 * this instance lives.
	 */
	private boolean huifuFirst = false;
	private boolean atFirst = false;
	private boolean sysFirst = false;
	private boolean sixinFirst = false;
	private boolean friendFirst = false;
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null before the activity is created and
	 * after it is destroyed.
	 */
	public static MainActivity main;
	/**
	 * Both badge views are looked up on first use and then cached.
	 */
	private TextView letterBadge;
	private TextView friendBadge;
	private Intent intent;
	private BroadcastReceiver mainCountReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Fills the shared GlobalVariable fields before initViews creates the tab activities.
		GlobalVariable.userID = Utils.readData(this, "userid", 1);
		GlobalVariable.macLimit = Utils.getLocalMacAddress(this);
		initViews();
		// setListeners needs mth and bottom_btns, which initViews fills, so this order must hold.
		setListeners();
		// Created once here, but registered only between onResume and onPause.
		mainCountReceiver = new MainCountReceiver();
		main = this;
		initSound();
		
		intent = new Intent(this, LoginService.class);
		// conn receives the binder; the matching unbindService call is in onDestroy.
		bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	// 加载音频资源文件
	private void initSound() {
		// One stream at a time on the system stream; the sound is loaded once and replayed by id.
		sound = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
		soundId = sound.load(this, R.raw.notice, 100);
	}
	
	public void playSound() {
		sound.play(soundId, 1f, 1f, 0, 0, 1f);
	}
	
	private void unBind() {
		// Sends CMD_STOP_SERVICE under the LoginService action as a broadcast; the binding itself
		// is released by unbindService(conn) in onDestroy.
		Intent myIntent = new Intent();
		myIntent.setAction("com.sellelia.ehui.services.LoginService");
		myIntent.putExtra("cmd", CMD_STOP_SERVICE);
		sendBroadcast(myIntent);//发送停止服务的意图
	}
	
	@Override
	protected void onStart() {
		// A new receiver is made on each start and unregistered in onStop, so the re-login and
		// update dialogs appear only while the activity is visible.
		dataReceiver = new DataReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sellelia.ehui.services.LoginService");
		filter.addAction("com.sellelia.ehui.services.update");
		registerReceiver(dataReceiver, filter);
		super.onStart();
	}

	@Override
	protected void onStop() {
		unregisterReceiver(dataReceiver);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		bottom_btns = null;
		bottom_btn_ids = null;
		// The SoundPool is released here, so playSound must not be called after destroy.
		sound.release();
		main = null;
		EhuiHttpClient.getInstance().cancelAll(this);
		stopService(new Intent(this, NewsPushService.class));
		// The stop broadcast is sent before unbindService drops the binding.
		unBind();
		unbindService(conn);
		super.onDestroy();
	}

	// 显示提示用户重新登录的对话框
	public void showDialog(Activity activity) {
		// Not cancelable, so the only way out is the button: it finishes this activity, clears
		// stored login data, stops NewsPushService (ignoring any exception) and opens the passport
		// home page.
		new AlertDialog.Builder(activity)
				.setTitle(getResources().getString(R.string.isonline))
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								MainActivity.this.finish();
								Utils.clearLoginData(MainActivity.this);
								try{
									stopService(new Intent(MainActivity.this,
											NewsPushService.class));
								}catch (Exception e) {
								}
								Intent intent = new Intent(MainActivity.this,
										EhuiPassPortHomePageActivity.class);
								startActivity(intent);
							}
						}).show();
	}

	// 初始化UI布局
	private void initViews() {
		// initTab runs first so mth is set; the ids are listed in the same order as tabs 0 to 3,
		// and onClick relies on that index match.
		initTab();
		bottom_btn_ids = new int[] { R.id.tab0_relativelayout,
				R.id.tab1_relativelayout, R.id.tab2_relativelayout,
				R.id.tab3_relativelayout };
		bottom_btns = new View[4];
		bottom_btns[0] = findViewById(bottom_btn_ids[0]);
		bottom_btns[1] = findViewById(bottom_btn_ids[1]);
		bottom_btns[2] = findViewById(bottom_btn_ids[2]);
		bottom_btns[3] = findViewById(bottom_btn_ids[3]);
	}

	// 设置监听器
	private void setListeners() {
		for (int i = 0; i < bottom_btns.length; i++) {
			bottom_btns[i].setOnClickListener(this);
		}
		// Starts on tab 0 with its button highlighted.
		mth.setCurrentTab(0);
		bottom_btns[0].setBackgroundResource(R.drawable.pub_btn_bg_s);
	}

	// 复写返回键事件
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first ACTION_DOWN of the back key (repeat count 0) is consumed, to show the
		// exit dialog; held-key repeats, the key-up and all other keys go to the default dispatch.
		boolean res = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (event.getRepeatCount() == 0) {
					Utils.showExitDialog(this);
					res = true;
				}

			}
		}

		if (!res) {
			res = super.dispatchKeyEvent(event);
		}
		return res;
	}

	/**
	 * 初始化Tab的子部视图
	 */
	private void initTab() {
		mth = getTabHost();
		// Tags "0" to "3" match the indexes that setCurrentTab uses.
		mth.addTab(mth.newTabSpec("0")
				.setIndicator(getString(R.string.main_button0))
				.setContent(new Intent(this, Tab0Activity.class)));
		mth.addTab(mth
				.newTabSpec("1")
				.setIndicator(getString(R.string.main_button1))
				.setContent(new Intent(this, FindHuodongListActivity.class)));
		mth.addTab(mth
				.newTabSpec("2")
				.setIndicator(getString(R.string.main_button2))
				.setContent(new Intent(this, Tab2NewActivity.class)));
		mth.addTab(mth
				.newTabSpec("3")
				.setIndicator(getString(R.string.main_button3))
				.setContent(new Intent(this, EhuiSettingActivity.class)));
	}

	@Override
	public void onClick(View v) {
		// Walks all four buttons. The index that matches the tapped id switches the tab and
		// highlights its button; each other button loses its background when Utils.checkUser2
		// passes. Example: tapping tab 1 clears button 0 when the check passes, then at i = 1
		// shows tab 1 and calls autoRefresh on FindHuodongListActivity.activity.
		int key = v.getId();
		for (int i = 0; i < bottom_btns.length; i++) {
			if (bottom_btn_ids[i] == key) {
				if (i == 0) {
					mth.setCurrentTab(i);
					bottom_btns[i].setBackgroundResource(R.drawable.pub_btn_bg_s);
					bottom_btns[i + 1].setBackgroundDrawable(null);
				}
				if (i == 1) {
					mth.setCurrentTab(i);
					bottom_btns[i].setBackgroundResource(R.drawable.pub_btn_bg_s);
					bottom_btns[i - 1].setBackgroundDrawable(null);
					FindHuodongListActivity.activity.autoRefresh();
				}
				if (i == 2) {
					// Tab 2 opens only when Utils.checkUser passes, but the private-letter count
					// is reset and its badge hidden either way.
					if (Utils.checkUser(this)) {
						mth.setCurrentTab(i);
						bottom_btns[i].setBackgroundResource(R.drawable.pub_btn_bg_s);
						DynamicActivity.activity.autoRefresh();
					}
					EhuiApplication.privateLetterCount = 0;
					setBadgeView1();
				}
				if (i == 3) {
					if (Utils.checkUser(this)) {
						mth.setCurrentTab(i);
						bottom_btns[i].setBackgroundResource(R.drawable.pub_btn_bg_s);
					}
				}
			} else {
				if (Utils.checkUser2(this)) {
					bottom_btns[i].setBackgroundDrawable(null);
				}
			}
		}
	}

	// 显示私信或@的新信息
	public synchronized void setBadgeView1() {
		// Shows the count as text whenever it is nonzero; zero hides the badge entirely (GONE).
		if (letterBadge == null) {
			letterBadge = (TextView) findViewById(R.id.badge_view2);
		}
		if (EhuiApplication.privateLetterCount != 0) {
			letterBadge.setVisibility(View.VISIBLE);
			letterBadge.setText(EhuiApplication.privateLetterCount + "");
		} else {
			letterBadge.setVisibility(View.GONE);
		}
	}

	// 显示好友的新信息
	public void setBadgeView2() {
		// Mirrors setBadgeView1, using friendCount and badge_view3.
		if (friendBadge == null) {
			friendBadge = (TextView) findViewById(R.id.badge_view3);
		}
		if (EhuiApplication.friendCount != 0) {
			friendBadge.setVisibility(View.VISIBLE);
			friendBadge.setText(EhuiApplication.friendCount + "");
		} else {
			friendBadge.setVisibility(View.GONE);
		}
	}
	
	public void clearFriendCount() {
		EhuiApplication.friendCount = 0;
		setBadgeView2();
	}
	
	
	@Override
	protected void onPause() {
		// Paired with registerCountReceiver in onResume, so count broadcasts are handled only
		// while the activity is in the foreground.
		unregisterCountReceiver();
		super.onPause();
	}

	@Override
	protected void onResume() {
		registerCountReceiver();
		// Refreshes the letter badge so counts changed while paused show on return.
		setBadgeView1();
		super.onResume();
	}
	
	private void registerCountReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ellatro.main_count_notification");
		registerReceiver(mainCountReceiver, filter);
	}
	
	private void unregisterCountReceiver() {
		unregisterReceiver(mainCountReceiver);
	}
	
	/**
	 * Reacts to a LoginService broadcast with data 2 by showing the re-login dialog, and to an
	 * update broadcast with ISHAVEUPDATE true by offering the new version.
	 */
	private class DataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 登录服务提示重新登录
			if ("com.sellelia.ehui.services.LoginService".equals(action)) {
				// A missing extra becomes -1, so only an explicit 2 triggers the dialog.
				int data = intent.getIntExtra("data", -1);
				if (data == 2) {
					showDialog(MainActivity.this);
				}
			}
			// 检测app新版本
			if ("com.sellelia.ehui.services.update".equals(action)) {
				boolean isHaveUpdate = intent.getBooleanExtra(
						"ISHAVEUPDATE", false);
				if (isHaveUpdate) {
					doNewVersionUpdate();
				}
			}
		}
	}
	
	/**
	 * The positive button opens the download address with ACTION_VIEW, handing it to whatever app
	 * handles it; the negative button only closes the dialog.
	 */
	private void doNewVersionUpdate() {
		String ms = "发现最新版本，是否更新?";
		String title = "软件更新";
		String posmsg = "更新";
		String negmsg = "暂不更新";
		MMAlert.showAlert(this, ms, title, posmsg, negmsg, true,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse("http://www.downloads.example/e.apk");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						MainActivity.this.startActivity(intent);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
	}
	
	/**
	 * Types 1 to 5 each sound at most once. Each type except 3 is gated by its SystemSetting flag.
	 * Example: the first type-4 broadcast with isAcceptSiXin true plays the sound and sets
	 * sixinFirst; later type-4 broadcasts are silent.
	 */
	class MainCountReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A missing type becomes 0, which matches no sound branch, so such a broadcast only
			// refreshes the letter badge.
			int type = intent.getIntExtra("type", 0);
			if (SystemSetting.isAcceptToBeComment && type == 2) {
				if (!huifuFirst) {
					playSound();
				}
				huifuFirst = true;
			}
			if (SystemSetting.isAcceptSiXin && type == 4) {
				if (!sixinFirst) {
					playSound();
				}
				sixinFirst = true;
			}
			if (SystemSetting.isAcceptToBeAt && type == 1) {
				if (!atFirst) {
					playSound();
				}
				atFirst = true;
			}
			if (type == 3) {
				if (!sysFirst) {
					playSound();
				}
				sysFirst = true;
			}
			if (SystemSetting.isAcceptNewsFollowing && type == 5) {
				if (!friendFirst) {
					playSound();
				}
				friendFirst = true;
			}

			// The letter badge is refreshed for every count notification; the friend badge only
			// for type 5.
			if ("com.ellatro.main_count_notification".equals(action)) {
				setBadgeView1();
				if (type == 5) {
					setBadgeView2();
				}
			}
		}
	}
	
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Casts the binder to LoginService.MyBinder and calls getService, without keeping the
			// result; disconnection is ignored.
			LoginService.MyBinder binder = (LoginService.MyBinder) service;
			binder.getService();
		}
	};

}
