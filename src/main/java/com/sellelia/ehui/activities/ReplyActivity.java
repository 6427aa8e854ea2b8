/*
 * Lets the user write a reply and send it. onCreate reads the meeting, feed, parent and
 * followed-user ids from the intent. The OK button trims the text and rejects empty input. It then
 * passes the ids, the text, GlobalVariable.userID and GlobalVariable.macLimit to
 * EhuiHttpClient.publishIdea with a PublishHandler. A text watcher shows 300 minus the trimmed
 * length.
 */
package com.sellelia.ehui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.utils.EhuiHttpClient;
import com.sellelia.ehui_education.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见回复界面
 *
 */
public class ReplyActivity extends Activity{
	
	private EditText contentEditText;
	private Button back,ok;
	
	private TextView idea_wordCount_Control;
	private TextView idea_Clear;
	
	/**
	 * Filled from intent extras in onCreate; an absent extra stays null and goes to publishIdea as
	 * null.
	 */
	private String followUserId = null;
	private String parentId = null;
	private String meetId = null;
	private String feedId = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply_activity);
		initViews();
		setListeners();
		
		// The extras are read after the listeners are attached; this works because the ids are
		// only used when OK is clicked.
		Intent i = getIntent();
		meetId = i.getStringExtra("meetid");
		feedId = i.getStringExtra("feedid");
		parentId = i.getStringExtra("parentid");
		followUserId = i.getStringExtra("followuserid");
	}
	
	private void initViews(){
		back = (Button) findViewById(R.id.reply_back);
		ok = (Button) findViewById(R.id.reply_ok);
		
		contentEditText = (EditText) findViewById(R.id.content_EditText);
		idea_wordCount_Control = (TextView)findViewById(R.id.control_wordsize);
		idea_Clear = (TextView)findViewById(R.id.clear_EditText);
	}
	
	private void setListeners(){
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReplyActivity.this.finish();
			}
		});
		
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String replyContent = contentEditText.getText().toString().trim();
				// toString never returns null, so the length check does the work: text of only
				// spaces trims to length 0 and is rejected.
				if(replyContent == null || replyContent.length() < 1){
					Toast.makeText(ReplyActivity.this, "内容不能为空...", Toast.LENGTH_SHORT).show();
				}else{
					EhuiHttpClient.getInstance().publishIdea(GlobalVariable.userID, followUserId, meetId, feedId, parentId, replyContent, GlobalVariable.macLimit, new PublishHandler());
					// The activity closes without waiting for the reply, so PublishHandler's
					// toasts appear after the screen is gone.
					ReplyActivity.this.finish();
				}
			}
		});
		
		idea_Clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				contentEditText.setText("");
				
			}
		});
		
		contentEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Trailing and leading spaces are not counted: 20 typed characters with 2 trailing
				// spaces give 18 and show 282. Past 300 characters the count goes negative, since
				// this watcher does not cap input.
				int len = s.toString().trim().length();
				String str = String.valueOf(300-len);
				idea_wordCount_Control.setText(str);
			}
		});
		
	}
	
	private class  PublishHandler extends JsonHttpResponseHandler{
		
		@Override
		public void onStart() {
		}
		
		@Override
		public void onFinish() {
		}
		
		@Override
		public void onSuccess(JSONObject response) {
			try {
				Log.e("回复:", response.toString());
				// A missing or non-numeric "result" throws JSONException and ends in the same
				// failure toast as a result other than 1.
				int resultCode = response.getInt("result");
				if(1 == resultCode){
					Toast.makeText(ReplyActivity.this, "发布成功!", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(ReplyActivity.this, "发布失败,请稍后再试!", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(ReplyActivity.this, "发布失败,请稍后再试!", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFailure(Throwable paramThrowable) {
			// Called for transport or parse failures, and gives the same message as a rejected
			// reply.
			Toast.makeText(ReplyActivity.this, "发布失败,请稍后再试!", Toast.LENGTH_SHORT).show();
		}
	}

}
