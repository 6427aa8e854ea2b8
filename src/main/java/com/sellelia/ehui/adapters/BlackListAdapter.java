/*
 * Shows blocked users in a list and lets each row unblock its user. getView binds a BlackUserInfo
 * to a recycled row and gives the row's button an UNBlackEvent carrying that user's ID. A click
 * starts a CancerBlack task, which posts the current user ID, the row's user ID and flag "3" to
 * "ucenter/operUserRelation". On the UI thread it then removes the entry if the server answered 1,
 * or shows a toast otherwise. The list passed to the constructor is kept by reference, and the
 * adapter, the task and the caller all change that same list.
 */
package com.sellelia.ehui.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.beans.BlackUserInfo;
import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.WebImageView;
import com.sellelia.ehui_education.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BlackListAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null; 
	/**
	 * Shared by reference with the caller; loadMoreData, clearData and a successful CancerBlack
	 * all change it in place.
	 */
	private List<BlackUserInfo> list = null;
	private Context context;

	public BlackListAdapter(Context context, List<BlackUserInfo> list) {
		this.list = list;
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public BlackUserInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Child lookups happen only when a row is first inflated; the ViewHolder is stored as the
		// row's tag so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.black_list_item, null);
			holder = new ViewHolder();

			holder.userHeadImg = (WebImageView) convertView
					.findViewById(R.id.user_head);

			holder.userName = (TextView) convertView
					.findViewById(R.id.user_name);
			
			holder.sexType = (ImageView) convertView
					.findViewById(R.id.sex_type);

			holder.position = (TextView) convertView
					.findViewById(R.id.user_position);

			holder.corporation = (TextView) convertView
					.findViewById(R.id.user_corporation);
			
			holder.un_black = (Button)convertView.findViewById(R.id.unsel_black);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Declared final because the click listener created below keeps it after getView returns.
		final String userID = list.get(position).getUserId();
		// 用户头像
		String headURL = list.get(position).getUserHeadURL();
		// 用户名
		String userName = list.get(position).getUserName();
		// 用户性别
		int sexType = list.get(position).getSexType();
		// 用户职位
		String user_position = list.get(position).getUserPosition();
		// 用户公司
		String user_corporation = list.get(position).getUserCorporation();
		
		// Builds the thumbnail address from the stored head URL, so an entry "abc" loads
		// "abc_zoom_80.jpg".
		headURL = headURL + "_zoom_80.jpg";
		
		holder.userHeadImg.setImageWithURL(context, headURL, R.drawable.user_icon);
		holder.userName.setText(userName);
		// Only 0 and 1 set an icon. Any other value clears the icon.
		if(0 == sexType){
			holder.sexType.setImageResource(R.drawable.women_icon);
		}
		else if(1 == sexType){
			holder.sexType.setImageResource(R.drawable.man_icon);
		}
		else {
			holder.sexType.setImageDrawable(null);
		}
		holder.position.setText(user_position);
		holder.corporation.setText(user_corporation);
		
		// A fresh listener is created on every bind.
		// The task later removes the list entry with that user ID.
		holder.un_black.setOnClickListener(new UNBlackEvent(userID));
		
		return convertView;
	}
	
	/**
	 * Only appends to the shared list and does not call notifyDataSetChanged, so the caller must
	 * do that for the rows to update.
	 */
	public void loadMoreData(List<BlackUserInfo> moreList)
	{
		list.addAll(moreList);
	}
	
	/**
	 * 清除所有数据
	 */
	public void clearData()
	{
		// An empty list is left alone.
		if(list.size() > 0)
		{
			list.clear();
		}
	}
	
	private final class ViewHolder {
		private WebImageView userHeadImg;
		private TextView userName;
		private ImageView sexType;
		private TextView position;
		private TextView corporation;
		private Button un_black;
	}
	
	/**
	 * 取消黑名单
	 */
	private class UNBlackEvent implements View.OnClickListener{
		
		private String userID;
		/**
		 * The last task this listener started; since getView makes a new listener on every bind,
		 * it only tracks clicks made through this listener.
		 */
		private CancerBlack cancerBlack;

		/**
		 * 构造方法
		 * 
		 * @param userID
		 *            用户ID
		 */
		public UNBlackEvent(String userID) {
			this.userID = userID;
		}

		@Override
		public void onClick(View v) {
			
			
			// A second click cancels the running task, interrupting it if needed, and starts a new
			// instance, because an AsyncTask can be executed only once.
			if (cancerBlack != null) {
				cancerBlack.cancel(true);
			}
			cancerBlack = new CancerBlack(userID);
			cancerBlack.execute();
		}

	}
	
	private class CancerBlack extends AsyncTask<Void, Void, Void> {

		private ProgressDialog save_pDialog;
		private String responseResult = "";
		private String friendId;
		/**
		 * Starts at -1 and stays at -1 unless the server returns a parseable "result".
		 */
		private int resultCode = -1;

		public CancerBlack(String friendId) {
			this.friendId = friendId;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground; onPostExecute dismisses the dialog.
			save_pDialog = new ProgressDialog(context);
			save_pDialog.setMessage("正在加载...");
			save_pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			String url = Utils.getBaseURL() + "ucenter/operUserRelation";
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();

			nvps.add(new BasicNameValuePair("userid", GlobalVariable.userID));
			nvps.add(new BasicNameValuePair("friendid", friendId));
			nvps.add(new BasicNameValuePair("flag", "3"));
			nvps.add(new BasicNameValuePair("authKey", GlobalVariable.macLimit));

			responseResult = Utils.getData(url, nvps);
			
			// A null or empty response, a body that is not JSON, or one without an int "result"
			// all end as -1.
			if(!TextUtils.isEmpty(responseResult))
			{
				try {
					resultCode = new JSONObject(responseResult).getInt("result");
				} catch (JSONException e) {
					resultCode = -1;
					e.printStackTrace();
				}
			}
			else {
				resultCode = -1;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			save_pDialog.dismiss();
			// Only a result of exactly 1 counts as success.
			if (1 == resultCode) {
				// Removes the row for this friendId and refreshes the view only on success. On
				// any other result the list stays unchanged.
				for (int i = 0; i < list.size(); i++) {
					// TextUtils.equals also treats two null IDs as equal; only the first matching
					// entry is removed.
					if (TextUtils.equals(list.get(i).getUserId(), friendId)) {
						list.remove(i);
						break;
					}
				}
				BlackListAdapter.this.notifyDataSetChanged();
			}
			else {
				Toast.makeText(context, "网络正忙,请稍候再试...", Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
		}

	}
}
