/*
 * Tests binding Sina and QQ from the settings hub and the share screens that binding opens. It
 * also covers posting to Sina from the thinking and question screens, and inviting friends from
 * the Sina, QQ and RenRen friend lists. Bindings live in SystemSetting statics, and posts land in
 * static lists on the SDK classes (HttpManager.statuses, ClientHttpRequest.posted, Renren.posted),
 * which the tests read back. Friend lists sit inside a PullDownView, so helpers unwrap its adapter
 * and redraw rows on demand; boundToSinaAndQq puts the hub in the state the invite tests need.
 */
package com.sellelia.ehui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ellatro.sina.SinaShareActivity;
import com.ellatro.tencent.TencentShareAcitivity;
import com.renren.api.connect.android.Renren;
import com.sellelia.ehui.beans.AccessTokenKeeper;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.SystemSetting;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.PullDownView;
import com.sellelia.ehui_education.R;
import com.tencent.tauth.http.ClientHttpRequest;
import com.weibo.sdk.android.net.HttpManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Binding Sina and QQ in Settings and sharing; inviting Sina, QQ and RenRen friends. */
public class SocialShareTest extends SocialTestBase {

	/**
	 * Unwraps the PullDownView's list adapter so counts and positions cover friends only, without
	 * the wrapper's header or footer rows.
	 */
	private static ListAdapter rows(Activity activity, int pullDownView) {
		ListView list = ((PullDownView) activity.findViewById(pullDownView)).getListView();
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Builds a new row view with nothing to reuse, so it reflects the adapter's current state
	 * rather than what is on screen.
	 */
	private static View row(Activity activity, int pullDownView, int position) {
		ListView list = ((PullDownView) activity.findViewById(pullDownView)).getListView();
		return rows(activity, pullDownView).getView(position, null, list);
	}

	/** The invite button's label as the adapter now draws the row. */
	private static String inviteLabel(Activity activity, int position) {
		// Because row builds a fresh view, the label shows the invite state the adapter keeps for
		// that friend.
		return ((Button) row(activity, R.id.find_Friends_ListView, position).findViewById(R.id.btn_isinvate)).getText().toString();
	}

	/**
	 * Resource id the background came from, used to tell the bind and unbind images apart.
	 */
	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void settingsBindSinaThenShareWithPickedFollowsAndUnbind() throws Exception {
		GlobalVariable.userID = "1";
		JSONObject user = server.store.find("users", "id", "1");
		// Removing the weibo field makes user 1 start unlinked, so the link written on binding can
		// be observed.
		user.remove("weibo");
		EhuiSettingActivity settings = start(EhuiSettingActivity.class);
		ImageButton sina = (ImageButton) settings.findViewById(R.id.sina_isband_button);
		sina.performClick();
		// The bind flag flips at once; the server link is written asynchronously, so the test
		// waits for the field.
		assertTrue(SystemSetting.isBindSina);
		idleUntil(() -> user.has("weibo"));
		assertEquals(HttpManager.ACCOUNT_UID, user.getString("weibo"));
		assertEquals(R.drawable.unbandweibo_up, background(sina));
		// Binding also opens the Sina share screen, prefilled with the default share text.
		Intent shareIntent = nextStarted(settings);
		assertEquals(SinaShareActivity.class.getName(), shareIntent.getComponent().getClassName());
		String content = settings.getString(R.string.default_share_content);

		SinaShareActivity share = start(SinaShareActivity.class, shareIntent);
		assertEquals(content, text(share, R.id.content_EditText));
		// The mention button starts the follow picker for a result with RETURN_CODE; the test runs
		// that activity itself and feeds its result back.
		share.andWhoEvent(null);
		ShadowActivity.IntentForResult pick = shadowOf(share).getNextStartedActivityForResult();
		assertEquals(WeiBoFriendListAcitvity.RETURN_CODE, pick.requestCode);
		WeiBoFriendListAcitvity picker = start(WeiBoFriendListAcitvity.class, pick.intent);
		idleUntil(() -> rows(picker, R.id.weibo_pullDownView).getCount() == 4);
		ImageView avatar = (ImageView) row(picker, R.id.weibo_pullDownView, 0).findViewById(R.id.user_icon);
		// Avatars load asynchronously; a bitmap 60 wide shows the image has arrived.
		idleUntil(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 60);
		assertEquals(60, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
		((CheckBox) row(picker, R.id.weibo_pullDownView, 0).findViewById(R.id.isSelect_CheckBox)).setChecked(true);
		((CheckBox) row(picker, R.id.weibo_pullDownView, 1).findViewById(R.id.isSelect_CheckBox)).setChecked(true);
		picker.findViewById(R.id.top_right_Button).performClick();
		assertTrue(picker.isFinishing());
		// The names picked in rows 0 and 1 are appended after the existing text, each as " @name".
		shadowOf(share).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(content + " @王芳 @李明", text(share, R.id.content_EditText));
		// Sending posts the whole text with the bound token, then shows the success toast and
		// closes.
		share.saveData(null);
		assertTrue(share.isFinishing());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertEquals(content + " @王芳 @李明", HttpManager.statuses.get(0).getValue("status"));
		assertEquals(HttpManager.ACCOUNT_TOKEN, HttpManager.statuses.get(0).getValue("access_token"));

		// A second tap unbinds: the flag is cleared, the bind image returns and the saved token is
		// no longer valid.
		sina.performClick();
		assertFalse(SystemSetting.isBindSina);
		assertEquals(R.drawable.bandweibo_up, background(sina));
		assertFalse(AccessTokenKeeper.readAccessToken(settings).isSessionValid());
	}

	@Test
	public void settingsBindQqThroughTheOAuthPageThenShareToTencentWeiboAndUnbind() throws Exception {
		GlobalVariable.userID = "1";
		EhuiSettingActivity settings = start(EhuiSettingActivity.class);
		ImageButton qq = (ImageButton) settings.findViewById(R.id.qq_band_button);
		// The QQ button opens the OAuth page; grantQq completes it with a token, after which
		// settings opens the Tencent share screen.
		qq.performClick();
		grantQq(nextStarted(settings), "qq-token-3");
		Intent shareIntent = nextStarted(settings);
		assertEquals(TencentShareAcitivity.class.getName(), shareIntent.getComponent().getClassName());
		assertEquals(R.drawable.unbandweibo_up, background(qq));
		assertTrue(SystemSetting.isBindqq);
		// The server stores the QQ link as the open id, asynchronously.
		idleUntil(() -> server.store.find("users", "id", "1").has("qq"));
		assertEquals(SystemSetting.mOpenId, server.store.find("users", "id", "1").getString("qq"));

		TencentShareAcitivity share = start(TencentShareAcitivity.class, shareIntent);
		String content = settings.getString(R.string.default_share_content);
		assertEquals(content, text(share, R.id.content_EditText));
		type(share, R.id.content_EditText, content + " #ehui#");
		// The post carries the edited text, the granted token and the open id.
		share.saveData(null);
		idleUntil(share::isFinishing);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		Bundle post = ClientHttpRequest.posted.get(0);
		assertEquals(content + " #ehui#", post.getString("content"));
		assertEquals("qq-token-3", post.getString("access_token"));
		assertEquals(SystemSetting.mOpenId, post.getString("openid"));

		// Unbinding clears the flag and removes the saved qq_token.
		qq.performClick();
		assertFalse(SystemSetting.isBindqq);
		assertNull(Utils.readData(settings, "qq_token", 1));
		assertEquals(R.drawable.bandweibo_up, background(qq));
	}

	@Test
	public void shareScreensRefuseEmptyTooLongOrUnboundText() throws Exception {
		// 141 copies of one character: one more than the 140 allowed.
		String tooLong = new String(new char[141]).replace('\0', '字');
		SinaShareActivity sina = start(SinaShareActivity.class, new Intent().putExtra(SinaShareActivity.EXTRA_WEIBO_CONTENT, "你好"));
		TencentShareAcitivity qq = start(TencentShareAcitivity.class, new Intent().putExtra("shareContent", "你好"));
		// Without a binding, each screen refuses at once and names the service that is not bound.
		sina.saveData(null);
		assertEquals("请先绑定微博", ShadowToast.getTextOfLatestToast());
		qq.saveData(null);
		assertEquals("请先绑定QQ", ShadowToast.getTextOfLatestToast());
		SystemSetting.isBindSina = true;
		SystemSetting.isBindqq = true;
		Activity[] screens = { sina, qq };
		Runnable[] sends = { () -> sina.saveData(null), () -> qq.saveData(null) };
		for (int i = 0; i < screens.length; i++) {
			type(screens[i], R.id.content_EditText, "");
			sends[i].run();
			assertEquals("分享内容不能为空", ShadowToast.getTextOfLatestToast());
			type(screens[i], R.id.content_EditText, tooLong);
			// The counter is 140 minus the length, so 141 characters shows -1.
			assertEquals("-1", text(screens[i], R.id.control_wordsize));
			sends[i].run();
			assertEquals("分享的文本不能超过140个字符", ShadowToast.getTextOfLatestToast());
			assertFalse(screens[i].isFinishing());
		}
		// No refused send reached either SDK: both post lists stay empty.
		assertTrue(HttpManager.statuses.isEmpty());
		assertTrue(ClientHttpRequest.posted.isEmpty());
	}

	@Test
	public void thinkingAndQuestionShareToSinaBoundFromTheirToggleNotToQqSwitchedOff() throws Exception {
		GlobalVariable.userID = "1";
		AskQuestionActivity.speakList = null;
		// QQ starts bound; the btn_qq tap below switches it off, so no QQ post is expected from
		// either screen.
		SystemSetting.isBindqq = true;
		SystemSetting.mAccessToken = "qq-token-5";
		SendThinkingActivity send = start(SendThinkingActivity.class,
				new Intent().putExtra("meeting_Name", "大会").putExtra("meetindID", "1"));
		// Tapping the Sina toggle while unbound binds Sina from this screen.
		send.findViewById(R.id.btn_sina).performClick();
		assertTrue(SystemSetting.isBindSina);
		send.findViewById(R.id.btn_qq).performClick();
		type(send, R.id.idea_EditText, "现场照片");
		// a picked picture whose preview is tapped away goes to neither the server nor Sina
		send.selectImageEvent(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
		File file = FeedSendTest.picture(new File(send.getCacheDir(), "pick.png"), 0xff2266aa);
		shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// Tapping the preview removes the picked picture, so the Sina status below has no pic
		// field.
		send.findViewById(R.id.showSelectImageLayout).performClick();
		send.saveData(null);
		idleUntil(() -> !HttpManager.statuses.isEmpty());
		assertEquals("现场照片", HttpManager.statuses.get(0).getValue("status"));
		assertNull(HttpManager.statuses.get(0).getValue("pic"));

		// Sina is unbound again so that the question screen's toggle must bind it itself.
		SystemSetting.isBindSina = false;
		AskQuestionActivity question = start(AskQuestionActivity.class,
				new Intent().putExtra("topicid", "4").putExtra("meetid", "1").putExtra("meetname", "移动互联网大会"));
		question.findViewById(R.id.btn_sina).performClick();
		assertTrue(SystemSetting.isBindSina);
		question.findViewById(R.id.btn_qq).performClick();
		type(question, R.id.idea_EditText, "云上的数据如何备份？");
		question.saveData(question.findViewById(R.id.idea_EditText));
		idleUntil(() -> HttpManager.statuses.size() == 2);
		// The question screen prefixes the text with the meeting name between # marks before
		// posting to Sina.
		assertEquals("在#移动互联网大会#中提问：云上的数据如何备份？", HttpManager.statuses.get(1).getValue("status"));
		// With QQ toggled off, nothing went to QQ from either screen.
		assertTrue(ClientHttpRequest.posted.isEmpty());
	}

	@Test
	public void invitesSinaQqAndRenrenFriendsFromTheirTabs() throws Exception {
		// The hub starts with Sina and QQ bound; RenRen is then bound through Utils.bindRenRen
		// with a listener that ignores every callback, and the test waits for the flag.
		EhuiSettingActivity hub = boundToSinaAndQq();
		Utils.bindRenRen(hub, hub.renren, new com.renren.api.connect.android.view.RenrenAuthListener() {
			public void onComplete(Bundle values) { }
			public void onRenrenAuthError(com.renren.api.connect.android.exception.RenrenAuthError e) { }
			public void onCancelAuth(Bundle values) { }
			public void onCancelLogin() { }
		});
		idleUntil(() -> SystemSetting.isBindRenren);
		String invite = hub.getString(R.string.default_share_content);

		SinaFriendActivity sina = start(SinaFriendActivity.class, new Intent(hub, SinaFriendActivity.class));
		idleUntil(() -> rows(sina, R.id.find_Friends_ListView).getCount() == 4);
		View first = row(sina, R.id.find_Friends_ListView, 0);
		ImageView avatar = (ImageView) first.findViewById(R.id.user_icon);
		idleUntil(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 60);
		assertEquals(60, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
		Button button = (Button) first.findViewById(R.id.btn_isinvate);
		button.performClick();
		// The label changes as soon as the button is tapped; the status puts the friend's mention
		// before the invite text.
		assertEquals("已邀请", inviteLabel(sina, 0));
		assertEquals("@李明 " + invite, HttpManager.statuses.get(0).getValue("status"));
		((View) sina.findViewById(R.id.pulldown_footer_text).getParent()).performClick();
		idleUntil(() -> "更多".equals(text(sina, R.id.pulldown_footer_text)));
		assertEquals(4, rows(sina, R.id.find_Friends_ListView).getCount());

		TencentFriendsActivity qq = start(TencentFriendsActivity.class, new Intent(hub, TencentFriendsActivity.class));
		idleUntil(() -> rows(qq, R.id.find_Friends_ListView).getCount() == 4);
		Button qqButton = (Button) row(qq, R.id.find_Friends_ListView, 1).findViewById(R.id.btn_isinvate);
		qqButton.performClick();
		// QQ invites finish asynchronously; the post uses the token set by boundToSinaAndQq.
		idleUntil(() -> "已邀请".equals(inviteLabel(qq, 1)));
		assertEquals("@王芳 " + invite, ClientHttpRequest.posted.get(0).getString("content"));
		assertEquals("qq-token-5", ClientHttpRequest.posted.get(0).getString("access_token"));

		RenRenFriendActivity renren = start(RenRenFriendActivity.class, new Intent(hub, RenRenFriendActivity.class));
		idleUntil(() -> rows(renren, R.id.find_Friends_ListView).getCount() == 3);
		Button rrButton = (Button) row(renren, R.id.find_Friends_ListView, 2).findViewById(R.id.btn_isinvate);
		rrButton.performClick();
		idleUntil(() -> "已邀请".equals(inviteLabel(renren, 2)));
		// The RenRen status joins the mention and the invite text without a space.
		assertEquals("@张伟(2004)" + invite, Renren.posted.get(0).getString("status"));
	}

	@Test
	public void eachFriendTabLoadsOnlyWithItsOwnBinding() throws Exception {
		// Only RenRen is bound, so only its list loads; the Sina and QQ lists stay empty.
		SystemSetting.isBindRenren = true;
		RenRenFriendActivity renren = start(RenRenFriendActivity.class);
		SinaFriendActivity sina = start(SinaFriendActivity.class);
		TencentFriendsActivity qq = start(TencentFriendsActivity.class);
		idleUntil(() -> rows(renren, R.id.find_Friends_ListView).getCount() == 3);
		assertEquals(3, rows(renren, R.id.find_Friends_ListView).getCount());
		assertEquals(0, rows(sina, R.id.find_Friends_ListView).getCount());
		assertEquals(0, rows(qq, R.id.find_Friends_ListView).getCount());
	}

	@Test
	public void anInvitedLabelStaysWithItsFriendWhenTheRowViewIsReused() throws Exception {
		EhuiSettingActivity hub = boundToSinaAndQq();
		SinaFriendActivity sina = start(SinaFriendActivity.class, new Intent(hub, SinaFriendActivity.class));
		TencentFriendsActivity qq = start(TencentFriendsActivity.class, new Intent(hub, TencentFriendsActivity.class));
		idleUntil(() -> rows(sina, R.id.find_Friends_ListView).getCount() == 4
				&& rows(qq, R.id.find_Friends_ListView).getCount() == 4);
		for (Activity screen : new Activity[] { sina, qq }) {
			// Each screen's own list is needed to redraw rows into the same view.
			ListView list = ((PullDownView) screen.findViewById(R.id.find_Friends_ListView)).getListView();
			View view = row(screen, R.id.find_Friends_ListView, 0);
			Button button = (Button) view.findViewById(R.id.btn_isinvate);
			button.performClick();
			idleUntil(() -> "已邀请".equals(inviteLabel(screen, 0)));
			// Drawing friend 1 into the view that showed friend 0 must reset the label and make
			// the button clickable again.
			rows(screen, R.id.find_Friends_ListView).getView(1, view, list);
			assertEquals("邀请", button.getText().toString());
			assertTrue(button.isClickable());
			// Drawing friend 0 back restores its invited state, so the state is kept per friend,
			// not per view.
			rows(screen, R.id.find_Friends_ListView).getView(0, view, list);
			assertEquals("已邀请", button.getText().toString());
			assertFalse(button.isClickable());
		}
	}

	/** The settings hub with Sina linked and QQ bound, as the find-friends hub's bindings leave them. */
	private EhuiSettingActivity boundToSinaAndQq() throws Exception {
		EhuiSettingActivity hub = start(EhuiSettingActivity.class);
		hub.bindSinaWeibo(() -> { });
		// QQ is bound by setting its statics directly, with the token the QQ invite is expected to
		// carry.
		SystemSetting.isBindqq = true;
		SystemSetting.mAccessToken = "qq-token-5";
		SystemSetting.mOpenId = "5E0C0E1B2A3D4F5061728394A5B6C7D8";
		return hub;
	}
}
