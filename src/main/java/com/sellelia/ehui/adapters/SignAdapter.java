/*
 * Shows sign entries grouped under header rows. An item whose title equals a string in listTag is
 * drawn as a disabled header, and every other item shows its content text. Headers whose title is
 * the second entry of listTag get their own background. A new view is inflated on every getView
 * call.
 */
package com.sellelia.ehui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellelia.ehui.beans.SignBean;
import com.sellelia.ehui_education.R;

import java.util.List;

public class SignAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private List<SignBean> list = null;
	private List<String> listTag = null;
	private Context context;

	public SignAdapter(Context context, List<SignBean> list,
			List<String> listTag) {
		this.list = list;
		this.listTag = listTag;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false lets isEnabled turn off header rows one by one.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers are found by matching the title text against listTag, not by their position in
		// the list.
		return !listTag.contains(getItem(position).getTitle());
	}

	@Override
	public SignBean getItem(int postiont) {
		return list.get(postiont);
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = null;
		// Header rows use a separate layout with only a title; other rows show the entry's
		// content.
		if (listTag.contains(getItem(position).getTitle())) {
			view = mInflater.inflate(R.layout.signgroup_list_item_tag, null);
			TextView textView = (TextView) view
					.findViewById(R.id.signgroup_list_item_text);
			textView.setText(getItem(position).getTitle());
			// The second tag's header ("即将开始") gets the upcoming background. Other headers keep
			// the layout default.
			if (listTag.indexOf(getItem(position).getTitle()) == 1) {
				textView.setBackgroundResource(R.drawable.upcoming_img);
			}
		} else {
			view = mInflater.inflate(R.layout.sign_list_item, null);
			holder = new ViewHolder();

			holder.content = (TextView) view.findViewById(R.id.sign_context);
			view.setTag(holder);

			holder.content.setText(list.get(position).getContent());
		}

		return view;
	}

	private final class ViewHolder {
		private TextView content; // 签到内容
	}
}
