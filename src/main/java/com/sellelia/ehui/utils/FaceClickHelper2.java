/*
 * Keeps the emoticon panel and soft keyboard of a ChatActivity mutually exclusive. isFaceDisplay
 * starts false; each onClick swaps which of the two is visible and flips it. onFinish closes an
 * open panel and returns true, or returns false and changes nothing when the panel is already
 * hidden.
 */
package com.sellelia.ehui.utils;

import android.view.View;

import com.sellelia.ehui.activities.ChatActivity;

public class FaceClickHelper2 {

	private boolean isFaceDisplay;
	private ChatActivity activity;

	public FaceClickHelper2(ChatActivity activity) {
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
