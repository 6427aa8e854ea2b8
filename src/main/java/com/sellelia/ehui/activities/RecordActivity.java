/*
 * Loads the record for one topic and shows it as HTML in a WebView. onCreate reads the topic id
 * from the "topicid" extra. Each onResume cancels any earlier LoadContentTask and starts a new one
 * unless a load has already succeeded. The task posts the id to findTopicRecordByTid on a
 * background thread and parses the JSON reply. On the main thread it renders the returned content
 * or shows a toast.
 */
package com.sellelia.ehui.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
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
 * 实录
 */
public class RecordActivity extends BaseActivity {
    private WebView recordWebView;
    /**
     * Set only when a reply carries result 1, even if its content is empty, and after that
     * onResume never reloads.
     */
    private boolean isSuccess = false;
    private String topicId="";

    private LoadContentTask loadContentTask=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_interface);
        topicId = getIntent().getStringExtra("topicid");
        recordWebView = (WebView) findViewById(R.id.recordWebView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // At most one task is tracked, so a task left from an earlier resume is cancelled before a
        // new one may start.
        if(loadContentTask!=null){
            loadContentTask.cancel(true);
            loadContentTask=null;
        }
        if(!isSuccess){
            loadContentTask=new LoadContentTask();
            loadContentTask.execute();
        }
    }

    public void backEvent(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // cancel(true) means AsyncTask skips onPostExecute for this task, so it never touches the
        // WebView or progress dialog after the activity is gone.
        super.onDestroy();
        if(loadContentTask!=null){
            loadContentTask.cancel(true);
            loadContentTask=null;
        }
    }

    private class LoadContentTask extends AsyncTask<Void,Void,Void>{
        /**
         * Stays -1 for an empty reply or a JSON error; onPostExecute treats any value other than 1
         * as failure.
         */
        private int resultCode = -1;
        private String content="";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String baseURL=Utils.getBaseURL()+ "findTopicRecordByTid";
            List<NameValuePair> requestParams=new ArrayList<>();
            requestParams.add(new BasicNameValuePair("topicid", topicId));
            String jsonData= Utils.getData(baseURL, requestParams);
            if(!TextUtils.isEmpty(jsonData)){
                try {
                    JSONObject jsonObject=new JSONObject(jsonData);
                    resultCode=jsonObject.getInt("result");
                    // content is read only for result 1; if the "content" key is missing,
                    // getString throws and the catch turns the code back to -1.
                    if (1==resultCode){
                        content =jsonObject.getString("content");
                    }
                } catch (JSONException e) {
                    resultCode=-1;
                    e.printStackTrace();
                }
            }else{
                resultCode=-1;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dismissProgress();
            if (1==resultCode){
                isSuccess=true;
                if(!TextUtils.isEmpty(content)){
                    // A null base URL with "text/html" and "utf-8" renders the string itself as
                    // the page.
                    recordWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                }else{
                    Toast.makeText(RecordActivity.this,"实录内容为空",Toast.LENGTH_LONG).show();
                }
            }else{
                Toast.makeText(RecordActivity.this,"网络正忙,请稍候再试",Toast.LENGTH_LONG).show();
            }
        }
    }

}
