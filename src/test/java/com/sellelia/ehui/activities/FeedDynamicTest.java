package com.sellelia.ehui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelia.ehui.AppTestBase;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.views.PullDownView;
import com.sellelia.ehui_education.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** F5 my dynamics: pull to refresh, more, rows opening the screen their type names, delete. */
public class FeedDynamicTest extends AppTestBase {

	/** Rows less the pull header and the more footer. */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - 2;
	}

	private static Intent tap(DynamicActivity dynamics, ListView list, int index) throws Exception {
		list.performItemClick(null, index + 1, index);
		return nextStarted(dynamics);
	}

	@Test
	public void dynamicsPageAndOpenTheScreenOfTheirType() throws Exception {
		GlobalVariable.userID = "401";
		// tab 0 of Tab2NewActivity; the main screen's message tab refreshes it
		DynamicActivity dynamics = start(DynamicActivity.class, new Intent());
		DynamicActivity.activity.autoRefresh();
		ListView list = ((PullDownView) dynamics.findViewById(R.id.thinking_lv)).getListView();
		idleUntil(() -> rows(list) == 10);
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("刘洋", ((TextView) first.findViewById(R.id.thinking_Name)).getText().toString());
		assertEquals("提到了你", ((TextView) first.findViewById(R.id.thinking_content)).getText().toString());
		// type 10 quotes the thinking it is about
		View quoted = list.getAdapter().getView(3, null, list);
		assertEquals("王芳:签到处排了很长的队", ((TextView) quoted.findViewById(R.id.sub_comment_content)).getText().toString());

		Intent thinking = tap(dynamics, list, 0);
		assertEquals(ThinkingDetailActivity.class.getName(), thinking.getComponent().getClassName());
		assertEquals("8", thinking.getStringExtra("feedId"));
		Intent meeting = tap(dynamics, list, 1);
		assertEquals(HuodongdetailActivity.class.getName(), meeting.getComponent().getClassName());
		assertEquals("3", meeting.getStringExtra("meetid"));
		Intent agenda = tap(dynamics, list, 9);
		assertEquals(AdvanceAgendaActivity.class.getName(), agenda.getComponent().getClassName());
		assertEquals("1", agenda.getStringExtra("meetingId"));

		dynamics.onMore();
		idleUntil(() -> rows(list) == 12);
		Intent profile = tap(dynamics, list, 11);
		assertEquals(OtherDataActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("402", profile.getStringExtra("userid"));

		// "删除我的动态" clears them on the server and on the screen
		dynamics.onContextItemSelected(new RoboMenuItem(1));
		idleUntil(() -> rows(list) == 0);
		assertTrue(server.store.select("dynamics", "uid", "401").isEmpty());
		assertEquals(1, server.store.select("dynamics", "uid", "402").size());
	}

	@Test
	public void noDynamicsShowThePromptAndARefusedDeleteSaysSo() throws Exception {
		GlobalVariable.userID = "403";
		DynamicActivity dynamics = start(DynamicActivity.class, new Intent());
		dynamics.autoRefresh();
		View prompt = dynamics.findViewById(R.id.prompt_ImageView);
		idleUntil(() -> prompt.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, dynamics.findViewById(R.id.thinking_lv).getVisibility());
		dynamics.onContextItemSelected(new RoboMenuItem(1));
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网络错误，请稍后重试...", ShadowToast.getTextOfLatestToast());
	}
}
