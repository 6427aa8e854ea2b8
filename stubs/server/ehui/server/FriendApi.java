/*
 * Part of the replacement of the app's own web server: people, relations, visitors and attendees.
 * Relations are the records {userid, otherid, type} of the table "relations": type 1, userid follows
 * otherid; type 3, userid has blacklisted otherid. Seen from one user, another is coded as the app reads
 * it (user_relation, friend_relation, and the lists' flag/userflag): 0 none, 1 follows them, 2 both
 * follow each other, 3 has blacklisted them, 4 is followed by them. Visits are kept in "visits"
 * {userid (the visited), visitorid, time}; meeting attendance is read from "umrelations"
 * {userid, meetid, rltype, createtime} (1 guest, 2 interested, 3 joined, 4 publisher), the privacy
 * flags of a profile from "usersettings". A follow tells the followed user (MessageApi.message,
 * FeedApi.dynamic).
 */
package ehui.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FriendApi implements ApiGroup {
	private static final int FOLLOW = 1;
	private static final int BLOCK = 3;
	private Store store;

	@Override
	public void register(EhuiServer server) {
		store = server.store;
		try {
			store.load("seed-friend.json");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		server.route("findUsersByUid", r -> userPage(recommended(r.param("uid")), r.param("uid"), r));
		server.route("searchAllUserList", r -> userPage(search(r), r.param("id"), r));
		server.route("searchMyFollowList", r -> {
			String me = r.param("uid");
			List<JSONObject> rows = named(related(me, FOLLOW, true), r.param("keyword"));
			return list(rows.isEmpty() ? 0 : 1, rows, me);
		});
		server.route("visitUser", this::visitUser);
		server.route("showVisitList", r -> {
			String me = r.param("userid");
			List<JSONObject> visits = new ArrayList<>(store.select("visits", "userid", me));
			visits.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
			List<JSONObject> visitors = new ArrayList<>();
			Set<String> seen = new HashSet<>();
			for (JSONObject visit : visits) {
				JSONObject visitor = user(visit.optString("visitorid"));
				if (visitor != null && seen.add(visitor.optString("id"))) {
					visitors.add(visitor);
				}
			}
			return list(1, Store.page(visitors, r.intParam("currentpage", 1), r.intParam("maxresult", 20)), me);
		});
		server.route("ucenter/operUserRelation", this::operUserRelation);
		// flag 1: whom userid follows, 2: who follows userid, 3: whom userid has blacklisted, none: 1 and 2
		server.route("ucenter/userRelationshipList", r -> {
			String me = r.param("userid");
			String flag = r.param("flag") == null ? "" : r.param("flag");
			List<JSONObject> rows = new ArrayList<>();
			if (flag.equals("1") || flag.isEmpty()) {
				rows.addAll(related(me, FOLLOW, true));
			}
			if (flag.equals("2") || flag.isEmpty()) {
				for (JSONObject fan : related(me, FOLLOW, false)) {
					if (!rows.contains(fan)) {
						rows.add(fan);
					}
				}
			}
			if (flag.equals("3")) {
				rows.addAll(related(me, BLOCK, true));
			}
			return list(1, Store.page(rows, r.intParam("currentpage", 1), r.intParam("maxresult", 10)), me);
		});
		// type 0: everyone; otherwise the rltype asked for
		server.route("userListByMeetid", r -> {
			String me = r.param("userid");
			int type = r.intParam("type", 0);
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject attendance : store.select("umrelations", "meetid", r.param("meetid"))) {
				JSONObject u = user(attendance.optString("userid"));
				if (u != null && (type == 0 || attendance.optInt("rltype") == type)) {
					rows.add(row(u, me).put("rltype", attendance.optInt("rltype")).put("userflag", relation(me, u.optString("id")))
							.put("createtime", attendance.optString("createtime", "")));
				}
			}
			return new JSONObject().put("result", 1).put("userlist", new JSONArray(Store.page(rows, r.intParam("currentpage", 1), 10)));
		});
	}

	private JSONObject user(String id) {
		return id == null ? null : store.find("users", "id", id);
	}

	private boolean has(String userid, String otherid, int type) {
		for (JSONObject relation : store.table("relations")) {
			if (relation.optString("userid").equals(userid) && relation.optString("otherid").equals(otherid)
					&& relation.optInt("type") == type) {
				return true;
			}
		}
		return false;
	}

	/** Removes the relation; true if there was one. */
	private boolean remove(String userid, String otherid, int type) {
		boolean removed = false;
		for (Iterator<JSONObject> it = store.table("relations").iterator(); it.hasNext();) {
			JSONObject relation = it.next();
			if (relation.optString("userid").equals(userid) && relation.optString("otherid").equals(otherid)
					&& relation.optInt("type") == type) {
				it.remove();
				removed = true;
			}
		}
		return removed;
	}

	/** How me sees other, in the code the app reads (see the top of this file). */
	private int relation(String me, String other) {
		if (has(me, other, BLOCK)) {
			return 3;
		}
		boolean follows = has(me, other, FOLLOW);
		boolean followed = has(other, me, FOLLOW);
		return follows && followed ? 2 : follows ? 1 : followed ? 4 : 0;
	}

	/** The users of me's relations of a type: those me relates to (mine) or those relating to me. */
	private List<JSONObject> related(String me, int type, boolean mine) {
		List<JSONObject> users = new ArrayList<>();
		for (JSONObject relation : store.select("relations", mine ? "userid" : "otherid", me)) {
			JSONObject u = user(relation.optString(mine ? "otherid" : "userid"));
			if (u != null && relation.optInt("type") == type) {
				users.add(u);
			}
		}
		return users;
	}

	/** Everyone but me and those blacklisted by or blacklisting me. */
	private List<JSONObject> others(String me) {
		List<JSONObject> users = new ArrayList<>();
		for (JSONObject u : store.table("users")) {
			String id = u.optString("id");
			if (!id.equals(me) && !has(me, id, BLOCK) && !has(id, me, BLOCK)) {
				users.add(u);
			}
		}
		return users;
	}

	/** The others me does not follow yet. */
	private List<JSONObject> recommended(String me) {
		List<JSONObject> users = others(me);
		users.removeIf(u -> has(me, u.optString("id"), FOLLOW));
		return users;
	}

	private static List<JSONObject> named(List<JSONObject> users, String keyword) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject u : users) {
			if (u.optString("username").contains(keyword == null ? "" : keyword)) {
				found.add(u);
			}
		}
		return found;
	}

	/** searchAllUserList: filtertype recommend or samemeet, else by keyword, else everyone. */
	private List<JSONObject> search(Request r) {
		String me = r.param("id");
		String filter = r.param("filtertype");
		if ("recommend".equals(filter)) {
			return recommended(me);
		}
		if ("samemeet".equals(filter)) {
			Set<String> meetings = new HashSet<>();
			for (JSONObject attendance : store.select("umrelations", "userid", me)) {
				meetings.add(attendance.optString("meetid"));
			}
			List<JSONObject> users = others(me);
			users.removeIf(u -> {
				for (JSONObject attendance : store.select("umrelations", "userid", u.optString("id"))) {
					if (meetings.contains(attendance.optString("meetid"))) {
						return false;
					}
				}
				return true;
			});
			return users;
		}
		return named(others(me), r.param("keyword"));
	}

	/** One row of a user list, with the relation as me sees the user. */
	private JSONObject row(JSONObject u, String me) throws Exception {
		int id = u.optInt("id");
		return new JSONObject().put("id", id).put("uid", id).put("username", u.optString("username"))
				.put("position", u.optString("position", "")).put("companyname", u.optString("companyname", ""))
				.put("headimage", u.optString("headimage", "")).put("gender", u.optInt("gender", 1))
				.put("flag", relation(me, u.optString("id"))).put("lastlogin", u.optString("lastlogin", ""));
	}

	private JSONObject list(int result, List<JSONObject> users, String me) throws Exception {
		JSONArray rows = new JSONArray();
		for (JSONObject u : users) {
			rows.put(row(u, me));
		}
		return new JSONObject().put("result", result).put("userlist", rows);
	}

	/** A page of users by currentpage/maxresult: result 1, or 0 for an empty page. */
	private JSONObject userPage(List<JSONObject> users, String me, Request r) throws Exception {
		List<JSONObject> page = Store.page(users, r.intParam("currentpage", 1), r.intParam("maxresult", 10));
		return list(page.isEmpty() ? 0 : 1, page, me);
	}

	/** Another's profile as userid sees it; the visit is recorded. */
	private JSONObject visitUser(Request r) throws Exception {
		String me = r.param("userid");
		String id = r.param("friendid");
		JSONObject friend = user(id);
		if (friend == null) {
			return new JSONObject().put("result", 0);
		}
		if (user(me) != null && !me.equals(id)) {
			store.table("visits").add(new JSONObject().put("userid", id).put("visitorid", me)
					.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		}
		Set<String> meetings = new HashSet<>();
		for (JSONObject attendance : store.select("umrelations", "userid", id)) {
			meetings.add(attendance.optString("meetid"));
		}
		byte[] picture = friend.optString("headimage").isEmpty() ? null : store.picture(friend.optString("headimage"));
		String tags = friend.optString("tags", "");
		JSONObject user = new JSONObject().put("id", friend.optInt("id")).put("username", friend.optString("username"))
				.put("gender", friend.optInt("gender", 1)).put("position", friend.optString("position", ""))
				.put("companyname", friend.optString("companyname", "")).put("address", friend.optString("address", ""))
				.put("autograph", friend.optString("autograph", "")).put("email", friend.optString("email", ""))
				.put("mobilenum", friend.optString("mobilenum", friend.optString("mobile", "")))
				.put("meetcount", meetings.size()).put("fanscount", related(id, FOLLOW, false).size());
		// the privacy settings as ucenter/userSetting stored them, with the defaults of ucenter/userinfo
		JSONObject settings = store.find("usersettings", "userid", id);
		String[] names = { "phone_show_all", "email_show_all", "phone_show_follow", "email_show_follow" };
		int[] defaults = { 0, 0, 0, 1 };
		for (int i = 0; i < names.length; i++) {
			user.put(names[i], settings == null ? defaults[i] : settings.optInt(names[i], defaults[i]));
		}
		return new JSONObject().put("result", 1).put("tags", tags.isEmpty() ? "" : tags + ",")
				.put("user_relation", relation(me, id)).put("friend_relation", relation(id, me))
				.put("headimage", picture == null ? "" : Base64.getEncoder().encodeToString(picture)).put("user", user);
	}

	/**
	 * flag 1 follow (refused while the other has blacklisted userid; ends userid's blacklisting of
	 * them), 0 unfollow, 2 blacklist (ends the follows both ways), 3 take off the blacklist. Result 1
	 * when done, 0 when refused or when there was nothing to undo.
	 */
	private JSONObject operUserRelation(Request r) throws Exception {
		String me = r.param("userid");
		String other = r.param("friendid");
		int result = 0;
		if (user(me) != null && user(other) != null && !me.equals(other)) {
			switch (r.intParam("flag", -1)) {
			case 1:
				if (!has(other, me, BLOCK)) {
					remove(me, other, BLOCK);
					if (!has(me, other, FOLLOW)) {
						store.table("relations").add(new JSONObject().put("userid", me).put("otherid", other).put("type", FOLLOW));
						// the followed user gets a new-fan message and a row in their dynamics
						MessageApi.message(store, new JSONObject(), 4, other, me, "关注了你");
						FeedApi.dynamic(store, other, me, 1, "关注了你", "", "", "");
					}
					result = 1;
				}
				break;
			case 0:
				result = remove(me, other, FOLLOW) ? 1 : 0;
				break;
			case 2:
				remove(me, other, FOLLOW);
				remove(other, me, FOLLOW);
				if (!has(me, other, BLOCK)) {
					store.table("relations").add(new JSONObject().put("userid", me).put("otherid", other).put("type", BLOCK));
				}
				result = 1;
				break;
			case 3:
				result = remove(me, other, BLOCK) ? 1 : 0;
				break;
			}
		}
		return new JSONObject().put("result", result);
	}
}
