/*
 * Lists Renren friends with avatar, name, sex icon and an invite button, reusing row views through
 * a ViewHolder. Clicking invite builds an "@name(id)" message followed by the default share text
 * and runs SendInviteTask. The task shows a progress dialog and posts the message through
 * Utils.shareContentRenRen. On a non-empty reply it records the friend's id in invitedIds and
 * refreshes the list. Rows whose id is in invitedIds show "已邀请" and are not clickable; clearData
 * empties the rows but leaves that set as it is.
 */
package com.sellelia.ehui.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.activities.RenRenFriendActivity;
import com.sellelia.ehui.beans.RenRenBean;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.WebImageView;
import com.sellelia.ehui_education.R;
import com.renren.api.connect.android.Renren;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RenRenWeiboAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private List<RenRenBean> list = null;
	private Context context;
	/**
	 * Only one invite task is tracked; a new click cancels the previous one before starting its
	 * own.
	 */
	private SendInviteTask sendInviteTask = null;
	/**
	 * Ids of friends invited successfully through this adapter; getView reads it to choose each
	 * button's label and clickability.
	 */
	private Set<Integer> invitedIds = new HashSet<Integer>();

	public RenRenWeiboAdapter(List<RenRenBean> list, Context context) {
		this.list = list;
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public RenRenBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.renren_weibo_list_item,
					null);
			holder = new ViewHolder();
			holder.userHeadImg = (WebImageView) convertView
					.findViewById(R.id.user_icon);
			holder.userName = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.sexType = (ImageView) convertView.findViewById(R.id.sex_id);
			holder.btn_isinvate = (Button) convertView
					.findViewById(R.id.btn_isinvate);
			// The button's layout text is saved once per inflated view, so a reused view that
			// showed "已邀请" can be reset to it.
			holder.inviteText = holder.btn_isinvate.getText();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String headURL = list.get(position).getHeadurl();
		final String userName = list.get(position).getName();
		int sexType = list.get(position).getSex();

		holder.userHeadImg.setImageWithURL(context, headURL,
				R.drawable.user_icon);
		holder.userName.setText(userName);

		if (sexType == 0) {
			holder.sexType.setImageResource(R.drawable.women_icon);
		} else if (1 == sexType) {
			holder.sexType.setImageResource(R.drawable.man_icon);
		} else {
			// Clearing the image stops a reused view from keeping the previous row's icon when sex
			// is neither 0 nor 1.
			holder.sexType.setImageDrawable(null);
		}

		holder.btn_isinvate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: a friend named A with id 42 gives "@A(42)" followed by the default
				// share string.
				String content = "@" + userName + "("
						+ list.get(position).getId() + ")"
						+ context.getResources().getString(R.string.default_share_content);
				if (sendInviteTask != null) {
					sendInviteTask.cancel(true);
					sendInviteTask = null;
				}
				sendInviteTask = new SendInviteTask(content, list
						.get(position).getId());
				sendInviteTask.execute();
			}
		});
		// Label and clickability are set on every bind because the view may be reused from another
		// row.
		boolean invited = invitedIds.contains(list.get(position).getId());
		holder.btn_isinvate.setText(invited ? "已邀请" : holder.inviteText);
		holder.btn_isinvate.setClickable(!invited);

		return convertView;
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

	private final class ViewHolder {
		private WebImageView userHeadImg; // 头像
		private TextView userName; // 用户名
		private ImageView sexType; // 用户的性别图标
		private Button btn_isinvate; // 是否发送邀请
		private CharSequence inviteText;
	}

	// 通过人人网发送邀请
	private class SendInviteTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog save_pDialog;
		private String rlt;
		private int reslultCode = -1;
		private String content;
		private int uid;

		public SendInviteTask(String content, int uid) {
			this.content = content;
			this.uid = uid;

		}

		@Override
		protected void onPreExecute() {
			// The context is cast to RenRenFriendActivity, so this adapter must be built with that
			// activity as its context.
			save_pDialog = new ProgressDialog(
					(RenRenFriendActivity) context);
			save_pDialog.setMessage("正在发送...");
			save_pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Renren renren = new Renren("YOUR_RENREN_API_KEY", "YOUR_RENREN_SECRET_KEY", "YOUR_RENREN_APP_ID", context);
			rlt = Utils.shareContentRenRen(renren, content, null);

			// Any non-empty reply counts as success; its content is not parsed.
			if (!TextUtils.isEmpty(rlt)) {// 检查网络是否中断，成功，再解析数据
				reslultCode = 1;
			} else {
				reslultCode = -1;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			save_pDialog.dismiss();
			if (1 == reslultCode) {

				// Recording the id and calling notifyDataSetChanged makes getView redraw this
				// friend's row as invited.
				invitedIds.add(uid);
				notifyDataSetChanged();

				Toast.makeText(((RenRenFriendActivity) context), "邀请成功",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(((RenRenFriendActivity) context), "邀请失败,请稍候再试",
						Toast.LENGTH_SHORT).show();
			}

			// Clearing the field lets the next click start a new task.
			if (sendInviteTask != null) {
				sendInviteTask.cancel(true);
				sendInviteTask = null;
			}
		}

	}

}
