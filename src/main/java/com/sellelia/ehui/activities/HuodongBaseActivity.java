/*
 * Base for screens that receive work through a Handler and show a loading dialog. onCreate builds
 * the handler, which forwards each message to the subclass's onHandleMessage, and cancelLoading
 * stops this activity's requests in EhuiHttpClient before closing the dialog.
 */
package com.sellelia.ehui.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.sellelia.ehui.utils.EhuiHttpClient;

public abstract class HuodongBaseActivity extends BaseActivity {

	public Handler handler;

	private ProgressDialog loadindDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is created on the UI thread during onCreate, so messages posted to it are
		// handled there.
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					onHandleMessage(msg);
				}
			};
		}
	}

	public EhuiApplication getShareApplication() {
		return (EhuiApplication) getApplication();
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void showErrorToast() {
		showToast("网络错误，请稍后重试...");
	}

	/**
	 * Does nothing when no dialog is open, so it can be called repeatedly.
	 */
	public void dismissDialog() {
		if (loadindDialog != null) {

			loadindDialog.dismiss();
			loadindDialog = null;
		}
	}

	protected void cancelLoading() {
		EhuiHttpClient.getInstance().cancelAll(this);
		dismissDialog();
	}

	/**
	 * loading dialog
	 */
	public void showLoadingDialog(String msg) {
		// Shows an indeterminate dialog the user can cancel; a second call replaces the stored
		// reference, and dismissDialog then closes only the newer dialog.
		loadindDialog = ProgressDialog.show(this, null, "努力加载中,请稍后...", true, true);

	}

	protected abstract void onHandleMessage(Message msg);
}
