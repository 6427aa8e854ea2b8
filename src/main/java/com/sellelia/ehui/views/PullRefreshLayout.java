package com.sellelia.ehui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.sellelia.ehui_education.R;

/**
 * Holds an action view (the pull-to-refresh note) and a tool view (the content, usually a list).
 * When the content is at its top, dragging down moves it down and brings the action view in from
 * above. Past the action view's height the pull is "out"; letting go there snaps to the top and
 * fires onSnapToTop. With setEnableStopInActionView(true) the action view then stays in sight
 * until hideActionView().
 * Attributes (PullActivateLayout): actionViewId, toolViewId; by default @id/action_view and
 * @id/tool_view.
 */
public class PullRefreshLayout extends ViewGroup {

	public interface OnPullListener {
		/** The pull went past the action view's height. */
		void onPullOut();
		/** The pull went back under the action view's height. */
		void onPullIn();
		/** Let go while pulled out. */
		void onSnapToTop();
	}

	public interface OnPullStateListener {
		/** The action view came into sight. */
		void onShow();
		/** The action view is out of sight again. */
		void onHide();
	}

	private static final int SCROLL_RESISTANCE = 2;

	private int actionViewId;
	private int toolViewId;
	private View actionView;
	private View toolView;

	private OnPullListener pullListener;
	private OnPullStateListener stateListener;
	private boolean enableStopInActionView = false;

	/** How far the tool view is moved down. */
	private int offset = 0;
	private boolean pullOut = false;
	private boolean dragging = false;
	private float downY;
	private int downOffset;
	private int touchSlop;

	public PullRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullActivateLayout);
		actionViewId = a.getResourceId(R.styleable.PullActivateLayout_actionViewId, R.id.action_view);
		toolViewId = a.getResourceId(R.styleable.PullActivateLayout_toolViewId, R.id.tool_view);
		a.recycle();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		actionView = findViewById(actionViewId);
		toolView = findViewById(toolViewId);
	}

	public void setOnActionPullListener(OnPullListener l) {
		pullListener = l;
	}

	public void setOnPullStateChangeListener(OnPullStateListener l) {
		stateListener = l;
	}

	/**
	 * true: after onSnapToTop the content stops below the action view (while loading);
	 * false: it goes back to the top.
	 */
	public void setEnableStopInActionView(boolean enable) {
		enableStopInActionView = enable;
	}

	/**
	 * Moves the content back to the top, unless the user is pulling it.
	 */
	public void hideActionView() {
		if (!dragging) {
			setOffset(0);
		}
	}

	/**
	 * True while the user pulls the content past the action view's height.
	 */
	public boolean isPullOut() {
		return pullOut;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		if (actionView != null) {
			actionView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
		}
		if (toolView != null) {
			toolView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		if (actionView != null) {
			actionView.layout(0, offset - actionView.getMeasuredHeight(), width, offset);
		}
		if (toolView != null) {
			toolView.layout(0, offset, width, offset + toolView.getMeasuredHeight());
		}
	}

	private int actionHeight() {
		return actionView == null ? 0 : actionView.getMeasuredHeight();
	}

	private void setOffset(int newOffset) {
		if (newOffset == offset) {
			return;
		}
		int old = offset;
		offset = newOffset;
		requestLayout();
		if (stateListener != null) {
			if (old == 0) {
				stateListener.onShow();
			} else if (newOffset == 0) {
				stateListener.onHide();
			}
		}
	}

	/**
	 * Whether the content (or the first scrollable view in it) can still scroll up.
	 */
	private static boolean canScrollUp(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v.canScrollVertically(-1)) {
			return true;
		}
		if (v instanceof ViewGroup && !(v instanceof AbsListView)) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (canScrollUp(group.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (toolView == null) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			downOffset = offset;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (Math.abs(dy) > touchSlop && (offset > 0 || (dy > 0 && !canScrollUp(toolView)))) {
				dragging = true;
				// Starts from here, so the content doesn't jump by the slop.
				downY = ev.getY();
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			setOffset((int) Math.max(0, downOffset + (ev.getY() - downY) / SCROLL_RESISTANCE));
			boolean out = offset >= actionHeight() && actionHeight() > 0;
			if (out != pullOut) {
				pullOut = out;
				if (pullListener != null) {
					if (out) {
						pullListener.onPullOut();
					} else {
						pullListener.onPullIn();
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			boolean wasOut = pullOut;
			pullOut = false;
			if (wasOut && ev.getAction() == MotionEvent.ACTION_UP && pullListener != null) {
				pullListener.onSnapToTop();
			}
			setOffset(enableStopInActionView ? actionHeight() : 0);
			break;
		}
		return true;
	}
}
