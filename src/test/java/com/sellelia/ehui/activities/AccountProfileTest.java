/*
 * Covers registration, profile completion, profile editing, interest tags and recommended follows
 * against the test server, driving screens by typed text and tapped labels. Each flow ends by
 * checking the next started screen and what the server's store, the device and GlobalVariable now
 * hold. Refusals made without a request are read as toasts at once, and refusals from the server
 * are waited for. Several tests set GlobalVariable.userID directly to act as a logged-in user
 * without going through login.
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
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sellelia.ehui.adapters.RecommItemAdapter;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.PullDownView;
import com.sellelia.ehui_education.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Register, complete the profile, edit it, tags, recommended follows. */
public class AccountProfileTest extends AccountTestBase {

	private EhuiUserRegisterActivity openRegister() throws InterruptedException {
		EhuiPassPortHomePageActivity page = start(EhuiPassPortHomePageActivity.class);
		page.registerEvent(null);
		return start(EhuiUserRegisterActivity.class, nextStarted(page));
	}

	/**
	 * Fills the phone, password and confirmation fields, in that order, then taps the register
	 * button. The confirmation can differ from the password so that a mismatch can be tested.
	 */
	private static void register(Activity reg, String phone, String password, String again) {
		type(reg, R.id.register_phone, phone);
		type(reg, R.id.register_phone_password, password);
		type(reg, R.id.register_phone_config_password, again);
		tap(reg, "注册");
	}

	@Test
	public void registerWithMobileCreatesTheUserAndOpensProfileCompletion() throws Exception {
		EhuiUserRegisterActivity reg = openRegister();
		register(reg, "13912345678", "abcdef", "abcdef");
		Intent next = nextStarted(reg);
		assertEquals(EhuiUserInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13912345678", next.getStringExtra("userInfo"));
		JSONObject user = server.store.find("users", "mobile", "13912345678");
		assertEquals(Utils.getMD5("abcdef"), user.getString("md5pwd"));
		// The new user's server id must also be in GlobalVariable.userID, so the next screen knows
		// the account without a login.
		assertEquals(user.getString("id"), GlobalVariable.userID);
		assertEquals("13912345678", GlobalVariable.userPhone);
		assertTrue(reg.isFinishing() && EhuiPassPortHomePageActivity.homepageActivity.isFinishing());

		// from the secondary login screen, in a run where the passport page never opened
		EhuiPassPortHomePageActivity.homepageActivity = null;
		// With homepageActivity set to null, this second registration shows the flow still works
		// when there is no passport page to finish.
		EhuiUserLoginActivity login = start(EhuiUserLoginActivity.class);
		tap(login, "注册");
		EhuiUserRegisterActivity again = start(EhuiUserRegisterActivity.class, nextStarted(login));
		register(again, "13912345679", "abcdef", "abcdef");
		assertEquals(EhuiUserInfoActivity.class.getName(), nextStarted(again).getComponent().getClassName());
	}

	@Test
	public void registerRefusesBadFieldsAndATakenNumber() throws Exception {
		EhuiUserRegisterActivity reg = openRegister();
		register(reg, "", "abcdef", "abcdef");
		assertEquals("注册手机号不能为空", toast());
		register(reg, "1391234", "abcdef", "abcdef");
		assertEquals("注册手机号码应为11位数字", toast());
		register(reg, "13912345678", "abc", "abc");
		assertEquals("注册密码长度应为6~32位", toast());
		register(reg, "13912345678", "abcdef", "abcdeg");
		assertEquals("确认密码不正确", toast());
		// Counts the rows of the users table before the taken number is tried. An equal count
		// afterwards shows no duplicate user was created.
		int users = server.store.table("users").size();
		register(reg, "13800000001", "abcdef", "abcdef");
		awaitToast("手机号已占用");
		assertEquals(users, server.store.table("users").size());
	}

	private static void fillProfile(Activity info, String name, String email) {
		type(info, R.id.username_text_box, name);
		type(info, R.id.user_email_text_box, email);
		type(info, R.id.corporation_text_box, "成都天府软件");
		type(info, R.id.post_text_box, "测试");
	}

	@Test
	public void completeProfileWithCameraAvatarOpensRecommendations() throws Exception {
		GlobalVariable.userID = "103";
		EhuiUserInfoActivity info = start(EhuiUserInfoActivity.class);
		fillProfile(info, "陈晨", "chenchen@mail.example");
		// sex_nv must save gender 0. The avatar dialog's item 1 must start the camera capture.
		info.findViewById(R.id.sex_nv).performClick();
		info.findViewById(R.id.user_icon).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Robolectric records a start for result in both lists. This call drops the plain entry so
		// that nextStarted after 继续 finds the recommendations screen.
		shadowOf(info).getNextStartedActivity();
		Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		// A 40 by 40 bitmap in the data extra stands for the camera's answer. The server must then
		// hold the 80-pixel zoom of the uploaded head image.
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		tap(info, "继续");
		assertEquals(RecommConcernActivity.class.getName(), nextStarted(info).getComponent().getClassName());
		JSONObject user = user("103");
		assertEquals("陈晨", user.getString("username"));
		assertEquals(0, user.getInt("gender"));
		assertEquals("chenchen@mail.example", user.getString("email"));
		assertNotNull(server.store.picture(user.getString("headimage") + "_zoom_80.jpg"));
		assertEquals("103", Utils.readData(info, "userid", 1));
		assertEquals("陈晨", GlobalVariable.userName);
	}

	@Test
	public void completeProfileRefusesMissingFieldsAndATakenEmail() throws Exception {
		GlobalVariable.userID = "103";
		EhuiUserInfoActivity info = start(EhuiUserInfoActivity.class);
		// Each refusal is set up by fixing only the field before it: the name, then the gender,
		// then the email format. The taken email is refused by the server, and user 103's name
		// stays empty.
		fillProfile(info, "", "chenchen@mail.example");
		tap(info, "继续");
		assertEquals("请输入姓名", toast());
		fillProfile(info, "陈晨", "chenchen@mail.example");
		tap(info, "继续");
		assertEquals("请选择性别", toast());
		info.findViewById(R.id.sex_man).performClick();
		fillProfile(info, "陈晨", "chenchen");
		tap(info, "继续");
		assertEquals("请输入正确的邮箱", toast());
		fillProfile(info, "陈晨", "zhangwei@mail.example");
		tap(info, "继续");
		awaitToast("邮箱已存在,请更换邮箱");
		assertEquals("", user("103").getString("username"));
	}

	/** The edit screen as user 100 opens it: the hub loads the profile, its card's 编辑 starts the screen. */
	private static EhuiUserInfoEditActivity openEdit() throws InterruptedException {
		Tab3Activity card = card(hub("100"));
		tap(card, "编辑");
		return start(EhuiUserInfoEditActivity.class, nextStarted(card));
	}

	/**
	 * Idles the main looper three times in a row. Work posted while one pass runs therefore also
	 * runs before the test reads the spinners.
	 */
	private static void settle() {
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * String.valueOf turns a missing selection into "null", so the assertion fails instead of
	 * throwing.
	 */
	private static String shown(Activity activity, int spinner) {
		return String.valueOf(((Spinner) activity.findViewById(spinner)).getSelectedItem());
	}

	@Test
	public void editProfileKeepsProvinceAndCityLocksTheVerifiedPhoneAndSaves() throws Exception {
		// User 100's stored province and city must come back as 广东 and 深圳. The verified phone is
		// shown as 已验证 and can't be focused. The email is shown as 未验证.
		EhuiUserInfoEditActivity edit = openEdit();
		settle();
		assertEquals("广东", shown(edit, R.id.province_Spinner));
		assertEquals("深圳", shown(edit, R.id.city_Spinner));
		assertEquals("设计/创意", shown(edit, R.id.industry_spinner));
		assertEquals("已验证", ((TextView) edit.findViewById(R.id.phone_number_vali)).getText().toString());
		assertFalse(edit.findViewById(R.id.phone_number_text_box).isFocusable());
		assertEquals("未验证", ((TextView) edit.findViewById(R.id.email_vali)).getText().toString());

		((Spinner) edit.findViewById(R.id.industry_spinner)).setSelection(1);
		type(edit, R.id.address_text_box, "福田区深南大道");
		// Industry selection 1 must be saved as "10001". The untouched province and city must be
		// saved as "5" and "502", which shows the values loaded into the spinners are written
		// back.
		settle();
		tap(edit, "保存");
		idleUntil(edit::isFinishing);
		JSONObject user = user("100");
		assertEquals("福田区深南大道", user.getString("address"));
		assertEquals("10001", user.getString("industrytype"));
		assertEquals("5", user.getString("province"));
		assertEquals("502", user.getString("city"));
		assertEquals("福田区深南大道", GlobalVariable.userAddress);
	}

	@Test
	public void editProfileRefusesABadPhoneAndAnotherUsersEmail() throws Exception {
		// activeMobile is set to 0 so that the phone field can be edited.
		user("100").put("activeMobile", 0);
		EhuiUserInfoEditActivity edit = openEdit();
		type(edit, R.id.phone_number_text_box, "139");
		tap(edit, "保存");
		assertEquals("请输入正确手机号", toast());
		type(edit, R.id.phone_number_text_box, "13900000100");
		type(edit, R.id.email_text_box, "lina@mail.example");
		tap(edit, "保存");
		// Another user's email makes the server refuse the whole save. The stored email stays as
		// before and the screen stays open.
		awaitToast("邮箱或者手机号已占用");
		assertEquals("wangfang@mail.example", user("100").getString("email"));
		assertFalse(edit.isFinishing());
	}

	/**
	 * Reads each row of label_layout as a LinearLayout of TextViews and joins their texts with
	 * spaces. An empty strip gives "".
	 */
	private static String chips(PersonalityLabelActivity labels) {
		LinearLayout strip = (LinearLayout) labels.findViewById(R.id.label_layout);
		StringBuilder text = new StringBuilder();
		for (int row = 0; row < strip.getChildCount(); row++) {
			LinearLayout pair = (LinearLayout) strip.getChildAt(row);
			for (int i = 0; i < pair.getChildCount(); i++) {
				text.append(((TextView) pair.getChildAt(i)).getText()).append(' ');
			}
		}
		return text.toString().trim();
	}

	@Test
	public void chooseTagsAsChipsAndSaveThem() throws Exception {
		GlobalVariable.userID = "1";
		GlobalVariable.labelArr = new ArrayList<String>(Arrays.asList("1001", "3002"));
		PersonalityLabelActivity labels = start(PersonalityLabelActivity.class);
		// Starting from 1001 and 3002, clicks add 1003 and 3016 at the end of the chips. Tapping a
		// chip's text removes it. Saving stores "3016,1003,3002", and labelArr becomes 3002, 1003,
		// 3016.
		assertEquals("寻找合作 旅行", chips(labels));
		labels.findViewById(R.id.label1003).performClick();
		labels.findViewById(R.id.label3016).performClick();
		assertEquals("寻找合作 旅行 寻找投资 瑜伽", chips(labels));
		tap(labels, "寻找合作");
		assertEquals("旅行 寻找投资 瑜伽", chips(labels));
		tap(labels, "保存");
		idleUntil(labels::isFinishing);
		assertEquals("3016,1003,3002", user("1").getString("tags"));
		assertEquals(Arrays.asList("3002", "1003", "3016"), GlobalVariable.labelArr);
	}

	@Test
	public void tagsLeftWithoutSavingOrRefusedStayAsTheyWere() throws Exception {
		GlobalVariable.userID = "1";
		GlobalVariable.labelArr = new ArrayList<String>(Arrays.asList("1001"));
		PersonalityLabelActivity labels = start(PersonalityLabelActivity.class);
		labels.findViewById(R.id.label1005).performClick();
		// Leaving with 返回 drops the unsaved 1005, so labelArr keeps only 1001.
		tap(labels, "返回");
		assertTrue(labels.isFinishing());
		assertEquals(Arrays.asList("1001"), GlobalVariable.labelArr);

		// The server refuses a save for unknown user 999. The screen stays open and labelArr is
		// unchanged.
		GlobalVariable.userID = "999";
		PersonalityLabelActivity refused = start(PersonalityLabelActivity.class);
		refused.findViewById(R.id.label1005).performClick();
		tap(refused, "保存");
		awaitToast("标签保存失败,请稍候再试...");
		assertFalse(refused.isFinishing());
		assertEquals(Arrays.asList("1001"), GlobalVariable.labelArr);
	}

	@Test
	public void followRecommendedPeopleThenGoToMain() throws Exception {
		GlobalVariable.userID = "1";
		RecommConcernActivity recomm = start(RecommConcernActivity.class);
		ListView list = ((PullDownView) recomm.findViewById(R.id.recomm_pullDownView)).getListView();
		RecommItemAdapter rows = (RecommItemAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The rows load in the background. Row 0 is the 已加入易会的好友 heading, which can't be selected.
		idleUntil(() -> rows.getCount() > 0);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < rows.getCount(); i++) {
			names.append(rows.getItem(i).getUserName()).append(' ');
		}
		assertTrue(names.toString(), names.toString().startsWith("已加入易会的好友 王芳 推荐关注 李娜 赵强 周怡 "));
		assertFalse(rows.isEnabled(0));
		// follow two people by tapping their rows' buttons as drawn: 王芳 (100), then 李娜 (2)
		List<View> buttons = new ArrayList<>();
		// Only rows the ListView has drawn are searched, and heading rows have no add_attention
		// button. The first two buttons belong to 王芳 and 李娜.
		for (int i = 0; i < list.getChildCount(); i++) {
			View button = list.getChildAt(i).findViewById(R.id.add_attention);
			if (button != null) {
				buttons.add(button);
			}
		}
		// After each click the test waits for a relation of type 1 from user 1 to appear. Drawing
		// row 1 again without a recycled view must still show the unfollow background.
		for (String other : new String[] { "100", "2" }) {
			buttons.remove(0).performClick();
			idleUntil(() -> server.store.find("relations", "otherid", other) != null);
			JSONObject follow = server.store.find("relations", "otherid", other);
			assertEquals("1 " + other + " 1", follow.getString("userid") + " " + follow.getString("otherid") + " " + follow.getInt("type"));
		}
		// a followed row drawn again keeps the unfollow look
		assertEquals(R.drawable.cancer_attention_selector,
				shadowOf(rows.getView(1, null, list).findViewById(R.id.add_attention).getBackground()).getCreatedFromResId());
		tap(recomm, "完成");
		assertEquals(MainActivity.class.getName(), nextStarted(recomm).getComponent().getClassName());
	}

	@Test
	public void editProfileKeepsANewProvinceAndCityAfterPickingAPicture() throws Exception {
		Tab3Activity card = card(hub("100"));
		tap(card, "编辑");
		// The controller is kept so the screen can be paused and resumed later.
		ActivityController<EhuiUserInfoEditActivity> screen = Robolectric.buildActivity(EhuiUserInfoEditActivity.class, nextStarted(card)).setup();
		EhuiUserInfoEditActivity edit = screen.get();
		settle();
		((Spinner) edit.findViewById(R.id.province_Spinner)).setSelection(5);
		settle();
		((Spinner) edit.findViewById(R.id.city_Spinner)).setSelection(1);
		settle();
		// the picture picker covers the screen, then hands back to it
		screen.pause().stop().restart().resume();
		// Province selection 5 and city selection 1 must still show 浙江 and 宁波 after the screen
		// returns. They must be saved as "6" and "602", not as the stored 5 and 502.
		settle();
		assertEquals("浙江", shown(edit, R.id.province_Spinner));
		assertEquals("宁波", shown(edit, R.id.city_Spinner));
		tap(edit, "保存");
		idleUntil(edit::isFinishing);
		assertEquals("6", user("100").getString("province"));
		assertEquals("602", user("100").getString("city"));
	}

	@Test
	public void aRefusedFollowLeavesTheRecommendedRowUnfollowed() throws Exception {
		GlobalVariable.userID = "1";
		// 李娜 (2) has blacklisted user 1, so the server refuses the follow
		server.store.table("relations").add(new JSONObject().put("userid", "2").put("otherid", "1").put("type", 3));
		// The loop walks the rows until it reaches 李娜, so the test does not depend on her
		// position.
		RecommConcernActivity recomm = start(RecommConcernActivity.class);
		ListView list = ((PullDownView) recomm.findViewById(R.id.recomm_pullDownView)).getListView();
		RecommItemAdapter rows = (RecommItemAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		idleUntil(() -> rows.getCount() > 0);
		int her = 0;
		while (!"李娜".equals(rows.getItem(her).getUserName())) {
			her++;
		}
		// Building her row without a recycled view and clicking it must end in a refusal. Her flag
		// stays false, the add background stays, and no relation to user 2 is stored.
		View button = rows.getView(her, null, list).findViewById(R.id.add_attention);
		button.performClick();
		awaitToast("操作失败");
		assertFalse(rows.getItem(her).ismFlag());
		assertEquals(R.drawable.add_attention_selector, shadowOf(button.getBackground()).getCreatedFromResId());
		assertNull(server.store.find("relations", "otherid", "2"));
	}
}
