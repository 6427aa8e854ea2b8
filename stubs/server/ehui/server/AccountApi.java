/*
 * Part of the replacement of the app's own web server: accounts, logins, verification codes and profiles.
 *
 * A user record (table "users") holds: id (text), username, mobile, email, md5pwd, gender (1 man, 0 woman),
 * companyname, position, autograph, address, telnumber, industrytype, province and city (ids of the app's
 * province_citys.txt), tags ("1001,3002"), headimage (a picture path; the picture is also kept under
 * path + "_zoom_80.jpg", the size the lists ask for), activeMobile and activeEmail (0 until a code for it is
 * verified; missing means verified), clientuuid (the client of the last login), and the platform links
 * "weibo"/"qq"/"renren". Follow relations are kept in table "relations": {userid, otherid, type}, type 1 follow,
 * 3 block.
 */
package ehui.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class AccountApi implements ApiGroup {
	private Store store;

	@Override
	public void register(EhuiServer server) {
		store = server.store;
		try {
			store.load("seed-account.json");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		server.route("simpleRegByMobile", r -> {
			if (store.find("users", "mobile", r.param("mobilenum")) != null) {
				return result(6);
			}
			String id = String.valueOf(store.nextId("users"));
			store.table("users").add(new JSONObject().put("id", id).put("mobile", r.param("mobilenum"))
					.put("md5pwd", r.param("md5pwd")).put("fromway", r.param("fromway")).put("username", "")
					.put("email", "").put("gender", -1).put("activeMobile", 0).put("activeEmail", 0));
			return result(12).put("userid", id);
		});
		server.route("loginByMobile", r -> login(r, "mobile", r.param("mobilenum"), "activeMobile", 6));
		server.route("loginByEmail", r -> login(r, "email", r.param("email"), "activeEmail", 5));
		server.route("sendValiEmail", r -> sendCode(r, "email", r.param("email")));
		server.route("sendValiMobile", r -> sendCode(r, "mobile", r.param("mobilenum")));
		server.route("valiEmailCode", r -> checkCode(r, "email", r.param("email"), "activeEmail"));
		server.route("valiMobileCode", r -> checkCode(r, "mobile", r.param("mobilenum"), "activeMobile"));
		server.route("changePasswordByEmail", r -> changePassword("email", r.param("email"), r.param("md5pwd")));
		server.route("changePasswordByMobile", r -> changePassword("mobile", r.param("mobilenum"), r.param("md5pwd")));
		server.route("ucenter/fullUserInfo", r -> {
			JSONObject user = store.find("users", "id", r.param("id"));
			if (user == null) {
				return result(0);
			}
			if (takenByOther("email", r.param("email"), user)) {
				return result(5);
			}
			copy(r, user, "username", "gender", "position", "companyname", "email");
			keepHead(r, user);
			return result(12);
		});
		server.route("ucenter/editUserInfo", r -> {
			JSONObject user = store.find("users", "id", r.param("id"));
			if (user == null) {
				return result(0);
			}
			if (takenByOther("email", r.param("email"), user) || takenByOther("mobile", r.param("mobilenum"), user)) {
				return result(2);
			}
			copy(r, user, "autograph", "username", "companyname", "gender", "position", "industrytype", "province", "city",
					"address", "email", "telnumber");
			user.put("mobile", r.param("mobilenum"));
			keepHead(r, user);
			return result(1);
		});
		server.route("ucenter/userinfo", r -> {
			JSONObject user = store.find("users", "id", r.param("id"));
			if (user == null) {
				return result(0);
			}
			String id = user.getString("id");
			String tags = user.optString("tags");
			byte[] head = user.optString("headimage").isEmpty() ? null : store.picture(user.getString("headimage"));
			JSONObject info = new JSONObject().put("id", user.get("id"));
			for (String key : new String[] { "username", "email", "companyname", "position", "autograph", "address",
					"telnumber", "industrytype", "province", "city" }) {
				info.put(key, user.optString(key));
			}
			info.put("mobilenum", user.optString("mobile")).put("gender", user.optInt("gender", -1))
					.put("activeEmail", user.optInt("activeEmail", 1)).put("activeMobile", user.optInt("activeMobile", 1))
					.put("meetcount", store.select("umrelations", "userid", id).size())
					.put("fanscount", relations("otherid", id, 1).size())
					.put("followcount", relations("userid", id, 1).size());
			// the privacy and reminder settings, as ucenter/userSetting stored them
			JSONObject settings = store.find("usersettings", "userid", id);
			String[] names = { "phone_show_all", "email_show_all", "phone_show_follow", "email_show_follow", "prompt_meet", "prompt_topic" };
			int[] defaults = { 0, 0, 0, 1, 2, 1 };
			for (int i = 0; i < names.length; i++) {
				info.put(names[i], settings == null ? defaults[i] : settings.optInt(names[i], defaults[i]));
			}
			return result(1).put("tags", tags.isEmpty() || tags.endsWith(",") ? tags : tags + ",")
					.put("headimage", head == null ? "" : Base64.getEncoder().encodeToString(head)).put("user", info);
		});
		server.route("ucenter/saveUsertag", r -> {
			JSONObject user = store.find("users", "id", r.param("userid"));
			if (user == null) {
				return result(0);
			}
			user.put("tags", r.param("tags") == null ? "" : r.param("tags"));
			return result(1);
		});
		server.route("recommendFriends2", r -> {
			String uid = r.param("uid");
			JSONObject me = store.find("users", "id", uid);
			JSONArray openUsers = new JSONArray();
			List<JSONObject> others = new ArrayList<>();
			for (JSONObject user : store.table("users")) {
				String id = user.getString("id");
				if (id.equals(uid) || user.optString("username").isEmpty() || relation(uid, id) != null) {
					continue;
				}
				if (me != null && sharesPlatform(me, user)) {
					openUsers.put(row(user, "http://image.example"));
				} else {
					others.add(user);
				}
			}
			JSONArray userlist = new JSONArray();
			for (JSONObject user : Store.page(others, r.intParam("currentpage", 1), r.intParam("maxresult", 10))) {
				userlist.put(row(user, ""));
			}
			return result(1).put("openUselist", r.intParam("currentpage", 1) == 1 ? openUsers : new JSONArray())
					.put("userlist", userlist);
		});
		server.route("updateIOSToken", r -> {
			JSONObject user = store.find("users", "id", r.param("userid"));
			if (user == null) {
				return result(0);
			}
			user.put("client", "android");
			return result(1);
		});
	}

	private static JSONObject result(int code) throws Exception {
		return new JSONObject().put("result", code);
	}

	/** 5/6 the account is not verified yet (a code is sent for it), 11 the profile is not filled in, 10 logged in, 8 refused. */
	private JSONObject login(Request r, String field, String account, String activeField, int notActive) throws Exception {
		JSONObject user = account == null || account.isEmpty() ? null : store.find("users", field, account);
		if (user == null || !user.optString("md5pwd").equals(r.param("md5pwd"))) {
			return result(8);
		}
		user.put("clientuuid", String.valueOf(r.param("clientuuid")));
		int code = 10;
		if (user.optInt(activeField, 1) != 1) {
			store.issueCode(account);
			code = notActive;
		} else if (user.optString("username").isEmpty()) {
			code = 11;
		}
		return result(code).put("userid", user.getString("id"));
	}

	/** 1 sent, 2 no such user (password recovery, or verifying an address that no account holds). */
	private JSONObject sendCode(Request r, String field, String account) throws Exception {
		if (account == null || account.isEmpty()) {
			return result(0);
		}
		String flag = r.param("flagtype");
		if (("findPWD".equals(flag) || "valiMobile".equals(flag)) && store.find("users", field, account) == null) {
			return result(2);
		}
		store.issueCode(account);
		return result(1);
	}

	/** 1 when the code issued for the account is given; verifying it marks the account's address as verified. */
	private JSONObject checkCode(Request r, String field, String account, String activeField) throws Exception {
		String code = account == null ? null : store.codes.get(account);
		if (code == null || !code.equals(r.param("validateCode"))) {
			return result(0);
		}
		store.codes.remove(account);
		JSONObject user = store.find("users", field, account);
		if (user != null) {
			user.put(activeField, 1);
		}
		return result(1);
	}

	private JSONObject changePassword(String field, String account, String md5pwd) throws Exception {
		JSONObject user = account == null || account.isEmpty() ? null : store.find("users", field, account);
		if (user == null || md5pwd == null || md5pwd.isEmpty()) {
			return result(0);
		}
		user.put("md5pwd", md5pwd);
		return result(1);
	}

	private boolean takenByOther(String field, String value, JSONObject user) {
		JSONObject other = value == null || value.isEmpty() ? null : store.find("users", field, value);
		return other != null && other != user;
	}

	private static void copy(Request r, JSONObject user, String... keys) throws Exception {
		for (String key : keys) {
			if (r.param(key) != null) {
				user.put(key, key.equals("gender") ? r.intParam(key, -1) : r.param(key));
			}
		}
	}

	/** Keeps an uploaded head picture (base64) under the user's head path and its list size. */
	private void keepHead(Request r, JSONObject user) throws Exception {
		String base64 = r.param("headimage");
		if (base64 == null || base64.isEmpty()) {
			return;
		}
		byte[] data = Base64.getMimeDecoder().decode(base64);
		String path = "/upload/head/" + user.getString("id");
		store.putPicture(path, data);
		store.putPicture(path + "_zoom_80.jpg", data);
		user.put("headimage", path);
	}

	private List<JSONObject> relations(String field, String id, int type) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject row : store.select("relations", field, id)) {
			if (row.getInt("type") == type) {
				rows.add(row);
			}
		}
		return rows;
	}

	private JSONObject relation(String userid, String otherid) throws Exception {
		for (JSONObject row : store.select("relations", "userid", userid)) {
			if (row.getString("otherid").equals(otherid)) {
				return row;
			}
		}
		return null;
	}

	/** Both users joined through the same third-party platform. */
	private static boolean sharesPlatform(JSONObject me, JSONObject user) {
		for (String platform : new String[] { "weibo", "qq", "renren" }) {
			if (me.has(platform) && user.has(platform)) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject row(JSONObject user, String host) throws Exception {
		String head = user.optString("headimage");
		return new JSONObject().put("id", user.get("id")).put("username", user.optString("username"))
				.put("gender", user.optInt("gender", -1)).put("headimage", head.isEmpty() ? "" : host + head);
	}
}
