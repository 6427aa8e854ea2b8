/* Part of the replacement of the app's own web server: linked third-party accounts. */
package ehui.server;

import org.json.JSONObject;

public class SocialApi implements ApiGroup {
	@Override
	public void register(EhuiServer server) {
		Store store = server.store;
		try {
			store.load("seed-social.json");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// A user record links a third-party account under the platform's name: "weibo", "qq" or "renren".
		// A linked account made by bindOpenApi waits, with activeEmail or activeMobile 0, until its code is
		// checked: result 2 names the address to verify (bindtype 0 e-mail, 1 mobile).
		server.route("hasBindOpenApi", r -> {
			if (empty(r.param("bindid")) || empty(r.param("bindfrom"))) {
				return new JSONObject().put("result", 0);
			}
			JSONObject user = store.find("users", r.param("bindfrom"), r.param("bindid"));
			if (user == null) {
				return new JSONObject().put("result", 1).put("hasBind", false);
			}
			for (int bindtype = 0; bindtype < 2; bindtype++) {
				String field = bindtype == 0 ? "email" : "mobile";
				if (user.has(field) && user.optInt(bindtype == 0 ? "activeEmail" : "activeMobile", 1) == 0) {
					return new JSONObject().put("result", 2).put("bindtype", bindtype).put("regfield", user.getString(field))
							.put("userid", user.getString("id"));
				}
			}
			return new JSONObject().put("result", 1).put("hasBind", true).put("userid", user.getString("id"));
		});
		// Creates the account linked to a third-party one (result 1) and issues the code of its e-mail or
		// mobile; an address that already has an account is linked to it when the password is that
		// account's (result 2), otherwise refused (0).
		server.route("bindOpenApi", r -> {
			String bindfrom = r.param("bindfrom");
			String regfield = r.param("regfield");
			if (empty(r.param("bindid")) || empty(bindfrom) || empty(regfield) || empty(r.param("password"))
					|| store.find("users", bindfrom, r.param("bindid")) != null) {
				return new JSONObject().put("result", 0);
			}
			boolean email = regfield.contains("@");
			JSONObject owner = store.find("users", email ? "email" : "mobile", regfield);
			if (owner != null) {
				if (!r.param("password").equals(owner.optString("md5pwd"))) {
					return new JSONObject().put("result", 0);
				}
				owner.put(bindfrom, r.param("bindid"));
				int id = Integer.parseInt(owner.getString("id"));
				return new JSONObject().put("result", 2).put("userid", id).put("bindid", id);
			}
			int id = store.nextId("users");
			JSONObject user = new JSONObject().put("id", String.valueOf(id)).put(bindfrom, r.param("bindid"))
					.put(email ? "email" : "mobile", regfield).put(email ? "activeEmail" : "activeMobile", 0)
					.put("md5pwd", r.param("password")).put("username", r.param("username"))
					.put("gender", r.intParam("gender", 1)).put("companyname", r.param("companyname"))
					.put("position", r.param("position")).put("autograph", r.param("autograph"))
					.put("weiboname", r.param("weiboname")).put("headimage", r.param("headimage"))
					.put("fromway", r.param("fromway"));
			store.table("users").add(user);
			store.issueCode(regfield);
			return new JSONObject().put("result", 1).put("userid", id);
		});
		// Records a Sina ("weibo") or QQ account the app has just bound on the signed-in user, so
		// hasBindOpenApi finds that user by it.
		server.route("countBindOpenPlate", r -> {
			JSONObject user = store.find("users", "id", r.param("userid"));
			if (user == null || empty(r.param("bindid")) || empty(r.param("bindfrom"))) {
				return new JSONObject().put("result", 0);
			}
			user.put(r.param("bindfrom"), r.param("bindid"));
			return new JSONObject().put("result", 1);
		});
	}

	private static boolean empty(String value) {
		return value == null || value.isEmpty();
	}
}
