/*
 * Collects a user's profile (name, gender, email, company, position and an optional avatar),
 * checks it, and posts it to the server's ucenter/fullUserInfo endpoint. Layout click handlers
 * feed the shared fields: sexClick sets sexType, and iconClick opens the gallery or camera, whose
 * PictureResultListener fills userImage. continueClick checks the network, then runs
 * isPassValidata, which caches the trimmed text fields, and only then starts ContinueTask. That
 * task sends the cached fields plus clientuuid and, on result code 12, copies them into
 * GlobalVariable, saves ids and moves on to RecommConcernActivity.
 */
package com.sellelia.ehui.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.adapters.OnPictureIntentResultListener;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui_education.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善个人信息
 */
public class EhuiUserInfoActivity extends BaseActivity {

	private ImageView user_icon_ImageView;// 用户头像

	// 用户信息相关
	private EditText userName_EditText;// 用户名称输入框
	private EditText user_EmailEditText;// 用户邮箱
	private ImageView sex_man_ImageView;// 性别--男
	private ImageView sex_nv_ImageView;// 性别--女
	private EditText corporation_EditText;// 公司名称
	private EditText post_EditText;// 职位

	private String userName;// 用户名称
	private Bitmap userImage;// 用户头像
	private String corporation;// 公司
	private String post;// 职位
	/**
	 * Sent as the "gender" parameter via String.valueOf, so the server receives "1" or "0"; -1
	 * makes isPassValidata fail.
	 */
	private int sexType = -1;// 性别 1为男 0为女 -1为未选择
	private String email;// 邮箱
	private PictureResultListener pictureResultListener;// 图片库与相机回调

	private ContinueTask continueTask;// 网络访问
	/**
	 * Built once in onCreate, sent with every submission and written to storage after a successful
	 * one.
	 */
	private String clientuuid = "";// 客户端id（设备号+SIM卡序列号+Android ID）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_perfect_interface);

		Intent intent = new Intent();
		boolean isEmail = intent.getBooleanExtra("isEmail", false);

		initUI();

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String tmIMEI = telephonyManager.getDeviceId();
		// 获取SIM卡的序列号
		String simSerialNumber = telephonyManager.getSimSerialNumber();
		// 获取Android ID
		String androidId = Settings.Secure.getString(getBaseContext()
				.getContentResolver(), Settings.Secure.ANDROID_ID);

		// Joined in a fixed order: IMEI, then SIM serial, then Android ID.
		clientuuid = tmIMEI + simSerialNumber + androidId;
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		user_icon_ImageView = (ImageView) findViewById(R.id.user_icon);// 用户头像

		TextView title = (TextView) findViewById(R.id.passport_title);// 标题
		title.setText("完善资料");

		// 用户个人信息
		userName_EditText = (EditText) findViewById(R.id.username_text_box);// 用户名输入框
		user_EmailEditText = (EditText) findViewById(R.id.user_email_text_box);// 邮箱地址
		sex_man_ImageView = (ImageView) findViewById(R.id.sex_man);// 性别--man
		sex_nv_ImageView = (ImageView) findViewById(R.id.sex_nv);// 性别--nv
		corporation_EditText = (EditText) findViewById(R.id.corporation_text_box);// 公司
		post_EditText = (EditText) findViewById(R.id.post_text_box);// 职位
	}

	/**
	 * 效验输入合法性
	 * 
	 * @return 输入是否合法
	 */
	private boolean isPassValidata() {
		// Checks run in a fixed order and only the first failure shows a toast; e.g. a name of "
		// " trims to "" and stops at "请输入姓名". The trimmed values are kept in the fields that
		// ContinueTask reads, so the task must only start after this returns true.
		boolean flag = false;

		userName = userName_EditText.getText().toString().trim();// 用户名
		corporation = corporation_EditText.getText().toString().trim();// 公司
		post = post_EditText.getText().toString().trim();// 职位
		email = user_EmailEditText.getText().toString().trim();// 邮箱

		if (userName == null || userName.length() == 0) {
			Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
		} else if (sexType == -1) {
			Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
		} else if (!super.validateEmail(email)) {
			Toast.makeText(this, "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
		} else if (corporation == null || corporation.length() == 0) {
			Toast.makeText(this, "请输入公司", Toast.LENGTH_SHORT).show();
		} else if (post == null || post.length() == 0) {
			Toast.makeText(this, "请输入职位", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 完善信息
	 * 
	 * @param v
	 */
	public void continueClick(View v) {
		Utils.hiddenInput(this, v);// 隐藏输入键盘

		// Cancels an earlier submission first, so repeated taps do not leave two tasks posting the
		// same form.
		if (continueTask != null) {
			continueTask.cancel(true);
		}

		int network_Identification = Utils.network_Identification(this);
		// A result of 0 means no connection; any other value is treated as online.
		if (network_Identification == 0) {// 没有网络
			Toast.makeText(this, "当前没有网络,请检查网络再试", Toast.LENGTH_SHORT).show();
		} else {// 有网络时

			if (isPassValidata()) {
				// Any exception while creating or starting the task becomes the "busy" toast
				// instead of a crash.
				try {
					continueTask = new ContinueTask();
					continueTask.execute();
				} catch (Exception e) {
					Toast.makeText(this, "网络正忙,请稍候再试", Toast.LENGTH_SHORT)
							.show();
				}
			}

		}

	}

	/**
	 * 头像选择
	 * 
	 * @param v
	 */
	public void iconClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("选择图像方式");
		String[] items = { "打开图片库", "打开相机" };
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into items: 1 opens the camera, and every other value,
				// including 0, opens the gallery. The listener is created on first use and reused
				// afterwards.
				switch (which) {
				case 1:// 打开相机
					if (pictureResultListener == null) {
						pictureResultListener = new PictureResultListener();
						startCamera(pictureResultListener);
					} else {
						startCamera(pictureResultListener);
					}
					break;
				default:// 打开图片库
					if (pictureResultListener == null) {
						pictureResultListener = new PictureResultListener();
						startPicture(pictureResultListener);
					} else {
						startPicture(pictureResultListener);
					}
					break;
				}
			}
		}).show();

	}

	/**
	 * 性别点击判断
	 * 
	 * @param v
	 */
	public void sexClick(View v) {
		// Tags are compared as strings: "10001" selects male (1) and "10002" selects female (0).
		// Each branch swaps both drawables, so only one icon appears selected.
		Object obj = v.getTag();
		if (obj.equals("10001")) {// 男
			sexType = 1;
			sex_man_ImageView.setImageResource(R.drawable.sex_man_sel);
			sex_nv_ImageView.setImageResource(R.drawable.sex_nv_unsel);
		}
		if (obj.equals("10002")) {// 女
			sexType = 0;
			sex_man_ImageView.setImageResource(R.drawable.sex_man_unsel);
			sex_nv_ImageView.setImageResource(R.drawable.sex_nv_sel);
		}
	}

	/**
	 * 图片库与相机回调接口-实现类
	 */
	private class PictureResultListener implements OnPictureIntentResultListener {

		@Override
		public void onPictureIntentResult(Bitmap bitmap) {
			// Scales to the two sizes returned by getViewWidth for the avatar view. If scaling
			// throws, the unscaled bitmap is kept, so an image still shows and is uploaded.
			if (bitmap != null) {
				try {
					userImage = Utils.zoomBitmap(bitmap,
							getViewWidth(user_icon_ImageView)[0],
							getViewWidth(user_icon_ImageView)[1]);// 缩放图片
				} catch (Exception e) {
					userImage = bitmap;
				}

				if (userImage != null) {
					user_icon_ImageView.setImageBitmap(userImage);
					// Also shared globally so other screens can show the new avatar.
					GlobalVariable.userIcon = userImage;
				}
			}
		}

		@Override
		public void OnException(Exception e) {
			e.printStackTrace();
			// Clearing the image means ContinueTask omits the headimage parameter.
			userImage = null;
		}

	}

	/**
	 * 完善信息
	 */
	private class ContinueTask extends AsyncTask<Void, Void, Void> {

		private String responseResult = "";// 返回结果
		private int resultCode = -1;// 返回结果码

		private ProgressDialog register_pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A cancellable spinner shows while the request runs and is dismissed in
			// onPostExecute.
			register_pDialog = new ProgressDialog(EhuiUserInfoActivity.this);
			register_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			register_pDialog.setTitle("提示");
			register_pDialog.setMessage("正在完善...");
			register_pDialog.setIcon(R.drawable.progress_icon);
			register_pDialog.setIndeterminate(false);
			register_pDialog.setCancelable(true);
			register_pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// Form parameters are built from the fields cached by isPassValidata; headimage is
			// added only when an avatar was chosen, Base64-encoded by Utils.
			String baseURL = Utils.getBaseURL() + "ucenter/fullUserInfo";
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("id", GlobalVariable.userID));// 用户id
			params.add(new BasicNameValuePair("username", userName));// 用户姓名
			params.add(new BasicNameValuePair("gender", String
					.valueOf(sexType)));// 性别
			params.add(new BasicNameValuePair("position", post));// 职位
			params.add(new BasicNameValuePair("companyname", corporation));// 公司
			params.add(new BasicNameValuePair("authKey",
					GlobalVariable.macLimit));// 验证key
			params.add(new BasicNameValuePair("email", email));// 用户邮箱
			if (userImage != null) {
				params.add(new BasicNameValuePair("headimage", Utils
						.getBase64ToBitmap(userImage)));// 用户头像
			}
			params.add(new BasicNameValuePair("clientuuid", clientuuid));// 客户端id

			responseResult = Utils.getData(baseURL, params);// 获得返回结果

			// An empty response and unparsable JSON both map to -1, which onPostExecute reports as
			// a generic failure.
			if (TextUtils.isEmpty(responseResult))
				resultCode = -1;

			else {
				try {
					JSONObject jsonObject = new JSONObject(responseResult);
					resultCode = jsonObject.getInt("result");// 获得结果码

					// 成功时存储用户信息
					if (12 == resultCode) {
						GlobalVariable.userName = userName;
						GlobalVariable.sexType = sexType;
						GlobalVariable.corporation = corporation;
						GlobalVariable.position = post;
					}
				} catch (JSONException e) {
					resultCode = -1;
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			register_pDialog.dismiss();
			// On success, the next screen opens and this one finishes, then userid, the
			// SYSTEM_TIME value from Utils.time and clientuuid are written to storage. Code 5
			// means the email is already registered, and any other code shows the generic retry
			// message.
			if (12 == resultCode) {

				Toast.makeText(EhuiUserInfoActivity.this, "完善信息成功",
						Toast.LENGTH_SHORT).show();

				Intent intent = new Intent();
				intent.setClass(EhuiUserInfoActivity.this,
						RecommConcernActivity.class);
				startActivity(intent);
				EhuiUserInfoActivity.this.finish();

				Utils.writeData(EhuiUserInfoActivity.this, "userid",
						GlobalVariable.userID);
				Utils.writeIntData(EhuiUserInfoActivity.this, "SYSTEM_TIME",
						Utils.time);
				Utils.writeData(EhuiUserInfoActivity.this, "clientuuid",
						clientuuid);
			} else if (5 == resultCode) {// 邮箱已存在
				Toast.makeText(EhuiUserInfoActivity.this, "邮箱已存在,请更换邮箱",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(EhuiUserInfoActivity.this, "完善信息失败,请稍候再试",
						Toast.LENGTH_SHORT).show();
			}

			if (continueTask != null) {
				continueTask.cancel(true);
			}

		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = false;
		int keyCode = event.getKeyCode();
		// Only the first down event of a back press counts; repeats and other keys go to the
		// default dispatch.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {

			this.finish();

			// Clearing userID drops the login state held in the global, so leaving this screen
			// does not keep an incomplete account signed in.
			GlobalVariable.userID = null;

			// Returning true consumes the key, so the default back handling does not run a second
			// time.
			flag = true;
		} else {
			flag = super.dispatchKeyEvent(event);
		}

		return flag;
	}

}
