/*
 * Robolectric tests drive the settings hub against the server store that SettingsTestBase
 * provides. They check the hub's profile summary, which screen each labelled entry starts, the
 * friends badge it shares with the main screen, and the menu items that open or refresh it. The
 * tests set static values such as GlobalVariable.userID and EhuiApplication.friendCount before
 * starting the activities that read them.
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
import android.view.View;
import android.widget.ImageView;

import com.sellelia.ehui.beans.Constant;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.services.LoginService;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui_education.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** The settings hub, its profile summary, its entries and the menus' settings entry. */
public class SettingsHubTest extends SettingsTestBase {

	/**
	 * Gives the class name of the next started activity, or null when nothing started, so a
	 * missing launch fails as a plain mismatch rather than a NullPointerException.
	 */
	private static String next(Activity activity) throws InterruptedException {
		Intent intent = nextStarted(activity);
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void hubShowsTheProfileAndOpensEachEntry() throws Exception {
		EhuiSettingActivity hub = hub("800");
		assertEquals("王芳", text(hub, R.id.my_real_name));
		assertEquals("(2)", text(hub, R.id.number_of_people));
		assertEquals("(1)", text(hub, R.id.number_activity));
		assertEquals(Arrays.asList("1001"), GlobalVariable.labelArr);
		// the base64 avatar, decoded and zoomed to the icon's size
		assertEquals(60, GlobalVariable.userIcon.getWidth());
		ImageView icon = (ImageView) hub.findViewById(R.id.my_custom_icon);
		// Equal widths show that the avatar was scaled to the view instead of being shown at its
		// decoded size.
		assertEquals(icon.getWidth(), ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

		// A LinkedHashMap keeps the insertion order, so the entries are tapped in the order listed
		// here.
		Map<String, Class<?>> entries = new LinkedHashMap<String, Class<?>>();
		entries.put("个人资料", Tab3Activity.class);
		entries.put("寻找好友", MyFriendsActivity.class);
		entries.put("黑名单", BlackListActivity.class);
		entries.put("隐私设置", UserPrivateSetActivity.class);
		entries.put("提醒设置", PhoneRemindActivity.class);
		entries.put("应用推荐", AppRecommendActivity.class);
		entries.put("二维码扫描", TwoDimCodeActivity.class);
		entries.put("意见反馈", FanKuiActivity.class);
		entries.put("好评支持", Tab2NewActivity.class);
		entries.put("关于", AboutAcitvity.class);
		for (Map.Entry<String, Class<?>> entry : entries.entrySet()) {
			tap(hub, entry.getKey());
			// The label is the assertion message, so a failure names the entry that started the
			// wrong screen.
			assertEquals(entry.getKey(), entry.getValue().getName(), next(hub));
		}
		// These two entries are checked by the user id they pass on, not by their target class.
		for (String own : new String[] { "我的好友", "我的活动" }) {
			tap(hub, own);
			assertEquals("800", nextStarted(hub).getStringExtra("userid"));
		}

		// changing the password needs a site account's login name
		tap(hub, "修改密码");
		// With no stored login name the tap starts nothing and only shows a toast.
		assertNull(shadowOf(hub).getNextStartedActivity());
		assertEquals("只有易会帐号登录才可以更改密码", ShadowToast.getTextOfLatestToast());
		// Once a login name is stored, the same tap opens the modification screen with that name.
		Utils.writeData(hub, "loginName", "wangfang@mail.example");
		tap(hub, "修改密码");
		Intent modify = nextStarted(hub);
		assertEquals(ModificationActivity.class.getName(), modify.getComponent().getClassName());
		assertEquals("wangfang@mail.example", modify.getStringExtra("userCount"));
		assertTrue(modify.getBooleanExtra("isEmail", false));
	}

	@Test
	public void myFriendsEntryReadsTheNewFansAndClearsMainsBadge() throws Exception {
		Utils.writeData(RuntimeEnvironment.getApplication(), "userid", "800");
		// An unread follow message for user 800 is the new fan that the friends entry must read.
		JSONObject fan = new JSONObject().put("id", server.store.nextId("messages")).put("type", 4).put("userid", "800")
				.put("senduid", "1").put("content", "关注了你").put("createtime", "2013-05-20 12:00:00").put("readed", 0);
		server.store.table("messages").add(fan);
		EhuiApplication.friendCount = 1;
		MainActivity main = MessageTest.startMain(Robolectric.buildService(LoginService.class)).get();
		// Type 5 asks the main screen to recount, and idleUntil waits because its badge changes
		// later, not during this call.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Constant.MAIN_COUNT_NOTIFICATION).putExtra("type", 5));
		View badge = main.findViewById(R.id.badge_view3);
		idleUntil(() -> badge.getVisibility() == View.VISIBLE);
		EhuiSettingActivity hub = hub("800");
		assertEquals(View.VISIBLE, hub.findViewById(R.id.setting_badge_view).getVisibility());
		// Tapping the entry must hide the hub's badge, mark the message as read and clear the main
		// screen's badge too.
		tap(hub, "我的好友");
		assertEquals(View.GONE, hub.findViewById(R.id.setting_badge_view).getVisibility());
		idleUntil(() -> badge.getVisibility() == View.GONE);
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals(1, fan.getInt("readed"));
	}

	@Test
	public void menusSettingsEntryOpensTheHub() throws Exception {
		for (Class<? extends Activity> type : Arrays.asList(Tab0Activity.class, Tab1Activity.class, Tab3Activity.class,
				ThinkingListActivity.class, ShowImageActivity.class)) {
			// The activities are only constructed, not created, so each menu handler runs without
			// its layout being set up.
			Activity screen = Robolectric.buildActivity(type).get();
			screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_2));
			assertEquals(type.getName(), EhuiSettingActivity.class.getName(), next(screen));
		}
		Tab3Activity card = Robolectric.buildActivity(Tab3Activity.class).get();
		// A null view is enough here because the handler does not need the view it is passed.
		card.systemEvent(null);
		assertEquals(EhuiSettingActivity.class.getName(), next(card));
	}

	@Test
	public void refusedProfileKeepsTheEntriesShutUntilARefreshLoadsIt() throws Exception {
		// With user 999 the profile load fails, so the failure toast is the first toast to wait
		// for.
		GlobalVariable.userID = "999";
		EhuiApplication.friendCount = 2;
		EhuiSettingActivity hub = start(EhuiSettingActivity.class);
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("获取用户信息失败,请稍后再试...", ShadowToast.getTextOfLatestToast());
		View badge = hub.findViewById(R.id.setting_badge_view);
		// The badge still shows friendCount even though the profile did not load.
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", text(hub, R.id.setting_badge_view));
		// The privacy entry needs the profile and starts nothing, while app recommendations open
		// without it.
		tap(hub, "隐私设置");
		assertNull(shadowOf(hub).getNextStartedActivity());
		tap(hub, "应用推荐");
		assertEquals(AppRecommendActivity.class.getName(), next(hub));

		// the menu's refresh loads the profile again
		GlobalVariable.userID = "800";
		// The refresh item loads the profile again for the current GlobalVariable.userID.
		hub.onOptionsItemSelected(new RoboMenuItem(R.id.menu_1));
		idleUntil(() -> "王芳".equals(text(hub, R.id.my_real_name)));
		tap(hub, "隐私设置");
		assertEquals(UserPrivateSetActivity.class.getName(), next(hub));
		// Neither the failed load nor the refresh closes the hub.
		assertFalse(hub.isFinishing());
	}
}
