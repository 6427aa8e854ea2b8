/*
 * Robolectric tests of the find-friends screens: the tabbed hub and its account binding, the paged
 * recommendations, the name search, the add-friends lists and the on-site finder. Each test logs
 * in as user 601, whose follows, blacklist and shared meetings sit in the test server's store. Tab
 * contents are read as the intents the hub gives each tab, and the test starts those activities
 * itself. Lists fill asynchronously, so each check waits for the expected rows before reading them
 * through the adapter.
 */
package com.sellelia.ehui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.sellelia.ehui.beans.SystemSetting;
import com.sellelia.ehui.beans.UserAndMeInfo;
import com.sellelia.ehui.views.PullDownView;
import com.sellelia.ehui_education.R;
import com.weibo.sdk.android.net.HttpManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Find-friends hub, recommended users, search, add friends, recommended / on-site search. */
public class FriendFindTest extends FriendBase {

	/**
	 * Reads the intent behind the tab with this tag from the tab spec, without starting it.
	 */
	private static Intent tab(MyFriendsActivity hub, String tag) {
		return shadowOf(shadowOf(hub.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
	}

	@Test
	public void hubSwitchesTabsBindsAccountsAndOpensSearch() throws Exception {
		login("601");
		Tab3Activity tab3 = start(Tab3Activity.class);
		tab3.findFriendEvent(null);
		// The hub is started with the very intent that Tab3's find-friend action started.
		MyFriendsActivity hub = start(MyFriendsActivity.class, nextStarted(tab3));
		TabHost host = hub.getTabHost();
		// The hub opens on tab "0", and tab "1" holds RecommendActivity.
		assertEquals("0", host.getCurrentTabTag());
		assertEquals(RecommendActivity.class.getName(), tab(hub, "1").getComponent().getClassName());
		hub.findViewById(R.id.top_tab1_relativelayout).performClick();
		assertEquals("1", host.getCurrentTabTag());

		// Sina, not bound yet: binding opens its tab
		hub.findViewById(R.id.top_tab2_relativelayout).performClick();
		idleUntil(() -> "2".equals(host.getCurrentTabTag()));
		assertEquals("2", host.getCurrentTabTag());
		assertTrue(SystemSetting.isBindSina);
		assertEquals(SinaFriendActivity.class.getName(), tab(hub, "2").getComponent().getClassName());

		// QQ, not bound yet: the OAuth page, whose answer binds QQ and opens its tab
		hub.findViewById(R.id.top_tab3_relativelayout).performClick();
		Intent qq = nextStarted(hub);
		assertEquals(TencentActivity.class.getName(), qq.getComponent().getClassName());
		assertEquals("YOUR_QQ_APP_ID", qq.getStringExtra("client_id"));
		// The broadcast is sent to the app's own package, carrying the token the OAuth page would
		// return.
		hub.sendBroadcast(new Intent("com.tencent.auth.BROWSER").setPackage(hub.getPackageName()).putExtra("access_token", "qq-token"));
		idleUntil(() -> "3".equals(host.getCurrentTabTag()));
		assertEquals("3", host.getCurrentTabTag());
		assertTrue(SystemSetting.isBindqq);

		// The Renren flag is reset to false before each test, so this click is what sets it.
		hub.findViewById(R.id.top_tab4_relativelayout).performClick();
		idleUntil(() -> "4".equals(host.getCurrentTabTag()));
		assertEquals("4", host.getCurrentTabTag());
		assertTrue(SystemSetting.isBindRenren);

		hub.searchFriend(null);
		assertEquals(SearchFriendsActivity.class.getName(), nextStarted(hub).getComponent().getClassName());
		// Going back from the hub finishes it.
		hub.backEvent(null);
		assertTrue(hub.isFinishing());
	}

	@Test
	public void recommendedPagesAppendRefreshReloadsPageOneAndRowsOpenProfiles() throws Exception {
		login("601");
		// RecommendActivity is started with the intent of the hub's tab "0".
		RecommendActivity recommend = start(RecommendActivity.class, tab(start(MyFriendsActivity.class), "0"));
		// The rows live in the ListView wrapped by the PullDownView.
		ListView list = ((PullDownView) recommend.findViewById(R.id.find_Friends_ListView)).getListView();
		idleUntil(() -> rows(list).getCount() > 0);
		List<String> page1 = texts(list, R.id.user_name);
		assertEquals(10, page1.size());
		// More appends page two and leaves the first ten rows as they were, and no user id appears
		// twice.
		recommend.onMore();
		idleUntil(() -> rows(list).getCount() > 10);
		List<String> all = texts(list, R.id.user_name);
		assertEquals(page1, all.subList(0, 10));
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < rows(list).getCount(); i++) {
			ids.add(((UserAndMeInfo) rows(list).getItem(i)).getUserID());
		}
		assertEquals(ids.size(), new HashSet<String>(ids).size());
		// followed (林雪, 孙悦), blacklisted (郑浩) and oneself (陈晓明) are not recommended
		for (String name : Arrays.asList("林雪", "孙悦", "郑浩", "陈晓明")) {
			assertFalse(name, all.contains(name));
		}

		// Refresh drops the appended rows and reloads page one alone, so the list is back to the
		// same ten names.
		recommend.onRefresh();
		idleUntil(() -> rows(list).getCount() == 10);
		assertEquals(page1, texts(list, R.id.user_name));

		// the list's first row is its pull-down header
		list.performItemClick(row(list, 0), 1, 0);
		Intent profile = nextStarted(recommend);
		assertEquals(OtherDataActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(((UserAndMeInfo) rows(list).getItem(0)).getUserID(), profile.getStringExtra("userid"));
	}

	@Test
	public void searchByNameShowsMatchesOrTheEmptyPromptAndIgnoresBlanks() throws Exception {
		login("601");
		MyFriendsActivity hub = start(MyFriendsActivity.class);
		hub.searchFriend(null);
		SearchFriendsActivity search = start(SearchFriendsActivity.class, nextStarted(hub));
		assertEquals("找朋友", text(search, R.id.pub_topbar_title));
		ListView list = (ListView) search.findViewById(R.id.find_Friends_ListView);
		EditText box = (EditText) search.findViewById(R.id.search_friend_EditText);

		// A blank query sends nothing, so the list stays empty and the no-content prompt stays
		// hidden. Idling the main looper runs any posted work before the check.
		box.setText("  ");
		search.searchEvent(box);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, rows(list).getCount());
		assertEquals(View.GONE, search.findViewById(R.id.no_content_prompt).getVisibility());

		// The surrounding spaces still match 林雪, whose row opens the profile of 602.
		box.setText(" 林 ");
		search.searchEvent(box);
		idleUntil(() -> rows(list).getCount() > 0);
		assertEquals(Arrays.asList("林雪"), texts(list, R.id.user_name));
		assertEquals("设计师", texts(list, R.id.user_position).get(0));
		list.performItemClick(row(list, 0), 0, 0);
		assertEquals("602", nextStarted(search).getStringExtra("userid"));

		// A name no one has shows the prompt and empties the list.
		box.setText("无此人");
		search.searchEvent(box);
		idleUntil(() -> search.findViewById(R.id.no_content_prompt).getVisibility() == View.VISIBLE);
		assertEquals(0, rows(list).getCount());
	}

	@Test
	public void addFriendsShowsRecommendedSinaAndQqListsAndBackToRecommended() throws Exception {
		login("601");
		AddFriendsActivity add = start(AddFriendsActivity.class);
		ListView list = (ListView) add.findViewById(R.id.contacts_ListView);
		// The recommended list shows ten users and leaves out 林雪, whom 601 follows.
		idleUntil(() -> rows(list).getCount() == 10);
		assertFalse(texts(list, R.id.user_name).contains("林雪"));

		// The Sina list needs the bound flag and a Sina uid, so both are set before the click.
		SystemSetting.isBindSina = true;
		BaseActivity.sina_uid = HttpManager.ACCOUNT_UID;
		add.findViewById(R.id.btn_sina).performClick();
		List<String> sina = Arrays.asList("李明", "王芳", "张伟", "刘洋");
		idleUntil(() -> texts(list, R.id.user_name).equals(sina));
		assertEquals(sina, texts(list, R.id.user_name));
		ImageView sex = (ImageView) row(list, 1).findViewById(R.id.sex_id);
		// Row 1's sex icon is checked through the drawable's resource id.
		assertEquals(R.drawable.women_icon, shadowOf(sex.getDrawable()).getCreatedFromResId());

		add.findViewById(R.id.btn_qq).performClick();
		idleUntil(() -> texts(list, R.id.user_name).contains("wang_fang"));
		sex = (ImageView) row(list, 1).findViewById(R.id.sex_id);
		assertEquals(R.drawable.women_icon, shadowOf(sex.getDrawable()).getCreatedFromResId());

		add.findViewById(R.id.btn_recommend).performClick();
		// The switch back is asynchronous, so the test waits for both ten rows and the QQ names to
		// disappear; the count alone could be met by the QQ rows still shown.
		idleUntil(() -> rows(list).getCount() == 10 && !texts(list, R.id.user_name).contains("wang_fang"));
		List<String> names = texts(list, R.id.user_name);
		assertFalse(names.contains("林雪"));
		list.performItemClick(row(list, 0), 0, 0);
		assertEquals(((UserAndMeInfo) rows(list).getItem(0)).getUserID(), nextStarted(add).getStringExtra("userid"));
	}

	@Test
	public void findFriendSwitchesRecommendedAndOnSiteSearchesAndNeedsALogin() throws Exception {
		login("601");
		EhuiFindfriendActivity find = start(EhuiFindfriendActivity.class);
		ListView list = (ListView) find.findViewById(R.id.find_Friends_ListView);
		// The finder opens on the recommended list, which leaves out 林雪.
		idleUntil(() -> rows(list).getCount() > 0);
		assertFalse(texts(list, R.id.user_name).contains("林雪"));

		// on site: people sharing a meeting with 601, but not the one 601 blacklisted
		find.findViewById(R.id.xianchang_btn).performClick();
		idleUntil(() -> texts(list, R.id.user_name).contains("林雪"));
		List<String> names = texts(list, R.id.user_name);
		assertTrue(names.containsAll(Arrays.asList("林雪", "赵磊", "孙悦", "周杰", "吴婷")));
		assertFalse(names.contains("王丽"));

		find.findViewById(R.id.tuijian_btn).performClick();
		// On-site rows remain until the reload lands, so the wait also needs 孙悦 gone.
		idleUntil(() -> rows(list).getCount() == 10 && !texts(list, R.id.user_name).contains("孙悦"));
		assertFalse(texts(list, R.id.user_name).contains("林雪"));

		EditText box = (EditText) find.findViewById(R.id.search_friend_EditText);
		box.setText("罗");
		find.searchEvent(box);
		// The on-site finder also searches by name: "罗" finds 罗敏, whose row opens user 612.
		idleUntil(() -> texts(list, R.id.user_name).equals(Arrays.asList("罗敏")));
		list.performItemClick(row(list, 0), 0, 0);
		assertEquals("612", nextStarted(find).getStringExtra("userid"));

		// With an empty user id, the finder starts the login screen and finishes both itself and
		// the Tab3Activity started before it.
		login("");
		Tab3Activity tab3 = start(Tab3Activity.class);
		EhuiFindfriendActivity gate = start(EhuiFindfriendActivity.class);
		assertEquals(EhuiUserLoginActivity.class.getName(), nextStarted(gate).getComponent().getClassName());
		assertTrue(gate.isFinishing() && tab3.isFinishing());
	}
}
