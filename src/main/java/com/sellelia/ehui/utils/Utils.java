package com.sellelia.ehui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.sellelia.ehui.activities.BaseActivity;
import com.sellelia.ehui.activities.EhuiUserLoginActivity;
import com.sellelia.ehui.beans.AccessTokenKeeper;
import com.sellelia.ehui.beans.Face;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.SystemSetting;
import com.sellelia.ehui_education.R;
import com.renren.api.connect.android.Renren;
import com.renren.api.connect.android.exception.RenrenAuthError;
import com.renren.api.connect.android.view.RenrenAuthListener;
import com.tencent.tauth.http.ClientHttpRequest;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 工具类
 */
public class Utils {

	/**
	 * SharedPreferences file of readData/writeData/writeIntData.
	 */
	private static final String PREFERENCES_NAME = "ehui";

	/**
	 * 系统时间: seconds since 1970 when this class was loaded (the app start), stored as
	 * "SYSTEM_TIME" at every login.
	 */
	public static int time = (int) (System.currentTimeMillis() / 1000);

	/**
	 * Tag names by category (1 社交, 2 职业, 3 兴趣爱好) and zero-based index; a tag id such as
	 * "1001" is category 1, index 0. The tag cells of the label layouts show the same names.
	 */
	private static final String[][] LABELS = {
			{ "寻找合作", "拓展人脉", "寻找投资", "寻找项目", "招聘人才", "寻找工作", "行业交流", "学术交流",
					"结交朋友", "商务洽谈", "技术交流", "寻找导师", "创业交流", "经验分享", "资源共享", "同城活动" },
			{ "互联网", "金融", "教育", "医疗", "法律", "媒体", "咨询", "制造", "房地产", "能源", "政府机构",
					"科研", "设计", "营销", "IT技术", "学生" },
			{ "读书", "旅行", "摄影", "音乐", "电影", "运动", "美食", "游戏", "绘画", "棋牌", "登山", "游泳",
					"跑步", "篮球", "足球", "瑜伽" } };

	/**
	 * 服务器地址, ending in "/": the system property "ehui.server" when set, else
	 * EhuiHttpClient.BASE_URL.
	 */
	public static String getBaseURL() {
		String server = System.getProperty("ehui.server");
		if (TextUtils.isEmpty(server)) {
			return EhuiHttpClient.BASE_URL;
		}
		return server.endsWith("/") ? server : server + "/";
	}

	/**
	 * 以POST方式提交表单(UTF-8)，返回服务器的应答; null when the request fails or the status is not
	 * 200. Blocking: call it off the UI thread.
	 */
	public static String getData(String url, List<NameValuePair> params) {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * GET 请求，返回应答内容; null when the status is not 200.
	 */
	public static byte[] sendGetRequest(String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(10000);
		conn.setRequestMethod("GET");
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 读取保存的字符串; null when nothing is stored. The mode argument is not used: the settings
	 * are always private to the app.
	 */
	public static String readData(Context context, String key, int mode) {
		return getPreferences(context).getString(key, null);
	}

	/**
	 * 保存字符串; null removes the key.
	 */
	public static void writeData(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static void writeData(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static void writeIntData(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * MD5, 32 lower-case hex digits of the UTF-8 bytes.
	 */
	public static String getMD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 判断网络: 0 无网络, 1 WIFI, 2 其他网络(手机网络等)
	 */
	public static int network_Identification(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/**
	 * 已登录返回true; otherwise opens the login screen and returns false.
	 */
	public static boolean checkUser(Context context) {
		if (checkUser2(context)) {
			return true;
		}
		SystemSetting.loginIndex = 3;
		Intent intent = new Intent(context, EhuiUserLoginActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return false;
	}

	/**
	 * 是否已登录, without prompting.
	 */
	public static boolean checkUser2(Context context) {
		return !TextUtils.isEmpty(GlobalVariable.userID);
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hiddenInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 微博字数: a character outside 0-255 (e.g. Chinese) counts 1, two others count 1, rounded
	 * up.
	 */
	public static int getWordCount(String s) {
		int length = 0;
		for (int i = 0; i < s.length(); i++) {
			int c = s.charAt(i);
			length += (c >= 0 && c <= 255) ? 1 : 2;
		}
		return (length + 1) / 2;
	}

	/**
	 * Turns every "[name]" whose name is a face (Face.getfaces) into the face image.
	 */
	public static CharSequence formatImage(String content, Context context) {
		if (content == null) {
			content = "";
		}
		SpannableString ss = new SpannableString(content);
		HashMap<String, Integer> faces = Face.getfaces(context);
		Matcher matcher = Pattern.compile("\\[([^\\[\\]]+)\\]").matcher(content);
		while (matcher.find()) {
			Integer resId = faces.get(matcher.group(1));
			if (resId != null) {
				Drawable drawable = context.getResources().getDrawable(resId);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				ss.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(),
						matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ss;
	}

	/**
	 * null or blank
	 */
	public static boolean stringIsEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 缩放图片到 w x h
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale((float) w / width, (float) h / height);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

	/**
	 * 读取图片文件, scaled down by a power of two until its longer side is at most 800 pixels;
	 * null if the file is not an image.
	 */
	public static Bitmap decodeFile(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int scale = 1;
		while (Math.max(options.outWidth, options.outHeight) / scale > 800) {
			scale *= 2;
		}
		BitmapFactory.Options decode = new BitmapFactory.Options();
		decode.inSampleSize = scale;
		return BitmapFactory.decodeFile(file.getPath(), decode);
	}

	/**
	 * 下载图片 (blocking); null on failure.
	 */
	public static Bitmap downloadBitmap(String url) {
		InputStream in = null;
		try {
			in = new URL(url).openStream();
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Bitmap 转 base64 字符串 (JPEG, one line). The name is the other way round, as the callers use
	 * it.
	 */
	public static String getBase64ToBitmap(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * base64 字符串转 Bitmap; null if the bytes are not an image. The name is the other way round,
	 * as the callers use it.
	 */
	public static Bitmap getBitmapToBase64(String base64) {
		byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * 活动状态 on a card: 1 即将开始, 2 进行中, 3 已结束, each on its own background.
	 */
	public static void setStatus(TextView textView, int timestatus) {
		switch (timestatus) {
		case 1:
			textView.setText("即将开始");
			textView.setBackgroundResource(R.drawable.soon);
			break;
		case 2:
			textView.setText("进行中");
			textView.setBackgroundResource(R.drawable.ing);
			break;
		case 3:
			textView.setText("已结束");
			textView.setBackgroundResource(R.drawable.end);
			break;
		default:
			textView.setText("");
			break;
		}
	}

	/**
	 * 活动状态 in a list row: the same texts as setStatus, each in its own colour.
	 */
	public static void setStatusAtList(TextView textView, int timestatus, Resources res) {
		switch (timestatus) {
		case 1:
			textView.setText("即将开始");
			textView.setTextColor(res.getColor(R.color.hui_soon));
			break;
		case 2:
			textView.setText("进行中");
			textView.setTextColor(res.getColor(R.color.hui_ing));
			break;
		case 3:
			textView.setText("已结束");
			textView.setTextColor(res.getColor(R.color.hui_end));
			break;
		default:
			textView.setText("");
			break;
		}
	}

	/**
	 * 显示标签名: index is zero-based, category the first digit of the tag id (1 社交, 2 职业,
	 * 3 兴趣爱好). An unknown tag shows nothing.
	 */
	public static void labelSHowText(TextView textView, int index, int category) {
		if (category >= 1 && category <= LABELS.length && index >= 0
				&& index < LABELS[category - 1].length) {
			textView.setText(LABELS[category - 1][index]);
		} else {
			textView.setText("");
		}
	}

	/**
	 * 清除登录信息: the stored login and third-party tokens, and the login state in memory.
	 */
	public static void clearLoginData(Context context) {
		getPreferences(context).edit().remove("userid").remove("loginName").remove("password")
				.remove("SYSTEM_TIME").remove("SINAUID").remove("qq_token").remove("mOpenId")
				.commit();
		AccessTokenKeeper.clear(context);
		GlobalVariable.userID = "";
		SystemSetting.isBindSina = false;
		SystemSetting.isBindqq = false;
		SystemSetting.isBindRenren = false;
		SystemSetting.mAccessToken = "";
		SystemSetting.mOpenId = "";
		BaseActivity.accessToken = null;
		BaseActivity.sina_uid = null;
	}

	/**
	 * 退出程序对话框
	 */
	public static void showExitDialog(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle("提示").setMessage("确定要退出吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Tells the server, on a thread of its own, that the user now signs in from this Android
	 * client (path "updateIOSToken", param userid).
	 */
	public static void updateIOSToken() {
		final String userid = GlobalVariable.userID;
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", userid));
				getData(getBaseURL() + "updateIOSToken", params);
			}
		}.start();
	}

	/**
	 * 新浪微博SSO授权
	 */
	public static void bindSinaSSO(SsoHandler ssoHandler, WeiboAuthListener listener) {
		ssoHandler.authorize(listener);
	}

	/**
	 * 人人网授权; a completed authorisation also marks Renren as bound.
	 */
	public static void bindRenRen(Activity activity, Renren renren, final RenrenAuthListener listener) {
		renren.authorize(activity, new RenrenAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				SystemSetting.isBindRenren = true;
				listener.onComplete(values);
			}

			@Override
			public void onRenrenAuthError(RenrenAuthError renrenAuthError) {
				listener.onRenrenAuthError(renrenAuthError);
			}

			@Override
			public void onCancelAuth(Bundle values) {
				listener.onCancelAuth(values);
			}

			@Override
			public void onCancelLogin() {
				listener.onCancelLogin();
			}
		});
	}

	/**
	 * 分享到腾讯微博 (t/add_t; the picture URL appended when given) with the stored QQ token and
	 * openid. Blocking; returns the reply, or null on failure.
	 */
	public static String shareContentTencent(String content, String picUrl) {
		Bundle bundle = new Bundle();
		bundle.putString("format", "json");
		bundle.putString("access_token", SystemSetting.mAccessToken);
		bundle.putString("oauth_consumer_key", "YOUR_QQ_APP_ID");
		bundle.putString("openid", SystemSetting.mOpenId);
		bundle.putString("content", TextUtils.isEmpty(picUrl) ? content : content + " " + picUrl);
		try {
			return ClientHttpRequest.openUrl("https://graph.qq.com/t/add_t", "POST", bundle);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 分享到人人网 as a status (the picture URL appended when given). Blocking; returns the reply.
	 */
	public static String shareContentRenRen(Renren renren, String content, String picUrl) {
		Bundle bundle = new Bundle();
		bundle.putString("method", "status.set");
		bundle.putString("status", TextUtils.isEmpty(picUrl) ? content : content + " " + picUrl);
		return renren.requestJSON(bundle);
	}

	/**
	 * 统计第三方绑定, on a thread of its own (path "countBindOpenPlate": bindid, bindfrom, userid).
	 */
	public static void countBindOpenPlate(final String openId, final String platform) {
		final String userid = GlobalVariable.userID;
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("bindid", openId));
				params.add(new BasicNameValuePair("bindfrom", platform));
				params.add(new BasicNameValuePair("userid", userid));
				getData(getBaseURL() + "countBindOpenPlate", params);
			}
		}.start();
	}

	/**
	 * 手机号码: 11 digits starting with 13-19.
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 本机 WIFI MAC 地址; null if there is no WIFI information.
	 */
	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}

	/**
	 * 读取 assets 下的文本文件 (UTF-8); "" if it cannot be read.
	 */
	public static String getFromAssets(Context context, String fileName) {
		try {
			return convertStreamToString(context.getResources().getAssets().open(fileName));
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 屏幕类型 by width in pixels: 1 up to 240, 2 up to 320, 3 up to 480, 4 wider.
	 */
	public static int getDisplayMetrics(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = Math.min(dm.widthPixels, dm.heightPixels);
		if (width <= 240) {
			return 1;
		} else if (width <= 320) {
			return 2;
		} else if (width <= 480) {
			return 3;
		}
		return 4;
	}

	/**
	 * Reads the whole stream as UTF-8 text and closes it; lines end with "\n".
	 */
	public static String convertStreamToString(InputStream is) {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		return sb.toString();
	}

	/**
	 * 保存文本文件 (UTF-8), creating its folder; a failure is only logged.
	 */
	public static void writeFile(String path, String text) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				Writer out = new OutputStreamWriter(fos, "UTF-8");
				out.write(text);
				out.close();
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * SD卡根目录, ending in "/".
	 */
	public static String getSDCardDir() {
		return Environment.getExternalStorageDirectory().getPath() + "/";
	}
}
