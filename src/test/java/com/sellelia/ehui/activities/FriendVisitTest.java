/*
 * Exercises the own-profile tab (Tab3Activity), the visitor list, the contacts badge on
 * MainActivity and a meeting's attendee list, using the FriendBase helpers and `server` store.
 * Tests log in an id, start a screen and wait for asynchronous loads with `idleUntil`, then click
 * views and check started Intents, toasts and store rows. The `icon` helper reads which drawable
 * resource an ImageView was built from, so relation icons are compared by resource id. Some steps
 * rely on static state written earlier in the same test, such as `GlobalVariable` fields, counters
 * in EhuiApplication and the logged-in user.
 */
package com.sellelia.ehui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sellelia.ehui.beans.Constant;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.services.LoginService;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui_education.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Own profile card and recent visitors, a meeting's attendees by group. */
public class FriendVisitTest extends FriendBase {

	private static int icon(View row, int id) {
		// Robolectric's drawable shadow records the resource id the drawable was created from.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void cardShowsOneselfAndTheVisitorsWhoOpenTheirProfilesAndTheVisitorList() throws Exception {
		login("601");
		// The card first shows these globals. The server answer then fills in fields such as the
		// signature.
		GlobalVariable.userName = "陈晓明";
		GlobalVariable.position = "咨询顾问";
		GlobalVariable.corporation = "华信咨询";
		Tab3Activity tab3 = start(Tab3Activity.class);
		assertEquals("陈晓明", text(tab3, R.id.my_real_name));
		assertEquals("华信咨询", text(tab3, R.id.my_corporation));
		// the card refreshes from the server's profile
		idleUntil(() -> "喜欢认识同行朋友".equals(text(tab3, R.id.my_autograph)));
		assertEquals(View.VISIBLE, tab3.findViewById(R.id.ll_renshengjianjie).getVisibility());
		LinearLayout visitors = (LinearLayout) tab3.findViewById(R.id.visit_layout);
		idleUntil(() -> visitors.getChildCount() == 2);
		// the latest visitor first
		visitors.getChildAt(0).performClick();
		// Visitor 603 is the newest, so the first visitor view opens 603's profile.
		assertEquals("603", nextStarted(tab3).getStringExtra("userid"));
		tab3.contactsEvent(null);
		Intent contacts = nextStarted(tab3);
		assertEquals(MyEhuiContactsActivity.class.getName(), contacts.getComponent().getClassName());
		assertEquals("601", contacts.getStringExtra("userid"));

		tab3.visitEvent(null);
		// VisitActivity is started with the very Intent that `visitEvent` launched, so the extras
		// it carries reach the list.
		VisitActivity visit = start(VisitActivity.class, nextStarted(tab3));
		assertEquals("最近访客", text(visit, R.id.pub_topbar_title));
		ListView list = (ListView) visit.findViewById(R.id.visit_ListView);
		idleUntil(() -> rows(list).getCount() == 2);
		// The row order follows the visitor order, newest first; each row's `user_conn` icon is
		// then compared by resource id.
		assertEquals(Arrays.asList("赵磊", "林雪"), texts(list, R.id.user_name));
		// 赵磊 follows 601; 601 and 林雪 follow each other
		assertEquals(R.drawable.connection2, icon(row(list, 0), R.id.user_conn));
		assertEquals(R.drawable.connection3, icon(row(list, 1), R.id.user_conn));
		list.performItemClick(row(list, 1), 1, 1);
		assertEquals("602", nextStarted(visit).getStringExtra("userid"));

		// User 612 has no visitors yet, so the list screen only toasts.
		login("612");
		start(VisitActivity.class);
		awaitToast("没有最近访客");
		// a profile seen by 605 lists 605 among its visitors
		login("605");
		// Opening 612's profile as 605 writes a visits row. Waiting on the store makes sure the
		// row exists before 612 logs in again.
		start(OtherDataActivity.class, new Intent(RuntimeEnvironment.getApplication(), OtherDataActivity.class).putExtra("userid", "612"));
		idleUntil(() -> server.store.find("visits", "userid", "612") != null);
		login("612");
		VisitActivity seen = start(VisitActivity.class);
		ListView seenList = (ListView) seen.findViewById(R.id.visit_ListView);
		idleUntil(() -> rows(seenList).getCount() == 1);
		assertEquals(Arrays.asList("周杰"), texts(seenList, R.id.user_name));
	}

	@Test
	public void aVisitorListWithAnUnreadableEntryShowsNoneOfIt() throws Exception {
		login("601");
		// The second entry carries only a uid. The whole response is then rejected with a
		// busy-network toast and no rows, not even the complete first entry.
		server.route("showVisitList", r -> "{\"result\":1,\"userlist\":[{\"headimage\":\"/h.jpg\",\"gender\":1,"
				+ "\"companyname\":\"\",\"position\":\"\",\"uid\":602,\"username\":\"林雪\",\"flag\":0,\"lastlogin\":\"\"},{\"uid\":603}]}");
		VisitActivity visit = start(VisitActivity.class);
		awaitToast("网络正忙,请稍候再试");
		assertEquals(0, rows((ListView) visit.findViewById(R.id.visit_ListView)).getCount());
	}

	@Test
	public void contactsEntryReadsTheNewFansAndClearsMainsBadge() throws Exception {
		Utils.writeData(RuntimeEnvironment.getApplication(), "userid", "601");
		// An unread type 4 message from 603 to 601, together with `friendCount` 1, sets up the
		// state the badge reflects.
		JSONObject fan = new JSONObject().put("id", server.store.nextId("messages")).put("type", 4).put("userid", "601")
				.put("senduid", "603").put("content", "关注了你").put("createtime", "2013-05-20 12:00:00").put("readed", 0);
		server.store.table("messages").add(fan);
		EhuiApplication.friendCount = 1;
		MainActivity main = MessageTest.startMain(Robolectric.buildService(LoginService.class)).get();
		// A MAIN_COUNT_NOTIFICATION broadcast of type 5 makes MainActivity show `badge_view3`.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Constant.MAIN_COUNT_NOTIFICATION).putExtra("type", 5));
		View badge = main.findViewById(R.id.badge_view3);
		idleUntil(() -> badge.getVisibility() == View.VISIBLE);
		Tab3Activity tab3 = start(Tab3Activity.class);
		// Opening contacts marks the fan message read in the store, sets `friendCount` to 0 and
		// hides the badge on MainActivity.
		tab3.contactsEvent(null);
		idleUntil(() -> badge.getVisibility() == View.GONE);
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals(1, fan.getInt("readed"));
		assertEquals(0, EhuiApplication.friendCount);
	}

	@Test
	public void attendeesListByGroupOpenProfilesAndNeedALogin() throws Exception {
		login("601");
		UserListActivity users = start(UserListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserListActivity.class).putExtra("meetid", "1"));
		// The list starts on the all-attendees group. Each row's `user_type` names the attendee's
		// group, and `user_rel` shows the relation icon.
		assertEquals("全部", text(users, R.id.user_type_tv));
		ListView list = (ListView) users.findViewById(R.id.user_lv);
		idleUntil(() -> list.getAdapter() != null && rows(list).getCount() > 0);
		List<String> names = texts(list, R.id.user_name);
		assertTrue(names.containsAll(Arrays.asList("陈晓明", "林雪", "赵磊", "孙悦", "周杰")));
		View guest = row(list, names.indexOf("林雪"));
		assertEquals("嘉宾", ((android.widget.TextView) guest.findViewById(R.id.user_type)).getText().toString());
		assertEquals(R.drawable.connection3, icon(guest, R.id.user_rel));
		assertEquals("感兴趣", texts(list, R.id.user_type).get(names.indexOf("赵磊")));
		assertEquals("参会用户", texts(list, R.id.user_type).get(names.indexOf("孙悦")));

		// the group popup: 感兴趣 (the fourth entry)
		users.findViewById(R.id.user_pop_layout).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView groups = (ListView) popup.getContentView().findViewById(R.id.lvGroup);
		// The group row is clicked through a view taken from the popup's adapter at position 3.
		// The popup then closes, and the label and list follow the choice.
		groups.performItemClick(groups.getAdapter().getView(3, null, groups), 3, 3);
		assertFalse(popup.isShowing());
		assertEquals("感兴趣", text(users, R.id.user_type_tv));
		// The old rows stay until the reload lands, so the wait also requires the guest's row to
		// be gone.
		idleUntil(() -> rows(list).getCount() > 0 && !texts(list, R.id.user_name).contains("林雪"));
		assertTrue(texts(list, R.id.user_name).contains("赵磊"));
		assertFalse(texts(list, R.id.user_name).contains("孙悦"));

		users.findViewById(R.id.user_pop_layout).performClick();
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		groups = (ListView) popup.getContentView().findViewById(R.id.lvGroup);
		// Position 2 picks the group holding the ordinary attendees only, without the guest or the
		// interested user.
		groups.performItemClick(groups.getAdapter().getView(2, null, groups), 2, 2);
		idleUntil(() -> texts(list, R.id.user_name).contains("孙悦"));
		names = texts(list, R.id.user_name);
		assertFalse(names.contains("赵磊") || names.contains("林雪"));
		list.performItemClick(row(list, names.indexOf("孙悦")), names.indexOf("孙悦"), 0);
		assertEquals("604", nextStarted(users).getStringExtra("userid"));
		// Clicking one's own row (601) shows a toast.
		list.performItemClick(row(list, names.indexOf("陈晓明")), names.indexOf("陈晓明"), 0);
		assertEquals("这是您本人哦！", toast());

		// With an empty id the user counts as logged out, and a row click opens the login screen.
		login("");
		list.performItemClick(row(list, 0), 0, 0);
		assertEquals(EhuiUserLoginActivity.class.getName(), nextStarted(users).getComponent().getClassName());

		// Meeting 99 has no attendees, so the no-list layout becomes visible.
		UserListActivity none = start(UserListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserListActivity.class).putExtra("meetid", "99"));
		idleUntil(() -> none.findViewById(R.id.no_list_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, none.findViewById(R.id.no_list_layout).getVisibility());
	}
}
