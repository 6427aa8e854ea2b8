/*
 * Tests the agenda and what hangs off it: rooms and their topics in an expandable list, the topic
 * detail with speakers, favourite and up/down votes, the topic's document list and record page,
 * and the question screen. openTopicFromAgenda reaches a topic the way a user does, and topic()
 * starts a topic screen directly and waits until its title has loaded. Votes, favourites and
 * questions need a logged-in GlobalVariable.userID and land in the test server's tables, which the
 * tests count. AskQuestionActivity.speakList is static and links the topic screen to the question
 * screen, so it is cleared before each test.
 */
package com.sellelia.ehui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui_education.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Agenda and topic detail, favourite and up/down votes, documents and record, questions. */
public class AgendaTopicTest extends AgendaTestBase {

	@Before
	public void reset() {
		// speakList is static; the topic screen fills it and the question screen reads it, so an
		// earlier test's speakers must not carry over.
		AskQuestionActivity.speakList = null;
	}

	/** Opens the meeting's agenda the way the meeting hub does and taps the topic at the flat position. */
	private Intent openTopicFromAgenda(int flatPosition) throws Exception {
		// These are the same extras the meeting hub passes.
		Intent hub = new Intent().putExtra("meetingId", "1").putExtra("meeting_Name", "移动互联网大会");
		AdvanceAgendaActivity agenda = start(AdvanceAgendaActivity.class, hub);
		ExpandableListView list = (ExpandableListView) agenda.findViewById(R.id.advance_agenda_listview);
		loaded();
		// Flat positions count group rows and the children of expanded groups: with room 0
		// expanded, its header is 0 and its topics are 1 to 3, so 2 is the room's second topic.
		list.performItemClick(null, flatPosition, 0);
		return shadowOf(agenda).getNextStartedActivity();
	}

	private AdvanceAgendaSubActivity topic(String topicId) throws Exception {
		AdvanceAgendaSubActivity sub = start(AdvanceAgendaSubActivity.class,
				new Intent().putExtra("topicid", topicId).putExtra("meeting_Name", "移动互联网大会"));
		// The topic screen loads on a worker thread; a non-empty title means the load has ended.
		idleUntil(() -> text(sub, R.id.aganda_sub01_title).length() > 0);
		return sub;
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void agendaShowsRoomsAndTopicsAndOpensATopicWithItsSpeakers() throws Exception {
		Intent hub = new Intent().putExtra("meetingId", "1").putExtra("meeting_Name", "移动互联网大会");
		AdvanceAgendaActivity agenda = start(AdvanceAgendaActivity.class, hub);
		ExpandableListView list = (ExpandableListView) agenda.findViewById(R.id.advance_agenda_listview);
		loaded();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		// The first room starts expanded, so its topics have flat positions without any tap.
		assertTrue(list.isGroupExpanded(0));
		View room = adapter.getGroupView(0, true, null, list);
		assertEquals("主会场", text(room, R.id.agenda_hui_title));
		// The day text keeps its trailing space.
		assertEquals("06-15 ", text(room, R.id.agenda_day));
		assertEquals("09:00--12:00", text(room, R.id.agenda_time));
		assertEquals("国际会议中心A厅", text(room, R.id.main_meeting_name));
		assertEquals(3, adapter.getChildrenCount(0));
		View coffee = adapter.getChildView(0, 2, true, null, list);
		assertEquals("10:30", text(coffee, R.id.agend_detail_time));
		assertEquals("茶歇", text(coffee, R.id.agenda_desc));
		// A topic with no detail, here a tea break, hides the detail marker.
		assertEquals(View.GONE, coffee.findViewById(R.id.isDetail).getVisibility());

		// a topic without detail opens nothing; the second topic opens its detail
		list.performItemClick(null, 3, 0);
		assertNull(shadowOf(agenda).getNextStartedActivity());
		list.performItemClick(null, 2, 0);
		Intent next = shadowOf(agenda).getNextStartedActivity();
		assertEquals(AdvanceAgendaSubActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("topicid"));
		assertEquals("移动互联网大会", next.getStringExtra("meeting_Name"));

		AdvanceAgendaSubActivity sub = start(AdvanceAgendaSubActivity.class, next);
		idleUntil(() -> text(sub, R.id.aganda_sub01_title).length() > 0);
		assertEquals("移动互联网的下一个十年", text(sub, R.id.aganda_sub01_title));
		assertEquals("06-15 09:30-- 10:30", text(sub, R.id.agenda_sub01_time));
		// The up and down counts show in parentheses: topic 2 starts with 2 up and 1 down.
		assertEquals("(2)", text(sub, R.id.tv_ding_count));
		assertEquals("(1)", text(sub, R.id.tv_cai_count));
		LinearLayout speakers = (LinearLayout) sub.findViewById(R.id.meeting_jiabing_layout);
		assertEquals(2, speakers.getChildCount());
		assertEquals("陈静", text(speakers.getChildAt(0), R.id.jiabin_name));
		assertEquals("首席技术官", text(speakers.getChildAt(0), R.id.jiabin_position));
		assertEquals("云图信息", text(speakers.getChildAt(0), R.id.jiabin_corporation));

		// a speaker opens the speaker's profile for a logged-in user
		GlobalVariable.userID = "1";
		speakers.getChildAt(1).performClick();
		Intent profile = shadowOf(sub).getNextStartedActivity();
		assertEquals(OtherDataActivity.class.getName(), profile.getComponent().getClassName());
		// The second speaker row carries speaker id 302.
		assertEquals("302", profile.getStringExtra("userid"));
	}

	@Test
	public void agendaOfAMeetingWithoutRoomsOrUnknownTopicSaysBusy() throws Exception {
		// Meeting 3 has no rooms: busy toast and an empty agenda. The topic screen's busy toast
		// below uses a different character, and each assertion matches its own screen.
		AdvanceAgendaActivity agenda = start(AdvanceAgendaActivity.class, new Intent().putExtra("meetingId", "3"));
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网络正忙,请稍后再试", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ExpandableListView) agenda.findViewById(R.id.advance_agenda_listview)).getExpandableListAdapter().getGroupCount());

		ShadowToast.reset();
		AdvanceAgendaSubActivity sub = start(AdvanceAgendaSubActivity.class, new Intent().putExtra("topicid", "99"));
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网络正忙,请稍候再试", ShadowToast.getTextOfLatestToast());
		// nothing acts before a topic has loaded
		sub.findViewById(R.id.ziliao_layout).performClick();
		sub.dingEvent(null);
		assertNull(shadowOf(sub).getNextStartedActivity());
	}

	@Test
	public void favouriteAndVoteChangeTheStoreOncePerUser() throws Exception {
		GlobalVariable.userID = "1";
		AdvanceAgendaSubActivity sub = topic("2");
		ImageView fav = (ImageView) sub.findViewById(R.id.collection_icon);
		// The list is the server table itself, so its size follows each change; the fixture
		// already has one favourite, so adding makes 2.
		List<JSONObject> favs = server.store.table("favtopics");

		fav.performClick();
		// Both the store and the icon are awaited, because the icon changes only when the answer
		// reaches the screen.
		idleUntil(() -> favs.size() == 2);
		idleUntil(() -> shadowOf(fav.getDrawable()).getCreatedFromResId() == R.drawable.collection_sel);
		assertEquals(R.drawable.collection_sel, shadowOf(fav.getDrawable()).getCreatedFromResId());
		assertEquals("1", favs.get(1).getString("userid"));
		assertEquals(1, favs.get(1).getInt("meetid"));
		fav.performClick();
		idleUntil(() -> favs.size() == 1);
		idleUntil(() -> shadowOf(fav.getDrawable()).getCreatedFromResId() == R.drawable.collection_unsel);
		assertEquals(R.drawable.collection_unsel, shadowOf(fav.getDrawable()).getCreatedFromResId());

		sub.dingEvent(null);
		idleUntil(() -> text(sub, R.id.tv_ding_count).equals("(3)"));
		assertEquals("(3)", text(sub, R.id.tv_ding_count));
		sub.caiEvent(null);
		idleUntil(() -> text(sub, R.id.tv_cai_count).equals("(2)"));
		assertEquals("(2)", text(sub, R.id.tv_cai_count));
		// The five votes are 2 up and 1 down from the fixture, plus one new up vote and one new
		// down vote.
		assertEquals(5, server.store.select("topicvotes", "topicid", 2).size());

		// the screen holds a second tap; after a trip away the server refuses the repeat
		sub.dingEvent(null);
		// The open screen refuses the repeat itself with an immediate toast and sends nothing.
		assertEquals("亲，你已经评了过了哦！", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// A new screen shows the stored state: favourite off and 3 up votes.
		AdvanceAgendaSubActivity again = topic("2");
		assertEquals(R.drawable.collection_unsel,
				shadowOf(((ImageView) again.findViewById(R.id.collection_icon)).getDrawable()).getCreatedFromResId());
		assertEquals("(3)", text(again, R.id.tv_ding_count));
		again.dingEvent(null);
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// That screen sends the repeat vote and the server refuses it, so the count and the vote
		// table stay the same.
		assertEquals("操作失败,请稍候再试", ShadowToast.getTextOfLatestToast());
		assertEquals("(3)", text(again, R.id.tv_ding_count));
		assertEquals(5, server.store.select("topicvotes", "topicid", 2).size());

		// without a login the tap asks for one
		GlobalVariable.userID = "";
		// An empty userID counts as logged out: the tap opens the login screen and the favourites
		// table keeps its one row.
		again.findViewById(R.id.collection_icon).performClick();
		assertEquals(EhuiUserLoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, favs.size());
	}

	@Test
	public void aTopicScreenKeepsItsOwnCountWhileAnotherLoads() throws Exception {
		GlobalVariable.userID = "1";
		// Topic 6 starts with no votes; topic 2 is then opened on a second screen to check that
		// screens do not share the loaded count.
		AdvanceAgendaSubActivity b = topic("6");
		assertEquals("(0)", text(b, R.id.tv_ding_count));
		topic("2"); // another topic screen (2 up) loads while topic 6 stays open
		((View) b.findViewById(R.id.tv_ding_count).getParent()).performClick();
		idleUntil(() -> server.store.select("topicvotes", "topicid", 6).size() == 1);
		idleUntil(() -> !text(b, R.id.tv_ding_count).equals("(0)"));
		// Topic 6's screen shows its own 0 + 1, not a count from topic 2.
		assertEquals("(1)", text(b, R.id.tv_ding_count));
	}

	@Test
	public void topicDocumentsAndRecordOpenTheirFiles() throws Exception {
		// Flat position 2 is topic 2, so the screen is reached through the agenda.
		Intent topicIntent = openTopicFromAgenda(2);
		AdvanceAgendaSubActivity sub = start(AdvanceAgendaSubActivity.class, topicIntent);
		idleUntil(() -> text(sub, R.id.aganda_sub01_title).length() > 0);
		sub.findViewById(R.id.ziliao_layout).performClick();
		Intent docs = shadowOf(sub).getNextStartedActivity();
		assertEquals(AdvanceAgendaZiliaoActivity.class.getName(), docs.getComponent().getClassName());
		sub.findViewById(R.id.shilu_layout).performClick();
		Intent record = shadowOf(sub).getNextStartedActivity();
		assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());

		AdvanceAgendaZiliaoActivity ziliao = start(AdvanceAgendaZiliaoActivity.class, docs);
		ListView list = (ListView) ziliao.findViewById(R.id.ziliao_ListView);
		loaded();
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("行业数据", text(row, R.id.ziliao_name));
		list.performItemClick(null, 0, 0);
		Intent view = shadowOf(ziliao).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://file.meeting.example/docs/2013/mobile-decade.pdf", view.getDataString());
		// The second row's download button opens that row's file, just as tapping the first row
		// opened its own.
		row.findViewById(R.id.downLoadButton).performClick();
		assertEquals("http://file.meeting.example/docs/2013/mobile-data.xls", shadowOf(ziliao).getNextStartedActivity().getDataString());

		RecordActivity recordScreen = start(RecordActivity.class, record);
		WebView web = (WebView) recordScreen.findViewById(R.id.recordWebView);
		idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("移动设备将成为每个人的第一块屏幕"));

		// the meeting hub lists the whole meeting's documents (type 2, the meet id in "topicid")
		AdvanceAgendaZiliaoActivity meetingDocs = start(AdvanceAgendaZiliaoActivity.class,
				new Intent().putExtra("type", 2).putExtra("topicid", "1"));
		ListView all = (ListView) meetingDocs.findViewById(R.id.ziliao_ListView);
		loaded();
		// The meeting has four documents, two more than topic 2 alone.
		assertEquals(4, all.getAdapter().getCount());
	}

	@Test
	public void topicWithoutDocumentsOrRecordSaysSo() throws Exception {
		// Topic 5 has no documents and no record: each row only toasts and nothing starts.
		AdvanceAgendaSubActivity sub = topic("5");
		sub.findViewById(R.id.ziliao_layout).performClick();
		assertEquals("暂无资料下载", ShadowToast.getTextOfLatestToast());
		sub.findViewById(R.id.shilu_layout).performClick();
		assertEquals("暂无实录", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(sub).getNextStartedActivity());

		ShadowToast.reset();
		// Meeting 3 has no documents at all.
		start(AdvanceAgendaZiliaoActivity.class, new Intent().putExtra("type", 2).putExtra("topicid", "3"));
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("当前没有资料", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void askTheChosenSpeakersAQuestion() throws Exception {
		GlobalVariable.userID = "1";
		AdvanceAgendaSubActivity sub = topic("2");
		sub.tiwenEvent(null);
		Intent ask = shadowOf(sub).getNextStartedActivity();
		assertEquals(AskQuestionActivity.class.getName(), ask.getComponent().getClassName());
		// The question screen gets the topic, its meeting id and the meeting name from the topic
		// screen.
		assertEquals("2", ask.getStringExtra("topicid"));
		assertEquals("1", ask.getStringExtra("meetid"));
		assertEquals("移动互联网大会", ask.getStringExtra("meetname"));

		AskQuestionActivity question = start(AskQuestionActivity.class, ask);
		assertEquals("移动互联网大会", text(question, R.id.meeting_Name));
		ViewGroup speakers = (ViewGroup) question.findViewById(R.id.jiabin_layout);
		// The question screen lists the two speakers that the topic screen left in speakList.
		assertEquals(2, speakers.getChildCount());
		EditText box = (EditText) question.findViewById(R.id.idea_EditText);
		box.setText("教育行业最先被改变的是哪一环？");
		question.saveData(box);
		// When the topic has speakers, the text alone is not enough: at least one speaker must be
		// chosen.
		assertEquals("请选择提问嘉宾", ShadowToast.getTextOfLatestToast());
		((CheckBox) speakers.getChildAt(0).findViewById(R.id.isSelect_CheckBox)).performClick();
		((CheckBox) speakers.getChildAt(1).findViewById(R.id.isSelect_CheckBox)).performClick();
		question.saveData(box);
		idleUntil(question::isFinishing);
		assertTrue(question.isFinishing());
		assertEquals("提问成功", ShadowToast.getTextOfLatestToast());
		JSONObject stored = server.store.table("questions").get(0);
		// The chosen speakers are stored as ids and named in the content prefix, in the order
		// asserted here.
		assertEquals("302,301", stored.getString("askuids"));
		assertEquals("向刘洋,陈静提问：教育行业最先被改变的是哪一环？", stored.getString("content"));
		assertEquals("1", stored.getString("userid"));
		assertEquals(1, stored.getInt("meetid"));
	}

	@Test
	public void questionNeedsTextWithinLimitAndOnlyThisTopicsSpeakers() throws Exception {
		GlobalVariable.userID = "1";
		// Opening topic 2's question flow first fills speakList with its speakers; topic 4, which
		// has none, must then show none.
		topic("2").tiwenEvent(null);
		// a topic without speakers asks no speaker, whatever topic was opened before
		AdvanceAgendaSubActivity noSpeakers = topic("4");
		noSpeakers.tiwenEvent(null);
		AskQuestionActivity question = start(AskQuestionActivity.class, shadowOf(noSpeakers).getNextStartedActivity());
		assertEquals(0, ((ViewGroup) question.findViewById(R.id.jiabin_layout)).getChildCount());
		EditText box = (EditText) question.findViewById(R.id.idea_EditText);
		question.saveData(box);
		// Empty text is refused with a toast and nothing is sent.
		assertEquals("提问内容不能为空", ShadowToast.getTextOfLatestToast());
		box.setText(new String(new char[141]).replace('\0', '问'));
		// The counter shows what is left of 140 characters: 140 − 141 = −1.
		assertEquals("-1", text(question, R.id.control_wordsize));
		question.saveData(box);
		assertEquals("提问内容不能超过140字", ShadowToast.getTextOfLatestToast());
		// Both refusals happen on the screen, so the server received nothing.
		assertTrue(server.store.table("questions").isEmpty());
		box.setText("云上的数据如何备份？");
		question.saveData(box);
		idleUntil(question::isFinishing);
		JSONObject stored = server.store.table("questions").get(0);
		// With no speakers the stored ids are empty and the content has no speaker names.
		assertEquals("", stored.getString("askuids"));
		assertEquals("提问：云上的数据如何备份？", stored.getString("content"));

		// a refused question (no such user) keeps the screen open
		GlobalVariable.userID = "999";
		// User 999 is unknown, so the server refuses the question; a new controller gives a fresh
		// screen for this user.
		ActivityController<AskQuestionActivity> c = Robolectric.buildActivity(AskQuestionActivity.class,
				new Intent().putExtra("topicid", "4").putExtra("meetid", "1")).setup();
		((EditText) c.get().findViewById(R.id.idea_EditText)).setText("还有问题吗？");
		c.get().saveData(box);
		idleUntil(() -> "网络正忙,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("网络正忙,请稍后再试", ShadowToast.getTextOfLatestToast());
		// A refused question leaves the screen open, and the table keeps only the earlier
		// question.
		assertFalse(c.get().isFinishing());
		assertEquals(1, server.store.table("questions").size());
	}

	@Test
	public void aRoomWhoseStartGivesTheDateAloneStillShowsTheAgenda() throws Exception {
		// Room 2's start now holds a date with no time.
		server.store.find("rooms", "id", "2").put("begintime", "2013-06-15");
		Intent hub = new Intent().putExtra("meetingId", "1").putExtra("meeting_Name", "移动互联网大会");
		AdvanceAgendaActivity agenda = start(AdvanceAgendaActivity.class, hub);
		ExpandableListView list = (ExpandableListView) agenda.findViewById(R.id.advance_agenda_listview);
		idleUntil(() -> list.getExpandableListAdapter().getGroupCount() > 0);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		View room = adapter.getGroupView(1, false, null, list);
		assertEquals("分会场一", text(room, R.id.agenda_hui_title));
		// That room's time line is left empty, but its two topics still show.
		assertEquals("", text(room, R.id.agenda_time));
		assertEquals(2, adapter.getChildrenCount(1));
		// The other room keeps its full time range.
		assertEquals("09:00--12:00", text(adapter.getGroupView(0, true, null, list), R.id.agenda_time));
	}
}
