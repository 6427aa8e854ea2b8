/*
 * Pages through the shared static imageList in a ViewPager, each page showing one entry's picture
 * loaded by URL plus its user name and content, starting at the intent's "index" extra with an
 * "n/total" counter kept in sync. The list must be filled before the activity starts, since
 * onCreate, the adapter and the save button all read it. Saving downloads the current page's image
 * again in a SaveImageTask, which shows a progress dialog, decodes in the background and on
 * completion writes a PNG under Constant.EHUI_DIR through saveBitmap. onDestroy cancels a pending
 * save and dismisses its dialog.
 */
package com.sellelia.ehui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.beans.Constant;
import com.sellelia.ehui.beans.ImageInfoBean;
import com.sellelia.ehui.image.WebImageManagerRetriever;
import com.sellelia.ehui.views.WebImageView;
import com.sellelia.ehui_education.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class ImageInfoActivity extends Activity {
	/**
	 * Static and filled from outside; every page, the counter and the save button index into it,
	 * so the "index" extra must be below its size.
	 */
	public static List<ImageInfoBean> imageList = new ArrayList<ImageInfoBean>();
	private ViewPager imageGuidePages;
	private RelativeLayout main_layout;
	private TextView tvIvText;
	private LayoutInflater inflater;
	private Button btBack;
	private Button btSave;
	private Bitmap srcbmp;
	private GuidePagerAdapter adapter;
	private String savePath;
	private boolean isSaving = false;
	/**
	 * Zero-based position of the visible page, seeded from the "index" extra and updated by
	 * onPageSelected; the save click uses it to pick the entry.
	 */
	private int index = 0;
	private SaveImageTask saveTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_info_dialog);
		inflater = getLayoutInflater();
		index = getIntent().getIntExtra("index", 0);
		btBack = (Button) findViewById(R.id.btIvBack);
		btSave = (Button) findViewById(R.id.btIvSave);
		tvIvText = (TextView) findViewById(R.id.tvIvText);
		// The counter is one-based: index 0 in a list of 5 shows "1/5".
		tvIvText.setText((index + 1) + "/" + imageList.size());

		main_layout = (RelativeLayout) findViewById(R.id.main_layout);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		// This extra touch_imageview layout fills main_layout and is separate from the pages the
		// adapter inflates.
		View subView = inflater.inflate(R.layout.touch_imageview, null);
		main_layout.addView(subView, rlp);

		imageGuidePages = (ViewPager) findViewById(R.id.imageGuidePages);
		adapter = new GuidePagerAdapter();
		imageGuidePages.setAdapter(adapter);
		imageGuidePages.setOnPageChangeListener(new GuidePagerChangeListener());
		// Called after setAdapter so the page at index already exists to jump to.
		imageGuidePages.setCurrentItem(index);
		setListeners();
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Read live from imageList; changing the list while shown requires
			// notifyDataSetChanged on the adapter.
			return imageList.size();
		}

		// 来判断显示的是否是同一张图片，这里我们将两个参数相比较返回即可。
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough.
			return arg0 == arg1;
		}

		// 销毁position位置的界面
		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		// 初始化position位置的界面
		@Override
		public Object instantiateItem(View collection, int position) {
			// Inflates a fresh page for each position; the view is tagged with the entry's id.
			ImageInfoBean infoBean = imageList.get(position);
			View view = inflater.inflate(R.layout.touch_imageview, null);
			view.setTag(infoBean.getId());

			WebImageView imageView = (WebImageView) view
					.findViewById(R.id.large_image);
			// The URL is a fixed host prefix plus the entry's picurl, built the same way as in the
			// save click, so a save fetches the image that is shown.
			final String imageurl = "http://image.photos.example" + infoBean.getPicurl();
			imageView.setImageWithURL(ImageInfoActivity.this, imageurl,
					R.drawable.ehui_logo_background);
			TextView imageInfo_content = (TextView) view
					.findViewById(R.id.imageInfo_content);
			imageInfo_content.setText(infoBean.getUsername() + " : "
					+ infoBean.getContent());
			((ViewPager) collection).addView(view);
			return view;
		}

	}

	private class GuidePagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Keeping index on the selected page makes save act on the visible image; the counter
			// is again one-based.
			index = arg0;
			tvIvText.setText(arg0 + 1 + "/" + imageList.size());
		}

	}

	private void setListeners() {
		btBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageInfoBean infoBean = imageList.get(index);
				if (!isSaving) {
					String url = "http://image.photos.example" + infoBean.getPicurl();
					// A still-pending save is cancelled first; AsyncTask calls onCancelled instead
					// of onPostExecute for a cancelled task, so its bitmap is never written.
					if (saveTask != null){
						saveTask.cancel(true);
						saveTask = null;
					}
					saveTask = new SaveImageTask(url);
					// No arguments: the URL travels in the task's constructor field.
					saveTask.execute();
				} else {
					Toast.makeText(ImageInfoActivity.this, "图片已保存",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Same last-segment rule as the URL is built: "x/y/b.png?w=1" gives "b.png?w=1", query
	 * included.
	 */
	private static String convertUrlToFileName(String url) {
		String[] strs = url.split("/");
		return strs[strs.length - 1];
	}

	private void saveBitmap(String bitName, Bitmap mBitmap) {
		// A null bitmap, from a failed download or decode, skips writing entirely and shows no
		// toast.
		if (mBitmap != null) {
			File path = new File(Constant.EHUI_DIR);
			if (!path.exists()) {
				path.mkdirs();
			}
			File file = new File(path, bitName);
			FileOutputStream fos = null;
			try {
				savePath = file.getAbsolutePath();
				fos = new FileOutputStream(savePath);
				mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
				Toast.makeText(this, "图片已保存到:" + savePath, Toast.LENGTH_SHORT).show();
				isSaving = true;
			} catch (Exception e) {
				Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			} finally {
				isSaving = false;
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception ignored) {
					}
				}
			}
		}
	}

	private static void recycleBitmap(Bitmap bitmap) {
		if (null != bitmap) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// saveTask is only set after a save click, so with no click there is nothing to cancel;
		// the dialog is dismissed so it doesn't outlive the window.
		if (saveTask != null) {
			saveTask.cancel(true);
			if (saveTask.loadImage_pDialog != null) {
				saveTask.loadImage_pDialog.dismiss();
			}
		}
		recycleBitmap(srcbmp);
		super.onDestroy();
	}

	private class SaveImageTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog loadImage_pDialog;
		/**
		 * Fixed in the constructor; used both to download and, through convertUrlToFileName, to
		 * name the saved file.
		 */
		private String imgURL = "";
		/**
		 * Written on the background thread and read in onPostExecute, which AsyncTask runs after
		 * doInBackground completes.
		 */
		private Bitmap bitmap = null;

		public SaveImageTask(String imgURL) {
			this.imgURL = imgURL;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadImage_pDialog = new ProgressDialog(ImageInfoActivity.this);
			loadImage_pDialog.setMessage("正在加载");
			loadImage_pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			InputStream is = null;
			try {
				URL url = new URL(imgURL);
				URLConnection conn = url.openConnection();
				is = conn.getInputStream();
				WebImageManagerRetriever.FlushedInputStream fis = new WebImageManagerRetriever.FlushedInputStream(is);
				bitmap = BitmapFactory.decodeStream(fis);
			} catch (Exception e) {
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} finally {
				try {
					// If the connection never opened, is is null and the NullPointerException is
					// swallowed here.
					is.close();
				} catch (Exception ignore) {
				}
			}
			// The decoded image is passed through the bitmap field, not the result.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			loadImage_pDialog.dismiss();
			// Runs on the UI thread, so the file is written synchronously there after the dialog
			// closes.
			saveBitmap(convertUrlToFileName(imgURL), bitmap);
		}
	}

}
