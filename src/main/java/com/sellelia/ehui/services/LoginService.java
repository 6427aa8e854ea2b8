/*
 * Checks in the background whether the current account has signed in elsewhere, and on start asks
 * the server once whether a newer app version exists. onCreate registers the command receiver,
 * starts one handler thread and posts the version check and then the sign-on check to it, so both
 * make their network calls off the main thread, one after the other. The volatile isRunning flag
 * is shared by the main thread (receiver, onDestroy) and the check thread; each check reads it
 * before broadcasting or posting itself again, so clearing it ends the polling.
 */
package com.sellelia.ehui.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;

import com.sellelia.ehui.activities.MainActivity;
import com.sellelia.ehui.beans.Constant;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.utils.PushUtil;
import com.sellelia.ehui.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 单点登录检测服务：定时向后台询问当前帐号是否已在别处登录，
 * 是则发送广播（data=2）让主界面提示重新登录；启动时询问一次是否有新版本，
 * 有则发送版本更新广播（ISHAVEUPDATE=true）。
 * 收到同一 action 的 cmd=0 时停止。
 */
public class LoginService extends Service {
	/** 检测间隔 */
	private static final long CHECK_TIME = 60 * 1000;
	/** checkSingleSignOn 返回此值表示帐号已在别处登录 */
	private static final int RESULT_LOGIN_ELSEWHERE = 2;

	private MyBinder binder = new MyBinder();
	private HandlerThread checkThread;
	private Handler checkHandler;
	private CommandReceiver commandReceiver;
	/**
	 * Written on the main thread and read on the check thread, hence volatile.
	 */
	private volatile boolean isRunning = false;

	/**
	 * Lets a bound client reach this service instance directly.
	 */
	public class MyBinder extends Binder {
		public LoginService getService() {
			return LoginService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		commandReceiver = new CommandReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.LOGIN_SERVICE_BRODCAST);
		// On API 33+ a receiver must say whether it is exported; not exported means only this
		// app's own broadcasts reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(commandReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(commandReceiver, filter);
		}
		isRunning = true;
		checkThread = new HandlerThread("LoginService");
		checkThread.start();
		checkHandler = new Handler(checkThread.getLooper());
		// Both runnables share one looper, so the first sign-on check waits until the version
		// request has finished.
		checkHandler.post(checkVersion);
		checkHandler.post(checkLogin);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		isRunning = false;
		// Drops a delayed check that is still pending; a check already running stops at its next
		// isRunning test.
		checkHandler.removeCallbacks(checkLogin);
		checkThread.quit();
		unregisterReceiver(commandReceiver);
		super.onDestroy();
	}

	/**
	 * 检测一次；登录在别处时通知主界面并不再检测，否则隔 CHECK_TIME 再检测
	 */
	private Runnable checkLogin = new Runnable() {
		@Override
		public void run() {
			if (!isRunning) {
				return;
			}
			String uid = GlobalVariable.userID;
			// With no logged-in user the check is skipped but still rescheduled, so a later login
			// is checked within CHECK_TIME.
			if (!TextUtils.isEmpty(uid)) {
				String clientuuid = Utils.readData(LoginService.this, Constant.CLIENTUUIDUUID, 1);
				int result = PushUtil.getBackLoginMsg(LoginService.this, uid, clientuuid);
				// Re-reading isRunning keeps a stop that arrived during the network call from
				// being followed by a broadcast.
				if (result == RESULT_LOGIN_ELSEWHERE && isRunning) {
					Intent intent = new Intent(Constant.LOGIN_SERVICE_BRODCAST);
					intent.setPackage(getPackageName());
					intent.putExtra("data", RESULT_LOGIN_ELSEWHERE);
					sendBroadcast(intent);
					// Returns without reposting, so no further checks run in this service
					// instance.
					return;
				}
			}
			if (isRunning) {
				checkHandler.postDelayed(this, CHECK_TIME);
			}
		}
	};

	/**
	 * 检测一次新版本：把本应用的版本号交给后台，后台回答是否有更新的版本
	 */
	private Runnable checkVersion = new Runnable() {
		@Override
		public void run() {
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("versioncode", String.valueOf(
						getPackageManager().getPackageInfo(getPackageName(), 0).versionCode)));
				params.add(new BasicNameValuePair("clienttype", "1"));
				String response = Utils.getData(Utils.getBaseURL() + "checkVersion", params);
				// getData returns null on failure, so a failed request broadcasts nothing; the
				// version check is never retried.
				if (!TextUtils.isEmpty(response) && isRunning) {
					JSONObject json = new JSONObject(response);
					if (json.getInt("result") == 1 && json.getBoolean("hasupdate")) {
						Intent intent = new Intent(Constant.VERSION_UPDATE_BRODCAST);
						intent.setPackage(getPackageName());
						intent.putExtra(Constant.ISHAVEVERSIONUPDATE, true);
						sendBroadcast(intent);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 接收停止命令（cmd=0）
	 */
	private class CommandReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without a cmd extra, such as the data=2 one this service sends on the
			// same action, yields -1 here.
			int cmd = intent.getIntExtra("cmd", -1);
			if (cmd == MainActivity.CMD_STOP_SERVICE) {
				// Checks end at once; a bound service is destroyed when the last client unbinds.
				isRunning = false;
				checkHandler.removeCallbacks(checkLogin);
				stopSelf();
			}
		}
	}
}
