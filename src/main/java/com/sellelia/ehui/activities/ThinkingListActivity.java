/*
 * Shows a paged, filterable list of thoughts for one meeting, with a popup that switches between
 * three groups and links to detail, publish, image and user screens. Each page request calls
 * EhuiHttpClient.getThinkingList with the page number, meetingId and group index, and passes a
 * fresh ThinkingHandler. The handler appends parsed items to the shared thinkingArrayList, and
 * ThinkingListAdapter renders that same list. pageNo, hasMore and currentPosition are shared by
 * the load-more listener, the group popup, the refresh menu and the handlers. Every reload resets
 * them before it builds its handler, so that responses from older requests can be spotted and
 * ignored.
 */
package com.sellelia.ehui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.beans.Thinking;
import com.sellelia.ehui.utils.EhuiHttpClient;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.MyListView;
import com.sellelia.ehui.views.WebImageView;
import com.sellelia.ehui_education.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingListActivity extends HuodongBaseActivity implements
		View.OnClickListener {

	/**
	 * Static, and never assigned here; onCreate, every later page request and the publish screen
	 * read them as they are.
	 */
	public static String meetingName = null;
	public static String meetingId = null;
	private MyListView lv = null;
	private ImageButton pop;
	private ThinkingListAdapter adapter;
	private Button publish, back;
	/**
	 * Index of the selected group, sent with every request. It matches positions in groups, so
	 * OFFICIAL (1) and NETFRIEND (2) line up with the second and third labels.
	 */
	private int currentPosition = 0;
	private ArrayList<Thinking> thinkingArrayList = new ArrayList<Thinking>();
	private PopupWindow popupWindow1;
	private View popLayout;
	private View topBar;
	/**
	 * Last page requested, starting at 1. It is raised before a load-more request and lowered
	 * again if that request fails.
	 */
	private int pageNo = 1;
	/**
	 * Cleared only when a page after the first comes back empty. Once false, load-more just closes
	 * the footer.
	 */
	private boolean hasMore = true;
	private ImageView noList;
	public static final String[] groups = { "全部", "官方", "网友" };
	/**
	 * Popup size in pixels. onCreate replaces these defaults.
	 */
	private int popWidth = 150;
	private int popHeigh = 150;
	private TextView typeText;
	private int index = 0;
	private int topbarHeight = 0;

	public static final int OFFICIAL = 1;
	public static final int NETFRIEND = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thinking_list_activity);

		// The popup size is picked from the value getDisplayMetrics returns: 1 gives 150x140, 2
		// gives 220x210, and anything else gives 300x290.
		if (getDisplayMetrics() == 1) {
			popWidth = 150;
			popHeigh = 140;
		} else if (getDisplayMetrics() == 2) {
			popWidth = 220;
			popHeigh = 210;
		} else {
			popWidth = 300;
			popHeigh = 290;
		}

		initViews();

		setListeners();
		// The first request runs with pageNo 1 and group 0, and the fields are read when the
		// handler is built.
		EhuiHttpClient.getInstance().getThinkingList(pageNo + "", meetingId,
				currentPosition, new ThinkingHandler());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Measuring with UNSPECIFIED specs gives the top bar its natural height before layout.
		// Adding getStuteViewHeight() gives the y offset that showGroupWindow uses to place the
		// popup just under the bar.
		int width = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		topBar.measure(width, height);
		topbarHeight = topBar.getMeasuredHeight();
		topbarHeight = topbarHeight + getStuteViewHeight();
	}

	private void initViews() {
		noList = (ImageView) findViewById(R.id.nolist);
		publish = (Button) findViewById(R.id.publish_thinking);
		back = (Button) findViewById(R.id.thinking_list_back);
		lv = (MyListView) findViewById(R.id.thinking_lv);
		pop = (ImageButton) findViewById(R.id.popib);
		topBar = findViewById(R.id.thinking_top_bar);
		popLayout = findViewById(R.id.pop_layout);
		typeText = (TextView) findViewById(R.id.thinking_type_tv);

	}

	private void setListeners() {
		publish.setOnClickListener(this);
		back.setOnClickListener(this);
		popLayout.setOnClickListener(this);
		lv.setOnLoadMoreListener(new MyListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// The page is bumped before the handler is built, so the handler captures the new
				// page. For example, going from 2 to 3 builds a handler with page 3.
				if (hasMore) {
					pageNo++;
					EhuiHttpClient.getInstance().getThinkingList(
							pageNo + "", meetingId, currentPosition,
							new ThinkingHandler());
				} else {
					// With no more pages, the footer must still be closed, or the list stays in
					// its loading state.
					lv.onLoadMoreComplete();
				}

			}

		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(ThinkingListActivity.this,
						ThinkingDetailActivity.class);
				// The tapped row's feedId is the only data passed to the detail screen.
				i.putExtra("feedId", adapter.getItem(position).feedId);
				startActivity(i);
			}

		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_xml, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_1:
			// Refresh keeps the current group, starts again from page 1 and empties the list at
			// once. The reset comes before the handler is built, so in-flight handlers for later
			// pages see page > pageNo and become stale.
			pageNo = 1;
			hasMore = true;
			thinkingArrayList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			EhuiHttpClient.getInstance().getThinkingList(pageNo + "", meetingId,
					currentPosition, new ThinkingHandler());
			break;
		case R.id.menu_2:
			startActivity(new Intent(this, EhuiSettingActivity.class));
			break;
		}
		return true;
	}

	@Override
	protected void onHandleMessage(Message message) {

	}

	@Override
	protected void onDestroy() {
		// The list is shared with the adapter and with any handler still running.
		thinkingArrayList.clear();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int key = v.getId();
		switch (key) {
		case R.id.pop_layout:
			showGroupWindow(topBar);
			break;
		case R.id.thinking_list_back:
			this.finish();
			break;
		case R.id.publish_thinking:
			// Utils.checkUser decides whether the publish screen opens at all.
			if (Utils.checkUser(this)) {
				showPublishWindow(publish);
			}

			break;

		}
	}

	private void showPublishWindow(View v) {
		Intent i = new Intent(this, SendThinkingActivity.class);
		i.putExtra("meeting_Name", meetingName);
		i.putExtra("meetindID", meetingId);
		this.startActivity(i);
	}

	/**
	 * Both helpers read the default display's metrics fresh on each call and return raw pixel
	 * sizes.
	 */
	public int getWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public int getHeigth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * A new window is built on every call, then shown below the top bar and centred. The arrow
	 * icon flips up here and flips back in the dismiss listener.
	 */
	private void showGroupWindow(View v) {
		popupWindow1 = makePopupWindow();
		if (popupWindow1.isShowing()) {
			popupWindow1.dismiss();
		} else {
			pop.setBackgroundResource(R.drawable.wb_icon_arrowup_nor);
			popupWindow1.showAtLocation(v, Gravity.TOP
					| Gravity.CENTER_HORIZONTAL, 0, topbarHeight);
		}
	}

	private PopupWindow makePopupWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popView = inflater.inflate(R.layout.group_list, null);
		ListView grop_ListView = (ListView) popView.findViewById(R.id.lvGroup);
		SimpleAdapter simAdapter = new SimpleAdapter(this, getData(),
				R.layout.group_item, new String[] { "title" },
				new int[] { R.id.textview_item });
		grop_ListView.setAdapter(simAdapter);

		// Picking the group already shown only relabels and closes the popup. A different group
		// resets paging, empties the list and requests page 1 of that group.
		grop_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				typeText.setText(groups[position]);

				popupWindow1.dismiss();

				if (position != index) {
					// index and currentPosition are updated before the handler is built, so the
					// new handler's group matches and every older handler turns stale.
					index = currentPosition = position;
					pageNo = 1;
					hasMore = true;
					thinkingArrayList.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					EhuiHttpClient.getInstance().getThinkingList(pageNo + "",
							meetingId, position, new ThinkingHandler());

				}

			}

		});

		// The last argument makes the window focusable.
		PopupWindow window = new PopupWindow(popView, popWidth, popHeigh, true);
		// The window gets a non-null background because PopupWindow relies on one to dismiss on
		// outside touches on older platform versions.
		window.setBackgroundDrawable(new BitmapDrawable(getResources()));

		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				pop.setBackgroundResource(R.drawable.wb_icon_arrowdown_nor);
			}
		});
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		return window;
	}

	/**
	 * Builds one map per label, keyed "title" to match the SimpleAdapter's from array.
	 */
	private ArrayList<Map<String, Object>> getData() {
		ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
		int lengh = groups.length;
		for (int i = 0; i < lengh; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("title", groups[i]);
			mData.add(item);
		}
		return mData;
	}

	/**
	 * One instance per request. loopj calls onStart, then onSuccess or onFailure, then onFinish,
	 * all on the main thread.
	 */
	class ThinkingHandler extends JsonHttpResponseHandler {
		/**
		 * These are captured when the handler is built, so they hold the page and group this
		 * request was made for.
		 */
		private final int page = pageNo;
		private final int group = currentPosition;
		private boolean failed = false;

		/**
		 * A response is stale if the group changed or a reset set pageNo lower. For example, page
		 * 3 of group 0 answered after the user picked group 2 is stale on both counts.
		 */
		private boolean isStale() {
			return group != currentPosition || page > pageNo;
		}

		@Override
		public void onStart() {
			// Only first-page loads show the loading dialog; later pages use the list's footer.
			if (pageNo == 1) {
				showLoadingDialog(null);
			}

		}

		@Override
		public void onFailure(Throwable t) {
			failed = true;
			showErrorToast();
		}

		@Override
		public void onFinish() {
			// A stale later-page response still closes the footer it opened, but it touches
			// neither the list nor pageNo.
			if (isStale()) {
				if (page > 1) {
					lv.onLoadMoreComplete();
				}
				return;
			}
			// Page 1 gets a new adapter attached; later pages only notify the existing one. An
			// empty list hides the ListView and shows the no-content image.
			if (thinkingArrayList.size() > 0) {
				noList.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
				if (pageNo == 1) {
					adapter = new ThinkingListAdapter(ThinkingListActivity.this);
					lv.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

			} else {
				lv.setVisibility(View.GONE);
				noList.setVisibility(View.VISIBLE);
				noList.setImageResource(R.drawable.no_content_img);

			}
			if (pageNo == 1) {
				dismissDialog();

			} else {
				lv.onLoadMoreComplete();
				// The rollback applies only if no newer page was requested meanwhile. For example,
				// page 3 fails while pageNo is 3, so pageNo returns to 2 and the next scroll asks
				// for 3 again.
				if (failed && page == pageNo) {
					pageNo--;
				}
			}

		}

		@Override
		public void onSuccess(JSONObject response) {
			if (isStale()) {
				return;
			}
			try {
				JSONArray list = response.getJSONArray("feedInfoList");
				int len = list.length();
				// An empty first page leaves hasMore true and shows the empty image instead.
				if (pageNo > 1 && len == 0) {
					hasMore = false;
				}

				// A JSONException, such as a missing key, ends the loop. Items parsed before it
				// stay in the list, and the rest of the page is dropped.
				for (int i = 0; i < len; i++) {
					JSONObject item = list.getJSONObject(i);
					Thinking t = new Thinking();
					t.id = item.getString("id");
					t.headImg = "http://img.example" + item.getString("headimage");
					t.content = item.getString("content");
					t.replyCount = item.getString("commentcount");
					t.userName = item.getString("username");
					t.meetingId = item.getString("meetid");
					t.time = item.getString("timeline");
					t.feedId = item.getString("feedid");
					t.userId = item.getString("userid");
					t.fromWay=item.getInt("fromway");
					String imgURL = item.getString("picurl");
					// The literal text "null" from the server counts as no picture, so imgUrl
					// stays unset.
					if (!TextUtils.isEmpty(imgURL) && !"null".equals(imgURL)) {
						t.imgUrl = "http://img.example" + imgURL;
							
					}
					// A nonzero puserid marks a quoted parent post, which is stored as sub with
					// its own name, text and optional picture.
					if (item.getInt("puserid") != 0) {
						t.sub = new Thinking();
						t.sub.userId = item.getString("puserid");
						t.sub.userName = item.getString("pusername");
						t.sub.content = item.getString("pcontent");
						if (!Utils.stringIsEmpty(item.getString("ppicture"))) {
							t.sub.imgUrl = "http://img.example"
									+ item.getString("ppicture");
						}

					}

					thinkingArrayList.add(t);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Holds the row's child views, stored in the row tag so recycled rows skip findViewById.
	 */
	static class ThinkingHolder {
		TextView content;
		WebImageView userImg;
		WebImageView pic;
		WebImageView subPic;
		LinearLayout subLayout;
		TextView subContent;
		TextView count;
		TextView time;
		TextView userName;
		ImageView isTiwen;
	}

	/**
	 * Reads thinkingArrayList directly, so anything added to it shows after notifyDataSetChanged
	 * or when a new adapter is set.
	 */
	class ThinkingListAdapter extends BaseAdapter {

		Context context;
		LayoutInflater inflater;

		public ThinkingListAdapter(Context ctx) {
			context = ctx;
			inflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return thinkingArrayList.size();
		}

		@Override
		public Thinking getItem(int position) {
			return thinkingArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ThinkingHolder holder;
			// Rows are recycled, so every optional view below is set both visible and gone.
			// Otherwise one row's picture or quote would show on another row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.thinking_list__item,
						null);
				holder = new ThinkingHolder();
				convertView.setTag(holder);
				holder.content = (TextView) convertView
						.findViewById(R.id.thinking_content);
				holder.count = (TextView) convertView
						.findViewById(R.id.reply_count);
				holder.time = (TextView) convertView
						.findViewById(R.id.thinking_time);
				holder.userImg = (WebImageView) convertView
						.findViewById(R.id.user_img);
				holder.isTiwen = (ImageView) convertView
						.findViewById(R.id.isTiwenImageView);
				holder.pic = (WebImageView) convertView
						.findViewById(R.id.content_pic);
				holder.subLayout = (LinearLayout) convertView
						.findViewById(R.id.sub_comment_layout);
				holder.subContent = (TextView) holder.subLayout
						.findViewById(R.id.sub_comment_content);
				holder.userName = (TextView) convertView
						.findViewById(R.id.thinking_Name);
				holder.subPic = (WebImageView) holder.subLayout
						.findViewById(R.id.sub_comment_pic);

			} else {
				holder = (ThinkingHolder) convertView.getTag();
			}

			String html = "<font color='#5485a3' ><b>"
					+ thinkingArrayList.get(position).userName + ":</font></b>";
			Html.fromHtml(html);
			holder.userName.setText(thinkingArrayList.get(position).userName);
			holder.content.setText(Utils.formatImage(
					thinkingArrayList.get(position).content, context));
			holder.count.setText("("
					+ thinkingArrayList.get(position).replyCount + ")");
			holder.time.setText(thinkingArrayList.get(position).time);
			// Thumbnails are requested by suffixing the stored URL, here "_zoom_80.jpg" and below
			// "_zoom_160.jpg". The image screen gets the URL without a suffix.
			String imgURL = thinkingArrayList.get(position).headImg
					+ "_zoom_80.jpg";
			holder.userImg.setImageWithURL(context, imgURL,
					R.drawable.user_icon);
			holder.userImg.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					gotoUserInfo(thinkingArrayList.get(position).userId);
				}
			});

			final String thinkImgURL = thinkingArrayList.get(position).imgUrl;
			if (TextUtils.isEmpty(thinkImgURL)) {
				holder.pic.setVisibility(View.GONE);
			} else {
				holder.pic.setVisibility(View.VISIBLE);
				holder.pic.setImageWithURL(context, thinkImgURL
						+ "_zoom_160.jpg", R.drawable.midd_imgbg);
				holder.pic.setOnClickListener(new ContentPicOnclick(
						thinkImgURL));

			}
			// fromWay 3 is the only value that shows the isTiwen marker.
			if(thinkingArrayList.get(position).fromWay==3)
			{
				holder.isTiwen.setVisibility(View.VISIBLE);
			}
			else {
				holder.isTiwen.setVisibility(View.GONE);
			}

			if (thinkingArrayList.get(position).sub != null) {
				holder.subLayout.setVisibility(View.VISIBLE);
				// The quoted author's name goes in coloured as HTML, then the formatted quote text
				// is appended after it.
				CharSequence cs = Html
						.fromHtml("<font color='#5485a3' >"
								+ thinkingArrayList.get(position).sub.userName
								+ ":</font>");
				holder.subContent.setText(cs);
				holder.subContent.append(Utils.formatImage(
						thinkingArrayList.get(position).sub.content, context));
				if (thinkingArrayList.get(position).sub.imgUrl != null) {
					holder.subPic.setVisibility(View.VISIBLE);
					holder.subPic.setImageWithURL(context,
							thinkingArrayList.get(position).sub.imgUrl
									+ "_zoom_160.jpg", R.drawable.midd_imgbg);
					holder.subPic
							.setOnClickListener(new SubContentPicOnclick(
									thinkingArrayList.get(position).sub.imgUrl));

				} else {
					holder.subPic.setVisibility(View.GONE);
				}

			} else {
				holder.subLayout.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	/**
	 * This and SubContentPicOnclick differ only in name; each opens ImageActivity with the URL it
	 * was built with.
	 */
	private class ContentPicOnclick implements View.OnClickListener {

		private String imageURL = "";

		public ContentPicOnclick(String url) {
			imageURL = url;

		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ThinkingListActivity.this,
					ImageActivity.class);
			intent.putExtra("url", imageURL);
			startActivity(intent);

		}
	}

	private class SubContentPicOnclick implements View.OnClickListener {

		private String imageURL = "";

		public SubContentPicOnclick(String url) {
			imageURL = url;

		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ThinkingListActivity.this,
					ImageActivity.class);
			intent.putExtra("url", imageURL);
			startActivity(intent);

		}
	}

	/**
	 * Tapping one's own avatar shows a toast instead of opening a profile. The match is an exact
	 * string compare against GlobalVariable.userID.
	 */
	private void gotoUserInfo(String userId) {
		if (userId.equals(GlobalVariable.userID)) {
			Toast.makeText(this, "这是您本人哦！", Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(this, OtherDataActivity.class);
			intent.putExtra("userid", userId);
			this.startActivity(intent);
		}
	}
}
