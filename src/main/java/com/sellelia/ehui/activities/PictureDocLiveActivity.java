/*
 * Lists the live topics of one meeting and opens the chosen topic's picture-and-text page.
 * onCreate reads the meeting id from the intent, builds the views and starts LoadDataTask, then
 * attaches an adapter over the shared list. The task fetches findLiveTopiclist in the background
 * and keeps the live topic id in currentTopicid. Back on the UI thread it appends the topics to
 * the list and refreshes the adapter. A row gets the selected icon when its id equals
 * currentTopicid, and a tap passes that topic's id to PictureTextActivity.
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
 * 功 能：图文直播
 * 1、显示所有题目列表
 */
public class PictureDocLiveActivity extends BaseActivity {

    private TextView pub_topbar_title;
    private ListView picanddoc_ListView;
    private ListViewAdapter adapter = null;
    private LayoutInflater mInflater = null;
    /**
     * The adapter reads this same list instance. Rows are appended on the UI thread, just before
     * notifyDataSetChanged.
     */
    private ArrayList<Thinking> list = new ArrayList<Thinking>();
    /**
     * Id of the topic now live. It is set from the server's currentTopicid during a load and
     * compared with each row's id when that row is drawn.
     */
    private int currentTopicid = 0;

    private LoadDataTask task = null;
    /**
     * Meeting id from the launching intent's "meetid" extra, sent as the only parameter of the
     * topic-list request.
     */
    private String meetid = "";//当前会议id
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pictureanddoc_live_activity);
        mInflater = getLayoutInflater();
        meetid = getIntent().getStringExtra("meetid");
        // initViews starts LoadDataTask before the adapter exists. This order works because
        // onPostExecute, which uses adapter, runs on the UI thread only after onCreate has
        // returned.
        initViews();
        adapter = new ListViewAdapter(list);
        picanddoc_ListView.setAdapter(adapter);

    }
    public void initViews(){
        pub_topbar_title = (TextView) findViewById(R.id.pub_topbar_title);
        pub_topbar_title.setText("图文直播");
        picanddoc_ListView = (ListView) findViewById(R.id.picanddoc_ListView);
        picanddoc_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // arg2 is the tapped row's position, which indexes the same list the adapter draws
                // from. The topic id travels under the extra key "meetid", and PictureTextActivity
                // sends it to the server as topicid.
                Thinking bean = list.get(arg2);
                Intent intent = new Intent();
                intent.putExtra("meetid",bean.id);
                intent.setClass(PictureDocLiveActivity.this, PictureTextActivity.class);
                startActivity(intent);
            }
        });
        // If a load is already running, it is cancelled so that only the new task appends topics.
        if(task != null){
            task.cancel(true);
            task = null;
        }
        task = new LoadDataTask();
        task.execute();
    }
    public void backEvent(View view){
        finish();
    }

    private class ListViewAdapter extends BaseAdapter{
        private ArrayList<Thinking> list = null;
        public ListViewAdapter(ArrayList<Thinking> list){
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
            // Row ids are positions, not topic ids.
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated and its child views are cached in a ViewHolder tag. A reused
            // row takes them back from the tag instead of looking them up again.
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.picanddoc_list_item, null);
                holder = new ViewHolder();
                holder.statusImageView  = (ImageView)convertView.findViewById(R.id.status_imageView);
                holder.titleTextView = (TextView)convertView.findViewById(R.id.interactive_title_TextView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            Thinking thinking = list.get(position);
            // 当前直播的题目用选中图标标出
            if(currentTopicid == Integer.parseInt(thinking.id)){
                holder.statusImageView.setImageResource(R.drawable.blue_ball);
            }else{
                holder.statusImageView.setImageResource(R.drawable.blue_ball_unsel);
            }
            holder.titleTextView.setText(list.get(position).getTitle());

            return convertView;
        }

        private final class ViewHolder {
            ImageView statusImageView;
            TextView titleTextView;
        }

    }

    /**
     * description:加载数据
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Void>{
        /**
         * Holds 1 only when the server answers with result 1. An empty reply, another result or a
         * JSON error leaves it at -1, so onPostExecute shows the toast.
         */
        private int resultCode = -1;
        private String responseResult = "";
        /**
         * Topics are collected here off the UI thread and copied into the shared list only in
         * onPostExecute.
         */
        private ArrayList<Thinking> loaded = new ArrayList<Thinking>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The request runs here, on the background thread, with the meeting id as its
            // parameter.
            String url = Utils.getBaseURL() + "findLiveTopiclist";
            List<NameValuePair> params2 = new ArrayList<NameValuePair>();
            params2.add(new BasicNameValuePair("meetid", meetid));
            responseResult = Utils.getData(url, params2);//获取服务器端返回的数据

            if(!TextUtils.isEmpty(responseResult)){
                try {
                    JSONObject information = new JSONObject(responseResult);
                    resultCode = information.getInt("result");
                    if(1 == resultCode){
                        // The live topic id is read before the topic array, so a reply without it
                        // fails the whole load.
                        currentTopicid= information.getInt("currentTopicid");
                        JSONArray typeArray = information.getJSONArray("liveTopics");
                        // Each topic needs "id", "title" and "meetid". A missing key fails the
                        // whole load, and no topic of it is shown.
                        for (int i = 0; i < typeArray.length(); i++) {
                            JSONObject activeItem = typeArray.getJSONObject(i);
                            Thinking thinkBean = new Thinking();
                            thinkBean.setId(activeItem.getString("id"));
                            thinkBean.setTitle(activeItem.getString("title"));
                            thinkBean.meetingId = activeItem.getString("meetid");

                            loaded.add(thinkBean);
                        }
                    }else{
                        resultCode = -1;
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
            // The topics are added and shown only on success. On failure the user sees a toast and
            // the screen stays open.
            if(1  == resultCode){
                list.addAll(loaded);
                adapter.notifyDataSetChanged();
            }else{
                Toast.makeText(PictureDocLiveActivity.this, "网络正忙,请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
