/*
 * Lets the user edit the text passed in the "shareContent" extra and post it to Tencent Weibo.
 * onCreate fills the editor and wires a clear button and a live counter of the characters left.
 * saveData checks the text and starts a ShareTask, which shows a progress dialog, posts in the
 * background and finishes the screen on success. The one task started last is kept in shareTask,
 * so a new send or onDestroy can cancel it.
 */
package com.ellatro.tencent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.beans.SystemSetting;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui_education.R;

/**
 * 分享到腾讯微博：编辑 "shareContent" 传入的文字后发送
 */
public class TencentShareAcitivity extends Activity {

	private EditText content_EditText;
	private TextView idea_wordCount_Control;
	private TextView idea_Clear;
	/**
	 * Starts as the extra, or "" when the extra is absent, and is overwritten with the editor text
	 * on each send.
	 */
	private String mContent = "";
	/**
	 * The last task started; it is not cleared when it ends, so cancel may later be called on a
	 * finished task, which AsyncTask ignores.
	 */
	private ShareTask shareTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tencent_share_interface);

		Intent in = getIntent();
		mContent = in.getStringExtra("shareContent");
		// A missing extra gives null; replacing it with "" keeps setText and getWordCount from
		// being handed null.
		if (mContent == null) {
			mContent = "";
		}

		TextView title = (TextView) findViewById(R.id.top_title_TextView);
		title.setText("腾讯微博分享");

		content_EditText = (EditText) findViewById(R.id.content_EditText);
		content_EditText.setText(mContent);

		idea_wordCount_Control = (TextView) findViewById(R.id.control_wordsize);
		idea_Clear = (TextView) findViewById(R.id.clear_EditText);

		// The counter shows what is left of 140 and goes negative when over.
		int contentCount = Utils.getWordCount(mContent);
		// Only the text is set here, so the counter keeps the layout's colour until the first edit
		// recolours it; a 150-character share starts out showing "-10".
		idea_wordCount_Control.setText((140 - contentCount) + "");

		idea_Clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing goes through the TextWatcher, so the counter resets to 140 in black.
				content_EditText.setText("");
			}
		});
		content_EditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, including setText from the clear button: 145 characters
				// show "-5" in red, and exactly 140 shows "0" in black.
				int len = Utils.getWordCount(s.toString());
				if (len > 140) {
					idea_wordCount_Control.setTextColor(Color.RED);
				} else {
					idea_wordCount_Control.setTextColor(Color.BLACK);
				}
				idea_wordCount_Control.setText((140 - len) + "");
			}
		});
	}

	/**
	 * 发送
	 */
	public void saveData(View view) {
		// Reads the editor, not the extra, so the user's edits are what gets sent.
		mContent = content_EditText.getText().toString();
		if (TextUtils.isEmpty(mContent)) {
			Toast.makeText(this, "分享内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// AuthReceiver sets isBindqq to true when a QQ token arrives and back to false when the
		// openid lookup fails.
		if (!SystemSetting.isBindqq) {
			Toast.makeText(this, "请先绑定QQ", Toast.LENGTH_LONG).show();
			return;
		}
		// This is the same limit the counter uses, but the counter only warns while this check
		// blocks the send.
		if (Utils.getWordCount(mContent) > 140) {
			Toast.makeText(this, "分享的文本不能超过140个字符", Toast.LENGTH_LONG).show();
			return;
		}
		// A task still running is cancelled so that only the newest send can toast or finish the
		// screen; a cancelled task gets onCancelled, which closes its dialog, instead of
		// onPostExecute.
		if (shareTask != null) {
			shareTask.cancel(true);
		}
		shareTask = new ShareTask(mContent);
		shareTask.execute();
	}

	public void backEvent(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling keeps onPostExecute from toasting or calling finish after the screen is gone;
		// onCancelled still closes the dialog.
		if (shareTask != null) {
			shareTask.cancel(true);
		}
	}

	/**
	 * Holds its own copy of the text, so edits made while the post is running do not change what
	 * is sent.
	 */
	private class ShareTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog save_pDialog;
		private String content;
		private String rlt;

		public ShareTask(String content) {
			this.content = content;
		}

		@Override
		protected void onPreExecute() {
			save_pDialog = new ProgressDialog(TencentShareAcitivity.this);
			save_pDialog.setMessage("正在发送...");
			save_pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Any exception is treated like an empty reply and ends in the failure toast.
				rlt = Utils.shareContentTencent(content, null);
			} catch (Exception e) {
				rlt = null;
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			// Runs in place of onPostExecute once the task is cancelled, so this is where the
			// dialog is closed in that case.
			save_pDialog.dismiss();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			save_pDialog.dismiss();
			// Any non-empty reply counts as sent.
			if (!TextUtils.isEmpty(rlt)) {
				Toast.makeText(TencentShareAcitivity.this, "分享成功", Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(TencentShareAcitivity.this, "分享失败", Toast.LENGTH_LONG).show();
			}
		}
	}
}
