/*
 * Backs a list of recommended users that mixes group header rows with user rows. A row whose user
 * name is one of the strings in listTag is drawn as a header and is disabled. Every other row
 * shows avatar, name, sex icon and a follow button. Clicking the button starts an AsyncTask that
 * switches the button background and flips the row's mFlag before posting the relation change,
 * then switches both back with a toast if the reply's result is not 1. loadMoreData appends rows
 * and clearData empties them, each asking the list to redraw.
 */
package com.sellelia.ehui.adapters;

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

import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.UserAndMeInfo;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.WebImageView;
import com.sellelia.ehui_education.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommItemAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private List<UserAndMeInfo> list = null;
	/**
	 * A row counts as a header when its user name equals one of these strings, so a user whose
	 * name matches a tag is shown as a header too.
	 */
	private List<String> listTag = null; // 用户分组
	private Context context;

	public RecommItemAdapter(Context context, List<UserAndMeInfo> list,
			List<String> listTag) {
		this.list = list;
		this.listTag = listTag;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return list.size();
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the ListView ask isEnabled for each row, which is how header rows
		// become unselectable.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// 不是分组
		return !listTag.contains(getItem(position).getUserName());
	}

	public UserAndMeInfo getItem(int position) {
		return list.get(position);
	};

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		View view = null;
		// A new view is inflated on every call, and its layout depends on whether this row is a
		// header.
		if (listTag.contains(getItem(position).getUserName())) {
			view = mInflater.inflate(R.layout.group_list_item_tag, null);
			TextView textView = (TextView) view
					.findViewById(R.id.group_list_item_text);
			textView.setText(getItem(position).getUserName());
		}
		else {
			view = mInflater.inflate(R.layout.recomm_list_item, null);
			holder = new ViewHolder();
			holder.userHeadImg = (WebImageView) view
					.findViewById(R.id.user_icon);
			holder.userName = (TextView) view.findViewById(R.id.username_textview);
			holder.sexType = (ImageView) view.findViewById(R.id.user_sex_type);
			holder.addAttentionButton = (Button) view
					.findViewById(R.id.add_attention);
			view.setTag(holder);

			String headURL = list.get(position).getHeadURL();
			String userName = list.get(position).getUserName();
			int sexType = list.get(position).getSexType();

			// The image is requested by appending a size suffix, e.g. a head URL "x" becomes
			// "x_zoom_80.jpg"; user_icon is passed as the placeholder image.
			headURL = headURL + "_zoom_80.jpg";
			holder.userHeadImg.setImageWithURL(context, headURL,
					R.drawable.user_icon);
			holder.userName.setText(userName);

			// Sex type 0 picks the women icon and 1 the man icon; any other value leaves the
			// layout's default image.
			if (sexType == 0) {
				holder.sexType.setImageResource(R.drawable.women_icon);
			}
			if (1 == sexType) {
				holder.sexType.setImageResource(R.drawable.man_icon);
			}
			String friendUserid = list.get(position).getUserID();
			// 已关注的行重绘时仍显示取消关注
			if (list.get(position).ismFlag()) {
				holder.addAttentionButton.setBackgroundResource(R.drawable.cancer_attention_selector);
			}
			// Each bind gets its own listener holding this row's bean, so follow state lives on
			// the UserAndMeInfo object and survives redraws.
			holder.addAttentionButton.setOnClickListener(new addAttentionEvent(
					friendUserid, list.get(position)));
		}

		return view;
	}

	/***
	 * 加载更多数据
	 * 
	 * @param lists
	 */
	public void loadMoreData(List<UserAndMeInfo> lists) {
		// A null argument is ignored; otherwise the items are copied in and then the caller's list
		// is emptied.
		if (lists != null) {
			list.addAll(lists); 
			this.notifyDataSetChanged();
			lists.clear();
		}
	}

	/**
	 * 清空数据集合
	 */
	public void clearData() {
		if (list.size() > 0) {
			list.clear();
			this.notifyDataSetChanged();
		}

	}

	private final class ViewHolder {
		private WebImageView userHeadImg; // 头像
		private TextView userName; // 用户名
		private ImageView sexType; // 用户的性别图标
		private Button addAttentionButton; // 加关注
	}

	private class addAttentionEvent implements View.OnClickListener {
		private String friendUserid = null;
		private UserAndMeInfo row = null; // 该行的用户，其mFlag为关注状态
		/**
		 * The most recent request started by this listener; a new click cancels it before starting
		 * another.
		 */
		private ConnectionOpera conOpera = null;

		public addAttentionEvent(String friendUserid, UserAndMeInfo row) {
			this.friendUserid = friendUserid;
			this.row = row;
		}

		@Override
		public void onClick(View v) {
			Button button = (Button) v;
			if (conOpera != null) {
				conOpera.cancel(true);
				conOpera = null;
			}
			conOpera = new ConnectionOpera(button);
			conOpera.execute();
		}

		// 请求数据类
		private class ConnectionOpera extends AsyncTask<Void, Void, Void> {
			private Button button = null;
			/**
			 * Stays -1 unless the reply parses and carries a "result" field.
			 */
			private int resultCode = -1;

			public ConnectionOpera(Button button) {
				this.button = button;
			}

			@Override
			protected void onPreExecute() {
				// The background is switched before the request starts, using the row's mFlag as
				// it is at that moment.
				if (row.ismFlag()) {
					button.setBackgroundResource(R.drawable.add_attention_selector);
				} else {
					button.setBackgroundResource(R.drawable.cancer_attention_selector);
				}
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				String baseURL = Utils.getBaseURL() + "ucenter/operUserRelation";
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("userid", GlobalVariable.userID));
				list.add(new BasicNameValuePair("friendid", friendUserid));
				
				
				// flag "0" is sent when the row's mFlag is true and "1" when it is false. mFlag is
				// then flipped so the next click on this row sends the other value, unless the
				// request fails.
				if (row.ismFlag()) {
					list.add(new BasicNameValuePair("flag", "0"));
				} else {
					list.add(new BasicNameValuePair("flag", "1"));
				}

				if (row.ismFlag()) {
					row.setmFlag(false);
				} else {
					row.setmFlag(true);
				}

				// The request runs on the background thread; an empty reply is treated as a
				// failure, the same as a parse error.
				String resultValue = Utils.getData(baseURL, list);
				if (!TextUtils.isEmpty(resultValue)) {// 检查网络是否中断，成功，再解析数据
					try {
						JSONObject dataJson = new JSONObject(resultValue);
						resultCode = dataJson.getInt("result"); // 失败 -1， 成功 1
					} catch (JSONException e) {
						resultCode = -1;
						e.printStackTrace();
					}
				} else {
					resultCode = -1;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Only result 1 counts as success. Anything else shows a failure toast, and the
				// row's mFlag and the button background are switched back.
				if (1 != resultCode) {
					// Example: with mFlag false the click sent flag "1", set mFlag true and showed
					// the cancel background; a failed reply sets mFlag back to false and restores
					// add_attention_selector.
					row.setmFlag(!row.ismFlag());
					if (row.ismFlag()) {
						button.setBackgroundResource(R.drawable.cancer_attention_selector);
					} else {
						button.setBackgroundResource(R.drawable.add_attention_selector);
					}
					Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
