/*
 * Draws a vertical wheel of the adapter's text items and moves the selection by touch. Touches go
 * through a GestureDetector: drags call doScroll directly, flings drive a Scroller whose positions
 * flingRunnable feeds to doScroll once per animation frame, and taps jump whole rows through
 * setCurrentItem. doScroll keeps currentItem and scrollingOffset in step, and onDraw paints the
 * rows around currentItem shifted by that offset. Each index change passes through changeItem,
 * which notifies listeners only when the index really differs.
 */
package com.sellelia.ehui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: a column of the adapter's items with the current one in the middle band.
 * Dragging or flinging turns the wheel, a tap on a row brings that row to the middle; every
 * change of the current item is told to the changing listeners.
 */
public class PickerView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;

	private PickerAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private List<OnPickerChangedListener> changingListeners = new ArrayList<OnPickerChangedListener>();

	private Paint itemPaint;
	private Paint valuePaint;
	private Paint bandPaint;
	private int itemHeight;

	/** How far the rows are moved down from their resting place by the finger. */
	private int scrollingOffset = 0;
	private GestureDetector gestureDetector;
	private Scroller scroller;
	private int lastScrollY;

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(Color.GRAY);
		valuePaint = new Paint(itemPaint);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setFakeBoldText(true);
		bandPaint = new Paint();
		bandPaint.setColor(0x3300A0E9);
		// A row is twice the text size tall, so a 27px text gives 54px rows.
		itemHeight = (int) (textSize * 2);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling so a touch catches the wheel; returning true lets the
				// detector go on reporting the gesture.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the old finger position minus the new one, so it is negated: a
				// finger moving down 10px gives +10 and moves the rows down.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The fling starts at 0, so lastScrollY is reset to let flingRunnable pass on only
				// the pixels moved since its last frame.
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -100000, 100000);
				post(flingRunnable);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// With height 270 and 54px rows, a tap at y=200 gives (200-135)/54=1.2, rounded to
				// 1: the next row down becomes current; a row outside the items is ignored.
				int rows = Math.round((e.getY() - getHeight() / 2f) / itemHeight);
				setCurrentItem(currentItem + rows);
				return true;
			}
		});
	}

	public void setAdapter(PickerAdapter adapter) {
		this.adapter = adapter;
		// The old index could point past the new adapter's items; the width depends on the item
		// texts, hence requestLayout.
		currentItem = 0;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * An index outside the adapter's items is ignored.
	 */
	public void setCurrentItem(int index) {
		// Cleared even when the index is ignored, so the wheel always comes to rest on a row.
		scrollingOffset = 0;
		if (adapter != null && index >= 0 && index < adapter.getItemsCount()) {
			changeItem(index);
		}
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnPickerChangedListener listener) {
		changingListeners.add(listener);
	}

	private void changeItem(int index) {
		// An unchanged index, as when snapping back, tells no listener.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnPickerChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	/**
	 * The item's text, cut to the adapter's maximum length when it has one.
	 */
	private String getText(int index) {
		String text = adapter.getItem(index);
		if (text == null) {
			return "";
		}
		int max = adapter.getMaximumLength();
		// A maximum of 0 or less means no cut.
		return max > 0 && text.length() > max ? text.substring(0, max) : text;
	}

	/**
	 * Moves the rows by delta pixels (down when positive); the current item follows the row that
	 * crosses the middle band.
	 */
	private void doScroll(int delta) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		scrollingOffset += delta;
		// With 54px rows, offset 20 plus delta 40 gives 60 > 27, so the offset becomes 6 and the
		// previous item is current; the loops handle a delta spanning several rows.
		while (scrollingOffset > itemHeight / 2 && currentItem > 0) {
			scrollingOffset -= itemHeight;
			changeItem(currentItem - 1);
		}
		while (scrollingOffset < -itemHeight / 2 && currentItem < count - 1) {
			scrollingOffset += itemHeight;
			changeItem(currentItem + 1);
		}
		// At the first or last item the offset is clamped, so the wheel cannot be pulled past its
		// ends.
		if ((currentItem == 0 && scrollingOffset > 0) || (currentItem == count - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
		}
		invalidate();
	}

	private final Runnable flingRunnable = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				// Each frame moves the rows by the Scroller's distance since the previous frame.
				doScroll(y - lastScrollY);
				lastScrollY = y;
			}
			if (scroller.isFinished()) {
				// A finished fling lines the rows up on the current item.
				scrollingOffset = 0;
				invalidate();
			} else {
				postOnAnimation(this);
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		// While a fling runs, flingRunnable does the settling when it ends.
		if (event.getAction() == MotionEvent.ACTION_UP && scroller.isFinished()) {
			// Settles on the current item.
			scrollingOffset = 0;
			invalidate();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		for (int i = 0; i < itemsCount(); i++) {
			width = Math.max(width, (int) valuePaint.measureText(getText(i)));
		}
		// One row height is added as side margin.
		width += getPaddingLeft() + getPaddingRight() + itemHeight;
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, bandPaint);
		Paint.FontMetrics fm = itemPaint.getFontMetrics();
		// Moves the baseline so each text is centred on its row's middle.
		float baselineShift = -(fm.ascent + fm.descent) / 2;
		// One extra row is drawn above and below so rows sliding in by the offset are painted; 5
		// visible items give i from -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= itemsCount()) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset + baselineShift;
			canvas.drawText(getText(index), centerX, y, i == 0 ? valuePaint : itemPaint);
		}
	}
}
