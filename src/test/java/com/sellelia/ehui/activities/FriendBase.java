package com.sellelia.ehui.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelia.ehui.AppTestBase;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.SystemSetting;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** What the Friend tests share: the state they reset, and reading lists, toasts and relations. */
abstract class FriendBase extends AppTestBase {

	@Before
	public void resetFriendState() {
		SystemSetting.isBindRenren = false;
		BaseActivity.accessToken = null;
		BaseActivity.sina_uid = null;
		Tab3Activity.tab3Activity = null;
		Tab3Activity.isHaveFans = false;
	}

	/** The adapter's rows, without the list's header and footer rows. */
	static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** Row i as the adapter draws it. */
	static View row(ListView list, int i) {
		return rows(list).getView(i, null, list);
	}

	/** The text of one view of each row, as the adapter draws them. */
	static List<String> texts(ListView list, int viewId) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < rows(list).getCount(); i++) {
			texts.add(((TextView) row(list, i).findViewById(viewId)).getText().toString());
		}
		return texts;
	}

	static String text(Activity activity, int viewId) {
		return ((TextView) activity.findViewById(viewId)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a toast with this text, failing when none shows. */
	static void awaitToast(String text) throws InterruptedException {
		idleUntil(() -> text.equals(toast()));
		assertEquals(text, toast());
	}

	/** Whether the store holds the relation {userid, otherid, type}. */
	boolean related(String userid, String otherid, int type) {
		for (JSONObject r : server.store.table("relations")) {
			if (r.optString("userid").equals(userid) && r.optString("otherid").equals(otherid) && r.optInt("type") == type) {
				return true;
			}
		}
		return false;
	}

	void relate(String userid, String otherid, int type) throws Exception {
		server.store.table("relations").add(new JSONObject().put("userid", userid).put("otherid", otherid).put("type", type));
	}

	static void login(String id) {
		GlobalVariable.userID = id;
	}
}
