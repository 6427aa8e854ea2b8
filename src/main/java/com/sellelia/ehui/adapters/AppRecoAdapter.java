/*
 * Feeds a ListView of recommended apps, one row per AppRecommendBean, with icon, name and
 * introduction. getView inflates app_recommend_item once per row and keeps its views in
 * ViewHolder, and recycled rows are simply rebound. Paging appends through loadMoreData into the
 * same list the caller passed in.
 */
package com.sellelia.ehui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellelia.ehui.beans.AppRecommendBean;
import com.sellelia.ehui.views.WebImageView;
import com.sellelia.ehui_education.R;

import java.util.ArrayList;

/**
 * 应用推荐列表
 */
public class AppRecoAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater = null;
	private ArrayList<AppRecommendBean> list = null;

	/**
	 * The list is kept by reference: the caller fills it for the first page and then notifies.
	 */
	public AppRecoAdapter(ArrayList<AppRecommendBean> list, Context context) {
		this.list = list;
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
	}

	public int getCount() {
		return list.size();
	}

	public AppRecommendBean getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are rebound in full on each call, so a recycled row never shows the previous app's text
	 * or icon.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.app_recommend_item, null);
			holder = new ViewHolder();
			holder.appIcon = (WebImageView) convertView.findViewById(R.id.app_icon);
			holder.appName = (TextView) convertView.findViewById(R.id.app_name);
			holder.appContent = (TextView) convertView.findViewById(R.id.app_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AppRecommendBean bean = list.get(position);
		// R.drawable.icon is the default resource handed to setImageWithURL together with the
		// app's icon URL.
		holder.appIcon.setImageWithURL(context, bean.getAppIcon(), R.drawable.icon);
		holder.appName.setText(bean.getAppname());
		holder.appContent.setText(bean.getIntroduction());
		return convertView;
	}

	/**
	 * 加载更多数据
	 * 
	 * @param moreList
	 */
	public void loadMoreData(ArrayList<AppRecommendBean> moreList) {
		// Appending keeps the positions of rows already shown, so getItem and getItemId for them
		// do not change.
		list.addAll(moreList);
		notifyDataSetChanged();
	}

	private final class ViewHolder {
		private WebImageView appIcon;
		private TextView appName;
		private TextView appContent;
	}
}
