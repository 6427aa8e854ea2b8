/*
 * Lets the user edit and post a Weibo status, optionally with an image, after checking length and
 * account binding. onCreate fills the editor from the intent extras and keeps a
 * remaining-character counter in step with edits. saveData validates the text, adjusts it by type,
 * then posts either directly through the status API or through ShareTask, which first fetches an
 * http image into a temp file. Each result reaches Listener, which moves to the UI thread and
 * hides progress; on success it deletes the image file and closes the screen. andWhoEvent and
 * onActivityResult add chosen friends as @-mentions, and onDestroy removes the image file if it
 * still exists.
 */
package com.ellatro.sina;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.sellelia.ehui.activities.BaseActivity;
import com.sellelia.ehui.activities.EhuiApplication;
import com.sellelia.ehui.activities.WeiBoFriendListAcitvity;
import com.sellelia.ehui.beans.Constant;
import com.sellelia.ehui.beans.SystemSetting;
import com.sellelia.ehui.beans.WeiboBean;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui_education.R;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class SinaShareActivity extends BaseActivity {

    /**
     * Intent extra key holding the initial status text placed in the editor.
     */
    public static final String EXTRA_WEIBO_CONTENT = "com.weibo.android.content";
    private EditText content_EditText;
    private TextView idea_wordCount_Control;
    private TextView idea_Clear;
    /**
     * Editor text captured when the friend picker opens; chosen mentions are appended to this
     * copy, not to the live text.
     */
    private String editTextContent = "";
    private String mContent = "";

    /**
     * The pending image share, if any; it is cancelled before a new share starts and when the
     * screen is destroyed.
     */
    private ShareTask shareTask = null;
    /**
     * Selects extra text handling in saveData: 1 may append a suffix, 2 trims long text, and any
     * other value leaves the text unchanged.
     */
    private int type = 0;
    private String huodongURL = "";

    /**
     * Image to attach: a local path or an http URL; once ShareTask has run it names the temp file
     * instead.
     */
    private String fileStr = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sina_share_interface);

        Intent in = getIntent();
        mContent = in.getStringExtra(EXTRA_WEIBO_CONTENT);
        type = in.getIntExtra("type", 0);
        huodongURL = in.getStringExtra("huodongURL");

        fileStr = in.getStringExtra("file");

        TextView title = (TextView) findViewById(R.id.top_title_TextView);
        title.setText("微博分享");

        content_EditText = (EditText) findViewById(R.id.content_EditText);

        // Any non-empty huodongURL extra is replaced by the fixed link below, and that link is
        // appended to the text.
        if (!TextUtils.isEmpty(huodongURL)) {
            huodongURL = "http://ehui.example/";
            mContent += huodongURL;
        }
        content_EditText.setText(mContent);

        idea_wordCount_Control = (TextView) findViewById(R.id.control_wordsize);
        idea_Clear = (TextView) findViewById(R.id.clear_EditText);

        // The counter shows 140 minus the word count, so 150 words shows -10.
        int contentCount = Utils.getWordCount(mContent);
        String countText = (140 - contentCount) + "";
        idea_wordCount_Control.setText(countText);

        idea_Clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // Recounted on every edit; above 140 the number turns red, and it may go negative.
                int len = Utils.getWordCount(s.toString());
                if (len > 140) {
                    idea_wordCount_Control.setTextColor(Color.RED);
                } else {
                    idea_wordCount_Control.setTextColor(Color.BLACK);
                }
                String countText = (140 - len) + "";
                idea_wordCount_Control.setText(countText);
            }
        });
    }

    public void saveData(View view) {

        // Order matters: empty check, binding check, cancel old task, type edits, then the final
        // length check on the edited text.
        mContent = content_EditText.getText().toString();
        if (TextUtils.isEmpty(mContent)) {
            Toast.makeText(this, "分享内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!SystemSetting.isBindSina) {
            Toast.makeText(this, "请先绑定微博", Toast.LENGTH_LONG).show();
            return;
        }
        // A cancelled AsyncTask skips onPostExecute, so the earlier task never posts a second
        // status.
        if (shareTask != null) {
            shareTask.cancel(true);
        }

        switch (type) {
        case 1:
            if (TextUtils.isEmpty(huodongURL)) {
                // The suffix is added only when no activity link was appended, and it can push the
                // text over the 140 limit checked below.
                mContent += getString(R.string.share_after);
            } else {
                mContent = mContent;
            }
            break;
        case 2: {
            // Long text is cut to its first 125 characters plus "...", e.g. a 131-word text
            // becomes 128 characters.
            if (Utils.getWordCount(mContent) > 130) {
                mContent = mContent.substring(0, 125).concat("...");
            }

            mContent = mContent;
        }
            break;
        default:
            break;
        }

        // Checked after the type edits, so text that was within 140 in the editor can still be
        // rejected here.
        if (Utils.getWordCount(mContent) > 140) {
            Toast.makeText(this, "分享的文本不能超过140个字符", Toast.LENGTH_LONG).show();
            return;
        }
        if (!TextUtils.isEmpty(mContent)) {

            // The status API client is built from the access token on the first share and reused
            // afterwards.
            if (api == null) {
                api = new StatusesAPI(accessToken);
            }
            // Without an image the status is sent straight away, with the current latitude and
            // longitude passed as strings.
            if (TextUtils.isEmpty(fileStr)) {
                showProgress();
                api.update(mContent, EhuiApplication.currentLat + "", EhuiApplication.currentLon
                        + "", new Listener());
            } else {
                // With an image, the file work happens in ShareTask off the UI thread before the
                // upload.
                shareTask = new ShareTask();
                shareTask.execute();
            }
        } else {
            Toast.makeText(this, "分享内容不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    public void backEvent(View view) {
        finish();
    }

    /**
     * Handles the result of each post; each callback moves to the UI thread before it touches
     * views or finishes the activity.
     */
    private class Listener implements RequestListener {

        @Override
        public void onComplete(String response) {
            SinaShareActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    Toast.makeText(SinaShareActivity.this, "分享成功", Toast.LENGTH_LONG).show();
                    // The image, or the temp file that replaced it, is deleted only after a
                    // successful post.
                    if (!TextUtils.isEmpty(fileStr)) {
                        File imgFile = new File(fileStr);
                        if (imgFile.exists()) {
                            imgFile.delete();
                        }
                    }
                    finish();
                }
            });
        }

        @Override
        public void onError(com.weibo.sdk.android.WeiboException e) {
            SinaShareActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    Toast.makeText(SinaShareActivity.this, "分享失败", Toast.LENGTH_LONG).show();
                }
            });
        }

        @Override
        public void onIOException(IOException e) {
            SinaShareActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    Toast.makeText(SinaShareActivity.this, "分享失败", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * 选择要@的微博好友
     * 
     * @param view
     */
    public void andWhoEvent(View view) {
        editTextContent = content_EditText.getText().toString();
        Intent intent = new Intent();
        intent.setClass(this, WeiBoFriendListAcitvity.class);
        startActivityForResult(intent, WeiBoFriendListAcitvity.RETURN_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The friend list must finish with result code RETURN_CODE, also used as the request code.
        if (requestCode == resultCode && requestCode == WeiBoFriendListAcitvity.RETURN_CODE) {
            ArrayList<WeiboBean> tempList = data.getParcelableArrayListExtra("weibolist");
            String atStr = "";
            if (tempList != null && tempList.size() > 0) {
                int len = tempList.size();
                for (int i = 0; i < len; i++) {
                    WeiboBean bean = tempList.get(i);
                    // Each name is put in front of the earlier ones, so picking A then B gives "
                    // @B @A".
                    atStr = " @" + bean.getName() + atStr;
                }
            }
            if (!TextUtils.isEmpty(atStr)) {
                editTextContent += atStr;
                content_EditText.setText(editTextContent);
            }
        }
    }

    /**
     * Downloads the image at the given URL and saves it as a JPEG temp file, the path ShareTask
     * then uploads. Any I/O or URL error is printed and swallowed, so no file is written and the
     * share goes out as text only.
     */
    private void storeImage(String pic) {

        try {
            URL picUrl = new URL(pic);
            URLConnection conn = picUrl.openConnection();
            // Connecting gives up after 3000 ms and raises an IOException, which the catch below
            // handles.
            conn.setConnectTimeout(3000);
            conn.connect();
            InputStream in = conn.getInputStream();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // If the stream cannot be decoded into a bitmap, nothing is written.
                if (bitmap != null) {
                    File dirFile = new File(Constant.EHUI_DIR);
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }
                    File file = new File(Constant.EHUI_ADV_PIC + "temp");
                    file.createNewFile();

                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        // The bitmap is re-encoded at JPEG quality 100, whatever format it was
                        // downloaded in.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                }
            } finally {
                in.close();
            }

        } catch (MalformedURLException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending upload from posting after the screen is gone.
        if (shareTask != null) {
            shareTask.cancel(true);
        }
        // Removes the image file if no successful post has already deleted it.
        if (!TextUtils.isEmpty(fileStr)) {
            File imgFile = new File(fileStr);
            if (imgFile.exists()) {
                imgFile.delete();
            }
        }
    }

    /**
     * Shows progress, fetches a remote image in the background, then on the UI thread uploads the
     * file or falls back to a text-only update.
     */
    private class ShareTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            showProgress();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Only http paths are downloaded; in every case fileStr is then set to the temp path.
            if (fileStr.startsWith("http")) {
                storeImage(fileStr);
            }
            fileStr = Constant.EHUI_ADV_PIC + "temp";
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A second trim: above 140 words the text becomes its first 135 characters plus "...".
            if (Utils.getWordCount(mContent) > 140) {
                mContent = mContent.substring(0, 135).concat("...");
            }
            // If the temp file is missing, for example because the download failed, the status is
            // posted without an image and with empty coordinates.
            File tempFile = new File(fileStr);
            if (tempFile.exists()) {
                api.upload(mContent, fileStr, "", "", new Listener());
            } else {
                api.update(mContent, "", "", new Listener());
            }
        }
    }

}
