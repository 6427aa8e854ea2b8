/*
 * Lets the user write a short thought for a meeting, attach a picture from the gallery or camera
 * and tag friends, then posts it to the server and shares it to the bound Sina, Renren and QQ
 * accounts. onActivityResult fills friendList, picFile and uploadBitmap, and the SendTask started
 * by saveData reads them when it builds the request. The three platform buttons start
 * authorization for an unbound account; once it is bound, they toggle the per-platform share flags
 * that SendTask checks after the server reports success. The Tencent auth broadcast receiver is
 * registered in onCreate and removed in onDestroy.
 */
package com.sellelia.ehui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.beans.AccessTokenKeeper;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.QQCallback;
import com.sellelia.ehui.beans.SystemSetting;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui_education.R;
import com.renren.api.connect.android.exception.RenrenAuthError;
import com.renren.api.connect.android.view.RenrenAuthListener;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布想法界面
 *  1,向服务器发送想法内容及图片
 *  2,判断是否绑定了第三方平台，且是否选中分享该平台，分享内容到指定平台
 *
 */
public class SendThinkingActivity extends BaseActivity implements View.OnClickListener,QQCallback
{
	/**
	 * Request code for AndWhoActivity; its result carries the tagged user ids under "useridlist".
	 */
	private static final int ADDFRIEND_CODE = 2013;

	private EditText idealContentEditText = null;
	private TextView meetingNameTextView = null;
	private TextView countTextView = null;
	private Button sinaButton;
	private Button qqZoneButton;
	private Button renrenButton;

	private AlertDialog.Builder imageDialogBuilder = null;
	
	/**
	 * Per-platform share choices, all on by default; they only matter once the matching
	 * SystemSetting bind flag is true, and the bind methods flip them on each tap.
	 */
	private boolean isShareContentTOSina = true;
	private boolean isShareContentTOTecent = true;
	private boolean isShareContentTORenren = true;
	private boolean isShareContentToQQZone = true;

	/**
	 * Tagged friend ids from AndWhoActivity; each result replaces the list rather than adding to
	 * it, and SendTask joins it into the "feedUserids" parameter.
	 */
	private ArrayList<String> friendList = new ArrayList<String>();
	/**
	 * The bitmap is Base64-encoded into the server request, while the file path is what the Sina
	 * upload sends; tapping the preview clears both together.
	 */
	private Bitmap uploadBitmap = null;
	private File picFile = null;
	
	/**
	 * Comma-separated codes of the bound platforms, sent as "sharetype"; it stays "-1" when no
	 * platform is bound.
	 */
	private String shareType = "-1";
	
	/**
	 * Only the latest send is kept: saveData cancels any earlier task before starting a new one.
	 */
	private SendTask sendTask = null;
	
	/**
	 * Request codes for the camera capture and the gallery pick, both started from openDialog.
	 */
	public static final int CAMERA_CODE = 1990;
	public static final int IMAGE_CODE = 1991;
	
	private LinearLayout showSelectImageLayout;
	private ImageView showImageView;
	
	private String meetingName = "";
	private String meetingId = "";

	/**
	 * On success this only swaps the Renren button to the bound logo; the error toast is posted
	 * with runOnUiThread so it is shown on the UI thread whichever thread delivers the callback.
	 */
	private final RenrenAuthListener listener = new RenrenAuthListener(){
		//认证成功
		public void onComplete(Bundle values) 
		{
			renrenButton.setBackgroundResource(R.drawable.rr_bindlogo);
		}
		//人人认证出错回调到主线程
		public void onRenrenAuthError(RenrenAuthError renrenAuthError) 
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(SendThinkingActivity.this, "验证失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
		public void onCancelLogin() {}
		public void onCancelAuth(Bundle values) {}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.idea_interface);
		
		// The extra keys must match those put by the activity that starts this screen; a missing
		// extra leaves the field null.
		Intent intent = getIntent();
		meetingName = intent.getStringExtra("meeting_Name");
		meetingId = intent.getStringExtra("meetindID");

		initUI();
		// receiver is an inherited field; any earlier registration is removed first, so the field
		// never refers to a receiver that is still registered but lost.
		if (receiver != null) 
		{
			unregisterIntentReceivers();
		}
		registerIntentReceivers();
	}
	/**
	 * 注册广播
	 */
	private void registerIntentReceivers() 
	{
		// The receiver is built with this activity and only receives broadcasts with the Tencent
		// auth browser action.
		receiver = new AuthReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tencent.auth.BROWSER");
		registerReceiver(receiver, filter);
	}

	/**
	 * 取消注册广播 
	 */
	private void unregisterIntentReceivers() 
	{
		// Nulling the field lets onCreate and onDestroy tell whether a receiver is still
		// registered, so it is never unregistered twice.
		unregisterReceiver(receiver);
		receiver = null;
	}
	
	private void initUI() 
	{
		TextView headerTextView = (TextView) findViewById(R.id.top_title_TextView);
		headerTextView.setText("发布想法");
		
		idealContentEditText = (EditText) findViewById(R.id.idea_EditText);
		meetingNameTextView = (TextView) findViewById(R.id.meeting_Name);
		countTextView = (TextView) findViewById(R.id.control_wordsize);
		
		TextView clearEditText = (TextView) findViewById(R.id.clear_EditText);
		clearEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				idealContentEditText.setText("");
			}
		});
		
		sinaButton = (Button) findViewById(R.id.btn_sina);
		sinaButton.setOnClickListener(this);
		qqZoneButton = (Button) findViewById(R.id.btn_qq);
		qqZoneButton.setOnClickListener(this);
		renrenButton = (Button) findViewById(R.id.btn_renren);
		renrenButton.setOnClickListener(this);
		
		showSelectImageLayout = (LinearLayout) findViewById(R.id.showSelectImageLayout);
		showSelectImageLayout.setOnClickListener(this);
		showImageView = (ImageView) findViewById(R.id.showSelectImage);
		
		// initData needs the buttons and meetingNameTextView looked up first, since it sets their
		// backgrounds and text.
		initData();
		
		idealContentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) 
			{
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) 
			{
			}
			@Override
			public void afterTextChanged(Editable s) 
			{
				// The counter shows the allowance left out of 140 by Utils.getWordCount and turns
				// red when it goes negative: a count of 150 shows "-10" in red, a count of 120
				// shows "20" in black. saveData enforces the same 140 limit.
				int len = Utils.getWordCount(s.toString());
				if (len > 140) 
				{
					countTextView.setTextColor(Color.RED);
				}
				else 
				{
					countTextView.setTextColor(Color.BLACK);
				}
				String limitNum = String.valueOf(140 - len);
				countTextView.setText(limitNum);
			}
		});
	}
	
	private void initData()
	{
		// Buttons for platforms that are already bound start with the bound logo, matching the
		// share flags, which all begin true.
		if (SystemSetting.isBindSina) 
		{
			sinaButton.setBackgroundResource(R.drawable.sina_bindlogo);
		}
		if (SystemSetting.isBindRenren) 
		{
			renrenButton.setBackgroundResource(R.drawable.rr_bindlogo);
		}
		if (SystemSetting.isBindqq) 
		{
			qqZoneButton.setBackgroundResource(R.drawable.qq_bindlogo);
		}
		meetingNameTextView.setText(meetingName);
	}
	
	public void backEvent(View view) 
	{
		finish();
	}

	/**
	 * Called from the layout: blank text (after trim) and text over 140 by Utils.getWordCount are
	 * rejected with a toast; otherwise a SendTask starts with the trimmed text.
	 */
	public void saveData(View view) 
	{
		String sendContent = idealContentEditText.getText().toString().trim();
		if (TextUtils.isEmpty(sendContent)) 
		{
			Toast.makeText(SendThinkingActivity.this, "想法内容不能为空", Toast.LENGTH_LONG)
					.show();
		} 
		else 
		{
			if (Utils.getWordCount(sendContent) > 140) 
			{
				Toast.makeText(SendThinkingActivity.this, "想法内容不能超过140字",
						Toast.LENGTH_LONG).show();
			} 
			else 
			{
				if (sendTask != null) 
				{
					sendTask.cancel(true);
					sendTask = null;
				}
				sendTask = new SendTask(sendContent);
				sendTask.execute();
			}
		}
	}

	/**
	 * Opens the friend picker; its result arrives in onActivityResult under ADDFRIEND_CODE.
	 */
	public void andWhoEvent(View view) 
	{
		Intent intent = new Intent();
		intent.setClass(this, AndWhoActivity.class);
		startActivityForResult(intent, ADDFRIEND_CODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only the three request codes started from this screen are handled here.
		if (requestCode == ADDFRIEND_CODE
				|| requestCode == CAMERA_CODE || requestCode == IMAGE_CODE) 
		{
			switch (requestCode) 
			{
			case ADDFRIEND_CODE:
				if (data != null) 
				{
					if (data.getStringArrayListExtra("useridlist") != null) 
					{
						friendList = data.getStringArrayListExtra("useridlist");
						for (int i = 0; i < friendList.size(); i++) 
						{
							System.out.println(friendList.get(i));
						}
					}
				}
				break;
			case CAMERA_CODE:
				if (data != null && data.getExtras() != null) 
				{
					// Only the full-size file written to EXTRA_OUTPUT is used, so any thumbnail
					// returned in the "data" extra is recycled at once. With EXTRA_OUTPUT set, the
					// camera may return no Intent or one without extras.
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					if (bitmap != null && !bitmap.isRecycled())
					{
						bitmap.recycle();
					}
				}
				// The camera writes to this fixed path because openDialog passed it as
				// EXTRA_OUTPUT after deleting any old copy, so an existing file here is the new
				// photo.
				String cameraImgPath = Utils.getSDCardDir() + "ehui/img/camera.jpg";
				picFile = new File(cameraImgPath);
				if (picFile.exists()) 
				{
					Bitmap outputbm = null;
					try 
					{
						outputbm =  Utils.decodeFile(picFile);
						if (outputbm == null) 
						{
							// On a null decode the preview does not change, though picFile already
							// points at the camera file.
							return;
						}
					} 
					catch (OutOfMemoryError e) 
					{
						Toast.makeText(this, "照片分辨率太高，请调整相机分辨率", Toast.LENGTH_SHORT).show();
						System.gc();
						return;
					}
					showUpLoadImage(outputbm);
				}
				break;
			case IMAGE_CODE:
				if (data != null) 
				{
					Uri originalUri = data.getData();  		//获得图片的uri
					if (originalUri != null) 
					{
						// A file URI gives its path directly, while a content URI is resolved
						// through the content resolver; other schemes leave picFile and
						// uploadBitmap unchanged.
						String scheme = originalUri.getScheme();
						if (TextUtils.isEmpty(scheme)) 
						{
							return;
						} 
						else 
						{
							if (scheme.equalsIgnoreCase("file")) 
							{
								picFile = new File(originalUri.getPath());
								uploadBitmap = Utils.decodeFile(picFile);
							} 
							else if (scheme.equalsIgnoreCase("content")) 
							{
								Cursor cursor = getContentResolver().query(originalUri, null, null, null, null);
								if (cursor == null) 
								{
									return;
								}
								try 
								{
									// Column index 1 of the first row is taken as the file path,
									// so this depends on the provider's column order; the finally
									// block closes the cursor even if reading throws.
									cursor.moveToFirst();
									picFile = new File(cursor.getString(1));
								} 
								finally 
								{
									cursor.close();
								}
								uploadBitmap = Utils.decodeFile(picFile);
							}
							if (uploadBitmap != null) 
							{
								try 
								{
									showUpLoadImage(uploadBitmap);
								} 
								catch (Exception e) 
								{
								}
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Both picture paths end here: the bitmap is stored for SendTask, and the preview, which
	 * removes the picture when tapped, is shown.
	 */
	private void showUpLoadImage(Bitmap outputbm)
	{
		uploadBitmap = outputbm;
		showSelectImageLayout.setVisibility(View.VISIBLE);
		showImageView.setImageBitmap(uploadBitmap);
	}

	public void selectImageEvent(View view) 
	{
		openDialog();
	}

	private void openDialog() 
	{
		imageDialogBuilder = null;
		imageDialogBuilder = new AlertDialog.Builder(this).setTitle("选择图像方式");
		String[] arrayOfString =
		{ "打开图片库", "打开相机" };
		imageDialogBuilder.setItems(arrayOfString, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int item) 
			{
				// Item 0 (the default branch) opens the gallery and item 1 opens the camera.
				switch (item) 
				{
				case 1:
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File cameraImgDir = new File(Utils.getSDCardDir() + "ehui/img/");
					if (!cameraImgDir.exists()) 
					{
						cameraImgDir.mkdirs();
					}
					File cameraImg = new File(Utils.getSDCardDir() + "ehui/img/camera.jpg");
					// Deleting the old photo first means the exists() check in onActivityResult
					// only finds a photo taken by this capture.
					if (cameraImg.exists())
					{
						cameraImg.delete();
					}
					Uri imgUri = Uri.fromFile(cameraImg);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
					startActivityForResult(intent, CAMERA_CODE);
					break;
				default:
					// The gallery pick returns a Uri in the result data, which onActivityResult
					// handles under IMAGE_CODE.
					Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
					mIntent.addCategory(Intent.CATEGORY_OPENABLE);
					mIntent.setType("image/*");
					mIntent.addCategory(Intent.CATEGORY_OPENABLE);
					startActivityForResult(mIntent, IMAGE_CODE);
					break;
				}
			}
		}).show();
	}
	
	@Override
	public void onClick(View v) 
	{
		int tag = v.getId();
		switch (tag) 
		{
		case R.id.btn_sina:
			binSina();
			break;
		case R.id.btn_qq:
			bindQQzone();
			break;
		case R.id.btn_renren:
			bindRenRen();
			break;
		case R.id.showSelectImageLayout:
			// Tapping the preview removes the picked image, so SendTask sends no "pictures" field
			// and Sina gets no picture.
			showSelectImageLayout.setVisibility(View.GONE);
			uploadBitmap = null;
			picFile = null;
			break;
		default:
			break;
		}
	}

	/**
	 * 绑定QQ空间
	 */
	private void bindQQzone()
	{
		// For a bound account each tap toggles sharing and swaps between the plain and the bound
		// logo; for an unbound account it starts QQ authorization through the inherited auth
		// method instead.
		if (SystemSetting.isBindqq) 
		{
			if (isShareContentToQQZone) 
			{
				qqZoneButton.setBackgroundResource(R.drawable.thinking_btn_qq_bg);
				isShareContentToQQZone = false;
			} 
			else 
			{
				qqZoneButton.setBackgroundResource(R.drawable.qq_bindlogo);
				isShareContentToQQZone = true;
			}
		} 
		else 
		{
			auth("100317377", "_self");
		}
	}

	private void bindRenRen() 
	{
		// Same toggle-or-authorize pattern as bindQQzone; the Renren authorization result comes
		// back through listener.
		if (SystemSetting.isBindRenren) 
		{
			if (isShareContentTORenren) 
			{
				renrenButton.setBackgroundResource(R.drawable.thinking_btn_renren_bg);
				isShareContentTORenren = false;
			} 
			else 
			{
				renrenButton.setBackgroundResource(R.drawable.rr_bindlogo);
				isShareContentTORenren = true;
			}
		} 
		else 
		{
			Utils.bindRenRen(this, renren, listener);
		}
	}

	private void binSina() 
	{
		// Same toggle-or-authorize pattern; Sina SSO authorization reports back to an
		// AuthDialogListener.
		if (SystemSetting.isBindSina)
		{
			if (isShareContentTOSina) 
			{
				sinaButton.setBackgroundResource(R.drawable.thinking_btn_sina_bg);
				isShareContentTOSina = false;
			} 
			else 
			{
				isShareContentTOSina = true;
				sinaButton.setBackgroundResource(R.drawable.sina_bindlogo);
			}
		} 
		else 
		{
			Utils.bindSinaSSO(mSsoHandler, new AuthDialogListener());
		}
	}
	
	/**
	 * Receives the Sina SSO result; every UI change is posted with runOnUiThread.
	 */
	private class AuthDialogListener implements WeiboAuthListener 
	{
		@Override
		public void onCancel() 
		{
			runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					Toast.makeText(SendThinkingActivity.this, "取消授权", Toast.LENGTH_LONG).show();
				}
			});
		}
		@Override
		public void onComplete(Bundle values) 
		{
			// The token and its expiry arrive as strings in the bundle; only a valid session marks
			// Sina as bound, saves the token and uid, reports the binding and creates the
			// StatusesAPI used for posting.
			sina_uid = values.getString("uid");
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			accessToken = new Oauth2AccessToken(token, expires_in);
			if (accessToken.isSessionValid()) 
			{
				SystemSetting.isBindSina = true;
				AccessTokenKeeper.keepAccessToken(SendThinkingActivity.this, accessToken);
				Utils.writeData(SendThinkingActivity.this, "SINAUID", sina_uid);

				Utils.countBindOpenPlate(sina_uid, "weibo");
				
				api = new StatusesAPI(accessToken);
				runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						sinaButton.setBackgroundResource(R.drawable.sina_bindlogo);
					}
				});
			}
		}
		@Override
		public void onError(WeiboDialogError e) 
		{
			runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					Toast.makeText(SendThinkingActivity.this, "授权失败", Toast.LENGTH_LONG).show();
				}
			});
		}
		@Override
		public void onWeiboException(WeiboException e) 
		{
			runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					Toast.makeText(SendThinkingActivity.this, "授权异常", Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * QQCallback hook; it only swaps the QQ button to the bound logo.
	 */
	@Override
	public void callbackMehthod() 
	{
		qqZoneButton.setBackgroundResource(R.drawable.qq_bindlogo);
	}
	
	/**
	 * Posts the thought to the server in the background and, on success, shares it to the
	 * platforms. resultCode stays -1 unless it is read from the server's "result" field, and only
	 * 1 counts as success.
	 */
	private class SendTask extends AsyncTask<Void, Void, Void>
	{
		private String sendContent = "";
		private String picURL = "";
		private int resultCode = -1;
		
		public SendTask(String sendContent)
		{
			this.sendContent = sendContent;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The activity closes as soon as the task starts; the task keeps running and still
			// uses the activity as its context for toasts and broadcasts.
			finish();
		}
		@Override
		protected Void doInBackground(Void... params) 
		{
			// Each later check overwrites the earlier ones: with Sina and Renren bound but not QQ,
			// shareType goes "3", then "1", then "1,3". The value follows the bind flags only, not
			// the per-platform share toggles.
			if (SystemSetting.isBindRenren)
			{
				shareType = "3";
			}
			if (SystemSetting.isBindSina) 
			{
				shareType = "1";
			}
			if (SystemSetting.isBindqq) 
			{
				shareType = "2";
			}
			if (SystemSetting.isBindSina && SystemSetting.isBindqq)
			{
				shareType = "1,2";
			}
			if (SystemSetting.isBindSina && SystemSetting.isBindRenren) 
			{
				shareType = "1,3";
			}
			if (SystemSetting.isBindRenren && SystemSetting.isBindqq) 
			{
				shareType = "2,3";
			}
			if (SystemSetting.isBindSina && SystemSetting.isBindqq && SystemSetting.isBindRenren) 
			{
				shareType = "1,2,3";
			}

			String userIDStr = "";
			// Each id is placed in front with a trailing comma, and the last comma is cut: for
			// ["a","b"] the string becomes "a,", then "b,a,", and ends as "b,a", in reverse order.
			// An empty list sends "".
			if (friendList.size() > 0)
			{
				for (String userID : friendList)
				{
					userIDStr = userID + "," + userIDStr;
				}
				userIDStr = userIDStr.substring(0, userIDStr.length() - 1);
			}
			
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			requestParams.add(new BasicNameValuePair("userid",GlobalVariable.userID));
			requestParams.add(new BasicNameValuePair("meetid",meetingId));
			requestParams.add(new BasicNameValuePair("content",sendContent));
			requestParams.add(new BasicNameValuePair("feedUserids",userIDStr));
			requestParams.add(new BasicNameValuePair("sharetype",shareType));
			// Running out of memory while Base64-encoding the bitmap ends the task with resultCode
			// -1, so the failure toast is shown.
			if (uploadBitmap != null) 
			{
				try 
				{
					requestParams.add(new BasicNameValuePair("pictures",Utils.getBase64ToBitmap(uploadBitmap)));
				} 
				catch (OutOfMemoryError e) 
				{
					resultCode = -1;
					return null;
				}
			}
			String baseURL = Utils.getBaseURL() + "ucenter/feedPicInfo";
			String responseResult = Utils.getData(baseURL, requestParams);
			// An empty response counts as failure; if a JSONException is thrown before "result" is
			// read, resultCode stays -1, but a result already read is kept.
			if (!TextUtils.isEmpty(responseResult))
			{
				try 
				{
					JSONObject jsonObject = new JSONObject(responseResult);
					resultCode = jsonObject.getInt("result");
					// picURL is filled only when an image was sent, so the Renren and QQ shares
					// get an empty picture URL for text-only thoughts; the broadcast carries
					// isUpdate true.
					if (1 == resultCode && uploadBitmap != null) 
					{
						picURL = jsonObject.getString("picurl");
						picURL = "http://image.sample-host.example" + picURL;
						Intent intent = new Intent();
						intent.setAction("COM.DOIT.EHUI.BORDCAST.IMAGEVIEW");
						intent.putExtra("isUpdate" , true);
						sendBroadcast(intent);
					}
				} 
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			else 
			{
				resultCode = -1;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if (1 == resultCode)
			{
				Toast.makeText(SendThinkingActivity.this, "分享想法成功", Toast.LENGTH_LONG).show();
				// Sina is posted to only when it is bound and its toggle is on; if the login flow
				// did not create api, it is built here from the current accessToken.
				if (SystemSetting.isBindSina && isShareContentTOSina) 
				{
					String picFileStr = null;
					if (picFile != null) 
					{
						picFileStr = picFile.getAbsolutePath();
					}
					if (api == null) 
					{
						api = new StatusesAPI(accessToken);
					}
					// The text is cut to its first 130 characters when Utils.getWordCount exceeds
					// 130; the request listeners are empty, so the outcome of the Sina post is not
					// acted on.
					if (Utils.getWordCount(sendContent) > 130) 
					{
						sendContent = sendContent.substring(0, 130);
					}
					// With no picked file (none picked, or the preview removed) the post is text
					// only, otherwise the file is uploaded with it.
					if (TextUtils.isEmpty(picFileStr)) 
					{
						api.update(sendContent, "", "", new RequestListener() {
							@Override
							public void onIOException(IOException e) {
							}
							@Override
							public void onError(WeiboException e) {
							}
							@Override
							public void onComplete(String response) {
							}
						});
					}
					else 
					{
						api.upload(sendContent, picFileStr, "", "", new RequestListener() {
							@Override
							public void onIOException(IOException e) {
							}
							@Override
							public void onError(WeiboException e) {
							}
							@Override
							public void onComplete(String response) {
							}
						});
					}
				}
				// The Renren and QQ sharing runs on a plain thread, so it stays off the UI thread
				// where onPostExecute runs.
				new Thread()
				{
					public void run()
					{
						shareThirsdPlante(sendContent);
					}
				}.start();
			} 
			else
			{
				Toast.makeText(SendThinkingActivity.this, "分享想法失败,请稍后再试", Toast.LENGTH_LONG).show();
			}
			try 
			{
				this.cancel(true);
			}
			catch (NullPointerException e)
			{
			}
		}
		
		/**
		 * 分享到第三方平台，此时异步线程
		 * @param shareContent
		 */
		private void shareThirsdPlante(String shareContent) 
		{
		    // Each share needs both the binding and the user's toggle, and Renren also needs the
		    // inherited renren instance; each call swallows its own exceptions, so one failure
		    // does not stop the other.
		    if (SystemSetting.isBindRenren && isShareContentTORenren 
		    		&& renren != null)
			{
		    	try 
		    	{
		    		Utils.shareContentRenRen(renren, shareContent, picURL);
				} 
		    	catch (Exception e){}
			}
			if (SystemSetting.isBindqq && isShareContentToQQZone) 
			{
				try 
				{
					Utils.shareContentTencent(shareContent, picURL);
				} 
				catch (Exception e){}
			}
		}
	}
	
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	// Mirrors onCreate: a null receiver means it has already been unregistered.
    	if (receiver != null) 
		{
			unregisterIntentReceivers();
		}
    }
}
