package com.sellelia.ehui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.LruCache;
import android.widget.ImageView;

import com.sellelia.ehui.image.WebImageManagerRetriever;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * ImageView that shows a picture from the web: the placeholder at once, the picture when it has
 * been fetched in the background. Pictures are kept in a small memory cache keyed by URL, because
 * list rows ask for the same pictures again on every scroll.
 */
public class WebImageView extends ImageView {

	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private static final ExecutorService loader = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "WebImageView");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * Cache key of the picture this view shows now. A row view reused for another item asks for
	 * another picture, and a late answer for the old one is dropped.
	 */
	private String key;

	public WebImageView(Context context) {
		super(context);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageWithURL(Context context, String url, int defaultResId) {
		load(url, defaultResId, 0);
	}

	/**
	 * No placeholder: the view stays empty until the picture comes.
	 */
	public void setImageWithURL(Context context, String url) {
		load(url, 0, 0);
	}

	/**
	 * Same as setImageWithURL, with the picture's corners rounded by radius pixels.
	 */
	public void setRoundImageWithURL(Context context, String url, int defaultResId, int radius) {
		load(url, defaultResId, radius);
	}

	private void load(final String url, int defaultResId, final int radius) {
		final String k = radius > 0 ? url + "#" + radius : url;
		key = k;
		Bitmap cached = url == null ? null : cache.get(k);
		if (cached != null) {
			setImageBitmap(cached);
			return;
		}
		if (defaultResId != 0) {
			setImageResource(defaultResId);
		} else {
			setImageDrawable(null);
		}
		if (url == null || url.length() == 0) {
			return;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		loader.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = download(url);
				if (bitmap != null && radius > 0) {
					bitmap = roundCorners(bitmap, radius);
				}
				if (bitmap != null) {
					cache.put(k, bitmap);
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null && k.equals(key)) {
							setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	/**
	 * Blocking; null when the picture can't be had.
	 */
	private static Bitmap download(String url) {
		InputStream is = null;
		try {
			is = new URL(url).openConnection().getInputStream();
			return BitmapFactory.decodeStream(new WebImageManagerRetriever.FlushedInputStream(is));
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	private static Bitmap roundCorners(Bitmap src, int radius) {
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		canvas.drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radius, radius, paint);
		return out;
	}
}
