/*
 * Covers MainActivity's tab shell, the home carousel of Tab0Activity and city choice in
 * CityActivity, using MeetingTestBase's server, `await` and `ids` helpers. Each test starts
 * screens under Robolectric and waits for asynchronous loads. It then drives clicks, broadcasts,
 * menu items and activity results and checks tabs, badges, toasts and started Intents. The
 * carousel test writes a cache file and reuses it after `setOnline(false)`. The city test hands
 * CityActivity's result to the paused home screen by hand, so the order of those steps matters.
 */
package com.sellelia.ehui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.sellelia.ehui.beans.Constant;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.services.LoginService;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.MyListView;
import com.sellelia.ehui_education.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Main shell, home carousel, city choice. */
public class MeetingHomeTest extends MeetingTestBase {

	@Test
	public void mainShellSwitchesTabsAndAsksForLoginOnTheUserTabs() throws Exception {
		// the host binds LoginService: Robolectric hands over the service's own binder
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), LoginService.class),
				Robolectric.buildService(LoginService.class).get().onBind(null));
		MainActivity main = start(MainActivity.class);
		TabHost tabs = main.getTabHost();
		// Tab 3's content, read from its TabSpec's content Intent, is EhuiSettingActivity.
		assertEquals(EhuiSettingActivity.class.getName(),
				shadowOf(shadowOf(tabs).getSpecByTag("3")).getContentAsIntent().getComponent().getClassName());
		assertEquals("0", tabs.getCurrentTabTag());
		// tab 1 refreshes the meeting list, which the tab's own Intent starts
		Intent tab1 = shadowOf(shadowOf(tabs).getSpecByTag("1")).getContentAsIntent();
		// The list screen is started from tab 1's own Intent, so its rows can be watched after the
		// tab click.
		FindHuodongListActivity list = start(FindHuodongListActivity.class, tab1);
		main.findViewById(R.id.tab1_relativelayout).performClick();
		assertEquals("1", tabs.getCurrentTabTag());
		ListView rows = ((com.sellelia.ehui.views.PullDownView) list.findViewById(R.id.find_huodong_pullDownView)).getListView();
		await(() -> ids(rows).size() == 10);
		// tabs 2 and 3 need a login
		main.findViewById(R.id.tab3_relativelayout).performClick();
		// Logged out, the tab stays on 1 and the login screen is started instead.
		assertEquals("1", tabs.getCurrentTabTag());
		assertEquals(EhuiUserLoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		// Setting `userID` directly is enough for the tab's login check to pass.
		GlobalVariable.userID = "1";
		main.findViewById(R.id.tab3_relativelayout).performClick();
		assertEquals("3", tabs.getCurrentTabTag());
		// unread counts show on the tab buttons; a new version offers its download
		EhuiApplication.privateLetterCount = 3;
		EhuiApplication.friendCount = 2;
		// One count broadcast of type 5 refreshes both badges from the static counts:
		// `privateLetterCount` on `badge_view2` and `friendCount` on `badge_view3`.
		main.sendBroadcast(new Intent("com.ellatro.main_count_notification").putExtra("type", 5));
		await(() -> main.findViewById(R.id.badge_view3).getVisibility() == View.VISIBLE);
		assertEquals("3", text(main, R.id.badge_view2));
		assertEquals("2", text(main, R.id.badge_view3));
		// An update broadcast with ISHAVEUPDATE true raises a dialog; its positive button starts
		// an ACTION_VIEW of the package address.
		main.sendBroadcast(new Intent("com.sellelia.ehui.services.update").putExtra("ISHAVEUPDATE", true));
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Intent download = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://www.downloads.example/e.apk", download.getDataString());
		// back asks before leaving
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Finishing follows the dialog click asynchronously, so the test waits for it.
		await(main::isFinishing);
		assertTrue(main.isFinishing());
	}

	@Test
	public void hotAndReviewCarouselOfTheLocatedCityWithOfflineCache() throws Exception {
		// The located city is read from saved data under `gpsname`.
		Utils.writeData(RuntimeEnvironment.getApplication(), "gpsname", "北京");
		Tab0Activity home = start(Tab0Activity.class);
		ViewPager pager = (ViewPager) home.findViewById(R.id.guidePages);
		// Carousel pages are tagged with their meeting id, as the click on tag 29 opening meetid
		// 29 shows.
		await(() -> pager.findViewWithTag("1") != null);
		assertEquals("北京", text(home, R.id.huodong_city));
		// five coming or running meetings of Beijing, the heaviest first, and a wrap page
		assertEquals(6, pager.getAdapter().getCount());
		View card = pager.findViewWithTag("1");
		assertEquals("移动互联网创新大会", text(card, R.id.hui_title));
		assertEquals("进行中", text(card, R.id.huodong_status));
		assertEquals("商业/科技", text(card, R.id.hui_type));
		// the card's picture comes from the server (a seeded 60 px square), not the 32 px placeholder
		ImageView picture = (ImageView) card.findViewById(R.id.huodong_webimg);
		await(() -> picture.getDrawable().getIntrinsicWidth() == 60);
		// The review button switches the carousel to finished meetings.
		home.findViewById(R.id.review_btn).performClick();
		await(() -> pager.findViewWithTag("29") != null);
		assertEquals("已结束", text(pager.findViewWithTag("29"), R.id.huodong_status));
		pager.findViewWithTag("29").findViewById(R.id.main_layout).performClick();
		Intent detail = nextStarted(home);
		assertEquals(HuodongdetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("29", detail.getStringExtra("meetid"));
		assertTrue(detail.getStringExtra("imgUrl").endsWith("/meet/type1.jpg"));

		// the menu reloads the list shown and opens the settings
		server.store.find("meetings", "id", "29").put("title", "北京人工智能论坛（回顾）");
		shadowOf(home).clickMenuItem(R.id.menu_1);
		await(() -> pager.findViewWithTag("29") != null
				&& "北京人工智能论坛（回顾）".equals(text(pager.findViewWithTag("29"), R.id.hui_title)));
		shadowOf(home).clickMenuItem(R.id.menu_2);
		assertEquals(EhuiSettingActivity.class.getName(), nextStarted(home).getComponent().getClassName());

		// the hot list was kept: offline, a new home screen shows it from the cache file
		assertTrue(new File(Constant.EHUI_TOP_10_MEETING).exists());
		// Offline, a new home screen toasts "no signal" and still builds the same 6 pages from the
		// cache file.
		setOnline(false);
		Tab0Activity offline = start(Tab0Activity.class);
		assertEquals("当前无网络信号", ShadowToast.getTextOfLatestToast());
		ViewPager cached = (ViewPager) offline.findViewById(R.id.guidePages);
		await(() -> cached.findViewWithTag("1") != null);
		assertEquals(6, cached.getAdapter().getCount());
	}

	@Test
	public void chosenCityReloadsTheHotList() throws Exception {
		// the located city has no meetings: the no-content image
		Tab0Activity.gpsCity = "大连";
		// The controller is kept so the home screen can be paused and resumed around the result.
		ActivityController<Tab0Activity> controller = Robolectric.buildActivity(Tab0Activity.class).setup();
		Tab0Activity home = controller.get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.guidePages);
		await(() -> home.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);
		home.findViewById(R.id.top_center_layout).performClick();
		ShadowActivity.IntentForResult forResult = shadowOf(home).getNextStartedActivityForResult();
		// The city screen is started for a result under request code 6, the same request the
		// result is delivered to later.
		assertEquals(6, forResult.requestCode);
		CityActivity cities = start(CityActivity.class, forResult.intent);
		assertEquals("大连", text(cities, R.id.gps_city_name));
		ListView list = (ListView) cities.findViewById(R.id.citylv);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// a page of 15 cities without "市" and the footer row
		assertEquals(16, list.getAdapter().getCount());
		assertEquals("上海", list.getAdapter().getItem(1));
		// a keyword search; more pages keep to the keyword
		EditText keyword = (EditText) cities.findViewById(R.id.city_search_text);
		keyword.setText("州");
		cities.findViewById(R.id.city_search_bt).performClick();
		// The keyword search puts a matching city at position 0.
		await(() -> "广州".equals(list.getAdapter().getItem(0)));
		tapFooter(list);
		// After the footer tap, the footer text returns to its load-more label. Four rows remain:
		// the matches plus the footer.
		await(() -> "加载更多".equals(MyListView.tv.getText().toString()));
		assertEquals(4, list.getAdapter().getCount());
		// an empty search lists every city again, page by page
		keyword.setText("");
		cities.findViewById(R.id.city_search_bt).performClick();
		// An empty keyword goes back to page one, 16 rows. The footer tap brings three more
		// cities, so 19 rows in all.
		await(() -> list.getAdapter().getCount() == 16);
		tapFooter(list);
		await(() -> list.getAdapter().getCount() == 19);
		assertEquals("哈尔滨", list.getAdapter().getItem(17));
		// Item 11 picks a city. CityActivity finishes with CITY_RESULT and the name in the
		// `cityname` extra.
		list.performItemClick(null, 11, 0);
		assertTrue(cities.isFinishing());
		assertEquals(CityActivity.CITY_RESULT, shadowOf(cities).getResultCode());
		assertEquals("苏州", shadowOf(cities).getResultIntent().getStringExtra("cityname"));

		// The result is delivered between pause and resume, as when coming back from CityActivity.
		// The carousel's change is then looked for after the resume.
		controller.pause();
		shadowOf(home).receiveResult(forResult.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		controller.resume();
		await(() -> pager.findViewWithTag("25") != null);
		assertEquals("苏州", text(home, R.id.huodong_city));
		assertEquals("苏州园林艺术展", text(pager.findViewWithTag("25"), R.id.hui_title));
	}
}
