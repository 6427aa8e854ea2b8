/*
 * Checks the meeting detail hub (HuodongdetailActivity), the agenda and introduction pages it
 * opens, and the meetings list of a user, on top of MeetingTestBase's server and helpers. Tests
 * start a screen with an Intent from `detailIntent` or one built by hand, and wait with `await`
 * for the asynchronous data. They then tap entries through `tap` and compare the started Intent's
 * class and extras, or static fields such as `ThinkingListActivity.meetingId` that the target
 * reads. Some expected counts are computed from the server store instead of being fixed, so the
 * screen must agree with the store's feeds.
 */
package com.sellelia.ehui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.views.PullDownView;
import com.sellelia.ehui_education.R;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

/** Meeting detail hub, agenda and introduction pages, a user's meetings. */
public class MeetingDetailTest extends MeetingTestBase {

	/**
	 * Clicks an entry and returns the Intent the hub started next.
	 */
	static Intent tap(HuodongdetailActivity hub, View entry) throws InterruptedException {
		entry.performClick();
		return nextStarted(hub);
	}

	@Test
	public void detailShowsTheMeetingJoinsAndOpensEachEntry() throws Exception {
		login("1");
		HuodongdetailActivity hub = start(HuodongdetailActivity.class, detailIntent("1"));
		// The title fills only after the meeting detail has loaded, so every later check waits on
		// it.
		await(() -> text(hub, R.id.huodong_detail_title).length() > 0);
		assertEquals("移动互联网创新大会", text(hub, R.id.huodong_detail_title));
		assertEquals("远航科技", text(hub, R.id.huodong_detail_organizer));
		assertEquals("商业/科技", text(hub, R.id.huodong_detail_type));
		// Only the hours are fixed; the dates are matched by pattern.
		assertTrue(text(hub, R.id.huodong_detail_time).matches("\\d{4}-\\d\\d-\\d\\d 09:00 — \\d{4}-\\d\\d-\\d\\d 18:00"));
		// the meeting's thinkings and photos, as the feed area keeps them
		int pictures = 0;
		// Counts the meeting's feeds with a non-empty `picurl`. For 5 feeds of which 2 have
		// pictures, the hub must show (5) and (2).
		for (JSONObject feed : server.store.select("feeds", "meetid", "1")) {
			pictures += feed.optString("picurl").isEmpty() ? 0 : 1;
		}
		assertEquals("(" + server.store.select("feeds", "meetid", "1").size() + ")", text(hub, R.id.thinkingcount));
		assertEquals("(" + pictures + ")", text(hub, R.id.imagecount));
		assertTrue(((ViewGroup) hub.findViewById(R.id.imageslayout)).getChildCount() > 0);
		// user 1 has joined it; tapping join again leaves, interest marks it
		assertEquals("已参加", text(hub, R.id.joinlabeltext));
		hub.findViewById(R.id.join_layout).performClick();
		await(() -> "我要参加".equals(text(hub, R.id.joinlabeltext)));
		// `relation(user, meeting)` is 0 after leaving, and the interest button sets it to 2.
		assertEquals(0, relation("1", "1"));
		hub.findViewById(R.id.interest_layout).performClick();
		await(() -> relation("1", "1") == 2);

		Intent intent = tap(hub, hub.findViewById(R.id.goto_huodong_content_layout));
		assertEquals(HuodongContentActivity.class.getName(), intent.getComponent().getClassName());
		// The introduction HTML travels in the `content` extra.
		assertTrue(intent.getStringExtra("content").startsWith("<h3>移动互联网创新大会</h3>"));
		intent = tap(hub, hub.findViewById(R.id.agendalayout));
		assertEquals(AdvanceAgendaActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("meetingId"));
		assertEquals("移动互联网创新大会", intent.getStringExtra("meeting_Name"));
		assertEquals("1", tap(hub, hub.findViewById(R.id.userlistlayout)).getStringExtra("meetid"));
		assertEquals(ThinkingListActivity.class.getName(), tap(hub, hub.findViewById(R.id.thinkinglayout)).getComponent().getClassName());
		// The thinking list and image screens get the meeting through static fields rather than
		// extras.
		assertEquals("1", ThinkingListActivity.meetingId);
		assertEquals("移动互联网创新大会", ThinkingListActivity.meetingName);
		assertEquals(ShowImageActivity.class.getName(), tap(hub, hub.findViewById(R.id.goto_printimage_layout)).getComponent().getClassName());
		assertEquals("1", ShowImageActivity.meetId);

		// the feature buttons, four to a row: guide, vote, sign-in, live text, video, reports, prizes, documents
		ViewGroup items = (ViewGroup) hub.findViewById(R.id.item_layout);
		// Eight feature buttons at four per row give two rows.
		assertEquals(2, items.getChildCount());
		ViewGroup first = (ViewGroup) items.getChildAt(0);
		ViewGroup second = (ViewGroup) items.getChildAt(1);
		assertEquals(AgendaActivity.class.getName(), tap(hub, first.getChildAt(0)).getComponent().getClassName());
		assertEquals("1", AgendaActivity.meetingId);
		assertEquals("1", tap(hub, first.getChildAt(1)).getStringExtra("meetingId"));
		assertEquals("签到", ((Button) first.getChildAt(2)).getText().toString());
		assertEquals(SignListActivity.class.getName(), tap(hub, first.getChildAt(2)).getComponent().getClassName());
		assertEquals("1", tap(hub, first.getChildAt(3)).getStringExtra("meetid"));
		intent = tap(hub, second.getChildAt(0));
		assertEquals(SceneDemandActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("meetingid"));
		intent = tap(hub, second.getChildAt(1));
		assertEquals(ReportListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://www.meeting.example/report/1.html", intent.getStringExtra("mediaReporturl"));
		intent = tap(hub, second.getChildAt(2));
		assertEquals(LuckyActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://www.meeting.example/lucky/1.html", intent.getStringExtra("winningInfourl"));
		intent = tap(hub, second.getChildAt(3));
		assertEquals(AdvanceAgendaZiliaoActivity.class.getName(), intent.getComponent().getClassName());
		// `getIntExtra` defaults to 1, so reading 2 shows that the documents entry set the `type`
		// extra.
		assertEquals(2, intent.getIntExtra("type", 1));
		assertEquals("1", intent.getStringExtra("topicid"));
	}

	@Test
	public void agendaAndIntroductionPages() throws Exception {
		// No login here. Meeting 8 has no live text entry, so the feature row shifts.
		HuodongdetailActivity hub = start(HuodongdetailActivity.class, detailIntent("8"));
		await(() -> text(hub, R.id.huodong_detail_title).length() > 0);
		// without live text the row holds guide, vote, sign-in and video
		ViewGroup first = (ViewGroup) ((ViewGroup) hub.findViewById(R.id.item_layout)).getChildAt(0);
		// Position 3 of the first row now opens SceneDemandActivity, which for meeting 1 sat in
		// the second row.
		assertEquals(SceneDemandActivity.class.getName(), tap(hub, first.getChildAt(3)).getComponent().getClassName());
		Intent agendaIntent = tap(hub, first.getChildAt(0));
		AgendaActivity agenda = start(AgendaActivity.class, agendaIntent);
		WebView agendaView = (WebView) agenda.findViewById(R.id.agenda_wv);
		// The agenda is fetched before it reaches the WebView through `loadDataWithBaseURL`, so
		// the test waits until the shadow records that call.
		await(() -> shadowOf(agendaView).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(agendaView).getLastLoadDataWithBaseURL().data.startsWith("<h3>云计算技术峰会 议程</h3>"));
		agenda.findViewById(R.id.agenda_back).performClick();
		assertTrue(agenda.isFinishing());

		HuodongContentActivity content = start(HuodongContentActivity.class, tap(hub, hub.findViewById(R.id.goto_huodong_content_layout)));
		assertEquals("活动介绍", text(content, R.id.pub_topbar_title));
		WebView contentView = (WebView) content.findViewById(R.id.huodong_content_wv);
		// The introduction is checked without waiting, because its HTML already came in the
		// Intent's `content` extra.
		assertTrue(shadowOf(contentView).getLastLoadDataWithBaseURL().data.contains("主办：云图信息"));
		content.backEvent(null);
		assertTrue(content.isFinishing());
	}

	@Test
	public void myMeetingsByRelationWithTheirTopics() throws Exception {
		login("200");
		// Two topics are added, for meetings 11 and 7, so rows of those meetings get sub-agenda
		// entries.
		server.store.table("topics").add(new JSONObject().put("id", 31).put("meetid", 11).put("roomid", 1).put("isDetail", 1)
				.put("title", "需求分析").put("begintime", "2030-01-02 09:00:00").put("endtime", "2030-01-02 10:30:00"));
		server.store.table("topics").add(new JSONObject().put("id", 32).put("meetid", 7).put("roomid", 2).put("isDetail", 1)
				.put("title", "赛前说明").put("begintime", "2030-01-03 07:00:00").put("endtime", "2030-01-03 07:30:00"));
		Intent own = new Intent();
		// One's own id without `otherHuodong` lists the logged-in user's meetings.
		own.putExtra("userid", GlobalVariable.userID);
		MyHuoDongActivity mine = start(MyHuoDongActivity.class, own);
		ListView rows = ((PullDownView) mine.findViewById(R.id.huodong_listView)).getListView();
		await(() -> ids(rows).size() == 10);
		assertEquals(Arrays.asList("11", "4", "14", "3", "12", "2", "8", "1", "5", "9"), ids(rows));
		// List positions run one ahead of the `ids` index (see the item click further down), so
		// adapter position 1 is meeting 11's row.
		View row = rows.getAdapter().getView(1, null, rows);
		ViewGroup topics = (ViewGroup) row.findViewById(R.id.subAgendaLayout);
		assertEquals(1, topics.getChildCount());
		// For a topic beginning 2030-01-02 09:00:00, the start shows as month-day with a trailing
		// space: "01-02 ".
		assertEquals("01-02 ", text(topics.getChildAt(0), R.id.starttime_textview));
		assertEquals("需求分析", text(topics.getChildAt(0), R.id.content_textview));
		topics.getChildAt(0).performClick();
		Intent topic = nextStarted(mine);
		assertEquals("31", topic.getStringExtra("topicid"));
		assertEquals(server.store.find("meetings", "id", "11").getString("title"), topic.getStringExtra("meeting_Name"));
		// The footer loads the next page, making 15 rows in all.
		tapFooter(rows);
		await(() -> ids(rows).size() == 15);

		// joined, page by page, topics on the second page too; then the interesting ones
		mine.findViewById(R.id.join_btn).performClick();
		// The join tab reloads from the first page. The footer tap then appends meetings 6 and 7.
		await(() -> ids(rows).size() == 10 && ids(rows).get(2).equals("3"));
		tapFooter(rows);
		await(() -> ids(rows).size() == 12);
		assertEquals(Arrays.asList("6", "7"), ids(rows).subList(10, 12));
		mine.findViewById(R.id.intersted_btn).performClick();
		await(() -> ids(rows).equals(Arrays.asList("14", "13", "15")));
		// Position 2 opens meeting 13, the second id, which again shows positions one ahead of the
		// `ids` index.
		rows.performItemClick(null, 2, 0);
		Intent detail = nextStarted(mine);
		assertEquals(HuodongdetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("13", detail.getStringExtra("meetid"));

		// another user's meetings, as OtherDataActivity opens them
		login("1");
		Intent other = new Intent();
		other.putExtra("userid", "200");
		other.putExtra("otherHuodong", "otherHuodong");
		// Logged in as 1 but passing 200 with `otherHuodong` set, the list shows 200's meetings,
		// starting with 11.
		MyHuoDongActivity theirs = start(MyHuoDongActivity.class, other);
		ListView theirRows = ((PullDownView) theirs.findViewById(R.id.huodong_listView)).getListView();
		await(() -> ids(theirRows).size() == 10);
		assertEquals("11", ids(theirRows).get(0));
	}
}
