/*
 * Shows a meeting's pictures as a three-column waterfall wall, filtered by one of three groups
 * chosen from a popup under the top bar. A full load (LoadDataTask) fetches page 1 for the meeting
 * in meetId and the chosen group, rebuilds the column state with initUI and InitLayout, then
 * creates a FlowView for each picture. A FlowView that comes back to the current handler as a
 * what-1 message is appended by drawImageLayout to the shortest column. loadMore fetches and
 * appends later pages through LoadMoreDataTask. While the wall scrolls, per-column index ranges
 * and recorded heights decide which views are reloaded or recycled.
 */
package com.sellelia.ehui.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.beans.Constant;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.FlowTag;
import com.sellelia.ehui.views.FlowView;
import com.sellelia.ehui.views.LazyScrollView;
import com.sellelia.ehui_education.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowImageActivity extends HuodongBaseActivity implements
		View.OnClickListener {
	/**
	 * Group labels; a label's index is what currentPosition holds and what every request sends as
	 * the "type" parameter.
	 */
	private static final String[] groups = new String[] { "全部", "官方", "网友" };
	public static String meetId = null;
	public static String meetName = null;
	/**
	 * Index into groups of the group on screen, starting at 0.
	 */
	private int currentPosition = 0;
	private View topBar;
	private ImageButton pop;
	private View popLayout;
	private TextView typeText;
	private Button back;
	private Button gotoThinklist;
	private ImageView promptImageView;
	private ImageView gotoPrintImg;
	private PopupWindow popupWindow;
	private List<FlowTag> imageFlaglist = new ArrayList<FlowTag>();
	private LazyScrollView waterfall_scroll;
	private LinearLayout mainLayout;
	private Display display;

	private int column_count = 3;
	/**
	 * Pictures asked for per request (maxresult); a reply with fewer than this many is treated as
	 * the last page.
	 */
	private int page_count = 20;
	/**
	 * Page requested next, 1-based; full loads reset it to 1, loadMore increments it, and a failed
	 * extra load steps it back.
	 */
	private int current_page = 1;
	/**
	 * Column width in pixels, computed by initUI from the screen width.
	 */
	private int item_width;
	private int[] column_height;// 控制列高度的数组
	private ArrayList<LinearLayout> waterfall_items;
	private Context context;
	/**
	 * Per column, the index of the last view placed, or -1 while the column is empty.
	 */
	private int[] lineIndex;
	/**
	 * Per column, bottomIndex and topIndex bound the views the scroll listener keeps loaded;
	 * initUI starts them at -1 and 0.
	 */
	private int[] bottomIndex;
	private int[] topIndex;
	/**
	 * Per column, maps a view's index to the column height in pixels at that view's bottom, as
	 * summed by drawImageLayout.
	 */
	private HashMap<Integer, Integer>[] pin_mark = null;
	private LoadDataTask loadDataTask = null;

	private FrameLayout loadMoreButton;

	private Handler handler;

	private int scroll_height;
	private ProgressBar progress;

	/**
	 * Cleared when a later page comes back empty, which stops loadMore until the next successful
	 * full load sets it again.
	 */
	private boolean isHaveMoreData = true;
	/**
	 * False while a LoadMoreDataTask runs, so repeated taps do not start another request.
	 */
	private boolean isMayLoad = true;
	private LoadMoreDataTask loadMoreDataTask = null;

	/**
	 * Popup size in pixels; onCreate replaces these defaults.
	 */
	private int popWidth = 150;
	private int popHeigh = 150;
	/**
	 * Vertical offset at which the popup is shown, measured in onResume.
	 */
	private int topbarHeight = 0;

	// 发表图片后刷新图片墙
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A refresh request restarts the full load from page 1 with the current group; the old
			// columns are only removed once the new data arrives.
			if (intent.getBooleanExtra("isUpdate", false)) {
				if (loadDataTask != null) {
					loadDataTask.cancel(true);
					// A cancelled task skips onPostExecute, where its dialog is otherwise
					// dismissed, so it is dismissed here.
					loadDataTask.loadImage_pDialog.dismiss();
				}
				current_page = 1;
				loadDataTask = new LoadDataTask();
				loadDataTask.execute(currentPosition + "");
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image_activity);
		// The popup size follows the value getDisplayMetrics returns: 1 and 2 pick the two smaller
		// sizes, any other value the largest.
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
		// Views are looked up before listeners are attached and before initUI uses them; the first
		// load sends type "0", the first group.
		initViews();
		setListeners();
		initUI();
		if (loadDataTask != null) {
			loadDataTask.cancel(true);
		}
		loadDataTask = new LoadDataTask();
		loadDataTask.execute("0");
		// Registered here and unregistered in onDestroy, so the pair stays balanced across the
		// activity's life.
		registerReceiver(updateReceiver, new IntentFilter(Constant.UPDATE_IMAGEITEM_LIST));

	}

	@Override
	protected void onDestroy() {
		// These static fields are set before this activity starts. They are cleared here so a
		// later launch does not reuse them, but kept for a rotation's new instance.
		if (!isChangingConfigurations()) {
			meetId = null;
			meetName = null;
		}
		// Running tasks are cancelled so their callbacks do not work on views after the activity
		// is gone.
		if (loadDataTask != null) {
			loadDataTask.cancel(true);
			loadDataTask.loadImage_pDialog.dismiss();
		}
		if (loadMoreDataTask != null) {
			loadMoreDataTask.cancel(true);
		}
		unregisterReceiver(updateReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_xml, menu);
		return true;
	}

	/**
	 * Both read a fresh DisplayMetrics of the default display and return pixels.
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_1:
			// The running load is cancelled before the network check, so when there is no network
			// the method returns false with no load running.
			if (loadDataTask != null) {
				loadDataTask.cancel(true);
				loadDataTask.loadImage_pDialog.dismiss();
			}
			// A value of 0 from network_Identification is handled as no network.
			int networkType = Utils.network_Identification(this);
			if (networkType == 0) {
				Toast.makeText(this, "当前无网络信号", Toast.LENGTH_SHORT).show();
				return false;
			}
			current_page = 1;
			loadDataTask = new LoadDataTask();
			loadDataTask.execute(currentPosition + "");
			break;
		case R.id.menu_2:
			Intent intent2 = new Intent(this, EhuiSettingActivity.class);
			this.startActivity(intent2);
			break;

		}
		return true;
	}

	private void setListeners() {
		gotoPrintImg.setOnClickListener(this);
		popLayout.setOnClickListener(this);
		back.setOnClickListener(this);
		gotoThinklist.setOnClickListener(this);

	}

	private void initViews() {
		topBar = findViewById(R.id.show_image_top_bar);
		promptImageView = (ImageView) findViewById(R.id.prompt_ImageView);
		gotoPrintImg = (ImageView) findViewById(R.id.goto_print_img);
		pop = (ImageButton) findViewById(R.id.popib);
		popLayout = findViewById(R.id.pop_layout);
		typeText = (TextView) findViewById(R.id.show_image_type_tv);
		back = (Button) findViewById(R.id.show_image_back);
		gotoThinklist = (Button) findViewById(R.id.goto_thinklist);
		progress = (ProgressBar) findViewById(R.id.progress_bar);
	}

	@Override
	public void onClick(View v) {
		int key = v.getId();
		switch (key) {
		case R.id.show_image_back:
			this.finish();
			break;
		case R.id.pop_layout:
			showPopWindow(topBar);
			break;
		case R.id.goto_print_img:
			// The sending screen opens only when Utils.checkUser returns true.
			if (Utils.checkUser(this)) {
				Intent i = new Intent(this, SendThinkingActivity.class);
				i.putExtra("meeting_Name", meetName);
				i.putExtra("meetindID", meetId);
				startActivity(i);
			}

			break;
		case R.id.goto_thinklist:
			// The meeting is handed to ThinkingListActivity through its static fields, set just
			// before it is started.
			ThinkingListActivity.meetingId = meetId;
			ThinkingListActivity.meetingName = meetName;
			startActivity(new Intent(this, ThinkingListActivity.class));
			break;
		}
	}

	private void showPopWindow(View v) {
		// Each call builds a new window, which is not yet showing, so the arrow flips up and the
		// window opens centred at the top, topbarHeight pixels down; it closes through an item
		// pick or an outside touch.
		popupWindow = makePopupWindow();
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			pop.setBackgroundResource(R.drawable.wb_icon_arrowup_nor);
			popupWindow.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
					topbarHeight);
		}
	}

	private PopupWindow makePopupWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popView = inflater.inflate(R.layout.group_list, null);
		ListView grop_ListView = (ListView) popView.findViewById(R.id.lvGroup);
		SimpleAdapter simAdapter = new SimpleAdapter(this, getData(),
				R.layout.group_item, new String[] { "title" },
				new int[] { R.id.textview_item });
		grop_ListView.setAdapter(simAdapter);
		grop_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Picking the group already shown only closes the popup; a new group cancels the
				// running load, empties the columns and starts a page-1 load with the position as
				// type.
				if (currentPosition != arg2) {
					currentPosition = arg2;
					typeText.setText(groups[arg2]);
					if (loadDataTask != null) {
						loadDataTask.cancel(true);
						loadDataTask.loadImage_pDialog.dismiss();
					}
					current_page = 1;
					mainLayout.removeAllViews();
					loadDataTask = new LoadDataTask();
					loadDataTask.execute(currentPosition + "");
				}
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});

		// The window is focusable, and a background drawable is set so that touches outside it can
		// dismiss it on platform versions where PopupWindow needs one for that.
		PopupWindow window = new PopupWindow(popView, popWidth, popHeigh, true);
		window.setBackgroundDrawable(new BitmapDrawable(getResources()));
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Restores the down arrow that showPopWindow swapped for the up arrow.
				pop.setBackgroundResource(R.drawable.wb_icon_arrowdown_nor);
			}
		});
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		return window;
	}

	private ArrayList<Map<String, Object>> getData() {
		// One map per group label, stored under "title", the key the adapter binds to
		// textview_item.
		ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
		int lengh = groups.length;
		for (int i = 0; i < lengh; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("title", groups[i]);
			mData.add(item);
		}
		return mData;
	}

	@Override
	protected void onHandleMessage(Message paramMessage) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Measuring with UNSPECIFIED specs yields the top bar's natural height even before layout;
		// adding getStuteViewHeight places the popup just below the bar.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		topBar.measure(w, h);
		topbarHeight = topBar.getMeasuredHeight();
		topbarHeight += getStuteViewHeight();
	}

	private void initUI() {

		loadMoreButton = (FrameLayout) findViewById(R.id.loadMore_Button);
		waterfall_scroll = (LazyScrollView) findViewById(R.id.waterfall_scroll);
		mainLayout = (LinearLayout) findViewById(R.id.find_main_layout);

		display = getWindowManager().getDefaultDisplay();
		// The 16 pixels are the middle column's two 8-pixel margins; a 720-pixel screen gives (720
		// - 16) / 3 = 234 per column.
		item_width = (display.getWidth() - 16) / column_count;

		column_height = new int[column_count];
		context = ShowImageActivity.this;
		lineIndex = new int[column_count];
		bottomIndex = new int[column_count];
		topIndex = new int[column_count];
		// Calling initUI again, as each full load does, zeroes the column heights and clears the
		// height marks.
		pin_mark = (new HashMap[column_count]);
		for (int i = 0; i < column_count; i++) {

			// -1 marks an empty column; topIndex keeps its default of 0.
			lineIndex[i] = -1;
			bottomIndex[i] = -1;

			pin_mark[i] = new HashMap<Integer, Integer>();
		}
	}

	private void InitLayout() {
		waterfall_scroll.computeVerticalScrollRange();
		waterfall_scroll.getView();

		waterfall_scroll
				.setOnScrollListener(new LazyScrollView.OnScrollListener() {

					@Override
					public void onTop() {
					}

					@Override
					public void onScroll() {

					}

					@Override
					public void onBottom() {
					}

					// The listener keeps each column's views loaded from two screen heights above
					// the top edge to three below it; with scroll_height 800 and t 2000, views
					// whose bottom mark is at most 4400 are reloaded and those whose mark is below
					// 400 are recycled.
					public void onAutoScroll(int l, int t, int oldl, int oldt) {
						scroll_height = waterfall_scroll.getMeasuredHeight();
						if (t > oldt) {// 向下滚动
							// Nothing is recycled or reloaded on the way down until the scroll
							// passes two screen heights.
							if (t > scroll_height * 2) {
								for (int k = 0; k < column_count; k++) {
									LinearLayout localLinearLayout = waterfall_items
											.get(k);
									// Moving down, the view after bottomIndex, capped at the last
									// placed view, is reloaded once its bottom enters the lower
									// margin.
									if (pin_mark[k].get(Math.min(
											bottomIndex[k] + 1,
											lineIndex[k])) <= scroll_height * 3
											+ t) {
										((FlowView) waterfall_items.get(k)
												.getChildAt(
														Math.min(
																bottomIndex[k] + 1,
																lineIndex[k])))
												.Reload();
										bottomIndex[k] = Math.min(
												bottomIndex[k] + 1,
												lineIndex[k]);
									}
									// The first loaded view is recycled once its bottom leaves the
									// upper margin, and topIndex moves past it.
									if (pin_mark[k].get(topIndex[k]) < t
											- scroll_height * 2) {
										int i1 = topIndex[k];
										topIndex[k]++;

										((FlowView) localLinearLayout
												.getChildAt(i1)).recycle();
									}
								}

							}
						} else {// 向上滚动
							for (int k = 0; k < column_count; k++) {
								LinearLayout localLinearLayout = waterfall_items
										.get(k);
								// Moving up, the last loaded view is recycled once its bottom
								// falls below the lower margin.
								if (pin_mark[k].get(bottomIndex[k]) > scroll_height * 3
										+ t) {

									((FlowView) localLinearLayout
											.getChildAt(bottomIndex[k]))
											.recycle();
									bottomIndex[k] = bottomIndex[k] - 1;
								}
								// The view above topIndex, never below index 0, is reloaded once
								// its bottom comes back within the upper margin.
								if (pin_mark[k].get(
										Math.max(topIndex[k] - 1, 0)) >= t
										- scroll_height * 2) {
									((FlowView) localLinearLayout
											.getChildAt(Math.max(
													topIndex[k] - 1, 0)))
											.Reload();
									topIndex[k] = Math.max(topIndex[k] - 1, 0);
								}
							}
						}
					}
				});
		// Each InitLayout makes a new handler; a what-1 message must carry the FlowView in obj and
		// its height in arg2.
		handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
			}

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case 1:
					// Views from an earlier load still post to their old handler; only the
					// current handler places views.
					if (this != handler) {
						break;
					}
					FlowView v = (FlowView) msg.obj;
					drawImageLayout(v, msg);
					break;

				default:
					break;
				}
			}

			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				return super.sendMessageAtTime(msg, uptimeMillis);
			}
		};
		waterfall_items = new ArrayList<LinearLayout>();
		for (int i = 0; i < column_count; i++) {
			LinearLayout itemLayout = new LinearLayout(this);
			LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
					item_width, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Only the middle column gets 8-pixel side margins, matching the 16 pixels subtracted
			// in initUI.
			if (i == 1) {
				itemParam.setMargins(8, 0, 8, 0);
			}
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setLayoutParams(itemParam);
			waterfall_items.add(itemLayout);
			mainLayout.addView(itemLayout);
		}
	}

	// 绘制控件布局
	private synchronized void drawImageLayout(FlowView v, Message msg) {
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llp.setMargins(0, 0, 0, 8);

		// The view goes to the shortest column; with heights {300, 250, 250} and arg2 200, column
		// 1 is chosen and grows to 450. The 8-pixel bottom margin is not added to the height.
		int h = msg.arg2;
		int columnIndex = GetMinValue(column_height);
		column_height[columnIndex] += h;
		waterfall_items.get(columnIndex).addView(v, llp);
		Animation scaleAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.pic_animation);
		v.startAnimation(scaleAnimation);
		// The first view in a column gets index 0; its mark is the column height after it, and it
		// becomes the new bottom of the loaded range.
		lineIndex[columnIndex]++;
		pin_mark[columnIndex].put(Integer.valueOf(lineIndex[columnIndex]),
				Integer.valueOf(column_height[columnIndex]));
		bottomIndex[columnIndex] = lineIndex[columnIndex];
	}

	private void AddImage(FlowTag flowTag) {
		FlowView item = new FlowView(context);
		// Each view keeps the handler current when it was created, which is what lets the check in
		// handleMessage drop views from an earlier load.
		item.setViewHandler(handler);

		item.setFlowTag(flowTag);
		item.LoadImage();
	}

	/**
	 * Returns the first index holding the smallest value, so ties go to the leftmost column: {300,
	 * 250, 250} gives 1.
	 */
	private int GetMinValue(int[] array) {
		int m = 0;
		int length = array.length;
		for (int i = 0; i < length; ++i)
			if (array[i] < array[m])
				m = i;
		return m;
	}

	private void AddItemToContainer(int pageindex, int pagecount) {
		// Adds every tag from the start of the given page to the end of the list; page 1 starts at
		// 0, and page 3 with 20 per page starts at index 40.
		int currentIndex = (pageindex - 1) * pagecount;
		for (int i = currentIndex; i < imageFlaglist.size(); i++) {
			AddImage(imageFlaglist.get(i));
		}
	}

	private class LoadDataTask extends AsyncTask<String, Void, Void> {
		private ProgressDialog loadImage_pDialog;
		private String responseResult = "";
		private int resultCode = -1;
		/**
		 * Results are collected here and only copied into imageFlaglist in onPostExecute, on the
		 * UI thread.
		 */
		private List<FlowTag> imageFlaglist1 = new ArrayList<FlowTag>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A page still being appended belongs to the list that is being replaced. A cancelled
			// task never reaches onPostExecute, so its flag and progress view are reset here.
			if (loadMoreDataTask != null) {
				loadMoreDataTask.cancel(true);
				isMayLoad = true;
				progress.setVisibility(View.GONE);
			}
			loadImage_pDialog = new ProgressDialog(ShowImageActivity.this);
			loadImage_pDialog.setMessage(getResources()
					.getString(R.string.loading_text));
			loadImage_pDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			// The page is read from current_page when the request runs, not when the task is
			// created.
			String baseURL = Utils.getBaseURL() + "piclistByMeetid";
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			requestParams.add(new BasicNameValuePair("currentpage",
					String.valueOf(current_page)));
			requestParams.add(new BasicNameValuePair("meetid", meetId));
			requestParams.add(new BasicNameValuePair("type", params[0]));
			requestParams.add(new BasicNameValuePair("maxresult",
					String.valueOf(page_count)));
			responseResult = Utils.getData(baseURL, requestParams);
			// An empty response leaves resultCode at -1, so onPostExecute shows the busy toast.
			if (!TextUtils.isEmpty(responseResult)) {
				try {
					JSONObject obj = new JSONObject(responseResult);
					resultCode = obj.getInt("result");
					// Any result other than 1, and any JSON error, is recorded as -1.
					if (1 == resultCode) {
						JSONArray jsonArray = obj.getJSONArray("picList");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							FlowTag flowTag = new FlowTag();
							String picURL = "http://image.ehui.example"
									+ jsonObject.getString("picurl")
									+ "_zoom_160.jpg";
							flowTag.setImageURL(picURL);
							flowTag.setMeetingId(jsonObject.getString("id"));
							// Each tag carries the column width computed by initUI.
							flowTag.setItemWidth(item_width);
							imageFlaglist1.add(flowTag);

						}
					} else {
						resultCode = -1;
					}
				} catch (JSONException e) {
					resultCode = -1;
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			loadImage_pDialog.dismiss();
			if (1 == resultCode) {

				if (imageFlaglist1.size() > 0) {
					promptImageView.setVisibility(View.GONE);
					// The load-more button shows only after a full page: 20 items show it, 13 hide
					// it.
					if (imageFlaglist1.size() < page_count) {
						loadMoreButton.setVisibility(View.GONE);
					} else {
						loadMoreButton.setVisibility(View.VISIBLE);
					}

					progress.setVisibility(View.GONE);
					// A full load replaces the list, the column state and the columns, then draws
					// page current_page.
					imageFlaglist.clear();
					mainLayout.removeAllViews();
					imageFlaglist.addAll(imageFlaglist1);
					initUI();
					// A successful full load allows load-more again even after an earlier empty
					// page.
					isHaveMoreData = true;
					InitLayout();
					AddItemToContainer(current_page, page_count);
				} else {
					loadMoreButton.setVisibility(View.GONE);
					promptImageView.setVisibility(View.VISIBLE);
				}
			} else {
				// On failure the wall already on screen is left as it is.
				Toast.makeText(ShowImageActivity.this, "网络正忙,请稍候再试",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	public void loadMore(View view) {
		// The View parameter is not used.
		if (isHaveMoreData && isMayLoad) {
			// The page is advanced before the task reads it; LoadMoreDataTask steps it back if the
			// request fails.
			current_page++;
			if (loadMoreDataTask != null) {
				loadMoreDataTask.cancel(true);
			}
			loadMoreDataTask = new LoadMoreDataTask();
			loadMoreDataTask.execute(currentPosition + "");
		}
	}

	private class LoadMoreDataTask extends AsyncTask<String, Void, Void> {
		private String responseResult = "";
		private int resultCode = -1;
		private List<FlowTag> imageFlaglist1 = new ArrayList<FlowTag>();

		@Override
		protected void onPreExecute() {
			// Blocks further loadMore calls until onPostExecute sets this back.
			isMayLoad = false;
			progress.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			String baseURL = Utils.getBaseURL() + "piclistByMeetid";
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			requestParams.add(new BasicNameValuePair("currentpage",
					String.valueOf(current_page)));
			requestParams.add(new BasicNameValuePair("meetid", meetId));
			requestParams.add(new BasicNameValuePair("type", params[0]));
			requestParams.add(new BasicNameValuePair("maxresult",
					String.valueOf(page_count)));
			responseResult = Utils.getData(baseURL, requestParams);
			if (!TextUtils.isEmpty(responseResult)) {
				try {
					JSONObject obj = new JSONObject(responseResult);
					resultCode = obj.getInt("result");
					if (resultCode == 1) {
						JSONArray jsonArray = obj.getJSONArray("picList");
						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								FlowTag flowTag = new FlowTag();
								String picURL = "http://image.ehui.example"
										+ jsonObject.getString("picurl") + "_zoom_160.jpg";
								flowTag.setImageURL(picURL);
								flowTag.setMeetingId(jsonObject.getString("id"));
								flowTag.setItemWidth(item_width);
								imageFlaglist1.add(flowTag);
							}
						} else {

							// An empty page, written from the background thread, stops further
							// loadMore calls.
							isHaveMoreData = false;
						}
					} else {
						resultCode = -1;
					}

				} catch (JSONException e) {
					resultCode = -1;
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (1 == resultCode) {

				if (imageFlaglist1.size() > 0) {
					if (isHaveMoreData) {
						loadMoreButton.setVisibility(View.VISIBLE);
					} else {
						loadMoreButton.setVisibility(View.GONE);
					}
					imageFlaglist.addAll(imageFlaglist1);
					// Only the new page is drawn; with current_page 3, drawing starts at list
					// index 40.
					AddItemToContainer(current_page, page_count);
				} else {
					// An empty but successful reply leaves current_page advanced.
					loadMoreButton.setVisibility(View.GONE);
					Toast.makeText(ShowImageActivity.this, "没有更多数据",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// Stepping back lets the next loadMore request the same page again.
				current_page--;
				Toast.makeText(ShowImageActivity.this, "网络正忙,请稍候再试",
						Toast.LENGTH_SHORT).show();
			}
			// Reset in every outcome so the progress bar hides and loadMore works again.
			progress.setVisibility(View.GONE);
			isMayLoad = true;

		}
	}

}
