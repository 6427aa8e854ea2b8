/*
 * Shows one thinking with its comments, and lets the user reply to it, answer a single comment,
 * insert faces and delete their own comments. onCreate starts the detail request.
 * ThinkingDetailHandler parses the answer, replaces thinking and commentList, resets the reply
 * target and fills the list header. Sending goes through publishIdea with the current parentId and
 * followUserId; after a successful send the detail is requested again, so the list is rebuilt from
 * the server. CommentAdapter reads commentList directly, so each change to that list is followed
 * by notifyDataSetChanged. A deletion removes its row only after the server confirms it.
 */
package com.sellelia.ehui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.adapters.FaceAdapter;
import com.sellelia.ehui.beans.Face;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.Thinking;
import com.sellelia.ehui.beans.User;
import com.sellelia.ehui.utils.EhuiHttpClient;
import com.sellelia.ehui.utils.FaceClickHelper;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.WebImageView;
import com.sellelia.ehui_education.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 想法详情: the thinking named by the "feedId" extra with its comments, a reply box with faces, and
 * deletion of one's own comments. From the photo wall (FlowView) also "imageURL", the tapped
 * picture shown before the detail arrives, and "toptitle" for the top bar.
 */
public class ThinkingDetailActivity extends HuodongBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Used both for the first load and for the reload after publishing.
	 */
	private String feedId;
	/**
	 * When set, it also decides whether the picture stays visible if the detail has no picture of
	 * its own.
	 */
	private String imageURL;
	/**
	 * Null until showFeedInfoByid has answered; nothing can be sent before that.
	 */
	private Thinking thinking = null;
	/**
	 * Shared by the adapter and all handlers; its contents are replaced whole on each load.
	 */
	private ArrayList<Thinking> commentList = new ArrayList<Thinking>();
	private CommentAdapter adapter;

	/**
	 * The comment being answered: null parentId means a reply to the thinking itself.
	 */
	private String parentId = null;
	/**
	 * The user the next reply is addressed to: the author of the thinking for a top-level reply,
	 * otherwise the author of the answered comment.
	 */
	private String followUserId = null;

	private Button back, send;
	private TextView topTitle;
	private ListView lv;
	private ImageButton face;
	private GridView faceGrid;
	private EditText textEditor;
	private FaceClickHelper faceHelper;
	private InputMethodManager imm;

	private View headerLayout;
	private WebImageView userImg, pic;
	private TextView name, time, content, count;
	private LinearLayout userImgs;
	/**
	 * One 64×64 pixel parameter object is used for every participant head.
	 */
	private LinearLayout.LayoutParams userImgParams = new LinearLayout.LayoutParams(64, 64);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thinking_detail_activity);
		initViews();
		setListeners();
		faceHelper = new FaceClickHelper(this);
		faceGrid.setAdapter(new FaceAdapter(this));
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		Intent i = getIntent();
		feedId = i.getStringExtra("feedId");
		imageURL = i.getStringExtra("imageURL");
		String title = i.getStringExtra("toptitle");
		if (!TextUtils.isEmpty(title)) {
			topTitle.setText(title);
		}
		// The picture from the extra shows at once, with a click that opens the full view, before
		// the request finishes; showThinking may later replace it.
		if (!TextUtils.isEmpty(imageURL)) {
			pic.setVisibility(View.VISIBLE);
			pic.setImageWithURL(this, imageURL, R.drawable.midd_imgbg);
			pic.setOnClickListener(new PicOnclick(imageURL));
		}
		// The handler's onStart and onFinish show and hide the loading dialog around this request.
		EhuiHttpClient.getInstance().getThinkingDetail(feedId, new ThinkingDetailHandler());
	}

	@Override
	protected void onHandleMessage(Message msg) {

	}

	@Override
	protected void onDestroy() {
		commentList.clear();
		super.onDestroy();
	}

	private void initViews() {
		back = (Button) findViewById(R.id.thinking_detail_back);
		topTitle = (TextView) findViewById(R.id.thinking_top_title);
		lv = (ListView) findViewById(R.id.replay_thinking_lv);
		face = (ImageButton) findViewById(R.id.face_ib);
		textEditor = (EditText) findViewById(R.id.publish_text);
		send = (Button) findViewById(R.id.replay_thinking_bt);
		faceGrid = (GridView) findViewById(R.id.faceGrid);

		// The thinking itself is the list's header, so comment rows sit one position down.
		View header = LayoutInflater.from(this).inflate(R.layout.thinking_detail_header, null);
		headerLayout = header.findViewById(R.id.thinking_detail_layout);
		userImg = (WebImageView) header.findViewById(R.id.user_img);
		name = (TextView) header.findViewById(R.id.thinking_detail_title);
		time = (TextView) header.findViewById(R.id.thinking_time);
		content = (TextView) header.findViewById(R.id.thinking_detail_content);
		pic = (WebImageView) header.findViewById(R.id.content_pic);
		userImgs = (LinearLayout) header.findViewById(R.id.userimgs);
		count = (TextView) header.findViewById(R.id.thinking_detail_count);
		// The header is added before setAdapter, which older Android releases require.
		lv.addHeaderView(header);
		adapter = new CommentAdapter(this);
		lv.setAdapter(adapter);
	}

	private void setListeners() {
		back.setOnClickListener(this);
		send.setOnClickListener(this);
		face.setOnClickListener(this);
		headerLayout.setOnClickListener(this);
		faceGrid.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.thinking_detail_back:
			finish();
			break;
		case R.id.face_ib:
			faceHelper.onClick(v);
			// Focus moves to the editor so the text box is ready for typing.
			textEditor.requestFocus();
			break;
		case R.id.replay_thinking_bt:
			// The text is trimmed, so input made only of spaces counts as empty.
			sendReply(textEditor.getText().toString().trim());
			break;
		case R.id.thinking_detail_layout:
			// Clicks on the header do nothing until the detail has loaded.
			if (thinking != null) {
				gotoUserInfo(thinking.userId);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid position indexes Face.faceNames; "[name]" is shown as its image.
		textEditor.append(Utils.formatImage("[" + Face.faceNames[position] + "]", this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open face grid.
		if (keyCode == KeyEvent.KEYCODE_BACK && faceHelper.onFinish()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void sendReply(String sendStr) {
		// Returns silently when the detail has not loaded yet or Utils.checkUser returns false.
		if (thinking == null || !Utils.checkUser(this)) {
			return;
		}
		if (Utils.stringIsEmpty(sendStr)) {
			Toast.makeText(this, "内容不能为空!", Toast.LENGTH_SHORT).show();
		} else {
			// A null parentId publishes a top-level comment; setReplyTarget sets both parentId and
			// followUserId.
			EhuiHttpClient.getInstance().publishIdea(GlobalVariable.userID, followUserId, thinking.meetingId,
					thinking.id, parentId, sendStr, GlobalVariable.macLimit, new PublishHandler());
		}
	}

	/**
	 * Makes the next reply answer the given comment, or the thinking itself when c is null.
	 */
	private void setReplyTarget(Thinking c) {
		// Needs thinking to be non-null, because this branch reads thinking.userId. It is called
		// after ThinkingDetailHandler sets thinking, and from DeleteCommentHandler, whose rows
		// exist only after a load.
		if (c == null) {
			parentId = null;
			followUserId = thinking.userId;
			textEditor.setHint("");
		} else {
			parentId = c.id;
			followUserId = c.userId;
			// The hint shows "回复" followed by the answered user's name; the keyboard opens so the
			// user can type at once.
			textEditor.setHint("回复" + c.userName + ":");
			textEditor.requestFocus();
			setInputMethodVisibility(true);
		}
	}

	private void gotoUserInfo(String userId) {
		// For the user's own id a toast shows instead of opening a profile page.
		if (userId.equals(GlobalVariable.userID)) {
			Toast.makeText(this, "这是您本人哦！", Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(this, OtherDataActivity.class);
			intent.putExtra("userid", userId);
			startActivity(intent);
		}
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
			imm.hideSoftInputFromWindow(textEditor.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void showThinking() {
		// A suffix is added to each stored image URL; heads and the content picture use different
		// suffixes.
		userImg.setImageWithURL(this, thinking.headImg + "_zoom_80.jpg", R.drawable.user_icon);
		name.setText(thinking.userName);
		time.setText(thinking.time);
		content.setText(Utils.formatImage(thinking.content, this));
		// With its own picture, that picture replaces any from the extra. With no picture and no
		// extra, pic is hidden. With no picture but an extra, the extra's picture stays.
		if (!TextUtils.isEmpty(thinking.imgUrl)) {
			pic.setVisibility(View.VISIBLE);
			pic.setImageWithURL(this, thinking.imgUrl + "_zoom_160.jpg", R.drawable.midd_imgbg);
			pic.setOnClickListener(new PicOnclick(thinking.imgUrl));
		} else if (TextUtils.isEmpty(imageURL)) {
			pic.setVisibility(View.GONE);
		}
		// Cleared first, because showThinking runs again after every reload.
		userImgs.removeAllViews();
		if (thinking.users != null) {
			for (int i = 0; i < thinking.users.size(); i++) {
				// Declared final so the click listener can read it.
				final User u = thinking.users.get(i);
				LinearLayout userItem = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.user_image_item, null);
				WebImageView head = (WebImageView) userItem.findViewById(R.id.user_item_webimg);
				head.setLayoutParams(userImgParams);
				head.setImageWithURL(this, u.headImg + "_zoom_80.jpg", R.drawable.user_icon);
				((TextView) userItem.findViewById(R.id.user_item_name)).setText(u.userName);
				userItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoUserInfo(u.userId);
					}
				});
				userImgs.addView(userItem);
			}
		}
		// The count comes from commentList, so this must run after the list is replaced.
		showCount();
	}

	private void showCount() {
		count.setText("评论(" + commentList.size() + ")");
	}

	/**
	 * Opens ImageActivity with the URL given, which has no size suffix.
	 */
	private class PicOnclick implements View.OnClickListener {
		private String url;

		public PicOnclick(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ThinkingDetailActivity.this, ImageActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}

	/**
	 * showFeedInfoByid: {feedinfo:{id, headimage, content, username, meetid, timeline, userid,
	 * picurl}, users:[{id, headimage, username}], commentlist:[{id, headimage, content, username,
	 * userid, timeline, puserid, pusername, pcontent}]}.
	 */
	private class ThinkingDetailHandler extends JsonHttpResponseHandler {
		@Override
		public void onStart() {
			showLoadingDialog(null);
		}

		@Override
		public void onFailure(Throwable t) {
			showErrorToast();
		}

		@Override
		public void onFinish() {
			dismissDialog();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				// Any missing key throws JSONException; nothing shown changes and a toast appears,
				// so the earlier thinking and comments stay.
				JSONObject item = response.getJSONObject("feedinfo");
				Thinking t = new Thinking();
				t.id = item.getString("id");
				// In the detail the feed id and the item id are the same value.
				t.feedId = t.id;
				t.headImg = "http://img.example" + item.getString("headimage");
				t.content = item.getString("content");
				t.userName = item.getString("username");
				t.meetingId = item.getString("meetid");
				t.time = item.getString("timeline");
				t.userId = item.getString("userid");
				String imgURL = item.getString("picurl");
				// The server may send the text "null"; both that and an empty string leave imgUrl
				// unset, and showThinking then treats the thinking as having no picture.
				if (!TextUtils.isEmpty(imgURL) && !"null".equals(imgURL)) {
					t.imgUrl = "http://img.example" + imgURL;
				}
				JSONArray users = response.getJSONArray("users");
				// t.users stays null when the array is empty, and showThinking checks for that.
				if (users.length() > 0) {
					t.users = new ArrayList<User>();
					for (int i = 0; i < users.length(); i++) {
						JSONObject obj = users.getJSONObject(i);
						User u = new User();
						u.userId = obj.getString("id");
						u.headImg = "http://img.example" + obj.getString("headimage");
						u.userName = obj.getString("username");
						t.users.add(u);
					}
				}
				// Comments are parsed into a new list first, so a parse error leaves commentList
				// unchanged.
				ArrayList<Thinking> comments = new ArrayList<Thinking>();
				JSONArray list = response.getJSONArray("commentlist");
				for (int i = 0; i < list.length(); i++) {
					JSONObject obj = list.getJSONObject(i);
					Thinking c = new Thinking();
					c.id = obj.getString("id");
					c.headImg = "http://img.example" + obj.getString("headimage");
					c.content = obj.getString("content");
					c.userName = obj.getString("username");
					c.userId = obj.getString("userid");
					c.time = obj.getString("timeline");
					// A non-zero puserid marks a reply to another comment, quoted under it.
					if (obj.getInt("puserid") != 0) {
						c.sub = new Thinking();
						c.sub.userId = obj.getString("puserid");
						c.sub.userName = obj.getString("pusername");
						c.sub.content = obj.getString("pcontent");
					}
					comments.add(c);
				}
				// thinking is set before setReplyTarget(null), which reads thinking.userId. After
				// each load, including the reload after publishing, replies point back to the
				// thinking.
				thinking = t;
				commentList.clear();
				commentList.addAll(comments);
				adapter.notifyDataSetChanged();
				setReplyTarget(null);
				showThinking();
			} catch (JSONException e) {
				e.printStackTrace();
				showToast("网络正忙,请稍后再试");
			}
		}
	}

	private class PublishHandler extends JsonHttpResponseHandler {
		@Override
		public void onFailure(Throwable t) {
			showErrorToast();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				if (response.getInt("result") == 1) {
					showToast("发布成功!");
					// The editor is cleared and the faces and keyboard closed only on success, so
					// text that failed to send can be sent again.
					textEditor.setText("");
					faceHelper.onFinish();
					setInputMethodVisibility(false);
					// Reloaded so the new comment shows in the list.
					EhuiHttpClient.getInstance().getThinkingDetail(feedId, new ThinkingDetailHandler());
				} else {
					showToast("发布失败,请稍后再试!");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showToast("发布失败,请稍后再试!");
			}
		}
	}

	/**
	 * The comment is removed from the list only when the server answers result 1.
	 */
	private class DeleteCommentHandler extends JsonHttpResponseHandler {
		/**
		 * The same object the row showed; it is passed to commentList.remove.
		 */
		private Thinking comment;

		public DeleteCommentHandler(Thinking comment) {
			this.comment = comment;
		}

		@Override
		public void onStart() {
			showToast("正在删除...");
		}

		@Override
		public void onFailure(Throwable t) {
			showErrorToast();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				if (response.getInt("result") == 1) {
					commentList.remove(comment);
					adapter.notifyDataSetChanged();
					// If the deleted comment was the reply target, replies go back to the thinking
					// itself.
					if (comment.id.equals(parentId)) {
						setReplyTarget(null);
					}
					showCount();
					showToast("删除成功!");
				} else {
					showErrorToast();
				}
			} catch (JSONException e) {
				// On a parse error nothing changes and no toast shows.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Holds a row's views; the holder is stored with setTag so recycled rows skip findViewById.
	 */
	static class CommentHolder {
		WebImageView userImg;
		TextView userName;
		TextView content;
		TextView subContent;
		TextView time;
		View delete;
		View line;
		View replay;
	}

	class CommentAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;

		public CommentAdapter(Context ctx) {
			context = ctx;
			inflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public Thinking getItem(int position) {
			return commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position also serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// This is the adapter position; the ListView counts the header separately, so list
			// position 1 is comment 0.
			final Thinking c = commentList.get(position);
			CommentHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.comment_list_item, null);
				holder = new CommentHolder();
				holder.userImg = (WebImageView) convertView.findViewById(R.id.comment_headimg);
				holder.userName = (TextView) convertView.findViewById(R.id.comment_username);
				holder.content = (TextView) convertView.findViewById(R.id.comment_content);
				holder.subContent = (TextView) convertView.findViewById(R.id.sub_comment_content);
				holder.time = (TextView) convertView.findViewById(R.id.comment_time);
				holder.delete = convertView.findViewById(R.id.comment_delete);
				holder.line = convertView.findViewById(R.id.comment_verticalline);
				holder.replay = convertView.findViewById(R.id.comment_replay);
				convertView.setTag(holder);
			} else {
				holder = (CommentHolder) convertView.getTag();
			}
			holder.userImg.setImageWithURL(context, c.headImg + "_zoom_80.jpg", R.drawable.user_icon);
			// Listeners are set on every bind, because a recycled row still carries the previous
			// row's listeners.
			holder.userImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoUserInfo(c.userId);
				}
			});
			holder.userName.setText(c.userName);
			holder.content.setText(Utils.formatImage(c.content, context));
			if (c.sub != null) {
				holder.subContent.setVisibility(View.VISIBLE);
				// A quoted reply shows the parent author's name in colour through Html.fromHtml,
				// then the parent content with faces appended.
				holder.subContent.setText(Html.fromHtml("<font color='#5485a3' >" + c.sub.userName + ":</font>"));
				holder.subContent.append(Utils.formatImage(c.sub.content, context));
			} else {
				holder.subContent.setVisibility(View.GONE);
			}
			holder.time.setText(c.time);
			// Only one's own comments can be deleted.
			if (c.userId.equals(GlobalVariable.userID)) {
				holder.delete.setVisibility(View.VISIBLE);
				holder.line.setVisibility(View.VISIBLE);
				holder.delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This only sends the request; the row is removed in DeleteCommentHandler
						// after result 1.
						EhuiHttpClient.getInstance().deleteIdea(c.id, GlobalVariable.macLimit, new DeleteCommentHandler(c));
					}
				});
			} else {
				holder.delete.setVisibility(View.GONE);
				holder.line.setVisibility(View.GONE);
			}
			holder.replay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Answering a comment also needs checkUser to pass.
					if (Utils.checkUser(ThinkingDetailActivity.this)) {
						setReplyTarget(c);
					}
				}
			});
			return convertView;
		}
	}
}
