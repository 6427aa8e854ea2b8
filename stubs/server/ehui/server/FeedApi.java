/* Part of the replacement of the app's own web server: thinking feeds, comments, dynamics and photo walls. */
package ehui.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * Table "feeds" holds thinkings and their comments alike: {id, userid, meetid, content, picurl ("" for
 * none), timeline, fromway (3 = a question), feedid (the thinking a comment belongs to; its own id for a
 * thinking), parentid (the record a comment answers; 0 for a thinking), followuserid, atuids (the @ ids,
 * comma-joined), sharetype}. A thinking is "official" (group 1) when its author's user record has
 * official 1, else it is a user's (group 2). Table "dynamics": {id, uid (whose feed it is), friendid (who
 * did it), type, meetid, feedinfoid, topicid, content, createtime, picture}, added as things happen, of
 * the types DynamicActivity opens: 1 friendid followed uid (their profile); 2 joined and 8 is interested
 * in a meeting, for those following friendid (the meeting); 13 named uid in a thinking, 10 commented on
 * uid's thinking, 5 answered uid's comment (the thinking, quoted by 5 and 10). A feed picture is kept
 * under its path and under the sized name the lists ask for (path + "_zoom_160.jpg").
 */
public class FeedApi implements ApiGroup {
	private static final String ZOOM = "_zoom_160.jpg";

	@Override
	public void register(EhuiServer server) {
		Store store = server.store;
		try {
			store.load("seed-feed.json");
			for (JSONObject feed : store.table("feeds")) {
				if (!feed.optString("picurl").isEmpty()) {
					store.putPicture(feed.getString("picurl") + ZOOM, store.picture(feed.getString("picurl")));
				}
			}
			for (JSONObject user : store.table("users")) {
				String head = user.optString("headimage");
				if (!head.isEmpty() && store.picture(head) != null) {
					store.putPicture(head + "_zoom_80.jpg", store.picture(head));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}

		server.route("showFeedInfosByMeetid", r -> {
			int type = r.intParam("type", 0);
			List<JSONObject> rows = newestFirst(store, f -> f.optString("meetid").equals(r.param("meetid"))
					&& (type == 0 || group(store, f) == type));
			JSONArray list = new JSONArray();
			for (JSONObject f : Store.page(rows, r.intParam("currentpage", 1), r.intParam("maxresult", 10))) {
				JSONObject item = feedJson(store, f).put("commentcount", commentCount(store, f))
						.put("meetid", f.getString("meetid")).put("feedid", f.getString("feedid"))
						.put("fromway", f.optInt("fromway", 1));
				JSONObject parent = f.optInt("parentid", 0) == 0 ? null : store.find("feeds", "id", f.getString("parentid"));
				item.put("puserid", parent == null ? 0 : parent.getInt("userid"));
				item.put("pusername", parent == null ? "" : user(store, parent).optString("username"));
				item.put("pcontent", parent == null ? "" : parent.getString("content"));
				item.put("ppicture", parent == null ? "" : parent.optString("picurl"));
				list.put(item);
			}
			return new JSONObject().put("feedInfoList", list);
		});

		server.route("showFeedInfoByid", r -> {
			JSONObject feed = store.find("feeds", "id", r.param("id"));
			if (feed == null) {
				return new JSONObject().put("result", 0);
			}
			JSONArray users = new JSONArray();
			for (String id : feed.optString("atuids").split(",")) {
				JSONObject u = store.find("users", "id", id);
				if (u != null) {
					users.put(new JSONObject().put("id", u.getString("id")).put("headimage", u.optString("headimage"))
							.put("username", u.optString("username")));
				}
			}
			JSONArray comments = new JSONArray();
			for (JSONObject c : store.table("feeds")) {
				if (c.getString("feedid").equals(feed.getString("id")) && c != feed) {
					// A reply to another comment quotes it; a reply to the thinking quotes nothing.
					JSONObject parent = c.getString("parentid").equals(c.getString("feedid")) ? null
							: store.find("feeds", "id", c.getString("parentid"));
					comments.put(feedJson(store, c).put("puserid", parent == null ? 0 : parent.getInt("userid"))
							.put("pusername", parent == null ? "" : user(store, parent).optString("username"))
							.put("pcontent", parent == null ? "" : parent.getString("content")));
				}
			}
			return new JSONObject().put("result", 1).put("feedinfo", feedJson(store, feed).put("meetid", feed.getString("meetid")))
					.put("users", users).put("commentlist", comments);
		});

		server.route("ucenter/feedPicInfo", r -> {
			String content = r.param("content");
			if (store.find("users", "id", r.param("userid")) == null || isEmpty(content) || isEmpty(r.param("meetid"))) {
				return new JSONObject().put("result", 0);
			}
			String id = String.valueOf(store.nextId("feeds"));
			byte[] picture = r.files.containsKey("pictures") ? r.files.get("pictures")
					: isEmpty(r.param("pictures")) ? null : Base64.getMimeDecoder().decode(r.param("pictures"));
			// Named by time as well, so a new picture never shares a path with one shown before.
			String picurl = picture == null ? "" : "/feed/upload/" + id + "_" + System.currentTimeMillis() + ".jpg";
			if (picture != null) {
				store.putPicture(picurl, picture);
				store.putPicture(picurl + ZOOM, picture);
			}
			String atuids = r.params.getOrDefault("feedUserids", "");
			store.table("feeds").add(new JSONObject().put("id", id).put("userid", r.param("userid"))
					.put("meetid", r.param("meetid")).put("content", content).put("picurl", picurl).put("timeline", now())
					.put("fromway", 1).put("feedid", id).put("parentid", "0").put("followuserid", "")
					.put("atuids", atuids).put("sharetype", r.param("sharetype")));
			// each user named gets an @ message and a row in their dynamics
			for (String at : atuids.split(",")) {
				MessageApi.message(store, new JSONObject().put("feedid", id).put("meetid", r.param("meetid")).put("atuids", atuids),
						1, at.trim(), r.param("userid"), content);
				dynamic(store, at.trim(), r.param("userid"), 13, "提到了你：" + content, r.param("meetid"), id, picurl);
			}
			return new JSONObject().put("result", 1).put("picurl", picurl);
		});

		server.route("ucenter/feedinfoComment", r -> {
			JSONObject feed = store.find("feeds", "id", r.param("feedid"));
			if (store.find("users", "id", r.param("userid")) == null || feed == null || isEmpty(r.param("content"))) {
				return new JSONObject().put("result", 0);
			}
			String id = String.valueOf(store.nextId("feeds"));
			String parentid = r.params.getOrDefault("parentid", feed.getString("id"));
			store.table("feeds").add(new JSONObject().put("id", id).put("userid", r.param("userid"))
					.put("meetid", feed.getString("meetid")).put("content", r.param("content")).put("picurl", "")
					.put("timeline", now()).put("fromway", 1).put("feedid", feed.getString("feedid"))
					.put("parentid", parentid)
					.put("followuserid", r.params.getOrDefault("followuserid", "")).put("atuids", ""));
			// The thinking's author and the author of the comment answered are told (once each), with the comment quoted.
			JSONObject thinking = store.find("feeds", "id", feed.getString("feedid"));
			JSONObject parent = parentid.equals(thinking.getString("id")) ? null : store.find("feeds", "id", parentid);
			List<String> told = new ArrayList<>();
			for (JSONObject about : parent == null ? List.of(thinking) : List.of(thinking, parent)) {
				String author = about.getString("userid");
				if (!told.contains(author)) {
					told.add(author);
					MessageApi.message(store, new JSONObject().put("feedid", thinking.getString("id"))
							.put("meetid", thinking.getString("meetid")).put("commentid", id)
							.put("puid", parent == null ? 0 : parent.getInt("userid"))
							.put("pcontent", parent == null ? "" : parent.getString("content")), 2, author, r.param("userid"), r.param("content"));
					dynamic(store, author, r.param("userid"), about == thinking ? 10 : 5,
							(about == thinking ? "评论了你的想法：" : "回复了你的评论：") + r.param("content"),
							thinking.getString("meetid"), thinking.getString("id"), "");
				}
			}
			return new JSONObject().put("result", 1);
		});

		server.route("ucenter/deleteFeedInfo", r -> {
			JSONObject feed = store.find("feeds", "id", r.param("id"));
			if (feed == null) {
				return new JSONObject().put("result", 0);
			}
			// Deleting a thinking takes its comments with it.
			store.table("feeds").removeIf(f -> f == feed || f.optString("feedid").equals(feed.optString("id")));
			return new JSONObject().put("result", 1);
		});

		server.route("ucenter/findDynamicInfosByUid", r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject d : store.select("dynamics", "uid", r.param("uid"))) {
				if (r.param("type") == null || d.optString("type").equals(r.param("type"))) {
					rows.add(d);
				}
			}
			rows.sort(Comparator.comparingInt((JSONObject d) -> d.optInt("id")).reversed());
			rows = Store.page(rows, r.intParam("currentpage", 1), r.intParam("maxresult", 10));
			if (rows.isEmpty()) {
				return new JSONObject().put("result", 0);
			}
			JSONArray list = new JSONArray();
			for (JSONObject d : rows) {
				JSONObject friend = store.find("users", "id", d.getString("friendid"));
				JSONObject dynamic = new JSONObject(d.toString())
						.put("friendusername", friend == null ? "" : friend.optString("username"))
						.put("friendheadimage", friend == null ? "" : friend.optString("headimage"));
				JSONObject feed = store.find("feeds", "id", d.optString("feedinfoid"));
				JSONObject feedinfo = new JSONObject();
				if (feed != null) {
					feedinfo = new JSONObject().put("id", feed.getString("id")).put("userid", feed.getString("userid"))
							.put("username", user(store, feed).optString("username")).put("content", feed.getString("content"))
							.put("picture", feed.optString("picurl")).put("timeline", feed.getString("timeline"))
							.put("meetid", feed.getString("meetid")).put("headimage", user(store, feed).optString("headimage"))
							.put("commentcount", commentCount(store, feed));
				}
				list.put(new JSONObject().put("dynamic", dynamic).put("feedinfo", feedinfo));
			}
			return new JSONObject().put("result", 1).put("dynamiclist", list);
		});

		server.route("ucenter/deleDynamicInfosByUid", r -> {
			boolean removed = store.table("dynamics").removeIf(d -> d.optString("uid").equals(r.param("uid")));
			return new JSONObject().put("result", removed ? 1 : 0);
		});

		server.route("piclistByMeetid", r -> {
			if (isEmpty(r.param("meetid"))) {
				return new JSONObject().put("result", 0);
			}
			int type = r.intParam("type", 0);
			List<JSONObject> rows = newestFirst(store, f -> f.optString("meetid").equals(r.param("meetid"))
					&& !f.optString("picurl").isEmpty() && (type == 0 || group(store, f) == type));
			JSONArray list = new JSONArray();
			for (JSONObject f : Store.page(rows, r.intParam("currentpage", 1), r.intParam("maxresult", 20))) {
				list.put(new JSONObject().put("picurl", f.getString("picurl")).put("id", f.getString("id")));
			}
			return new JSONObject().put("result", 1).put("picList", list);
		});

		server.route("meetPicList", r -> {
			List<JSONObject> rows = newestFirst(store, f -> !f.optString("picurl").isEmpty());
			JSONArray list = new JSONArray();
			for (JSONObject f : Store.page(rows, r.intParam("currentpage", 1), r.intParam("maxresult", 20))) {
				list.put(new JSONObject().put("picurl", f.getString("picurl")).put("feedid", f.getString("feedid")));
			}
			return list;
		});
	}

	/** Adds a row of the type to uid's dynamics, done by friendid; none for an unknown user or for one's own doing. */
	static void dynamic(Store store, String uid, String friendid, int type, String content, String meetid, String feedinfoid,
			String picture) throws JSONException {
		if (!uid.equals(friendid) && store.find("users", "id", uid) != null) {
			store.table("dynamics").add(new JSONObject().put("id", String.valueOf(store.nextId("dynamics"))).put("uid", uid)
					.put("friendid", friendid).put("type", String.valueOf(type)).put("meetid", meetid).put("feedinfoid", feedinfoid)
					.put("topicid", "").put("content", content).put("createtime", now()).put("picture", picture));
		}
	}

	/** The fields a list row and the detail share: id, author and text. */
	private static JSONObject feedJson(Store store, JSONObject f) throws JSONException {
		JSONObject u = user(store, f);
		return new JSONObject().put("id", f.getString("id")).put("userid", f.getString("userid"))
				.put("username", u.optString("username")).put("headimage", u.optString("headimage"))
				.put("content", f.getString("content")).put("timeline", f.getString("timeline"))
				.put("picurl", f.optString("picurl"));
	}

	private static JSONObject user(Store store, JSONObject f) {
		JSONObject u = store.find("users", "id", f.optString("userid"));
		return u == null ? new JSONObject() : u;
	}

	/** 1 for an official account's record, 2 for a user's. */
	private static int group(Store store, JSONObject f) {
		return user(store, f).optInt("official", 0) == 1 ? 1 : 2;
	}

	/** A thinking counts every comment of its thread, a comment the replies to it. */
	private static int commentCount(Store store, JSONObject f) throws JSONException {
		int count = 0;
		for (JSONObject c : store.table("feeds")) {
			if (c != f && (f.optInt("parentid", 0) == 0 ? c.getString("feedid").equals(f.getString("id"))
					: c.getString("parentid").equals(f.getString("id")))) {
				count++;
			}
		}
		return count;
	}

	private static List<JSONObject> newestFirst(Store store, Predicate<JSONObject> filter) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject f : store.table("feeds")) {
			if (filter.test(f)) {
				rows.add(f);
			}
		}
		rows.sort(Comparator.comparingInt((JSONObject f) -> f.optInt("id")).reversed());
		return rows;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
