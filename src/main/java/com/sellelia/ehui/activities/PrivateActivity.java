/*
 * Lets the user write a private message and send it. The sender and recipient ids come from the
 * "userid" and "feedid" extras. The OK button sends the trimmed text through EhuiHttpClient and
 * closes the screen at once, and PublishHandler later reports the server's answer as a toast. A
 * clear button empties the text box, and a text watcher shows how many of 300 characters remain.
 */
package com.sellelia.ehui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

public class PrivateActivity extends Activity {
    private Button back, ok;
    private EditText contentEditText;
    private TextView idea_wordCount_Control;
    private TextView idea_Clear;
    /**
     * Sender id from the "userid" extra, read only when OK is tapped.
     */
    private String userID = null;
    /**
     * Recipient id, taken from the "feedid" extra.
     */
    private String friendID = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reply_activity);
        initViews();
        setListeners();
        // The extras are read after the listeners are set. This order works because the listeners
        // only use them on a later tap.
        Intent i = getIntent();
        friendID = i.getStringExtra("feedid");
        userID = i.getStringExtra("userid");

    }

    private void initViews() {
        ((TextView) findViewById(R.id.title_TextView)).setText("私 信");
        back = (Button) findViewById(R.id.reply_back);
        ok = (Button) findViewById(R.id.reply_ok);
        contentEditText = (EditText) findViewById(R.id.content_EditText);
        idea_wordCount_Control = (TextView) findViewById(R.id.control_wordsize);
        idea_Clear = (TextView) findViewById(R.id.clear_EditText);
    }

    private void setListeners() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // 提交
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String replyContent = contentEditText.getText().toString().trim();
                // The text is trimmed first, so input of only spaces counts as empty and nothing
                // is sent.
                if (replyContent == null || replyContent.length() < 1) {
                    Toast.makeText(PrivateActivity.this, "内容不能为空...", Toast.LENGTH_SHORT).show();
                } else {
                    // The request starts with its handler, then finish() closes the screen without
                    // waiting. The result toast comes later from PublishHandler.
                    EhuiHttpClient.getInstance().sendPrivateMessage(userID, friendID, replyContent, GlobalVariable.macLimit, new PublishHandler());
                    finish();
                }
            }
        });
        // 清空编辑框
        idea_Clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentEditText.setText("");
            }
        });
        // 监听输入
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int len = s.toString().trim().length();
                // The remaining count is 300 minus the trimmed length. For example, "  hello "
                // trims to 5 characters and leaves 295.
                String str = (300 - len) + "";
                idea_wordCount_Control.setText(str);
            }
        });
    }

    private class PublishHandler extends JsonHttpResponseHandler {

        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
        }

        /**
         * Only a JSON reply whose result is 1 counts as published. Another result, or a missing
         * "result" key, gives the failure toast.
         */
        @Override
        public void onSuccess(JSONObject response) {
            try {
                int resultCode = response.getInt("result");
                if (1 == resultCode) {
                    Toast.makeText(PrivateActivity.this, "发布成功!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PrivateActivity.this, "发布失败,请稍后再试!", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(PrivateActivity.this, "发布失败,请稍后再试!", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable paramThrowable) {
            Toast.makeText(PrivateActivity.this, "发布失败,请稍后再试!", Toast.LENGTH_SHORT).show();
        }

    }
}
