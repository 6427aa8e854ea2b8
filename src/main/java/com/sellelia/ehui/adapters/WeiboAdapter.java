/*
 * Lists Tencent Weibo friends with an invite button on each row and sends invites in the
 * background. A tap builds a message that @-mentions the friend's nick before a shared default
 * text, then runs a SendInviteTask. The adapter tracks only one task, and starting a new one
 * cancels the previous. When the result is non-empty, the friend joins the invited set and the
 * list redraws, after which that row shows the invited label and ignores clicks. The context must
 * be a TencentFriendsActivity, because the task casts it for its dialog and toasts.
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

import com.sellelia.ehui.activities.TencentFriendsActivity;
import com.sellelia.ehui.beans.TencentBean;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.WebImageView;
import com.sellelia.ehui_education.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 腾讯微博邀请好友列表
 *
 */
public class WeiboAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater = null;
	private List<TencentBean> list = null;
	
	private SendInviteTask sendInviteTask = null;
	/**
	 * Holds the friends whose invite succeeded. Membership depends on TencentBean's equals and
	 * hashCode, and the set lasts only as long as this adapter.
	 */
	private Set<TencentBean> invited = new HashSet<TencentBean>();

	public WeiboAdapter(List<TencentBean> tencentweibolist, Context context) {
		list = tencentweibolist;
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
	}

	public int getCount() {
		return list.size();
	}

	public TencentBean getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.weibo_list_item, null);
			holder = new ViewHolder();
			holder.userHeadImg = (WebImageView) convertView.findViewById(R.id.user_icon);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.sexType = (ImageView) convertView.findViewById(R.id.sex_id);
			holder.btn_isattention = (Button) convertView.findViewById(R.id.btn_isinvate);
			// Saves the layout's own button text once per inflated row, so a recycled row that
			// showed the invited label can be set back to it.
			holder.inviteText = holder.btn_isattention.getText();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final TencentBean bean = list.get(position);
		String url = list.get(position).getHead();//获取数据
		final String userName = list.get(position).getNick();
		int sexType = list.get(position).getSex();
		
		holder.userHeadImg.setImageWithURL(context, url, R.drawable.user_icon);
		
		holder.userName.setText(userName);
		
		// Here 1 is man and 2 is woman, unlike the 0/1 codes of the other lists. Other values show
		// no icon.
		if(2 == sexType) {
			holder.sexType.setImageResource(R.drawable.women_icon);
		} else if(1 == sexType) {
			holder.sexType.setImageResource(R.drawable.man_icon);
		} else {
			holder.sexType.setImageDrawable(null);
		}
		
		boolean isInvited = invited.contains(bean);
		holder.btn_isattention.setText(isInvited ? "已邀请" : holder.inviteText);
		// A new listener is set on every bind, because bean and userName change when a recycled
		// row moves to another position.
		holder.btn_isattention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = "@" + userName + " " + context.getResources().getString(R.string.default_share_content);
				// AsyncTask runs onCancelled instead of onPostExecute for a cancelled task, so
				// only the newest task reports a result.
				if( sendInviteTask != null ) {
					sendInviteTask.cancel(true);
					sendInviteTask = null;
				}
				sendInviteTask = new SendInviteTask(content, bean);
				sendInviteTask.execute();
			}
		});
		// Must come after setOnClickListener, which makes the view clickable again; in this order,
		// rows already invited stay inert.
		holder.btn_isattention.setClickable(!isInvited);

		return convertView;
	}

	/**
	 * 清除数据
	 */
	public void clearData() {
		if (list.size() > 0) {
			list.clear();
			notifyDataSetChanged();
		}
	}

	private final class ViewHolder {
		private WebImageView userHeadImg;
		private TextView userName;
		private ImageView sexType;
		private Button btn_isattention;	//是否已邀请
		private CharSequence inviteText;
	}
	
	//发送邀请
	private class SendInviteTask extends AsyncTask <Void, Void, Void>{
		/**
		 * Stays at -1 for failure; becomes 1 for success.
		 */
		private int reslultCode = -1;
		private String  rlt;
		private String content;
		private TencentBean bean;
		private ProgressDialog save_pDialog;

		public SendInviteTask(String content, TencentBean bean){
			this.content = content;
			this.bean = bean;
		}

		@Override
		protected void onPreExecute() {
			save_pDialog = new ProgressDialog((TencentFriendsActivity)context);
			save_pDialog.setMessage("正在发送...");
			save_pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Runs off the main thread. Any non-empty returned string counts as success, and null
			// or empty counts as failure.
			rlt = Utils.shareContentTencent(content, null);
			if(!TextUtils.isEmpty(rlt))
				reslultCode = 1;
			else
				reslultCode = -1;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			save_pDialog.dismiss();
			if(1 == reslultCode)  {
				// getView then shows the friend as invited and stops the button taking clicks, so
				// the same friend is not invited twice.
				invited.add(bean);
				notifyDataSetChanged();
				Toast.makeText((TencentFriendsActivity)context, "邀请成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText((TencentFriendsActivity)context, "邀请失败,请稍候再试", Toast.LENGTH_SHORT).show();
			}
			// Drops the adapter's reference to the tracked task, so the next tap starts with none.
			if( sendInviteTask != null ) {
				sendInviteTask.cancel(true);
				sendInviteTask = null;
			}
		}
	}
}
