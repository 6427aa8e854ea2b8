/*
 * Drives the settings-side screens under Robolectric against the test server: the privacy
 * switches, feedback, about, recommended apps, QR scanning and private messages. Most tests start
 * an activity with start and act through clicks or tap. They then wait with idleUntil for the
 * asynchronous reply and assert on views, toasts, the GlobalVariable statics and server.store
 * rows. The statics are shared between screens and between tests. So tests set
 * GlobalVariable.userID before starting a screen that loads a profile or sends as a user.
 */
package com.sellelia.ehui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.views.MyListView;
import com.sellelia.ehui_education.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Privacy, feedback, about, recommended apps, QR scan, private message. */
public class SettingsPagesTest extends SettingsTestBase {

	/**
	 * Reads which drawable resource the view's background was inflated from, so a switch's on or
	 * off state can be checked as yes_bg or no_bg.
	 */
	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** 800's profile as user 1, who follows 800 and is not followed back, sees it. */
	private static OtherDataActivity profileSeenBy1() throws InterruptedException {
		// The viewer is set through the static before the screen starts; the profile then loads
		// asynchronously and is ready once the real-name field has text.
		GlobalVariable.userID = "1";
		OtherDataActivity profile = start(OtherDataActivity.class, new Intent().putExtra("userid", "800"));
		idleUntil(() -> text(profile, R.id.my_real_name).length() > 0);
		return profile;
	}

	@Test
	public void privacySwitchIsStoredAndAnsweredBack() throws Exception {
		// Before the switch, user 800 hides the phone number, so another viewer gets the
		// hidden-number notice instead of digits.
		assertEquals("TA未公开手机号", text(profileSeenBy1(), R.id.other_phonenumber));
		EhuiSettingActivity hub = hub("800");
		tap(hub, "隐私设置");
		UserPrivateSetActivity privacy = start(UserPrivateSetActivity.class, nextStarted(hub));
		ImageButton phone = (ImageButton) privacy.findViewById(R.id.set_showphone_yes_no);
		// Starting states: phone hidden from all (no_bg) and email shown to followers (yes_bg),
		// matching the values SettingsTestBase resets before each test.
		assertEquals(R.drawable.no_bg, background(phone));
		assertEquals(R.drawable.yes_bg, background(privacy.findViewById(R.id.set_show_email_follow_yes_no)));

		phone.performClick();
		// The static flips only after the server answers, so the test waits before checking the
		// drawable and the stored row, where the flag is kept as the string "1".
		idleUntil(() -> GlobalVariable.phone_show_all);
		assertEquals(R.drawable.yes_bg, background(phone));
		assertEquals("1", server.store.find("usersettings", "userid", "800").getString("phone_show_all"));

		// Clearing the static and reopening the hub shows that the value comes back from the
		// server's settings row, not from memory.
		GlobalVariable.phone_show_all = false;
		hub("800");
		assertTrue(GlobalVariable.phone_show_all);
		// and others now see the number
		assertEquals("13800000800", text(profileSeenBy1(), R.id.other_phonenumber));
	}

	@Test
	public void privacySwitchStaysWhenRefusedOrUnanswered() throws Exception {
		// User 999 has no account on the server, so the first click is refused with a toast.
		GlobalVariable.userID = "999";
		UserPrivateSetActivity privacy = start(UserPrivateSetActivity.class);
		ImageButton email = (ImageButton) privacy.findViewById(R.id.set_showemail_yes_no);
		email.performClick();
		idleUntil(() -> ShadowToast.shownToastCount() == 1);
		// Port 1 on the local host does not answer, so the second click ends in a network failure
		// and the busy toast.
		System.setProperty("ehui.server", "http://127.0.0.1:1/app/api/mobile/");
		email.performClick();
		idleUntil(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("网络正忙,请稍候再试", ShadowToast.getTextOfLatestToast());
		// After both failures the button, the static and the store are unchanged: the switch moves
		// only on a successful reply.
		assertEquals(R.drawable.no_bg, background(email));
		assertFalse(GlobalVariable.email_show_all);
		assertNull(server.store.find("usersettings", "userid", "999"));
	}

	@Test
	public void feedbackIsKept() throws Exception {
		GlobalVariable.userID = "800";
		FanKuiActivity feedback = start(FanKuiActivity.class);
		assertEquals("用户反馈", text(feedback, R.id.top_title_TextView));
		((EditText) feedback.findViewById(R.id.content_EditText)).setText("希望增加日程提醒");
		// The counter shows characters left: 8 typed of 500 leaves 492.
		assertEquals("492", text(feedback, R.id.control_wordsize));
		tap(feedback, "发送");
		// Sending finishes the screen once the server keeps the feedback; the thanks toast and the
		// stored row follow.
		idleUntil(feedback::isFinishing);
		assertEquals("感谢你的反馈...", ShadowToast.getTextOfLatestToast());
		JSONObject kept = server.store.find("feedback", "userid", "800");
		assertEquals("希望增加日程提醒", kept.getString("content"));
	}

	@Test
	public void feedbackNeedsTextAndAKnownUser() throws Exception {
		GlobalVariable.userID = "999";
		FanKuiActivity feedback = start(FanKuiActivity.class);
		EditText content = (EditText) feedback.findViewById(R.id.content_EditText);
		content.setText("好");
		// Clearing empties the box, so the counter returns to the full 500.
		tap(feedback, "清空");
		assertEquals("500", text(feedback, R.id.control_wordsize));
		// An empty box is refused at once, before any request, so no waiting is needed for this
		// toast.
		tap(feedback, "发送");
		assertEquals("反馈内容不能为空...", ShadowToast.getTextOfLatestToast());
		content.setText("好");
		tap(feedback, "发送");
		// With text, the request does go out; for unknown user 999 it fails, the screen stays open
		// and nothing is stored.
		idleUntil(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("反馈失败,请稍后再试", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		assertTrue(server.store.table("feedback").isEmpty());
	}

	@Test
	public void aboutShowsAndGoesBack() {
		AboutAcitvity about = start(AboutAcitvity.class);
		assertEquals("关于", text(about, R.id.pub_topbar_title));
		// The back button finishes the about screen.
		tap(about, "返回");
		assertTrue(about.isFinishing());
	}

	@Test
	public void recommendedAppsPageOnAndOpenTheirLink() throws Exception {
		AppRecommendActivity apps = start(AppRecommendActivity.class);
		MyListView list = (MyListView) apps.findViewById(R.id.applist_ListView);
		ListAdapter rows = list.getAdapter();
		// 11 rows are the 10 apps of the first page plus the load-more footer the list appends.
		idleUntil(() -> rows.getCount() == 11);
		View first = rows.getView(0, null, list);
		assertEquals("会议笔记", ((TextView) first.findViewById(R.id.app_name)).getText().toString());
		assertEquals("会议笔记，开会更轻松", ((TextView) first.findViewById(R.id.app_content)).getText().toString());

		// tapping the footer loads page 2 (the 2 other Android apps; the iPhone one is not listed), then page 3 is empty
		for (int page = 2; page <= 3; page++) {
			// The last row is the footer; tapping it requests the next page, and loading is over
			// when the footer label returns to the load-more text.
			rows.getView(rows.getCount() - 1, null, list).performClick();
			idleUntil(() -> "加载更多".equals(MyListView.tv.getText().toString()));
		}
		// 12 apps plus the footer; the wrapped adapter leaves the footer out, so index 11 is the
		// last app of page 2.
		assertEquals(13, rows.getCount());
		View last = ((HeaderViewListAdapter) rows).getWrappedAdapter().getView(11, null, list);
		assertEquals("人脉圈", ((TextView) last.findViewById(R.id.app_name)).getText().toString());

		// Clicking an app row opens its download link with ACTION_VIEW.
		list.performItemClick(first, 1, 1);
		Intent view = nextStarted(apps);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://apps.example/download/2", view.getDataString());
	}

	@Test
	public void noRecommendedAppShowsTheEmptyImage() throws Exception {
		// With no apps stored, the first page comes back empty and the empty image is shown
		// instead of rows.
		server.store.table("recommendapps").clear();
		AppRecommendActivity apps = start(AppRecommendActivity.class);
		View empty = apps.findViewById(R.id.no_content_video);
		idleUntil(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, empty.getVisibility());
	}

	/** A camera preview frame: the luminance bytes of the picture, one per pixel. */
	private static byte[] frame(BitMatrix code) {
		// One byte per pixel in row-major order, at index y * width + x; dark modules become 0 and
		// light ones 255, so an all-false matrix gives a blank white frame.
		byte[] frame = new byte[code.getWidth() * code.getHeight()];
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				frame[y * code.getWidth() + x] = code.get(x, y) ? 0 : (byte) 255;
			}
		}
		return frame;
	}

	@Test
	public void scannedCodeOpensItsResult() throws Exception {
		TwoDimCodeActivity scan = start(TwoDimCodeActivity.class);
		// A blank frame holds no code: decodeFrame returns false and starts nothing.
		assertFalse(scan.decodeFrame(frame(new BitMatrix(200, 200)), 200, 200));
		assertNull(shadowOf(scan).getNextStartedActivity());

		BitMatrix code = new QRCodeWriter().encode("www.hui.cn", BarcodeFormat.QR_CODE, 200, 200);
		// A decoded code hands its text to the result screen and closes the scanner.
		assertTrue(scan.decodeFrame(frame(code), 200, 200));
		Intent result = nextStarted(scan);
		assertEquals("www.hui.cn", result.getStringExtra("content"));
		assertTrue(scan.isFinishing());

		ScanResltActivity shown = start(ScanResltActivity.class, result);
		assertEquals("扫描结果", text(shown, R.id.pub_topbar_title));
		TextView content = (TextView) shown.findViewById(R.id.content_result_tv);
		assertEquals("www.hui.cn", content.getText().toString());
		// The 10-character result is shown as a single link.
		assertEquals(1, content.getUrls().length);
		// longer than 13 characters: plain text
		result.putExtra("content", "www.hui.cn/meeting/1");
		// The same intent is reused with only the content changed; at 20 characters no link is
		// made.
		assertEquals(0, ((TextView) start(ScanResltActivity.class, result).findViewById(R.id.content_result_tv)).getUrls().length);
	}

	@Test
	public void privateMessageScreenCountsClearsRejectsEmptyTextAndSends() throws Exception {
		GlobalVariable.macLimit = "02:00:00:00:00:00";
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PrivateActivity.class).putExtra("feedid", "1")
				.putExtra("userid", "2");
		PrivateActivity message = start(PrivateActivity.class, open);
		assertEquals("私 信", text(message, R.id.title_TextView));
		EditText content = (EditText) message.findViewById(R.id.content_EditText);
		content.setText(" 你好 ");
		// The characters-left counter updates as soon as the text is set.
		assertEquals("298", text(message, R.id.control_wordsize));
		message.findViewById(R.id.clear_EditText).performClick();
		assertEquals("", content.getText().toString());
		// Spaces alone count as empty, so the text is trimmed before the check and the screen
		// stays open.
		content.setText("   ");
		message.findViewById(R.id.reply_ok).performClick();
		assertEquals("内容不能为空...", ShadowToast.getTextOfLatestToast());
		assertFalse(message.isFinishing());
		content.setText("会后见");
		message.findViewById(R.id.reply_ok).performClick();
		// The screen closes right after the send tap, before the server replies; the success toast
		// arrives later, so the test waits for it.
		assertTrue(message.isFinishing());
		idleUntil(() -> "发布成功!".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject sent = server.store.find("privatemsgs", "content", "会后见");
		// The stored message is expected with sender 2 and receiver 1, matching the userid and
		// feedid extras.
		assertEquals("2 1", sent.getString("senduid") + " " + sent.getString("receiveuid"));

		// A fresh screen checks that the back button closes it without sending.
		PrivateActivity other = start(PrivateActivity.class, open);
		other.findViewById(R.id.reply_back).performClick();
		assertTrue(other.isFinishing());
	}
}
