/*
 * Lists the media reports for one meeting and opens the one tapped. onCreate reads the meeting id
 * from the intent, and initViews starts LoadDataTask. The task requests findReportList on a
 * background thread and turns each report into a Thinking bean. On the main thread it appends
 * those beans to the list the adapter shows. Tapping a row passes that row's URL to
 * MediumReportActivity as "mediaReporturl".
 */
package com.sellelia.ehui.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.beans.Thinking;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui_education.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 媒体报道
 */
public class ReportListActivity extends BaseActivity {
    private ListView picanddoc_ListView;
    private TextView pub_topbar_title;

    private ListViewAdapter adapter=null;
    private LayoutInflater mInflater=null;
    /**
     * The same list object is given to ListViewAdapter, so rows added here appear after
     * notifyDataSetChanged.
     */
    private ArrayList<Thinking> list=new ArrayList<>();
    private LoadDataTask task=null;

    /**
     * Starts as the intent extra, then the task overwrites it with each report's URL, leaving the
     * last report's URL.
     */
    private String mediaReporturl="";
    //会议ID
    private String meetid="";

    /**
     * Written on the task's background thread; holds the report count from the last successful
     * reply.
     */
    private int reportsize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pictureanddoc_live_activity);
        mInflater=getLayoutInflater();
        Intent intent=getIntent();
        mediaReporturl=intent.getStringExtra("mediaReporturl");
        meetid=intent.getStringExtra("meetid");
        initViews();

        adapter=new ListViewAdapter(list);
        picanddoc_ListView.setAdapter(adapter);
    }

    public void initViews(){
        pub_topbar_title = (TextView) findViewById(R.id.pub_topbar_title);
        pub_topbar_title.setText("媒体报道");
        picanddoc_ListView = (ListView) findViewById(R.id.picanddoc_ListView);
        picanddoc_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // arg2 is the row position; it indexes list directly because the adapter shows
                // that same list in order.
                Thinking bean=list.get(arg2);
                Intent intent=new Intent();
                // imgUrl holds the report URL, taken from "url" in the task.
                intent.putExtra("mediaReporturl", bean.imgUrl);
                intent.setClass(ReportListActivity.this, MediumReportActivity.class);
                startActivity(intent);
            }
        });

        if(task!=null){
            task.cancel(true);
            task=null;
        }
        // The task starts before onCreate creates the adapter. onPostExecute, which uses the
        // adapter, runs on the main thread only after onCreate has returned.
        task=new LoadDataTask();
        task.execute();
    }

    public void backEvent(View view){
        finish();
    }

    private class ListViewAdapter extends BaseAdapter {

        private ArrayList<Thinking> list=null;
        public ListViewAdapter(ArrayList<Thinking> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Thinking getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and their child views are cached in a ViewHolder tag, so
            // recycled rows skip findViewById.
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.picanddoc_list_item,
                        null);
                holder = new ViewHolder();
                holder.statusImageView = (ImageView) convertView
                        .findViewById(R.id.status_imageView);
                holder.titleTextView = (TextView) convertView
                        .findViewById(R.id.interactive_title_TextView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The status icon is hidden on every row; only the title is shown.
            holder.statusImageView.setVisibility(View.GONE);
            holder.titleTextView.setText(list.get(position).getTitle());
            return convertView;
        }
        private final class ViewHolder {
            ImageView statusImageView;
            TextView titleTextView;

        }
    }

    //媒体报道列表
    private class LoadDataTask extends AsyncTask<Void,Void,Void> {
        private int resultCode = -1;
        private String responseResult = "";
        /**
         * Beans are gathered here off the main thread and reach the adapter's list only in
         * onPostExecute, so the list is never changed while the adapter reads it.
         */
        private ArrayList<Thinking> loaded=new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String baseURL = Utils.getBaseURL() + "findReportList";
            List<NameValuePair> requestParams = new ArrayList<NameValuePair>();

            requestParams.add(new BasicNameValuePair("meetid", meetid));
            responseResult = Utils.getData(baseURL, requestParams);
            if(!TextUtils.isEmpty(responseResult)){
                try{
                    JSONObject jsonObject=new JSONObject(responseResult);
                    resultCode =jsonObject.getInt("result");
                    if(resultCode ==1){
                        JSONArray jsonArray = jsonObject.getJSONArray("reportlist");
                        reportsize=jsonArray.length();
                        // If an entry fails to parse, the beans before it stay in loaded. For
                        // example, if the third entry has no "title", the first two are still
                        // appended and a failure toast is shown.
                        for(int i=0;i< reportsize;i++){
                            JSONObject jsonObject1=jsonArray.getJSONObject(i);
                            Thinking thinkBean=new Thinking();
                            thinkBean.setId(jsonObject1.getString("id"));
                            thinkBean.setTitle(jsonObject1.getString("title"));
                            thinkBean.meetingId=jsonObject1.getString("meetid");
                            thinkBean.imgUrl=jsonObject1.getString("url");
                            mediaReporturl=jsonObject1.getString("url");

                            loaded.add(thinkBean);
                        }
                    }else{
                        resultCode =-1;
                    }
                }catch (JSONException e){
                    resultCode =-1;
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
            // Appends even when the result is a failure, and never clears the list; the task runs
            // once per onCreate.
            list.addAll(loaded);
            adapter.notifyDataSetChanged();
            if(1!= resultCode){
                Toast.makeText(ReportListActivity.this, "网络正忙,请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
