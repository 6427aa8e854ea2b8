/*
 * Feeds a ListView with candidate friends from one source, one row per UserAndMeInfo, showing head
 * image, name, distance, a sex icon and a follow-state icon. getView builds or recycles a row
 * through ViewHolder and then maps the numeric sex and contact codes to drawables. The
 * constructor's type decides once whether the follow icon is shown at all. loadMoreData and
 * clearData change the shared list and then notify the ListView, so paging and reset must go
 * through them.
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
 * 添加好友列表（推荐、附近、新浪、腾讯好友）
 */
public class AddFriendsAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater = null;
	private List<UserAndMeInfo> list = null;
	int type = 1; //type为0时隐藏关注状态图标，不为0时显示

	/**
	 * The list is kept by reference, so loadMoreData and clearData change the caller's list too.
	 */
	public AddFriendsAdapter(List<UserAndMeInfo> list, Context context, int type) {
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
	 * A recycled row already has its views cached in the ViewHolder tag, so only new rows pay for
	 * inflate and findViewById; every bound field is then overwritten so nothing from the previous
	 * position leaks through.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.addfriends_list_item, null);
			holder = new ViewHolder();
			holder.userHeadImg = (WebImageView) convertView.findViewById(R.id.user_icon);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.sexType = (ImageView) convertView.findViewById(R.id.sex_id);
			holder.connection = (ImageView) convertView.findViewById(R.id.btn_isattention);
			holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
			
			// Visibility is set only when a row is first inflated, so it holds only while type
			// stays as the constructor set it; changing the field later leaves existing rows as
			// they were.
			if(type == 0) {
				holder.connection.setVisibility(View.GONE);
			} else {
				holder.connection.setVisibility(View.VISIBLE);
			}
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserAndMeInfo info = list.get(position);
		int sexType = info.getSexType();
		int connection = info.getUserToContact();
		
		// The head URL is used as it is: rows from Sina and QQ carry their own absolute URLs,
		// which a size suffix would break.
		holder.userHeadImg.setImageWithURL(context, info.getHeadURL(), R.drawable.user_icon);
		holder.userName.setText(info.getUserName());
		holder.distance.setText(info.getDistance());
		
		// 0 女 1 男；其他值不显示性别图标
		if(0 == sexType) {
			holder.sexType.setImageResource(R.drawable.women_icon);
		} else if(1 == sexType) {
			holder.sexType.setImageResource(R.drawable.man_icon);
		} else {
			// Clearing the image matters because the row may be recycled: a user with sexType 0
			// followed by one with sexType 5 would otherwise keep showing the women icon.
			holder.sexType.setImageDrawable(null);
		}
		// Same icons as the user list: 2 shows connection3 and 4 shows connection2.
		if(0 == connection) {
			holder.connection.setImageResource(R.drawable.connection0);
		} else if(1 == connection) {
			holder.connection.setImageResource(R.drawable.connection1);
		} else if(2 == connection) {
			holder.connection.setImageResource(R.drawable.connection3);
		} else if(4 == connection) {
			holder.connection.setImageResource(R.drawable.connection2);
		} else {
			// Any code not matched above, for example 3, clears the icon so a recycled row does
			// not keep the previous user's state.
			holder.connection.setImageDrawable(null);
		}

		return convertView;
	}

	/**
	 * 加载更多数据
	 * 
	 * @param moreList
	 */
	public void loadMoreData(List<UserAndMeInfo> moreList) {
		list.addAll(moreList);
		notifyDataSetChanged();
	}

	/**
	 * 清除数据
	 */
	public void clearData() {
		// On an already empty list nothing is cleared and no notify is sent, so calling it twice
		// costs nothing.
		if (list.size() > 0) {
			list.clear();
			notifyDataSetChanged();
		}
	}

	private final class ViewHolder {
		private WebImageView userHeadImg;
		private TextView userName;
		private ImageView sexType;
		private ImageView connection;
		private TextView distance;
	}
}
