/*
 * Lists downloadable materials by title, each row with a button that hands the file's path to the
 * system for viewing. getView binds a ZiliaoBean to a recycled or newly inflated row and attaches
 * a DownLoadOnclick carrying that bean's path. The click turns the path into an ACTION_VIEW
 * intent. The list is held as passed.
 */
package com.sellelia.ehui.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.sellelia.ehui.beans.ZiliaoBean;
import com.sellelia.ehui_education.R;

import java.util.List;

/**
 * 资料列表
 */
public class ZiliaoListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater = null;
	private List<ZiliaoBean> list = null;

	public ZiliaoListAdapter(Context context, List<ZiliaoBean> list) {
		this.list = list;
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
	}

	public int getCount() {
		return list.size();
	}

	public ZiliaoBean getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ziliao_list_item, null);
			holder = new ViewHolder();
			holder.typeTextView = (TextView) convertView.findViewById(R.id.format_TextView);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.ziliao_name);
			holder.loadButton = (Button) convertView.findViewById(R.id.downLoadButton);
		
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ZiliaoBean ziliaoBean = list.get(position);
		holder.typeTextView.setText(ziliaoBean.getFiletype());
		// The file type is set but always hidden.
		holder.typeTextView.setVisibility(View.GONE);
		holder.nameTextView.setText(ziliaoBean.getFiletitle());
		// A new listener is attached on every bind, so a recycled row's button opens the path of
		// the item it now shows, not the item it was inflated for.
		holder.loadButton.setOnClickListener(new DownLoadOnclick(ziliaoBean.getFilepath()));
		return convertView;
	}
	
	
	/**
	 * Holds one file path and opens it when the button is clicked.
	 */
	private class DownLoadOnclick implements View.OnClickListener {
		private String url;
		

		public DownLoadOnclick(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View v) {
			// The path goes to whatever app handles ACTION_VIEW for it. No new-task flag is
			// added, so context must be an Activity.
			Uri uri = Uri.parse(url);
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (ActivityNotFoundException e) {
				// No app can open this path; the tap is ignored.
			}
		}
	}

	/**
	 * 清除数据
	 */
	public void clearData() {
		// Only the list is emptied. notifyDataSetChanged is not called here, so the view updates
		// only when the caller triggers it.
		if (list.size() > 0) {
			list.clear();
		}
	}

	private final class ViewHolder {
		private TextView typeTextView;
		private TextView nameTextView;
		private Button loadButton;
	}
}
