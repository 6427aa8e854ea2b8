/*
 * Shows the picture-and-text record of one live topic in a WebView. onCreate takes the topic id
 * from the "meetid" extra, sets up the WebView and starts LoadContentTask. The task posts the id
 * to findTopicRecordByTid and hands the returned HTML to the WebView. A failure or empty content
 * shows a toast and closes the screen, and onDestroy cancels a load that is still running.
 */
package com.sellelia.ehui.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui_education.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图文直播页面
 */

public class PictureTextActivity extends BaseActivity {

    /**
     * Holds the topic id that PictureDocLiveActivity puts under the "meetid" key. It is sent as
     * the topicid parameter.
     */
    private String meetid;//主题id

    private WebView mWebView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        meetid = intent.getStringExtra("meetid");
        setContentView(R.layout.medium_report_activity);
        initUI();

        if(loadContentTask != null){
            loadContentTask.cancel(true);
            loadContentTask = null ;

        }
        loadContentTask = new LoadContentTask();
        loadContentTask.execute();
    }

    private void initUI() {
        TextView titleTextView = (TextView)findViewById(R.id.pub_topbar_title);
        mWebView = (WebView)findViewById(R.id.dianbo_webView);

        mWebView.getSettings().setBuiltInZoomControls(true);
        // The loaded HTML may run JavaScript, and its scripts may open windows on their own.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Honors the page's viewport setting so that the built-in zoom controls can scale a wide
        // page.
        mWebView.getSettings().setUseWideViewPort(true);
        // Network images in the loaded HTML are fetched.
        mWebView.getSettings().setBlockNetworkImage(false);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        titleTextView.setText("图文直播");

    }

    private LoadContentTask loadContentTask = null ;
    private class LoadContentTask extends AsyncTask<Void, Void, Void>{
        /**
         * Holds the server's result value. Any value other than 1, or the -1 set after an empty
         * reply or a JSON error, makes onPostExecute close the screen.
         */
        private int resultCode = -1;
        private String content = "";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String url = Utils.getBaseURL() + "findTopicRecordByTid";
            List<NameValuePair> params2 = new ArrayList<NameValuePair>();
            params2.add(new BasicNameValuePair("topicid",meetid));
            String responseResult = Utils.getData(url, params2);//获取服务器端返回的数据

            if(!TextUtils.isEmpty(responseResult)){
                try {
                    JSONObject contentJSON = new JSONObject(responseResult) ;
                    resultCode = contentJSON.getInt("result");
                    if(1 == resultCode){
                        // A reply with result 1 but no "content" key throws here and is handled as
                        // a failure.
                        content =    contentJSON.getString("content");
                    }
                } catch (JSONException e) {
                    resultCode = -1;
                    e.printStackTrace();
                }
            }else{
                resultCode = -1;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissProgress();
            // A result of 1 with empty content is treated like an error: a toast is shown, then
            // finish() is called.
            if(1  == resultCode){
                if(!TextUtils.isEmpty(content)){
                    // No base URL is given, and the content is passed as UTF-8 HTML.
                    mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                }else{
                    Toast.makeText(PictureTextActivity.this,"图文直播内容为空",Toast.LENGTH_LONG).show();
                    finish() ;
                }
            }else{
                Toast.makeText(PictureTextActivity.this, "网络正忙,请稍候再试",Toast.LENGTH_LONG).show();
                finish() ;
            }
        }
    }

    public void backEvent(View view) {
        finish() ;
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onPostExecute from running, so a late reply never touches a destroyed
        // screen.
        if(loadContentTask != null){
            loadContentTask.cancel(true);
            loadContentTask = null ;
        }
        super.onDestroy();
    }

}
