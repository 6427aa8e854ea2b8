package com.sellelia.ehui.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelia.ehui.AppTestBase;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.Meeting;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The Meeting area's statics reset before each test, and small readers of what a screen shows. */
abstract class MeetingTestBase extends AppTestBase {

	@Before
	public void resetMeetingStatics() {
		Tab0Activity.gpsCity = null;
		Tab0Activity.currentCity = null;
		HuodongListActivity.categroy = null;
		AgendaActivity.meetingId = null;
		EhuiApplication.privateLetterCount = 0;
		EhuiApplication.friendCount = 0;
	}

	/** Idles until the condition holds, failing when it never does. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		idleUntil(condition);
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** The Intent a meeting list row builds for the detail screen. */
	static Intent detailIntent(String meetid) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("meetid", meetid);
		return intent;
	}

	/** The login state a sign-in leaves. */
	static void login(String userid) {
		GlobalVariable.userID = userid;
		GlobalVariable.macLimit = "02:00:00:00:00:00";
	}

	/** The user's stored relation to the meeting: 0 none, 2 interested, 3 joined. */
	int relation(String userid, String meetid) {
		for (JSONObject rel : server.store.select("umrelations", "userid", userid)) {
			if (meetid.equals(rel.optString("meetid"))) {
				return rel.optInt("rltype");
			}
		}
		return 0;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The meeting ids a list shows, in order (header and footer rows left out). */
	static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Meeting) {
				ids.add(((Meeting) adapter.getItem(i)).id);
			}
		}
		return ids;
	}

	/** Taps the list's footer row (the "more" row of MyListView and PullDownView). */
	static void tapFooter(ListView list) {
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		while (!footer.hasOnClickListeners() && footer instanceof android.view.ViewGroup) {
			footer = ((android.view.ViewGroup) footer).getChildAt(0);
		}
		footer.performClick();
	}

	static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!online) {
			shadowOf(cm).setActiveNetworkInfo(null);
		}
	}
}
