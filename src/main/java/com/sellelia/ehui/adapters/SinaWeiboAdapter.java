/*
 * Lists Sina Weibo friends with avatar, name, sex icon and an invite button, reusing views through
 * a ViewHolder. Clicking invite posts an "@name" status with the default share text through the
 * activity's StatusesAPI, creating that object from SinaFriendActivity.accessToken on first use.
 * The request listener moves its results onto the UI thread. On success the bean is added to
 * invited and the list is refreshed, so getView shows "已邀请" and makes the button unclickable for
 * that friend.
 */
package com.sellelia.ehui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.activities.SinaFriendActivity;
import com.sellelia.ehui.beans.WeiboBean;
import com.sellelia.ehui.views.WebImageView;
import com.sellelia.ehui_education.R;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SinaWeiboAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private List<WeiboBean> list = null;
	private Context context;
	/**
	 * Membership uses WeiboBean's equals and hashCode, so invited state follows the bean rather
	 * than the row position.
	 */
	private final Set<WeiboBean> invited = new HashSet<WeiboBean>();

	public SinaWeiboAdapter(List<WeiboBean> list, Context context) {
		this.list = list;
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public WeiboBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.weibo_list_item, null);
			holder = new ViewHolder();
			holder.userHeadImg = (WebImageView) convertView
					.findViewById(R.id.user_icon);
			holder.userName = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.sexType = (ImageView) convertView.findViewById(R.id.sex_id);
			holder.btn_isinvate = (Button) convertView
					.findViewById(R.id.btn_isinvate);
			// The layout's button text is saved once so a reused view can be reset from "已邀请".
			holder.defaultText = holder.btn_isinvate.getText();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final WeiboBean bean = list.get(position);
		String headURL = list.get(position).getProfile_image_url();
		final String userName = list.get(position).getName();
		String sexType = list.get(position).getGender();

		holder.userHeadImg.setImageWithURL(context, headURL,
				R.drawable.user_icon);
		holder.userName.setText(userName);
		holder.btn_isinvate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = "@"
						+ userName
						+ " "
						+ context.getResources().getString(
								R.string.default_share_content);
				// The context must be a SinaFriendActivity; its api field is shared by every row
				// and created here the first time it is needed.
				final SinaFriendActivity activity = (SinaFriendActivity) context;
				if (null == activity.api) {
					activity.api = new StatusesAPI(SinaFriendActivity.accessToken);
				}
				// Results arrive through RequestListener; each callback uses runOnUiThread so
				// adapter changes and toasts happen on the UI thread.
				activity.api.update(content, "", "", new RequestListener(){

					@Override
					public void onComplete(String rlt) {
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								invited.add(bean);
								notifyDataSetChanged();
								Toast.makeText(context, "邀请成功", Toast.LENGTH_LONG).show();
							}
						});
					
					}

					@Override
					public void onError(WeiboException arg0) {
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// Both error callbacks only show a toast; the bean is not marked,
								// so the button stays clickable for another try.
								Toast.makeText(context, "邀请失败", Toast.LENGTH_LONG).show();
							}
						});
						
					}

					@Override
					public void onIOException(IOException arg0) {
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(context, "邀请失败", Toast.LENGTH_LONG).show();
							}
						});
						
					}});
				
				
			}
		});

		// Clickability and label are set on every bind because the view may be reused from another
		// row.
		boolean isInvited = invited.contains(bean);
		holder.btn_isinvate.setClickable(!isInvited);
		holder.btn_isinvate.setText(isInvited ? "已邀请" : holder.defaultText);

		// getGender must return non-null here, since equals is called on it; "f" and "m" pick
		// icons and any other value clears the image.
		if (sexType.equals("f")) {
			holder.sexType.setImageResource(R.drawable.women_icon);
		} else if (sexType.equals("m")) {
			holder.sexType.setImageResource(R.drawable.man_icon);
		} else {
			holder.sexType.setImageDrawable(null);
		}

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
		private CharSequence defaultText;
	}

}
