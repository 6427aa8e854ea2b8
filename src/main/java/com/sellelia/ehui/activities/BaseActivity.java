/*
 * Base activity holding services that screens share. onCreate records itself in the static
 * baseActivity and builds the client id. It fills the MAC limit once, sets up the Weibo SSO and
 * Renren clients, and restores the Sina token and uid from storage when the statics are empty.
 * Picture requests store one listener and get their result through onActivityResult, which also
 * hands every result to the Sina SSO handler. QQ binding goes through auth and TencentActivity to
 * an AuthReceiver, and Sina binding goes through bindSinaWeibo.
 */
package com.sellelia.ehui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.sellelia.ehui.adapters.GetPicture;
import com.sellelia.ehui.adapters.OnPictureIntentResultListener;
import com.sellelia.ehui.beans.AccessTokenKeeper;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.SystemSetting;
import com.sellelia.ehui.beans.WeiBoSSOCallBack;
import com.sellelia.ehui.utils.Utils;
import com.renren.api.connect.android.Renren;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.InputStream;
import java.util.regex.Pattern;

/**
 * 基类: progress dialog, picture picking, the Sina/QQ/Renren accounts and the client id shared by
 * the screens.
 */
public class BaseActivity extends Activity implements GetPicture {

	/**
	 * Request codes for the two picture intents; onActivityResult uses them to tell which source a
	 * result came from, so the two must differ.
	 */
	private static final int REQUEST_PICTURE = 3021;
	private static final int REQUEST_CAMERA = 3023;

	/**
	 * The BaseActivity created last.
	 */
	public static BaseActivity baseActivity;

	/**
	 * 新浪微博 token and uid; static, so every screen sees the last authorisation. Restored from
	 * the stored values in onCreate when not set.
	 */
	public static Oauth2AccessToken accessToken;
	public static String sina_uid;

	/**
	 * Set only when bindSinaWeibo completes with a valid session; it stays null until then, even
	 * when onCreate restored a stored token.
	 */
	public StatusesAPI api;

	protected Weibo mWeibo;
	protected SsoHandler mSsoHandler;

	public Renren renren;

	/**
	 * One slot, for the Renren uid.
	 */
	protected String[] renrenUID = new String[1];

	/**
	 * QQ 授权广播接收器; subclasses register and unregister it.
	 */
	protected AuthReceiver receiver;

	/**
	 * 客户端id: device id + SIM serial + ANDROID_ID; the parts the system does not give are left
	 * out.
	 */
	protected String clientuuid = "";

	private ProgressDialog progressDialog;

	/**
	 * Holds only the latest picture request's listener; a second request made before the first
	 * returns replaces it.
	 */
	private OnPictureIntentResultListener pictureListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set on each onCreate and never cleared, so it points at the screen created last, even
		// after that screen is destroyed.
		baseActivity = this;
		// The MAC is looked up once per process and later screens reuse it; if the lookup gives
		// null, the next screen tries again.
		if (GlobalVariable.macLimit == null) {
			GlobalVariable.macLimit = Utils.getLocalMacAddress(this);
		}
		clientuuid = getClientUUID();
		mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://app.example/weibo/callback.jsp");
		mSsoHandler = new SsoHandler(this, mWeibo);
		renren = new Renren("YOUR_RENREN_API_KEY", "YOUR_RENREN_SECRET_KEY", "YOUR_RENREN_APP_ID", this);
		// A stored token is taken only while its session is valid; an expired one leaves
		// accessToken null, so Sina has to be bound again.
		if (accessToken == null) {
			Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(this);
			if (token.isSessionValid()) {
				accessToken = token;
			}
		}
		if (TextUtils.isEmpty(sina_uid)) {
			// The same "SINAUID" key that bindSinaWeibo writes after a successful login.
			sina_uid = Utils.readData(this, "SINAUID", 1);
		}
	}

	private String getClientUUID() {
		String deviceId = "";
		String serialId = "";
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			// If both telephony calls are refused, deviceId and serialId stay "" and the client id
			// is just ANDROID_ID.
			deviceId = tm.getDeviceId();
			serialId = tm.getSimSerialNumber();
		} catch (SecurityException e) {
			// Not given to normal apps on newer systems.
		}
		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// Each null part becomes "", because string concatenation would otherwise write the text
		// "null" into the id.
		return (deviceId == null ? "" : deviceId) + (serialId == null ? "" : serialId)
				+ (androidId == null ? "" : androidId);
	}

	public void showProgress() {
		showProgress("正在加载,请稍候...");
	}

	public void showProgress(String message) {
		// One dialog per activity, made on first use and reused, so later calls only change its
		// message and never stack dialogs. It is not cancelable, so only dismissProgress closes
		// it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(message);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void dismissProgress() {
		// Does nothing when the dialog was never shown or is already closed, so it can be called
		// at any time, as onDestroy does.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * QQ 授权: opens TencentActivity, which broadcasts the result to the AuthReceiver.
	 */
	public void auth(String clientId, String target) {
		Intent intent = new Intent();
		intent.setClass(this, TencentActivity.class);
		intent.putExtra("client_id", clientId);
		intent.putExtra("scope", "get_simple_userinfo," + "get_user_info," + "get_user_profile," + "add_share,"
				+ "add_topic," + "list_album," + "upload_pic," + "add_album," + "get_idollist,"
				+ "check_page_fans ");
		intent.putExtra("target", target);
		intent.putExtra("callback", "auth://tauth.qq.com");
		startActivity(intent);
	}

	/**
	 * 新浪微博授权; on success the token is kept, Sina is marked bound and callBack runs on the UI
	 * thread.
	 */
	public void bindSinaWeibo(final WeiBoSSOCallBack callBack) {
		Utils.bindSinaSSO(mSsoHandler, new WeiboAuthListener() {

			@Override
			public void onComplete(Bundle values) {
				// The token is built from the bundle's access_token and expires_in. Only a valid
				// session is stored and marked bound; otherwise nothing happens, with no toast and
				// no callback.
				sina_uid = values.getString("uid");
				accessToken = new Oauth2AccessToken(values.getString("access_token"),
						values.getString("expires_in"));
				if (accessToken.isSessionValid()) {
					SystemSetting.isBindSina = true;
					AccessTokenKeeper.keepAccessToken(BaseActivity.this, accessToken);
					Utils.writeData(BaseActivity.this, "SINAUID", sina_uid);
					Utils.countBindOpenPlate(sina_uid, "weibo");
					api = new StatusesAPI(accessToken);
					// Makes callBack run on the UI thread whatever thread onComplete is called on.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callBack.callBack();
						}
					});
				}
			}

			@Override
			public void onCancel() {
				// Cancel and both error cases report through toastOnUiThread for the same thread
				// reason.
				toastOnUiThread("取消授权");
			}

			@Override
			public void onError(WeiboDialogError e) {
				toastOnUiThread("授权失败");
			}

			@Override
			public void onWeiboException(WeiboException e) {
				toastOnUiThread("授权异常");
			}
		});
	}

	private void toastOnUiThread(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 分享文字到腾讯微博 on a thread of its own, with the stored QQ token and openid.
	 */
	public void shareTextContent(final String content, Activity activity) {
		// The post runs off the UI thread and its result is discarded, so the caller hears of
		// neither success nor failure.
		new Thread() {
			@Override
			public void run() {
				Utils.shareContentTencent(content, null);
			}
		}.start();
	}

	public boolean validateEmail(String email) {
		return email != null
				&& Pattern.matches("^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	/**
	 * {width, height} of the view; measured when it has not been laid out yet.
	 */
	public int[] getViewWidth(ImageView view) {
		int width = view.getWidth();
		int height = view.getHeight();
		// Before layout, getWidth and getHeight are 0. Measuring with UNSPECIFIED gives the size
		// the view asks for, which may differ from the size layout will later give it.
		if (width <= 0 || height <= 0) {
			int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			view.measure(spec, spec);
			width = view.getMeasuredWidth();
			height = view.getMeasuredHeight();
		}
		return new int[] { width, height };
	}

	/**
	 * 状态栏高度
	 */
	public int getStuteViewHeight() {
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// frame.top is 0 before the window is laid out or when there is no status bar. In that
		// case the system status_bar_height dimension is used, or 0 when it is not found.
		if (frame.top > 0) {
			return frame.top;
		}
		int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * 屏幕类型 1..4, see Utils.getDisplayMetrics.
	 */
	public int getDisplayMetrics() {
		return Utils.getDisplayMetrics(this);
	}

	/**
	 * 选择图片 from the gallery; the result goes to the listener.
	 */
	@Override
	public boolean startPicture(OnPictureIntentResultListener listener) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		return startForPicture(intent, REQUEST_PICTURE, listener);
	}

	/**
	 * 拍照; the camera's picture goes to the listener.
	 */
	@Override
	public boolean startCamera(OnPictureIntentResultListener listener) {
		return startForPicture(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA, listener);
	}

	private boolean startForPicture(Intent intent, int requestCode, OnPictureIntentResultListener listener) {
		// The listener is stored before launch so onActivityResult can reach it. When no app
		// handles the intent, the listener gets the exception at once and false is returned.
		pictureListener = listener;
		try {
			startActivityForResult(intent, requestCode);
			return true;
		} catch (ActivityNotFoundException e) {
			listener.OnException(e);
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the SSO handler first so a Sina SSO login started by bindSinaWeibo
		// can complete here; picture handling below is separate.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// A cancelled picker, missing data or no listener ends here silently, with the listener
		// given neither a picture nor an exception.
		if ((requestCode == REQUEST_PICTURE || requestCode == REQUEST_CAMERA) && pictureListener != null
				&& resultCode == RESULT_OK && data != null) {
			try {
				Bitmap bitmap;
				if (requestCode == REQUEST_CAMERA) {
					// Without an output file, the camera returns a small bitmap in the "data"
					// extra.
					bitmap = (Bitmap) data.getExtras().get("data");
				} else {
					Uri uri = data.getData();
					InputStream in = getContentResolver().openInputStream(uri);
					// decodeStream returns null for data it cannot decode, and that null reaches
					// the listener as the picture.
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				}
				pictureListener.onPictureIntentResult(bitmap);
			} catch (Exception e) {
				// Any failure, such as a missing extras bundle or an unreadable uri, goes to
				// OnException instead.
				pictureListener.OnException(e);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is closed before destruction so it is not left attached to a finished window.
		dismissProgress();
		super.onDestroy();
	}
}
