/*
 * Tests the picture-text live list and its text page, the video-on-demand list with its paging
 * footer, the media report list and page, and the prize page, all against the test server's
 * fixture data. Each test starts a screen, waits until it has loaded (the progress dialog is
 * hidden, a toast appears, or the screen finishes), then reads rows through the list adapter and
 * the intent the screen started next. Failure cases check the exact toast and, where the screen
 * gives up, that it closes. Some tests replace a server answer with server.route to feed a
 * malformed list.
 */
package com.sellelia.ehui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelia.ehui.adapters.VideolistAdapter;
import com.sellelia.ehui_education.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Picture-text live, video on demand, media reports and prize info. */
public class AgendaMediaTest extends AgendaTestBase {

	/**
	 * Robolectric's drawable shadow gives the resource id the drawable was built from, so status
	 * icons compare directly with R.drawable ids.
	 */
	private static int icon(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * The toast is read only after the screen is finishing, so it is the last toast the screen
	 * raised before closing itself.
	 */
	private static void toastThenClose(android.app.Activity screen, String toast) throws Exception {
		idleUntil(screen::isFinishing);
		assertTrue(screen.isFinishing());
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void liveTopicsMarkTheCurrentOneAndShowTheirText() throws Exception {
		// Meeting 1's fixture has two live topics, and the second is the current one, as the icons
		// below show.
		PictureDocLiveActivity live = start(PictureDocLiveActivity.class, new Intent().putExtra("meetid", "1"));
		ListView list = (ListView) live.findViewById(R.id.picanddoc_ListView);
		loaded();
		ListAdapter adapter = list.getAdapter();
		assertEquals(2, adapter.getCount());
		View first = adapter.getView(0, null, list);
		assertEquals("开幕致辞", text(first, R.id.interactive_title_TextView));
		// Rows that are not current get the unselected ball and the current row gets the plain
		// blue ball.
		assertEquals(R.drawable.blue_ball_unsel, icon(first, R.id.status_imageView));
		assertEquals(R.drawable.blue_ball, icon(adapter.getView(1, null, list), R.id.status_imageView));
		// Tapping the row at position 1 hands that row's topic id to the text page, under the
		// extra key "meetid".
		list.performItemClick(null, 1, 1);
		Intent next = shadowOf(live).getNextStartedActivity();
		assertEquals(PictureTextActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("meetid"));

		PictureTextActivity text = start(PictureTextActivity.class, next);
		WebView web = (WebView) text.findViewById(R.id.dianbo_webView);
		// The text page fills its WebView from data loaded on a worker, so the test waits until
		// loadDataWithBaseURL has been called.
		idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("教育会是最先被改变的行业之一"));
	}

	@Test
	public void liveWithoutTopicsOrTextSaysSo() throws Exception {
		// Meeting 3 has no live topics, so the list screen shows the busy toast.
		start(PictureDocLiveActivity.class, new Intent().putExtra("meetid", "3"));
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网络正忙,请稍候再试", ShadowToast.getTextOfLatestToast());
		// Topic 4 has empty text and topic 99 is unknown, and each gives its own toast before the
		// page closes.
		toastThenClose(start(PictureTextActivity.class, new Intent().putExtra("meetid", "4")), "图文直播内容为空");
		toastThenClose(start(PictureTextActivity.class, new Intent().putExtra("meetid", "99")), "网络正忙,请稍候再试");
	}

	@Test
	public void aLiveOrVideoListWithAnUnreadableEntryShowsNoneOfIt() throws Exception {
		// each list's second entry lacks a field that the screen reads
		server.route("findLiveTopiclist", r -> "{\"result\":1,\"currentTopicid\":1,\"liveTopics\":["
				+ "{\"id\":\"1\",\"title\":\"开幕致辞\",\"meetid\":\"1\"},{\"id\":\"2\",\"title\":\"主题演讲\"}]}");
		// Because the second topic lacks its meetid, the whole answer is treated as failed: busy
		// toast and an empty list, not a partial one.
		PictureDocLiveActivity live = start(PictureDocLiveActivity.class, new Intent().putExtra("meetid", "1"));
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网络正忙,请稍候再试", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) live.findViewById(R.id.picanddoc_ListView)).getAdapter().getCount());

		server.route("findMeetVideoListByMid", r -> "{\"result\":1,\"videolist\":[{\"title\":\"开幕致辞\",\"summary\":\"\","
				+ "\"speaker\":\"王强\",\"publishtime\":\"2013-06-15 18:00\",\"videourl\":\"v1\",\"picture\":\"/p1.jpg\"},{\"title\":\"大会回顾\"}]}");
		// The replaced video answer's second entry has only a title, and the screen closes without
		// showing even the readable first row.
		SceneDemandActivity videos = start(SceneDemandActivity.class, new Intent().putExtra("meetingid", "1"));
		idleUntil(videos::isFinishing);
		ListView list = (ListView) videos.findViewById(R.id.videoInfo_ListView);
		// A ListView with a footer wraps its adapter in a HeaderViewListAdapter, so the data rows
		// are counted on the wrapped adapter.
		assertEquals(0, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
	}

	@Test
	public void videosPageAndOpenInThePlayer() throws Exception {
		SceneDemandActivity videos = start(SceneDemandActivity.class, new Intent().putExtra("meetingid", "1"));
		ListView list = (ListView) videos.findViewById(R.id.videoInfo_ListView);
		loaded();
		ListAdapter adapter = list.getAdapter();
		VideolistAdapter rows = (VideolistAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		// The first page holds 10 videos; the outer adapter has one more position, the footer.
		assertEquals(10, rows.getCount());
		View first = adapter.getView(0, null, list);
		assertEquals("开幕致辞", text(first, R.id.tv_title));
		assertEquals("开幕致辞的现场视频", text(first, R.id.tv_jianjie));
		assertEquals("王强", text(first, R.id.tv_guest));
		assertEquals("2013-06-15 18:00", text(first, R.id.tv_time));
		list.performItemClick(null, 0, 0);
		Intent play = shadowOf(videos).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://video.example/meet1/v1.3gp", play.getDataString());
		assertEquals("video/*", play.getType());

		// the footer asks for the next page; its rows come with their pictures too
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
		// The footer loads the next page on a worker and appends to the same adapter: 10 + 2 = 12
		// rows.
		idleUntil(() -> rows.getCount() == 12);
		assertEquals(12, rows.getCount());
		assertEquals("大会回顾", rows.getItem(11).getTitle());
		assertEquals("http://image.mediahost.example/video/12.jpg", rows.getItem(11).getPicture());
		// Position 11 is the last appended row, so a tap on it plays that row's video.
		list.performItemClick(null, 11, 11);
		assertEquals("http://video.example/meet1/v12.3gp", shadowOf(videos).getNextStartedActivity().getDataString());

		SceneDemandActivity none = start(SceneDemandActivity.class, new Intent().putExtra("meetingid", "3"));
		toastThenClose(none, "网络正忙,请稍候再试");
		// Meeting 3 has no videos: the busy toast, the screen closes, and the no-content view is
		// visible.
		assertEquals(View.VISIBLE, none.findViewById(R.id.no_content_video).getVisibility());
	}

	@Test
	public void reportsAndPrizeInfoLoadTheirPages() throws Exception {
		ReportListActivity reports = start(ReportListActivity.class,
				new Intent().putExtra("meetid", "1").putExtra("mediaReporturl", ""));
		ListView list = (ListView) reports.findViewById(R.id.picanddoc_ListView);
		loaded();
		assertEquals(2, list.getAdapter().getCount());
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("专访陈静：教育会最先被改变", text(second, R.id.interactive_title_TextView));
		// The report list reuses the live list's row layout but hides the status icon.
		assertEquals(View.GONE, second.findViewById(R.id.status_imageView).getVisibility());
		list.performItemClick(null, 1, 1);
		Intent next = shadowOf(reports).getNextStartedActivity();
		MediumReportActivity report = start(MediumReportActivity.class, next);
		assertEquals("媒体报道", text(report.getWindow().getDecorView(), R.id.pub_topbar_title));
		// The report page loads the tapped report's URL into its WebView.
		assertEquals("http://news.example/2013/0616/interview.html",
				shadowOf((WebView) report.findViewById(R.id.dianbo_webView)).getLastLoadedUrl());

		LuckyActivity lucky = start(LuckyActivity.class, new Intent().putExtra("winningInfourl", "http://lucky.example/meet1/winners.html"));
		assertEquals("http://lucky.example/meet1/winners.html", shadowOf((WebView) lucky.findViewById(R.id.dianbo_webView)).getLastLoadedUrl());
	}

	@Test
	public void emptyReportsAndPagesSaySo() throws Exception {
		start(ReportListActivity.class, new Intent().putExtra("meetid", "3"));
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网络正忙,请稍候再试", ShadowToast.getTextOfLatestToast());
		// A report page started with no URL extra and a prize page with an empty URL each toast
		// that nothing exists and close.
		toastThenClose(start(MediumReportActivity.class, new Intent()), "暂无媒体报道");
		toastThenClose(start(LuckyActivity.class, new Intent().putExtra("winningInfourl", "")), "暂无中奖信息");
	}
}
