/*
 * Turns a QQ authorisation broadcast into a bound QQ account. The token goes into SystemSetting
 * and into storage under "qq_token"; TencentOpenAPI is then asked for the openid, which is stored
 * under "mOpenId" before qqCallback runs.
 */
package com.sellelia.ehui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sellelia.ehui.beans.QQCallback;
import com.sellelia.ehui.beans.SystemSetting;
import com.sellelia.ehui.utils.Utils;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;

/**
 * Receives the QQ authorisation result that TencentActivity broadcasts on
 * "com.tencent.auth.BROWSER": keeps the access_token, fetches the openid, and then calls the
 * callback on the UI thread. Callers register and unregister it themselves.
 */
public class AuthReceiver extends BroadcastReceiver {

	private QQCallback qqCallback;

	/**
	 * Bound to the main looper, so the openid work and qqCallback run on the UI thread whatever
	 * thread TencentOpenAPI calls back on.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public AuthReceiver(QQCallback qqCallback) {
		this.qqCallback = qqCallback;
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		String access_token = intent.getStringExtra("access_token");
		// An empty or missing token is ignored: nothing changes and the callback never runs.
		if (!TextUtils.isEmpty(access_token)) {
			SystemSetting.mAccessToken = access_token;
			// The flag is set before the openid is known, so TencentShareAcitivity accepts shares
			// while the lookup is still pending.
			SystemSetting.isBindqq = true;
			Utils.writeData(context, "qq_token", access_token);
			TencentOpenAPI.openid(SystemSetting.mAccessToken, new Callback() {

				@Override
				public void onSuccess(final Object obj) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							SystemSetting.mOpenId = ((OpenId) obj).getOpenId();
							Utils.countBindOpenPlate(SystemSetting.mOpenId, "qq");
							Utils.writeData(context, "mOpenId", SystemSetting.mOpenId);
							qqCallback.callbackMehthod();
						}
					});
				}

				@Override
				public void onFail(int arg0, String arg1) {
					// Only the flag is cleared; the token stays in SystemSetting and in storage,
					// and qqCallback is not called. This runs on the callback's own thread, not
					// through the handler.
					SystemSetting.isBindqq = false;
				}
			});
		}
	}
}
