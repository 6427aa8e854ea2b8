/*
 * Polls the server every PUSH_TIME for the logged-in user's new messages and for meeting and
 * agenda reminders, and posts notifications for them. onCreate restores the user id if needed,
 * creates the notification channel and starts one handler thread running pushTask, which fetches
 * messages and then reminders and reposts itself. Each item is notified at most once per service
 * instance, by keeping a prefixed id in notifiedIds; that set lives only in memory, so it starts
 * empty whenever the service is created again. Message counters in EhuiApplication are raised and
 * broadcasts tell other screens to refresh.
 */
package com.sellelia.ehui.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;

import com.sellelia.ehui.activities.ChatActivity;
import com.sellelia.ehui.activities.EhuiApplication;
import com.sellelia.ehui.activities.HuodongdetailActivity;
import com.sellelia.ehui.activities.OtherDataActivity;
import com.sellelia.ehui.activities.Tab2Activity;
import com.sellelia.ehui.beans.Constant;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.PushMessage;
import com.sellelia.ehui.utils.PushUtil;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui_education.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 消息推送服务：用户登录后定时取新消息和活动/议程提醒，按推送设置发通知，
 * 并广播新的消息数让主界面和消息中心刷新。
 */
public class NewsPushService extends Service {
	/** 取消息的间隔 */
	private static final long PUSH_TIME = 60 * 1000;
	/**
	 * On API 26+ both the channel created in onCreate and every notification builder use this id.
	 */
	private static final String CHANNEL_ID = "ehui_push";

	/** 推送消息的类型，与 MainActivity.MainCountReceiver 的 type 一致 */
	private static final int TYPE_AT = 1;
	private static final int TYPE_COMMENT = 2;
	private static final int TYPE_SYSTEM = 3;
	private static final int TYPE_SIXIN = 4;
	private static final int TYPE_FANS = 5;
	private static final int TYPE_FRIEND_JOIN = 6;

	/** 提醒时间设置的最后一项“永不” */
	private static final int PROMPT_NEVER = 4;

	private HandlerThread pushThread;
	private Handler pushHandler;
	private NotificationManager notificationManager;
	private volatile boolean isRunning = false;
	/** 已通知过的消息和提醒，同一条只通知一次 */
	private Set<String> notifiedIds = new HashSet<String>();
	/**
	 * Each notification gets a new id and PendingIntent request code, so notifications never
	 * replace one another.
	 */
	private int notificationId = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		// Started at boot or app start before any screen has loaded the stored user.
		if (TextUtils.isEmpty(GlobalVariable.userID)) {
			String userid = Utils.readData(this, Constant.USER_ID, 1);
			if (!TextUtils.isEmpty(userid)) {
				GlobalVariable.userID = userid;
			}
		}
		// The screens its notifications open send this key with their requests, as BaseActivity sets it.
		if (GlobalVariable.macLimit == null) {
			GlobalVariable.macLimit = Utils.getLocalMacAddress(this);
		}
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "消息推送",
					NotificationManager.IMPORTANCE_DEFAULT);
			notificationManager.createNotificationChannel(channel);
		}
		isRunning = true;
		pushThread = new HandlerThread("NewsPushService");
		pushThread.start();
		pushHandler = new Handler(pushThread.getLooper());
		pushHandler.post(pushTask);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		isRunning = false;
		pushHandler.removeCallbacks(pushTask);
		pushThread.quit();
		super.onDestroy();
	}

	/**
	 * Runs only on pushThread; it reposts itself after each pass while isRunning is true.
	 */
	private Runnable pushTask = new Runnable() {
		@Override
		public void run() {
			if (!isRunning) {
				return;
			}
			String uid = GlobalVariable.userID;
			// Without a user nothing is fetched, but polling continues so a later login is picked
			// up within a minute.
			if (!TextUtils.isEmpty(uid)) {
				pushMessages(uid);
				pushReminds(uid);
			}
			if (isRunning) {
				pushHandler.postDelayed(this, PUSH_TIME);
			}
		}
	};

	/**
	 * 新消息：@、评论、系统消息、私信、新粉丝、好友加入
	 */
	private void pushMessages(String uid) {
		ArrayList<PushMessage> list = PushUtil.getBackPushMsg(this, uid);
		if (list == null) {
			return;
		}
		boolean isMessageCountChanged = false;
		for (PushMessage msg : list) {
			// Set.add returns false for an id already present, so a message seen in an earlier
			// pass or twice in one list is skipped. The id is kept even when its switch is off, so
			// turning the switch on later does not notify old messages.
			if (!isRunning || !notifiedIds.add("msg" + msg.id)) {
				continue;
			}
			switch (msg.type) {
			case TYPE_AT:
				// Counters rise before the switch is read, so they grow even when the notification
				// is turned off.
				EhuiApplication.privateLetterCount++;
				isMessageCountChanged = true;
				if (readSwitch(Constant.TOBEAT)) {
					showNotification(msg.title, msg.content, messageCenterIntent());
				}
				break;
			case TYPE_COMMENT:
				isMessageCountChanged = true;
				if (readSwitch(Constant.TOBECOMMENT)) {
					showNotification(msg.title, msg.content, messageCenterIntent());
				}
				break;
			case TYPE_SYSTEM:
				isMessageCountChanged = true;
				// System messages have no switch and always notify.
				showNotification(msg.title, msg.content, messageCenterIntent());
				break;
			case TYPE_SIXIN:
				EhuiApplication.privateLetterCount++;
				isMessageCountChanged = true;
				if (readSwitch(Constant.NEWSIXIN)) {
					// meetid holds the sender's user id and title the sender's name.
					Intent intent = new Intent(this, ChatActivity.class);
					intent.putExtra("receiveuid", msg.meetid);
					intent.putExtra("receivename", msg.title);
					intent.putExtra("isFromNotification", true);
					showNotification(msg.title, msg.content, intent);
				}
				break;
			case TYPE_FANS:
				// New fans change only friendCount and do not trigger the message-center
				// broadcast.
				EhuiApplication.friendCount++;
				if (readSwitch(Constant.NEWFOLLOWINGS)) {
					showNotification(msg.title, msg.content, profileIntent(msg.meetid));
				}
				break;
			case TYPE_FRIEND_JOIN:
				if (readSwitch(Constant.FRIENDJOINEHUI)) {
					showNotification(msg.title, msg.content, profileIntent(msg.meetid));
				}
				break;
			default:
				// An unknown type sends no count broadcast, but its id stays in notifiedIds.
				continue;
			}
			// One broadcast per new message, carrying its type.
			Intent countIntent = new Intent(Constant.MAIN_COUNT_NOTIFICATION);
			countIntent.setPackage(getPackageName());
			countIntent.putExtra("type", msg.type);
			sendBroadcast(countIntent);
		}
		// At most one broadcast per pass, and only when a type 1 to 4 message arrived.
		if (isMessageCountChanged) {
			Intent messageIntent = new Intent(Constant.MESSAGE_COUNT_NOTIFICATION);
			messageIntent.setPackage(getPackageName());
			sendBroadcast(messageIntent);
		}
	}

	/**
	 * 活动提醒和议程提醒，提前量为保存的设置（设为“永不”时不取）
	 */
	private void pushReminds(String uid) {
		int meet = readPrompt(Constant.EHUI_MEETING_PROMPT, GlobalVariable.prompt_meet);
		if (meet != PROMPT_NEVER) {
			// The kind prefix keeps reminder ids apart from each other and from messages: meeting
			// 7 is stored as "meet7", agenda item 7 as "topic7", message 7 as "msg7".
			showReminds("meet", PushUtil.getPushHuodongMsg(this, uid, meet));
		}
		int topic = readPrompt(Constant.EHUI_AGENDA_PROMPT, GlobalVariable.prompt_topic);
		if (topic != PROMPT_NEVER) {
			showReminds("topic", PushUtil.getPushyichengMsg(this, uid, topic));
		}
	}

	private void showReminds(String kind, ArrayList<PushMessage> list) {
		if (list == null) {
			return;
		}
		for (PushMessage msg : list) {
			if (isRunning && notifiedIds.add(kind + msg.id)) {
				// Both reminder kinds open the same activity, told which meeting by meetid.
				Intent intent = new Intent(this, HuodongdetailActivity.class);
				intent.putExtra("meetid", msg.meetid);
				showNotification(msg.title, msg.content, intent);
			}
		}
	}

	private Intent messageCenterIntent() {
		return new Intent(this, Tab2Activity.class);
	}

	private Intent profileIntent(String userid) {
		Intent intent = new Intent(this, OtherDataActivity.class);
		intent.putExtra("userid", userid);
		intent.putExtra("isFromNotification", true);
		return intent;
	}

	private void showNotification(String title, String content, Intent intent) {
		// Pre-increment, so the first notification gets id 1.
		int id = ++notificationId;
		// Needed because the activity is started from a service, not from an activity's task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// FLAG_IMMUTABLE exists from API 23, and API 31+ requires a mutability flag on every
			// PendingIntent.
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, flags);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(R.drawable.icon).setContentTitle(title).setContentText(content)
				.setContentIntent(pendingIntent).setAutoCancel(true)
				.setWhen(System.currentTimeMillis());
		notificationManager.notify(id, builder.build());
	}

	/**
	 * The settings file Utils.writeData writes to; Utils has no boolean or int reader.
	 */
	private SharedPreferences getSettings() {
		return getSharedPreferences("ehui", Context.MODE_PRIVATE);
	}

	/**
	 * 推送开关（PhoneRemindActivity 保存），未设置时为开
	 */
	private boolean readSwitch(String key) {
		return getSettings().getBoolean(key, true);
	}

	/**
	 * 提醒时间（PhoneRemindActivity 保存的 1..4），未设置时用 defValue
	 */
	private int readPrompt(String key, int defValue) {
		return getSettings().getInt(key, defValue);
	}
}
