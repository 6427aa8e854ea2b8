/*
 * Scans QR codes from the camera preview. The camera opens once the preview surface exists, from
 * onResume or surfaceCreated, and is released in onPause. Frames are taken one at a time through
 * setOneShotPreviewCallback. Each frame goes to DecodeTask, which decodes it off the UI thread and
 * asks for the next frame when nothing is found. Decoded text opens ScanResltActivity with the
 * text as "content" and closes this screen.
 */
package com.sellelia.ehui.activities;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sellelia.ehui_education.R;

import java.util.List;

/**
 * 二维码扫描：相机预览帧交给 zxing 解析，解析成功后打开扫描结果页
 */
public class TwoDimCodeActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private SurfaceView preview_view;
	private View viewfinder_view;
	private Camera camera = null;
	/**
	 * Follows surfaceCreated and surfaceDestroyed, so onResume can open the camera at once when
	 * the surface survived a pause.
	 */
	private boolean hasSurface = false;
	private DecodeTask decodeTask = null;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twodimcode_layout);
		preview_view = (SurfaceView) findViewById(R.id.preview_view);
		viewfinder_view = findViewById(R.id.viewfinder_view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = preview_view.getHolder();
		if (hasSurface) {
			initCamera(holder);
		} else {
			// Otherwise the camera opens in surfaceCreated.
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		// A cancelled task skips onPostExecute, so it will not ask for another frame after the
		// camera closes.
		if (decodeTask != null) {
			decodeTask.cancel(true);
			decodeTask = null;
		}
		closeCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * 打开相机并开始预览。没有相机或相机打不开时只提示，不退出。
	 */
	private void initCamera(SurfaceHolder holder) {
		// Prevents a second open when both onResume and surfaceCreated reach this method.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			if (camera == null) {
				Toast.makeText(this, getResources().getString(R.string.msg_camera_framework_bug),
						Toast.LENGTH_LONG).show();
				return;
			}
			camera.setPreviewDisplay(holder);
			// Rotates only what is shown on screen; the preview frame bytes keep the sensor's
			// orientation.
			camera.setDisplayOrientation(90);
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			// Continuous focus is set only when the camera supports it; otherwise the default
			// focus mode stays.
			if (focusModes != null
					&& focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			camera.startPreview();
			// Asks for exactly one frame; DecodeTask asks for the next one.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
			closeCamera();
			Toast.makeText(this, getResources().getString(R.string.msg_camera_framework_bug),
					Toast.LENGTH_LONG).show();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before stopping and releasing, and camera is set to null so
			// later checks see the camera is closed.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The decoder needs the frame size, which comes from the current preview settings.
		Camera.Size size = camera.getParameters().getPreviewSize();
		decodeTask = new DecodeTask(size.width, size.height);
		decodeTask.execute(data);
	}

	/**
	 * 解析一帧预览数据（NV21 等 YUV 格式，前 width*height 字节为亮度），
	 * 解析出内容则打开扫描结果页并关闭本页。
	 * 
	 * @return 是否解析成功
	 */
	public boolean decodeFrame(byte[] data, int width, int height) {
		final String text = decode(data, width, height);
		if (text == null) {
			return false;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showResult(text);
			}
		});
		return true;
	}

	/**
	 * synchronized because all tasks share one reader, which is reset after each attempt.
	 */
	private synchronized String decode(byte[] data, int width, int height) {
		// Uses the whole frame with no crop; the last argument false means the image is not
		// flipped horizontally.
		LuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			Result result = reader.decode(bitmap);
			return result.getText();
		} catch (Exception e) {
			// NotFoundException, ChecksumException or FormatException: no code in this frame.
			return null;
		} finally {
			// Resetting clears the reader's state so one frame cannot affect the next.
			reader.reset();
		}
	}

	private void showResult(String text) {
		// A result that arrives after the screen has started finishing is dropped.
		if (isFinishing()) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("content", text);
		intent.setClass(this, ScanResltActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 在后台解析一帧；没有解析出内容时再取下一帧
	 */
	private class DecodeTask extends AsyncTask<byte[], Void, Boolean> {
		private int width;
		private int height;

		public DecodeTask(int width, int height) {
			this.width = width;
			this.height = height;
		}

		@Override
		protected Boolean doInBackground(byte[]... params) {
			return decodeFrame(params[0], width, height);
		}

		@Override
		protected void onPostExecute(Boolean found) {
			// The next frame is requested only when nothing was found and the camera is still
			// open.
			if (!found && camera != null) {
				camera.setOneShotPreviewCallback(TwoDimCodeActivity.this);
			}
		}
	}
}
