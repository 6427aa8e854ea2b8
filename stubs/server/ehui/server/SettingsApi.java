/* Part of the replacement of the app's own web server: settings, privacy, feedback and recommended apps. */
package ehui.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class SettingsApi implements ApiGroup {
	/** The privacy flags of ucenter/userinfo, with the values a user who never changed them has. */
	private static final String[] PRIVACY = { "phone_show_all", "email_show_all", "phone_show_follow", "email_show_follow" };
	private static final int[] PRIVACY_DEFAULTS = { 0, 0, 0, 1 };

	@Override
	public void register(EhuiServer server) {
		Store store = server.store;
		try {
			store.load("seed-settings.json");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}

		// The own profile: the user record, its avatar picture as base64, and the privacy flags it stored.
		server.route("ucenter/userinfo", r -> {
			JSONObject user = store.find("users", "id", r.param("id"));
			if (user == null) {
				return new JSONObject().put("result", 0);
			}
			byte[] avatar = user.has("headimage") ? store.picture(user.getString("headimage")) : null;
			JSONObject settings = store.find("usersettings", "userid", user.getString("id"));
			JSONObject info = new JSONObject();
			for (String field : new String[] { "city", "province", "companyname", "industrytype", "position", "address",
					"autograph", "email", "username", "telnumber" }) {
				info.put(field, user.optString(field, ""));
			}
			info.put("mobilenum", user.optString("mobile", ""));
			for (String field : new String[] { "activeEmail", "activeMobile", "meetcount", "fanscount", "followcount" }) {
				info.put(field, user.optInt(field, 0));
			}
			info.put("gender", user.optInt("gender", 1));
			for (int i = 0; i < PRIVACY.length; i++) {
				info.put(PRIVACY[i], settings == null ? PRIVACY_DEFAULTS[i] : settings.optInt(PRIVACY[i], PRIVACY_DEFAULTS[i]));
			}
			return new JSONObject().put("result", 1).put("tags", user.optString("tags", ""))
					.put("headimage", avatar == null ? "" : Base64.getEncoder().encodeToString(avatar)).put("user", info);
		});


		// Feedback is kept; it needs a known user and some text.
		server.route("feedback", r -> {
			String content = r.param("content");
			if (store.find("users", "id", r.param("userid")) == null || content == null || content.trim().isEmpty()) {
				return new JSONObject().put("result", 0);
			}
			store.table("feedback").add(new JSONObject().put("id", store.nextId("feedback")).put("userid", r.param("userid"))
					.put("content", content).put("createtime", System.currentTimeMillis()));
			return new JSONObject().put("result", 1);
		});

		// The recommended apps of one client type, a page at a time; a page with no app answers 0 (no content).
		server.route("findRecommendApps", r -> {
			List<JSONObject> apps = store.select("recommendapps", "clienttype", r.param("clienttype"));
			List<JSONObject> page = Store.page(apps, r.intParam("currentpage", 1), r.intParam("maxresult", 10));
			if (page.isEmpty()) {
				return new JSONObject().put("result", 0);
			}
			return new JSONObject().put("result", 1).put("resultList", new JSONArray(new ArrayList<>(page)));
		});
	}
}
