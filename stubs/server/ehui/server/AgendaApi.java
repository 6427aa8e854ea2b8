/* Part of the replacement of the app's own web server: agendas, topics, votes, sign-in, live text, videos and reports. */
package ehui.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Tables (seed-agenda.json, keyed by meetid where they belong to a meeting): rooms, topics (roomid),
 * speakers (topicid, userid of a user), documents (topicid, meetid), records (topicid, content),
 * topicvotes (topicid, userid, agree 1|0), favtopics (topicid, meetid, userid), questions, subjects,
 * voteoptions (subjectid), ballots (subjectid, voteid, userid), livetopics (meetid, topicid, current),
 * videos, reports, usersettings (userid plus each setting sent).
 */
public class AgendaApi implements ApiGroup {
	@Override
	public void register(EhuiServer server) {
		Store store = server.store;
		try {
			store.load("seed-agenda.json");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}

		// A meeting's rooms, each with its topics; a meeting without rooms answers 0.
		server.route("findRoomListByMid", r -> {
			JSONArray rooms = new JSONArray();
			for (JSONObject room : store.select("rooms", "meetid", r.param("meetid"))) {
				JSONArray topics = new JSONArray();
				for (JSONObject topic : store.select("topics", "roomid", room.get("id"))) {
					topics.put(topic);
				}
				rooms.put(new JSONObject().put("room", room).put("topics", topics));
			}
			return new JSONObject().put("result", rooms.length() > 0 ? 1 : 0).put("roomlist", rooms);
		});

		server.route("findTopicInfoByTid", r -> {
			JSONObject topic = store.find("topics", "id", r.param("topicid"));
			if (topic == null) {
				return result(0);
			}
			Object id = topic.get("id");
			JSONArray speakers = new JSONArray();
			for (JSONObject speaker : store.select("speakers", "topicid", id)) {
				JSONObject user = store.find("users", "id", speaker.get("userid"));
				if (user != null) {
					speakers.put(new JSONObject().put("id", user.getInt("id")).put("username", user.optString("username"))
							.put("position", user.optString("position")).put("companyname", user.optString("companyname"))
							.put("headimage", user.optString("headimage")));
				}
			}
			List<JSONObject> votes = store.select("topicvotes", "topicid", id);
			JSONObject answer = new JSONObject(topic.toString()).put("agreeCount", match(votes, "agree", 1).size())
					.put("disagreeCount", match(votes, "agree", 0).size());
			return new JSONObject().put("result", 1)
					.put("isFavTopic", !match(store.select("favtopics", "topicid", id), "userid", r.param("userid")).isEmpty())
					.put("hasDoclist", !store.select("documents", "topicid", id).isEmpty())
					.put("hasRecord", store.find("records", "topicid", id) != null)
					.put("topic", answer).put("speakers", speakers);
		});

		// Favourites: a user's mark on a topic, set or cleared.
		server.route("favTopic", r -> {
			JSONObject topic = store.find("topics", "id", r.param("topicid"));
			String uid = r.param("userid");
			if (topic == null || store.find("users", "id", uid) == null) {
				return result(0);
			}
			List<JSONObject> favs = store.table("favtopics");
			if (match(store.select("favtopics", "topicid", topic.get("id")), "userid", uid).isEmpty()) {
				favs.add(new JSONObject().put("topicid", topic.get("id")).put("meetid", topic.get("meetid")).put("userid", uid));
			}
			return result(1);
		});
		server.route("unfavTopic", r -> {
			JSONObject topic = store.find("topics", "id", r.param("topicid"));
			String uid = r.param("userid");
			if (topic == null || store.find("users", "id", uid) == null) {
				return result(0);
			}
			store.table("favtopics").removeAll(match(store.select("favtopics", "topicid", topic.get("id")), "userid", uid));
			return result(1);
		});

		// One up and one down vote per user and topic; a repeat is refused.
		server.route("agreeTopic", r -> voteTopic(store, r, 1));
		server.route("disagreeTopic", r -> voteTopic(store, r, 0));

		server.route("findDoclistByTid", r -> docs(store.select("documents", "topicid", r.param("topicid"))));
		server.route("findDoclistByMeetid", r -> docs(store.select("documents", "meetid", r.param("meetid"))));

		// A topic's record as HTML; a topic without one answers an empty content.
		server.route("findTopicRecordByTid", r -> {
			JSONObject topic = store.find("topics", "id", r.param("topicid"));
			if (topic == null) {
				return result(0);
			}
			JSONObject record = store.find("records", "topicid", topic.get("id"));
			return result(1).put("content", record == null ? "" : record.optString("content"));
		});

		server.route("askQuestion", r -> {
			JSONObject topic = store.find("topics", "id", r.param("topicid"));
			String uid = r.param("userid");
			String content = r.param("content");
			if (topic == null || store.find("users", "id", uid) == null || content == null || content.trim().isEmpty()) {
				return result(0);
			}
			store.table("questions").add(new JSONObject().put("id", store.nextId("questions")).put("topicid", topic.get("id"))
					.put("meetid", topic.get("meetid")).put("userid", uid).put("askuids", r.params.getOrDefault("askuids", ""))
					.put("content", content));
			return result(1);
		});

		// Every setting sent (all parameters but uid and authKey) goes into the user's settings record.
		server.route("ucenter/userSetting", r -> {
			String uid = r.param("uid");
			if (store.find("users", "id", uid) == null) {
				return result(0);
			}
			JSONObject settings = store.find("usersettings", "userid", uid);
			if (settings == null) {
				settings = new JSONObject().put("userid", uid);
				store.table("usersettings").add(settings);
			}
			for (String name : r.params.keySet()) {
				if (!name.equals("uid") && !name.equals("authKey")) {
					settings.put(name, r.param(name));
				}
			}
			return result(1);
		});

		server.route("findSubjectListByMeetid", r -> {
			List<JSONObject> subjects = store.select("subjects", "meetid", r.param("meetid"));
			return result(subjects.isEmpty() ? 0 : 1).put("subjectlist", new JSONArray(subjects));
		});

		// A subject's options with their counts of ballots, and the subject's total.
		server.route("ibmforum/findVoteListBySubjectid", r -> {
			JSONObject subject = store.find("subjects", "id", r.param("subjectid"));
			if (subject == null) {
				return result(0);
			}
			JSONArray options = new JSONArray();
			for (JSONObject option : store.select("voteoptions", "subjectid", subject.get("id"))) {
				options.put(new JSONObject(option.toString()).put("count", store.select("ballots", "voteid", option.get("id")).size()));
			}
			return result(1).put("subject", subject).put("votelist", options)
					.put("totalcount", store.select("ballots", "subjectid", subject.get("id")).size());
		});

		// One ballot per user and subject, for one of the subject's options.
		server.route("ibmforum/submitVote", r -> {
			JSONObject subject = store.find("subjects", "id", r.param("subjectid"));
			String uid = r.param("userid");
			JSONObject option = store.find("voteoptions", "id", r.param("voteid"));
			if (subject == null || option == null || !option.get("subjectid").toString().equals(subject.get("id").toString())
					|| store.find("users", "id", uid) == null
					|| !match(store.select("ballots", "subjectid", subject.get("id")), "userid", uid).isEmpty()) {
				return result(0);
			}
			store.table("ballots").add(new JSONObject().put("subjectid", subject.get("id")).put("voteid", option.get("id"))
					.put("meetid", subject.get("meetid")).put("userid", uid));
			return result(1);
		});

		// The meeting's picture-text live topics (their content is the topic's record) and the one live now.
		server.route("findLiveTopiclist", r -> {
			JSONArray topics = new JSONArray();
			int current = 0;
			for (JSONObject live : store.select("livetopics", "meetid", r.param("meetid"))) {
				JSONObject topic = store.find("topics", "id", live.get("topicid"));
				if (topic != null) {
					topics.put(new JSONObject().put("id", topic.get("id").toString()).put("title", topic.getString("title"))
							.put("meetid", topic.get("meetid").toString()));
					if (live.optBoolean("current")) {
						current = topic.getInt("id");
					}
				}
			}
			return result(topics.length() > 0 ? 1 : 0).put("currentTopicid", current).put("liveTopics", topics);
		});

		server.route("findMeetVideoListByMid", r -> {
			List<JSONObject> videos = Store.page(store.select("videos", "meetid", r.param("meetid")),
					r.intParam("currentpage", 1), r.intParam("maxresult", 10));
			return result(videos.isEmpty() ? 0 : 1).put("videolist", new JSONArray(videos));
		});

		server.route("findReportList", r -> {
			List<JSONObject> reports = store.select("reports", "meetid", r.param("meetid"));
			return result(reports.isEmpty() ? 0 : 1).put("reportlist", new JSONArray(reports));
		});
	}

	private static JSONObject result(int result) throws Exception {
		return new JSONObject().put("result", result);
	}

	/** The rows whose field equals the value (compared as text). */
	private static List<JSONObject> match(List<JSONObject> rows, String field, Object value) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject row : rows) {
			if (String.valueOf(value).equals(row.optString(field, null))) {
				found.add(row);
			}
		}
		return found;
	}

	private static JSONObject voteTopic(Store store, Request r, int agree) throws Exception {
		JSONObject topic = store.find("topics", "id", r.param("topicid"));
		String uid = r.param("userid");
		if (topic == null || store.find("users", "id", uid) == null
				|| !match(match(store.select("topicvotes", "topicid", topic.get("id")), "userid", uid), "agree", agree).isEmpty()) {
			return result(0);
		}
		store.table("topicvotes").add(new JSONObject().put("topicid", topic.get("id")).put("meetid", topic.get("meetid"))
				.put("userid", uid).put("agree", agree));
		return result(1);
	}

	private static JSONObject docs(List<JSONObject> documents) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject doc : documents) {
			list.put(new JSONObject().put("filepath", doc.getString("filepath")).put("filetitle", doc.getString("filetitle"))
					.put("filetype", doc.getString("filetype")));
		}
		return result(1).put("doclist", list);
	}
}
