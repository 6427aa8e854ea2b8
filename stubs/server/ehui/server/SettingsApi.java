/* Part of the replacement of the app's own web server: settings, privacy, feedback and recommended apps. */
package ehui.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SettingsApi implements ApiGroup {
	/** The privacy flags of ucenter/userinfo, with the values a user who never changed them has. */

	@Override
	public void register(EhuiServer server) {
		Store store = server.store;
		try {
			store.load("seed-settings.json");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}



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
