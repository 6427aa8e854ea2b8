/*
 * Drives the account screens against the test server that AppTestBase starts for each test: it
 * types into fields, taps buttons by their shown text, then checks the next started screen,
 * toasts, the login data kept on the device and the server's store. Refusals that need no request
 * are read at once with toast(). Answers that need a round trip are waited for with awaitToast or
 * nextStarted, which idle the main looper until background results are posted. GlobalVariable and
 * SystemSetting are static, so their values carry from screen to screen within a test.
 */
package com.sellelia.ehui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.SystemSetting;
import com.sellelia.ehui.services.LoginService;
import com.sellelia.ehui.services.NewsPushService;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui_education.R;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Log in, the secondary login screen, forgotten password, verify a code, change password, log out. */
public class AccountLoginTest extends AccountTestBase {

	/**
	 * Reaches the login screen the way a user does. Robolectric only records the Intent the
	 * passport page's login handler starts, so that Intent is then launched as a screen of its
	 * own.
	 */
	private UserLoginActivity openLogin() throws InterruptedException {
		EhuiPassPortHomePageActivity page = start(EhuiPassPortHomePageActivity.class);
		page.loginEvent(null);
		return start(UserLoginActivity.class, nextStarted(page));
	}

	@Test
	public void loginWithMobileOpensMainAndStoresTheLogin() throws Exception {
		UserLoginActivity login = openLogin();
		// getNextStartedService removes the entry it returns, so this loop empties the services
		// recorded while the screen opened. The check after the tap then sees only what the login
		// itself started.
		while (shadowOf(login).getNextStartedService() != null) {
		}
		type(login, R.id.username_text_box, "13800000001");
		type(login, R.id.password_text_box, "123456");
		tap(login, "登录");
		Intent main = nextStarted(login);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The user id, login name and MD5 of the typed password must be kept on the device after
		// the login. Only the hash is kept, never the plain password.
		assertEquals("1", Utils.readData(login, "userid", 1));
		assertEquals("13800000001", Utils.readData(login, "loginName", 1));
		assertEquals(Utils.getMD5("123456"), Utils.readData(login, "password", 1));
		assertEquals(NewsPushService.class.getName(), shadowOf(login).getNextStartedService().getComponent().getClassName());
		// The passport page is reached through its static homepageActivity field, and it must be
		// finishing along with the login screen.
		assertTrue(login.isFinishing() && EhuiPassPortHomePageActivity.homepageActivity.isFinishing());
		assertEquals(Utils.readData(login, "clientuuid", 1), user("1").getString("clientuuid"));
	}

	@Test
	public void loginRefusesBadInputWrongPasswordAndUnknownUserAndSendsIncompleteProfiles() throws Exception {
		UserLoginActivity login = openLogin();
		// A malformed number and a too-short password are refused before any request, so their
		// toasts are read at once. The wrong password and the unknown email need the server, so
		// the test waits for those toasts.
		type(login, R.id.username_text_box, "1380000");
		type(login, R.id.password_text_box, "123456");
		tap(login, "登录");
		assertEquals("请输入正确的手机号", toast());
		type(login, R.id.username_text_box, "13800000001");
		type(login, R.id.password_text_box, "123");
		tap(login, "登录");
		assertEquals("请输入正确的密码", toast());
		type(login, R.id.password_text_box, "654321");
		tap(login, "登录");
		awaitToast("用户名或者密码不正确");
		type(login, R.id.username_text_box, "nobody@mail.example");
		type(login, R.id.password_text_box, "123456");
		tap(login, "登录");
		awaitToast("用户名或者密码不正确");
		// Only the user name changes here, and the password field still holds 123456. Account 103
		// ends on profile completion instead of main, and its id goes into GlobalVariable.userID.
		type(login, R.id.username_text_box, "13900000103");
		tap(login, "登录");
		assertEquals(EhuiUserInfoActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertEquals("103", GlobalVariable.userID);
	}

	@Test
	public void secondaryLoginSendsUnverifiedAccountsToTheCodeAndReturnsToMain() throws Exception {
		// Account 13900000101 has not been verified, so this login ends on the code screen. The
		// account is passed in userInfo with isEmail false, and the server has already stored a
		// code for it. The default of true makes a missing extra fail the check.
		EhuiUserLoginActivity login = start(EhuiUserLoginActivity.class);
		type(login, R.id.username_text_box, "13900000101");
		type(login, R.id.password_text_box, "123456");
		tap(login, "登录");
		Intent verify = nextStarted(login);
		assertEquals(EhuiUserConfigActivity.class.getName(), verify.getComponent().getClassName());
		assertEquals("13900000101", verify.getStringExtra("userInfo"));
		assertFalse(verify.getBooleanExtra("isEmail", true));
		assertNotNull(server.store.codes.get("13900000101"));

		// loginIndex is set to 4 before each screen opens. A verified email login must set it to
		// 1, store user id 1 and finish the screen.
		SystemSetting.loginIndex = 4;
		EhuiUserLoginActivity again = start(EhuiUserLoginActivity.class);
		type(again, R.id.username_text_box, "zhangwei@mail.example");
		type(again, R.id.password_text_box, "123456");
		tap(again, "登录");
		assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
		assertEquals(1, SystemSetting.loginIndex);
		assertEquals("1", Utils.readData(again, "userid", 1));
		assertTrue(again.isFinishing());

		SystemSetting.loginIndex = 4;
		EhuiUserLoginActivity back = start(EhuiUserLoginActivity.class);
		// With loginIndex at 4, the back handler opens main while the tap runs, so the result is
		// read without waiting.
		back.backEvent(null);
		assertEquals(MainActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void forgottenPasswordIsVerifiedByCodeAndReplaced() throws Exception {
		UserLoginActivity login = openLogin();
		type(login, R.id.username_text_box, "13800000002");
		tap(login, "忘记密码?");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent verify = nextStarted(login);
		assertEquals(EhuiUserConfigActivity.class.getName(), verify.getComponent().getClassName());
		// type 2 is the value this recovery flow passes. The default of 1 makes a missing extra
		// fail the check.
		assertEquals(2, verify.getIntExtra("type", 1));

		EhuiUserConfigActivity config = start(EhuiUserConfigActivity.class, verify);
		// The code is taken from what the server stored for the number, so a correct code can be
		// typed.
		type(config, R.id.verification__text_box, server.store.codes.get("13800000002"));
		tap(config, "完成");
		Intent modify = nextStarted(config);
		assertEquals(ModifPassActivity.class.getName(), modify.getComponent().getClassName());

		ModifPassActivity pass = start(ModifPassActivity.class, modify);
		type(pass, R.id.userpassword_EditText, "abcdef");
		type(pass, R.id.conf_userpassword_EditText, "abcdef");
		tap(pass, "确定");
		assertEquals(EhuiPassPortHomePageActivity.class.getName(), nextStarted(pass).getComponent().getClassName());
		assertEquals(Utils.getMD5("abcdef"), user("2").getString("md5pwd"));
	}

	@Test
	public void codesAndRecoveryRefuseWhatTheServerDoesNotKnow() throws Exception {
		EhuiUserLoginActivity login = start(EhuiUserLoginActivity.class);
		type(login, R.id.username_text_box, "13811112222");
		tap(login, "找回密码");
		awaitToast("该用户不存在");

		// The mismatched confirmation is refused locally. The stored hash is still that of 123456,
		// which shows nothing was sent.
		ModifPassActivity pass = start(ModifPassActivity.class, new Intent().putExtra("userCount", "13800000002"));
		type(pass, R.id.userpassword_EditText, "abcdef");
		type(pass, R.id.conf_userpassword_EditText, "abcdeg");
		tap(pass, "确定");
		assertEquals("确认密码请和密码保持一致", toast());
		assertEquals(Utils.getMD5("123456"), user("2").getString("md5pwd"));

		Intent intent = new Intent().putExtra("userInfo", "13800000002").putExtra("isEmail", false).putExtra("type", 2);
		EhuiUserConfigActivity config = start(EhuiUserConfigActivity.class, intent);
		// An empty code is refused without a request. 000000 goes to the server and is refused
		// there.
		tap(config, "完成");
		assertEquals("验证码不能为空", toast());
		type(config, R.id.verification__text_box, "000000");
		tap(config, "完成");
		awaitToast("验证失败,请重新验证");
		// The main looper is run 61 seconds ahead so the resend countdown runs out. The test below
		// sees the counter at (0/s) after that time. With the server stopped, each resend reports
		// a busy network. Getting the same toast on the second tap shows that a failed send leaves
		// the button usable.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		server.stop();
		tap(config, "重新发送");
		awaitToast("网络正忙,请稍候再试");
		tap(config, "重新发送");
		awaitToast("网络正忙,请稍候再试");
	}

	@Test
	public void accountCodeCountsDownCanBeResentAndVerifiesTheEmail() throws Exception {
		EhuiUserLoginActivity login = start(EhuiUserLoginActivity.class);
		type(login, R.id.username_text_box, "zhouyi@mail.example");
		type(login, R.id.password_text_box, "123456");
		tap(login, "登录");
		Intent verify = nextStarted(login);
		assertTrue(verify.getBooleanExtra("isEmail", false));
		String first = server.store.codes.get("zhouyi@mail.example");

		EhuiUserConfigActivity config = start(EhuiUserConfigActivity.class, verify);
		TextView count = (TextView) config.findViewById(R.id.count_time);
		// A resend tap while the countdown runs sends nothing. Twenty seconds later the counter
		// reads (39/s) and the stored code is unchanged.
		tap(config, "重新发送");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals("(39/s)", count.getText().toString());
		assertEquals(first, server.store.codes.get("zhouyi@mail.example"));
		// 41 more seconds, 61 in all, bring the counter to (0/s). Only then does a resend reach
		// the server and replace the code.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
		assertEquals("(0/s)", count.getText().toString());
		tap(config, "重新发送");
		awaitToast("验证码发送成功");
		String second = server.store.codes.get("zhouyi@mail.example");
		assertNotEquals(first, second);

		// The first code was replaced, so it is refused. The second one is accepted, leads to
		// profile completion and sets activeEmail to 1 for user 102.
		type(config, R.id.verification__text_box, first);
		tap(config, "完成");
		awaitToast("验证失败,请重新验证");
		type(config, R.id.verification__text_box, second);
		tap(config, "完成");
		assertEquals(EhuiUserInfoActivity.class.getName(), nextStarted(config).getComponent().getClassName());
		assertEquals(1, user("102").getInt("activeEmail"));
	}

	@Test
	public void changePasswordOfAnEmailLoginChecksTheOldOneThenLogsOut() throws Exception {
		UserLoginActivity login = openLogin();
		type(login, R.id.username_text_box, "zhangwei@mail.example");
		type(login, R.id.password_text_box, "123456");
		tap(login, "登录");
		nextStarted(login);
		EhuiSettingActivity hub = hub("1");
		hub.modifyPasssword(null);
		ModificationActivity modify = start(ModificationActivity.class, nextStarted(hub));
		type(modify, R.id.old_password_textbox, "111111");
		type(modify, R.id.new_password_textbox, "abcdef");
		type(modify, R.id.renewpassword_textbox, "abcdef");
		tap(modify, "修改");
		assertEquals("您的旧密码不正确", toast());
		type(modify, R.id.old_password_textbox, "123456");
		tap(modify, "修改");
		// A successful change logs the user out: the passport page opens, the stored user id is
		// cleared, loginIndex goes to 4 and the settings screen finishes too.
		assertEquals(EhuiPassPortHomePageActivity.class.getName(), nextStarted(modify).getComponent().getClassName());
		assertEquals(Utils.getMD5("abcdef"), user("1").getString("md5pwd"));
		assertNull(Utils.readData(modify, "userid", 1));
		assertEquals(4, SystemSetting.loginIndex);
		assertTrue(hub.isFinishing());
	}

	@Test
	public void logOutFromSettingsAndProfileCardClearsTheLogin() throws Exception {
		// Each round first restores a login with user id 1 and loginIndex 1, because the round
		// before cleared them. It then logs out from the settings screen or from the profile card
		// reached from it. Both the started screen and the stopped push service are recorded
		// during the tap.
		for (String exit : Arrays.asList("退出当前帐号", "退出登录")) {
			Utils.writeData(RuntimeEnvironment.getApplication(), "userid", "1");
			SystemSetting.loginIndex = 1;
			EhuiSettingActivity hub = hub("1");
			Activity screen = exit.equals("退出登录") ? card(hub) : hub;
			tap(screen, exit);
			Intent next = shadowOf(screen).getNextStartedActivity();
			assertEquals(EhuiPassPortHomePageActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(NewsPushService.class.getName(), shadowOf(screen).getNextStoppedService().getComponent().getClassName());
			assertNull(Utils.readData(screen, "userid", 1));
			assertEquals("", GlobalVariable.userID);
			assertEquals(4, SystemSetting.loginIndex);
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void signingInElsewhereAsksToLogInAgain() throws Exception {
		UserLoginActivity login = openLogin();
		type(login, R.id.username_text_box, "13800000001");
		type(login, R.id.password_text_box, "123456");
		tap(login, "登录");
		Intent toMain = nextStarted(login);
		// The service's binder is registered with the application shadow. A bindService call for
		// the LoginService component, such as one from the main screen, then gets this instance.
		ServiceController<LoginService> service = Robolectric.buildService(LoginService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(login, LoginService.class), service.get().onBind(null));
		MainActivity main = start(MainActivity.class, toMain);
		// A second login for the same account with another clientuuid goes straight to the server
		// before the service is created. The server therefore already holds a different client
		// when the service starts.
		ArrayList<org.apache.http.NameValuePair> other = new ArrayList<>();
		other.add(new BasicNameValuePair("mobilenum", "13800000001"));
		other.add(new BasicNameValuePair("md5pwd", Utils.getMD5("123456")));
		other.add(new BasicNameValuePair("clientuuid", "another-phone"));
		Utils.getData(Utils.getBaseURL() + "loginByMobile", other);
		service.create();
		String title = main.getString(R.string.isonline);
		// The dialog comes from background work, so the test idles until the latest dialog carries
		// the isonline title. It must not be cancelable, and its positive button must log the user
		// out.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(EhuiPassPortHomePageActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertNull(Utils.readData(main, "userid", 1));
		assertTrue(main.isFinishing());
		service.destroy();
	}
}
