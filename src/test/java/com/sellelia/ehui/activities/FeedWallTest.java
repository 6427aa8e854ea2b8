/*
 * Robolectric tests of the photo walls, the full-screen image viewer and the swiping gallery, run
 * against the test server and the helpers of AppTestBase. The wall activities read static fields
 * rather than intent extras, so each test sets those statics before starting a screen, and
 * resetWalls clears them again. The tests count tiles across the wall's columns to tell when a
 * page has arrived. They follow paging, group filtering, refreshes, a rotated screen and a failed
 * request, and check what each tap starts.
 */
package com.sellelia.ehui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelia.ehui.AppTestBase;
import com.sellelia.ehui.beans.Constant;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.ImageInfoBean;
import com.sellelia.ehui.views.FlowView;
import com.sellelia.ehui_education.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/** Photo walls (one meeting's, all meetings'), full-screen image and the swiping viewer. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedWallTest extends AppTestBase {

	/**
	 * The static fields outlive a single test in the same JVM, so a meetId or image list left by
	 * one test would otherwise change the next test's wall or gallery.
	 */
	@Before
	public void resetWalls() {
		ShowImageActivity.meetId = null;
		ShowImageActivity.meetName = null;
		ImageInfoActivity.imageList = new ArrayList<ImageInfoBean>();
	}

	/**
	 * Sums the children of every column: columns holding 7, 7 and 6 tiles give 20. Each child of
	 * columns must be a ViewGroup, or the cast fails.
	 */
	private static int tiles(ViewGroup columns) {
		int count = 0;
		for (int c = 0; c < columns.getChildCount(); c++) {
			count += ((ViewGroup) columns.getChildAt(c)).getChildCount();
		}
		return count;
	}

	/** Scrolls the wall down and back up, as a finger would; the wall recycles and reloads tiles. */
	private static void scrollDownAndUp(View scroll) {
		// The assertion fails unless the content is tall enough to scroll 60 pixels, so it also
		// proves the first page filled the wall.
		scroll.scrollTo(0, 60);
		assertEquals(60, scroll.getScrollY());
		scroll.scrollTo(0, 0);
	}

	/**
	 * Reads the popup window the application showed last, so pop_layout must be clicked first. The
	 * position is passed as both position and id, and the clicked view is null.
	 */
	private static void pickGroup(int position) {
		ListView groups = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lvGroup);
		groups.performItemClick(null, position, position);
	}

	@Test
	public void meetingWallLoadsMoreScrollsAndFiltersByGroup() throws Exception {
		// The wall is started with an empty intent, so it takes its meeting only from these
		// statics.
		GlobalVariable.userID = "401";
		// as the meeting detail starts it
		ShowImageActivity.meetId = "1";
		ShowImageActivity.meetName = "大会";
		ShowImageActivity wall = start(ShowImageActivity.class, new Intent());
		ViewGroup columns = (ViewGroup) wall.findViewById(R.id.find_main_layout);
		// The first page holds 20 pictures, spread over three columns.
		idleUntil(() -> tiles(columns) == 20);
		assertEquals(3, columns.getChildCount());
		View more = wall.findViewById(R.id.loadMore_Button);
		assertEquals(View.VISIBLE, more.getVisibility());
		FeedSendTest.assertColor(0xffb8860b, FeedSendTest.placed(columns, "24").bitmap);
		scrollDownAndUp(wall.findViewById(R.id.waterfall_scroll));

		// The second load-more brings one more tile (21). The third brings none, hides the button
		// and raises the toast.
		wall.loadMore(more);
		idleUntil(() -> tiles(columns) == 21);
		wall.loadMore(more);
		idleUntil(() -> more.getVisibility() == View.GONE);
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		// The tile's URL is the picture path with "_zoom_160.jpg" appended.
		assertEquals("http://image.ehui.example/feed/m1_1.png_zoom_160.jpg",
				FeedSendTest.placed(columns, "1").getFlowTag().getImageURL());

		// Tapping tile 24 opens the thinking detail with that feed id, the title and the thumbnail
		// URL as extras.
		FeedSendTest.placed(columns, "24").performClick();
		Intent detail = nextStarted(wall);
		assertEquals(ThinkingDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("24", detail.getStringExtra("feedId"));
		assertEquals("晒图", detail.getStringExtra("toptitle"));
		assertEquals("http://image.ehui.example/feed/m1_24.png_zoom_160.jpg", detail.getStringExtra("imageURL"));

		wall.findViewById(R.id.pop_layout).performClick();
		// Group 1 keeps three pictures, one in each column, among them feed 12, and the group's
		// name replaces the type label.
		pickGroup(1);
		idleUntil(() -> tiles(columns) == 3 && FeedSendTest.placed(columns, "12") != null);
		assertEquals("官方", ((TextView) wall.findViewById(R.id.show_image_type_tv)).getText().toString());
		for (int c = 0; c < 3; c++) {
			assertEquals(1, ((ViewGroup) columns.getChildAt(c)).getChildCount());
		}
		// back to all: paging starts over, though the earlier pass had run out of pages
		wall.findViewById(R.id.pop_layout).performClick();
		pickGroup(0);
		idleUntil(() -> tiles(columns) == 20);
		wall.loadMore(more);
		idleUntil(() -> tiles(columns) == 21);
		assertEquals(21, tiles(columns));

		// The thinking list gets its meeting through a static field, while the send screen gets it
		// as an extra under the key spelled "meetindID".
		wall.findViewById(R.id.goto_thinklist).performClick();
		assertEquals(ThinkingListActivity.class.getName(), nextStarted(wall).getComponent().getClassName());
		assertEquals("1", ThinkingListActivity.meetingId);
		wall.findViewById(R.id.goto_print_img).performClick();
		Intent send = nextStarted(wall);
		assertEquals(SendThinkingActivity.class.getName(), send.getComponent().getClassName());
		assertEquals("1", send.getStringExtra("meetindID"));
	}

	@Test
	public void allMeetingsWallLoadsMoreAndOpensTheThinking() throws Exception {
		// as the meeting list's photo-wall button starts it
		Tab1Activity wall = start(Tab1Activity.class, new Intent());
		ViewGroup columns = (ViewGroup) wall.findViewById(R.id.find_main_layout);
		idleUntil(() -> tiles(columns) == 20);
		assertEquals("照片墙", ((TextView) wall.findViewById(R.id.pub_topbar_title)).getText().toString());
		View more = wall.findViewById(R.id.loadMore_Button);
		assertEquals(View.VISIBLE, more.getVisibility());
		scrollDownAndUp(wall.findViewById(R.id.waterfall_scroll));
		wall.loadMore(more);
		idleUntil(() -> tiles(columns) == 22);
		assertEquals(View.GONE, more.getVisibility());
		FeedSendTest.assertColor(0xffff7f50, FeedSendTest.placed(columns, "25").bitmap);
		wall.loadMore(more);
		FeedThinkingTest.awaitToast("当前没有更多数据,请稍候再试");
		// the menu's refresh starts over, and paging with it
		wall.onOptionsItemSelected(new RoboMenuItem(R.id.menu_1));
		idleUntil(() -> tiles(columns) == 20);
		wall.loadMore(more);
		idleUntil(() -> tiles(columns) == 22);
		assertEquals(22, tiles(columns));

		FeedSendTest.placed(columns, "25").performClick();
		Intent intent = nextStarted(wall);
		assertEquals("25", intent.getStringExtra("feedId"));
		// The intent the tile started is replayed here to check that the detail screen loads feed
		// 25's text and shows its picture.
		ThinkingDetailActivity detail = start(ThinkingDetailActivity.class, intent);
		TextView content = (TextView) detail.findViewById(R.id.thinking_detail_content);
		idleUntil(() -> "会议二的现场".equals(content.getText().toString()));
		assertEquals("晒图", ((TextView) detail.findViewById(R.id.thinking_top_title)).getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.content_pic).getVisibility());
	}

	@Test
	public void viewerShowsAndSavesAndTheGallerySwipes() throws Exception {
		// as a thinking's picture opens it
		ImageActivity viewer = start(ImageActivity.class, new Intent().putExtra("url", "http://img.example/feed/m1_2.png"));
		ImageView large = (ImageView) viewer.findViewById(R.id.large_image);
		idleUntil(() -> large.getDrawable() instanceof BitmapDrawable);
		FeedSendTest.assertColor(0xff5bc0de, ((BitmapDrawable) large.getDrawable()).getBitmap());
		// The saved file is named after the URL's last path segment and placed under
		// Constant.EHUI_DIR. Deleting it first means the decode below checks this save and not an
		// earlier one.
		File saved = new File(Constant.EHUI_DIR, "m1_2.png");
		saved.delete();
		viewer.findViewById(R.id.btIvSave).performClick();
		assertEquals("图片已保存到:" + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
		FeedSendTest.assertColor(0xff5bc0de, BitmapFactory.decodeFile(saved.getPath()));

		// An address the server does not serve ends in the download-failure toast.
		start(ImageActivity.class, new Intent().putExtra("url", "http://img.example/feed/none.png"));
		FeedThinkingTest.awaitToast("图片下载失败！");

		// the swiping viewer reads its pictures from the static list
		for (int i = 1; i <= 3; i++) {
			ImageInfoBean bean = new ImageInfoBean();
			bean.setId("p" + i);
			// The third bean points at m1_4, so the picture saved from the third page can be told
			// apart by its color. The ids p1 to p3 become the page tags looked up below.
			bean.setPicurl("/feed/m1_" + (i == 3 ? 4 : i) + ".png");
			bean.setUsername("用户" + i);
			bean.setContent("说明" + i);
			ImageInfoActivity.imageList.add(bean);
		}
		// With index 1, the label reads "2/3" (the one-based page over the list size), and moving
		// to item 2 turns it into "3/3".
		ImageInfoActivity info = start(ImageInfoActivity.class, new Intent().putExtra("index", 1));
		TextView label = (TextView) info.findViewById(R.id.tvIvText);
		assertEquals("2/3", label.getText().toString());
		ViewPager pager = (ViewPager) info.findViewById(R.id.imageGuidePages);
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(2);
		assertEquals("3/3", label.getText().toString());
		View page = pager.findViewWithTag("p3");
		assertEquals("用户3 : 说明3", ((TextView) page.findViewById(R.id.imageInfo_content)).getText().toString());
		File third = new File(Constant.EHUI_DIR, "m1_4.png");
		third.delete();
		// Saving from the gallery stores the current page's picture, m1_4. The save completes
		// asynchronously, so the test waits for the toast.
		info.findViewById(R.id.btIvSave).performClick();
		FeedThinkingTest.awaitToast(("图片已保存到:" + third.getAbsolutePath()));
		FeedSendTest.assertColor(0xfff0ad4e, BitmapFactory.decodeFile(third.getPath()));
	}

	@Test
	public void aRefreshDuringTheLoadLeavesNoProgressOpen() throws Exception {
		// The route blocks the server's answer on the latch, so the first load stays pending with
		// its progress dialog open. Released, it answers result 0 and no pictures.
		ShowImageActivity.meetId = "1";
		CountDownLatch held = new CountDownLatch(1);
		server.route("piclistByMeetid", r -> {
			held.await();
			return "{\"result\":0}";
		});
		start(ShowImageActivity.class, new Intent());
		Dialog first = ShadowDialog.getLatestDialog();
		// a picture sent meanwhile asks the wall to load again
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Constant.UPDATE_IMAGEITEM_LIST).putExtra("isUpdate", true));
		idleUntil(() -> ShadowDialog.getLatestDialog() != first);
		Dialog second = ShadowDialog.getLatestDialog();
		held.countDown();
		idleUntil(() -> !second.isShowing());
		assertFalse(first.isShowing());
		assertFalse(second.isShowing());
	}

	@Test
	public void aTurnedWallStillShowsItsMeeting() throws Exception {
		ShowImageActivity.meetId = "1";
		// Built through a controller so that turned can recreate the screen. The new instance
		// keeps the static meetId and loads its own 20 tiles.
		ActivityController<ShowImageActivity> screen = Robolectric.buildActivity(ShowImageActivity.class, new Intent()).setup();
		ViewGroup before = (ViewGroup) screen.get().findViewById(R.id.find_main_layout);
		idleUntil(() -> tiles(before) == 20);
		ViewGroup columns = (ViewGroup) turned(screen).findViewById(R.id.find_main_layout);
		idleUntil(() -> tiles(columns) == 20);
		assertEquals(20, tiles(columns));
	}

	@Test
	public void failedLoadMoreStopsSpinningAndSkipsNoPage() throws Exception {
		ShowImageActivity.meetId = "1";
		ShowImageActivity wall = start(ShowImageActivity.class, new Intent());
		ViewGroup columns = (ViewGroup) wall.findViewById(R.id.find_main_layout);
		idleUntil(() -> tiles(columns) == 20);
		View more = wall.findViewById(R.id.loadMore_Button);
		// the server cannot be reached for one load-more; the next one brings page 2
		System.setProperty("ehui.server", server.baseUrl().replace("/mobile/", "/down/"));
		wall.loadMore(more);
		FeedThinkingTest.awaitToast("网络正忙,请稍候再试");
		assertEquals(View.GONE, wall.findViewById(R.id.progress_bar).getVisibility());
		server.applySettings();
		wall.loadMore(more);
		idleUntil(() -> tiles(columns) == 21);
		assertEquals(21, tiles(columns));
	}
}
