/*
 * Tests the sign-in list and its detail screen. expectedRows asks the test server directly for the
 * same data and builds the rows the list should show. The test then checks each row's text,
 * whether it can be tapped, and the background of the upcoming group's header. Finally it opens
 * the first real item's detail and checks that SignDao holds a single SQLite record for it, even
 * when the detail is opened twice.
 */
package com.sellelia.ehui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelia.ehui.AppTestBase;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.SignBean;
import com.sellelia.ehui.sql.SignDao;
import com.sellelia.ehui_education.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Sign-in list and detail, kept in SQLite. */
public class AgendaSignTest extends AppTestBase {

	/** The rows the list should show for the server's answer: a header before each non-empty group. */
	private List<String> expectedRows(String uid) throws Exception {
		// The test server is asked directly (first page, 10 results), so the expectations follow
		// its data instead of copying it.
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "recommendFriends2?uid=" + uid
				+ "&currentpage=1&maxresult=10").openConnection();
		JSONObject answer;
		try (InputStream in = c.getInputStream()) {
			answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		List<String> rows = new ArrayList<>();
		String[] groups = { "openUselist", "userlist" };
		String[] headers = { "正在进行", "即将开始" };
		// Ongoing users come before upcoming ones, and a group's header appears only if the group
		// has entries; with no ongoing and two upcoming users the rows are ["即将开始", name1, name2].
		for (int g = 0; g < 2; g++) {
			JSONArray users = answer.getJSONArray(groups[g]);
			if (users.length() > 0) {
				rows.add(headers[g]);
			}
			for (int i = 0; i < users.length(); i++) {
				rows.add(users.getJSONObject(i).getString("username"));
			}
		}
		return rows;
	}

	@Test
	public void signListShowsGroupsAndTheDetailIsKeptInSqlite() throws Exception {
		GlobalVariable.userID = "2";
		List<String> expected = expectedRows("2");
		// The fixture must hold an upcoming group, or the header-background check below would
		// never run.
		assertTrue(expected.contains("即将开始"));
		SignListActivity list = start(SignListActivity.class);
		ListView view = (ListView) list.findViewById(R.id.sign_listview);
		// The list fills from a worker thread, so the test waits for a first row.
		idleUntil(() -> view.getAdapter().getCount() > 0);
		ListAdapter adapter = view.getAdapter();
		assertEquals(expected.size(), adapter.getCount());
		int firstItem = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, view);
			boolean header = expected.get(i).equals("正在进行") || expected.get(i).equals("即将开始");
			TextView text = (TextView) row.findViewById(header ? R.id.signgroup_list_item_text : R.id.sign_context);
			assertEquals(expected.get(i), text.getText().toString());
			// Header rows are disabled and only user rows respond to taps.
			assertEquals(!header, adapter.isEnabled(i));
			if (header) {
				// the upcoming group's header has its own background
				boolean upcoming = text.getBackground() != null && shadowOf(text.getBackground()).getCreatedFromResId() == R.drawable.upcoming_img;
				assertEquals(expected.get(i).equals("即将开始"), upcoming);
			} else if (firstItem < 0) {
				// This is the first user row; it is tapped below because positions 0 and later may
				// be headers.
				firstItem = i;
			}
		}

		view.performItemClick(null, firstItem, firstItem);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(SignDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail gets the tapped SignBean's id as "signid".
		assertEquals(((SignBean) adapter.getItem(firstItem)).getId(), detail.getStringExtra("signid"));

		SignDetailActivity screen = start(SignDetailActivity.class, detail);
		assertEquals("签到", ((TextView) screen.findViewById(R.id.pub_topbar_title)).getText().toString());
		SignDao dao = new SignDao(screen);
		// Opening the detail stored exactly one record in SQLite, with the fixture's id, title and
		// user.
		assertEquals(1, dao.getCount());
		SignBean kept = dao.getListRecord(0, dao.getCount()).get(0);
		assertEquals("1000", kept.getId());
		assertEquals("某公司创业20周年", kept.getTitle());
		assertEquals("张三", kept.getUsername());
		// opening the detail again keeps the one record (its id is taken)
		start(SignDetailActivity.class, detail);
		assertEquals(1, new SignDao(screen).getCount());
	}
}
