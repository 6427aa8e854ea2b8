/*
 * Lists vote options, each with its share of the total shown as a percentage in text and as a
 * progress bar. getView takes each Vote's count, scales it against the shared
 * GlobalVariable.totalcount and picks a progress drawable by row position. The first eight rows
 * get their own bar styles and later rows reuse the first style. Rows are recycled through a
 * ViewHolder tag, and the list is held as given, with no method here to change it.
 */
package com.sellelia.ehui.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.Vote;
import com.sellelia.ehui_education.R;

import java.util.List;

/**
 * 投票结果
 *
 */
public class VoteResultAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater = null;
	private List<Vote> list = null;

	public VoteResultAdapter(List<Vote> list, Context context) {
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
			convertView = mInflater.inflate(R.layout.vote_result_list_item, null);
			holder = new ViewHolder();
			holder.vote_result_name = (TextView) convertView.findViewById(R.id.vote_result_name);
			holder.vote_prog = (ProgressBar) convertView.findViewById(R.id.vote_prog);
			holder.vote_count_tv = (TextView) convertView.findViewById(R.id.vote_count_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Integer arithmetic multiplies before dividing so that small shares survive, then
		// truncates. For example, 7 votes out of 30 gives 700 / 30 = 23, shown as "23%" with
		// progress 23. GlobalVariable.totalcount must hold the total for the current vote before
		// any row is drawn.
		int count = list.get(position).getCount() * 100 / GlobalVariable.totalcount;
		holder.vote_result_name.setText(list.get(position).getVotename());
		// Each case below sets this same text again.
		holder.vote_count_tv.setText(count + "%");
		
		// Every case swaps the bar's progress drawable in three steps. It saves the bounds of the
		// current drawable, loads the style for this position, and copies the saved bounds onto
		// the new drawable. A newly loaded drawable starts with empty bounds, so the copy keeps it
		// drawn at the bar's laid-out size.
		switch (position) {
		case 0:
			Rect bounds0 = holder.vote_prog.getProgressDrawable().getBounds();
			holder.vote_prog.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_stye0)); 
			holder.vote_prog.getProgressDrawable().setBounds(bounds0);
			// Progress is set after the swap so the new drawable shows this row's level.
			holder.vote_prog.setProgress(count);
			holder.vote_count_tv.setText(count + "%");
			break;
		case 1:
			Rect bounds1 = holder.vote_prog.getProgressDrawable().getBounds();
			holder.vote_prog.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_stye1)); 
			holder.vote_prog.getProgressDrawable().setBounds(bounds1);
			holder.vote_prog.setProgress(count);
			holder.vote_count_tv.setText(count + "%");
			break;
		case 2:
			Rect bounds2 = holder.vote_prog.getProgressDrawable().getBounds();
			holder.vote_prog.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_stye2)); 
			holder.vote_prog.getProgressDrawable().setBounds(bounds2);
			holder.vote_prog.setProgress(count);
			holder.vote_count_tv.setText(count + "%");
			break;
		case 3:
			Rect bounds3 = holder.vote_prog.getProgressDrawable().getBounds();
			holder.vote_prog.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_stye3)); 
			holder.vote_prog.getProgressDrawable().setBounds(bounds3);
			holder.vote_prog.setProgress(count);
			holder.vote_count_tv.setText(count + "%");
			break;
		case 4:
			Rect bounds4 = holder.vote_prog.getProgressDrawable().getBounds();
			holder.vote_prog.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_stye4)); 
			holder.vote_prog.getProgressDrawable().setBounds(bounds4);
			holder.vote_prog.setProgress(count);
			holder.vote_count_tv.setText(count + "%");
			break;
		case 5:
			Rect bounds5 = holder.vote_prog.getProgressDrawable().getBounds();
			holder.vote_prog.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_stye5)); 
			holder.vote_prog.getProgressDrawable().setBounds(bounds5);
			holder.vote_prog.setProgress(count);
			holder.vote_count_tv.setText(count + "%");
			break;
		case 6:
			Rect bounds6 = holder.vote_prog.getProgressDrawable().getBounds();
			holder.vote_prog.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_stye6)); 
			holder.vote_prog.getProgressDrawable().setBounds(bounds6);
			holder.vote_prog.setProgress(count);
			holder.vote_count_tv.setText(count + "%");
			break;
		case 7:
			Rect bounds7 = holder.vote_prog.getProgressDrawable().getBounds();
			holder.vote_prog.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_stye7)); 
			holder.vote_prog.getProgressDrawable().setBounds(bounds7);
			holder.vote_prog.setProgress(count);
			holder.vote_count_tv.setText(count + "%");
			break;

		// Positions 8 and above fall back to the style used at position 0.
		default:
			Rect boundsdef = holder.vote_prog.getProgressDrawable().getBounds();
			holder.vote_prog.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_stye0)); 
			holder.vote_prog.getProgressDrawable().setBounds(boundsdef);
			holder.vote_prog.setProgress(count);
			holder.vote_count_tv.setText(count + "%");
			break;
		}

		return convertView;
	}
	
	private final class ViewHolder {
		private TextView vote_result_name;
		private ProgressBar vote_prog;
		private TextView vote_count_tv;
	}
}
