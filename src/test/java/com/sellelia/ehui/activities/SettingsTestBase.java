package com.sellelia.ehui.activities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellelia.ehui.AppTestBase;
import com.sellelia.ehui.beans.GlobalVariable;

import org.junit.Before;

import java.util.ArrayList;

/** Settings tests: resets the profile statics the settings screens read and write. */
public abstract class SettingsTestBase extends AppTestBase {

	@Before
	public void resetProfile() {
		GlobalVariable.userName = "";
		GlobalVariable.userIcon = null;
		GlobalVariable.labelArr = new ArrayList<String>();
		GlobalVariable.fanscount = 0;
		GlobalVariable.activitycount = 0;
		GlobalVariable.phone_show_all = false;
		GlobalVariable.email_show_all = false;
		GlobalVariable.phone_show_follow = false;
		GlobalVariable.email_show_follow = true;
		GlobalVariable.isShowMyTopic = true;
		EhuiApplication.friendCount = 0;
		EhuiSettingActivity.isHaveFans = false;
	}

	/** Taps the view that shows the text, or the nearest clickable view holding it, as a user would. */
	protected static void tap(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The hub of the given user, after its profile load has ended. */
	protected EhuiSettingActivity hub(String userId) throws InterruptedException {
		GlobalVariable.userID = userId;
		EhuiSettingActivity hub = start(EhuiSettingActivity.class);
		idleUntil(() -> text(hub, com.sellelia.ehui_education.R.id.my_real_name).length() > 0);
		return hub;
	}
}
