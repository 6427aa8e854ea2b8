package com.sellelia.ehui.activities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sellelia.ehui.AppTestBase;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.SystemSetting;
import com.sellelia.ehui_education.R;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** What the Account tests share: typing, tapping a labelled view, the latest toast, a user record. */
abstract class AccountTestBase extends AppTestBase {

	private static int toastsSeen;

	@Before
	public void resetAccountState() {
		toastsSeen = ShadowToast.shownToastCount();
		SystemSetting.loginIndex = 1;
		GlobalVariable.labelArr = new ArrayList<String>();
		GlobalVariable.userIcon = null;
		GlobalVariable.activeEmail = false;
		GlobalVariable.activeMobile = false;
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Taps the first view that reacts to taps and shows the given text, as a user taps a button. */
	static void tap(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no view shows " + text);
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && view.hasOnClickListeners() && text.equals(((TextView) view).getText().toString())) {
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

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a new toast with the given text (requests answer on a background thread). */
	static void awaitToast(String text) throws InterruptedException {
		idleUntil(() -> ShadowToast.shownToastCount() > toastsSeen && text.equals(toast()));
		org.junit.Assert.assertEquals(text, toast());
		toastsSeen = ShadowToast.shownToastCount();
	}

	/** The settings hub of the user, once its profile load (ucenter/userinfo) has ended. */
	static EhuiSettingActivity hub(String userId) throws InterruptedException {
		GlobalVariable.userID = userId;
		EhuiSettingActivity hub = start(EhuiSettingActivity.class);
		idleUntil(() -> ((TextView) hub.findViewById(R.id.my_real_name)).length() > 0);
		return hub;
	}

	/** The profile card the hub's gotoPersonInfo opens, once the card's own load thread has ended. */
	static Tab3Activity card(EhuiSettingActivity hub) throws InterruptedException {
		hub.gotoPersonInfo(null);
		Tab3Activity card = start(Tab3Activity.class, nextStarted(hub));
		idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getEnclosingClass() == Tab3Activity.class));
		return card;
	}

	JSONObject user(String id) {
		return server.store.find("users", "id", id);
	}
}
