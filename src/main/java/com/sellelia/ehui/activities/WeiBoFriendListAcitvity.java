/*
 * Fetches a paged list of WeiboBean users through Utility.getAttentionList, shows them in a
 * pull-down list with a checkbox per row, and returns the checked users to the caller. A refresh
 * task loads page 1 and replaces the rows, and a load-more task appends the next page. Both tasks
 * share pageIndex, pageCount and sinaList with the adapter. Checkbox toggles collect beans in
 * tempList, which saveData hands back in an Intent under RETURN_CODE.
 */
package com.sellelia.ehui.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.beans.WeiboBean;
import com.sellelia.ehui.views.PullDownView;
import com.sellelia.ehui.views.WebImageView;
import com.sellelia.ehui_education.R;
import com.ellatro.sina.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class WeiBoFriendListAcitvity extends BaseActivity implements PullDownView.OnPullDownListener{

	/**
	 * Result code given to setResult when at least one user is selected; callers compare against
	 * this value, not RESULT_OK.
	 */
	public static final int RETURN_CODE = 10000;
	private LoadDataTask loadDataTask = null;
	private LoadMoreDataTask loadMoreDataTask = null;
	private ArrayList<WeiboBean> sinaList = new ArrayList<WeiboBean>();
	/**
	 * Selected beans; kept across scrolling and refreshes, so a row is checked again whenever its
	 * bean is still in here.
	 */
	private ArrayList<WeiboBean> tempList = new ArrayList<WeiboBean>();
	private LayoutInflater mInflater = null;
	private PullDownView mPullDownView = null;
	private ListView myListView;
	private Adapter adapter = null;
	/**
	 * 1-based page number; onMore advances it before fetching, and an empty load-more result rolls
	 * it back so the same page can be requested again.
	 */
	private int pageIndex = 1;
	/**
	 * Page size sent with every request.
	 */
	private int pageCount = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_friends_interface);
		mInflater = LayoutInflater.from(this);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so coming back to the activity reloads page 1; tempList is
		// untouched, so earlier selections stay checked.
		onRefresh();
	}
	
	
	private void initView() {
		((TextView) findViewById(R.id.top_title_TextView)).setText("邀请好友");
		((Button) findViewById(R.id.top_right_Button)).setText("完成");
		mPullDownView = (PullDownView) findViewById(R.id.weibo_pullDownView);
		mPullDownView.setOnPullDownListener(this);
        myListView = mPullDownView.getListView();
		adapter = new Adapter();
		myListView.setAdapter(adapter);
		// Header and footer stay hidden until the first refresh finishes and LoadDataTask shows
		// them.
		mPullDownView.enableAutoFetchMore(false, 1);
		mPullDownView.setHideFooter();
		mPullDownView.setHideHeader();
	}

	public void backEvent(View view) {
		finish();
	}
	
	public void saveData(View view){
		// With nothing selected no result is set, so the caller gets the default canceled result.
		if(tempList.size()>0) {
			Intent intent = new Intent();
			intent.putParcelableArrayListExtra("weibolist", tempList);
			setResult(RETURN_CODE,intent);
		}
		finish();
	}
	
	private class Adapter extends BaseAdapter{
		public int getCount() {
			return sinaList.size();
		}

		public WeiboBean getItem(int position) {
			return sinaList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.weibo_list_item1, null);
				holder = new ViewHolder();
				holder.userHeadImg = (WebImageView) convertView.findViewById(R.id.user_icon);
				holder.userName = (TextView) convertView.findViewById(R.id.user_name);
				holder.sexType = (ImageView) convertView.findViewById(R.id.sex_id);
				holder.chk_isSelect = (CheckBox) convertView.findViewById(R.id.isSelect_CheckBox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final WeiboBean bean = sinaList.get(position);
			String userName = bean.getName();
			String sexType = bean.getGender();
			String headURL = bean.getProfile_image_url();
			holder.userHeadImg.setImageWithURL(WeiBoFriendListAcitvity.this, headURL, R.drawable.user_icon);
			holder.userName.setText(userName);
			// Gender codes "f" and "m" pick an icon; any other value clears the image so a
			// recycled row keeps no earlier icon.
			if (sexType.equals("f")) {
				holder.sexType.setImageResource(R.drawable.women_icon);
			} else if (sexType.equals("m")) {
				holder.sexType.setImageResource(R.drawable.man_icon);
			} else {
				holder.sexType.setImageDrawable(null);
			}
			
			// The listener is replaced before setChecked so that restoring the check state on a
			// recycled row touches this row's bean, not the bean the view last showed. Because
			// setChecked passes tempList.contains(bean), the callback finds tempList already
			// matching and changes nothing.
			holder.chk_isSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if(isChecked){
						if(!tempList.contains(bean)){
							tempList.add(bean);
						}
					}else{
						if(tempList.contains(bean)){
							tempList.remove(bean);
						}
					}
				}
			});
			holder.chk_isSelect.setChecked(tempList.contains(bean));
			return convertView;
		}
		private final class ViewHolder {
			private WebImageView userHeadImg;
			private TextView userName;
			private ImageView sexType;
			private CheckBox chk_isSelect;
		}
	}
	
	/************************ 分页加载数据 *******************************/

	@Override
	public void onRefresh() {
		if (loadDataTask != null) {
			loadDataTask.cancel(true);
			loadDataTask = null;
		}
		// A cancelled AsyncTask skips onPostExecute, so notifyDidMore is called here to end the
		// load-more state the cancelled task would have closed.
		if (loadMoreDataTask != null) {
			loadMoreDataTask.cancel(true);
			loadMoreDataTask = null;
			mPullDownView.notifyDidMore();
		}
		loadDataTask = new LoadDataTask();
		loadDataTask.execute();
	}

	@Override
	public void onMore() {
		// Incremented before the task is built so doInBackground reads the new page, e.g. 1 → 2;
		// on an empty result LoadMoreDataTask sets it back to 1.
		pageIndex += 1;
		if (loadMoreDataTask != null) {
			loadMoreDataTask.cancel(true);
			loadMoreDataTask = null;
		}
		loadMoreDataTask = new LoadMoreDataTask();
		loadMoreDataTask.execute();
	}
	
	private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		private List<WeiboBean> sinaList1 = new ArrayList<WeiboBean>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPullDownView.RefreshStart();
			// Reset on the UI thread before doInBackground reads it, so a refresh asks for page 1
			// whatever onMore left behind.
			pageIndex = 1;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				sinaList1 = Utility.getAttentionList(accessToken,pageCount,pageIndex,sina_uid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mPullDownView.setShowHeader();
			mPullDownView.setShowFooter();
			mPullDownView.RefreshComplete();
			// A non-empty page replaces all rows; selections in tempList are not cleared.
			if (sinaList1.size() > 0 && !sinaList.contains(sinaList1)) {
				sinaList.clear();
				sinaList.addAll(sinaList1);
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(WeiBoFriendListAcitvity.this, "网络正忙,请稍候再试",Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {
		private List<WeiboBean> sinaList1 = new ArrayList<WeiboBean>();

		@Override
		protected Void doInBackground(Void... params) {
			try {
				sinaList1 = Utility.getAttentionList(accessToken,pageCount,pageIndex,sina_uid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mPullDownView.notifyDidMore();
			// Appends the page after the rows already shown; the else branch undoes the increment
			// from onMore.
			if (sinaList1.size() > 0 && !sinaList.contains(sinaList1)) {
				sinaList.addAll(sinaList1);
				adapter.notifyDataSetChanged();
			} else {
				pageIndex -= 1;
				Toast.makeText(WeiBoFriendListAcitvity.this, "网络正忙,请稍候再试",Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps a late onPostExecute from touching the views or adapter after the
		// activity is destroyed.
		if (loadDataTask != null){
			loadDataTask.cancel(true);
			loadDataTask = null;
		}
		if (loadMoreDataTask != null) {
			loadMoreDataTask.cancel(true);
			loadMoreDataTask = null;
		}
		sinaList.clear();
		tempList.clear();
	}
	
	
}
