/*
 * Checks the message centre, reply screen, letters list, chat, NewsPushService, LoginService and
 * MainActivity's badges and sound against the test server. Most data is made through the app's own
 * screens: publish, comment, join and follow switch GlobalVariable.userID to the acting user and
 * drive the real activities. letter and twelveOfEachKind write rows straight into server.store.
 * Because the helpers leave userID on their last actor, tests set it back before the screens they
 * check. Centre tabs start through tab with the centre as parent, lists are read through data,
 * which drops header rows, and idleUntil waits for the server's answers.
 */
package com.sellelia.ehui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sellelia.ehui.AppTestBase;
import com.sellelia.ehui.adapters.ChatMessage;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.SystemSetting;
import com.sellelia.ehui.beans.Thinking;
import com.sellelia.ehui.services.LoginService;
import com.sellelia.ehui.services.NewsPushService;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.PullDownView;
import com.sellelia.ehui_education.R;

import ehui.server.Store;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Message centre, reply from its comment tab, letters list, chat, push and login services, Main's badges and sound. */
public class MessageTest extends AppTestBase {

	/**
	 * Runs before each test. User 1 is signed in, the unread counts are zeroed, the static centre
	 * and main references are cleared and every kind of notice is accepted, so statics a previous
	 * test left cannot reach the next one.
	 */
	@Before
	public void signIn() {
		GlobalVariable.userID = "1";
		GlobalVariable.macLimit = "02:00:00:00:00:00";
		EhuiApplication.privateLetterCount = 0;
		EhuiApplication.friendCount = 0;
		// These statics point at screens, so clearing them keeps an earlier test's centre or main
		// from being reached.
		Tab2Activity.tab2 = null;
		MainActivity.main = null;
		SystemSetting.isAcceptToBeComment = SystemSetting.isAcceptToBeAt = SystemSetting.isAcceptSiXin = true;
		SystemSetting.isAcceptNewsFollowing = true;
	}

	@Test
	public void messageCentreCountsListsMarksReadDeletesAndReplies() throws Exception {
		// 李娜 names 张伟 in a thinking; he comments on it, and she answers his comment
		String feed = publish(server.store, "2", "@张伟 这场峰会的议程很精彩，推荐你看看", "1");
		// Row 0 comments on the thinking itself; row 1 in the next call answers this comment.
		comment(server.store, "1", feed, "演讲嘉宾讲得很好[强]", 0);
		comment(server.store, "2", feed, "同意，收获很多", 1);
		// comment leaves userID on its last actor, user 2, so the reader is set back to user 1.
		GlobalVariable.userID = "1";
		Tab2Activity centre = start(Tab2Activity.class);
		// All four badges are waited for together, so none is read before its count has come.
		idleUntil(() -> "1".equals(badge(centre, R.id.msg3).getText().toString())
				&& badge(centre, R.id.msg0).getText().length() > 0 && badge(centre, R.id.msg1).getText().length() > 0
				&& badge(centre, R.id.msg2).getText().length() > 0);
		assertEquals("1", badge(centre, R.id.msg0).getText().toString());
		assertEquals("1", badge(centre, R.id.msg1).getText().toString());
		// The letters badge reads 2 although no letter is sent in this test, so that count comes
		// from letters the server already holds.
		assertEquals("2", badge(centre, R.id.msg2).getText().toString());
		// Tapping the letters icon switches the host to tab 2 and shows that tab's underline.
		centre.findViewById(R.id.msg2).performClick();
		assertEquals(2, centre.getTabHost().getCurrentTab());
		assertEquals(View.VISIBLE, centre.findViewById(R.id.bg2).getVisibility());

		// @ messages: the list load marks them read, which clears the badge
		MsgTab0Acitvity at = tab(centre, MsgTab0Acitvity.class, 0);
		ListView atList = (ListView) at.findViewById(R.id.msg0_list);
		// The badge goes away once the list's load has marked the message read on the server,
		// which the store check confirms.
		idleUntil(() -> badge(centre, R.id.msg0).getVisibility() == View.GONE);
		assertEquals(1, rows(atList));
		assertEquals("李娜", text(atList, 0, R.id.comment_username));
		assertEquals("@张伟 这场峰会的议程很精彩，推荐你看看", text(atList, 0, R.id.comment_content));
		JSONObject atMessage = server.store.find("messages", "type", 1);
		assertEquals(1, atMessage.getInt("readed"));
		// Menu item 1 on position 0 of the @ tab opens the thinking the message came from, keyed
		// by feedId.
		at.onContextItemSelected(menu(1, 0));
		Intent detail = shadowOf(at).getNextStartedActivity();
		assertEquals(ThinkingDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(feed, detail.getStringExtra("feedId"));
		// Item 2 deletes: the row leaves the list and the message row leaves the store.
		at.onContextItemSelected(menu(2, 0));
		idleUntil(() -> rows(atList) == 0);
		assertNull(server.store.find("messages", "id", atMessage.get("id")));
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());

		// comments: a reply quotes the comment answered; 回复 opens the reply screen on that comment
		MsgTab1Acitvity comments = tab(centre, MsgTab1Acitvity.class, 1);
		ListView commentList = (ListView) comments.findViewById(R.id.msg1_list);
		idleUntil(() -> badge(centre, R.id.msg1).getVisibility() == View.GONE);
		assertEquals(1, rows(commentList));
		assertEquals("同意，收获很多", text(commentList, 0, R.id.comment_content));
		// The quoted line is the answered comment's author name and text joined by a colon.
		assertEquals("张伟:演讲嘉宾讲得很好[强]", text(commentList, 0, R.id.sub_comment_content));
		// Item 1 here opens ReplyActivity. parentid is the id of the comment in the row, not of
		// the comment it quotes, and meetid is 1 because publish always posts in meeting 1.
		comments.onContextItemSelected(menu(1, 0));
		Intent reply = shadowOf(comments).getNextStartedActivity();
		assertEquals(ReplyActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals(server.store.find("feeds", "content", "同意，收获很多").getString("id"), reply.getStringExtra("parentid"));
		assertEquals("2", reply.getStringExtra("followuserid"));
		assertEquals(feed, reply.getStringExtra("feedid"));
		assertEquals("1", reply.getStringExtra("meetid"));

		// letters: one row per partner with the last letter; all are marked read; a tap opens the chat
		EhuiApplication.privateLetterCount = 3;
		// Opening the letters tab sets privateLetterCount back to zero, checked after the rows.
		MsgTab2Acitvity letters = tab(centre, MsgTab2Acitvity.class, 2);
		ListView letterList = (ListView) letters.findViewById(R.id.msg2_list);
		idleUntil(() -> badge(centre, R.id.msg2).getVisibility() == View.GONE);
		// Two rows, one per partner the user has letters with, each showing that talk's newest
		// letter.
		assertEquals(2, rows(letterList));
		assertEquals("李娜", text(letterList, 0, R.id.sixin_user_name));
		assertEquals("好的，到时候见！", text(letterList, 0, R.id.sinxin_content));
		assertEquals(0, EhuiApplication.privateLetterCount);
		assertEquals(1, server.store.find("privatemsgs", "id", 4).getInt("readed"));
		// Position 0 opens the chat with that row's partner, user 2, passing id and name.
		letterList.performItemClick(null, 0, 0);
		Intent chat = shadowOf(letters).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("2", chat.getStringExtra("receiveuid"));
		assertEquals("李娜", chat.getStringExtra("receivename"));

		// system messages
		MsgTab3Acitvity system = tab(centre, MsgTab3Acitvity.class, 3);
		ListView systemList = (ListView) system.findViewById(R.id.msg3_list);
		idleUntil(() -> badge(centre, R.id.msg3).getVisibility() == View.GONE);
		assertEquals("欢迎加入会易，快去找找感兴趣的会议吧！", text(systemList, 0, R.id.sys_content));
		// On the system tab item 1 deletes, unlike the @ tab, where it opens the thinking.
		system.onContextItemSelected(menu(1, 0));
		idleUntil(() -> rows(systemList) == 0);
		assertNull(server.store.find("messages", "id", 1));
	}

	@Test
	public void replyFromTheCommentTabReachesTheCommentsAuthor() throws Exception {
		// 王芳 comments on 刘洋's thinking; he answers from his comment tab's 回复
		comment(server.store, "401", "4", "点心在哪里拿的？", 0);
		// The comment tab is read as user 402, who answers the comment.
		GlobalVariable.userID = "402";
		MsgTab1Acitvity comments = tab(start(Tab2Activity.class), MsgTab1Acitvity.class, 1);
		ListView list = (ListView) comments.findViewById(R.id.msg1_list);
		idleUntil(() -> rows(list) == 1);
		comments.onContextItemSelected(menu(1, 0));
		// ReplyActivity is started from the Intent the menu item built, so it receives the parent,
		// feed, user and meeting extras.
		ReplyActivity reply = start(ReplyActivity.class, shadowOf(comments).getNextStartedActivity());
		EditText box = (EditText) reply.findViewById(R.id.content_EditText);
		// Blank text is refused with a toast, and the screen stays open.
		box.setText("  ");
		reply.findViewById(R.id.reply_ok).performClick();
		assertEquals("内容不能为空...", ShadowToast.getTextOfLatestToast());
		assertFalse(reply.isFinishing());
		box.setText("二楼茶歇区");
		// The counter shows the characters left: five typed leaves 295, which fits a limit of 300.
		assertEquals("295", ((TextView) reply.findViewById(R.id.control_wordsize)).getText().toString());
		reply.findViewById(R.id.reply_ok).performClick();
		assertTrue(reply.isFinishing());
		FeedThinkingTest.awaitToast("发布成功!");
		JSONObject stored = server.store.find("feeds", "content", "二楼茶歇区");
		// The stored reply points at the comment it answers as parentid, at thinking 4, and at
		// user 401, that comment's author.
		assertEquals(server.store.find("feeds", "content", "点心在哪里拿的？").getString("id"), stored.getString("parentid"));
		assertEquals("4", stored.getString("feedid"));
		assertEquals("401", stored.getString("followuserid"));

		// 王芳's comment tab shows the answer under her comment
		GlobalVariable.userID = "401";
		// As user 401, the answer shows with that user's own comment quoted under it.
		MsgTab1Acitvity hers = tab(start(Tab2Activity.class), MsgTab1Acitvity.class, 1);
		ListView herList = (ListView) hers.findViewById(R.id.msg1_list);
		idleUntil(() -> rows(herList) == 1);
		assertEquals("二楼茶歇区", text(herList, 0, R.id.comment_content));
		assertEquals("王芳:点心在哪里拿的？", text(herList, 0, R.id.sub_comment_content));
	}

	@Test
	public void emptyCentreShowsNoDataAndARefusedDeleteKeepsTheRow() throws Exception {
		Tab2Activity centre = start(Tab2Activity.class);
		MsgTab3Acitvity system = tab(centre, MsgTab3Acitvity.class, 3);
		ListView systemList = (ListView) system.findViewById(R.id.msg3_list);
		// The store already holds one system message for this user.
		idleUntil(() -> rows(systemList) == 1);
		// The row is removed on the server first, so the delete request finds nothing; the screen
		// then shows the no-more-data toast and keeps its row.
		server.store.table("messages").remove(server.store.find("messages", "id", 1));
		system.onContextItemSelected(menu(1, 0));
		idleUntil(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, rows(systemList));

		// User 502 has no @ messages, so the tab shows its no-data view and the badge stays
		// hidden.
		GlobalVariable.userID = "502";
		Tab2Activity other = start(Tab2Activity.class);
		MsgTab0Acitvity at = tab(other, MsgTab0Acitvity.class, 0);
		idleUntil(() -> at.findViewById(R.id.no_data_tv).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, badge(other, R.id.msg0).getVisibility());
	}

	@Test
	public void lettersTabListsOpensDeletesAndRefreshes() throws Exception {
		Tab2NewActivity hub = start(Tab2NewActivity.class);
		hub.findViewById(R.id.sixin_tv).performClick();
		// The letters word selects tab 1 of Tab2NewActivity.
		assertEquals(1, hub.getTabHost().getCurrentTab());
		// The count is set just before the tab starts and is zero once tab has returned, so the
		// reset happens while the tab is set up.
		EhuiApplication.privateLetterCount = 4;
		PrivateLetterActivity letters = tab(hub, PrivateLetterActivity.class, 1);
		assertEquals(0, EhuiApplication.privateLetterCount);
		ListView list = ((PullDownView) letters.findViewById(R.id.sixin_list)).getListView();
		idleUntil(() -> rows(list) == 2);
		assertEquals("李娜", text(list, 0, R.id.sixin_user_name));
		assertEquals("王芳", text(list, 1, R.id.sixin_user_name));
		// List position 1 is the first data row under the header, user 2; data row indices run one
		// lower than list positions here.
		list.performItemClick(null, 1, 1);
		Intent chat = shadowOf(letters).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("2", chat.getStringExtra("receiveuid"));

		// the list's header row comes first: the second row pressed deletes the talk with 王芳 only
		letters.onContextItemSelected(menu(1, 2));
		idleUntil(() -> rows(list) == 1);
		// getItem on the list's own adapter counts the header, so position 1 is the one row left.
		assertEquals("李娜", ((Thinking) list.getAdapter().getItem(1)).userName);
		// The store agrees: no letters from user 501 remain, and both of user 2's are kept.
		assertTrue(server.store.select("privatemsgs", "senduid", "501").isEmpty());
		assertEquals(2, server.store.select("privatemsgs", "senduid", "2").size());

		// a refresh after "more" starts again at page 1
		for (int i = 510; i < 522; i++) {
			server.store.table("users").add(new JSONObject().put("id", "" + i).put("username", "参会者" + i));
			letter(i, 1, "名片" + i, i - 500);
		}
		// After onMore the list holds 13 rows, the 12 new partners plus the one left from before.
		// The second onRefresh must drop back to the ten of page one and not append them.
		letters.onRefresh();
		idleUntil(() -> rows(list) == 10);
		letters.onMore();
		idleUntil(() -> rows(list) == 13);
		letters.onRefresh();
		idleUntil(() -> rows(list) == 10);
		// Rows run newest first, so user 521's letter, at minute 21, heads the list.
		assertEquals("参会者521", text(list, 0, R.id.sixin_user_name));

		// an empty inbox says so
		GlobalVariable.userID = "502";
		// With userID switched to 502, a new tab finds no letters and reports it by toast.
		PrivateLetterActivity empty = tab(hub, PrivateLetterActivity.class, 1);
		idleUntil(() -> "当前没有数据".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(empty);
	}

	@Test
	public void chatPagesHistorySendsWithFacesAndDeletes() throws Exception {
		// Twelve letters at minutes 101 to 112: odd i are sent by user 2 to user 1 and even i by
		// user 1 to user 2. With the three the store already holds, the chat has 15.
		for (int i = 1; i <= 12; i++) {
			letter(i % 2 == 0 ? 1 : 2, i % 2 == 0 ? 2 : 1, "第" + i + "条", 100 + i);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		intent.putExtra("receiveuid", "2");
		intent.putExtra("receivename", "李娜");
		ChatActivity chat = start(ChatActivity.class, intent);
		ListView list = ((PullDownView) chat.findViewById(R.id.chatting_lv)).getListView();
		// The first page is the ten newest, oldest at the top, from 第3条 to 第12条.
		idleUntil(() -> rows(list) == 10);
		assertEquals("李娜", ((TextView) chat.findViewById(R.id.username_tv)).getText().toString());
		assertEquals("第3条", message(list, 0).content);
		assertEquals("第12条", message(list, 9).content);
		// 第12条 has even i, so user 1, the signed-in user, sent it and it shows as MESSAGE_TO; 第11条
		// came from user 2 and shows as MESSAGE_FROM.
		assertEquals(ChatMessage.MESSAGE_TO, message(list, 9).direction);
		assertEquals(ChatMessage.MESSAGE_FROM, message(list, 8).direction);
		// each bubble shows its sender's avatar, one's own too
		assertEquals("http://images.host.example/upload/head/1", message(list, 9).sendUserImg);
		assertEquals("http://images.host.example/upload/head/2", message(list, 8).sendUserImg);
		// pulling down brings the older page above
		chat.onRefresh();
		// The older five go above the ten shown, so position 0 now holds the oldest letter.
		idleUntil(() -> rows(list) == 15);
		assertEquals("你好，明天的会议你去吗？", message(list, 0).content);

		// The face button shows the faces grid; face 0 is written into the editor as its code
		// text.
		chat.findViewById(R.id.face_ibt).performClick();
		GridView faces = (GridView) chat.findViewById(R.id.faceGrid);
		assertEquals(View.VISIBLE, faces.getVisibility());
		faces.performItemClick(null, 0, 0);
		EditText editor = (EditText) chat.findViewById(R.id.text_editor);
		editor.append("谢谢");
		assertEquals("[微笑]谢谢", editor.getText().toString());
		// Sending appends the letter as row 16 and clears the editor, and the letter is stored
		// unread for the receiver.
		chat.findViewById(R.id.send_button).performClick();
		idleUntil(() -> rows(list) == 16);
		assertEquals("发送成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("", editor.getText().toString());
		assertEquals("[微笑]谢谢", message(list, 15).content);
		// newest picks the highest id among user 2's received letters, which is the one just sent.
		JSONObject sent = newest(server.store.select("privatemsgs", "receiveuid", "2"));
		assertEquals("[微笑]谢谢", sent.getString("content"));
		assertEquals(0, sent.getInt("readed"));

		// 李娜's centre counts the letter and lists it; loading her letters reads it
		GlobalVariable.userID = "2";
		// As user 2, the centre counts the one unread letter.
		Tab2Activity centre = start(Tab2Activity.class);
		idleUntil(() -> "1".equals(badge(centre, R.id.msg2).getText().toString()));
		MsgTab2Acitvity letters = tab(centre, MsgTab2Acitvity.class, 2);
		ListView letterList = (ListView) letters.findViewById(R.id.msg2_list);
		idleUntil(() -> badge(centre, R.id.msg2).getVisibility() == View.GONE);
		assertEquals("张伟", text(letterList, 0, R.id.sixin_user_name));
		assertEquals("[微笑]谢谢", text(letterList, 0, R.id.sinxin_content));
		// Loading the letters tab as user 2 has marked the sent letter read.
		assertEquals(1, sent.getInt("readed"));
		// userID goes back to user 1 before the chat screen, opened as user 1, acts again.
		GlobalVariable.userID = "1";

		// Position 16 is data row 15, one past the header, which is the letter sent above; it is
		// deleted from the list and from the store.
		chat.onContextItemSelected(menu(1, 16));
		idleUntil(() -> rows(list) == 15);
		assertNull(server.store.find("privatemsgs", "id", sent.get("id")));
	}

	/** Twelve messages of each centre tab's kind and twelve letters, more than a page of each. */
	private void twelveOfEachKind() throws Exception {
		// Each pass adds one unread message of each type 1 to 3 from user 2 to user 1 at minute i
		// past 10. It also adds one new partner, user 510+i, whose letter is dated minute i.
		for (int i = 0; i < 12; i++) {
			for (int type = 1; type <= 3; type++) {
				server.store.table("messages").add(new JSONObject().put("id", server.store.nextId("messages")).put("type", type)
						.put("userid", "1").put("senduid", "2").put("content", "消息" + i)
						.put("createtime", String.format("2013-04-01 10:%02d:00", i)).put("readed", 0));
			}
			server.store.table("users").add(new JSONObject().put("id", "" + (510 + i)).put("username", "参会者" + (510 + i)));
			letter(510 + i, 1, "名片" + i, i);
		}
	}

	/** The centre's tabs, in order, and their lists. */
	private static final List<Class<? extends Activity>> TABS = List.of(MsgTab0Acitvity.class, MsgTab1Acitvity.class, MsgTab2Acitvity.class,
			MsgTab3Acitvity.class);
	/**
	 * LISTS[t] is the list view id inside the tab TABS.get(t).
	 */
	private static final int[] LISTS = { R.id.msg0_list, R.id.msg1_list, R.id.msg2_list, R.id.msg3_list };

	/** The rows a centre tab shows once all pages of twelveOfEachKind() are in. */
	private static int all(int tab) {
		// Every tab gets twelve made rows, plus what the store already held. One system message
		// makes 13, and two existing letter partners make 14 on the letters tab.
		return tab == 3 ? 13 : tab == 2 ? 14 : 12;
	}

	@Test
	public void centreTabsLoadMoreFromTheFooterAndRefreshFromPageOne() throws Exception {
		twelveOfEachKind();
		Tab2Activity centre = start(Tab2Activity.class);
		for (int t = 0; t < 4; t++) {
			ListView list = (ListView) tab(centre, TABS.get(t), t).findViewById(LISTS[t]);
			int all = all(t);
			// Each tab first shows a page of ten.
			idleUntil(() -> rows(list) == 10);
			more(list);
			idleUntil(() -> rows(list) == all);
			// an empty page ends the paging; pulling down starts again at page 1, and the footer pages on
			more(list);
			// The list sits two levels inside the view that takes the pull, so the drag goes to
			// its grandparent.
			pullDown((View) list.getParent().getParent());
			idleUntil(() -> rows(list) == 10);
			assertEquals(10, rows(list));
			more(list);
			idleUntil(() -> rows(list) == all);
			assertEquals(TABS.get(t).getSimpleName(), all, rows(list));
		}
	}

	@Test
	public void chatRefusesEmptyTextAndUnknownReceivers() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		intent.putExtra("receiveuid", "999");
		ChatActivity chat = start(ChatActivity.class, intent);
		// The row count before sending, used to show that a refused letter adds no row.
		int stored = server.store.table("privatemsgs").size();
		((EditText) chat.findViewById(R.id.text_editor)).setText("   ");
		chat.findViewById(R.id.send_button).performClick();
		assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) chat.findViewById(R.id.text_editor)).setText("在吗");
		// Receiver 999 is unknown to the server, so the send fails and the store keeps its count.
		chat.findViewById(R.id.send_button).performClick();
		idleUntil(() -> "发送失败!请稍后重试!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(stored, server.store.table("privatemsgs").size());
		// Opened directly, the chat's back button only finishes the screen; the push test shows a
		// chat opened from a notification starting MainActivity instead.
		chat.findViewById(R.id.chat_back).performClick();
		assertTrue(chat.isFinishing());
		assertNull(shadowOf(chat).getNextStartedActivity());
	}

	@Test
	public void pushServiceNotifiesWithTheScreensToOpen() throws Exception {
		othersReachZhangWei();
		// 502 and 张伟 follow each other: 502's sign-up reaches him
		follow("1", "502");
		// rltype 3 joins meeting 2 as user 502.
		join(server.store, "502", "2", 3);
		// 张伟 joins a meeting two days ahead and keeps a topic that begins in 20 minutes
		join(server.store, "1", "8", 3);
		// Topic 2 is opened as user 1, whom the join before it left in userID, so its collection
		// icon saves the topic for that user.
		AdvanceAgendaSubActivity topic = start(AdvanceAgendaSubActivity.class, new Intent().putExtra("topicid", "2"));
		idleUntil(() -> ((TextView) topic.findViewById(R.id.aganda_sub01_title)).getText().length() > 0);
		topic.findViewById(R.id.collection_icon).performClick();
		idleUntil(() -> server.store.select("favtopics", "userid", "1").size() == 1);
		// The topic's begin time is moved to twenty minutes from now, to the minute.
		String begins = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 20 * 60_000L));
		server.store.find("topics", "id", 2).put("begintime", begins);
		// started at boot: the service finds the stored user itself
		Context app = RuntimeEnvironment.getApplication();
		// With the login statics emptied, the service has to take the user from storage, which is
		// written next.
		GlobalVariable.userID = "";
		GlobalVariable.macLimit = null;
		Utils.writeData(app, "userid", "1");
		// These stored values are written before create(), so they are there when the service
		// starts.
		Utils.writeIntData(app, "HUODONGTIXING", 3);
		Utils.writeIntData(app, "RICHENGTIXNG", 2);
		ServiceController<NewsPushService> push = Robolectric.buildService(NewsPushService.class).create();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// @, comment, system, letters x2, new fan, friend's sign-up; a week's meetings (8 and 2, marked before) and half an hour's topics
		idleUntil(() -> shadowOf(manager).getAllNotifications().size() == 10 && EhuiApplication.friendCount == 1);
		// The service is destroyed once the wait is over, before the notifications are read.
		push.destroy();
		assertEquals(3, EhuiApplication.privateLetterCount);
		// opened finds each notification by its exact text and returns the Intent its tap would
		// send.
		Intent fan = opened(manager, "关注了你");
		assertEquals(OtherDataActivity.class.getName(), fan.getComponent().getClassName());
		assertEquals("502", fan.getStringExtra("userid"));
		Intent friend = opened(manager, "报名参加了会议：" + server.store.find("meetings", "id", "2").getString("title"));
		assertEquals(OtherDataActivity.class.getName(), friend.getComponent().getClassName());
		assertEquals("502", friend.getStringExtra("userid"));
		Intent meeting = opened(manager, "云计算技术峰会 将于" + server.store.find("meetings", "id", "8").getString("begintime") + "开始");
		assertEquals(HuodongdetailActivity.class.getName(), meeting.getComponent().getClassName());
		assertEquals("8", meeting.getStringExtra("meetid"));
		// The topic's notice prints the begin time with seconds added, and its Intent carries
		// meetid 1.
		assertEquals("1", opened(manager, "移动互联网的下一个十年 将于" + begins + ":00开始").getStringExtra("meetid"));
		assertEquals(Tab2Activity.class.getName(), opened(manager, "收到").getComponent().getClassName());

		Intent at = opened(manager, "@张伟 会场见");
		// The centre started from the @ notice's Intent shows one unread @ message.
		Tab2Activity centre = start(Tab2Activity.class, at);
		idleUntil(() -> "1".equals(badge(centre, R.id.msg0).getText().toString()));

		Intent letter = opened(manager, "好的，到时候见！");
		assertEquals("2", letter.getStringExtra("receiveuid"));
		assertEquals("李娜", letter.getStringExtra("receivename"));
		ChatActivity chat = start(ChatActivity.class, letter);
		ListView list = ((PullDownView) chat.findViewById(R.id.chatting_lv)).getListView();
		// The chat opened from the notice shows three letters.
		idleUntil(() -> rows(list) == 3);
		chat.findViewById(R.id.chat_back).performClick();
		Intent back = shadowOf(chat).getNextStartedActivity();
		// Back from a chat opened by a notification starts MainActivity with the clear-top flag.
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void mainShowsPushedCountsWithOneSoundPerType() throws Exception {
		othersReachZhangWei();
		Context app = RuntimeEnvironment.getApplication();
		Utils.writeData(app, "userid", "1");
		// Main is built with its LoginService bound, and then the push service is created.
		MainActivity main = startMain(Robolectric.buildService(LoginService.class)).get();
		ServiceController<NewsPushService> push = Robolectric.buildService(NewsPushService.class).create();
		TextView letters = (TextView) main.findViewById(R.id.badge_view2);
		TextView fans = (TextView) main.findViewById(R.id.badge_view3);
		// Both badges are waited for together: three letters and one new fan.
		idleUntil(() -> "3".equals(letters.getText().toString()) && "1".equals(fans.getText().toString()));
		push.destroy();
		assertEquals(View.VISIBLE, letters.getVisibility());
		assertEquals(View.VISIBLE, fans.getVisibility());
		// @, comment, system, letter and fan: one sound each, however many messages (two letters)
		SoundPool sound = ReflectionHelpers.getField(main, "sound");
		// Five kinds of notice give five plays of the notice sound.
		assertEquals(5, shadowOf(sound).getResourcePlaybacks(R.raw.notice).size());
	}

	@Test
	public void loginServiceReportsSignInElsewhereAndStopsWithMain() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The stored client id matches the server's, so this device is the account's current one.
		Utils.writeData(app, "userid", "1");
		Utils.writeData(app, "clientuuid", "phone-A");
		server.store.find("users", "id", "1").put("clientuuid", "phone-A");
		// The service is built but not created. startMain binds it to Main first and create
		// follows, the order bindService would give.
		ServiceController<LoginService> same = Robolectric.buildService(LoginService.class);
		ActivityController<MainActivity> main = startMain(same);
		same.create();
		// About 1.5 s of real time is idled through, and no dialog may appear in it.
		long until = System.currentTimeMillis() + 1500;
		idleUntil(() -> System.currentTimeMillis() > until);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Main going away sends cmd=0: the service stops its checks and itself
		main.pause().stop().destroy();
		// Main's teardown makes the service stop itself, and the wait holds until it has.
		idleUntil(() -> shadowOf(same.get()).isStoppedBySelf());
		assertTrue(shadowOf(same.get()).isStoppedBySelf());
		same.destroy();

		// The server now holds another client id, so the next check finds the account signed in
		// elsewhere.
		server.store.find("users", "id", "1").put("clientuuid", "phone-B");
		ServiceController<LoginService> elsewhere = Robolectric.buildService(LoginService.class);
		MainActivity shell = startMain(elsewhere).get();
		elsewhere.create();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.isonline), shadowOf(dialog).getTitle().toString());
		// Confirming opens the sign-in home screen and removes the stored userid.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(EhuiPassPortHomePageActivity.class.getName(), nextStarted(shell).getComponent().getClassName());
		assertNull(Utils.readData(app, "userid", 1));
		elsewhere.destroy();

		// a newer version on the server: Main offers the download
		server.store.find("versions", "clienttype", "1").put("versioncode", 2);
		ServiceController<LoginService> newer = Robolectric.buildService(LoginService.class);
		MainActivity updated = startMain(newer).get();
		newer.create();
		// Waits for a dialog other than the previous one, which is the update offer.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件更新", shadowOf(offer).getTitle().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Accepting the offer starts an ACTION_VIEW Intent.
		assertEquals(Intent.ACTION_VIEW, nextStarted(updated).getAction());
	}

	@Test
	public void bootStartsThePushService() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Earlier starts are cleared, so the service seen next is the one the boot broadcast
		// started.
		shadowOf((android.app.Application) app).clearStartedServices();
		// setPackage limits the broadcast to this app's receivers.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		idleUntil(() -> shadowOf((android.app.Application) app).peekNextStartedService() != null);
		assertEquals(NewsPushService.class.getName(),
				shadowOf((android.app.Application) app).getNextStartedService().getComponent().getClassName());
	}

	/** Main with its LoginService bound to the given (not yet created) service, as bindService would. */
	static ActivityController<MainActivity> startMain(ServiceController<LoginService> login) {
		// The service's binder is registered for LoginService's component before Main is set up,
		// so Main's bindService gets it. The service itself is left uncreated for the caller.
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((android.app.Application) app).setComponentNameAndServiceForBindService(
				new ComponentName(app, LoginService.class), login.get().onBind(null));
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Taps the list's load-more footer and waits until its page has come. */
	private static void more(ListView list) throws InterruptedException {
		// The footer is the adapter's last item.
		ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		// Waits until the footer's second child reads 加载更多, the state the tests take to mean the
		// page has come.
		idleUntil(() -> "加载更多".equals(((TextView) footer.getChildAt(1)).getText().toString()));
	}

	/** A finger dragging the view down far enough and letting go. */
	private static void pullDown(View view) {
		// The same gesture as MeetingListTest.pullDown: one drag under down time t from y=10 to
		// y=500, then a release.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 500, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 500, 0));
	}

	/** The Intent of the notification whose text is the given one. */
	private static Intent opened(NotificationManager manager, String text) {
		// Matches EXTRA_TEXT exactly, so the whole text must be given. The first match wins, and
		// no match fails the test.
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
				// The saved Intent is the one the notification's PendingIntent was made from.
				return shadowOf(n.contentIntent).getSavedIntent();
			}
		}
		throw new AssertionError("no notification " + text);
	}

	/** Starts a tab's Intent with the tab host as its parent, as the TabHost would. */
	private static <T extends Activity> T tab(android.app.TabActivity host, Class<T> type, int index) {
		TabHost tabs = host.getTabHost();
		// Tab specs are tagged with their index, so tags "0" to "3" give each tab's content
		// Intent.
		Intent intent = shadowOf(shadowOf(tabs).getSpecByTag(String.valueOf(index))).getContentAsIntent();
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// The parent is set before setup, so the tab already sees the host while it is created, as
		// inside a TabHost.
		shadowOf(controller.get()).setParent(host);
		return controller.setup().get();
	}

	/** The count badge the centre put over a tab icon. */
	private static TextView badge(Tab2Activity centre, int icon) {
		// The badge is the second child of the icon's parent view.
		return (TextView) ((ViewGroup) centre.findViewById(icon).getParent()).getChildAt(1);
	}

	private static ListAdapter data(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// Unwraps a HeaderViewListAdapter, so row counts and row indices read through data leave
		// out header and footer rows. performItemClick and menu positions still count them.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static int rows(ListView list) {
		// A list with no adapter yet counts as zero rows.
		return data(list) == null ? 0 : data(list).getCount();
	}

	private static String text(ListView list, int row, int id) {
		return ((TextView) data(list).getView(row, null, list).findViewById(id)).getText().toString();
	}

	private static ChatMessage message(ListView list, int row) {
		return (ChatMessage) data(list).getItem(row);
	}

	/** A long press's menu choice on a list position. */
	private static MenuItem menu(int item, int position) {
		// A menu item with the given id whose context info names the position, with the same
		// number as id and no view.
		return new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
	}

	private void letter(int from, int to, String content, int minute) throws Exception {
		// Letters are stored already read. minute becomes the hour and minute of the send time, so
		// 112 gives 01:52.
		server.store.table("privatemsgs").add(new JSONObject().put("id", server.store.nextId("privatemsgs"))
				.put("senduid", "" + from).put("receiveuid", "" + to).put("content", content)
				.put("sendtime", String.format("2013-06-01 %02d:%02d:00", minute / 60, minute % 60)).put("readed", 1));
	}

	/** uid follows other with the follow button of other's profile. */
	static void follow(String uid, String other) throws InterruptedException {
		// Leaves userID set to uid. The wait for the real name lets the profile load before
		// following, and the label's switch to 取消关注 shows the follow went through.
		GlobalVariable.userID = uid;
		OtherDataActivity profile = start(OtherDataActivity.class, new Intent().putExtra("userid", other));
		TextView label = (TextView) profile.findViewById(R.id.addAttention_text);
		idleUntil(() -> ((TextView) profile.findViewById(R.id.my_real_name)).getText().length() > 0);
		profile.addAttentionEvent(null);
		idleUntil(() -> "取消关注".equals(label.getText().toString()));
	}

	/** uid publishes a thinking in meeting 1 with SendThinkingActivity, naming the users given with @; returns its id. */
	static String publish(Store store, String uid, String content, String... at) throws Exception {
		GlobalVariable.userID = uid;
		SendThinkingActivity send = start(SendThinkingActivity.class, new Intent().putExtra("meeting_Name", "大会").putExtra("meetindID", "1"));
		((EditText) send.findViewById(R.id.idea_EditText)).setText(content);
		// andWhoEvent starts the user picker for a result. The next line answers that start with
		// request code 2013 and the given ids as the picked list.
		send.andWhoEvent(null);
		shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivityForResult().intent, 2013,
				new Intent().putStringArrayListExtra("useridlist", new ArrayList<String>(List.of(at))));
		// saveData sends the thinking. The wait ends when a feed with this exact content is
		// stored, and that feed's id is returned.
		send.saveData(null);
		idleUntil(() -> store.find("feeds", "content", content) != null);
		return store.find("feeds", "content", content).getString("id");
	}

	/** uid comments in the thinking's detail screen on the thinking (row 0) or answering the comment of a row. */
	static void comment(Store store, String uid, String feedId, String content, int row) throws Exception {
		GlobalVariable.userID = uid;
		ThinkingDetailActivity detail = start(ThinkingDetailActivity.class, new Intent().putExtra("feedId", feedId));
		idleUntil(() -> ((TextView) detail.findViewById(R.id.thinking_detail_title)).getText().length() > 0);
		// For a row above 0, that comment row's reply button is pressed first, so the text answers
		// that comment instead of the thinking.
		if (row > 0) {
			ListView comments = (ListView) detail.findViewById(R.id.replay_thinking_lv);
			comments.getAdapter().getView(row, null, comments).findViewById(R.id.comment_replay).performClick();
		}
		((EditText) detail.findViewById(R.id.publish_text)).setText(content);
		detail.findViewById(R.id.replay_thinking_bt).performClick();
		// The wait keys on the content, so each comment's text needs to be new to the store.
		idleUntil(() -> store.find("feeds", "content", content) != null);
	}

	/** uid joins the meeting (rltype 3) or marks interest in it (2) with the detail screen's buttons. */
	static void join(Store store, String uid, String meetid, int rltype) throws InterruptedException {
		GlobalVariable.userID = uid;
		HuodongdetailActivity detail = start(HuodongdetailActivity.class, MeetingTestBase.detailIntent(meetid));
		idleUntil(() -> ((TextView) detail.findViewById(R.id.huodong_detail_title)).getText().length() > 0);
		// rltype 3 presses join; any other value presses interest.
		detail.findViewById(rltype == 3 ? R.id.join_layout : R.id.interest_layout).performClick();
		// Waits for a stored relation to this meeting with this rltype.
		idleUntil(() -> store.select("umrelations", "userid", uid).stream()
				.anyMatch(m -> m.optString("meetid").equals(meetid) && m.optInt("rltype") == rltype));
	}

	/** 502 follows 张伟; 李娜 names him in a thinking and comments on one of his. */
	private void othersReachZhangWei() throws Exception {
		follow("502", "1");
		publish(server.store, "2", "@张伟 会场见", "1");
		// The inner publish runs first, as user 1, before comment switches to user 2. userID is
		// then set back to 1, since these helpers leave it on the last actor.
		comment(server.store, "2", publish(server.store, "1", "会场在三楼"), "收到", 0);
		GlobalVariable.userID = "1";
	}

	private static JSONObject newest(List<JSONObject> rows) {
		// Sorts a copy, highest id first, so the caller's list keeps its order; an empty list
		// makes get(0) throw.
		List<JSONObject> sorted = new ArrayList<>(rows);
		sorted.sort((a, b) -> b.optInt("id") - a.optInt("id"));
		return sorted.get(0);
	}

	@Test
	public void centreTabsShowTheirWordsAndATapOnAWordOpensItsTab() throws Exception {
		Tab2Activity centre = start(Tab2Activity.class);
		// The words and the underline views share their indices with the tabs.
		String[] words = { "@", "评论", "私信", "系统" };
		int[] underlines = { R.id.bg0, R.id.bg1, R.id.bg2, R.id.bg3 };
		TextView word = null;
		// After the loop, word holds the last word, 系统, the word of tab 3.
		for (int i = 0; i < 4; i++) {
			word = shownText((ViewGroup) centre.findViewById(underlines[i]).getParent(), words[i]);
			assertNotNull(words[i], word);
		}
		int[] at = new int[2];
		// The tap is sent to the decor view at the word's centre in window coordinates, so it goes
		// through normal touch dispatch to whichever view takes it.
		word.getLocationInWindow(at);
		float x = at[0] + word.getWidth() / 2f, y = at[1] + word.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		centre.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		centre.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idleUntil(() -> centre.getTabHost().getCurrentTab() == 3);
		assertEquals(3, centre.getTabHost().getCurrentTab());
	}

	/** The shown TextView under root that reads text, or null. */
	private static TextView shownText(ViewGroup root, String text) {
		// Searches depth first with children in order; a match found inside a ViewGroup returns at
		// once. A TextView counts only when shown and its text is equal.
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			TextView found = child instanceof ViewGroup ? shownText((ViewGroup) child, text)
					: child instanceof TextView && child.isShown() && text.equals(((TextView) child).getText().toString()) ? (TextView) child : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void aLoadMoreThatFailsIsAskedForAgainByTheNextOne() throws Exception {
		twelveOfEachKind();
		// a load-more fails on a path the server lacks, then on a server that reads each request and closes
		// unanswered: the library tries that one again, then reports the failure after onFinish
		ServerSocket dropping = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		// Each connection has its request lines read up to the blank line and is then closed with
		// no answer. accept throws once the socket is closed, and that ends the thread.
		new Thread(() -> {
			while (true) {
				try (Socket s = dropping.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
					}
				} catch (IOException closed) {
					return;
				}
			}
		}).start();
		// The first base swaps /mobile/ for /down/ in the server's own address; the second is the
		// dropping socket's port.
		List<String> failing = List.of(server.baseUrl().replace("/mobile/", "/down/"), "http://127.0.0.1:" + dropping.getLocalPort() + "/");
		Tab2Activity centre = start(Tab2Activity.class);
		for (int t = 0; t < 4; t++) {
			ListView list = (ListView) tab(centre, TABS.get(t), t).findViewById(LISTS[t]);
			int all = all(t);
			idleUntil(() -> rows(list) == 10);
			for (String url : failing) {
				// The property points the next request at a failing base. server.applySettings()
				// runs after the failed load and before the next tap, and that tap loads from the
				// real server.
				System.setProperty("ehui.server", url);
				more(list);
				server.applySettings();
			}
			// Neither failed load added rows.
			assertEquals(10, rows(list));
			// The next tap asks for page two again and reaches every row.
			more(list);
			idleUntil(() -> rows(list) == all);
			assertEquals(TABS.get(t).getSimpleName(), all, rows(list));
		}
		// Closing the socket ends the accepting thread.
		dropping.close();

		PrivateLetterActivity letters = tab(start(Tab2NewActivity.class), PrivateLetterActivity.class, 1);
		ListView letterList = ((PullDownView) letters.findViewById(R.id.sixin_list)).getListView();
		idleUntil(() -> rows(letterList) == 10);
		System.setProperty("ehui.server", failing.get(0));
		letters.onMore();
		// The letters list reports the failure with a busy toast.
		idleUntil(() -> "网络正忙,请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
		server.applySettings();
		letters.onMore();
		// The retry brings the page: 14 rows, the same count as on the centre's letters tab.
		idleUntil(() -> rows(letterList) == 14);
		assertEquals(14, rows(letterList));
	}
}
