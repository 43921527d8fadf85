/*
 * Shows a list of image path strings as thumbnails. Each getView call builds a new 100x100
 * ImageView with 10-pixel padding and FIT_CENTER scaling. It then sets that view's bitmap from
 * ImageLoader.loadImage for the path at that position. The convertView passed in is not reused.
 */
package com.qualalio.gongyiguo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.qualalio.gongyiguo.util.ImageLoader;

import java.util.List;

public class ImageListAdapter extends BaseAdapter {

	private Context context;
	
	private List items;
	
	public ImageListAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the path, so a caller must index into the list to get
		// the item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ImageView img = new ImageView(this.context);
		
		// 设置图片模式
		img.setLayoutParams(new AbsListView.LayoutParams(100, 100));
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		img.setPadding(10, 10, 10, 10);
		
		// Every item must be a String, because each one is cast to String here.
		String path = (String)items.get(position);
		Bitmap bmp = ImageLoader.loadImage(context, path);
		img.setImageBitmap(bmp);
		
		return img;
	}

}
