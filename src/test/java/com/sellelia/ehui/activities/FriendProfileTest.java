/*
 * Drives the profile, contacts and blacklist screens under Robolectric against the `server` object
 * inherited from FriendBase, whose store each test reads to check what the screens sent. Each test
 * logs in a user id and starts an activity with a `userid` extra. It then waits with `idleUntil`
 * for the asynchronous load to fill a view, fires the screen's event handlers and checks labels,
 * toasts, started Intents and the store's relation rows. The helpers `profileOf`, `open` and `act`
 * wrap the common profile steps: build the Intent, wait for the name, and run a handler through
 * its optional confirmation dialog. `GlobalVariable` flags and the logged-in id are shared static
 * state, so the order of steps within a test matters.
 */
package com.sellelia.ehui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui_education.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

/** Another user's profile, a user's contacts, blacklist. */
public class FriendProfileTest extends FriendBase {

	/**
	 * Builds the Intent for another user's profile, carrying the viewed id in the `userid` extra.
	 */
	private static Intent profileOf(String userid) {
		return new Intent(RuntimeEnvironment.getApplication(), OtherDataActivity.class).putExtra("userid", userid);
	}

	/**
	 * Starts the profile and waits until the real-name view is non-empty, which marks that the
	 * profile answer arrived. Loads that are expected to fail, like the unknown id 999, call
	 * `start` directly instead, because there the name stays empty.
	 */
	private static OtherDataActivity open(Intent intent) throws Exception {
		OtherDataActivity profile = start(OtherDataActivity.class, intent);
		idleUntil(() -> !text(profile, R.id.my_real_name).isEmpty());
		return profile;
	}

	/** Runs the handler, confirms the dialog it asks (if it asks), and waits for the answer. */
	private static void act(OtherDataActivity profile, Runnable handler, boolean confirm, int textId, String expected) throws Exception {
		// Remembers the latest dialog before the handler runs, so a new dialog can be told apart
		// from one left by an earlier step.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		handler.run();
		if (confirm) {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// A handler that asks must have opened a new dialog. Clicking its positive button
			// sends the request.
			assertNotSame(before, dialog);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		} else {
			// Identity comparison: no new dialog may appear when the action is expected to go
			// straight through.
			assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
		}
		// The label changes only after the server answers, so the test waits for it. The assertion
		// then repeats the check so that a mismatch is reported by value.
		idleUntil(() -> expected.equals(text(profile, textId)));
		assertEquals(expected, text(profile, textId));
	}

	@Test
	public void profileShowsTheUserAndFollowsUnfollowsBlocksUnblocksAndOpensTheirScreens() throws Exception {
		login("601");
		// The flag is reset first, so the later check shows whether loading 602's profile wrote
		// the viewed user's setting into this global.
		GlobalVariable.phone_show_all = false;
		OtherDataActivity profile = open(profileOf("602"));
		assertEquals("林雪", text(profile, R.id.my_real_name));
		assertEquals("设计师", text(profile, R.id.my_position));
		assertEquals("上海云图信息", text(profile, R.id.my_corporation));
		assertEquals("13900000602", text(profile, R.id.other_phonenumber));
		assertEquals("user602@mail.example", text(profile, R.id.other_emailaddress));
		assertEquals("设计改变生活", text(profile, R.id.other_autograph));
		// The counters are shown in parentheses: 3 contacts and 1 activity for user 602.
		assertEquals("(3)", text(profile, R.id.other_number_of_people));
		assertEquals("(1)", text(profile, R.id.other_number_activity));
		LinearLayout tags = (LinearLayout) profile.findViewById(R.id.personality_layout);
		assertEquals(2, tags.getChildCount());
		// The expected tag text is made by `Utils.labelSHowText` on a scratch TextView, so the
		// test compares against that helper's output for the codes (0, 3) and (1, 1) instead of
		// hard-coding label text.
		TextView tag = new TextView(profile);
		Utils.labelSHowText(tag, 0, 3);
		assertEquals(tag.getText(), ((TextView) ((LinearLayout) tags.getChildAt(0)).getChildAt(0)).getText());
		Utils.labelSHowText(tag, 1, 1);
		assertEquals(tag.getText(), ((TextView) ((LinearLayout) tags.getChildAt(1)).getChildAt(0)).getText());
		// 601 already follows 602 at the start, so the follow button offers to unfollow.
		assertEquals("取消关注", text(profile, R.id.addAttention_text));
		// the visit is recorded, and the viewed user's privacy settings are not taken for one's own
		assertEquals("601", server.store.find("visits", "userid", "602").getString("visitorid"));
		assertFalse(GlobalVariable.phone_show_all);

		// Each handler accepts a null View. `nextStarted` yields the Intent the profile started,
		// which is then checked for its target and extras.
		profile.emailEvent(null);
		Intent mail = nextStarted(profile);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:user602@mail.example", mail.getDataString());
		profile.activityEvent(null);
		Intent meetings = nextStarted(profile);
		assertEquals(MyHuoDongActivity.class.getName(), meetings.getComponent().getClassName());
		assertEquals("602", meetings.getStringExtra("userid"));
		assertEquals("otherHuodong", meetings.getStringExtra("otherHuodong"));
		profile.otherFriendEvent(null);
		Intent contacts = nextStarted(profile);
		assertEquals(MyEhuiContactsActivity.class.getName(), contacts.getComponent().getClassName());
		assertEquals("602", contacts.getStringExtra("userid"));
		profile.dialogueEvent(null);
		Intent chat = nextStarted(profile);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("602", chat.getStringExtra("receiveuid"));
		assertEquals("林雪", chat.getStringExtra("receivename"));

		// Unfollowing asks for confirmation; afterwards no relation of type 1 (follow) from 601 to
		// 602 remains.
		act(profile, () -> profile.addAttentionEvent(null), true, R.id.addAttention_text, "关注");
		assertFalse(related("601", "602", 1));
		// Blocking asks too. It leaves a type 3 (blacklist) row from 601 to 602, removes 602's
		// follow of 601, and puts the follow label back to its plain state.
		act(profile, () -> profile.pullBlackEvent(null), true, R.id.pullBlack_text, "取消拉黑");
		assertTrue(related("601", "602", 3));
		assertFalse(related("602", "601", 1));
		assertEquals("关注", text(profile, R.id.addAttention_text));
		// following a blacklisted user takes them off the blacklist, without asking
		act(profile, () -> profile.addAttentionEvent(null), false, R.id.addAttention_text, "取消关注");
		assertEquals("拉黑", text(profile, R.id.pullBlack_text));
		assertTrue(related("601", "602", 1));
		assertFalse(related("601", "602", 3));
		// Blocking again asks, but unblocking then goes through without a dialog.
		act(profile, () -> profile.pullBlackEvent(null), true, R.id.pullBlack_text, "取消拉黑");
		act(profile, () -> profile.pullBlackEvent(null), false, R.id.pullBlack_text, "拉黑");
		assertFalse(related("601", "602", 3));
	}

	@Test
	public void privacyUnknownUsersRefusedFollowsAndTheNotificationBack() throws Exception {
		login("601");
		// 601 follows 604, who does not follow back: nothing private is shown, no e-mail
		OtherDataActivity one = open(profileOf("604"));
		// A hidden phone number is replaced by a notice drawn in red.
		assertEquals("TA未公开手机号", text(one, R.id.other_phonenumber));
		assertEquals(Color.RED, ((TextView) one.findViewById(R.id.other_phonenumber)).getCurrentTextColor());
		assertEquals("TA未公开邮箱", text(one, R.id.other_emailaddress));
		one.emailEvent(null);
		assertEquals("该用户还未关注你", toast());

		// Id 999 does not exist, so `start` is used instead of `open`. After the failure toast the
		// name view is still blank.
		OtherDataActivity unknown = start(OtherDataActivity.class, profileOf("999"));
		awaitToast("获取用户信息失败,请稍后再试...");
		assertEquals("", text(unknown, R.id.my_real_name));

		// 607 is on 601's blacklist: 601 refuses 607's follow
		login("607");
		OtherDataActivity refused = open(profileOf("601"));
		// The refused follow leaves no type 1 row and keeps the button on its follow label.
		refused.addAttentionEvent(null);
		awaitToast("操作失败，请稍候再试");
		assertFalse(related("607", "601", 1));
		assertEquals("关注", text(refused, R.id.addAttention_text));

		// With `isFromNotification` set, back starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP and
		// finishes the profile.
		OtherDataActivity pushed = open(profileOf("601").putExtra("isFromNotification", true));
		pushed.backEvent(null);
		Intent main = nextStarted(pushed);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(pushed.isFinishing());
	}

	@Test
	public void contactsShowFollowsAndFansOfTheUser() throws Exception {
		login("601");
		MyEhuiContactsActivity contacts = start(MyEhuiContactsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyEhuiContactsActivity.class).putExtra("userid", "601"));
		ListView list = (ListView) contacts.findViewById(R.id.contacts_ListView);
		idleUntil(() -> rows(list).getCount() > 0);
		// 601's contacts open on the follows list. The fans button swaps the list to 601's fans.
		assertEquals(Arrays.asList("林雪", "孙悦"), texts(list, R.id.user_name));
		contacts.findViewById(R.id.fans_btn).performClick();
		idleUntil(() -> texts(list, R.id.user_name).contains("赵磊"));
		assertEquals(Arrays.asList("林雪", "赵磊"), texts(list, R.id.user_name));
		// Clicking position 1 opens the profile of that row's user, 603.
		list.performItemClick(row(list, 1), 1, 1);
		assertEquals("603", nextStarted(contacts).getStringExtra("userid"));

		// User 612 has neither follows nor fans, so a toast appears and the list stays empty.
		MyEhuiContactsActivity none = start(MyEhuiContactsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyEhuiContactsActivity.class).putExtra("userid", "612"));
		awaitToast("没有联系人");
		assertEquals(0, rows((ListView) none.findViewById(R.id.contacts_ListView)).getCount());
	}

	@Test
	public void blacklistPagesAndUnblocksAndSaysWhenEmpty() throws Exception {
		login("601");
		// Eleven ids join 601's blacklist next to 607, who is already on it (the later unblock
		// check shows this). That makes 12 in all: a first page of 10 and 2 on the next.
		for (String id : Arrays.asList("1", "2", "603", "605", "606", "608", "609", "610", "611", "612", "613")) {
			relate("601", id, 3);
		}
		BlackListActivity black = start(BlackListActivity.class);
		assertEquals("黑名单", text(black, R.id.pub_topbar_title));
		ListView list = (ListView) black.findViewById(R.id.black_listview);
		idleUntil(() -> rows(list).getCount() > 0);
		List<String> page1 = texts(list, R.id.user_name);
		assertEquals(10, page1.size());
		assertEquals("郑浩", page1.get(0));
		// the footer row asks for the next page
		HeaderViewListAdapter all = (HeaderViewListAdapter) list.getAdapter();
		all.getView(all.getCount() - 1, null, list).performClick();
		idleUntil(() -> rows(list).getCount() == 12);
		// The second page is appended, leaving the first ten rows in place and in order.
		assertEquals(page1, texts(list, R.id.user_name).subList(0, 10));

		// Row 0 is user 607's. Its unblock control removes both the row and the store's blacklist
		// entry.
		row(list, 0).findViewById(R.id.unsel_black).performClick();
		idleUntil(() -> rows(list).getCount() == 11);
		assertFalse(texts(list, R.id.user_name).contains("郑浩"));
		assertFalse(related("601", "607", 3));

		// User 602 has no blacklist entries.
		login("602");
		start(BlackListActivity.class);
		awaitToast("黑名单为空");
	}

	@Test
	public void emailHiddenFromFollowersIsNotMailedByAMutualFollower() throws Exception {
		login("601");
		// Both of 602's e-mail visibility settings are switched off. Even though 601 and 602
		// follow each other, `emailEvent` refuses with a toast and starts no activity.
		server.store.find("usersettings", "userid", "602").put("email_show_all", 0).put("email_show_follow", 0);
		OtherDataActivity profile = open(profileOf("602"));
		assertEquals("TA未公开邮箱", text(profile, R.id.other_emailaddress));
		profile.emailEvent(null);
		assertEquals("该用户邮箱不可用", toast());
		assertNull(shadowOf(profile).getNextStartedActivity());
	}

	@Test
	public void blacklistRowReusedForAnUnknownGenderShowsNoGenderIcon() throws Exception {
		login("601");
		// 李娜 (2) has gender 2, which has no icon; 郑浩 (607) is a man
		relate("601", "2", 3);
		BlackListActivity black = start(BlackListActivity.class);
		ListView list = (ListView) black.findViewById(R.id.black_listview);
		idleUntil(() -> rows(list).getCount() == 2);
		List<String> names = texts(list, R.id.user_name);
		// the man's row, scrolled out of sight, is drawn again for her
		View reused = rows(list).getView(names.indexOf("李娜"), row(list, names.indexOf("郑浩")), list);
		assertNull(((ImageView) reused.findViewById(R.id.sex_type)).getDrawable());
	}

}
