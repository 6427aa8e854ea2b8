/*
 * Lists users with avatar, name, sex icon, position and company and, unless type is 0, a check box
 * per row for picking users. Each check box listener adds or removes the row's user id in the
 * public andWhoList, which callers read as the current selection. getView restores each box's
 * state from that list, so reused views show the right selection. loadMoreData appends rows and
 * clearData empties them, and neither changes andWhoList.
 */
package com.sellelia.ehui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelia.ehui.beans.UserAndMeInfo;
import com.sellelia.ehui.views.WebImageView;
import com.sellelia.ehui_education.R;

import java.util.ArrayList;
import java.util.List;

public class UserAndMeInfoAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private List<UserAndMeInfo> list = null;
	/**
	 * Public so the caller can read the picked ids; they appear in the order the boxes were
	 * checked.
	 */
	public List<String> andWhoList = null; // 选中的全部人员id
	int type = 1; // type 为 0 时不显示复选框
	private Context context;

	public UserAndMeInfoAdapter(List<UserAndMeInfo> list, Context context,
			int type) {
		this.list = list;
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
		this.type = type;
		andWhoList = new ArrayList<String>();
	}

	public int getCount() {
		return list.size();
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
		if (convertView == null) {
			view = mInflater.inflate(R.layout.andwho_list_item, null);
			holder = new ViewHolder();
			holder.userHeadImg = (WebImageView) view
					.findViewById(R.id.user_icon);
			holder.userName = (TextView) view.findViewById(R.id.user_name);
			holder.sexType = (ImageView) view.findViewById(R.id.sex_id);
			holder.position = (TextView) view.findViewById(R.id.user_position);// 职位
			holder.corporation = (TextView) view
					.findViewById(R.id.user_corporation);// 公司
			holder.connection = (CheckBox) view
					.findViewById(R.id.isSelect_CheckBox); // 复选框
			// Visibility is set only when a view is inflated; since type is fixed per adapter,
			// reused views already have the right state.
			if (type == 0) {
				holder.connection.setVisibility(View.GONE);
			} else {
				holder.connection.setVisibility(View.VISIBLE);
			}

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		String headURL = list.get(position).getHeadURL();
		String userName = list.get(position).getUserName();
		int sexType = list.get(position).getSexType();
		String userPosition = list.get(position).getPosition();
		String corporation = list.get(position).getCorporation();

		// The image is requested by appending a size suffix, e.g. "x" becomes "x_zoom_80.jpg".
		headURL = headURL + "_zoom_80.jpg";
		holder.userHeadImg.setImageWithURL(context, headURL,
				R.drawable.user_icon);
		holder.userName.setText(userName);
		holder.position.setText(userPosition);
		holder.corporation.setText(corporation);

		if (sexType == 0) {
			holder.sexType.setImageResource(R.drawable.women_icon);
		} else if (1 == sexType) {
			holder.sexType.setImageResource(R.drawable.man_icon);
		} else {
			holder.sexType.setImageDrawable(null);
		}
		// Each bind shows whether this row is picked, then installs a listener for the current
		// position, replacing the one left from the view's earlier row.
		holder.connection.setOnCheckedChangeListener(null);
		holder.connection.setChecked(andWhoList.contains(list.get(position).getUserID()));
		holder.connection.setOnCheckedChangeListener(new CheckBoxListener(
				position));

		return view;
	}

	/***
	 * 加载更多数据
	 * 
	 * @param lists
	 */
	public void loadMoreData(List<UserAndMeInfo> lists) {
		// lists must not be null; the caller's list is left intact after its items are copied.
		list.addAll(lists);
		this.notifyDataSetChanged();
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

	// 记录选中的用户id
	class CheckBoxListener implements CompoundButton.OnCheckedChangeListener {

		private int position = 0;

		public CheckBoxListener(int position) {
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The id is looked up when the box changes, using the position captured when the row
			// was bound.
			String userid = list.get(position).getUserID();

			if (isChecked) {
				andWhoList.add(userid);
			} else {
				// remove takes out only the first matching id string.
				andWhoList.remove(userid);
			}
		}
	}

	private final class ViewHolder {
		private WebImageView userHeadImg; // 头像
		private TextView userName; // 用户名
		private ImageView sexType; // 用户的性别图标
		private TextView position; // 职位
		private TextView corporation; // 公司
		private CheckBox connection; // 复选框
	}
}
