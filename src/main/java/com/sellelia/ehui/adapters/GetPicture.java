package com.sellelia.ehui.adapters;

/**
 * PIcture operation interface
 */
public interface GetPicture
{
	/**
	 * 选择图片
	 * 
	 * @param listener
	 *            处理图片的回调
	 */
	public boolean startPicture(OnPictureIntentResultListener listener);
	
	/**
	 * 拍照获取头像
	 * 
	 * @param listener
	 *            处理图片的回调
	 */
	public boolean startCamera(OnPictureIntentResultListener listener);
}
