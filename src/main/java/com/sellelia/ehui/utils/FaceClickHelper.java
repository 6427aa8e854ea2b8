/*
 * Tracks whether the emoticon panel of a ThinkingDetailActivity is open and swaps it with the soft
 * keyboard. onClick shows one and hides the other, then flips the flag. onFinish closes an open
 * panel and returns true so the caller can treat the event as handled. The flag starts false,
 * meaning the panel is hidden.
 */
package com.sellelia.ehui.utils;

import android.view.View;

import com.sellelia.ehui.activities.ThinkingDetailActivity;

public class FaceClickHelper {

	private boolean isFaceDisplay;
	private ThinkingDetailActivity activity;

	public FaceClickHelper(ThinkingDetailActivity activity) {
		this.activity = activity;
	}

	private void changeDiaplayFlag() {
		if (isFaceDisplay == true) {
			isFaceDisplay = false;
		} else {
			isFaceDisplay = true;
		}
	}

	public boolean isFaceDisplay() {
		return this.isFaceDisplay;
	}

	public boolean onFinish() {
		boolean hasChanges = false;
		if (isFaceDisplay == true) {
			activity.displayFaceImageSrc();
			activity.setFaceViewVisibility(false);
			changeDiaplayFlag();
			hasChanges = true;
		}
		return hasChanges;
	}

	public void onClick(View view) {
		if (isFaceDisplay == false) {
			activity.setInputMethodVisibility(false);
			activity.displayKeyboardImageSrc();
			activity.setFaceViewVisibility(true);
		} else {
			activity.setFaceViewVisibility(false);
			activity.displayFaceImageSrc();
			activity.setInputMethodVisibility(true);
		}
		changeDiaplayFlag();
	}
}
