/*
 * Lets the user pick up to five people from their relationship list, shown page by page and
 * searchable by keyword, and returns the chosen user ids to the caller. Each onResume starts a
 * LoadDataTask for page 1, and MyListView's load-more starts a LoadMoreDataTask for the next page.
 * searchEvent runs a SearchDataTask whose matches replace the list. Each task parses rows into its
 * own list in the background and changes the shared list or adapter only on the UI thread.
 * saveData reads the adapter's andWhoList and returns it with result code 2013.
 */
package com.sellelia.ehui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.adapters.UserAndMeInfoAdapter;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.UserAndMeInfo;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.MyListView;
import com.sellelia.ehui_education.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择要@的好友
 */
public class AndWhoActivity extends Activity{

    /**
     * Raises onLoadMore; onLoadMoreComplete is called once each load-more finishes, and also when
     * onResume cancels one.
     */
    private MyListView friend_ListView;
    private EditText search_EditText; 
    private LoadDataTask loadDataTask = null;
    /**
     * One-based number of the last page loaded; each load-more asks for the page after it, and
     * onResume's full reload starts again at 1.
     */
    private int pageNO = 1;
    /**
     * Sent as maxresult by both the full load and load-more; search sends no paging values.
     */
    private int pageCount = 10;
    /**
     * The adapter is built on this list; LoadDataTask and SearchDataTask append to it and then
     * call notifyDataSetChanged.
     */
    private List<UserAndMeInfo> list = new ArrayList<UserAndMeInfo>();
    private UserAndMeInfoAdapter userAndMeInfoAdapter = null;
    private LoadMoreDataTask loadMoreDataTask = null;
    private SearchDataTask searchDataTask = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.and_who_interface);
        initUI();
        userAndMeInfoAdapter = new UserAndMeInfoAdapter(list, this, 1);
        friend_ListView.setAdapter(userAndMeInfoAdapter);
        friend_ListView.setOnLoadMoreListener(new MyListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The page number is advanced only once the requested page has loaded.
				// A cancelled task skips onPostExecute, so only the newest load-more calls
				// onLoadMoreComplete.
				if(loadMoreDataTask != null){
					loadMoreDataTask.cancel(true);
				}
				// For example, after pages 1 and 2 have loaded, pageNO is 2 and this asks for page
				// 3. A repeated trigger before that page arrives asks for page 3 again.
				loadMoreDataTask = new LoadMoreDataTask(pageNO + 1);
				loadMoreDataTask.execute();
			}
        });
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Tasks are cancelled so they cannot update the list or views after destruction. Their
    	// dialogs are dismissed here because a cancelled AsyncTask skips onPostExecute, where the
    	// dialogs are normally closed.
    	if(loadDataTask != null){
			loadDataTask.cancel(true);
			loadDataTask.save_pDialog.dismiss();
		}
    	if(loadMoreDataTask != null){
    		loadMoreDataTask.cancel(true);
    	}
    	if(searchDataTask != null){
    		searchDataTask.cancel(true);
    		searchDataTask.save_pDialog.dismiss();
    	}
    	// Cleared after the cancellations, so no pending task merges rows back in.
    	list.clear();
    	if(userAndMeInfoAdapter != null){
    		userAndMeInfoAdapter.clearData();
    	}
    }

    /**
     * 数据加载
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Void>{
    	private ProgressDialog save_pDialog;
    	private String responseResult = "";
        private int resultCode = -1;
        /**
         * Sent as currentpage; onResume always passes 1.
         */
        private int requestPage = 1;
        /**
         * Filled off the UI thread and merged into the activity's list only in onPostExecute.
         */
        private List<UserAndMeInfo> loaded = new ArrayList<UserAndMeInfo>();

        public LoadDataTask(int requestPage){
        	this.requestPage = requestPage;
        }
        
        @Override
        protected void onPreExecute() {
        	// The clear happens before the request, so the list stays empty if the request then
        	// fails.
        	list.clear();
        	userAndMeInfoAdapter.clearData();
            save_pDialog = new ProgressDialog(AndWhoActivity.this);      
            save_pDialog.setMessage(getResources().getString(R.string.loading_text));    
            save_pDialog.show();                   
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String baseURL = Utils.getBaseURL() + "ucenter/userRelationshipList";
            List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
            requestParams.add(new BasicNameValuePair("userid", GlobalVariable.userID));
            requestParams.add(new BasicNameValuePair("currentpage", String.valueOf(requestPage)));
            requestParams.add(new BasicNameValuePair("maxresult", String.valueOf(pageCount)));
            // userID and macLimit are read from GlobalVariable at request time, not when the task
            // is created.
            requestParams.add(new BasicNameValuePair("authKey", GlobalVariable.macLimit));
            responseResult = Utils.getData(baseURL, requestParams);
            if(!TextUtils.isEmpty(responseResult)){
                try {
                	JSONObject jsonObject = new JSONObject(responseResult);
                    resultCode = jsonObject.getInt("result");
                    if(resultCode == 1){
                        JSONArray array = jsonObject.getJSONArray("userlist");
                        for(int i=0; i<array.length(); i++){
                            JSONObject object = array.getJSONObject(i);
                            UserAndMeInfo userAndMeInfo = new UserAndMeInfo();
                            userAndMeInfo.setPosition(object.getString("position"));
                            // headimage is a path that is appended to the image host to form the
                            // URL the adapter receives.
                            String headimageURL = "http://image.meeting.example" + object.getString("headimage");
                            userAndMeInfo.setHeadURL(headimageURL);
                            // The id arrives as a JSON number and is stored as its decimal string.
                            userAndMeInfo.setUserID(object.getInt("id") + "");
                            userAndMeInfo.setUserName(object.getString("username"));
                            userAndMeInfo.setUserToContact(object.getInt("flag"));
                            userAndMeInfo.setLoginTime(object.getString("lastlogin"));
                            userAndMeInfo.setSexType(object.getInt("gender"));
                            userAndMeInfo.setCorporation(object.getString("companyname"));
                            loaded.add(userAndMeInfo);
                        }
                        return null;
                    }
                } catch (JSONException e){
                    resultCode = -1;
                    e.printStackTrace();
                }
            } else{
                resultCode = -1;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        	save_pDialog.dismiss();
            // Server code 0 means no contacts, and result 1 with an empty userlist shows the same
            // toast. Any other value, including the local -1, shows the busy-network toast.
            switch (resultCode) {
                case 0:
                	Toast.makeText(AndWhoActivity.this, "没有联系人", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                	list.addAll(loaded);
                	if(list.size() > 0){
                		// The list view is made visible only when there are rows to show.
                		friend_ListView.setVisibility(View.VISIBLE);
            			userAndMeInfoAdapter.notifyDataSetChanged();
            		} else{
            			Toast.makeText(AndWhoActivity.this, "没有联系人", Toast.LENGTH_SHORT).show();
            		}
                    break;
                default:
    				Toast.makeText(AndWhoActivity.this, "网络正忙,请稍候再试...", Toast.LENGTH_SHORT).show();
                    break;
            }
            super.onPostExecute(result);
        }     
    }
    
    /**
     * 加载更多数据
     */
    private class LoadMoreDataTask extends AsyncTask<Void, Void, Void>{
    	private String responseResult = "";
        private int resultCode = -1;
        /**
         * This field shadows the activity's list. Inside this class, a plain "list" means this
         * page's rows, and the activity's list must be written as AndWhoActivity.this.list.
         */
        private List<UserAndMeInfo> list = new ArrayList<UserAndMeInfo>();
        private int requestPage = 1;

        public LoadMoreDataTask(int requestPage){
        	this.requestPage = requestPage;
        }
        
        @Override
        protected Void doInBackground(Void... params) {
            String baseURL = Utils.getBaseURL() + "ucenter/userRelationshipList";
            List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
            requestParams.add(new BasicNameValuePair("userid", GlobalVariable.userID));
            requestParams.add(new BasicNameValuePair("currentpage", String.valueOf(requestPage)));
            requestParams.add(new BasicNameValuePair("maxresult", String.valueOf(pageCount)));
            requestParams.add(new BasicNameValuePair("authKey", GlobalVariable.macLimit));
            responseResult = Utils.getData(baseURL, requestParams);
            if(!TextUtils.isEmpty(responseResult)){
                try {
                	JSONObject jsonObject = new JSONObject(responseResult);
                    resultCode = jsonObject.getInt("result");
                    if(resultCode == 1){
                        JSONArray array = jsonObject.getJSONArray("userlist");
                        for(int i=0; i<array.length(); i++){
                            JSONObject object = array.getJSONObject(i);
                            UserAndMeInfo userAndMeInfo = new UserAndMeInfo();
                            userAndMeInfo.setPosition(object.getString("position"));
                            String headimageURL = "http://image.meeting.example" + object.getString("headimage");
                            userAndMeInfo.setHeadURL(headimageURL);
                            userAndMeInfo.setUserID(object.getString("id"));
                            userAndMeInfo.setUserName(object.getString("username"));
                            userAndMeInfo.setUserToContact(object.getInt("flag"));
                            userAndMeInfo.setLoginTime(object.getString("lastlogin"));
                            userAndMeInfo.setSexType(object.getInt("gender"));
                            userAndMeInfo.setCorporation(object.getString("companyname"));
                            this.list.add(userAndMeInfo);
                        }
                        return null;
                    }
                } catch (JSONException e){
                    resultCode = -1;
                    e.printStackTrace();
                }
            } else{
                resultCode = -1;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        	// Only result 1 advances pageNO to the page just fetched. Any other result leaves it
        	// unchanged, so the next load-more asks for the same page; for example, pageNO 2,
        	// request 3 fails, and the next request is page 3 again.
        	switch (resultCode) {
            case 1:
            	pageNO = requestPage;
            	// The check is on the activity's list, not on this page. The page's rows reach the
            	// adapter only while the activity's list is non-empty.
            	if(AndWhoActivity.this.list.size() > 0){
        			userAndMeInfoAdapter.loadMoreData(list);
        		}
                break;
        	}
            // Runs for every outcome, so the list view is released for the next load-more even
            // after a failure.
            friend_ListView.onLoadMoreComplete();
            super.onPostExecute(result);
        }     
    }
    
    /**
     * 搜索数据
     */
    private class SearchDataTask extends AsyncTask<Void, Void, Void>{
    	private ProgressDialog save_pDialog;
    	private String responseResult = "";
        private int resultCode = -1;
        private String requestPage;
        private List<UserAndMeInfo> loaded = new ArrayList<UserAndMeInfo>();

        public SearchDataTask(String requestPage){
        	this.requestPage = requestPage;
        }
        
        @Override
        protected void onPreExecute() {
        	// Like LoadDataTask, it empties the list and adapter before the request, so a failed
        	// search leaves the list empty.
        	list.clear();
        	userAndMeInfoAdapter.clearData();
            save_pDialog = new ProgressDialog(AndWhoActivity.this);      
            save_pDialog.setMessage(getResources().getString(R.string.loading_text));    
            save_pDialog.show();                   
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A different endpoint that takes uid and keyword with no paging values; pageNO is
            // left unchanged by a search.
            String baseURL = Utils.getBaseURL() + "searchMyFollowList";
            List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
            requestParams.add(new BasicNameValuePair("uid", GlobalVariable.userID));
            requestParams.add(new BasicNameValuePair("keyword", requestPage));
            requestParams.add(new BasicNameValuePair("authKey", GlobalVariable.macLimit));
            responseResult = Utils.getData(baseURL, requestParams);
            if(!TextUtils.isEmpty(responseResult)){
                try {
                	JSONObject jsonObject = new JSONObject(responseResult);
                    resultCode = jsonObject.getInt("result");
                    if(resultCode == 1){
                        JSONArray array = jsonObject.getJSONArray("userlist");
                        for(int i=0; i<array.length(); i++){
                            JSONObject object = array.getJSONObject(i);
                            UserAndMeInfo userAndMeInfo = new UserAndMeInfo();
                            userAndMeInfo.setPosition(object.getString("position"));
                            String headimageURL = "http://image.meeting.example" + object.getString("headimage");
                            userAndMeInfo.setHeadURL(headimageURL);
                            userAndMeInfo.setUserID(object.getInt("id") + "");
                            userAndMeInfo.setUserName(object.getString("username"));
                            userAndMeInfo.setUserToContact(object.getInt("flag"));
                            userAndMeInfo.setLoginTime(object.getString("lastlogin"));
                            userAndMeInfo.setSexType(object.getInt("gender"));
                            userAndMeInfo.setCorporation(object.getString("companyname"));
                            loaded.add(userAndMeInfo);
                        }
                        return null;
                    }
                } catch (JSONException e){
                    resultCode = -1;
                    e.printStackTrace();
                }
            } else{
                resultCode = -1;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        	save_pDialog.dismiss();
            // Uses the same outcome mapping as LoadDataTask: 0 or an empty result shows the
            // no-contacts toast, and anything but 1 shows the busy toast.
            switch (resultCode) {
                case 0:
                	Toast.makeText(AndWhoActivity.this, "没有联系人", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                	list.addAll(loaded);
                	if(list.size() > 0){
            			userAndMeInfoAdapter.notifyDataSetChanged();
            		} else{
            			Toast.makeText(AndWhoActivity.this, "没有联系人", Toast.LENGTH_SHORT).show();
            		}
                    break;
                default:
    				Toast.makeText(AndWhoActivity.this, "网络正忙,请稍候再试", Toast.LENGTH_SHORT).show();
                    break;
            }
            super.onPostExecute(result);
        }     
    }
    
    /**
     * 初始化控件
     */
    private void initUI(){
        TextView top_title = (TextView) findViewById(R.id.top_title_TextView);
        top_title.setText("人脉");
        friend_ListView = (MyListView) findViewById(R.id.friend_ListView);
        search_EditText = (EditText) findViewById(R.id.search_friend_EditText);
    }
    
    public void backEvent(View view){
    	finish();
    }
    
    public void searchEvent(View view){
    	Utils.hiddenInput(this, view);
    	String searchStr = search_EditText.getText().toString().trim(); 
    	// Any earlier search is cancelled even when the new keyword is empty. An empty keyword
    	// then leaves the current list as it is.
    	if(searchDataTask != null){
    		searchDataTask.cancel(true);
    	}
    	// The text was trimmed above, so input made only of whitespace starts no search.
    	if(searchStr != null && searchStr.length() > 0){
    		searchDataTask = new SearchDataTask(searchStr);
    		searchDataTask.execute();
    	}
    }
    
    @Override
    protected void onResume() {
    	// Every resume reloads from scratch at page 1, after cancelling any earlier load or load-more.
    	if(loadDataTask != null){
    		loadDataTask.cancel(true);
    		// A cancelled task skips onPostExecute, so its dialog is dismissed here and the
    		// load-more footer is released with onLoadMoreComplete.
    		loadDataTask.save_pDialog.dismiss();
    	}
    	if(loadMoreDataTask != null){
    		loadMoreDataTask.cancel(true);
    		friend_ListView.onLoadMoreComplete();
    	}
    	// Resets paging so that the next load-more asks for page 2.
    	pageNO = 1;
        loadDataTask = new LoadDataTask(pageNO);
		loadDataTask.execute();
        super.onResume();
    }
    
    /**
     * 点击保存数据
     * @param v
     */
    public void saveData (View v){
    	// The selection is kept by the adapter in andWhoList. Zero picks or more than five are
    	// rejected with a toast, and the activity stays open.
    	int len = userAndMeInfoAdapter.andWhoList.size();
    	if(len == 0){
    		Toast.makeText(AndWhoActivity.this, "请选择好友", Toast.LENGTH_LONG).show();
    	} else if(len > 5){
    		Toast.makeText(AndWhoActivity.this, "@的用户不能超过5个", Toast.LENGTH_LONG).show();
    	} else {
    		Intent intent = new Intent();
        	// The cast needs andWhoList to be an ArrayList at runtime; any other List type throws
        	// ClassCastException.
        	intent.putStringArrayListExtra("useridlist", (ArrayList<String>)userAndMeInfoAdapter.andWhoList);
            // The caller gets result code 2013 with the ids under "useridlist"; backEvent finishes
            // without setting a result.
            setResult(2013, intent);
            finish();
    	}
    }
}
