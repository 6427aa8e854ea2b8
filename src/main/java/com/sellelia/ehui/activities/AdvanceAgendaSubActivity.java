/*
 * Shows the detail screen for one agenda topic, identified by the "topicid" extra. Each time the
 * screen resumes before a load has succeeded, a background task fetches the topic, its favorite,
 * document and record flags, and its speakers, then fills the title, time range, favorite icon,
 * speaker rows and vote counts. The isSuccess flag is set only after that load succeeds, and it
 * gates the favorite, documents, record, question and vote actions, so they do nothing before data
 * arrives. The favorite, agree and disagree tasks each post topicid, the loaded topic's meetid and
 * the global user id, and treat a JSON "result" of 1 as success. Each task field is cancelled
 * before it is replaced and again in onDestroy.
 */
package com.sellelia.ehui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.SpeakerBean;
import com.sellelia.ehui.beans.TopicBean;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.WebImageView;
import com.sellelia.ehui_education.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvanceAgendaSubActivity extends BaseActivity implements View.OnClickListener 
{
	private TextView agandaSubTitle;
	private TextView agendaSubTime;
	private ImageView collectionImageView;

	private LinearLayout ziliaoLayout;
	private LinearLayout shiluLayout;
	private LinearLayout jiabinLayout;
	private TextView tv_ding_count;
	private TextView tv_cai_count;
	
	/**
	 * Sent as "topicid" in every request and passed on to every screen this one opens.
	 */
	private String topicId = "";
	/**
	 * Set to true only in MainInfoTask.onPostExecute when result is 1, and never set back to false
	 * here, so onResume stops reloading after the first successful load.
	 */
	private boolean isSuccess = false;
	
	/**
	 * One reference is kept per task kind so that a new request can cancel the previous one.
	 * AsyncTask then skips onPostExecute for the cancelled task, so its stale result is never
	 * applied.
	 */
	private MainInfoTask mainInfoTask = null;
	
	//嘉宾信息
	private ArrayList<SpeakerBean> speakList = new ArrayList<SpeakerBean>();
	
	//当前议题信息
	private TopicBean topicBean = null;
	
	//是否收藏
	private boolean isFavTopic = false;
	
	private FavTopicTask favTopicTask = null;

	//是否有原始资料与实录
	private boolean hasDoclist = false;
	private boolean hasRecord = false;
	private AgreeTopicTask agreeTopicTask = null;
	private DisAgreeTopicTask disAgreeTopicTask = null;
	/**
	 * Taken from the "meeting_Name" extra and forwarded only to the question screen, as
	 * "meetname".
	 */
	private String meeting_Name = "";
	//点赞数
	private int mTingCount = 0;
	private int mCaiCount = 0;
	//点赞之后不能再点赞
	private boolean IsDingClick = true;
	private boolean IsCaiClick = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Only the extras are read here; the topic is loaded in onResume, which always runs after
		// onCreate.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advanceagendasub_interface);
		Intent intent = getIntent();
		topicId = intent.getStringExtra("topicid");
		meeting_Name = intent.getStringExtra("meeting_Name");
		initUI();
	}
	
	/**
	 * jiabinLayout gets no listener of its own, because each speaker row added by showSpeaker
	 * carries its own UserInfoClick.
	 */
	private void initUI()
	{
		//标题
		TextView titleTextView = (TextView) findViewById(R.id.pub_topbar_title);
		titleTextView.setText("议程详细");
		//议题信息
		agandaSubTitle = (TextView) findViewById(R.id.aganda_sub01_title);
		agendaSubTime = (TextView) findViewById(R.id.agenda_sub01_time);
		collectionImageView = (ImageView) findViewById(R.id.collection_icon);
		collectionImageView.setOnClickListener(this);
		
		//资料
		ziliaoLayout = (LinearLayout) findViewById(R.id.ziliao_layout);
		ziliaoLayout.setOnClickListener(this);
		
		//实录
		shiluLayout = (LinearLayout) findViewById(R.id.shilu_layout);
		shiluLayout.setOnClickListener(this);
		
		//嘉宾
		jiabinLayout = (LinearLayout) findViewById(R.id.meeting_jiabing_layout);
		tv_ding_count = (TextView)findViewById(R.id.tv_ding_count);
		tv_cai_count = (TextView)findViewById(R.id.tv_cai_count);
		
	}
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Returning from a child screen refetches only if the earlier load failed or never
		// finished. Any task still running is cancelled first, so only the newest result is
		// applied.
		if(!isSuccess)
		{
			if(mainInfoTask != null)
			{
				mainInfoTask.cancel(true);
				mainInfoTask = null;
			}
			mainInfoTask = new MainInfoTask();
			mainInfoTask.execute();
		}
		
		// Reset on every resume, so the per-visit vote limit starts fresh.
		IsDingClick = true;
		IsCaiClick = true;
		
	}
	
	
	@Override
	public void onClick(View v) 
	{
		int tag = v.getId();
		switch(tag)
		{
			case R.id.collection_icon:	//收藏
				collectionMeeting();
				break;
			case R.id.ziliao_layout: //资料
				loadZiliao();
				break;
			case R.id.shilu_layout: 	//实录
				recordClick();
			default:
				break;
		}
	}
	
	/***
	 * 实录
	 */
	private void recordClick()
	{
	    // Before the topic has loaded, a tap does nothing. After loading, the server's hasRecord
	    // flag decides between opening the record screen and showing a toast.
	    if(isSuccess)
	    {
	    	if(hasRecord)
	    	{
	    		Intent intent = new Intent();
		    	intent.putExtra("topicid", topicId);
		    	intent.setClass(this, RecordActivity.class);
		    	startActivity(intent);
	    	}
	    	else
	    	{
	    		Toast.makeText(this, "暂无实录", Toast.LENGTH_LONG).show();
	    	}
	    	
	    }
		    
	}
	
	
	/**
	 * 加载资料
	 */
	private void loadZiliao()
	{
	    // Follows the same pattern as recordClick, using hasDoclist and the documents screen.
	    if(isSuccess)
	    {
	    	if(hasDoclist)
	    	{
	    		Intent intent = new Intent();
		    	intent.putExtra("topicid", topicId);
		    	intent.setClass(this, AdvanceAgendaZiliaoActivity.class);
		    	startActivity(intent);
	    	}
	    	else
	    	{
	    		Toast.makeText(this, "暂无资料下载", Toast.LENGTH_LONG).show();
	    	}
	    	
	    }
		    
	}
	
	/**
	 * 收藏会议
	 */
	private void collectionMeeting()
	{
		// Requires a loaded topic, because FavTopicTask reads topicBean, and it also requires
		// Utils.checkUser to return true.
		if(!isSuccess || !Utils.checkUser(this))
		{
			return;
		}
		
		String url = "";
		if(favTopicTask != null)
		{
			favTopicTask.cancel(true);
			favTopicTask = null;
		}
		// The endpoint is chosen from the current state: a favorited topic calls "unfavTopic",
		// otherwise "favTopic". isFavTopic changes only when the server answers 1.
		if(isFavTopic)
		{
			url = Utils.getBaseURL() + "unfavTopic";
		}
		else
		{
			url = Utils.getBaseURL() + "favTopic";
		}
		favTopicTask = new FavTopicTask(url);
		favTopicTask.execute();
	}
	
	/**
	 * 显示嘉宾
	 */
	private void showSpeaker()
	{
		// Inflates one row per speaker and appends it to jiabinLayout with a 10-pixel bottom
		// margin. It is reached only from a successful load, which happens at most once per
		// activity.
		LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		for(int i = 0;i < speakList.size();i++)
		{
			View view = mInflater.inflate(R.layout.aganda_jiabing_item, null);
			WebImageView userIcon = (WebImageView)view.findViewById(R.id.jiabin_head);
			TextView userNameTextView = (TextView)view.findViewById(R.id.jiabin_name);
			TextView userPostionTextView = (TextView)view.findViewById(R.id.jiabin_position);
			TextView userCorporation = (TextView)view.findViewById(R.id.jiabin_corporation);
			  
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT); 
			llp.setMargins(0, 0, 0, 10);
			
			SpeakerBean speakBean = speakList.get(i);
			userIcon.setImageWithURL(this, speakBean.getHeadimage(), R.drawable.user_icon);
			userNameTextView.setText(speakBean.getUsername());
			userPostionTextView.setText(speakBean.getPosition());
			userCorporation.setText(speakBean.getCompanyname());
			jiabinLayout.addView(view,llp);
			
			// The integer speaker id is turned into a string, which UserInfoClick sends as the
			// "userid" extra.
			view.setOnClickListener(new UserInfoClick(speakBean.getId()+""));
		}
		
		
	}
	 
	

	/**
	 * 返回
	 * @param view
	 */
	public void backEvent(View view)
	{
		finish();
	}
	
	
	@Override
	protected void onDestroy() 
	{
		// Cancels all four task kinds so that none of their onPostExecute callbacks touch views
		// after destruction.
		super.onDestroy();
		if(mainInfoTask != null)
		{
			mainInfoTask.cancel(true);
			mainInfoTask = null;
		}
		if(speakList != null)
		{
			speakList.clear();
			speakList = null;
		}
		if(favTopicTask != null)
		{
			favTopicTask.cancel(true);
			favTopicTask = null;
		}
		
		if (agreeTopicTask != null) 
		{
			agreeTopicTask.cancel(true);
			agreeTopicTask = null;
		}
		if (disAgreeTopicTask != null) 
		{
			disAgreeTopicTask.cancel(true);
			disAgreeTopicTask = null;
		}
		
	}
	
	/**
	 * 顶
	 * @param view
	 */
	public void dingEvent(View view)
	{
		// 议题信息未加载时 topicBean 为空，不能发起请求
		if (isSuccess && Utils.checkUser(this)) 
		{
			// Votes only once the topic is loaded and the user passes checkUser. A second tap in
			// the same visit only shows a toast.
			if(IsDingClick == true)
			{
				if (agreeTopicTask != null) 
				{
					agreeTopicTask.cancel(true);
					agreeTopicTask = null;
				}
				agreeTopicTask = new AgreeTopicTask();
				agreeTopicTask.execute();
				IsDingClick = false;
			}else
			{
				Toast.makeText(this, "亲，你已经评了过了哦！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 踩
	 * @param view
	 */
	public void caiEvent(View view)
	{
		// 议题信息未加载时 topicBean 为空，不能发起请求
		if (isSuccess && Utils.checkUser(this)) 
		{
			if(IsCaiClick == true)
			{
				if (disAgreeTopicTask != null) 
				{
					disAgreeTopicTask.cancel(true);
					disAgreeTopicTask = null;
				}
				disAgreeTopicTask = new DisAgreeTopicTask();
				disAgreeTopicTask.execute();
				IsCaiClick = false;
			}
			else
			{
				Toast.makeText(this, "亲，你已经评了过了哦！", Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
	/**
	 * 踩的接口
	 *
	 */
	private class DisAgreeTopicTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Starts at -1. An empty response, a JSON parse error or any code other than 1 makes
		 * onPostExecute show the failure toast.
		 */
		private int resultCode = -1;
		@Override
		protected Void doInBackground(Void... arg0) 
		{
			String url = Utils.getBaseURL() + "disagreeTopic";
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();  
			requestParams.add(new BasicNameValuePair("topicid",topicId));
			// topicBean is present here only because caiEvent checks isSuccess before it starts
			// this task.
			requestParams.add(new BasicNameValuePair("meetid", topicBean.getMeetid() + ""));
			requestParams.add(new BasicNameValuePair("userid", GlobalVariable.userID));
			
			String resultData = Utils.getData(url, requestParams);
			if(!TextUtils.isEmpty(resultData)) 
			{
				try
				{ 
					JSONObject jsonObject = new JSONObject(resultData);
					resultCode = jsonObject.getInt("result");
				}
				catch (JSONException e) 
				{
					resultCode = -1;
					e.printStackTrace();
				}
			}
			else
			{
				resultCode = -1;
			}
			return null;
		}
		
		
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			
			// The success path adds 1 to the local count. For example, a loaded count of 5
			// followed by a successful disagree shows "(6)".
			if(1 == resultCode)
			{
				 mCaiCount = mCaiCount+1;
				 tv_cai_count.setText("("+mCaiCount+")");
			}
			else
			{
				Toast.makeText(AdvanceAgendaSubActivity.this, "操作失败,请稍候再试", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	/**
	 * 顶的接口
	 *
	 */
	private class AgreeTopicTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Uses the same result handling as DisAgreeTopicTask, but calls the "agreeTopic" endpoint
		 * and updates the agree counter.
		 */
		private int resultCode = -1;
		@Override
		protected Void doInBackground(Void... arg0) 
		{
			String url = Utils.getBaseURL() + "agreeTopic";
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();  
			requestParams.add(new BasicNameValuePair("topicid",topicId));
			requestParams.add(new BasicNameValuePair("meetid", topicBean.getMeetid() + ""));
			requestParams.add(new BasicNameValuePair("userid", GlobalVariable.userID));
			
			String resultData = Utils.getData(url, requestParams);
			if(!TextUtils.isEmpty(resultData)) 
			{
				try
				{ 
					JSONObject jsonObject = new JSONObject(resultData);
					resultCode = jsonObject.getInt("result");
				}
				catch (JSONException e) 
				{
					resultCode = -1;
					e.printStackTrace();
				}
			}
			else
			{
				resultCode = -1;
			}
			return null;
		}
		
		
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			
			// The agree count is raised locally by 1, just like the disagree count, without asking
			// the server again.
			if(1 == resultCode)
			{
				mTingCount = mTingCount+1;
				tv_ding_count.setText("("+mTingCount+")");
				
			}
			else
			{
				Toast.makeText(AdvanceAgendaSubActivity.this, "操作失败,请稍候再试", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	/**
	 * 跳转提问
	 * @param view
	 */
	public void tiwenEvent(View view)
	{
		// Needs the loaded topic, because the question screen receives its meetid.
		if(!isSuccess || !Utils.checkUser(this))
		{
			return;
		}
		
		if(topicBean == null)
		{
			Toast.makeText(this, "子版块请求失败,请重新请求再试", Toast.LENGTH_LONG).show();
		}
		else
		{
			
			// A static field hands this topic's speakers (maybe none) to the next screen.
			AskQuestionActivity.speakList = speakList;
			Intent intent = new Intent();
			intent.putExtra("topicid", topicId);
			intent.putExtra("meetid",topicBean.getMeetid()+"");
			intent.putExtra("meetname", meeting_Name);
			intent.setClass(this, AskQuestionActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Each instance holds the id of the speaker in one row. It opens the user page only if
	 * checkUser passes at the time of the tap.
	 */
	private class UserInfoClick implements View.OnClickListener
	{
		
		private String userid = "";

		public UserInfoClick(String userid)
		{
			this.userid = userid;
		}
		@Override
		public void onClick(View v) 
		{
			if(Utils.checkUser(AdvanceAgendaSubActivity.this))
			{
				Intent intent = new Intent();
				intent.putExtra("userid", userid);
				intent.setClass(AdvanceAgendaSubActivity.this, OtherDataActivity.class);
				startActivity(intent);
			}
		}
		
	}
	
	
	private class FavTopicTask extends AsyncTask<Void, Void, Void>
	{
		private String baseURL = "";
		private int resultCode = -1;
		/**
		 * Receives the full endpoint URL, either favTopic or unfavTopic, chosen in
		 * collectionMeeting.
		 */
		public FavTopicTask(String baseURL)
		{
			this.baseURL = baseURL;
		}
		
		@Override
		protected Void doInBackground(Void... arg0) 
		{
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();  
			requestParams.add(new BasicNameValuePair("topicid",topicId));
			requestParams.add(new BasicNameValuePair("meetid",topicBean.getMeetid()+ ""));
			requestParams.add(new BasicNameValuePair("userid",GlobalVariable.userID));
			
			String resultData = Utils.getData(baseURL, requestParams);
			if(!TextUtils.isEmpty(resultData)) 
			{
				try
				{ 
					JSONObject jsonObject = new JSONObject(resultData);
					resultCode = jsonObject.getInt("result");
				}
				catch (JSONException e) 
				{
					resultCode = -1;
					e.printStackTrace();
				}
			}
			else
			{
				resultCode = -1;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			
			// On success the favorite flag and the icon flip together, which keeps the next
			// collectionMeeting call pointed at the opposite endpoint.
			if(1 == resultCode)
			{
				if(isFavTopic)
				{
					isFavTopic = false;
					collectionImageView.setImageResource(R.drawable.collection_unsel);
				}
				else
				{
					isFavTopic = true;
					collectionImageView.setImageResource(R.drawable.collection_sel);
				}
			}
			else
			{
				Toast.makeText(AdvanceAgendaSubActivity.this, "操作失败,请稍候再试", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	
	/**
	 * The time text and the speaker list are built in the task and handed to the activity only in
	 * onPostExecute on success. A failed load therefore leaves speakList unchanged.
	 */
	private class MainInfoTask extends AsyncTask<Void, Void, Void>
	{
		private int resultCode = -1;
		private String startEndTime = "";
		private ArrayList<SpeakerBean> loadedSpeakers = new ArrayList<SpeakerBean>();
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// The progress indicator shown here is dismissed in onPostExecute, whatever the
			// outcome.
			showProgress();
		}
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			String url = Utils.getBaseURL() + "findTopicInfoByTid";
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();  
			requestParams.add(new BasicNameValuePair("topicid",topicId));
			requestParams.add(new BasicNameValuePair("userid", GlobalVariable.userID));
			String resultData = Utils.getData(url, requestParams);
			if(!TextUtils.isEmpty(resultData)) 
			{
				try
				{ 
					JSONObject jsonObject = new JSONObject(resultData);
					resultCode = jsonObject.getInt("result");
					// Fields are parsed only when result is 1. If any expected key is missing, a
					// JSONException resets resultCode to -1, even though result was 1, and the
					// load counts as failed.
					if(resultCode == 1)
					{
						isFavTopic = jsonObject.getBoolean("isFavTopic");
						hasDoclist = jsonObject.getBoolean("hasDoclist");
						hasRecord = jsonObject.getBoolean("hasRecord");
						//topic
						JSONObject topicJsonObject = jsonObject.getJSONObject("topic");
						topicBean = new TopicBean();
						topicBean.setBegintime(topicJsonObject.getString("begintime"));
						topicBean.setEndtime(topicJsonObject.getString("endtime"));
						topicBean.setId(topicJsonObject.getInt("id"));
						topicBean.setIsDetail(topicJsonObject.getInt("isDetail"));
						topicBean.setMeetid(topicJsonObject.getInt("meetid"));
						topicBean.setRoomid(topicJsonObject.getInt("roomid"));
						topicBean.setTitle(topicJsonObject.getString("title"));
						topicBean.setDingcount(topicJsonObject.getInt("agreeCount"));
						topicBean.setCaicount(topicJsonObject.getInt("disagreeCount"));
      					//speaker
						JSONArray speakJsonArray = jsonObject.getJSONArray("speakers"); 
						for(int i = 0;i < speakJsonArray.length();i++)
						{
							JSONObject speakerJsonObject = speakJsonArray.getJSONObject(i);
							SpeakerBean speakerBean = new SpeakerBean();
							speakerBean.setCompanyname(speakerJsonObject.getString("companyname"));
							// The server returns a relative head-image path, and it is joined onto
							// a fixed base address.
							speakerBean.setHeadimage("http://image.example" + speakerJsonObject.getString("headimage"));
							speakerBean.setId(speakerJsonObject.getInt("id"));
							speakerBean.setPosition(speakerJsonObject.getString("position"));
							speakerBean.setUsername(speakerJsonObject.getString("username"));
							loadedSpeakers.add(speakerBean);
						}
						
						
						String startTime = topicBean.getBegintime();
						String endTime = topicBean.getEndtime();
						try
						{
							// For a time laid out as "YYYY-MM-DD hh:mm:ss", substring(5,16) keeps
							// "MM-DD hh:mm" and substring(10,16) keeps " hh:mm" with its leading
							// space. A shorter string throws, and startEndTime stays empty, so the
							// time view shows nothing.
							startEndTime = startTime.substring(5, 16) +"--" + endTime.substring(10,16);
						}
						catch(StringIndexOutOfBoundsException exception)
						{
							
						}
						
					}
				}
				catch (JSONException e) 
				{
					resultCode = -1;
					e.printStackTrace();
				}
			}
			else
			{
				resultCode = -1;
			}
			return null;
		}
		

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			dismissProgress();
			
			// Runs on the UI thread, so every view update for a successful load happens here.
			if(1 == resultCode)
			{
				isSuccess = true;
				// Replaces the list with the freshly parsed speakers before showSpeaker reads it.
				// The question screen later receives the same list.
				speakList = loadedSpeakers;
				agandaSubTitle.setText(topicBean.getTitle());
				agendaSubTime.setText(startEndTime);
				// Only the favorited state sets an icon here; the not-favorited case leaves the
				// icon as it is.
				if(isFavTopic)
				{
					collectionImageView.setImageResource(R.drawable.collection_sel);
				}
				  
				//显示嘉宾
				if(speakList.size() > 0)
				{
					showSpeaker();
				}
				tv_ding_count.setText("("+topicBean.getDingcount()+")");
				tv_cai_count.setText("("+topicBean.getCaicount()+")");
				// Seeds this screen's counters from the server. After that, votes only add 1 locally
				// and never fetch the counts again.
				mTingCount =  topicBean.getDingcount();
				mCaiCount = topicBean.getCaicount();
				
			}
			else
			{
				// Any failed load leaves isSuccess false, so the next onResume tries again.
				Toast.makeText(AdvanceAgendaSubActivity.this, "网络正忙,请稍候再试", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	
}
