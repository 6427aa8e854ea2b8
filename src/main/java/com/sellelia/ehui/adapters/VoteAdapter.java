/*
 * Feeds a ListView with the options of one vote, one row per Vote, showing only its votename.
 * getView inflates vote_list_item once per row, caches the TextView in ViewHolder and rebinds the
 * name each time. The adapter has no add or clear methods, so a caller that changes the list must
 * notify the adapter itself.
 */
package com.sellelia.ehui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellelia.ehui.beans.Vote;
import com.sellelia.ehui_education.R;

import java.util.List;

/**
 * 投票选项列表。点击一行即投给该选项。
 */
public class VoteAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater = null;
	private List<Vote> list = null;

	public VoteAdapter(List<Vote> list, Context context) {
		this.list = list;
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
	}

	public int getCount() {
		return list.size();
	}

	public Vote getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.vote_list_item, null);
			holder = new ViewHolder();
			holder.vote_name = (TextView) convertView.findViewById(R.id.vote_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only votename is shown; other Vote fields never reach the row.
		holder.vote_name.setText(list.get(position).getVotename());
		return convertView;
	}

	private final class ViewHolder {
		private TextView vote_name;
	}
}
