/*
 * Shows one image, downloaded from the URL in the intent extra "url", in a zoomable view and lets
 * the user save it as a PNG. onCreate reads the extra and starts an ImageDownloadTask, or finishes
 * at once when the extra is empty. The task shows a progress dialog, decodes the stream off the UI
 * thread, then stores the result in srcbmp and hands it to the view. The save button writes srcbmp
 * under Constant.EHUI_DIR, named after the URL's last path segment. onDestroy cancels the task,
 * dismisses its dialog and recycles srcbmp.
 */
package com.sellelia.ehui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.sellelia.ehui.beans.Constant;
import com.sellelia.ehui.image.WebImageManagerRetriever;
import com.sellelia.ehui.image.zoom.ImageViewTouch;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui_education.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageActivity extends Activity {
	private ImageViewTouch mImageView;
	private Button btBack;
	private Button btSave;
	
	/**
	 * Set only by onPostExecute after a successful decode; the save click reads it and onDestroy
	 * recycles it.
	 */
	private Bitmap srcbmp;
	private String url;
	private String savePath;
	/**
	 * Checked by the save click; saveBitmap sets it on entry and clears it in its finally block.
	 */
	private boolean isSaving = false;
	private ImageDownloadTask task = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_photo);
		mImageView = (ImageViewTouch)findViewById(R.id.large_image);
		
		btBack = (Button)findViewById(R.id.btIvBack);
		btSave = (Button)findViewById(R.id.btIvSave);
		
		setListeners();
		url = getIntent().getStringExtra("url");
		
		if (!Utils.stringIsEmpty(url)) {
			task = new ImageDownloadTask();
			task.execute(url);
		}else {
			finish();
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
				String imageName = convertUrlToFileName(url);
				if (!isSaving) {
					saveBitmap(imageName, srcbmp);
				}
			}
		});
	}
	
	/**
	 * Keeps the text after the last '/', e.g. "a/b/pic.jpg" gives "pic.jpg"; split drops trailing
	 * empty strings, so "a/b/" gives "b".
	 */
	private static String convertUrlToFileName(String url) {
		String[] strs = url.split("/");
		return strs[strs.length - 1];
	}
	
	private void saveBitmap(String bitName, Bitmap mBitmap) {
		isSaving = true;
		File path = new File(Constant.EHUI_DIR);
		if (!path.exists()) {
			path.mkdirs();
		}
		File file = new File(path, bitName);
		FileOutputStream fos = null;
		try {
			savePath = file.getAbsolutePath();
			fos = new FileOutputStream(savePath);
			// PNG is lossless, so compress ignores the quality argument; the file keeps the URL's
			// name even when its extension is not .png.
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			Toast.makeText(this, "图片已保存到:" + savePath, Toast.LENGTH_SHORT)
					.show();
		} catch (Exception e) {
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike; after a successful write the stream is already
			// closed, and any exception from this second close is discarded.
			isSaving = false;
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception ignored) {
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
		if (task != null) {
			task.cancel(true);
			// The dialog exists whenever task is set, because execute runs onPreExecute
			// synchronously on the UI thread in onCreate; dismissing it keeps it from outliving
			// the activity's window.
			task.loadImage_pDialog.dismiss();
		}
		recycleBitmap(srcbmp);
		super.onDestroy();
	}
	
	class ImageDownloadTask extends AsyncTask<String, Void, Bitmap>{
		private ProgressDialog loadImage_pDialog;
		@Override
		protected void onPreExecute() {
			loadImage_pDialog = new ProgressDialog(ImageActivity.this);
			loadImage_pDialog.setMessage("正在加载...");
			loadImage_pDialog.show();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
	        Bitmap bitmap = null;
	        InputStream is = null;
	        try {
	            URL url = new URL(params[0]);
	            URLConnection conn = url.openConnection();
	            is = conn.getInputStream();
	            WebImageManagerRetriever.FlushedInputStream fis = new WebImageManagerRetriever.FlushedInputStream(is);
	            bitmap = BitmapFactory.decodeStream(fis);
	        } catch (Exception e) {
			}catch (OutOfMemoryError e) {
				e.printStackTrace();
	        }finally{
	            try {
	                // If opening the connection failed, is is still null and the resulting
	                // NullPointerException is swallowed here.
	                is.close();
	            } catch (Exception ignore) {}
	        }
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			loadImage_pDialog.dismiss();
			// A null result means the download or decode failed, so srcbmp is left unchanged and
			// only a toast is shown.
			if (null != bitmap) {
				srcbmp = bitmap;
				mImageView.setImageBitmapReset(bitmap, true);
			}else{
				Toast.makeText(ImageActivity.this, "图片下载失败！", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
}
