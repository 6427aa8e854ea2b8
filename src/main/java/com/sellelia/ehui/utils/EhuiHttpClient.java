/*
 * Wraps the app's HTTP calls to its mobile API, plus friend lookups on two social networks. A
 * singleton built on first use holds one AsyncHttpClient. Each request-building instance method
 * turns its arguments into RequestParams, appends an endpoint path to Utils.getBaseURL() and
 * issues a GET. The method returns at once, and the reply reaches only the caller's
 * AsyncHttpResponseHandler. Many of these methods skip the request entirely when a required
 * argument is null. The static methods block the calling thread, perform their request themselves
 * and parse the reply into beans or a string.
 */
package com.sellelia.ehui.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.PushMessage;
import com.sellelia.ehui.beans.RenRenBean;
import com.sellelia.ehui.beans.TencentBean;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renren.api.connect.android.Renren;
import com.tencent.tauth.http.ClientHttpRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All callers share the one instance from getInstance(); the private constructor keeps any other
 * code from building a second client.
 */
public class EhuiHttpClient {

	public static final String BASE_URL = "http://api.service.example/app/api/mobile/";

	/**
	 * This is the single async client that every instance method sends through, so its cookie
	 * store and connection pool are shared by all of those requests.
	 */
	protected AsyncHttpClient client;

	private EhuiHttpClient() {
		// Each request runs in its own context over the shared one (cookies stay shared), so
		// requests running at once don't read each other's connection.
		client = new AsyncHttpClient() {
			@Override
			protected void sendRequest(DefaultHttpClient httpClient, HttpContext httpContext, HttpUriRequest request,
					String contentType, AsyncHttpResponseHandler responseHandler, Context context) {
				// A BasicHttpContext built with a parent reads any attribute it lacks from
				// httpContext but stores new attributes only in itself, and that is what keeps
				// per-request connection data apart.
				super.sendRequest(httpClient, new BasicHttpContext(httpContext), request, contentType, responseHandler, context);
			}
		};
	}

	/**
	 * Cancels the requests AsyncHttpClient recorded under this Context; passing true lets requests
	 * that are already running be interrupted, not just those still queued.
	 */
	public void cancelAll(Context context) {
		if (client != null) {
			client.cancelRequests(context, true);
		}
	}

	/**
	 * volatile makes the fully built instance visible to threads that read it outside the lock in
	 * getInstance.
	 */
	private static volatile EhuiHttpClient instance = null;

	/**
	 * Double-checked locking: the first check skips the lock once the instance exists, and the
	 * second, inside the lock, stops two threads that both saw null from each building a client.
	 */
	public static EhuiHttpClient getInstance() {
		if (instance == null) {
			synchronized (EhuiHttpClient.class) {
				if (instance == null) {
					instance = new EhuiHttpClient();
				}
			}
		}
		return instance;
	}

	/**
	 * Every filter is optional: a null argument leaves its parameter out, and a meettype or
	 * dateline equal to the literal "all" is left out too. Example: city "x", meettype "all",
	 * dateline null and currentpage "2" send only city=x and currentpage=2.
	 */
	public void getHuodongList(String city, String meettype, String dateline, String currentpage,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		if (city != null)
			params.put("city", city);
		if (meettype != null && !(meettype.equals("all")))
			params.put("meettype", meettype);
		if (dateline != null && !(dateline.equals("all")))
			params.put("dateline", dateline);
		if (currentpage != null)
			params.put("currentpage", currentpage);
		String url = Utils.getBaseURL() + "findMeetinglist";
		client.get(url, params, responseHandler);
	}

	/**
	 * currentPage is put without a null check, unlike the optional parameters in getHuodongList.
	 */
	public void getRecommendMeetings(String currentPage, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("currentpage", currentPage);
		String url = Utils.getBaseURL() + "findHotMeetlist";
		client.get(url, params, responseHandler);
	}

	/**
	 * Each of the three parameters is sent only when non-null, so a call with all three null asks
	 * findCityList with no query at all.
	 */
	public void requestCitySearch(String keyword, String pageNo, String maxresult,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		if (keyword != null)
			params.put("keyword", keyword);
		if (pageNo != null)
			params.put("currentpage", pageNo);
		if (maxresult != null)
			params.put("maxresult", maxresult);
		String url = Utils.getBaseURL() + "findCityList";
		client.get(url, params, responseHandler);
	}

	/**
	 * Passes a null keyword, so requestCitySearch omits it and the same endpoint returns the paged
	 * city list unfiltered.
	 */
	public void getCityList(String pageNo, String maxresult, AsyncHttpResponseHandler responseHandler) {
		requestCitySearch(null, pageNo, maxresult, responseHandler);
	}

	/**
	 * Returns without sending anything, and the handler is never called back, when userId, meetId,
	 * content or followUserId is null. feedId and key are put unchecked, and parentid is added
	 * only when parentId is non-null.
	 */
	public void publishIdea(String userId, String followUserId, String meetId, String feedId, String parentId,
			String content, String key, AsyncHttpResponseHandler responseHandler) {
		if (userId != null && meetId != null && content != null && followUserId != null) {
			RequestParams params = new RequestParams();
			params.put("userid", userId);
			params.put("meetid", meetId);
			params.put("feedid", feedId);
			params.put("content", content);
			params.put("followuserid", followUserId);
			params.put("authKey", key);
			if (parentId != null)
				params.put("parentid", parentId);
			String url = Utils.getBaseURL() + "ucenter/feedinfoComment";
			client.get(url, params, responseHandler);
		}
	}

	/**
	 * Both id and key are required; if either is null no request is sent and the handler gets no
	 * callback.
	 */
	public void deleteIdea(String id, String key, AsyncHttpResponseHandler responseHandler) {
		if (id != null && key != null) {
			RequestParams params = new RequestParams();
			params.put("id", id);
			params.put("authKey", key);
			String url = Utils.getBaseURL() + "ucenter/deleteFeedInfo";
			client.get(url, params, responseHandler);
		}
	}

	/**
	 * The param argument is not used; the request carries no query parameters.
	 */
	public void getCategroyList(String param, AsyncHttpResponseHandler responseHandler) {
		String url = Utils.getBaseURL() + "meetlistByGrouptype";
		client.get(url, null, responseHandler);
	}

	/**
	 * retype is sent as its decimal string, so 2 becomes "2"; a null meetId, userId or key skips
	 * the request.
	 */
	public void LikeOrJoin(String meetId, String userId, int retype, String key,
			AsyncHttpResponseHandler responseHandler) {
		if (meetId != null && userId != null && key != null) {
			RequestParams params = new RequestParams();
			params.put("userid", userId);
			params.put("meetid", meetId);
			params.put("retype", String.valueOf(retype));
			params.put("authKey", key);
			String url = Utils.getBaseURL() + "ucenter/umrelation";
			client.get(url, params, responseHandler);
		}
	}

	/**
	 * Only meetId is required; type is always sent, while userid and currentpage are sent only
	 * when non-null.
	 */
	public void getUserList(String meetId, String userId, String pageNo, int type,
			AsyncHttpResponseHandler responseHandler) {
		if (meetId != null) {
			RequestParams params = new RequestParams();
			params.put("meetid", meetId);
			params.put("type", String.valueOf(type));
			if (userId != null)
				params.put("userid", userId);
			if (pageNo != null)
				params.put("currentpage", pageNo);
			String url = Utils.getBaseURL() + "userListByMeetid";
			client.get(url, params, responseHandler);
		}
	}

	/**
	 * A null meetingId sends nothing; userid is added only for a known user.
	 */
	public void getMeetingDetail(String meetingId, String userId, AsyncHttpResponseHandler responseHandler) {
		if (meetingId != null) {
			RequestParams params = new RequestParams();
			params.put("id", meetingId);
			if (userId != null)
				params.put("userid", userId);
			String url = Utils.getBaseURL() + "detailMeetByid";
			client.get(url, params, responseHandler);
		}
	}

	/**
	 * A type of 0 counts as absent and is left out of the query, while any other value, negative
	 * ones included, is sent as text. A null meetId skips the request.
	 */
	public void getThinkingList(String pageNo, String meetId, int type, AsyncHttpResponseHandler responseHandler) {
		if (meetId != null) {
			RequestParams params = new RequestParams();
			params.put("meetid", meetId);
			if (pageNo != null)
				params.put("currentpage", pageNo);
			if (type != 0)
				params.put("type", String.valueOf(type));
			String url = Utils.getBaseURL() + "showFeedInfosByMeetid";
			client.get(url, params, responseHandler);
		}
	}

	public void getThinkingDetail(String thinkingId, AsyncHttpResponseHandler responseHandler) {
		if (thinkingId != null) {
			RequestParams params = new RequestParams();
			params.put("id", thinkingId);
			String url = Utils.getBaseURL() + "showFeedInfoByid";
			client.get(url, params, responseHandler);
		}
	}

	/**
	 * Unlike most methods here, meetingId is put without a null check and the request is always
	 * sent.
	 */
	public void getAgenda(String meetingId, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("meetid", meetingId);
		String url = Utils.getBaseURL() + "findAgendaById";
		client.get(url, params, responseHandler);
	}

	/**
	 * Queries findMeetinglist2 rather than findMeetinglist; keyword is optional, but currentpage
	 * is always put.
	 */
	public void requestHuodongSearch(String keyword, String currentpage, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		if (keyword != null)
			params.put("keyword", keyword);
		params.put("currentpage", currentpage);
		String url = Utils.getBaseURL() + "findMeetinglist2";
		client.get(url, params, responseHandler);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////
	// ////和用户消息相关
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////
	public void initMessageCount(String userId, String key, AsyncHttpResponseHandler responseHandler) {
		// The methods in this section share one guard: when a listed id or the key is null they
		// return without sending, so a caller waiting on the handler gets no callback. Each
		// request that does go out carries the key as authKey.
		if (userId != null && key != null) {
			RequestParams params = new RequestParams();
			params.put("userid", userId);
			params.put("authKey", key);
			String url = Utils.getBaseURL() + "initMessageCount";
			client.get(url, params, responseHandler);
		}
	}

	public void setMessageToReaded(String userId, int type, String key, AsyncHttpResponseHandler responseHandler) {
		if (userId != null && key != null) {
			RequestParams params = new RequestParams();
			params.put("userid", userId);
			params.put("type", String.valueOf(type));
			params.put("authKey", key);
			String url = Utils.getBaseURL() + "ucenter/changeMessageReaded";
			client.get(url, params, responseHandler);
		}
	}

	/**
	 * Only userId and key are checked; currentpage is put even when currentPage is null.
	 */
	public void getMessageCommentList(String userId, String currentPage, String key,
			AsyncHttpResponseHandler responseHandler) {
		if (userId != null && key != null) {
			RequestParams params = new RequestParams();
			params.put("userid", userId);
			params.put("currentpage", currentPage);
			params.put("authKey", key);
			String url = Utils.getBaseURL() + "ucenter/findCommentMessages";
			client.get(url, params, responseHandler);
		}
	}

	public void getMessageAtList(String userId, String currentPage, String key, AsyncHttpResponseHandler responseHandler) {
		if (userId != null && key != null) {
			RequestParams params = new RequestParams();
			params.put("userid", userId);
			params.put("currentpage", currentPage);
			params.put("authKey", key);
			String url = Utils.getBaseURL() + "ucenter/findAtMessages";
			client.get(url, params, responseHandler);
		}
	}

	public void getMessageSysList(String userId, String currentPage, String key, AsyncHttpResponseHandler responseHandler) {
		if (userId != null && key != null) {
			RequestParams params = new RequestParams();
			params.put("userid", userId);
			params.put("currentpage", currentPage);
			params.put("authKey", key);
			String url = Utils.getBaseURL() + "ucenter/findSysMessages";
			client.get(url, params, responseHandler);
		}
	}

	public void getSiXinUserList(String userId, String currentPage, String key, AsyncHttpResponseHandler responseHandler) {
		if (userId != null && key != null) {
			RequestParams params = new RequestParams();
			params.put("userid", userId);
			params.put("currentpage", currentPage);
			params.put("authKey", key);
			String url = Utils.getBaseURL() + "ucenter/privatemsg/findMsgsWithGruops";
			client.get(url, params, responseHandler);
		}
	}

	public void deleteMessage(String messageId, String key, AsyncHttpResponseHandler responseHandler) {
		if (messageId != null && key != null) {
			RequestParams params = new RequestParams();
			params.put("id", messageId);
			params.put("authKey", key);
			String url = Utils.getBaseURL() + "ucenter/deleteMessageByid";
			client.get(url, params, responseHandler);
		}
	}

	public void getUnreadCountByType(String userId, int type, String key, AsyncHttpResponseHandler responseHandler) {
		if (userId != null && key != null) {
			RequestParams params = new RequestParams();
			params.put("userid", userId);
			params.put("type", String.valueOf(type));
			params.put("authKey", key);
			String url = Utils.getBaseURL() + "ucenter/findUnReadCountByType";
			client.get(url, params, responseHandler);
		}
	}

	public void getUnreadCountPrivateMsg(String userId, String key, AsyncHttpResponseHandler responseHandler) {
		if (userId != null && key != null) {
			RequestParams params = new RequestParams();
			params.put("userid", userId);
			params.put("authKey", key);
			String url = Utils.getBaseURL() + "ucenter/privatemsg/findUnReadPrivateMsgCount";
			client.get(url, params, responseHandler);
		}
	}

	/**
	 * content is not checked and is put as given; only the two user ids and the key decide whether
	 * the message is sent.
	 */
	public void sendPrivateMessage(String sendUid, String receiveUid, String content, String key,
			AsyncHttpResponseHandler responseHandler) {
		if (sendUid != null && receiveUid != null && key != null) {
			RequestParams params = new RequestParams();
			params.put("senduid", sendUid);
			params.put("receiveuid", receiveUid);
			params.put("content", content);
			params.put("authKey", key);
			String url = Utils.getBaseURL() + "ucenter/privatemsg/sendPrivateMsg";
			client.get(url, params, responseHandler);
		}
	}

	/**
	 * Only userid and friendid are checked here; key is put unchecked, so the request still goes
	 * out when it is null.
	 */
	public void getSixinList(String userid, String friendid, String currentPage, String key,
			AsyncHttpResponseHandler responseHandler) {
		if (userid != null && friendid != null) {
			RequestParams params = new RequestParams();
			params.put("userid", userid);
			params.put("friendid", friendid);
			params.put("currentpage", currentPage);
			params.put("authKey", key);
			String url = Utils.getBaseURL() + "ucenter/privatemsg/findDetialMsgsBySenduid";
			client.get(url, params, responseHandler);
		}
	}

	public void deleteSixinGroup(String sendUid, String receiveUid, String key, AsyncHttpResponseHandler responseHandler) {
		if (sendUid != null && receiveUid != null) {
			RequestParams params = new RequestParams();
			params.put("senduid", sendUid);
			params.put("receiveuid", receiveUid);
			params.put("authKey", key);
			String url = Utils.getBaseURL() + "ucenter/privatemsg/deletePrivateMsgBySendid";
			client.get(url, params, responseHandler);
		}
	}

	/**
	 * Only uid is checked; key is put as given.
	 */
	public void deleDynamicInfosByUid(String uid, String key, AsyncHttpResponseHandler responseHandler) {
		if (uid != null) {
			RequestParams params = new RequestParams();
			params.put("uid", uid);
			params.put("authKey", key);
			String url = Utils.getBaseURL() + "ucenter/deleDynamicInfosByUid";
			client.get(url, params, responseHandler);
		}
	}

	public void setSixinToReaded(String sendUid, String receiveUid, String key, AsyncHttpResponseHandler responseHandler) {
		if (sendUid != null && receiveUid != null) {
			RequestParams params = new RequestParams();
			params.put("senduid", sendUid);
			params.put("receiveuid", receiveUid);
			params.put("authKey", key);
			String url = Utils.getBaseURL() + "ucenter/privatemsg/changeMsgReadedBySendid";
			client.get(url, params, responseHandler);
		}
	}

	public void setAllSixinToReaded(String uid, String key, AsyncHttpResponseHandler responseHandler) {
		if (uid != null) {
			RequestParams params = new RequestParams();
			params.put("uid", uid);
			params.put("authKey", key);
			String url = Utils.getBaseURL() + "ucenter/privatemsg/changeMsgReadedByUid";
			client.get(url, params, responseHandler);
		}
	}

	public void deleteOneSixin(String id, String key, AsyncHttpResponseHandler responseHandler) {
		if (id != null) {
			RequestParams params = new RequestParams();
			params.put("id", id);
			params.put("authKey", key);
			String url = Utils.getBaseURL() + "ucenter/privatemsg/deletePrivateMsgByid";
			client.get(url, params, responseHandler);
		}
	}

	public void changePushMsgReaded(String id, String key, AsyncHttpResponseHandler responseHandler) {
		if (id != null) {
			RequestParams params = new RequestParams();
			params.put("id", id);
			params.put("authKey", key);
			String url = Utils.getBaseURL() + "ucenter/privatemsg/changeMsgReadedByMsgid";
			client.get(url, params, responseHandler);
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////
	// ////和用户消息相关
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////

	public static ArrayList<PushMessage> getPushMsg() {
		// Blocks the calling thread until Utils.sendGetRequest returns its bytes, then parses them
		// here rather than through a handler.
		byte[] data = null;
		try {
			// The query is built by string concatenation, so GlobalVariable.userID is sent as-is
			// without URL encoding, and a null userID becomes the text "null".
			data = Utils.sendGetRequest(Utils.getBaseURL() + "ucenter/findPushMessages?type=6&userid="
					+ GlobalVariable.userID);
		} catch (Exception e) {
			// A failed request is only logged; data stays null and the method returns null.
			e.printStackTrace();
		}

		if (data != null) {
			ArrayList<PushMessage> list = new ArrayList<PushMessage>();
			// The bytes are decoded with the platform default charset.
			String json = new String(data);
			try {
				JSONObject object = new JSONObject(json);
				// An empty object, a pushMessages array with no items, or any JSONException all
				// end at the null return below, so callers get null rather than an empty list.
				if (object.length() > 0) {
					JSONArray jsonArray = (JSONArray) object.get("pushMessages");
					int arraylen = jsonArray.length();
					if (arraylen > 0) {
						for (int i = 0; i < arraylen; i++) {
							JSONObject item = jsonArray.getJSONObject(i);
							String id = item.getString("id");
							String meetid = item.getString("meetid");
							String title = item.getString("title");
							String content = item.getString("content");
							String createtime = item.getString("createtime");
							int meettype = item.getInt("type");

							list.add(new PushMessage(id, meetid, title, content, createtime, meettype));
						}
						// Returned only after the loop completes, so a bad field in any item
						// discards the items already parsed and the method falls through to null.
						return list;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Blocking multipart POST on the calling thread. It returns null only for an empty or null
	 * url. Otherwise it returns the body of a 200 reply with its lines joined without separators,
	 * or an empty string for any other status or a missing entity. IO and protocol errors
	 * propagate to the caller.
	 */
	public static String uploadImage(String url, Map<String, String> param, File file) throws ClientProtocolException,
			IOException {
		String result = null;
		if (TextUtils.isEmpty(url))
			return result;

		HttpPost post = new HttpPost(url);
		MultipartEntity entity = new MultipartEntity();
		if (param != null && !(param.isEmpty())) {
			for (Map.Entry<String, String> entry : param.entrySet()) {
				// Each map entry becomes its own text part, named by its key.
				entity.addPart(entry.getKey(), new StringBody(entry.getValue()));
			}
		}
		// A null or non-existent file just leaves the file part out, and the upload still goes
		// with the text parts only.
		if (file != null && file.exists()) {
			entity.addPart("file", new FileBody(file));
		}

		post.setEntity(entity);
		// A fresh DefaultHttpClient is made per call, separate from the shared async client, so
		// none of that client's cookies are sent.
		HttpClient httpClient = new DefaultHttpClient();
		StringBuffer sb = new StringBuffer();
		BufferedReader br = null;
		try {
			HttpResponse response = httpClient.execute(post);
			// Only SC_OK (200) reads the body; any other code, a 201 included, falls through to an
			// empty string.
			int stateCode = response.getStatusLine().getStatusCode();
			if (stateCode == HttpStatus.SC_OK) {
				HttpEntity entityResult = response.getEntity();
				if (entityResult != null) {
					InputStream is = entityResult.getContent();
					br = new BufferedReader(new InputStreamReader(is));
					String tempLine;
					while ((tempLine = br.readLine()) != null) {
						sb.append(tempLine);
					}
				}
			}
			// Aborting after the body has been read releases the connection without consuming
			// anything left in it.
			post.abort();
		} finally {
			// The nested finally shuts the connection manager down even if closing the reader
			// throws.
			try {
				if (br != null)
					br.close();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return sb.toString();
	}

	/**
	 * Blocks on a POST to the Tencent graph endpoint and returns the accounts listed there; count
	 * and cursor are sent as reqnum and startindex. A non-zero ret gives an empty list, and an IO
	 * or JSON error returns whatever items were added before it, because items go into the list
	 * one at a time.
	 */
	public static List<TencentBean> getTencentList(int count, int cursor, String access_token, String appid,
			String openid) {
		List<TencentBean> beanList = new ArrayList<TencentBean>();
		String baseURL = "https://graph.qq.com/relation/get_idollist";
		Bundle bundle = new Bundle();
		bundle.putString("format", "json");
		bundle.putString("reqnum", String.valueOf(count));
		bundle.putString("startindex", String.valueOf(cursor));
		bundle.putString("access_token", access_token);
		bundle.putString("oauth_consumer_key", appid);
		bundle.putString("openid", openid);
		try {
			String resp = ClientHttpRequest.openUrl(baseURL, "POST", bundle);
			JSONObject jsonObject = new JSONObject(resp);// 返回数据
			int ret = jsonObject.getInt("ret");// 状态码
			if (0 == ret) {
				JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("info");
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					TencentBean bean = new TencentBean();
					// The head URL gets "/100" appended before it is stored, so ".../abc" becomes
					// ".../abc/100".
					bean.setHead(jsonObject1.getString("head") + "/100");
					bean.setName(jsonObject1.getString("name"));
					bean.setNick(jsonObject1.getString("nick"));
					bean.setOpenid(jsonObject1.getString("openid"));
					bean.setSex(jsonObject1.getInt("sex"));
					beanList.add(bean);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return beanList;
	}

	/**
	 * Calls friends.getFriends through the Renren SDK on the calling thread, sending cursor as
	 * page and count as count. An empty or null reply gives an empty list.
	 */
	public static List<RenRenBean> getRenRenList(Renren renren, int count, int cursor) {
		List<RenRenBean> renrenBean = new ArrayList<RenRenBean>();
		Bundle bundle = new Bundle();
		bundle.putString("method", "friends.getFriends");
		bundle.putString("page", String.valueOf(cursor));
		bundle.putString("count", String.valueOf(count));
		String resp = renren.requestJSON(bundle);
		if (!TextUtils.isEmpty(resp)) {
			try {
				JSONArray jsonArray = new JSONArray(resp);
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					RenRenBean bean = new RenRenBean();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					int id = jsonObject.getInt("id");
					String name = jsonObject.getString("name");
					String headurl = jsonObject.getString("headurl");
					// sex stays 0 when its value is not a number. A missing sex key instead throws
					// JSONException, which ends the loop and keeps the friends already added.
					int sex = 0;
					try {
						sex = Integer.parseInt(jsonObject.getString("sex"));
					} catch (NumberFormatException e) {
					}
					bean.setId(id);
					bean.setName(name);
					bean.setSex(sex);
					bean.setHeadurl(headurl);
					renrenBean.add(bean);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return renrenBean;
	}
}
