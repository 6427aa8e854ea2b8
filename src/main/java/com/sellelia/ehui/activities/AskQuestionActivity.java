/*
 * Lets a user type a question of up to 140 words for a meeting topic, pick guest speakers to
 * address, post it to the server and then optionally repost it to bound Sina, QQ and Renren
 * accounts. onCreate reads the topic, meeting and meeting-name extras and builds the UI, and
 * showJiabin fills the guest panel from the static speakList. Checkbox listeners keep friendList
 * and friendNameList in step. saveData validates the text and starts a QuestionTask, whose
 * background call returns a result code; on code 1 the task shares the text on a separate thread
 * and closes the screen. The three platform buttons either start a platform's authorization or,
 * once bound, toggle whether it gets the repost.
 */
package com.sellelia.ehui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.beans.AccessTokenKeeper;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.QQCallback;
import com.sellelia.ehui.beans.SpeakerBean;
import com.sellelia.ehui.beans.SystemSetting;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.WebImageView;
import com.sellelia.ehui_education.R;
import com.renren.api.connect.android.exception.RenrenAuthError;
import com.renren.api.connect.android.view.RenrenAuthListener;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 在线提问界面
 * 
 */
public class AskQuestionActivity extends BaseActivity implements
        View.OnClickListener, QQCallback {

    private EditText questionContentEditText = null;
    private TextView meetingNameTextView = null;
    private TextView countTextView = null;
    private Button sinaButton;
    private Button qqZoneButton;
    private Button renrenButton;

    /**
     * Per-platform repost switches, all on by default; the bind methods flip them only when the
     * platform is already bound, and shareThirsdPlante checks them together with the SystemSetting
     * bind flags.
     */
    private boolean isShareContentTOSina = true;
    private boolean isShareContentTOTecent = true;
    private boolean isShareContentTORenren = true;
    private boolean isShareContentToQQZone = true;
    /**
     * Ids and display names of the selected guests, added and removed in pairs so that index i of
     * one list matches index i of the other.
     */
    private ArrayList<String> friendList = new ArrayList<String>();
    private ArrayList<String> friendNameList = new ArrayList<String>();
    private String topicid = "";
    private String meetid = "";
    private String meetName = "";
    /**
     * Current upload task; saveData cancels any previous one before starting another, and
     * onDestroy cancels it.
     */
    private QuestionTask questionTask = null;
    private LinearLayout jiabinLayout = null;
    private boolean isShowJiaBin = true;
    /**
     * Guest speakers for the meeting, read but never assigned here; when null or empty, no guest
     * panel is built and saveData does not require a guest.
     */
    public static ArrayList<SpeakerBean> speakList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.askquestion);
        Intent intent = getIntent();
        topicid = intent.getStringExtra("topicid");
        meetid = intent.getStringExtra("meetid");
        meetName = intent.getStringExtra("meetname");
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Receivers are registered only for a logged-in user; an existing one is unregistered
        // first so that repeated onResume calls do not register the same receiver twice.
        if (!TextUtils.isEmpty(GlobalVariable.userID)) {
            if (receiver != null) {
                unregisterIntentReceivers();
            }
            registerIntentReceivers();
        }
    }

    private void registerIntentReceivers() {
        receiver = new AuthReceiver(this);
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tencent.auth.BROWSER");
        registerReceiver(receiver, intentFilter);
    }

    private void unregisterIntentReceivers() {
        unregisterReceiver(receiver);
        receiver = null;
    }

    private void initUI() {
        ((TextView) findViewById(R.id.top_title_TextView)).setText("提问");
        questionContentEditText = (EditText) findViewById(R.id.idea_EditText);
        meetingNameTextView = (TextView) findViewById(R.id.meeting_Name);
        meetingNameTextView.setText(meetName);
        countTextView = (TextView) findViewById(R.id.control_wordsize);
        TextView clearTextView = (TextView) findViewById(R.id.clear_EditText);
        clearTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                questionContentEditText.setText("");
            }
        });

        sinaButton = (Button) findViewById(R.id.btn_sina);
        sinaButton.setOnClickListener(this);
        qqZoneButton = (Button) findViewById(R.id.btn_qq);
        qqZoneButton.setOnClickListener(this);
        renrenButton = (Button) findViewById(R.id.btn_renren);
        renrenButton.setOnClickListener(this);
        // initData only needs the three platform buttons, so it can run here, before the guest
        // layout is looked up.
        initData();
        jiabinLayout = (LinearLayout) findViewById(R.id.jiabin_layout);
        questionContentEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            // Shows the remaining allowance as 140 minus Utils.getWordCount, so 150 words shows
            // "-10" in red and 140 words shows "0" in black.
            @Override
            public void afterTextChanged(Editable s) {
                int len = Utils.getWordCount(s.toString());
                if (len > 140) {
                    countTextView.setTextColor(Color.RED);
                } else {
                    countTextView.setTextColor(Color.BLACK);
                }
                String str = new StringBuilder(String.valueOf(140 - len))
                        .toString();
                countTextView.setText(str);
            }
        });
        // Must run after jiabinLayout is assigned, because showJiabin adds the guest rows to it.
        showJiabin();
    }

    /**
     * Gives each platform already bound in SystemSetting its bound logo; the matching
     * isShareContent flag starts true, so bound logo means the repost is on.
     */
    private void initData() {
        if (SystemSetting.isBindSina) {
            sinaButton.setBackgroundResource(R.drawable.sina_bindlogo);
        }
        if (SystemSetting.isBindRenren) {
            renrenButton.setBackgroundResource(R.drawable.rr_bindlogo);
        }
        if (SystemSetting.isBindqq) {
            qqZoneButton.setBackgroundResource(R.drawable.qq_bindlogo);
        }
    }

    /**
     * 返回按钮事件
     */
    public void backEvent(View view) {
        finish();
    }

    /**
     * Checks run in order: empty text, then more than 140 words, then a missing guest choice when
     * guests exist; the first failure shows a toast and nothing is sent.
     */
    public void saveData(View view) {
        Utils.hiddenInput(this, view);
        String content = questionContentEditText.getText().toString();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "提问内容不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        if (Utils.getWordCount(content) > 140) {
            Toast.makeText(this, "提问内容不能超过140字", Toast.LENGTH_LONG).show();
            return;
        }

        if (speakList != null && speakList.size() > 0 && friendList.size() == 0) {
            Toast.makeText(this, "请选择提问嘉宾", Toast.LENGTH_LONG).show();
            return;
        }

        // A tap while a request is still running cancels the old task, so only the latest question
        // produces a result toast and share.
        if (questionTask != null) {
            questionTask.cancel(true);
            questionTask = null;
        }
        questionTask = new QuestionTask(content);
        questionTask.execute();

    }

    private class QuestionTask extends AsyncTask<Void, Void, Void> {

        private String content = "";
        /**
         * Stays -1 unless the server's JSON "result" value is read; only 1 counts as success in
         * onPostExecute.
         */
        private int resultCode = -1;

        public QuestionTask(String content) {
            this.content = content;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String url = Utils.getBaseURL();
            url += "askQuestion";
            List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
            nvpList.add(new BasicNameValuePair("topicid", topicid));
            nvpList.add(new BasicNameValuePair("meetid", meetid));
            nvpList.add(new BasicNameValuePair("userid", GlobalVariable.userID));
            String userIDStr = "";
            String content1 = "";
            // Each id is prepended, so ["7","9"] becomes "7," then "9,7,", and cutting the last
            // character gives "9,7". Names are joined the same way, so both strings list guests in
            // the same reversed order.
            if (friendList.size() > 0) {
                for (String userID : friendList) {
                    userIDStr = userID + "," + userIDStr;
                }
                userIDStr = userIDStr.substring(0, userIDStr.length() - 1);
                nvpList.add(new BasicNameValuePair("askuids", userIDStr));

                String nameAllStr = "";
                for (String nameStr : friendNameList) {
                    nameAllStr = nameStr + "," + nameAllStr;
                }
                nameAllStr = nameAllStr.substring(0, nameAllStr.length() - 1);
                // content1 is the text sent to the server, while the content field is overwritten
                // with a version that also names the meeting as a #tag#. onPostExecute later
                // reposts that field.
                content1 = "向" + nameAllStr + "提问：" + content;
                content = "在#" + meetName + "#中向" + nameAllStr + "提问：" + content;
            } else {
                content1 = "提问：" + content;
                content = "在#" + meetName + "#中提问：" + content;
            }
            nvpList.add(new BasicNameValuePair("content", content1));
            // An empty reply and unparseable JSON both leave resultCode at -1, which leads to the
            // busy-network toast.
            String data = Utils.getData(url, nvpList);
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONObject json = new JSONObject(data);
                    resultCode = json.getInt("result");
                } catch (JSONException e) {
                    resultCode = -1;
                    e.printStackTrace();
                }
            } else {
                resultCode = -1;
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissProgress();
            if (1 == resultCode) {
                Toast.makeText(AskQuestionActivity.this, "提问成功", Toast.LENGTH_LONG).show();
                // Sharing runs on a plain thread so the activity can finish right away; the thread
                // reads the content field that doInBackground rewrote.
                new Thread() {
                    @Override
                    public void run() {
                        shareThirsdPlante(content);
                    }
                }.start();
                finish();
            } else {
                Toast.makeText(AskQuestionActivity.this, "网络正忙,请稍后再试", Toast.LENGTH_LONG)
                        .show();
            }
        }

        /**
         * Reposts to each platform that is bound and still switched on. The Renren and Tencent
         * calls are each wrapped in try/catch that ignores errors, so a failure on one does not
         * stop the others.
         */
        private void shareThirsdPlante(String shareContent) {
            int countLen = Utils.getWordCount(shareContent);
            // When Utils.getWordCount reports more than 140, the text is cut to its first 139
            // characters before it is sent to any platform.
            if (countLen > 140) {
                shareContent = shareContent.substring(0, 139);
            }
            if (SystemSetting.isBindRenren && isShareContentTORenren
                    && renren != null) {
                {
                    try {
                        Utils.shareContentRenRen(renren, shareContent, null);

                    } catch (Exception e) {
                    }
                }
            }
            if (SystemSetting.isBindqq && isShareContentToQQZone) {
                {
                    try {
                        Utils.shareContentTencent(shareContent, null);

                    } catch (Exception e) {
                    }
                }

            }
            if (SystemSetting.isBindSina && isShareContentTOSina) {
                // The Sina client is built from accessToken only if AuthDialogListener has not
                // already created one; the request listener ignores every outcome.
                if (api == null) {
                    api = new StatusesAPI(accessToken);
                }
                api.update(shareContent, "", "", new RequestListener() {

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
    }

    @Override
    public void callbackMehthod() {
        qqZoneButton.setBackgroundResource(R.drawable.qq_bindlogo);
    }

    @Override
    public void onClick(View v) {
        int tag = v.getId();
        switch (tag) {
        case R.id.btn_sina:
            binSina();
            break;
        case R.id.btn_qq:
            bindQQzone();
            break;
        case R.id.btn_renren:
            bindRenRen();
            break;
        default:
            break;
        }
    }

    /**
     * 绑定QQ微薄
     */
    private void bindQQzone() {
        // When QQ is bound, each tap toggles the repost flag and swaps between the bound logo (on)
        // and the plain background (off); when not bound, the tap starts QQ authorization.
        if (SystemSetting.isBindqq) {
            if (isShareContentToQQZone) {
                qqZoneButton.setBackgroundResource(R.drawable.thinking_btn_qq_bg);
                isShareContentToQQZone = false;
            } else {
                qqZoneButton.setBackgroundResource(R.drawable.qq_bindlogo);
                isShareContentToQQZone = true;
            }
        } else {
            auth("YOUR_QQ_APP_ID", "_self");
        }
    }

    /**
     * 绑定人人
     */
    private void bindRenRen() {
        // Same toggle as QQ for a bound Renren account; otherwise Renren binding is started with
        // the listener below.
        if (SystemSetting.isBindRenren) {

            if (isShareContentTORenren) {
                renrenButton.setBackgroundResource(R.drawable.thinking_btn_renren_bg);
                isShareContentTORenren = false;
            } else {
                renrenButton.setBackgroundResource(R.drawable.rr_bindlogo);
                isShareContentTORenren = true;
            }

        } else {
            Utils.bindRenRen(this, renren, listener);
        }
    }

    /**
     * On success only the button logo changes here. An auth error toast is posted to the UI
     * thread, and both cancel callbacks do nothing.
     */
    private final RenrenAuthListener listener = new RenrenAuthListener() {
        @Override
        public void onComplete(Bundle values) {
            renrenButton.setBackgroundResource(R.drawable.rr_bindlogo);
        }

        @Override
        public void onRenrenAuthError(RenrenAuthError renrenAuthError) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    Toast.makeText(AskQuestionActivity.this, "验证失败", Toast.LENGTH_SHORT).show();
                }
            });

        }

        @Override
        public void onCancelLogin() {
        }

        @Override
        public void onCancelAuth(Bundle values) {
        }
    };

    /**
     * 绑定新浪微薄
     */
    private void binSina() {
        // A bound Sina account toggles the repost flag; an unbound one starts SSO login, whose
        // result arrives in AuthDialogListener.
        if (SystemSetting.isBindSina) {
            if (isShareContentTOSina) {
                sinaButton.setBackgroundResource(R.drawable.thinking_btn_sina_bg);
                isShareContentTOSina = false;
            } else {
                isShareContentTOSina = true;
                sinaButton.setBackgroundResource(R.drawable.sina_bindlogo);
            }
        } else {
            Utils.bindSinaSSO(mSsoHandler, new AuthDialogListener());
        }
    }

    /**
     * 授权登录
     * 
     */
    private class AuthDialogListener implements WeiboAuthListener {

        @Override
        public void onCancel() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AskQuestionActivity.this, "取消授权", Toast.LENGTH_LONG).show();
                }
            });
        }

        @Override
        public void onComplete(Bundle values) {
            // Builds a token from the returned uid, token and expiry. Only a valid session marks
            // Sina as bound, stores the token and uid and creates the posting client. An invalid
            // one changes nothing and shows no message.
            sina_uid = values.getString("uid");

            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            accessToken = new Oauth2AccessToken(token, expires_in);
            if (accessToken.isSessionValid()) {
                SystemSetting.isBindSina = true;
                AccessTokenKeeper.keepAccessToken(AskQuestionActivity.this,
                        accessToken);
                Utils.writeData(AskQuestionActivity.this, "SINAUID", sina_uid);
                Utils.countBindOpenPlate(sina_uid, "weibo");
                api = new StatusesAPI(accessToken);
                // The logo change is posted with runOnUiThread because this callback is not
                // assumed to run on the UI thread, as in the other callbacks here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sinaButton.setBackgroundResource(R.drawable.sina_bindlogo);
                    }
                });

            }
        }

        @Override
        public void onError(WeiboDialogError arg0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AskQuestionActivity.this, "授权失败", Toast.LENGTH_LONG).show();
                }
            });

        }

        @Override
        public void onWeiboException(WeiboException arg0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AskQuestionActivity.this, "授权异常", Toast.LENGTH_LONG).show();
                }
            });

        }

    }

    /**
     * Shows or hides the guest panel on each tap, starting from shown.
     */
    public void andWhoEvent(View view) {
        if (isShowJiaBin) {
            jiabinLayout.setVisibility(View.GONE);
            isShowJiaBin = false;
        } else {
            jiabinLayout.setVisibility(View.VISIBLE);
            isShowJiaBin = true;
        }
    }

    /**
     * 显示嘉宾
     */
    private void showJiabin() {
        // A null or empty speakList leaves the panel as laid out and friendList empty, so a
        // question goes to no particular guest.
        if (speakList != null) {
            int len = speakList.size();
            if (len == 0) {
                return;
            }
            jiabinLayout.removeAllViews();
            if (len > 0) {
                jiabinLayout.setVisibility(View.VISIBLE);
                LayoutInflater mInflater;
                mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                for (int i = 0; i < len; i++) {
                    View tagView = mInflater.inflate(
                            R.layout.aganda_jiabing_item, null);
                    WebImageView userIcon = (WebImageView) tagView
                            .findViewById(R.id.jiabin_head);
                    TextView userNameTextView = (TextView) tagView
                            .findViewById(R.id.jiabin_name);
                    TextView userPostionTextView = (TextView) tagView
                            .findViewById(R.id.jiabin_position);
                    TextView userCorporation = (TextView) tagView
                            .findViewById(R.id.jiabin_corporation);
                    CheckBox checkBox = (CheckBox) tagView
                            .findViewById(R.id.isSelect_CheckBox);
                    checkBox.setVisibility(View.VISIBLE);
                    // With a single guest, its checkbox is ticked and its id and name are added to
                    // the selection at once, so saveData's guest check passes without a tap. This
                    // happens only for i == 0, because len is 1.
                    if (len == 1) {
                        checkBox.setChecked(true);
                        friendList.add(String.valueOf(speakList.get(0).getId()));
                        friendNameList.add(speakList.get(0).getUsername());
                    }
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    llp.setMargins(0, 0, 0, 10);
                    SpeakerBean speakBean = speakList.get(i);
                    userIcon.setImageWithURL(this, speakBean.getHeadimage(),
                            R.drawable.user_icon);
                    userNameTextView.setText(speakBean.getUsername());
                    userPostionTextView.setText(speakBean.getPosition());
                    userCorporation.setText(speakBean.getCompanyname());
                    jiabinLayout.addView(tagView, llp);
                    // The listener is attached after setChecked so that the preselection above
                    // does not fire it. The contains check in the listener would also stop a
                    // duplicate id.
                    checkBox.setOnCheckedChangeListener(new CheckBoxListener(i));
                }
            }
        }
    }

    /**
     * Keeps friendList and friendNameList in step with one guest's checkbox, looking up that guest
     * by its index in speakList.
     */
    private class CheckBoxListener implements CompoundButton.OnCheckedChangeListener {
        private int position = 0;

        public CheckBoxListener(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            int userid = speakList.get(position).getId();
            String name = speakList.get(position).getUsername();
            if (isChecked) {
                // Adding is skipped when the id is already present, so repeated checks cannot list
                // a guest twice. Removal takes out the first matching id and the first matching
                // name.
                if (!friendList.contains(String.valueOf(userid))) {
                    friendList.add(String.valueOf(userid));
                    friendNameList.add(name);
                }
            } else {
                friendList.remove(String.valueOf(userid));
                friendNameList.remove(name);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered, the lists are emptied and the task is cancelled so that no
        // broadcast or pending result reaches a destroyed activity.
        if (receiver != null) {
            unregisterIntentReceivers();
        }
        if (friendList != null) {
            friendList.clear();
            friendList = null;
        }
        if (questionTask != null) {
            questionTask.cancel(true);
            questionTask = null;
        }
        if (friendNameList != null) {
            friendNameList.clear();
            friendNameList = null;
        }
    }
}
