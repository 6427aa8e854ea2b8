/*
 * Feeds a ListView with vote topics, one row per Vote, showing its votename as the topic title.
 * getView inflates vote_list_list_item once per row and caches the title view in ViewHolder. It
 * uses the same Vote bean as VoteAdapter but another layout, so the topic list and the option list
 * can look different. The list is held by reference, so a caller that edits it must notify the
 * adapter.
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

import java.util.ArrayList;

/**
 * 投票主题列表。每行是一个主题，标题存放在votename中。
 */
public class VoteListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater = null;
	private ArrayList<Vote> list = null;

	public VoteListAdapter(ArrayList<Vote> list, Context context) {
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
			convertView = mInflater.inflate(R.layout.vote_list_list_item, null);
			holder = new ViewHolder();
			holder.title_name = (TextView) convertView.findViewById(R.id.title_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The title text is read from votename because topics are stored in the same bean as
		// options.
		holder.title_name.setText(list.get(position).getVotename());
		return convertView;
	}

	private final class ViewHolder {
		private TextView title_name;
	}
}
