/* Part of the replacement of the app's own web server: linked third-party accounts. */
package ehui.server;

import org.json.JSONObject;

public class SocialApi implements ApiGroup {
	@Override
	public void register(EhuiServer server) {
		Store store = server.store;
		// A user record links a third-party account under the platform's name: "weibo", "qq" or "renren".
		server.route("hasBindOpenApi", r -> {
			JSONObject user = store.find("users", r.param("bindfrom"), r.param("bindid"));
			JSONObject answer = new JSONObject().put("result", 1).put("hasBind", user != null);
			return user == null ? answer : answer.put("userid", user.getString("id"));
		});
	}
}
