/*
 * Part of the replacement of the app's own web server: the message centre, private letters and push
 * messages. Tables (seed-message.json):
 * - messages {id, type (1 @, 2 comment, 3 system, 4 new fan, 5 friend joined), userid (the receiver),
 *   senduid, content, createtime, readed (0/1), feedid, meetid, commentid, puid and pcontent (the
 *   comment answered), atuids (the users an @ names, comma-separated)}; types 1 and 2 are added by
 *   FeedApi (a thinking naming users, a comment), type 4 by FriendApi (a follow), type 5 by MeetingApi
 *   (a friend signed up for a meeting);
 * - privatemsgs {id, senduid, receiveuid, content, sendtime, readed}.
 * Reminders are worked out when asked from the user's joined or interested-in meetings ("umrelations",
 * their begintime) and favourite topics ("favtopics", the topic's begintime).
 * checkSingleSignOn compares the request's clientuuid with the user's "clientuuid" field (the device
 * of the last login); a login route that records it there makes older devices see result 2.
 */
package ehui.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class MessageApi implements ApiGroup {
	private static final String TIME = "yyyy-MM-dd HH:mm:ss";
	/** Push types of the messages table's types 1..5 (private letters are push type 4). */
	private static final int[] PUSH_TYPE = { 0, 1, 2, 3, 5, 6 };
	/** Reminder lead times in minutes for the settings 1..3 (4 = never). */
	private static final int[] MEET_LEAD = { 60, 24 * 60, 7 * 24 * 60 };
	private static final int[] TOPIC_LEAD = { 10, 30, 60 };

	@Override
	public void register(EhuiServer server) {
		Store store = server.store;
		try {
			store.load("seed-message.json");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		server.route("ucenter/findAtMessages", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject m : page(r, messages(store, r.param("userid"), 1))) {
				JSONObject feed = new JSONObject().put("id", m.optString("feedid")).put("messageid", m.optString("id"))
						.put("content", m.optString("content")).put("timeline", m.optString("createtime"))
						.put("userid", m.optString("senduid"));
				user(store, m.optString("senduid"), feed, "username", "headimage");
				JSONArray users = new JSONArray();
				for (String id : m.optString("atuids").split(",")) {
					if (store.find("users", "id", id.trim()) != null) {
						users.put(user(store, id.trim(), new JSONObject().put("id", id.trim()), "username", "headimage"));
					}
				}
				list.put(new JSONObject().put("feedinfo", feed).put("users", users));
			}
			return answer(list, "atMessages");
		});
		server.route("ucenter/findCommentMessages", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject m : page(r, messages(store, r.param("userid"), 2))) {
				JSONObject c = new JSONObject().put("id", m.optString("commentid")).put("messageid", m.optString("id"))
						.put("content", m.optString("content")).put("timeline", m.optString("createtime"))
						.put("uid", m.optString("senduid")).put("meetid", m.optString("meetid"))
						.put("feedid", m.optString("feedid")).put("puid", m.optInt("puid", 0))
						.put("pcontent", m.optString("pcontent"));
				user(store, m.optString("senduid"), c, "username", "headimage");
				list.put(user(store, m.optString("puid"), c.put("pusername", ""), "pusername", null));
			}
			return answer(list, "commentMessages");
		});
		server.route("ucenter/findSysMessages", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject m : page(r, messages(store, r.param("userid"), 3))) {
				JSONObject s = new JSONObject().put("id", m.optString("id")).put("content", m.optString("content"))
						.put("createtime", m.optString("createtime")).put("senduid", m.optString("senduid"));
				list.put(user(store, m.optString("senduid"), s, "username", "headimage"));
			}
			return answer(list, "sysMessages");
		});
		server.route("ucenter/deleteMessageByid", r -> result(store.table("messages").remove(store.find("messages", "id", r.param("id")))));
		server.route("ucenter/changeMessageReaded", r -> {
			if (store.find("users", "id", r.param("userid")) == null) {
				return result(false);
			}
			for (JSONObject m : messages(store, r.param("userid"), r.intParam("type", 0))) {
				m.put("readed", 1);
			}
			return result(true);
		});
		server.route("ucenter/findUnReadCountByType",
				r -> result(true).put("count", unread(messages(store, r.param("userid"), r.intParam("type", 0)))));
		server.route("initMessageCount", r -> {
			String uid = r.param("userid");
			return result(true).put("atcount", unread(messages(store, uid, 1))).put("commentcount", unread(messages(store, uid, 2)))
					.put("syscount", unread(messages(store, uid, 3))).put("fanscount", unread(messages(store, uid, 4)))
					.put("privatemsgcount", unread(letters(store, m -> m.optString("receiveuid").equals(uid))));
		});

		server.route("ucenter/privatemsg/sendPrivateMsg", r -> {
			String from = r.param("senduid"), to = r.param("receiveuid"), content = r.param("content");
			if (store.find("users", "id", from) == null || store.find("users", "id", to) == null || from.equals(to)
					|| content == null || content.trim().isEmpty()) {
				return result(false);
			}
			store.table("privatemsgs").add(new JSONObject().put("id", store.nextId("privatemsgs")).put("senduid", from)
					.put("receiveuid", to).put("content", content).put("sendtime", now(0)).put("readed", 0));
			return result(true);
		});
		server.route("ucenter/privatemsg/findMsgsWithGruops", r -> {
			String uid = r.param("userid");
			Map<String, JSONObject> latest = new LinkedHashMap<>();
			for (JSONObject m : letters(store, m -> m.optString("senduid").equals(uid) || m.optString("receiveuid").equals(uid))) {
				String partner = m.optString("senduid").equals(uid) ? m.optString("receiveuid") : m.optString("senduid");
				latest.putIfAbsent(partner, m);
			}
			JSONArray list = new JSONArray();
			for (Map.Entry<String, JSONObject> e : page(r, new ArrayList<>(latest.entrySet()))) {
				JSONObject g = new JSONObject().put("senduid", e.getKey()).put("content", e.getValue().optString("content"))
						.put("sendtime", e.getValue().optString("sendtime"));
				list.put(user(store, e.getKey(), g, "sendname", "sendheadimage"));
			}
			return answer(list, "msglist");
		});
		server.route("ucenter/privatemsg/findDetialMsgsBySenduid", r -> {
			String uid = r.param("userid"), friend = r.param("friendid");
			JSONArray list = new JSONArray();
			for (JSONObject m : page(r, letters(store, m -> between(m, uid, friend)))) {
				JSONObject d = new JSONObject().put("id", m.optString("id")).put("content", m.optString("content"))
						.put("sendtime", m.optString("sendtime")).put("type", m.optString("senduid").equals(uid) ? 2 : 1);
				user(store, m.optString("senduid"), d, null, "sendheadimage");
				list.put(user(store, m.optString("receiveuid"), d, null, "receiveheadimage"));
			}
			return answer(list, "msglist");
		});
		server.route("ucenter/privatemsg/changeMsgReadedByUid",
				r -> read(letters(store, m -> m.optString("receiveuid").equals(r.param("uid")))));
		server.route("ucenter/privatemsg/changeMsgReadedBySendid", r -> read(letters(store,
				m -> m.optString("senduid").equals(r.param("senduid")) && m.optString("receiveuid").equals(r.param("receiveuid")))));
		server.route("ucenter/privatemsg/changeMsgReadedByMsgid", r -> {
			JSONObject m = store.find("privatemsgs", "id", r.param("id"));
			return m == null ? result(false) : read(List.of(m));
		});
		server.route("ucenter/privatemsg/deletePrivateMsgBySendid",
				r -> result(store.table("privatemsgs").removeIf(m -> between(m, r.param("senduid"), r.param("receiveuid")))));
		server.route("ucenter/privatemsg/deletePrivateMsgByid",
				r -> result(store.table("privatemsgs").remove(store.find("privatemsgs", "id", r.param("id")))));
		server.route("ucenter/privatemsg/findUnReadPrivateMsgCount",
				r -> result(true).put("count", unread(letters(store, m -> m.optString("receiveuid").equals(r.param("userid"))))));

		server.route("ucenter/findPushMessages", r -> {
			String uid = r.param("userid");
			JSONArray list = new JSONArray();
			for (JSONObject m : store.select("messages", "userid", uid)) {
				int type = m.optInt("type");
				if (m.optInt("readed") == 0 && type >= 1 && type < PUSH_TYPE.length) {
					String meetid = type >= 4 ? m.optString("senduid") : m.optString("meetid");
					list.put(push("m" + m.optString("id"), meetid, m, m.optString("createtime"), PUSH_TYPE[type], store));
				}
			}
			for (JSONObject m : letters(store, m -> m.optString("receiveuid").equals(uid) && m.optInt("readed") == 0)) {
				list.put(push("p" + m.optString("id"), m.optString("senduid"), m, m.optString("sendtime"), 4, store));
			}
			return answer(list, "pushMessages");
		});
		server.route("ucenter/findPromptMeetMessages", r -> reminders(store, r.param("userid"), "meet", r.intParam("prompt_meet", 0), MEET_LEAD, "pushMeetMessages"));
		server.route("ucenter/findPromptTopicMessages", r -> reminders(store, r.param("userid"), "topic", r.intParam("prompt_topic", 0), TOPIC_LEAD, "pushTopicMessages"));

		// the newest version of each client type; a client with an older version code has an update
		server.route("checkVersion", r -> {
			JSONObject newest = store.find("versions", "clienttype", r.param("clienttype"));
			if (newest == null) {
				return result(false);
			}
			return new JSONObject().put("result", 1).put("hasupdate", r.intParam("versioncode", 0) < newest.getInt("versioncode"));
		});
		server.route("checkSingleSignOn", r -> {
			JSONObject user = store.find("users", "id", r.param("uid"));
			if (user == null) {
				return result(false);
			}
			String last = user.optString("clientuuid", "");
			return new JSONObject().put("result", !last.isEmpty() && !last.equals(r.param("clientuuid")) ? 2 : 1);
		});
	}

	/** Adds the message (its own fields already in m) of the type from senduid to userid, unread; none to oneself or an unknown user. */
	static void message(Store store, JSONObject m, int type, String userid, String senduid, String content) throws JSONException {
		if (!userid.equals(senduid) && store.find("users", "id", userid) != null) {
			store.table("messages").add(m.put("id", store.nextId("messages")).put("type", type).put("userid", userid)
					.put("senduid", senduid).put("content", content).put("createtime", now(0)).put("readed", 0));
		}
	}

	/** The user's messages of one type, newest first. */
	private static List<JSONObject> messages(Store store, String uid, int type) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject m : store.select("messages", "userid", uid)) {
			if (m.optInt("type") == type) {
				rows.add(m);
			}
		}
		rows.sort(newestFirst("createtime"));
		return rows;
	}

	/** The private letters that pass the test, newest first. */
	private static List<JSONObject> letters(Store store, Predicate<JSONObject> test) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject m : store.table("privatemsgs")) {
			if (test.test(m)) {
				rows.add(m);
			}
		}
		rows.sort(newestFirst("sendtime"));
		return rows;
	}

	private static Comparator<JSONObject> newestFirst(String time) {
		return Comparator.comparing((JSONObject m) -> m.optString(time)).thenComparingInt(m -> m.optInt("id")).reversed();
	}

	private static boolean between(JSONObject m, String a, String b) {
		String from = m.optString("senduid"), to = m.optString("receiveuid");
		return from.equals(a) && to.equals(b) || from.equals(b) && to.equals(a);
	}

	private static int unread(List<JSONObject> rows) {
		int count = 0;
		for (JSONObject m : rows) {
			count += m.optInt("readed") == 0 ? 1 : 0;
		}
		return count;
	}

	private static JSONObject read(List<JSONObject> rows) throws JSONException {
		for (JSONObject m : rows) {
			m.put("readed", 1);
		}
		return result(true);
	}

	/** Puts the user's name and avatar path under the given keys (either may be null); "" for a missing user. */
	private static JSONObject user(Store store, String id, JSONObject into, String nameKey, String headKey) throws JSONException {
		JSONObject user = store.find("users", "id", id);
		if (nameKey != null) {
			into.put(nameKey, user == null ? "" : user.optString("username"));
		}
		if (headKey != null) {
			into.put(headKey, user == null ? "" : user.optString("headimage"));
		}
		return into;
	}

	/** A push message: title is the sender's name, meetid the meeting or, for letters and people, the sender's id. */
	private static JSONObject push(String id, String meetid, JSONObject m, String time, int type, Store store) throws JSONException {
		JSONObject p = new JSONObject().put("id", id).put("meetid", meetid).put("content", m.optString("content"))
				.put("createtime", time).put("type", type);
		return user(store, m.optString("senduid"), p, "title", null);
	}

	/**
	 * The user's joined or interested-in meetings ("meet") or favourite topics ("topic") that begin
	 * between now and the lead time of the prompt setting; id is the meeting's or the topic's.
	 */
	private static JSONObject reminders(Store store, String uid, String kind, int prompt, int[] leads, String key) throws JSONException {
		JSONArray list = new JSONArray();
		if (prompt >= 1 && prompt <= leads.length) {
			String from = now(0), to = now(leads[prompt - 1]);
			boolean meet = kind.equals("meet");
			for (JSONObject mark : store.select(meet ? "umrelations" : "favtopics", "userid", uid)) {
				JSONObject m = meet ? store.find("meetings", "id", mark.optString("meetid")) : store.find("topics", "id", mark.optString("topicid"));
				// topic times carry no seconds
				String start = m == null ? "" : (m.optString("begintime") + ":00").substring(0, 19);
				if ((!meet || mark.optInt("rltype") == 2 || mark.optInt("rltype") == 3) && start.compareTo(from) >= 0 && start.compareTo(to) <= 0) {
					list.put(new JSONObject().put("id", m.optString("id")).put("meetid", m.optString(meet ? "id" : "meetid"))
							.put("title", meet ? "活动提醒" : "议程提醒").put("content", m.optString("title") + " 将于" + start + "开始")
							.put("senduid", "").put("topicid", meet ? 0 : m.optInt("id")));
				}
			}
		}
		return answer(list, key);
	}

	private static <T> List<T> page(Request r, List<T> rows) {
		return Store.page(rows, r.intParam("currentpage", 1), r.intParam("maxresult", 10));
	}

	/** result 1 with the rows, or 0 (no data) with an empty list. */
	private static JSONObject answer(JSONArray list, String key) throws JSONException {
		return result(list.length() > 0).put(key, list);
	}

	private static JSONObject result(boolean ok) throws JSONException {
		return new JSONObject().put("result", ok ? 1 : 0);
	}

	/** The time the given number of minutes from now, as the app's times are written. */
	static String now(int minutes) {
		return new SimpleDateFormat(TIME).format(new Date(System.currentTimeMillis() + minutes * 60_000L));
	}
}
