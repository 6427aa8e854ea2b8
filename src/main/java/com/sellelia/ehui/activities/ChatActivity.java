/*
 * Shows a private message conversation with the user named by the "receiveuid" extra, lets the
 * user send, delete and page back through messages, and picks emoticons from a grid. Each server
 * call goes through EhuiHttpClient with a handler class defined here. The handlers change msges,
 * the list that ChattingAdapter draws from, and then notify the adapter. pageNo is shared: paging
 * requests raise it before asking, and SixinListHandler lowers it again on failure. A successful
 * send resets it to 1 and reloads with type 1, so new messages go to the end.
 */
package com.sellelia.ehui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.adapters.ChatMessage;
import com.sellelia.ehui.adapters.FaceAdapter;
import com.sellelia.ehui.beans.Face;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.utils.EhuiHttpClient;
import com.sellelia.ehui.utils.FaceClickHelper2;
import com.sellelia.ehui.utils.TimeUtils;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.PullDownView;
import com.sellelia.ehui.views.WebImageView;
import com.sellelia.ehui_education.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullDownView.OnPullDownListener {
	private ListView chatLv;
	private InputMethodManager imm;
	private ChattingAdapter chatAdapter;
	private ImageButton face;
	private GridView faceGrid;
	private EditText textEditor;
	private Button loadMore,sendBtn,back,top_right_Button;
	private FaceClickHelper2 faceHelper;
	private TextView userName;
	private String receiveUId, receiveName;
	private int pageNo = 1;
	private View header;
	/**
	 * Set true when a list request starts, and false again on its failure, success or finish.
	 */
	private volatile boolean loading = false;
	private static boolean isHaveMoreData = true;
	/**
	 * Messages in the order their rows are drawn; the adapter reads this list directly, so every
	 * change needs notifyDataSetChanged before the list shows it.
	 */
	private ArrayList<ChatMessage> msges = new ArrayList<ChatMessage>();
	private String headImg;
	private ProgressDialog loadindDialog;
	private Timer timer;
	private boolean isFromNotification = false;

	private PullDownView mPullDownView = null;
	private boolean isSuccess = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity);
		initViews();
		setListeners();
		// The dialog stays up until the first SixinListHandler finishes and dismisses it.
		showLoadingDialog(null);
		faceHelper = new FaceClickHelper2(this);
		faceGrid.setAdapter(new FaceAdapter(this));
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		registerForContextMenu(chatLv);
		receiveUId = getIntent().getStringExtra("receiveuid");
		receiveName = getIntent().getStringExtra("receivename");
		if (!TextUtils.isEmpty(receiveName))
			userName.setText(receiveName);
		isFromNotification = getIntent().getBooleanExtra("isFromNotification", false);
		// The first page is fetched with type 0, so each item is inserted at the front; items a,
		// b, c in the response end up in msges as c, b, a.
		EhuiHttpClient.getInstance().getSixinList(GlobalVariable.userID, receiveUId, pageNo + "",
				GlobalVariable.macLimit, new SixinListHandler(0));
		// Named daemon timer; onDestroy cancels it.
		timer = new Timer("timer2", true);
	}

	/**
	 * Adds a hidden header whose button is handled as R.id.load_histroy in onClick; once it is
	 * added, list positions run one ahead of msges.
	 */
	private void setHeaderView() {
		header = getLayoutInflater().inflate(R.layout.chat_list_header, null);
		header.setVisibility(View.GONE);
		chatLv.addHeaderView(header);
		loadMore = (Button) header.findViewById(R.id.load_histroy);
		loadMore.setOnClickListener(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// A row with id -1 has no adapter item, such as a header row, so it gets no delete entry.
		if (!(mi.id == -1)) {
			menu.setHeaderTitle("操作");
			menu.add(1, 1, 1, "删除该条私信");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo lm = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int itemId = item.getItemId();
		// Menu positions are one ahead of msges indexes. The pressed message is handed to the
		// delete handler, so the removal targets it.
		final ChatMessage msg = chatAdapter.getItem(lm.position - 1);
		switch (itemId) {
		// Item id 1 is the only entry that onCreateContextMenu adds.
		case 1:
			EhuiHttpClient.getInstance().deleteOneSixin(msg.id,
					GlobalVariable.macLimit,
					new DeleteOneSixinHandler(msg));
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	private void initViews() {
        mPullDownView = (PullDownView) findViewById(R.id.chatting_lv);
        mPullDownView.setOnPullDownListener(this);
        chatLv = mPullDownView.getListView();
        chatAdapter = new ChattingAdapter(this);
        chatLv.setAdapter(chatAdapter);
        chatLv.setSelection(msges.size() - 1);
        mPullDownView.enableAutoFetchMore(true, 1);
        mPullDownView.setHideFooter();
        mPullDownView.setHideHeader();
		face = (ImageButton) findViewById(R.id.face_ibt);
		faceGrid = (GridView) findViewById(R.id.faceGrid);
		sendBtn = (Button) findViewById(R.id.send_button);
		textEditor = (EditText) findViewById(R.id.text_editor);
		back = (Button) findViewById(R.id.chat_back);
		userName = (TextView) findViewById(R.id.username_tv);
		top_right_Button=(Button)findViewById(R.id.top_right_Button);
	}

	private void setListeners() {
		face.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		faceGrid.setOnItemClickListener(this);
		back.setOnClickListener(this);
		top_right_Button.setOnClickListener(this);
	}

	private void sendMessage(String sendStr) {
		// Text that Utils.stringIsEmpty rejects only shows a toast; otherwise the text is sent,
		// and SendMsgHandler clears the editor only if the server reports success.
		if (Utils.stringIsEmpty(sendStr)) {
			Toast.makeText(ChatActivity.this, "内容不能为空!", Toast.LENGTH_SHORT).show();
		} else {
			EhuiHttpClient.getInstance().sendPrivateMessage(
					GlobalVariable.userID, receiveUId, sendStr,
					GlobalVariable.macLimit, new SendMsgHandler());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.top_right_Button:
			Intent intent =new Intent(ChatActivity.this,OtherDataActivity.class);
			intent.putExtra("userid", receiveUId);
			startActivity(intent);
			break;
		case R.id.chat_back:
			// When opened from a notification, MainActivity is started with
			// FLAG_ACTIVITY_CLEAR_TOP, which clears activities above an existing MainActivity,
			// before this one finishes.
			if(isFromNotification){
				Intent intent2 = new Intent();
				intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent2.setClass(this, MainActivity.class);
				startActivity(intent2);
			}
			finish();
			break;
		case R.id.face_ibt:
			faceHelper.onClick(v);
			// Focus goes back to the editor so that picked emoticons are appended there.
			textEditor.requestFocus();
			break;
		case R.id.send_button:
			String content = textEditor.getText().toString().trim();
			sendMessage(content);
			break;
		case R.id.load_histroy:
			// pageNo is raised before the request; type -1 is not 1, so a failure lowers it again
			// and a success inserts the older page at the front.
			pageNo++;
			EhuiHttpClient.getInstance().getSixinList(GlobalVariable.userID,
					receiveUId, pageNo + "", GlobalVariable.macLimit,
					new SixinListHandler(-1));
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the emoticon panel and hides the keyboard, then the default handling
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			faceHelper.onFinish();
			setInputMethodVisibility(false);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.faceGrid:
			// The grid position indexes Face.faceNames; the name in brackets is appended as text
			// rendered by Utils.formatImage.
			textEditor.append(Utils.formatImage("[" + Face.faceNames[position]
					+ "]", this));
			break;

		}
	}

	
	/**
	 * Clearing the field makes a second call do nothing, since every list handler's onFinish calls
	 * this method.
	 */
	public void dismissDialog() {
		if (loadindDialog != null) {
			loadindDialog.dismiss();
			loadindDialog = null;
		}
	}

	public void showLoadingDialog(String message) {
		// The text always comes from R.string.loading_text; the dialog is indeterminate and the
		// user can cancel it.
		loadindDialog = ProgressDialog.show(this, null,
				getString(R.string.loading_text), true, true);
	}

	public void showToast(String message) {
		Toast.makeText(ChatActivity.this,message,Toast.LENGTH_SHORT).show();
	}

	public void showErrorToast() {
		showToast("网络错误，请稍后重试...");
	}

	public void setFaceViewVisibility(boolean b) {
		if (b)
			faceGrid.setVisibility(View.VISIBLE);
		else
			faceGrid.setVisibility(View.GONE);
	}

	public void displayKeyboardImageSrc() {
		face.setImageResource(R.drawable.keyboard);
	}

	public void displayFaceImageSrc() {
		face.setImageResource(R.drawable.face_icon);
	}

	public void setInputMethodVisibility(boolean b) {
		if (b) {
			imm.showSoftInput(textEditor, 0);
		} else if (imm.isActive()) {
			imm.hideSoftInputFromWindow(textEditor.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void addMoreData(ChatMessage message) {
		// Appends at the end; type 1 reloads after a send use this.
		msges.add(message);
	}

	public void addMoreData(ArrayList<ChatMessage> collection) {
		msges.addAll(collection);
	}

	public void insertData(ChatMessage message) {
		// Inserts at index 0, ahead of every message already shown.
		msges.add(0, message);
	}

	public void insertData(ArrayList<ChatMessage> collection) {
		// Each element goes to index 0 in turn, so the batch ends up reversed: inserting x, y
		// ahead of a gives y, x, a.
		for (int i = 0; i < collection.size(); i++) {
			insertData(collection.get(i));
		}
	}

	public void removeData(ChatMessage msg) {
		// List.remove drops the first entry equal to msg by ChatMessage.equals, and the list then
		// redraws.
		msges.remove(msg);
		chatAdapter.notifyDataSetChanged();
	}

	/**
	 * Draws the rows of msges, choosing the from or to layout by each message's direction.
	 */
	class ChattingAdapter extends BaseAdapter {
		protected static final String TAG = "ChattingAdapter";
		private Context context;

		public ChattingAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return msges.size();
		}

		@Override
		public ChatMessage getItem(int position) {
			return msges.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids, so ids shift whenever messages are inserted at the front.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ChatMessage message = msges.get(position);
			ViewHolder holder;
			// Re-inflate when there is no recycled view or its layout direction differs
			if (convertView == null
					|| (holder = (ViewHolder) convertView.getTag()).flag != message.direction) {
				holder = new ViewHolder();
				if (message.direction == 0) {
					holder.flag = 0;
					convertView = LayoutInflater.from(context).inflate(
							R.layout.chatting_item_from, null);
				} else {
					holder.flag = 1;
					convertView = LayoutInflater.from(context).inflate(
							R.layout.chatting_item_to, null);
				}
				holder.text = (TextView) convertView
						.findViewById(R.id.chatting_content_itv);
				holder.headImg = (WebImageView) convertView
						.findViewById(R.id.chatting_headimg);
				holder.timeTv = (TextView) convertView
						.findViewById(R.id.chatting_time);
				convertView.setTag(holder);
			}

			// Content goes through Utils.formatImage, the same call that renders emoticon names
			// picked from the grid.
			holder.text.setText(Utils.formatImage(message.content, context));
			holder.headImg.setImageWithURL(context, message.sendUserImg,
					R.drawable.user_icon);
			String time = message.time;
			// The time row is hidden when TimeUtils.getTimeAgo2 gives null for the time; otherwise
			// the raw time string is shown, not the converted one.
			if (TimeUtils.getTimeAgo2(time) == null) {
				holder.timeTv.setVisibility(View.GONE);
			} else {
				holder.timeTv.setVisibility(View.VISIBLE);
				holder.timeTv.setText(message.time);
			}

			// Tapping a head image in either direction opens OtherDataActivity for receiveUId.
			holder.headImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							OtherDataActivity.class);
					intent.putExtra("userid", receiveUId);
					startActivity(intent);
				}
			});

			return convertView;
		}
	}

	/**
	 * flag records which layout the held views came from: 0 for chatting_item_from, 1 for
	 * chatting_item_to.
	 */
	static class ViewHolder {
		WebImageView headImg;
		TextView text;
		TextView timeTv;
		int flag;
	}

	private class SendMsgHandler extends JsonHttpResponseHandler {
		/**
		 * Stays 0 unless onSuccess parses a result field, so a failed or unparsable response
		 * counts as not sent.
		 */
		int result = 0;

		@Override
		public void onSuccess(JSONObject response) {
			try {

				result = response.getInt("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFinish() {
			if (result == 1) {
				// Reloading page 1 with type 1 appends new messages at the end; messages already
				// in msges are skipped by the contains check.
				pageNo=1;
				EhuiHttpClient.getInstance().getSixinList(
						GlobalVariable.userID, receiveUId, pageNo + "",
						GlobalVariable.macLimit, new SixinListHandler(1));
				showToast("发送成功!");
				textEditor.setText("");
			} else {
				showToast("发送失败!请稍后重试!");
			}
		}

		@Override
		public void onFailure(Throwable throwable) {
			showErrorToast();
		}
	}

	/**
	 * type picks where new items go: 1 appends them and any other value inserts them at the front;
	 * only types other than 1 roll pageNo back on failure.
	 */
	private class SixinListHandler extends JsonHttpResponseHandler {
		ChatMessage chat;
		int type = 0;

		public SixinListHandler(int type) {
			this.type = type;
		}

		@Override
		public void onStart() {
			mPullDownView.RefreshStart();
			isHaveMoreData = true;
			mPullDownView.setHideFooter();
			loading = true;
		}

		@Override
		public void onFailure(Throwable throwable) {
			showErrorToast();
			loading = false;
			// Example: a pull raises pageNo from 1 to 2 and the request fails, so pageNo drops
			// back to 1 and the next pull asks for page 2 again; page 1 is never lowered.
			if (type != 1 && pageNo > 1)
				pageNo--;
		}

		@Override
		public void onFinish() {
			// Runs after success or failure, so the first load's dialog is dismissed either way.
			loading = false;
			dismissDialog();
			mPullDownView.setShowFooter();
			mPullDownView.setShowHeader();
			mPullDownView.RefreshComplete();
			mPullDownView.notifyDidMore();
			mPullDownView.setHideFooter();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				// A missing msglist throws JSONException, which is caught below, and nothing is
				// added.
				JSONArray list = response.getJSONArray("msglist");
				int len = list.length();
				if (len > 0) {
					ArrayList<ChatMessage> content = new ArrayList<ChatMessage>();
					for (int i = 0; i < len; i++) {
						JSONObject item = list.getJSONObject(i);
						ChatMessage chat = new ChatMessage();
						// Type 2 items (sent by this user) use direction 1, all other items
						// direction 0; each shows its sender's head image. headImg keeps the first
						// type 2 item's receive head image.
						if (item.getInt("type") == 2) {
							chat.direction = 1;
							chat.sendUserImg = "http://images.host.example"
									+ item.getString("sendheadimage");
							if (headImg == null) {
								headImg = "http://images.host.example"
										+ item.getString("receiveheadimage");
							}
						} else {
							chat.direction = 0;
							chat.sendUserImg = "http://images.host.example"
									+ item.getString("sendheadimage");
						}
						chat.id = item.getString("id");
						chat.content = item.getString("content");
						chat.time = item.getString("sendtime");
						// Messages already shown are skipped through ChatMessage.equals, which
						// keeps reloads from duplicating rows.
						if (!msges.contains(chat)) {
							if (type == 1) {
								addMoreData(chat);
							} else {
								insertData(chat);
							}
						}
					}
					// One redraw per response, and only when the response had items.
					chatAdapter.notifyDataSetChanged();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				loading = false;
			}
		}
	}

	/**
	 * The msges entry is taken when the menu item is chosen. It is removed only after the server
	 * confirms, wherever a reload has moved it by then.
	 */
	private class DeleteOneSixinHandler extends JsonHttpResponseHandler {
		int result = 0;
		ChatMessage item;

		public DeleteOneSixinHandler(ChatMessage msg) {
			this.item = msg;
		}

		@Override
		public void onStart() {
			showToast("正在删除...");
		}

		@Override
		public void onFailure(Throwable throwable) {
			showErrorToast();
		}

		@Override
		public void onSuccess(JSONObject response) {
			Log.e("DeleteSixinGroupHandler", response.toString());
			try {
				result = response.getInt("result");
				// Only a result of 1 removes the entry; any other value or a parse error leaves
				// msges unchanged.
				if (result == 1) {
					showToast("删除成功!");
					removeData(item);
				} else {
					showToast("网络错误，请稍后重试...");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showErrorToast();
			}
		}
	}
	/**
	 * Pulling down loads the next older page, as the history header's button did. A network type
	 * of 0 means no connection. In that case nothing is requested.
	 */
	@Override
	public void onRefresh() {
		int networkType = Utils.network_Identification(ChatActivity.this);
		if (networkType == 0) {
			Toast.makeText(ChatActivity.this, "当前无网络信号", Toast.LENGTH_SHORT).show();
		} else {
			pageNo++;
			EhuiHttpClient.getInstance().getSixinList(GlobalVariable.userID, receiveUId, pageNo + "", GlobalVariable.macLimit,
					new SixinListHandler(0));
		}
	}

	@Override
	public void onMore() {
			// Unlike onRefresh, there is no network check here; pageNo is raised and the older
			// page is inserted at the front as type 0.
			pageNo++;
			EhuiHttpClient.getInstance().getSixinList(GlobalVariable.userID, receiveUId, pageNo + "", GlobalVariable.macLimit,
					new SixinListHandler(0));
	}

}
