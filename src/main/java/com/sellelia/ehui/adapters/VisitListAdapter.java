/*
 * Shows visitors as rows built from fields read directly off each OtherUser: head image, name,
 * gender icon, position, company and a relation icon chosen from flag. It uses the same ViewHolder
 * pattern as the user list and inflates visit_list_item only when no recycled row is given. The
 * constructor's list is held, not copied, so loadMoreData and clearData change the caller's list.
 * Neither method calls notifyDataSetChanged, so the caller must call it for the view to update.
 */
package com.sellelia.ehui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelia.ehui.beans.OtherUser;
import com.sellelia.ehui.views.WebImageView;
import com.sellelia.ehui_education.R;

import java.util.List;

public class VisitListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater = null;
	private List<OtherUser> list = null;

	public VisitListAdapter(Context context, List<OtherUser> list) {
		this.list = list;
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
	}

	public int getCount() {
		return list.size();
	}

	public OtherUser getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.visit_list_item, null);
			holder = new ViewHolder();
			holder.userHeadImg = (WebImageView) convertView.findViewById(R.id.user_head);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.sexType = (ImageView) convertView.findViewById(R.id.sex_type);
			holder.position = (TextView) convertView.findViewById(R.id.user_position);
			holder.corporation = (TextView) convertView.findViewById(R.id.user_corporation);
			holder.user_con = (ImageView) convertView.findViewById(R.id.user_conn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String url = list.get(position).headimage;//获取数据
		String userName = list.get(position).username;
		int sexType = list.get(position).gender;
		String user_position = list.get(position).position; //职位
		String user_corporation = list.get(position).companyname; //公司
		int type = list.get(position).flag;
		
		// Same suffix rule as the user list: "x" becomes "x_zoom_80.jpg" before loading.
		url = url + "_zoom_80.jpg";//大小问题
		holder.userHeadImg.setImageWithURL(context, url, R.drawable.user_icon);
		
		holder.userName.setText(userName);
		// Gender codes: 0 shows the women icon, 1 the man icon, and any other value clears it.
		if(0 == sexType) {
			holder.sexType.setImageResource(R.drawable.women_icon);
		} else if(1 == sexType) {
			holder.sexType.setImageResource(R.drawable.man_icon);
		} else {
			holder.sexType.setImageDrawable(null);
		}
		holder.position.setText(user_position);
		holder.corporation.setText(user_corporation);
		// Flag values map to icons as in the user list: 0 to connection0, 1 to connection1, 2 to
		// connection3 and 4 to connection2.
		if(0 == type) {
			holder.user_con.setImageResource(R.drawable.connection0);
		}
		if(2 == type) {
			holder.user_con.setImageResource(R.drawable.connection3);
		}
		if(1 == type) {
			holder.user_con.setImageResource(R.drawable.connection1);
		}
		if(4 == type) {
			holder.user_con.setImageResource(R.drawable.connection2);
		}

		return convertView;
	}

	/**
	 * 加载更多数据
	 * 
	 * @param moreList
	 */
	public void loadMoreData(List<OtherUser> moreList) {
		// Appends to the shared list without redrawing.
		list.addAll(moreList);
	}

	/**
	 * 清除数据
	 */
	public void clearData() {
		if (list.size() > 0) {
			list.clear();
		}
	}

	private final class ViewHolder {
		private WebImageView userHeadImg;
		private TextView userName;
		private ImageView sexType;
		private TextView position;
		private TextView corporation;
		private ImageView user_con;
	}
}
