/*
 * Fills a grid or list with face icons. Face.faceNames gives the order and count, and the
 * name-to-drawable map from Face.getfaces supplies each image. Items and ids are just positions.
 */
package com.sellelia.ehui.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sellelia.ehui.beans.Face;
import com.sellelia.ehui_education.R;

import java.util.HashMap;

public class FaceAdapter extends BaseAdapter{

	private Context context;
	
	private HashMap<String, Integer> faces;
	
	
	
	public FaceAdapter(Context context)
	{
		this.context = context;
		// Loaded once per adapter; getView looks up each face name in this map to find its
		// drawable resource id.
		faces = Face.getfaces(context);
	}
	/**
	 * 得到表情个数
	 */
	@Override
	public int getCount() {
		// A null names array gives zero items instead of an exception.
		return Face.faceNames == null ? 0 : Face.faceNames.length;
	}
	
	/**
	 * 返回表情item的位置
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}
	/**
	 * 表情item的ID
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if (convertView == null)
		{
			convertView = View.inflate(context, R.layout.face_item, null);
			viewHolder = new ViewHolder();
			// Each inflated row is looked up once and its ImageView cached in the tag.
			viewHolder.face = (ImageView)convertView.findViewById(R.id.imageview_iv);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		//如果在已有的符号集中取到了改组匹配的图片，设置相应的图片
		if (faces.containsKey(Face.faceNames[position]))
		{
			// The bitmap is decoded from resources on every bind; names missing from the map leave
			// the view's current image.
			viewHolder.face.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), faces.get(Face.faceNames[position])));
		}
	
		return convertView;
	}
	static class ViewHolder
	{
		ImageView face;	
	}

}
