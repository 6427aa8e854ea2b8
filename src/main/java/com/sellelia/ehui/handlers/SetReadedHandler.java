/*
 * Handles the server's reply after messages are marked read. On result 1 it clears the shared
 * unread counter where that applies and broadcasts two refresh intents through whichever screen
 * object is available. n is fixed at construction, so one handler serves a single tab.
 */
package com.sellelia.ehui.handlers;

import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.sellelia.ehui.activities.EhuiApplication;
import com.sellelia.ehui.activities.MainActivity;
import com.sellelia.ehui.activities.Tab2Activity;
import com.sellelia.ehui.beans.Constant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息设为已读后的回调。n是消息中心的标签：1 @我的，2 评论，3 私信，4 系统消息。
 * 服务器返回result为1时清除该标签的未读数，并广播让主界面和消息中心刷新角标。
 */
public class SetReadedHandler extends JsonHttpResponseHandler {

	private int n;

	public SetReadedHandler(int n) {
		this.n = n;
	}

	@Override
	public void onSuccess(JSONObject resultObj) {
		try {
			// A missing result key throws JSONException, which is caught below, so neither the
			// counter nor the broadcasts change.
			if (resultObj.getInt("result") == 1) {
				// privateLetterCount是主界面"私信或@"角标的计数，评论和系统消息没有单独的计数
				if (n == 1 || n == 3) {
					EhuiApplication.privateLetterCount = 0;
				}
				// Tab2Activity.tab2 is preferred when non-null; if both are null the counter is
				// still reset, but no broadcast goes out and the badges are not refreshed.
				Context context = Tab2Activity.tab2 != null ? Tab2Activity.tab2 : MainActivity.main;
				if (context != null) {
					// 不带type，主界面只刷新角标，不播放提示音
					context.sendBroadcast(new Intent(Constant.MAIN_COUNT_NOTIFICATION));
					context.sendBroadcast(new Intent(Constant.MESSAGE_COUNT_NOTIFICATION));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
