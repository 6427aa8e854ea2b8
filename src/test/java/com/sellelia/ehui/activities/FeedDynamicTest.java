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

/** My dynamics: pull to refresh, more, rows opening the screen their type names, delete. */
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
		// seven users follow 王芳 (401); she follows 刘洋 (402), who then joins a meeting, marks interest in
		// another, names her in a thinking and comments on hers
		for (int fan = 603; fan <= 609; fan++) {
			MessageTest.follow("" + fan, "401");
		}
		MessageTest.follow("401", "402");
		MessageTest.join(server.store, "402", "8", 3);
		MessageTest.join(server.store, "402", "12", 2);
		String at = MessageTest.publish(server.store, "402", "会场见", "401");
		MessageTest.comment(server.store, "402", "6", "我也排了很久", 0);

		GlobalVariable.userID = "401";
		// tab 0 of Tab2NewActivity; the main screen's message tab refreshes it
		DynamicActivity dynamics = start(DynamicActivity.class, new Intent());
		DynamicActivity.activity.autoRefresh();
		ListView list = ((PullDownView) dynamics.findViewById(R.id.thinking_lv)).getListView();
		idleUntil(() -> rows(list) == 10);
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("刘洋", ((TextView) first.findViewById(R.id.thinking_Name)).getText().toString());
		// a dynamic has no comment count of its own, so the count view stays hidden
		assertEquals(View.GONE, first.findViewById(R.id.reply_count).getVisibility());
		assertEquals("评论了你的想法：我也排了很久", ((TextView) first.findViewById(R.id.thinking_content)).getText().toString());
		// a comment quotes the thinking it is about
		assertEquals("王芳:签到处排了很长的队", ((TextView) first.findViewById(R.id.sub_comment_content)).getText().toString());

		Intent thinking = tap(dynamics, list, 0);
		assertEquals(ThinkingDetailActivity.class.getName(), thinking.getComponent().getClassName());
		assertEquals("6", thinking.getStringExtra("feedId"));
		assertEquals(at, tap(dynamics, list, 1).getStringExtra("feedId"));
		Intent meeting = tap(dynamics, list, 2);
		assertEquals(HuodongdetailActivity.class.getName(), meeting.getComponent().getClassName());
		assertEquals("12", meeting.getStringExtra("meetid"));
		assertEquals("8", tap(dynamics, list, 3).getStringExtra("meetid"));

		dynamics.onMore();
		idleUntil(() -> rows(list) == 11);
		Intent profile = tap(dynamics, list, 10);
		assertEquals(OtherDataActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("603", profile.getStringExtra("userid"));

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
