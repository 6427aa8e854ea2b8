/*
 * Shows one image tile whose bitmap is downloaded and scaled off the UI thread. After setFlowTag
 * and setViewHandler, LoadImage fetches the image, sizes the view to the tag's item width with the
 * aspect ratio kept, then on the UI thread sets the bitmap and sends the handler a message with
 * the sizes and the view. recycle frees the bitmap, and Reload fetches it again without resizing
 * or sending a message. Clicking opens a detail screen for the tag's meeting id. The context must
 * be an Activity, since results are posted with runOnUiThread.
 */
package com.sellelia.ehui.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sellelia.ehui.activities.ThinkingDetailActivity;
import com.sellelia.ehui.utils.Utils;

public class FlowView extends ImageView implements View.OnClickListener, View.OnLongClickListener {
	private Context context;
	private FlowTag flowTag;
	/**
	 * Written by the loader threads and read on the UI thread; null means not loaded or recycled,
	 * which is what Reload checks.
	 */
	public Bitmap bitmap;
	private Handler viewHandler;

	public FlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		Init();
	}
	public FlowView(Context context) {
		super(context);
		this.context = context;
		Init();
	}
	public FlowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		Init();
	}
	private void Init(){
		setOnClickListener(this);
		setOnLongClickListener(this);
		this.setAdjustViewBounds(true);//这里将ImageView的属性设为可调整属性
	}

	public void onClick(View v) {
		Intent intent = new Intent();
		// A FlowTag must be set before the view is clicked.
		intent.putExtra("feedId", flowTag.getMeetingId());
		intent.putExtra("imageURL", flowTag.getImageURL());
		intent.putExtra("toptitle", "晒图");
		intent.setClass(context, ThinkingDetailActivity.class);
		context.startActivity(intent);
	}
	
	public boolean onLongClick(View v) {
		// Returning false leaves the long press unconsumed.
		return false;
	}

	public void LoadImage(){
		if(getFlowTag()!=null){
			new LoadImageThread().start();
		}
	}
	
	public void Reload(){
		if(bitmap==null){
			if(getFlowTag()!=null){
				new ReloadImageThread().start();
			}
		}
	}
	
	public void recycle(){
		// The image is cleared first so the view never draws the bitmap after it has been
		// recycled.
		setImageBitmap(null);
		if(bitmap!=null&&!bitmap.isRecycled()){
			bitmap.recycle();
			bitmap=null;
		}
	}
	
	class LoadImageThread extends Thread{
		int width;
		int height;
		int layoutHeight;
		/**
		 * Read when the thread object is created, on the caller's thread, not inside run.
		 */
		ViewGroup.LayoutParams lp = getLayoutParams();
		@Override
		public void run() {
			if(flowTag!=null){
				try {
					bitmap = Utils.downloadBitmap(flowTag.getImageURL());
					if (bitmap != null) {
						width = bitmap.getWidth();
						height = bitmap.getHeight();
						// Height keeps the aspect ratio at the item width: a 400x600 bitmap with
						// item width 200 gives 300.
						layoutHeight = height * flowTag.getItemWidth() / width ;
						if(lp==null){
							lp = new ViewGroup.LayoutParams(flowTag.getItemWidth(),layoutHeight);
						}
					}
					try {
						if(bitmap!=null){
							// Scaled to the width of the layout params actually used, so existing
							// params can give a size other than the item width.
							bitmap = Utils.zoomBitmap(bitmap,lp.width, height * lp.width / width);
						}
					} catch (OutOfMemoryError e) {
						System.gc();
					} catch (NullPointerException e){
						e.printStackTrace();
					}
				} catch (OutOfMemoryError e) {
					System.gc();
				}
				((Activity)context).runOnUiThread(new Runnable(){

					@Override
					public void run() {
						if (bitmap != null) {
							setLayoutParams(lp);
							setImageBitmap(bitmap);
							Handler handler = getViewHandler();
							// The handler must already be set; arg1 is the unscaled bitmap width,
							// arg2 the layout height and obj this view.
							Message msg = handler.obtainMessage(flowTag.what, width, layoutHeight, FlowView.this);
							handler.sendMessage(msg);
						}
					}});
			}
			super.run();
		}
	}
	
	class ReloadImageThread extends Thread{
		int width;
		int height;
		int layoutHeight;
		/**
		 * Not used on reload: the view's params are then the column's WRAP_CONTENT ones, so the
		 * bitmap is scaled to the item width.
		 */
		ViewGroup.LayoutParams lp = getLayoutParams();
		@Override
		public void run() {
			if(flowTag!=null){
				try {
					bitmap = Utils.downloadBitmap(flowTag.getImageURL());
					if (bitmap != null) {
						try {
							width = bitmap.getWidth();
							height = bitmap.getHeight();
							layoutHeight = height * flowTag.getItemWidth() / width ;
							if(lp==null){
								lp = new ViewGroup.LayoutParams(flowTag.getItemWidth(),layoutHeight);
							}
							try {
								if(bitmap!=null){
									bitmap = Utils.zoomBitmap(bitmap,flowTag.getItemWidth(), layoutHeight);
								}
							} catch (Exception e) {
								System.gc();
							}
						} catch (OutOfMemoryError e) {
							System.gc();
						}
					}
				} catch (OutOfMemoryError e) {
					System.gc();
				}
			}
				((Activity)context).runOnUiThread(new Runnable(){

					@Override
					public void run() {
						if (bitmap != null) {
							// A reload only swaps in the bitmap; layout is left as it is and no
							// message is sent.
							setImageBitmap(bitmap);
						}
					}});
			super.run();
		}
	}

	public FlowTag getFlowTag() {
		return flowTag;
	}

	public void setFlowTag(FlowTag flowTag) {
		this.flowTag = flowTag;
	}

	public Handler getViewHandler() {
		return viewHandler;
	}

	public FlowView setViewHandler(Handler viewHandler) {
		this.viewHandler = viewHandler;
		return this;
	}
}
