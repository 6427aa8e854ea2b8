/*
 * Tests a meeting's thinking feed in ThinkingListActivity: MyListView pages in steps of ten, a
 * group popup filters the feed, and taps open the detail, the author, the image viewer or the send
 * screen. It also tests ThinkingDetailActivity's comments, face grid, replies and deletion. The
 * list screen takes its meeting from the statics meetingId and meetingName, which resetFeed clears
 * before each test. The helpers count rows without the load-more footer, click that footer to load
 * the next page, and poll for toasts; row and awaitToast are also used from FeedSendTest.
 */
package com.sellelia.ehui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellelia.ehui.AppTestBase;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.views.MyListView;
import com.sellelia.ehui_education.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A meeting's thinking feed, thinking detail with comments (the reply from the comment tab: MessageTest). */
public class FeedThinkingTest extends AppTestBase {

	@Before
	public void resetFeed() {
		// Both are statics, so a meeting set by one test would otherwise leak into the next.
		ThinkingListActivity.meetingId = null;
		ThinkingListActivity.meetingName = null;
	}

	/** A row as the list's adapter makes it, with its listeners. */
	static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row with its click listeners, so
		// clicks on child views reach the activity.
		return list.getAdapter().getView(position, null, list);
	}

	private static int rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// Before the first load finishes the list may have no adapter; returning 0 then keeps
		// idleUntil's condition from throwing.
		return adapter == null ? 0 : adapter.getCount() - 1; // less MyListView's footer
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Waits for the toast, and fails if it does not come. */
	static void awaitToast(String text) throws InterruptedException {
		// The check is exact equality, so a different toast shown last also fails.
		idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private static void loadMore(ListView list) {
		// The footer is the adapter's last position; clicking it asks for the next page.
		row(list, list.getAdapter().getCount() - 1).performClick();
	}

	@Test
	public void feedListsPagesAndKeepsTheGroupWhilePaging() throws Exception {
		GlobalVariable.userID = "401";
		// as the meeting detail starts it
		ThinkingListActivity.meetingId = "1";
		ThinkingListActivity.meetingName = "大会";
		ThinkingListActivity list = start(ThinkingListActivity.class, new Intent());
		MyListView lv = (MyListView) list.findViewById(R.id.thinking_lv);
		// Pages hold 10 rows: 10 after the first load, 20 after one more page, and 24 after the
		// third, which has only 4 left.
		idleUntil(() -> rows(lv) == 10);
		assertEquals("今天的收获很大", text(row(lv, 0), R.id.thinking_content));
		assertEquals("(0)", text(row(lv, 0), R.id.reply_count));
		loadMore(lv);
		idleUntil(() -> rows(lv) == 20);
		// id 10 answers comment 7: the parent is quoted; id 5 has two comments
		View reply = row(lv, 14);
		assertEquals("谢谢提醒，已经找到了", text(reply, R.id.thinking_content));
		assertEquals(View.VISIBLE, reply.findViewById(R.id.sub_comment_layout).getVisibility());
		assertEquals("刘洋:同意，主讲人讲得很透彻", text(reply, R.id.sub_comment_content));
		assertEquals("(2)", text(row(lv, 19), R.id.reply_count));
		loadMore(lv);
		idleUntil(() -> rows(lv) == 24);
		assertEquals(View.VISIBLE, row(lv, 21).findViewById(R.id.isTiwenImageView).getVisibility());

		// the group popup: 官方 lists the official account's thinkings, and paging stays in the group
		list.findViewById(R.id.pop_layout).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView groups = (ListView) popup.getContentView().findViewById(R.id.lvGroup);
		// Position 1 in the group list is the official group. It has 3 thinkings, and a further
		// load-more keeps 3 rows: the footer text returns to "加载更多" without rows from other groups
		// being added.
		groups.performItemClick(null, 1, 1);
		idleUntil(() -> rows(lv) == 3);
		assertEquals("官方", text(list.findViewById(R.id.thinking_top_bar), R.id.thinking_type_tv));
		assertEquals("大会会务组", text(row(lv, 0), R.id.thinking_Name));
		loadMore(lv);
		idleUntil(() -> "加载更多".equals(MyListView.tv.getText().toString()));
		assertEquals(3, rows(lv));

		// a row opens its thinking, an avatar its author, a picture the viewer
		lv.performItemClick(row(lv, 1), 1, 1);
		Intent detail = nextStarted(list);
		assertEquals(ThinkingDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("12", detail.getStringExtra("feedId"));
		row(lv, 0).findViewById(R.id.user_img).performClick();
		Intent profile = nextStarted(list);
		assertEquals(OtherDataActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("400", profile.getStringExtra("userid"));
		row(lv, 0).findViewById(R.id.content_pic).performClick();
		Intent viewer = nextStarted(list);
		assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("http://img.example/feed/m1_20.png", viewer.getStringExtra("url"));

		list.findViewById(R.id.publish_thinking).performClick();
		Intent send = nextStarted(list);
		assertEquals(SendThinkingActivity.class.getName(), send.getComponent().getClassName());
		assertEquals("1", send.getStringExtra("meetindID"));
		assertEquals("大会", send.getStringExtra("meeting_Name"));
	}

	@Test
	public void detailShowsCommentsTakesRepliesAndDeletesOwn() throws Exception {
		GlobalVariable.userID = "401";
		// Feed 5 has two comments; the count label changes only after the load, so the test waits
		// on it.
		ThinkingDetailActivity detail = start(ThinkingDetailActivity.class,
				new Intent().putExtra("feedId", "5"));
		ListView lv = (ListView) detail.findViewById(R.id.replay_thinking_lv);
		TextView count = (TextView) detail.findViewById(R.id.thinking_detail_count);
		idleUntil(() -> "评论(2)".equals(count.getText().toString()));
		assertEquals("陈静", ((TextView) detail.findViewById(R.id.thinking_detail_title)).getText().toString());
		assertEquals("和老朋友在会场重逢", ((TextView) detail.findViewById(R.id.thinking_detail_content)).getText().toString());
		LinearLayout ats = (LinearLayout) detail.findViewById(R.id.userimgs);
		assertEquals(2, ats.getChildCount());
		assertEquals("刘洋", text(ats.getChildAt(0), R.id.user_item_name));
		// row 0 is the header; comment 10 (mine) answers comment 7 and quotes it
		View mine = row(lv, 2);
		assertEquals("刘洋:同意，主讲人讲得很透彻", text(mine, R.id.sub_comment_content));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.comment_delete).getVisibility());
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.comment_delete).getVisibility());

		// a face from the grid goes into the text as its name
		detail.findViewById(R.id.face_ib).performClick();
		GridView faces = (GridView) detail.findViewById(R.id.faceGrid);
		assertEquals(View.VISIBLE, faces.getVisibility());
		// The grid has 74 faces; tapping the first one puts its bracketed name into the reply box,
		// not an image.
		assertEquals(74, faces.getAdapter().getCount());
		faces.performItemClick(null, 0, 0);
		EditText box = (EditText) detail.findViewById(R.id.publish_text);
		assertEquals("[微笑]", box.getText().toString());

		// a reply to the thinking, then to comment 7
		box.setText("我也在");
		detail.findViewById(R.id.replay_thinking_bt).performClick();
		idleUntil(() -> "评论(3)".equals(count.getText().toString()));
		JSONObject stored = server.store.find("feeds", "content", "我也在");
		assertEquals("5", stored.getString("feedid"));
		assertEquals("5", stored.getString("parentid"));
		assertEquals("401", stored.getString("userid"));
		// Replying from a comment row sets the hint to its author and sends the next reply with
		// that comment as parentid and its author as followuserid.
		row(lv, 1).findViewById(R.id.comment_replay).performClick();
		assertEquals("回复刘洋:", box.getHint().toString());
		box.setText("好的");
		detail.findViewById(R.id.replay_thinking_bt).performClick();
		idleUntil(() -> "评论(4)".equals(count.getText().toString()));
		JSONObject answer = server.store.find("feeds", "content", "好的");
		assertEquals("7", answer.getString("parentid"));
		assertEquals("402", answer.getString("followuserid"));

		// Deleting comment 10 removes it from the server and brings the count back from 4 to 3.
		row(lv, 2).findViewById(R.id.comment_delete).performClick();
		idleUntil(() -> "评论(3)".equals(count.getText().toString()));
		assertNull(server.store.find("feeds", "id", "10"));
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyFeedMissingThinkingAndRefusedPosts() throws Exception {
		// a meeting without thinkings shows the no-content image
		ThinkingListActivity.meetingId = "3";
		ThinkingListActivity list = start(ThinkingListActivity.class, new Intent());
		View none = list.findViewById(R.id.nolist);
		idleUntil(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.findViewById(R.id.thinking_lv).getVisibility());
		// publishing needs a login
		list.findViewById(R.id.publish_thinking).performClick();
		assertEquals(EhuiUserLoginActivity.class.getName(), nextStarted(list).getComponent().getClassName());

		// a deleted thinking
		ThinkingDetailActivity gone = start(ThinkingDetailActivity.class, new Intent().putExtra("feedId", "99"));
		awaitToast("网络正忙,请稍后再试");

		// an empty reply is refused on the screen, an unknown user by the server
		GlobalVariable.userID = "401";
		ThinkingDetailActivity detail = start(ThinkingDetailActivity.class, new Intent().putExtra("feedId", "2"));
		TextView count = (TextView) detail.findViewById(R.id.thinking_detail_count);
		idleUntil(() -> "评论(0)".equals(count.getText().toString()));
		// An empty reply is stopped on the screen, before any request is sent.
		detail.findViewById(R.id.replay_thinking_bt).performClick();
		assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
		GlobalVariable.userID = "999";
		((EditText) detail.findViewById(R.id.publish_text)).setText("你好");
		detail.findViewById(R.id.replay_thinking_bt).performClick();
		awaitToast("发布失败,请稍后再试!");
		assertNull(server.store.find("feeds", "content", "你好"));
		assertNotNull(server.store.find("feeds", "id", "2"));
	}

	@Test
	public void failedLoadMoreSkipsNoPage() throws Exception {
		ThinkingListActivity.meetingId = "1";
		ThinkingListActivity list = start(ThinkingListActivity.class, new Intent());
		MyListView lv = (MyListView) list.findViewById(R.id.thinking_lv);
		idleUntil(() -> rows(lv) == 10);
		// the server cannot be reached for one load-more; the next one brings page 2
		System.setProperty("ehui.server", server.baseUrl().replace("/mobile/", "/down/"));
		loadMore(lv);
		awaitToast("网络错误，请稍后重试...");
		idleUntil(() -> "加载更多".equals(MyListView.tv.getText().toString()));
		server.applySettings();
		loadMore(lv);
		// After the failed attempt, the next load-more brings page 2 with the same rows as in the
		// first test, so the failure did not advance the page.
		idleUntil(() -> rows(lv) == 20);
		assertEquals(20, rows(lv));
		assertEquals("谢谢提醒，已经找到了", text(row(lv, 14), R.id.thinking_content));
	}
}
