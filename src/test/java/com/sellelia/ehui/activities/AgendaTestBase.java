package com.sellelia.ehui.activities;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.sellelia.ehui.AppTestBase;

import org.robolectric.shadows.ShadowDialog;

/** Helpers of the Agenda tests. */
public abstract class AgendaTestBase extends AppTestBase {

	/**
	 * Waits until the screen just started has finished its load: its progress dialog is gone (its
	 * tasks fill their lists on the worker thread and tell the list only when done).
	 */
	protected static void loaded() throws InterruptedException {
		idleUntil(() -> {
			Dialog progress = ShadowDialog.getLatestDialog();
			return progress != null && !progress.isShowing();
		});
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
