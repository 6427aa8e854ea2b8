/* Part of the replacement of the app's own web server: meetings, cities, lists and the meeting detail. */
package ehui.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Tables (seed-meeting.json): "meetings" (the Meeting item fields, plus organizer, content and agenda
 * HTML, winningInfourl, mediaReporturl; the seed gives "begin"/"end" as day offsets from today, turned
 * into begintime/endtime when the server starts), "cities" {areaname} and "umrelations" {userid,
 * meetid, rltype} (2 interested, 3 joined). A meeting's time status and its wish/sign-up counts are
 * worked out when asked. Topics come from the agenda tables ("topics" by meetid), a meeting's
 * thinkings and photos from the feed table ("feeds" by meetid, picurl). A join or an interest shows
 * in the dynamics of the user's followers (FeedApi.dynamic); a join also tells their friends
 * (MessageApi.message, type 5).
 */
public class MeetingApi implements ApiGroup {
	static final String MEETINGS = "meetings";
	static final String RELATIONS = "umrelations";
	static final String TOPICS = "topics";
	static final String FEEDS = "feeds";
	/** Rows per page when the request names no maxresult. */
	static final int PAGE = 10;
	/** The hot and review lists hold at most this many meetings. */
	static final int TOP = 10;
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private Store store;

	@Override
	public void register(EhuiServer server) {
		store = server.store;
		try {
			store.load("seed-meeting.json");
			for (JSONObject m : store.table(MEETINGS)) {
				if (m.has("begin")) {
					m.put("begintime", LocalDate.now().plusDays(m.getInt("begin")) + " 09:00:00");
					m.put("endtime", LocalDate.now().plusDays(m.getInt("end")) + " 18:00:00");
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// the home carousel: coming and running meetings of a city by weight; "guang" the ended ones
		server.route("findHotMeetlist2", r -> top(r, false));
		server.route("guang", r -> top(r, true));
		server.route("findMeetinglist", this::meetingList);
		server.route("findMeetinglist2", this::meetingList);
		server.route("lookback", r -> {
			List<JSONObject> ended = filter(null, null, "end", null);
			ended.sort(Comparator.comparing((JSONObject m) -> m.optString("endtime")).reversed());
			return new JSONObject().put("result", 1).put("resultlist", items(page(ended, r)));
		});
		server.route("findCityList", r -> {
			List<JSONObject> cities = new ArrayList<>();
			String keyword = r.param("keyword");
			for (JSONObject c : store.table("cities")) {
				if (empty(keyword) || c.optString("areaname").contains(keyword.trim())) {
					cities.add(new JSONObject().put("areaname", c.getString("areaname")));
				}
			}
			return new JSONObject().put("result", 1).put("cityList",
					new JSONArray(Store.page(cities, r.intParam("currentpage", 1), r.intParam("maxresult", 15))));
		});
		server.route("meetlistByGrouptype", r -> categories());
		server.route("myMeetings", this::userMeetings);
		server.route("userMeetings2", this::userMeetings);
		server.route("detailMeetByid", this::detail);
		server.route("ucenter/umrelation", this::relate);
		server.route("findAgendaById", r -> {
			JSONObject m = store.find(MEETINGS, "id", r.param("meetid"));
			return m == null ? new JSONObject().put("result", 0)
					: new JSONObject().put("result", 1).put("agenda", m.optString("agenda"));
		});
	}

	private JSONObject top(Request r, boolean ended) throws JSONException {
		List<JSONObject> meetings = filter(r.param("city"), null, null, null);
		meetings.removeIf(m -> (status(m) == 3) != ended);
		meetings.sort(ended ? Comparator.comparing((JSONObject m) -> m.optString("endtime")).reversed()
				: Comparator.comparingInt((JSONObject m) -> m.optInt("weight")).reversed());
		if (meetings.isEmpty()) {
			return new JSONObject().put("result", 0);
		}
		return new JSONObject().put("result", 1).put("resultlist", items(meetings.subList(0, Math.min(TOP, meetings.size()))));
	}

	/** findMeetinglist(2): city, dateline, meettype and keyword filters, newest first, paged. */
	private JSONObject meetingList(Request r) throws JSONException {
		List<JSONObject> meetings = filter(r.param("city"), r.param("meettype"), r.param("dateline"), r.param("keyword"));
		meetings.sort(Comparator.comparing((JSONObject m) -> m.optString("begintime")).reversed());
		return new JSONObject().put("result", 1).put("resultlist", items(page(meetings, r)));
	}

	private JSONObject categories() throws JSONException {
		Map<Integer, List<JSONObject>> groups = new TreeMap<>();
		List<JSONObject> all = new ArrayList<>(store.table(MEETINGS));
		all.sort(Comparator.comparingInt((JSONObject m) -> m.optInt("weight")).reversed());
		for (JSONObject m : all) {
			groups.computeIfAbsent(m.getInt("meettype"), k -> new ArrayList<>()).add(m);
		}
		JSONArray list = new JSONArray();
		for (Map.Entry<Integer, List<JSONObject>> group : groups.entrySet()) {
			list.put(new JSONObject().put("meettype", group.getKey()).put("count", group.getValue().size())
					.put("headimage", group.getValue().get(0).getString("headimage")));
		}
		return new JSONObject().put("result", 1).put("totalCount", all.size())
				.put("topMeetpic", all.isEmpty() ? "" : all.get(0).getString("headimage")).put("list", list);
	}

	/** myMeetings / userMeetings2: the user's meetings of one relation type (both when absent), with their topics. */
	private JSONObject userMeetings(Request r) throws JSONException {
		String rltype = r.param("rltype");
		List<JSONObject> meetings = new ArrayList<>();
		for (JSONObject rel : store.select(RELATIONS, "userid", r.param("userid"))) {
			int type = rel.getInt("rltype");
			if (empty(rltype) ? (type == 2 || type == 3) : String.valueOf(type).equals(rltype.trim())) {
				JSONObject m = store.find(MEETINGS, "id", rel.getString("meetid"));
				if (m != null) {
					meetings.add(m);
				}
			}
		}
		meetings.sort(Comparator.comparing((JSONObject m) -> m.optString("begintime")).reversed());
		JSONArray list = new JSONArray();
		for (JSONObject m : page(meetings, r)) {
			JSONArray topics = new JSONArray();
			List<JSONObject> rows = store.select(TOPICS, "meetid", m.getString("id"));
			rows.sort(Comparator.comparing((JSONObject t) -> t.optString("begintime")));
			for (JSONObject t : rows) {
				topics.put(new JSONObject().put("id", t.optInt("id")).put("title", t.optString("title"))
						.put("meetid", t.optInt("meetid")).put("roomid", t.optInt("roomid"))
						.put("isDetail", t.optInt("isDetail")).put("begintime", t.optString("begintime"))
						.put("endtime", t.optString("endtime")));
			}
			list.put(new JSONObject().put("meet", item(m)).put("topics", topics));
		}
		return new JSONObject().put("result", list.length() == 0 ? 0 : 1).put("meetlist", list);
	}

	/** detailMeetByid: the meeting with what the detail screen's entries need, and the asking user's relation. */
	private JSONObject detail(Request r) throws JSONException {
		JSONObject m = store.find(MEETINGS, "id", r.param("id"));
		if (m == null) {
			return new JSONObject().put("result", 0);
		}
		List<JSONObject> feeds = store.select(FEEDS, "meetid", m.getString("id"));
		JSONArray pics = new JSONArray();
		for (JSONObject feed : feeds) {
			if (!empty(feed.optString("picurl"))) {
				pics.put(new JSONObject().put("picurl", feed.getString("picurl")));
			}
		}
		JSONObject rel = relation(r.param("userid"), m.getString("id"));
		return new JSONObject().put("result", 1)
				.put("meet", item(m).put("organizer", m.getString("organizer")).put("content", m.getString("content"))
						.put("commentcount", String.valueOf(feeds.size())))
				.put("rltype", rel == null ? 0 : rel.getInt("rltype")).put("piccount", pics.length()).put("piclist", pics)
				.put("winningInfourl", m.getString("winningInfourl")).put("mediaReporturl", m.getString("mediaReporturl"));
	}

	/** ucenter/umrelation: retype 2 marks interest, 3 joins, 0 clears the user's relation to the meeting. */
	private JSONObject relate(Request r) throws JSONException {
		String userid = r.param("userid");
		String meetid = r.param("meetid");
		int retype = r.intParam("retype", -1);
		if (store.find("users", "id", userid) == null || store.find(MEETINGS, "id", meetid) == null
				|| empty(r.param("authKey")) || (retype != 0 && retype != 2 && retype != 3)) {
			return new JSONObject().put("result", 0);
		}
		JSONObject rel = relation(userid, meetid);
		boolean changed = retype != 0 && (rel == null || rel.getInt("rltype") != retype);
		if (retype == 0) {
			store.table(RELATIONS).remove(rel);
		} else if (rel == null) {
			store.table(RELATIONS).add(new JSONObject().put("userid", userid).put("meetid", meetid).put("rltype", retype));
		} else {
			rel.put("rltype", retype);
		}
		// those who follow the user see a join (dynamics type 2) or an interest (type 8); a friend (both
		// follow each other) is told of a sign-up (message type 5, the server's isFirendSignupMeet)
		String title = store.find(MEETINGS, "id", meetid).getString("title");
		for (JSONObject fan : store.select("relations", "otherid", userid)) {
			if (changed && fan.getInt("type") == 1) {
				FeedApi.dynamic(store, fan.getString("userid"), userid, retype == 3 ? 2 : 8, (retype == 3 ? "参加了会议：" : "对会议感兴趣：")
						+ title, meetid, "", "");
				if (retype == 3 && store.select("relations", "otherid", fan.getString("userid")).stream()
						.anyMatch(back -> back.optString("userid").equals(userid) && back.optInt("type") == 1)) {
					MessageApi.message(store, new JSONObject().put("meetid", meetid), 5, fan.getString("userid"), userid, "报名参加了会议：" + title);
				}
			}
		}
		return new JSONObject().put("result", 1);
	}

	private JSONObject relation(String userid, String meetid) throws JSONException {
		for (JSONObject rel : store.select(RELATIONS, "userid", userid)) {
			if (rel.getString("meetid").equals(meetid)) {
				return rel;
			}
		}
		return null;
	}

	/** Meetings matching the filters; an empty (or "all") filter selects everything. */
	private List<JSONObject> filter(String city, String meettype, String dateline, String keyword) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		LocalDateTime now = LocalDateTime.now();
		for (JSONObject m : store.table(MEETINGS)) {
			int status = status(m);
			LocalDateTime begin = LocalDateTime.parse(m.getString("begintime"), TIME);
			if (!empty(city) && !m.getString("city").replace("市", "").equals(city.trim().replace("市", ""))
					|| !empty(meettype) && !"all".equals(meettype) && !String.valueOf(m.getInt("meettype")).equals(meettype.trim())
					|| "week".equals(dateline) && (status == 3 || begin.isAfter(now.plusDays(7)))
					|| "month".equals(dateline) && (status == 3 || begin.isAfter(now.plusDays(30)))
					|| "end".equals(dateline) && status != 3
					|| !empty(keyword) && !(m.getString("title") + m.getString("summary") + m.getString("address")
							+ m.getString("city")).contains(keyword.trim())) {
				continue;
			}
			rows.add(m);
		}
		return rows;
	}

	/** 1 coming, 2 running, 3 ended, by the clock. */
	static int status(JSONObject m) {
		LocalDateTime now = LocalDateTime.now();
		if (now.isBefore(LocalDateTime.parse(m.optString("begintime"), TIME))) {
			return 1;
		}
		return now.isAfter(LocalDateTime.parse(m.optString("endtime"), TIME)) ? 3 : 2;
	}

	/** The fields Meeting.getMeetingFromJson reads. */
	private JSONObject item(JSONObject m) throws JSONException {
		int wish = 0;
		int signup = 0;
		for (JSONObject rel : store.select(RELATIONS, "meetid", m.getString("id"))) {
			wish += rel.getInt("rltype") == 2 ? 1 : 0;
			signup += rel.getInt("rltype") == 3 ? 1 : 0;
		}
		JSONObject item = new JSONObject();
		for (String key : new String[] { "id", "title", "address", "begintime", "endtime", "city", "summary", "headimage",
				"lat", "lon", "weight" }) {
			item.put(key, m.get(key).toString());
		}
		for (String key : new String[] { "meettype", "isIntenal", "hasVideo", "hasTextRecord" }) {
			item.put(key, m.getInt(key));
		}
		return item.put("timestatus", status(m)).put("wishcount", String.valueOf(wish)).put("signupcount", String.valueOf(signup));
	}

	private JSONArray items(List<JSONObject> meetings) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject m : meetings) {
			list.put(item(m));
		}
		return list;
	}

	private static List<JSONObject> page(List<JSONObject> rows, Request r) {
		return Store.page(rows, r.intParam("currentpage", 1), r.intParam("maxresult", PAGE));
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}
}
