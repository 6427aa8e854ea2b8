/*
 * Drives the meeting vote screens under Robolectric against the test server from AgendaTestBase. A
 * meeting's subject list leads to a subject's options, and tapping an option opens the result
 * screen, where each row shows a percentage and a clipped progress bar. subjectOne is the shared
 * path to the first subject's options, and loaded lets pending loads finish before an adapter is
 * read. The user set in GlobalVariable.userID before voting decides whether the ballot is taken:
 * user 1 is counted and user 300 is refused.
 */
package com.sellelia.ehui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui_education.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Votes: subjects, options, a vote and the result bars. */
public class AgendaVoteTest extends AgendaTestBase {

	/**
	 * Runs the base class's loaded() first so the adapter holds the server's rows; read earlier,
	 * it would still show the list from before the load.
	 */
	private static ListAdapter loaded(ListView list) throws Exception {
		loaded();
		return list.getAdapter();
	}

	/**
	 * Walks the real hand-off: taps the first of the two subjects of meeting "1" and checks the
	 * extras it sends. It then starts VoteActivity with that same intent, so the option screen
	 * sees exactly what the list passes.
	 */
	private VoteActivity subjectOne() throws Exception {
		VoteListActivity subjects = start(VoteListActivity.class, new Intent().putExtra("meetingId", "1"));
		ListView list = (ListView) subjects.findViewById(R.id.vote_list_listview);
		ListAdapter adapter = loaded(list);
		assertEquals(2, adapter.getCount());
		assertEquals("您最关注的技术方向", text(adapter.getView(0, null, list), R.id.title_name));
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(subjects).getNextStartedActivity();
		assertEquals("1", next.getStringExtra("meetid"));
		assertEquals("1", next.getStringExtra("subjectId"));
		return start(VoteActivity.class, next);
	}

	@Test
	public void voteOnASubjectAndSeeTheCountedResult() throws Exception {
		GlobalVariable.userID = "1";
		VoteActivity vote = subjectOne();
		ListView options = (ListView) vote.findViewById(R.id.vote_listview);
		ListAdapter adapter = loaded(options);
		assertEquals("您最关注的技术方向", ((TextView) vote.findViewById(R.id.vote_title)).getText().toString());
		assertEquals(4, adapter.getCount());
		assertEquals("云计算", text(adapter.getView(1, null, options), R.id.vote_name));
		// Position 1 is the second option, and the result intent carries voteid "2" for it.
		options.performItemClick(null, 1, 1);
		Intent result = nextStarted(vote);
		assertEquals(VoteResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("2", result.getStringExtra("voteid"));

		VoteResultActivity screen = start(VoteResultActivity.class, result);
		ListView bars = (ListView) screen.findViewById(R.id.vote_result_listview);
		ListAdapter rows = loaded(bars);
		assertEquals("您最关注的技术方向", ((TextView) screen.findViewById(R.id.vote_result_title)).getText().toString());
		// two earlier ballots for the first option, one for the third, and this one for the second
		String[] percent = { "40%", "40%", "20%", "0%" };
		// The expected percentages are counts over GlobalVariable.totalcount, which is 5 after
		// this ballot: 2 of 5 gives 40% and 1 of 5 gives 20%.
		for (int i = 0; i < 4; i++) {
			View row = rows.getView(i, null, bars);
			assertEquals(percent[i], text(row, R.id.vote_count_tv));
			// the bar draws its progress layer clipped to the percentage (level 10000 draws it whole)
			Drawable drawn = ((LayerDrawable) ((ProgressBar) row.findViewById(R.id.vote_prog)).getProgressDrawable())
					.findDrawableByLayerId(android.R.id.progress);
			assertTrue(drawn instanceof ClipDrawable);
			// The level scale is 0 to 10000, so 40% should give level 4000 and 0% should give
			// level 0.
			assertEquals(Integer.parseInt(percent[i].replace("%", "")) * 100, drawn.getLevel());
		}
		assertEquals("云计算", text(rows.getView(1, null, bars), R.id.vote_result_name));
		assertEquals(5, GlobalVariable.totalcount);
	}

	@Test
	public void aSubjectWithAnUnreadableOptionShowsNoOptions() throws Exception {
		// The added option row has only ids, so the screen cannot read it; the whole list then
		// comes back empty with the network toast, not with the three readable options.
		server.store.table("voteoptions").add(new org.json.JSONObject().put("id", 99).put("meetid", 1).put("subjectid", 1));
		VoteActivity vote = subjectOne();
		ListAdapter adapter = loaded((ListView) vote.findViewById(R.id.vote_listview));
		assertEquals("网络异常，请稍后再试！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, adapter.getCount());
	}

	@Test
	public void secondVoteIsRefusedAndAMeetingWithoutSubjectsCloses() throws Exception {
		GlobalVariable.userID = "300";
		VoteActivity vote = subjectOne();
		ListView options = (ListView) vote.findViewById(R.id.vote_listview);
		loaded(options);
		options.performItemClick(null, 2, 2);
		// This extra wait lets the refused ballot request finish before the checks: no result
		// screen is started and the ballots table still holds 4.
		loaded();
		assertNull(shadowOf(vote).getNextStartedActivity());
		assertEquals(4, server.store.table("ballots").size());

		VoteListActivity none = start(VoteListActivity.class, new Intent().putExtra("meetingId", "3"));
		// Meeting 3 has no subjects, so the list screen finishes itself; polling isFinishing waits
		// for the load that triggers this.
		idleUntil(none::isFinishing);
		assertTrue(none.isFinishing());
		assertEquals("暂无数据！", ShadowToast.getTextOfLatestToast());
	}
}
