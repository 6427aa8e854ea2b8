package com.sellelia.ehui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelia.ehui.views.PullDownView;
import com.sellelia.ehui_education.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Rules and error paths the meeting screens rest on: empty answers, refused or broken answers, missing login. */
public class MeetingRulesTest extends MeetingTestBase {

	@Test
	public void homeWithoutCityEmptyCityAndBrokenAnswer() throws Exception {
		// no located city: every city's hot meetings, with the note at the top
		Tab0Activity home = start(Tab0Activity.class);
		ViewPager pager = (ViewPager) home.findViewById(R.id.guidePages);
		await(() -> pager.findViewWithTag("1") != null);
		assertEquals(11, pager.getAdapter().getCount());
		assertEquals("您定位的城市没有活动,以下是为您推荐的内容!",
				((TextView) ((android.view.ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString());
		// a city without meetings after a loaded one: the no-content image, no dots
		home.findViewById(R.id.top_center_layout).performClick();
		shadowOf(home).receiveResult(nextStarted(home), CityActivity.CITY_RESULT, new Intent().putExtra("cityname", "昆明"));
		await(() -> home.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, home.findViewById(R.id.dots).getVisibility());
		assertEquals("昆明", text(home, R.id.huodong_city));
		// a broken answer: the busy note
		server.route("guang", r -> "<html>busy</html>");
		home.findViewById(R.id.review_btn).performClick();
		await(() -> "网络正忙,请稍候再试".equals(ShadowToast.getTextOfLatestToast()));

		// the city screen: the GPS row gives the located city back; back gives nothing
		Tab0Activity.gpsCity = "深圳";
		CityActivity cities = start(CityActivity.class, new Intent().putExtra("gps", "深圳"));
		cities.findViewById(R.id.gps_city_layout).performClick();
		assertEquals("深圳", shadowOf(cities).getResultIntent().getStringExtra("cityname"));
		CityActivity again = start(CityActivity.class);
		again.findViewById(R.id.city_search_back).performClick();
		assertTrue(again.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
	}

	@Test
	public void listRefreshAfterPauseEmptyFilterAndBrokenAnswer() throws Exception {
		ActivityController<FindHuodongListActivity> controller = Robolectric.buildActivity(FindHuodongListActivity.class).setup();
		FindHuodongListActivity list = controller.get();
		ListView rows = ((PullDownView) list.findViewById(R.id.find_huodong_pullDownView)).getListView();
		// switching tabs pauses the list while it loads; the next refresh still runs
		list.autoRefresh();
		controller.pause().resume();
		list.autoRefresh();
		await(() -> ids(rows).size() == 10);
		// a filter nobody matches empties the list
		MeetingListTest.choose(list, R.id.select_city_layout, 7);
		assertEquals("香港", text(list, R.id.select_city_Text));
		await(() -> ids(rows).isEmpty());
		assertEquals("当前没有数据", ShadowToast.getTextOfLatestToast());
		// a broken answer keeps what is shown and says the server is busy
		MeetingListTest.choose(list, R.id.select_city_layout, 1);
		await(() -> ids(rows).size() == 8);
		server.route("findMeetinglist2", r -> "");
		list.autoRefresh();
		await(() -> "网络正忙,请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(8, ids(rows).size());
	}

	@Test
	public void searchNeedsAKeywordAndShowsOnlyItsMatches() throws Exception {
		HuodongSearchActivity search = start(HuodongSearchActivity.class);
		EditText keyword = (EditText) search.findViewById(R.id.search_text);
		keyword.setText("  ");
		search.findViewById(R.id.search_bt).performClick();
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
		ListView found = (ListView) search.findViewById(R.id.huodong_lv);
		keyword.setText("峰会");
		search.findViewById(R.id.search_bt).performClick();
		await(() -> ids(found).equals(Arrays.asList("8", "16")));
		keyword.setText("没有这样的活动");
		search.findViewById(R.id.search_bt).performClick();
		await(() -> ids(found).isEmpty());

		// past meetings: an empty answer shows the no-content image
		server.route("lookback", r -> new org.json.JSONObject().put("result", 0));
		BrowsingActivity browsing = start(BrowsingActivity.class);
		await(() -> browsing.findViewById(R.id.no_content_ImageView).getVisibility() == View.VISIBLE);
		assertEquals("当前没有数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myMeetingsNeedALoginAndAnEmptyTabEmptiesTheList() throws Exception {
		MyHuoDongActivity anonymous = start(MyHuoDongActivity.class, new Intent().putExtra("userid", ""));
		assertEquals(EhuiUserLoginActivity.class.getName(), nextStarted(anonymous).getComponent().getClassName());
		assertTrue(anonymous.isFinishing());

		login("2");
		MyHuoDongActivity mine = start(MyHuoDongActivity.class, new Intent().putExtra("userid", "2"));
		ListView rows = ((PullDownView) mine.findViewById(R.id.huodong_listView)).getListView();
		await(() -> ids(rows).equals(Arrays.asList("1")));
		mine.findViewById(R.id.intersted_btn).performClick();
		await(() -> ids(rows).isEmpty());
		assertEquals("当前没有活动", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void detailOfAnUnknownMeetingAndRefusedRelations() throws Exception {
		HuodongdetailActivity unknown = start(HuodongdetailActivity.class, detailIntent("999"));
		await(() -> "网络正忙,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		// entries wait for the meeting
		unknown.findViewById(R.id.agendalayout).performClick();
		assertEquals(null, shadowOf(unknown).getNextStartedActivity());

		HuodongdetailActivity hub = start(HuodongdetailActivity.class, detailIntent("3"));
		await(() -> text(hub, R.id.huodong_detail_title).length() > 0);
		assertEquals(View.VISIBLE, hub.findViewById(R.id.no_imgs).getVisibility());
		// joining needs a login
		hub.findViewById(R.id.join_layout).performClick();
		assertEquals(EhuiUserLoginActivity.class.getName(), nextStarted(hub).getComponent().getClassName());
		// the server refuses an unknown account: nothing is stored, the label stays
		login("999");
		hub.findViewById(R.id.join_layout).performClick();
		await(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("我要参加", text(hub, R.id.joinlabeltext));
		assertEquals(0, relation("999", "3"));
		login("2");
		hub.findViewById(R.id.join_layout).performClick();
		await(() -> "已参加".equals(text(hub, R.id.joinlabeltext)));
		assertEquals(3, relation("2", "3"));
	}
}
