/*
 * Feeds image URLs to a Gallery as WebImageViews, each loading the URL plus "_zoom_480.jpg" with a
 * placeholder. URLs are added through addItem or addList, and both refresh the gallery.
 */
package com.sellelia.ehui.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui.views.WebImageView;
import com.sellelia.ehui_education.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来显示会议的图片
 */
public class GalleryAdapter extends BaseAdapter {
	private ArrayList<String> list;
	private Context mContext;
	int mGalleryItemBackground;

	/**
	 * 构造函数
	 * 
	 * @param context：关联的Activity
	 */
	public GalleryAdapter(Context context) {
		mContext = context;
		list = new ArrayList<String>();
		// Reads the first attribute of the Gallery1 styleable, using 0 if it is absent, and
		// recycles the TypedArray at once as required.
		TypedArray typeArray = context.obtainStyledAttributes(R.styleable.Gallery1);
		mGalleryItemBackground = typeArray.getResourceId(0, 0);
		typeArray.recycle();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call builds a new image view.
		WebImageView i = new WebImageView(mContext);
		
		i.setImageWithURL(mContext
				, list.get(position) + "_zoom_480.jpg"
				, R.drawable.hor_big_img);
		i.setAdjustViewBounds(true);
		Gallery.LayoutParams lp;
		// When Utils.getDisplayMetrics returns 3, the item fills the width with a fixed height of
		// 420 px and a background; any other value wraps content.
		if(3 == Utils.getDisplayMetrics(mContext))
		{
			lp = new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT
					, 420); 
			i.setBackgroundResource(R.drawable.imageview_bg);
		}
		else{
			lp = new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT);
		}
		i.setLayoutParams(lp);

		return i;
	}
	
	/**
	 * Each add notifies the gallery so the new image shows.
	 */
	public void addItem(String url)
	{
		list.add(url);
		notifyDataSetChanged();
	}
	
	public void addList(List<String> urls)
	{
		list.addAll(urls);
		notifyDataSetChanged();
	}
}
