/*
 * Tests the reminder screen: five push switches and two reminder-time dialogs. Each change goes to
 * the test server, which keeps it in the "usersettings" table. The app keeps the switches in
 * static SystemSetting flags and in stored data, and the confirmed times in stored data. Switches
 * change state only after the server answers on a worker thread, so each check first waits with
 * idleUntil. Because the flags are static and shared by tests, they are set back to on before each
 * test.
 */
package com.sellelia.ehui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellelia.ehui.AppTestBase;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.SystemSetting;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui_education.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Push switches and reminder times. */
public class AgendaRemindTest extends AppTestBase {

	/**
	 * The SystemSetting flags are static and outlive a test, so all five start on here whatever an
	 * earlier test switched off.
	 */
	@Before
	public void reset() {
		SystemSetting.isAcceptToBeComment = true;
		SystemSetting.isAcceptToBeAt = true;
		SystemSetting.isAcceptSiXin = true;
		SystemSetting.isAcceptNewsFollowing = true;
		SystemSetting.isAcceptFriendJoin = true;
	}

	private static String text(PhoneRemindActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void switchesAndReminderTimesAreSentAndKept() throws Exception {
		// User 1 has a settings record on the server, so its changes are accepted.
		GlobalVariable.userID = "1";
		GlobalVariable.macLimit = "key";
		PhoneRemindActivity screen = start(PhoneRemindActivity.class);
		// These are the times shown before anything is chosen.
		assertEquals("前1天", text(screen, R.id.huodong_time_tv));
		assertEquals("前10分钟", text(screen, R.id.yicheng_time_tv));

		ImageButton comment = (ImageButton) screen.findViewById(R.id.set_comment_yes_no);
		comment.performClick();
		// The flag flips only after the server's answer arrives, so the test waits for it rather
		// than checking straight after the click.
		idleUntil(() -> !SystemSetting.isAcceptToBeComment);
		assertFalse(SystemSetting.isAcceptToBeComment);
		assertEquals(R.drawable.no_bg, shadowOf(comment.getBackground()).getCreatedFromResId());
		screen.findViewById(R.id.set_friends_yes_no).performClick();
		idleUntil(() -> !SystemSetting.isAcceptFriendJoin);
		JSONObject settings = server.store.find("usersettings", "userid", "1");
		// The server stores off as "2" and on as "1", as the repeat click below shows.
		assertEquals("2", settings.getString("isCommented"));
		assertEquals("2", settings.getString("isFirendSignupMeet"));
		comment.performClick();
		idleUntil(() -> SystemSetting.isAcceptToBeComment);
		assertEquals("1", settings.getString("isCommented"));

		screen.huodongRemind(null);
		AlertDialog meet = ShadowAlertDialog.getLatestAlertDialog();
		// The event reminder offers four choices; clickOnItem(2) picks the third, shown as "前1周"
		// and stored as "3" (index plus one).
		assertEquals(4, meet.getListView().getAdapter().getCount());
		shadowOf(meet).clickOnItem(2);
		meet.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> text(screen, R.id.huodong_time_tv).equals("前1周"));
		assertEquals("前1周", text(screen, R.id.huodong_time_tv));
		assertEquals("3", settings.getString("prompt_meet"));
		screen.yichengRemind(null);
		AlertDialog topic = ShadowAlertDialog.getLatestAlertDialog();
		// In the topic dialog, index 1 is stored as "2" and shows "前30分钟".
		shadowOf(topic).clickOnItem(1);
		topic.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> text(screen, R.id.yicheng_time_tv).equals("前30分钟"));
		assertEquals("2", settings.getString("prompt_topic"));

		// the confirmed choices are what the screen shows next time
		PhoneRemindActivity again = start(PhoneRemindActivity.class);
		assertEquals("前1周", text(again, R.id.huodong_time_tv));
		assertEquals("前30分钟", text(again, R.id.yicheng_time_tv));
		assertEquals(R.drawable.no_bg, shadowOf(again.findViewById(R.id.set_friends_yes_no).getBackground()).getCreatedFromResId());
	}

	@Test
	public void refusedSettingChangesNothing() throws Exception {
		// User 999 has no settings record, so the server refuses: the flag stays on and no record
		// is created.
		GlobalVariable.userID = "999";
		PhoneRemindActivity screen = start(PhoneRemindActivity.class);
		screen.findViewById(R.id.set_at_yes_no).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// The switch failure toast and the dialog failure toast below differ in one character, and
		// each assertion must match its own path.
		assertEquals("网络正忙,请稍后再试", ShadowToast.getTextOfLatestToast());
		assertTrue(SystemSetting.isAcceptToBeAt);
		// Clearing the toast lets the next wait see only the toast the dialog raises.
		ShadowToast.reset();
		screen.yichengRemind(null);
		AlertDialog topic = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(topic).clickOnItem(3);
		topic.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网络正忙,请稍候再试", ShadowToast.getTextOfLatestToast());
		assertEquals("前10分钟", text(screen, R.id.yicheng_time_tv));
		assertNull(server.store.find("usersettings", "userid", "999"));
	}

	@Test
	public void storedSwitchesOffShowOffAfterTheAppStartsAgain() throws Exception {
		// the stored values say off; the flags in memory are back at their defaults (a new process)
		for (String key : new String[] { "tobecomment", "tobeat", "sixin", "fensi", "friendjoinehui" }) {
			// These write the stored off values under the keys the app reads at startup.
			Utils.writeData(RuntimeEnvironment.getApplication(), key, false);
		}
		// WelcomeActivity is started first so that the stored values reach the flags, as on a
		// fresh app start.
		start(WelcomeActivity.class);
		PhoneRemindActivity screen = start(PhoneRemindActivity.class);
		for (int id : new int[] { R.id.set_comment_yes_no, R.id.set_at_yes_no, R.id.set_sixin_yes_no, R.id.set_fans_yes_no, R.id.set_friends_yes_no }) {
			assertEquals(R.drawable.no_bg, shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void reminderDialogConfirmedUnchangedKeepsTheShownChoice() throws Exception {
		GlobalVariable.userID = "1";
		GlobalVariable.macLimit = "key";
		PhoneRemindActivity screen = start(PhoneRemindActivity.class);
		// a pick in the other dialog that the user cancels
		screen.yichengRemind(null);
		AlertDialog topic = ShadowAlertDialog.getLatestAlertDialog();
		// The pick in the topic dialog is cancelled, so it must not change what the event dialog
		// offers.
		shadowOf(topic).clickOnItem(3);
		topic.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		screen.huodongRemind(null);
		AlertDialog meet = ShadowAlertDialog.getLatestAlertDialog();
		// The event dialog opens with the shown choice, "前1天" at index 1, already checked.
		assertEquals(1, meet.getListView().getCheckedItemPosition());
		meet.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The shown text does not change on an unchanged confirm, so the test waits for the stored
		// preference key instead.
		idleUntil(() -> screen.getSharedPreferences("ehui", 0).contains("HUODONGTIXING"));
		// Confirming the unchanged index 1 still sends "2" and stores the shown text under
		// "huodong_time_tv".
		assertEquals("2", server.store.find("usersettings", "userid", "1").getString("prompt_meet"));
		assertEquals("前1天", text(screen, R.id.huodong_time_tv));
		assertEquals("前1天", Utils.readData(screen, "huodong_time_tv", 0));
	}
}
