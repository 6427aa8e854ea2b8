package com.sellelia.ehui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with a "加载更多" footer row: scrolling to the end, or tapping the footer, asks the
 * OnLoadMoreListener for the next page once, until onLoadMoreComplete() is called. There is no
 * header row, so item positions are the adapter's own.
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/**
	 * Footer text of the last list attached, while that list is attached to a window.
	 */
	public static TextView tv;

	private OnLoadMoreListener onLoadMoreListener;
	private ProgressBar progress;
	private TextView footerText;
	private boolean isLoadingMore = false;
	private int scrollState = SCROLL_STATE_IDLE;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		footer.setPadding(pad, pad, pad, pad);
		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progress.setVisibility(View.GONE);
		footer.addView(progress);
		footerText = new TextView(context);
		footerText.setText("加载更多");
		footerText.setPadding(pad, 0, 0, 0);
		footer.addView(footerText);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(footer, null, false);
		super.setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		tv = footerText;
	}

	@Override
	protected void onDetachedFromWindow() {
		if (tv == footerText) {
			tv = null;
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Ends the load-more state, and tells the adapter its rows may have grown (callers append to
	 * the list the adapter reads).
	 */
	public void onLoadMoreComplete() {
		isLoadingMore = false;
		progress.setVisibility(View.GONE);
		footerText.setText("加载更多");
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
	}

	private void loadMore() {
		if (onLoadMoreListener != null && !isLoadingMore) {
			isLoadingMore = true;
			progress.setVisibility(View.VISIBLE);
			footerText.setText("加载中...");
			onLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only a user's scroll that brings the footer into sight loads more, not a layout pass.
		if (scrollState != SCROLL_STATE_IDLE && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadMore();
		}
	}
}
