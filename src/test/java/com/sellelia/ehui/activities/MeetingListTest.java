/*
 * Checks, under Robolectric and against the test server in the inherited server field, which
 * meeting ids the find, search, category, past-meeting and filter screens show, and what each tap
 * on them starts. Each test starts a screen and waits with await until the list's adapter holds
 * the expected ids. It then taps rows, footers or filter dialogs and reads the Intent the screen
 * started next. choose and pullDown act out the gestures the filter bar and PullDownView answer,
 * and MeetingRulesTest reuses choose. Tests edit server.store, or stop and restart the server, so
 * that later answers differ or fail.
 */
package com.sellelia.ehui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.sellelia.ehui.beans.Categroy;
import com.sellelia.ehui.views.PullDownView;
import com.sellelia.ehui_education.R;

import ehui.server.EhuiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Filtered meeting list, search and categories, browsing past meetings, filter and details screens. */
public class MeetingListTest extends MeetingTestBase {

	/** Opens one of the list's filter dialogs and picks an item, as a user does. */
	static void choose(FindHuodongListActivity list, int layout, int item) {
		// The filter's dialog opens only on this click, so the grid is read from the newest dialog
		// after it.
		list.findViewById(layout).performClick();
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.select_gridview);
		// The item index is passed as both position and id, with no row view, as the dialog's item
		// listener receives it.
		grid.performItemClick(null, item, item);
	}

	/**
	 * Acts out one drag on the pull-to-refresh view. All four events share the down time t, so the
	 * view reads them as one gesture: it starts at y=10, moves through 200 to 500 over 150 ms and
	 * lets go there. The tests rely on this 490-pixel drag to set off a refresh.
	 */
	static void pullDown(PullDownView view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 500, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 500, 0));
	}

	/**
	 * Pages the unfiltered list, narrows it with type, time and city filters in turn, refreshes it
	 * by pulling and opens the row that is left. Each filter's rows are a subset of the rows the
	 * one before left, so the filters combine rather than replace each other.
	 */
	@Test
	public void filteredListPagesAndOpensTheDetail() throws Exception {
		FindHuodongListActivity list = start(FindHuodongListActivity.class);
		PullDownView pull = (PullDownView) list.findViewById(R.id.find_huodong_pullDownView);
		ListView rows = pull.getListView();
		assertEquals("全部地区", text(list, R.id.select_city_Text));
		// MainActivity's tab refreshes it; the newest ten first, then a page more from the footer
		FindHuodongListActivity.activity.autoRefresh();
		await(() -> ids(rows).size() == 10);
		assertEquals(Arrays.asList("26", "11", "25", "4", "14", "28", "3", "19", "12", "2"), ids(rows));
		tapFooter(rows);
		await(() -> ids(rows).size() == 20);
		// Row 10, the first of the second page, is meeting 8, so the footer's page is added below
		// the ten already shown instead of replacing them.
		assertEquals("8", ids(rows).get(10));

		// Type item 2 gives the 展览 label; the reload drops to five rows, fewer than a page.
		choose(list, R.id.select_type_layout, 2);
		assertEquals("展览", text(list, R.id.select_type_Text));
		await(() -> ids(rows).size() == 5);
		assertEquals(Arrays.asList("25", "2", "9", "23", "17"), ids(rows));
		// Time item 1 keeps only meetings 2 and 9 of those five, so the type filter stays in force
		// while the time one is added.
		choose(list, R.id.select_time_layout, 1);
		await(() -> ids(rows).size() == 2);
		assertEquals(Arrays.asList("2", "9"), ids(rows));
		// City item 2 then leaves meeting 9 alone.
		choose(list, R.id.select_city_layout, 2);
		assertEquals("上海", text(list, R.id.select_city_Text));
		await(() -> ids(rows).equals(Arrays.asList("9")));
		// Position 1, not 0, holds that meeting: ids skips position 0 because its item is not a
		// Meeting, and getItem(1) further down reads the same row.
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("上海艺术博览会", text(row, R.id.hui_title));
		assertEquals("进行中", text(row, R.id.huodong_item_status));
		assertEquals("展览", text(row, R.id.huodong_item_type));

		// pulling the list down refreshes it
		server.store.find("meetings", "id", "9").put("title", "上海艺术博览会（加场）");
		// The store was edited before the pull, so only a reload from the server can bring the new
		// title the await waits for.
		pullDown(pull);
		await(() -> "上海艺术博览会（加场）".equals(((com.sellelia.ehui.beans.Meeting) rows.getAdapter().getItem(1)).title));

		// The click passes position 1, the meeting's row, with id 0; the started Intent must carry
		// that meeting's id as meetid and the clear-top flag.
		rows.performItemClick(row, 1, 0);
		Intent detail = nextStarted(list);
		assertEquals(HuodongdetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("9", detail.getStringExtra("meetid"));
		assertTrue((detail.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	/**
	 * A category picked on the search screen opens HuodongListActivity from the Intent that screen
	 * started. The screen is passed through turned, and its title and five rows must still be
	 * there afterwards.
	 */
	@Test
	public void aCategoryListKeepsItsCategoryWhenTheDeviceTurns() throws Exception {
		HuodongSearchActivity search = start(HuodongSearchActivity.class);
		ListView categories = (ListView) search.findViewById(R.id.categroy_lv);
		// Nine category rows, counting the all-meetings row at position 0, must be in before one
		// is tapped.
		await(() -> categories.getAdapter().getCount() == 9);
		categories.performItemClick(null, 2, 2);
		HuodongListActivity category = turned(Robolectric.buildActivity(HuodongListActivity.class, nextStarted(search)).setup());
		assertEquals("展览", text(category, R.id.huodong_list_title));
		ListView rows = (ListView) category.findViewById(R.id.huodong_lv);
		await(() -> ids(rows).size() == 5);
		assertEquals(Arrays.asList("25", "2", "9", "23", "17"), ids(rows));
	}

	@Test
	public void searchByKeywordAndBrowseACategory() throws Exception {
		FindHuodongListActivity find = start(FindHuodongListActivity.class);
		find.findViewById(R.id.searchButton).performClick();
		HuodongSearchActivity search = start(HuodongSearchActivity.class, nextStarted(find));
		ListView categories = (ListView) search.findViewById(R.id.categroy_lv);
		await(() -> categories.getAdapter().getCount() == 9);
		View all = categories.getAdapter().getView(0, null, categories);
		assertEquals("所有", text(all, R.id.categroyname));
		// Row 0 counts every meeting (30), and row 2 counts 5, the same five rows the category's
		// own list shows next.
		assertEquals("30", text(all, R.id.categroycount));
		assertEquals("5", text(categories.getAdapter().getView(2, null, categories), R.id.categroycount));

		// a category opens its list, paged
		categories.performItemClick(null, 2, 2);
		HuodongListActivity category = start(HuodongListActivity.class, nextStarted(search));
		assertEquals("展览", text(category, R.id.huodong_list_title));
		ListView categoryRows = (ListView) category.findViewById(R.id.huodong_lv);
		await(() -> ids(categoryRows).size() == 5);
		assertEquals(Arrays.asList("25", "2", "9", "23", "17"), ids(categoryRows));
		// This list has no leading non-meeting row: position 3 is the fourth id, meeting 23.
		categoryRows.performItemClick(null, 3, 0);
		assertEquals("23", nextStarted(category).getStringExtra("meetid"));
		// Position 0, the all-meetings row, opens a list paged ten at a time like the find
		// screen's.
		categories.performItemClick(null, 0, 0);
		HuodongListActivity everything = start(HuodongListActivity.class, nextStarted(search));
		ListView allRows = (ListView) everything.findViewById(R.id.huodong_lv);
		await(() -> ids(allRows).size() == 10);
		tapFooter(allRows);
		await(() -> ids(allRows).size() == 20);

		// a keyword search replaces the categories with the matching meetings
		((EditText) search.findViewById(R.id.search_text)).setText("论坛");
		search.findViewById(R.id.search_bt).performClick();
		ListView found = (ListView) search.findViewById(R.id.huodong_lv);
		await(() -> ids(found).size() == 5);
		// titles and summaries ("分论坛") both count
		assertEquals(Arrays.asList("28", "1", "29", "20", "21"), ids(found));
		assertEquals(View.GONE, categories.getVisibility());
		// Position 2 is the third match, meeting 29.
		found.performItemClick(null, 2, 0);
		Intent detail = nextStarted(search);
		assertEquals(HuodongdetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("29", detail.getStringExtra("meetid"));
	}

	@Test
	public void browsingPastMeetingsWithoutAnAccount() throws Exception {
		BrowsingActivity browsing = start(BrowsingActivity.class);
		ListView rows = (ListView) browsing.findViewById(R.id.find_huodong_listView);
		await(() -> ids(rows).size() == 10);
		assertEquals(Arrays.asList("13", "29", "10", "18", "15", "6", "16", "22", "7", "23"), ids(rows));
		tapFooter(rows);
		// The footer's page brings five rows here, not ten.
		await(() -> ids(rows).size() == 15);
		// a public meeting asks an anonymous user to sign in; another opens its detail
		rows.performItemClick(null, 0, 0);
		Intent passport = nextStarted(browsing);
		assertEquals(EhuiPassPortHomePageActivity.class.getName(), passport.getComponent().getClassName());
		// The extra's default in this check is true, so it passes only when the screen put false
		// into the Intent.
		assertFalse(passport.getBooleanExtra("isFirstInsertLoginPage", true));
		// Position 2 is meeting 10, the third id, which opens its detail instead of the sign-in
		// screen.
		rows.performItemClick(null, 2, 0);
		Intent detail = nextStarted(browsing);
		assertEquals(HuodongdetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("10", detail.getStringExtra("meetid"));
		// The back handler is called directly with a null View and finishes the screen.
		browsing.backEvent(null);
		assertTrue(browsing.isFinishing());
	}

	@Test
	public void filterScreenAndDetailsScreen() throws Exception {
		// ShaiActivity starts from the filter Tab0Activity.onCreate sets; nothing in the code opens it
		Tab0Activity.TIME_STATE = "week";
		ShaiActivity shai = start(ShaiActivity.class);
		shai.findViewById(R.id.shai_thismonth).performClick();
		shai.findViewById(R.id.shai_salon).performClick();
		shai.findViewById(R.id.ok_bt).performClick();
		// The picks come back through Tab0Activity's statics, month and type 3, together with the
		// SHAI_RESULT result code, and the screen finishes itself.
		assertEquals("month", Tab0Activity.TIME_STATE);
		assertEquals("3", Tab0Activity.MEET_TYPE);
		assertEquals(ShaiActivity.SHAI_RESULT, shadowOf(shai).getResultCode());
		assertTrue(shai.isFinishing());
		// A new filter screen is started because the first one has finished.
		ShaiActivity again = start(ShaiActivity.class);
		again.findViewById(R.id.advanced_search_bt).performClick();
		assertEquals(HuodongSearchActivity.class.getName(), nextStarted(again).getComponent().getClassName());

		ActivityDetailsActivity details = start(ActivityDetailsActivity.class);
		assertEquals("活动详情", text(details, R.id.pub_topbar_title));
		assertTrue(details.findViewById(R.id.activity_listview) instanceof ListView);
	}

	@Test
	public void filtersPickedBeforeTheReloadAnswersDecideTheList() throws Exception {
		FindHuodongListActivity list = start(FindHuodongListActivity.class);
		ListView rows = ((PullDownView) list.findViewById(R.id.find_huodong_pullDownView)).getListView();
		// each reload asks the server at once; its answer waits on the main looper while the next filter is picked
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The three picks, time 0, type 2 and city 2, are made one after another before any answer
		// is handled. The list must end up showing the last combination, meeting 9 alone, and not
		// an earlier answer that came in late.
		choose(list, R.id.select_time_layout, 0);
		choose(list, R.id.select_type_layout, 2);
		choose(list, R.id.select_city_layout, 2);
		await(() -> !ids(rows).isEmpty());
		assertEquals("上海", text(list, R.id.select_city_Text));
		assertEquals(Arrays.asList("9"), ids(rows));
	}

	/** The network drops while the list's next page is asked for, then comes back for the next tap. */
	private void nextPageFailsOnce(ListView rows, String toast) throws Exception {
		// Stopping the server makes the footer's request fail. The await holds until the screen's
		// failure toast appears; the toast text is passed in because each screen words it
		// differently.
		server.stop();
		tapFooter(rows);
		await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		// A new server replaces the field, so later reads of server.store see the new one.
		// applySettings comes before the second tap so that tap reaches it, and the caller waits
		// for the page.
		server = EhuiServer.start();
		server.applySettings();
		tapFooter(rows);
	}

	@Test
	public void aPageThatFailsToLoadIsAskedForAgain() throws Exception {
		BrowsingActivity browsing = start(BrowsingActivity.class);
		ListView rows = (ListView) browsing.findViewById(R.id.find_huodong_listView);
		await(() -> ids(rows).size() == 10);
		nextPageFailsOnce(rows, "网络正忙,请稍候再试");
		await(() -> ids(rows).size() == 15);
		// Row 10 is meeting 17, the first of page two, so the failed page is asked for again
		// rather than skipped.
		assertEquals("17", ids(rows).get(10));

		// the same in the list of all categories
		HuodongListActivity.categroy = new Categroy(30, -1, null);
		// HuodongListActivity takes its category from this static, so it is set before the screen
		// starts.
		ListView all = (ListView) start(HuodongListActivity.class).findViewById(R.id.huodong_lv);
		await(() -> ids(all).size() == 10);
		nextPageFailsOnce(all, "网络错误，请稍后重试...");
		await(() -> ids(all).size() == 20);
		// As in the find list, row 10 is meeting 8, so the page loaded after the failure is page
		// two.
		assertEquals("8", ids(all).get(10));
	}
}
