package com.sellelia.ehui.adapters;

import android.graphics.Bitmap;

/**
 * Receives either the picked or captured bitmap, or the exception raised while getting it.
 */
public interface OnPictureIntentResultListener
{
	/**
	 * 得到照片的回调
	 * 
	 * @param bm
	 * 
	 * 照片
	 */
	public void onPictureIntentResult(Bitmap bm);
	
	/**
	 * 异常发生
	 * 
	 * @param e
	 * 			异常
	 */
	public void OnException(Exception e);
}
