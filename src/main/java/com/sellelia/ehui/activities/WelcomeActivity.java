/*
 * Chooses the first screen at launch. It loads the saved user id into GlobalVariable and five
 * notification switches into SystemSetting, then starts the guide, the main screen or the passport
 * home page, and closes itself.
 */
package com.sellelia.ehui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellelia.ehui.beans.Constant;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.SystemSetting;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui_education.R;

/**
 * 启动页：首次运行进入引导页，已登录进入主页，否则进入通行证首页
 */
public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_interface);
		// An empty or missing id leaves GlobalVariable.userID unchanged.
		String userid = Utils.readData(this, Constant.USER_ID, 1);
		if (!TextUtils.isEmpty(userid)) {
			GlobalVariable.userID = userid;
		}
		// 推送开关（PhoneRemindActivity 保存），未设置时为开
		SharedPreferences settings = getSharedPreferences("ehui", MODE_PRIVATE);
		SystemSetting.isAcceptToBeComment = settings.getBoolean(Constant.TOBECOMMENT, true);
		SystemSetting.isAcceptToBeAt = settings.getBoolean(Constant.TOBEAT, true);
		SystemSetting.isAcceptSiXin = settings.getBoolean(Constant.NEWSIXIN, true);
		SystemSetting.isAcceptNewsFollowing = settings.getBoolean(Constant.NEWFOLLOWINGS, true);
		SystemSetting.isAcceptFriendJoin = settings.getBoolean(Constant.FRIENDJOINEHUI, true);
		Intent intent = new Intent();
		// No stored flag means first run. The flag is written before leaving so later launches
		// skip the guide, and a first run goes to the guide even when an id is stored.
		if (TextUtils.isEmpty(Utils.readData(this, Constant.IS_FIRST_KEY, 1))) {
			Utils.writeData(this, Constant.IS_FIRST_KEY, "false");
			intent.setClass(this, GuideActivity.class);
		} else if (!TextUtils.isEmpty(userid)) {
			intent.setClass(this, MainActivity.class);
		} else {
			intent.setClass(this, EhuiPassPortHomePageActivity.class);
		}
		startActivity(intent);
		// Finished so that Back does not return to this screen.
		finish();
	}
}
