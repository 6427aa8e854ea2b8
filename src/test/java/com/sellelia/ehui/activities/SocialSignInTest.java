/*
 * Tests signing in with Sina, QQ, RenRen and Tencent Weibo from the login and passport screens. An
 * account with no link goes to WeiBoLoginActivity, whose isSina extra names the service (1 Sina, 2
 * QQ or Tencent Weibo, 3 RenRen in these tests). That form creates or links a server user, then
 * goes to WeiboUserConfigActivity for the code sent to the e-mail or mobile. A linked account goes
 * straight to MainActivity with its id saved as userid. Some values pass between screens through
 * statics on WeiBoLoginActivity and SystemSetting, so tests set or read them directly.
 */
package com.sellelia.ehui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ellatro.tencent.OAuthV2;
import com.renren.api.connect.android.Renren;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.SystemSetting;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui_education.R;
import com.tencent.tauth.http.ClientHttpRequest;
import com.weibo.sdk.android.net.HttpManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Sina, QQ, RenRen and Tencent Weibo sign-in; the linked-account and verification rules. */
public class SocialSignInTest extends SocialTestBase {

	@Test
	public void sinaSignInCreatesALinkedAccountVerifiesItThenOpensMain() throws Exception {
		// With no weibo link, this Sina account matches no user, so a new account is created.
		server.store.find("users", "id", "1").remove("weibo");
		EhuiUserLoginActivity login = start(EhuiUserLoginActivity.class);
		login.useSinaLogin(null);
		// The Sina uid is saved but no userid, since sign-in has not finished.
		Intent create = nextStarted(login);
		assertEquals(WeiBoLoginActivity.class.getName(), create.getComponent().getClassName());
		assertEquals(1, create.getIntExtra("isSina", 0));
		assertEquals("1001", Utils.readData(login, "SINAUID", 1));
		assertNull(Utils.readData(login, "userid", 1));

		WeiBoLoginActivity form = start(WeiBoLoginActivity.class, create);
		// The form expects the service avatar already loaded into the static userBitmap.
		assertNotNull(WeiBoLoginActivity.userBitmap);
		fill(form, "王小明", "wxm@mail.example", "secret1", "杭州云帆", "设计师");
		// Continuing creates the user with the MD5 of the password and the uploaded avatar, posts
		// the default share text to Sina, and asks for the e-mail code (activate_type 0).
		form.continueClick(null);
		Intent verify = nextStarted(form);
		assertEquals(WeiboUserConfigActivity.class.getName(), verify.getComponent().getClassName());
		assertEquals(0, verify.getIntExtra("activate_type", -1));
		assertEquals("wxm@mail.example", verify.getStringExtra("activate_data"));
		JSONObject user = server.store.find("users", "weibo", "1001");
		assertEquals("王小明", user.getString("username"));
		assertEquals(Utils.getMD5("secret1"), user.getString("md5pwd"));
		assertFalse(user.getString("headimage").isEmpty());
		assertEquals(form.getString(R.string.default_share_content), HttpManager.statuses.get(0).getValue("status"));

		WeiboUserConfigActivity config = start(WeiboUserConfigActivity.class, verify);
		assertTrue(text(config, R.id.config_phone).contains("wxm@mail.example"));
		// The code is read from what the server stored for that address.
		type(config, R.id.verification__text_box, server.store.codes.get("wxm@mail.example"));
		config.continueClick(null);
		// A right code saves the userid, marks the e-mail active and moves on to the follow
		// recommendations.
		assertEquals(RecommConcernActivity.class.getName(), nextStarted(config).getComponent().getClassName());
		assertEquals(user.getString("id"), Utils.readData(config, "userid", 1));
		assertEquals(1, user.getInt("activeEmail"));

		EhuiPassPortHomePageActivity page = start(EhuiPassPortHomePageActivity.class);
		// The link exists and the e-mail is verified, so signing in again goes straight to the
		// main screen.
		page.weiboLoginEvent(null);
		assertEquals(MainActivity.class.getName(), nextStarted(page).getComponent().getClassName());
		assertEquals(user.getString("id"), Utils.readData(page, "userid", 1));
	}

	@Test
	public void qqSignInThroughTheOAuthPageLinksAnAccountThatWaitsForItsCode() throws Exception {
		EhuiPassPortHomePageActivity page = start(EhuiPassPortHomePageActivity.class);
		page.QQLoginEvent(null);
		// grantQq completes the OAuth page, which then closes.
		assertTrue(grantQq(nextStarted(page), "qq-token-7").isFinishing());
		Intent create = nextStarted(page);
		assertEquals(WeiBoLoginActivity.class.getName(), create.getComponent().getClassName());
		// QQ uses isSina 2; the token is saved, and the open id and nickname are handed over in
		// WeiBoLoginActivity statics.
		assertEquals(2, create.getIntExtra("isSina", 0));
		assertEquals("qq-token-7", Utils.readData(page, "qq_token", 1));
		String openid = SystemSetting.mOpenId;
		assertEquals(openid, WeiBoLoginActivity.open_id);
		assertEquals("QQ测试用户", WeiBoLoginActivity.weiboname);

		WeiBoLoginActivity form = start(WeiBoLoginActivity.class, create);
		fill(form, "陈静", "13912345678", "secret2", "成都星图", "编辑");
		// Choosing the sex_nv button stores gender 0.
		form.sexClick(form.findViewById(R.id.sex_nv));
		form.continueClick(null);
		Intent verify = nextStarted(form);
		// A mobile number as the account asks for a code for that number (activate_type 1).
		assertEquals(1, verify.getIntExtra("activate_type", -1));
		assertEquals("13912345678", verify.getStringExtra("activate_data"));
		JSONObject user = server.store.find("users", "qq", openid);
		assertEquals("13912345678", user.getString("mobile"));
		assertEquals(0, user.getInt("gender"));
		assertEquals("QQ测试用户", user.getString("weiboname"));
		// The QQ share post is sent asynchronously, so the test waits for it.
		idleUntil(() -> !ClientHttpRequest.posted.isEmpty());
		assertEquals(form.getString(R.string.default_share_content), ClientHttpRequest.posted.get(0).getString("content"));

		// not verified yet: the next QQ sign-in asks for the mobile code
		EhuiUserLoginActivity login = start(EhuiUserLoginActivity.class);
		login.useQQLogin(null);
		grantQq(nextStarted(login), "qq-token-7");
		// A linked but unverified account is sent back to the code screen with its mobile, instead
		// of to the main screen.
		Intent again = nextStarted(login);
		assertEquals(WeiboUserConfigActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("请验证手机号", ShadowToast.getTextOfLatestToast());
		assertEquals("13912345678", again.getStringExtra("activate_data"));
		WeiboUserConfigActivity config = start(WeiboUserConfigActivity.class, again);
		type(config, R.id.verification__text_box, server.store.codes.get("13912345678"));
		config.continueClick(null);
		assertEquals(RecommConcernActivity.class.getName(), nextStarted(config).getComponent().getClassName());

		EhuiPassPortHomePageActivity back = start(EhuiPassPortHomePageActivity.class);
		back.QQLoginEvent(null);
		grantQq(nextStarted(back), "qq-token-7");
		// Once verified, the same QQ account opens the main screen.
		assertEquals(MainActivity.class.getName(), nextStarted(back).getComponent().getClassName());
		assertEquals(user.getString("id"), Utils.readData(back, "userid", 1));
	}

	@Test
	public void renrenSignInOpensMainAndTencentWeiboOpensTheLinkForm() throws Exception {
		SystemSetting.loginIndex = 4;
		EhuiUserLoginActivity login = start(EhuiUserLoginActivity.class);
		// The RenRen account is already linked to user 701, so sign-in opens main and closes the
		// login screen.
		login.userRenRen(null);
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertEquals("701", Utils.readData(login, "userid", 1));
		assertTrue(login.isFinishing());

		// the Tencent Weibo SDK hands its signed-in session to getOauth
		EhuiUserLoginActivity again = start(EhuiUserLoginActivity.class);
		// An OAuthV2 session leads to the link form with isSina 2, prefilled from that account,
		// with the share label naming QQ Zone.
		again.getOauth(new OAuthV2());
		Intent create = nextStarted(again);
		assertEquals(2, create.getIntExtra("isSina", 0));
		WeiBoLoginActivity form = start(WeiBoLoginActivity.class, create);
		assertEquals("tester@tencent.standin.example", text(form, R.id.user_email_text_box));
		assertEquals("示例科技有限公司", text(form, R.id.corporation_text_box));
		assertEquals("分享到QQ空间", text(form, R.id.share_text_label));
	}

	@Test
	public void aLinkedAccountWaitingForItsEmailCodeSignsInAgainWithItsIdStored() throws Exception {
		// user 1 is linked to the stand-in's Sina account and to a QQ one; its e-mail still waits for its code
		server.store.find("users", "id", "1").put("activeEmail", 0).put("qq", Utils.getMD5("qq-token-8").toUpperCase());
		EhuiPassPortHomePageActivity page = start(EhuiPassPortHomePageActivity.class);
		// All three routes open the main screen as user 1 even though its e-mail still waits for a
		// code.
		page.weiboLoginEvent(null);
		opensMainAsUser1(page);
		EhuiUserLoginActivity sina = start(EhuiUserLoginActivity.class);
		sina.useSinaLogin(null);
		opensMainAsUser1(sina);
		EhuiUserLoginActivity qq = start(EhuiUserLoginActivity.class);
		qq.useQQLogin(null);
		grantQq(nextStarted(qq), "qq-token-8");
		opensMainAsUser1(qq);
	}

	private static void opensMainAsUser1(Activity screen) throws Exception {
		assertEquals(MainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
		assertEquals("1", Utils.readData(screen, "userid", 1));
		// Clears the saved userid and the static so the next sign-in starts signed out.
		Utils.writeData(screen, "userid", (String) null);
		GlobalVariable.userID = "";
	}

	@Test
	public void linkFormChecksEachFieldAndAnAddressThatHasAnAccount() throws Exception {
		// A Sina open id with no linked account, so continuing validates the form.
		WeiBoLoginActivity.open_id = "1005";
		WeiBoLoginActivity form = start(WeiBoLoginActivity.class, new Intent().putExtra("isSina", 1));
		// Each step holds the expected toast, then values for the name, account, password and
		// company fields in order; fields past the step's values get empty text. The post field is
		// never typed in the loop and stays empty, so the last step fails on it.
		String[][] steps = { { "姓名不能为空" }, { "请输入正确的手机号或者email", "刘强" }, { "密码不少于6位", "刘强", "13912340000" },
				{ "公司不能为空", "刘强", "lq@mail.example", "123456" }, { "职位不能为空", "刘强", "lq@mail.example", "123456", "公司" } };
		int[] fields = { R.id.username_text_box, R.id.user_email_text_box, R.id.user_password_text_box, R.id.corporation_text_box };
		for (String[] step : steps) {
			for (int i = 0; i < fields.length; i++) {
				type(form, fields[i], i + 1 < step.length ? step[i + 1] : "");
			}
			form.continueClick(null);
			assertEquals(step[0], ShadowToast.getTextOfLatestToast());
		}
		// an address that has an account: a wrong password is refused, that account's own links it
		// with the share box unticked nothing is posted to Sina
		BaseActivity.accessToken = new com.weibo.sdk.android.Oauth2AccessToken(HttpManager.ACCOUNT_TOKEN, "0");
		((android.widget.CheckBox) form.findViewById(R.id.isShareEhui)).setChecked(false);
		// 13800000002 belongs to an existing account, so continuing tries to sign into it with the
		// given password.
		type(form, R.id.user_email_text_box, "13800000002");
		type(form, R.id.corporation_text_box, "上海云图信息");
		type(form, R.id.post_text_box, "工程师");
		type(form, R.id.user_password_text_box, "654321");
		int users = server.store.table("users").size();
		form.continueClick(null);
		// A wrong password comes back as the busy toast.
		idleUntil(() -> "网络正忙,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("网络正忙,请稍后再试", ShadowToast.getTextOfLatestToast());
		type(form, R.id.user_password_text_box, "123456");
		form.continueClick(null);
		// The right password links the open id to user 2 and opens main without adding a user;
		// with the share box unticked, nothing is posted to Sina.
		assertEquals(MainActivity.class.getName(), nextStarted(form).getComponent().getClassName());
		assertEquals("2", Utils.readData(form, "userid", 1));
		assertEquals("1005", server.store.find("users", "id", "2").getString("weibo"));
		assertEquals(users, server.store.table("users").size());
		assertTrue(HttpManager.statuses.isEmpty());
	}

	@Test
	public void verificationRefusesAnEmptyOrWrongCodeAndResendsAfterTheCountdown() throws Exception {
		WeiboUserConfigActivity config = start(WeiboUserConfigActivity.class,
				new Intent().putExtra("activate_type", 1).putExtra("activate_data", "13911112222"));
		// An empty code is refused before any request.
		config.continueClick(null);
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		type(config, R.id.verification__text_box, "000000");
		config.continueClick(null);
		// A wrong code fails asynchronously and starts nothing.
		idleUntil(() -> "验证失败,请重新验证".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("验证失败,请重新验证", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(config).getNextStartedActivity());

		config.findViewById(R.id.anew_send).performClick();
		// Advancing the clock 61 seconds runs the countdown down to (0/s); the send it made stored
		// no code.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
		assertEquals("(0/s)", text(config, R.id.count_time));
		assertTrue(server.store.codes.isEmpty());
		// a refused resend (no account has the number yet) can be tried again
		config.findViewById(R.id.anew_send).performClick();
		idleUntil(() -> "网络正忙,请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("网络正忙,请稍候再试", ShadowToast.getTextOfLatestToast());
		// Giving user 2 this number lets the next resend succeed and store a code for it.
		server.store.find("users", "id", "2").put("mobile", "13911112222");
		config.findViewById(R.id.anew_send).performClick();
		idleUntil(() -> server.store.codes.get("13911112222") != null);
		assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
		type(config, R.id.verification__text_box, server.store.codes.get("13911112222"));
		// The stored code passes and leads to the follow recommendations.
		config.continueClick(null);
		assertEquals(RecommConcernActivity.class.getName(), nextStarted(config).getComponent().getClassName());
	}

	@Test
	public void renrenSignInOfAnUnlinkedAccountSharesToRenrenFromTheLinkForm() throws Exception {
		// With the renren link removed, user 701's RenRen sign-in goes to the link form with
		// isSina 3, whose share label names RenRen.
		server.store.find("users", "id", "701").remove("renren");
		EhuiUserLoginActivity login = start(EhuiUserLoginActivity.class);
		login.userRenRen(null);
		Intent create = nextStarted(login);
		assertEquals(3, create.getIntExtra("isSina", 0));
		WeiBoLoginActivity form = start(WeiBoLoginActivity.class, create);
		assertEquals("分享到人人网", text(form, R.id.share_text_label));
		fill(form, "孙悦", "sy@mail.example", "secret3", "南京远景", "顾问");
		form.continueClick(null);
		assertEquals(WeiboUserConfigActivity.class.getName(), nextStarted(form).getComponent().getClassName());
		// The RenRen share goes out with the default text as its description.
		assertEquals(form.getString(R.string.default_share_content), Renren.posted.get(0).getString("description"));
	}

	@Test
	public void aRefusedLinkWithTheShareBoxTickedPostsNothingToSina() throws Exception {
		WeiBoLoginActivity.open_id = "1006";
		BaseActivity.accessToken = new com.weibo.sdk.android.Oauth2AccessToken(HttpManager.ACCOUNT_TOKEN, "0");
		WeiBoLoginActivity form = start(WeiBoLoginActivity.class, new Intent().putExtra("isSina", 1));
		fill(form, "李娜", "13800000002", "654321", "上海云图信息", "工程师");
		// The wrong password is refused, and nothing goes to Sina even though the share box is
		// ticked.
		form.continueClick(null);
		idleUntil(() -> "网络正忙,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("网络正忙,请稍后再试", ShadowToast.getTextOfLatestToast());
		assertTrue(HttpManager.statuses.isEmpty());
		type(form, R.id.user_password_text_box, "123456");
		form.continueClick(null);
		assertEquals(MainActivity.class.getName(), nextStarted(form).getComponent().getClassName());
		// Only the successful link posts the default text, exactly once.
		assertEquals(1, HttpManager.statuses.size());
		assertEquals(form.getString(R.string.default_share_content), HttpManager.statuses.get(0).getValue("status"));
	}

	/** Fills the link form: name, mail or phone, password, company and post. */
	private static void fill(WeiBoLoginActivity form, String name, String account, String password, String corporation, String post) {
		type(form, R.id.username_text_box, name);
		type(form, R.id.user_email_text_box, account);
		type(form, R.id.user_password_text_box, password);
		type(form, R.id.corporation_text_box, corporation);
		type(form, R.id.post_text_box, post);
	}
}
