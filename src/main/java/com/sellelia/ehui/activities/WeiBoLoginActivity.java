/*
 * Collects registration details for a user who signed in through a third-party account (Sina
 * Weibo, QQ or Renren, chosen by the "isSina" extra) and binds that account on the server. Static
 * fields such as realName, email_str, open_id and userBitmap are read into the form in initUI and
 * overwritten by locationValiDa, so other screens can prefill them before launch. continueClick
 * validates the form and starts InsertInfoTask, which posts everything to "bindOpenApi" off the UI
 * thread. onPostExecute then routes by the server's result code, stores login data, and optionally
 * shares a default message to the chosen network.
 */
package com.sellelia.ehui.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.adapters.OnPictureIntentResultListener;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.SystemSetting;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui_education.R;
import com.ellatro.sina.Weibo;
import com.ellatro.sina.WeiboException;
import com.ellatro.sina.WeiboParameters;
import com.renren.api.connect.android.AsyncRenren;
import com.renren.api.connect.android.common.AbstractRequestListener;
import com.renren.api.connect.android.exception.RenrenError;
import com.renren.api.connect.android.feed.FeedPublishRequestParam;
import com.renren.api.connect.android.feed.FeedPublishResponseBean;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WeiBoLoginActivity extends BaseActivity {
	private EditText username_text_box;
	private EditText user_email_text_box;
	private EditText user_password_text_box;
	private EditText corporation_text_box;
	private EditText post_text_box;

	// 前台显示的变量
	public static String corporation_name = "";
	public static String realName;
	public static String email_str = "";
	// 后台处理的变量
	private String password = "";
	private String position = "";
	// 性别
	private ImageView sex_man;
	private ImageView sex_nv;
	/**
	 * 1 selects the male icon and 0 the female icon, both here and in sexClick. Being static, the
	 * choice carries over to the next instance of this screen.
	 */
	public static int sexType = 1;
	// 用户头像
	private ImageView userImageView;
	public static Bitmap userBitmap;
	private InsertInfoTask insertInfoTask = null;
	// 第三方的标识符
	private int isSina = 1;
	/**
	 * 0 when the contact field validated as an email, 1 otherwise, meaning it passed only as a
	 * phone number. It is sent on as "activate_type".
	 */
	private int isEmail = 0;
	public static String open_id = "";
	public static String autograph = "";
	public static String weiboname = "";
	/**
	 * Filled only for result codes 2 and 3; result 1 leaves it at -1 when it is passed in the
	 * intent.
	 */
	private int bindid = -1;
	private CheckBox myCheckBox;
	/**
	 * Cleared in onPreExecute and set again at the end of onPostExecute, so taps on the continue
	 * button do nothing while a submission is running.
	 */
	private boolean isRequest = true;
	/**
	 * Mirrors the share checkbox and starts true. After a successful bind it decides whether the
	 * default content is posted.
	 */
	private boolean isSelect = true;
	private TextView share_text_label;
	private String content = "";
	private ImageView weiboType;
	private String clientuuid = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.weibo_interface);
		// 接收数据的标识
		isSina = this.getIntent().getIntExtra("isSina", 1);
		initUI();
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		//得到设备的唯一标识符
		String DeviceId = tm.getDeviceId();
		//得到手机的SIM卡系列号
		String SerialId = tm.getSimSerialNumber();
		//得到Android设备ID
		String androidId = Settings.Secure.getString(getBaseContext()
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Plain string concatenation, so a null from either TelephonyManager call appears as the
		// text "null" in the identifier.
		clientuuid = DeviceId + SerialId + androidId;
		content = getResources().getString(R.string.default_share_content);
	}

	private void initUI() {
		myCheckBox = (CheckBox) this.findViewById(R.id.isShareEhui);
		share_text_label = (TextView) this
				.findViewById(R.id.share_text_label);
		myCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						isSelect = isChecked;
					}
				});
		userImageView = (ImageView) this.findViewById(R.id.user_icon);
		weiboType = (ImageView) this.findViewById(R.id.weibo_type);
		// Values other than 1, 2 or 3 leave the layout's default badge and label untouched.
		if (1 == isSina) {
			weiboType.setImageResource(R.drawable.sina_bind);
			share_text_label.setText("分享到新浪微博");
		}
		if (2 == isSina) {
			weiboType.setImageResource(R.drawable.qq_bind);
			share_text_label.setText("分享到QQ空间");
		}
		if (3 == isSina) {
			weiboType.setImageResource(R.drawable.rr_bind);
			share_text_label.setText("分享到人人网");
		}
		try {
			if (userBitmap != null) {
				userImageView.setImageBitmap(userBitmap);
			}
		} catch (Exception e) {
		}
		username_text_box = (EditText) this
				.findViewById(R.id.username_text_box);
		username_text_box.setText(realName);
		user_email_text_box = (EditText) this
				.findViewById(R.id.user_email_text_box);
		// 设置邮箱值
		user_email_text_box.setText(email_str);
		user_password_text_box = (EditText) this
				.findViewById(R.id.user_password_text_box);
		corporation_text_box = (EditText) this
				.findViewById(R.id.corporation_text_box);
		// 设置公司名称
		corporation_text_box.setText(corporation_name);
		post_text_box = (EditText) this.findViewById(R.id.post_text_box);
		// 性别
		sex_man = (ImageView) this.findViewById(R.id.sex_man);
		sex_nv = (ImageView) this.findViewById(R.id.sex_nv);
		// Any value other than 0 shows the male icon as selected.
		if (sexType == 0) {
			sex_man.setImageResource(R.drawable.sex_man_unsel);
			sex_nv.setImageResource(R.drawable.sex_nv_sel);
		} else {
			sex_man.setImageResource(R.drawable.sex_man_sel);
			sex_nv.setImageResource(R.drawable.sex_nv_unsel);
		}
	}

	public void sexClick(View view) {
		Object tag = view.getTag();
		// The view tags decide the choice: "10001" sets 1 (male) and "10002" sets 0 (female). A
		// view without a tag would throw here, because equals is called on the tag.
		if (tag.equals("10001")) {
			sexType = 1;
			sex_man.setImageResource(R.drawable.sex_man_sel);
			sex_nv.setImageResource(R.drawable.sex_nv_unsel);
		}
		if (tag.equals("10002")) {
			sexType = 0;
			sex_man.setImageResource(R.drawable.sex_man_unsel);
			sex_nv.setImageResource(R.drawable.sex_nv_sel);
		}
	}

	// 验证手机号是否合格
	private boolean validataPhone(String mobiles) {
		// Matches 11-character strings starting 13, 15 or 18 with a limited third character, then
		// eight digits; for example "13812345678" passes as 13, 8 and 8 digits.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	// 初始化验证
	private boolean locationValiDa() {
		boolean valid = false;
		// Each field is trimmed and written into the static or instance fields, so InsertInfoTask
		// sends these values even if validation then fails part way.
		realName = username_text_box.getText().toString().trim();
		email_str = user_email_text_box.getText().toString().trim();
		password = user_password_text_box.getText().toString().trim();
		corporation_name = corporation_text_box.getText().toString().trim();
		position = post_text_box.getText().toString().trim();
		// Checks run in form order and stop at the first failure, showing one toast: name, email
		// or phone, a password of at least 6 characters, company, then position.
		if (realName != null && realName.length() >= 1) {
			if (super.validateEmail(email_str) || validataPhone(email_str)) {
				if (password != null && password.length() >= 6) {
					if (corporation_name != null
							&& corporation_name.length() >= 1) {
						if (position != null && position.length() >= 1) {
							valid = true;
						} else {
							Toast.makeText(this, "职位不能为空", Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						Toast.makeText(this, "公司不能为空", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(this, "密码不少于6位", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "请输入正确的手机号或者email",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
		}

		return valid;
	}

	public void iconClick(View view) {
		new AlertDialog.Builder(this)
				.setTitle("选择图像方式")
				.setItems(new String[] { "打开图片库", "打开相机" },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {
								switch (item) {
								case 0:
									// The listener is created on first use and reused for later
									// picks, whether they come from the gallery or the camera.
									if (pictureResultListener == null) {
										pictureResultListener = new PictureResultListener();
										startPicture(pictureResultListener);// 图库
									} else {
										startPicture(pictureResultListener);// 图库
									}
									break;

								case 1:
									if (pictureResultListener == null) {
										pictureResultListener = new PictureResultListener();
										startCamera(pictureResultListener);// 相机
									} else {
										startCamera(pictureResultListener);// 相机
									}
									break;
								default:

									break;
								}

							}
						}).show();
	}

	private PictureResultListener pictureResultListener;

	private class PictureResultListener implements
			OnPictureIntentResultListener {

		// 获取选择图库图片或返回的bitmap
		@Override
		public void onPictureIntentResult(Bitmap bitmap) {
			if (bitmap != null) {
				try {
					// Scales the picture to the two values returned by getViewWidth for the avatar
					// view. If scaling throws, the unscaled bitmap is kept.
					userBitmap = Utils
							.zoomBitmap(bitmap,
									getViewWidth(userImageView)[0],
									getViewWidth(userImageView)[1]);
				} catch (Exception e) {
					userBitmap = bitmap;
				}
				if (userBitmap != null) {
					userImageView.setImageBitmap(userBitmap);
					// The shown bitmap is also stored globally, and userBitmap is what
					// InsertInfoTask encodes as "headimage".
					GlobalVariable.userIcon = userBitmap;
				}
			}
		}

		// 获取图片或相机失败
		@Override
		public void OnException(Exception ex) {
			ex.printStackTrace();
			// A failed pick clears the avatar, so no "headimage" is sent unless another picture is
			// chosen.
			userBitmap = null;
		}
	}

	// 完成按钮点击事件
	public void continueClick(View view) {
		if (isRequest) {
			// Any earlier task is cancelled before validation. isRequest already blocks new taps
			// while one is running.
			if (insertInfoTask != null) {
				insertInfoTask.cancel(true);
			}
			boolean validate = this.locationValiDa();

			if (validate) {
				if (super.validateEmail(email_str)) {
					isEmail = 0;
				} else {
					isEmail = 1;
				}
				insertInfoTask = new InsertInfoTask();
				insertInfoTask.execute();
			}
		}
	}

	// 网络提交
	private class InsertInfoTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Created in onPreExecute and dismissed in onPostExecute, so the two must run as a pair on
		 * the same task.
		 */
		private ProgressDialog loding_pDialog;
		private String responseResult = "";
		/**
		 * -1 stands for no response or an unreadable one. 1, 2 and 3 are the server's success
		 * codes handled in onPostExecute.
		 */
		private int resultCode = -1;

		@Override
		protected void onPreExecute() {
			loding_pDialog = new ProgressDialog(WeiBoLoginActivity.this);
			loding_pDialog.setMessage("正在加载...");
			loding_pDialog.show();
			isRequest = false;
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String URL = Utils.getBaseURL() + "bindOpenApi";
			List<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>();
			nameValuePairs1
					.add(new BasicNameValuePair("bindid", open_id));
			if (1 == isSina) {
				nameValuePairs1.add(new BasicNameValuePair("bindfrom",
						"weibo"));
			}
			if (2 == isSina) {
				nameValuePairs1.add(new BasicNameValuePair("bindfrom",
						"qq"));
			}
			if (3 == isSina) {
				nameValuePairs1.add(new BasicNameValuePair("bindfrom",
						"renren"));
			}
			if (!TextUtils.isEmpty(weiboname)) {
				nameValuePairs1.add(new BasicNameValuePair("weiboname",
						weiboname));
			}
			nameValuePairs1.add(new BasicNameValuePair("regfield",
					email_str));
			nameValuePairs1.add(new BasicNameValuePair("position",
					position));
			nameValuePairs1.add(new BasicNameValuePair("gender", sexType
					+ ""));
			// Only the MD5 digest of the password is sent, and onPostExecute stores that same
			// digest as "password".
			nameValuePairs1.add(new BasicNameValuePair("password", Utils
					.getMD5(password)));
			nameValuePairs1
					.add(new BasicNameValuePair("username", realName));
			nameValuePairs1.add(new BasicNameValuePair("companyname",
					corporation_name));

			nameValuePairs1
					.add(new BasicNameValuePair("fromway", "android"));
			nameValuePairs1.add(new BasicNameValuePair("autograph",
					autograph));

			nameValuePairs1.add(new BasicNameValuePair("clientuuid",
					clientuuid));
			// The avatar is sent Base64-encoded only when one exists, either set before launch or
			// picked on this screen.
			if (userBitmap != null) {
				nameValuePairs1.add(new BasicNameValuePair("headimage",
						Utils.getBase64ToBitmap(userBitmap)));
			}
			responseResult = Utils.getData(URL, nameValuePairs1);
			if (TextUtils.isEmpty(responseResult)) {
				resultCode = -1;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(responseResult);
					// A missing "result" key or a non-JSON body throws and lands in the catch,
					// which sets resultCode to -1.
					resultCode = jsonObject.getInt("result");
					switch (resultCode) {
					case 1:
						GlobalVariable.userID = jsonObject.getInt("userid")
								+ "";
						break;
					case 2:
						GlobalVariable.userID = jsonObject.getInt("userid")
								+ "";
						bindid = jsonObject.getInt("bindid");
						break;
					case 3:
						// Unlike codes 1 and 2, which read userid as an int, code 3 reads it as a
						// string.
						GlobalVariable.userID = jsonObject.getString("userid");
						bindid = jsonObject.getInt("bindid");
						break;
					default:

						break;
					}
				} catch (Exception e) {
					resultCode = -1;
					e.printStackTrace();
				}
			}
			if (isSelect) {
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			loding_pDialog.dismiss();
			Intent intent = new Intent();
			// Codes 1 and 3 lead to WeiboUserConfigActivity with type 0 and also save SYSTEM_TIME.
			// Code 2 goes straight to MainActivity with type 1002. Every other code only shows a
			// busy-network toast and keeps this screen open.
			switch (resultCode) {
			case 1:
				Utils.writeData(WeiBoLoginActivity.this,
						"loginName", email_str);
				Utils.writeData(WeiBoLoginActivity.this,
						"password", Utils.getMD5(password));
				intent.putExtra("activate_type", isEmail);
				intent.putExtra("activate_data", email_str);
				intent.putExtra("bindid", bindid);
				intent.putExtra("type", 0);
				intent.setClass(WeiBoLoginActivity.this,
						WeiboUserConfigActivity.class);
				Utils.writeIntData(WeiBoLoginActivity.this,
						"SYSTEM_TIME", Utils.time);
				Utils.writeData(WeiBoLoginActivity.this,
						"userid", GlobalVariable.userID);
				startActivity(intent);
				WeiBoLoginActivity.this.finish();
				break;
			case 3:
				Utils.writeData(WeiBoLoginActivity.this,
						"loginName", email_str);
				Utils.writeData(WeiBoLoginActivity.this,
						"password", Utils.getMD5(password));
				intent.putExtra("activate_type", isEmail);
				intent.putExtra("activate_data", email_str);
				intent.putExtra("bindid", bindid);
				intent.putExtra("type", 0);
				intent.setClass(WeiBoLoginActivity.this,
						WeiboUserConfigActivity.class);
				Utils.writeIntData(WeiBoLoginActivity.this,
						"SYSTEM_TIME", Utils.time);
				Utils.writeData(WeiBoLoginActivity.this,
						"userid", GlobalVariable.userID);
				startActivity(intent);
				WeiBoLoginActivity.this.finish();
				break;
			case 2:
				// 直接进首页
				Utils.writeData(WeiBoLoginActivity.this,
						"loginName", email_str);
				Utils.writeData(WeiBoLoginActivity.this,
						"password", Utils.getMD5(password));
				intent.putExtra("activate_type", isEmail);
				intent.putExtra("activate_data", email_str);
				intent.putExtra("bindid", bindid);
				intent.putExtra("type", 1002);
				intent.setClass(WeiBoLoginActivity.this, MainActivity.class);
				Utils.writeData(WeiBoLoginActivity.this,
						"userid", GlobalVariable.userID);
				startActivity(intent);
				WeiBoLoginActivity.this.finish();
				break;

			default:
				Toast.makeText(WeiBoLoginActivity.this, "网络正忙,请稍后再试",
						Toast.LENGTH_SHORT).show();
				break;
			}

			// Sharing runs only on success and only when the checkbox is ticked. QQ sharing also
			// needs SystemSetting.mAccessToken and mOpenId to be non-empty, and all three
			// listeners ignore the outcome.
			if (isSelect && (resultCode == 1 || resultCode == 2 || resultCode == 3)) {
				if (1 == isSina) {
					// The StatusesAPI is built lazily from accessToken and kept in api for later
					// shares.
					if (api == null) {
						api = new StatusesAPI(accessToken);
					}
					api.update(content, "", "", new RequestListener() {

						@Override
						public void onIOException(IOException arg0) {
						}

						@Override
						public void onError(com.weibo.sdk.android.WeiboException arg0) {
						}

						@Override
						public void onComplete(String arg0) {
						}
					});
				}
				if (2 == isSina) {
					if (!TextUtils.isEmpty(SystemSetting.mAccessToken)
							&& !TextUtils.isEmpty(SystemSetting.mOpenId)) {
						shareTextContent(content, WeiBoLoginActivity.this);
					}
				}
				if (3 == isSina) {
					shareContent(getString(R.string.app_name), content, "");
				}
			}
			// Runs on every outcome, including failure, so the user can submit again.
			isRequest = true;
			super.onPostExecute(result);
		}

	}

	/**
	 * Sends a status update to Sina's statuses/update.json as a POST with the Weibo object's
	 * access token. The lon and lat parameters are added only when non-empty, and checked
	 * exceptions go to the caller.
	 */
	public String update(Weibo weibo, String source, String status, String lon,
			String lat) throws MalformedURLException, IOException,
			WeiboException {
		WeiboParameters params = new WeiboParameters();
		params.add("source", source);
		params.add("status", status);

		if (!TextUtils.isEmpty(lon))
			params.add("lon", lon);
		if (!TextUtils.isEmpty(lat))
			params.add("lat", lat);

		String url = Weibo.SERVER + "statuses/update.json";
		return weibo.request(this, url, params, "POST",
				weibo.getAccessToken());
	}

	/**
	 * 分享内容到人人网
	 */
	public void shareContent(String name, String dis, String url) {
		// Wraps the renren field for an asynchronous feed publish. The name, description and URL
		// fill the first three request fields and the rest are left empty.
		AsyncRenren asyncRenren = new AsyncRenren(renren);
		FeedPublishRequestParam param = new FeedPublishRequestParam(name,
				dis, url, "", "", "", "", "");
		AbstractRequestListener<com.renren.api.connect.android.feed.FeedPublishResponseBean> listener = new AbstractRequestListener<FeedPublishResponseBean>() {

			@Override
			public void onComplete(FeedPublishResponseBean bean) {
				// Each callback posts an empty runnable to the UI thread, so publish results and
				// errors have no visible effect.
				WeiBoLoginActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
					}
				});
			}

			@Override
			public void onRenrenError(RenrenError renrenError) {
				WeiBoLoginActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
					}
				});
			}

			@Override
			public void onFault(Throwable fault) {
				WeiBoLoginActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
					}
				});
			}
		};
		asyncRenren.publishFeed(param, listener, true);
	}
}
