/*
 * Fetches push-message lists and a single-sign-on check from the server, turning the JSON replies
 * into PushMessage lists or a result code. Each static fetch builds its parameters, gets the reply
 * body from Utils.getData, and reads the named array only when the reply's "result" field is 1.
 * The last reply and result code live in static fields that every call overwrites, with -1 meaning
 * an empty reply or a parse failure. The lazily created singleton only holds an AsyncHttpClient,
 * whose requests for a context cancelAll can stop.
 */
package com.sellelia.ehui.utils;

import android.content.Context;
import android.text.TextUtils;

import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.PushMessage;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushUtil {

	protected AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * volatile makes sure a thread that sees a non-null instance in the unlocked check of
	 * getInstance also sees it fully constructed.
	 */
	private volatile static PushUtil instance = null;
	private static String responseResult = "";
	private static String type = "6";
	private static int resultCode = -1;
	/**
	 * Built once when the class is initialized, so it holds the GlobalVariable.userID and
	 * prompt_meet values of that moment, not later ones; PUSH_YICHENG_MSG below is fixed the same
	 * way.
	 */
	public static String PUSH_HUODONG_MSG = "http://ehui.example/ehuiapp/api/mobile/"
			+ "ucenter/findPromptMeetMessages?userid="
			+ GlobalVariable.userID + "&prompt_meet="
			+ GlobalVariable.prompt_meet;
	public static String PUSH_YICHENG_MSG = "http://ehui.example/ehuiapp/api/mobile/"
			+ "ucenter/findPromptTopicMessages?userid="
			+ GlobalVariable.userID + "&prompt_topic="
			+ GlobalVariable.prompt_topic;

	private PushUtil() {
	}

	public static PushUtil getInstance() {
		if (instance == null) {
			// Threads racing on the first call queue on EhuiHttpClient's class object; the second
			// null check keeps a thread that waited for the lock from creating another instance.
			synchronized (EhuiHttpClient.class) {
				if (instance == null) {
					instance = new PushUtil();
				}
			}
		}
		return instance;
	}

	public void cancelAll(Context paramContext) {
		if (client != null) {
			// true lets AsyncHttpClient interrupt requests for this context that are already
			// running, not only those still queued.
			client.cancelRequests(paramContext, true);
		}
	}

	/**
	 * 得到后台推送消息数据,返回ArrayList<PushMessage>列表
	 * 
	 * @param context
	 * @return
	 */
	public static ArrayList<PushMessage> getBackPushMsg(Context context,
			String uid) {
		String requestURL = Utils.getBaseURL() + "ucenter/findPushMessages";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", uid));
		params.add(new BasicNameValuePair("type", type));
		// getData hands back the reply body directly, so this call waits for the server before
		// parsing.
		responseResult = Utils.getData(requestURL, params);
		if (!TextUtils.isEmpty(responseResult)) {
			ArrayList<PushMessage> list = new ArrayList<PushMessage>();
			try {
				JSONObject jsonObj = new JSONObject(responseResult);
				resultCode = jsonObj.getInt("result");
				// A result other than 1, or a result of 1 with an empty array, also ends in null;
				// only resultCode tells these cases from a failure.
				if (resultCode == 1) {
					JSONArray array = null;
					// A missing pushMessages key or a missing field in any item throws
					// JSONException, which drops the whole list and sets resultCode to -1.
					array = (JSONArray) jsonObj.get("pushMessages");
					int arraylen = array.length();
					if (arraylen > 0) {
						for (int i = 0; i < arraylen; i++) {
							JSONObject object = array.getJSONObject(i);
							String id = object.getString("id");
							String meetid = object.getString("meetid");
							String title = object.getString("title");
							String content = object.getString("content");
							String createtime = object.getString("createtime");
							// The item's type goes into the last int argument; the two prompt
							// methods below pass topicid in that slot and senduid where createtime
							// goes here.
							int meettype = object.getInt("type");
							PushMessage pushMessage = new PushMessage(id,
									meetid, title, content, createtime,
									meettype);
							list.add(pushMessage);
						}
						return list;
					}

				}
			} catch (JSONException e) {
				resultCode = -1;
				e.printStackTrace();
			}
		} else {
			resultCode = -1;
		}
		return null;
	}

	/**
	 * 得到后台推送活动消息数据,返回ArrayList<PushMessage>列表
	 * 
	 * @param context
	 * @param meet
	 *            (prompt_meet)
	 * @return
	 */
	public static ArrayList<PushMessage> getPushHuodongMsg(Context context,
			String uid, int meet) {
		String requestURL = Utils.getBaseURL()
				+ "ucenter/findPromptMeetMessages";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", uid));
		// meet is sent as decimal text, e.g. 3 becomes "3".
		params.add(new BasicNameValuePair("prompt_meet", meet + ""));
		responseResult = Utils.getData(requestURL, params);
		if (!TextUtils.isEmpty(responseResult)) {
			ArrayList<PushMessage> list = new ArrayList<PushMessage>();
			try {
				JSONObject jsonObj = new JSONObject(responseResult);
				resultCode = jsonObj.getInt("result");
				if (resultCode == 1) {
					JSONArray array = null;
					// Same flow as getBackPushMsg, but the items come from pushMeetMessages and
					// carry senduid and topicid instead of createtime and type.
					array = (JSONArray) jsonObj.get("pushMeetMessages");
					int arraylen = array.length();
					if (arraylen > 0) {
						for (int i = 0; i < arraylen; i++) {
							JSONObject object = array.getJSONObject(i);
							String id = object.getString("id");
							String meetid = object.getString("meetid");
							String title = object.getString("title");
							String content = object.getString("content");
							String senduid = object.getString("senduid");
							int topicid = object.getInt("topicid");
							PushMessage pushMessage = new PushMessage(id,
									meetid, title, content, senduid, topicid);
							list.add(pushMessage);
						}
						return list;
					}

				}
			} catch (JSONException e) {
				resultCode = -1;
				e.printStackTrace();
			}
		} else {
			resultCode = -1;
		}
		return null;
	}

	/**
	 * 得到后台推送一呈消息数据,返回ArrayList<PushMessage>列表
	 * 
	 * @param context
	 * @param meet
	 *            (prompt_topic)
	 * @return
	 */
	public static ArrayList<PushMessage> getPushyichengMsg(Context context,
			String uid, int meet) {
		String requestURL = Utils.getBaseURL()
				+ "ucenter/findPromptTopicMessages";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", uid));
		params.add(new BasicNameValuePair("prompt_topic", meet + ""));
		responseResult = Utils.getData(requestURL, params);
		if (!TextUtils.isEmpty(responseResult)) {
			ArrayList<PushMessage> list = new ArrayList<PushMessage>();
			try {
				JSONObject jsonObj = new JSONObject(responseResult);
				resultCode = jsonObj.getInt("result");
				if (resultCode == 1) {
					JSONArray array = null;
					// The items come from pushTopicMessages and have the same fields as the meet
					// prompt reply.
					array = (JSONArray) jsonObj.get("pushTopicMessages");
					int arraylen = array.length();
					if (arraylen > 0) {
						for (int i = 0; i < arraylen; i++) {
							JSONObject object = array.getJSONObject(i);
							String id = object.getString("id");
							String meetid = object.getString("meetid");
							String title = object.getString("title");
							String content = object.getString("content");
							String senduid = object.getString("senduid");
							int topicid = object.getInt("topicid");
							PushMessage pushMessage = new PushMessage(id,
									meetid, title, content, senduid, topicid);
							list.add(pushMessage);
						}
						return list;
					}

				}
			} catch (JSONException e) {
				resultCode = -1;
				e.printStackTrace();
			}
		} else {
			resultCode = -1;
		}
		return null;
	}

	/**
	 * 单点登陆检测
	 * 
	 * @param context
	 * @param uid
	 * @return
	 */
	public static int getBackLoginMsg(Context context, String uid, String clientuuid ) {
		// This endpoint sits directly under the base URL, not under ucenter/ like the message
		// calls.
		String requestURL = Utils.getBaseURL() + "checkSingleSignOn";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("clientuuid", clientuuid));
		responseResult = Utils.getData(requestURL, params);
		if (!TextUtils.isEmpty(responseResult)) {
			try {
				JSONObject jsonObj = new JSONObject(responseResult);
				resultCode = jsonObj.getInt("result");
			} catch (JSONException e) {
				resultCode = -1;
				e.printStackTrace();
			}
		} else {
			resultCode = -1;
		}
		// Returns the server's result unchanged, or -1 when the reply is empty or its JSON has no
		// integer result; the caller gives meaning to the other values.
		return resultCode;
	}

}
