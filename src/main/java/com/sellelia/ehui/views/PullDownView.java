package com.sellelia.ehui.views;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelia.ehui_education.R;

import java.util.Date;

/**
 * A ListView with a pull-down-to-refresh header and a "more" footer. The header is the list's one
 * header row (so item positions are one ahead of adapter indexes); pulling it past its own height
 * and letting go asks the listener to refresh. The footer asks for more when tapped, or, with
 * enableAutoFetchMore(true, n), when the user scrolls the n-th row from the end into sight.
 */
public class PullDownView extends LinearLayout implements AbsListView.OnScrollListener {

	public interface OnPullDownListener {
		void onRefresh();
		void onMore();
	}

	private static final int SCROLL_RESISTANCE = 2;

	private OnPullDownListener listener;
	private ListView listView;

	private LinearLayout headerRow;
	private View head;
	private View headArrow;
	private View headProgress;
	private TextView headTips;
	private TextView headLastUpdated;
	private int headHeight;

	private View footer;
	private View footerLoading;
	private TextView footerText;

	private boolean headerShown = true;
	private boolean footerShown = true;
	private boolean refreshing = false;
	private boolean moreLoading = false;
	private boolean autoFetchMore = false;
	private int autoFetchIndex = 1;
	private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	private int touchSlop;
	private float downY;
	private boolean pulling = false;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);

		head = inflater.inflate(R.layout.pull_down_head, null);
		headArrow = head.findViewById(R.id.head_arrowImageView);
		headProgress = head.findViewById(R.id.head_progressBar);
		headTips = (TextView) head.findViewById(R.id.head_tipsTextView);
		headLastUpdated = (TextView) head.findViewById(R.id.head_lastUpdatedTextView);
		headProgress.setVisibility(View.GONE);
		headTips.setText(R.string.note_pull_down);
		headLastUpdated.setText(R.string.note_not_update);
		head.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = head.getMeasuredHeight();
		// The row is as tall as the header shows: empty at rest, the pull distance while pulled.
		// Its content sticks to the row's bottom, so it slides in from the top.
		headerRow = new LinearLayout(context);
		headerRow.setOrientation(VERTICAL);
		headerRow.setGravity(Gravity.BOTTOM);
		headerRow.addView(head, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setHeaderHeight(0);

		footer = inflater.inflate(R.layout.pulldown_footer, null);
		footerLoading = footer.findViewById(R.id.pulldown_footer_loading);
		footerText = (TextView) footer.findViewById(R.id.pulldown_footer_text);
		footerLoading.setVisibility(View.GONE);
		footerText.setText("更多");
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchMore();
			}
		});
		LinearLayout footerRow = new LinearLayout(context);
		footerRow.addView(footer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		listView = new ListView(context);
		listView.addHeaderView(headerRow, null, false);
		listView.addFooterView(footerRow, null, false);
		listView.setOnScrollListener(this);
		addView(listView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		this.listener = listener;
	}

	public ListView getListView() {
		return listView;
	}

	/**
	 * @param enable true: onMore is asked for when the user scrolls the index-th row from the
	 *               end (1 = the footer) into sight; false: only a tap on the footer asks.
	 */
	public void enableAutoFetchMore(boolean enable, int index) {
		autoFetchMore = enable;
		autoFetchIndex = index;
	}

	public void setHideHeader() {
		headerShown = false;
		setHeaderHeight(0);
	}

	public void setShowHeader() {
		headerShown = true;
		if (refreshing) {
			showRefreshing();
		}
	}

	public void setHideFooter() {
		footerShown = false;
		footer.setVisibility(View.GONE);
	}

	public void setShowFooter() {
		footerShown = true;
		footer.setVisibility(View.VISIBLE);
	}

	/**
	 * The header shows that a refresh is running.
	 */
	public void RefreshStart() {
		refreshing = true;
		if (headerShown) {
			showRefreshing();
		}
	}

	/**
	 * The refresh has ended: the header closes and notes the time.
	 */
	public void RefreshComplete() {
		refreshing = false;
		headProgress.setVisibility(View.GONE);
		headArrow.setVisibility(View.VISIBLE);
		headArrow.setRotation(0);
		headTips.setText(R.string.note_pull_down);
		headLastUpdated.setText(getContext().getString(R.string.note_update_at,
				DateFormat.getTimeFormat(getContext()).format(new Date())));
		setHeaderHeight(0);
	}

	/**
	 * The "more" request has ended: the footer leaves its loading state.
	 */
	public void notifyDidMore() {
		moreLoading = false;
		footerLoading.setVisibility(View.GONE);
		footerText.setText("更多");
	}

	private void fetchMore() {
		if (listener != null && footerShown && !moreLoading && !refreshing) {
			moreLoading = true;
			footerLoading.setVisibility(View.VISIBLE);
			footerText.setText("加载中...");
			listener.onMore();
		}
	}

	private void showRefreshing() {
		headArrow.setVisibility(View.GONE);
		headProgress.setVisibility(View.VISIBLE);
		headTips.setText(R.string.note_pull_loading);
		setHeaderHeight(headHeight);
	}

	private void setHeaderHeight(int height) {
		// A list row with height 0 would be measured at its full height, so an empty row is
		// made by hiding its content instead.
		head.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
		// kept a header row for the list's recycler, so it is never handed to the adapter
		headerRow.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
				height > 0 ? height : LayoutParams.WRAP_CONTENT, AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER));
	}

	private boolean isListAtTop() {
		return listView.getFirstVisiblePosition() == 0
				&& (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= listView.getPaddingTop());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (headerShown && !refreshing && listener != null
					&& ev.getY() - downY > touchSlop && isListAtTop()) {
				pulling = true;
			}
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pulling) {
			return super.onTouchEvent(ev);
		}
		int distance = (int) Math.max(0, (ev.getY() - downY) / SCROLL_RESISTANCE);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			setHeaderHeight(distance);
			if (distance >= headHeight) {
				headTips.setText(R.string.note_pull_refresh);
				headArrow.setRotation(180);
			} else {
				headTips.setText(R.string.note_pull_down);
				headArrow.setRotation(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			headArrow.setRotation(0);
			if (ev.getAction() == MotionEvent.ACTION_UP && distance >= headHeight) {
				RefreshStart();
				listener.onRefresh();
			} else {
				headTips.setText(R.string.note_pull_down);
				setHeaderHeight(0);
			}
			break;
		}
		return true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (autoFetchMore && scrollState != SCROLL_STATE_IDLE
				&& firstVisibleItem + visibleItemCount >= totalItemCount - autoFetchIndex + 1) {
			fetchMore();
		}
	}
}
