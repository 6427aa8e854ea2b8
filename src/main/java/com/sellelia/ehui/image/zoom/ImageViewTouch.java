package com.sellelia.ehui.image.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView for looking at one picture: it fits the view at first; pinch zooms (1x to 4x), a
 * double tap zooms to 2x at the tapped point or back to fit, and a drag moves a zoomed picture.
 */
public class ImageViewTouch extends ImageView {

	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2f;

	/** Fits the bitmap into the view. */
	private Matrix baseMatrix = new Matrix();
	/** The user's zoom and move, on top of baseMatrix. */
	private Matrix suppMatrix = new Matrix();
	private Matrix displayMatrix = new Matrix();
	private Bitmap bitmap;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (getScale() > 1f) {
					suppMatrix.reset();
					update();
				} else {
					zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getScale() > 1f && !scaleDetector.isInProgress()) {
					suppMatrix.postTranslate(-distanceX, -distanceY);
					update();
				}
				return true;
			}
		});
	}

	/**
	 * Shows the bitmap; with reset true, any zoom and move are dropped and it fits the view.
	 */
	public void setImageBitmapReset(Bitmap bitmap, boolean reset) {
		this.bitmap = bitmap;
		setImageBitmap(bitmap);
		if (reset) {
			suppMatrix.reset();
		}
		fitBase();
		update();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fitBase();
		update();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	private float getScale() {
		float[] values = new float[9];
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private void zoomBy(float factor, float x, float y) {
		float scale = getScale();
		float target = Math.max(1f, Math.min(MAX_ZOOM, scale * factor));
		suppMatrix.postScale(target / scale, target / scale, x, y);
		update();
	}

	private void fitBase() {
		baseMatrix.reset();
		int w = getWidth();
		int h = getHeight();
		if (bitmap == null || w == 0 || h == 0) {
			return;
		}
		baseMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
				new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
	}

	/**
	 * Applies the matrices, first keeping the picture centred where it is smaller than the view
	 * and its edges on the view's edges where it is larger.
	 */
	private void update() {
		if (bitmap != null) {
			displayMatrix.set(baseMatrix);
			displayMatrix.postConcat(suppMatrix);
			RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			displayMatrix.mapRect(rect);
			suppMatrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
		}
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		setImageMatrix(displayMatrix);
	}

	private static float shift(float start, float end, int size) {
		float length = end - start;
		if (length <= size) {
			return (size - length) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
