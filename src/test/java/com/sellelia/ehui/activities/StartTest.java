/*
 * Tests the launch flow: how the welcome screen routes by the stored first-run flag and user id,
 * the guide pager's last page, the passport page's buttons, and the app start's location fix. Each
 * test starts screens with start and reads the Intent each one launched with nextStarted. Within
 * one test, values stored through Utils.writeData and GlobalVariable carry over from one started
 * screen to the next.
 */
package com.sellelia.ehui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.sellelia.ehui.AppTestBase;
import com.sellelia.ehui.beans.Constant;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.services.NewsPushService;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui_education.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Launch, guide, passport page, app start. */
public class StartTest extends AppTestBase {

	@Test
	public void launchRoutesFirstRunThenStoredUserThenPassport() throws Exception {
		// With no first-run flag stored, Welcome opens the guide and stores "false", so the next
		// start skips the guide and, with no userid stored, opens the passport page.
		WelcomeActivity first = start(WelcomeActivity.class);
		assertEquals(GuideActivity.class.getName(), nextStarted(first).getComponent().getClassName());
		assertEquals("false", Utils.readData(first, Constant.IS_FIRST_KEY, 1));

		WelcomeActivity anonymous = start(WelcomeActivity.class);
		assertEquals(EhuiPassPortHomePageActivity.class.getName(), nextStarted(anonymous).getComponent().getClassName());

		// A stored userid of "7" sends the third start to Main and is copied into
		// GlobalVariable.userID.
		Utils.writeData(anonymous, "userid", "7");
		WelcomeActivity known = start(WelcomeActivity.class);
		assertEquals(MainActivity.class.getName(), nextStarted(known).getComponent().getClassName());
		assertEquals("7", GlobalVariable.userID);
	}

	@Test
	public void guideLastPageOpensPassportOrMain() throws Exception {
		GuideActivity guide = start(GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_ViewPage);
		assertEquals(3, pager.getAdapter().getCount());
		// Index 2 is the last of the 3 pages; clicking the view tagged 1 starts nothing, and only
		// the view tagged 2 opens the passport page.
		pager.setCurrentItem(2, false);
		pager.findViewWithTag(Integer.valueOf(1)).performClick();
		assertNull(shadowOf(guide).getNextStartedActivity());
		pager.findViewWithTag(Integer.valueOf(2)).performClick();
		assertEquals(EhuiPassPortHomePageActivity.class.getName(), nextStarted(guide).getComponent().getClassName());

		// With a user id set, the same last-page tap opens Main instead of the passport page.
		GlobalVariable.userID = "1";
		GuideActivity again = start(GuideActivity.class);
		((ViewPager) again.findViewById(R.id.guide_ViewPage)).setCurrentItem(2, false);
		again.findViewById(R.id.guide_ViewPage).findViewWithTag(Integer.valueOf(2)).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
	}

	@Test
	public void passportButtonsOpenTheirScreens() throws Exception {
		EhuiPassPortHomePageActivity page = start(EhuiPassPortHomePageActivity.class);
		page.registerEvent(null);
		assertEquals(EhuiUserRegisterActivity.class.getName(), nextStarted(page).getComponent().getClassName());
		page.loginEvent(null);
		assertEquals(UserLoginActivity.class.getName(), nextStarted(page).getComponent().getClassName());
		page.browsingEvent(null);
		assertEquals(BrowsingActivity.class.getName(), nextStarted(page).getComponent().getClassName());
		// The QQ Intent carries the app id as its client_id extra.
		page.QQLoginEvent(null);
		Intent qq = nextStarted(page);
		assertEquals(TencentActivity.class.getName(), qq.getComponent().getClassName());
		assertEquals("YOUR_QQ_APP_ID", qq.getStringExtra("client_id"));
		// the stand-in's Sina account is linked to seeded user 1: signing in opens Main as that user
		page.weiboLoginEvent(null);
		assertEquals(MainActivity.class.getName(), nextStarted(page).getComponent().getClassName());
		assertEquals("1", Utils.readData(page, "userid", 1));
	}

	@Test
	public void appStartStoresTheFirstListedCityOfTheAddress() throws Exception {
		// The location client reads this address each time it reports, and 深圳 is the first city
		// named in it; the finally block clears the property so later tests get no address.
		System.setProperty("ehui.location.address", "广东省深圳市南山区科技园");
		try {
			EhuiApplication app = (EhuiApplication) RuntimeEnvironment.getApplication();
			app.mLocationClient.requestLocation();
			idleUntil(() -> "深圳".equals(Tab0Activity.gpsCity));
			assertEquals("深圳", Utils.readData(app, "gpsname", 1));
			// App start also starts NewsPushService.
			assertEquals(NewsPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		} finally {
			System.clearProperty("ehui.location.address");
		}
	}
}
