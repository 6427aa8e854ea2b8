/*
 * Backs a list view with one row per UserAndMeInfo, showing a head image, name, gender icon,
 * position, company and a contact-status icon. getView reuses recycled rows through a ViewHolder
 * stored as the row's tag, so findViewById runs only when a row is first inflated. The adapter
 * holds the caller's list rather than a copy, so loadMoreData and clearData change it in place and
 * then ask the view to redraw. The type passed to the constructor decides once whether the status
 * icon column is shown.
 */
package com.sellelia.ehui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelia.ehui.beans.UserAndMeInfo;
import com.sellelia.ehui.views.WebImageView;
import com.sellelia.ehui_education.R;

import java.util.List;

/**
 * 用户列表
 */
public class UserListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater = null;
	private List<UserAndMeInfo> list = null;
	int type = 1; //type为0时隐藏联系状态图标，不为0时显示

	public UserListAdapter(List<UserAndMeInfo> list, Context context, int type) {
		this.list = list;
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
		this.type = type;
	}

	public int getCount() {
		return list.size();
	}

	public UserAndMeInfo getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each call reads every value again from the item at position, so a recycled row is rebound to
	 * the item it now stands for.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.user_list_item, null);
			holder = new ViewHolder();
			holder.userHeadImg = (WebImageView) convertView.findViewById(R.id.user_icon);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.sexType = (ImageView) convertView.findViewById(R.id.sex_id);
			holder.position = (TextView) convertView.findViewById(R.id.user_position);
			holder.corporation = (TextView) convertView.findViewById(R.id.user_corporation);
			holder.connection = (ImageView) convertView.findViewById(R.id.user_attention);
			
			// Visibility is set only when a row is inflated, which is enough because type is fixed
			// for the adapter's life.
			if(type == 0) {
				holder.connection.setVisibility(View.GONE);
			} else {
				holder.connection.setVisibility(View.VISIBLE);
			}
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String url = list.get(position).getHeadURL();//获取数据
		String userName = list.get(position).getUserName();
		int sexType = list.get(position).getSexType();
		String userPosition = list.get(position).getPosition(); //职位
		String corporation = list.get(position).getCorporation();  //公司
		int connection = list.get(position).getUserToContact();
		
		// A fixed suffix is appended to the head URL to ask for the sized image; for example
		// ".../abc" becomes ".../abc_zoom_80.jpg". user_icon is passed as the default image.
		url = url + "_zoom_80.jpg";//大小问题
		holder.userHeadImg.setImageWithURL(context, url, R.drawable.user_icon);
		
		holder.userName.setText(userName);
		holder.position.setText(userPosition);
		holder.corporation.setText(corporation);
		// Only 0 and 1 set an icon; any other value clears it.
		if(0 == sexType) {
			holder.sexType.setImageResource(R.drawable.women_icon);
		} else if(1 == sexType) {
			holder.sexType.setImageResource(R.drawable.man_icon);
		} else {
			holder.sexType.setImageDrawable(null);
		}
		// Status codes 0, 1, 2 and 4 each pick their own icon, and the codes do not follow the
		// drawable names: 2 shows connection3 and 4 shows connection2.
		if(0 == connection) {
			holder.connection.setImageResource(R.drawable.connection0);
		}
		if(4 == connection) {
			holder.connection.setImageResource(R.drawable.connection2);
		}
		if(1 == connection) {
			holder.connection.setImageResource(R.drawable.connection1);
		}
		if(2 == connection) {
			holder.connection.setImageResource(R.drawable.connection3);
		}

		return convertView;
	}

	/**
	 * 加载更多数据
	 * 
	 * @param moreList
	 */
	public void loadMoreData(List<UserAndMeInfo> moreList) {
		// Appends to the list given to the constructor, so the caller's list grows as well, then
		// redraws.
		list.addAll(moreList);
		notifyDataSetChanged();
	}

	/**
	 * 清除数据
	 */
	public void clearData() {
		// When the list is already empty, nothing changes and no redraw is requested.
		if (list.size() > 0) {
			list.clear();
			notifyDataSetChanged();
		}
	}

	private final class ViewHolder {
		private WebImageView userHeadImg;
		private TextView userName;
		private ImageView sexType;
		private TextView position;
		private TextView corporation;
		private ImageView connection;
	}
}
