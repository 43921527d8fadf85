/*
 * Binds Notice objects to list rows and handles taps on a row's face and name. getView inflates a
 * row once, keeps its NoticeItemHolder in the row's tag and records the bound position in that
 * holder on every bind. onClick walks from the tapped view back to that tag to find the notice.
 * The holder being filled is kept in the shared field currentHolder, which applyLevelColor reads.
 * Face and picture images come from one static cache shared by all instances.
 */
package com.qualalio.gongyiguo.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.util.CacheManager;

import com.qualalio.gongyiguo.base.BaseListAdapter;
import com.qualalio.gongyiguo.model.Customer;
import com.qualalio.gongyiguo.model.Notice;
import com.qualalio.gongyiguo.ui.UiUser;
import com.qualalio.gongyiguo.util.HtmlUtil;
import com.qualalio.gongyiguo.util.TimeUtil;
import com.qualalio.qianyan.R;

import java.util.ArrayList;

public class NoticeListAdapter extends BaseListAdapter implements View.OnClickListener {

	private Context context;
	private LayoutInflater inflater;
	
	private ArrayList notices;
	
	private String sourceName;
	
	private ListView listView;
	
	private String tag = "NoticeList";
	
	public static final ImageCache imageCache = CacheManager.getImageCache();

	public NoticeListAdapter(Context context, String sourceName, ArrayList notices) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.notices = notices;
		this.sourceName = sourceName;
		
	} 
	
	@Override
	public boolean areAllItemsEnabled() {

		return false;
	}

	@Override
	public int getCount() {
		
		return this.notices.size();
	}
	
	@Override
	public Object getItem(int position) {
		
		return this.notices.get(position);

	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		
	    // Every position reports type 1, so getView takes the notice item branch for each row.
	    return 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

	    if (getItemViewType(position) == 0) {

	        if (convertView == null) {
	            
	        	convertView = inflater.inflate(R.layout.listview_header_class, null);

	        	headerHolder = new NoticeHeaderHolder(this);
	        	headerHolder.titleView = (TextView) convertView.findViewById(R.id.title);

	        	listView = (ListView) parent;

	            convertView.setTag(headerHolder);
	        }
	        else {
	        	headerHolder = (NoticeHeaderHolder) convertView.getTag();
	        }
	        
			this.currentNotice = (Notice)notices.get(position);
			String ts = TimeUtil.toRelativeTime(currentNotice.getUptime());
			headerHolder.titleView.setText(ts + "    " + currentNotice.getTitle());
	    	
	    } else {

	        if (convertView == null) {

	        	convertView = inflater.inflate(R.layout.tpl_list_notice2, null);

	        	currentHolder = new NoticeItemHolder(this);
	        	currentHolder.faceView = (ImageView) convertView.findViewById(R.id.user_face);
	        	currentHolder.imageView = (ImageView) convertView.findViewById(R.id.user_image);
	        	currentHolder.nameView = (TextView) convertView.findViewById(R.id.user_name);
	        	currentHolder.titleView = (TextView) convertView.findViewById(R.id.user_title);
	        	currentHolder.levelView = (TextView) convertView.findViewById(R.id.user_level);
	        	currentHolder.messageView = (TextView) convertView.findViewById(R.id.user_message);

	        	// This cast requires the adapter to be attached to a ListView.
	        	listView = (ListView) parent;
	        	
	            convertView.setTag(currentHolder);
	        }
	        else {
	        	currentHolder = (NoticeItemHolder) convertView.getTag();
	        }

        	// The position is stored on every bind, not only on inflation, because a recycled row
        	// now stands for a different position that onClick must read.
        	currentHolder.position = position;
        	
        	// The adapter itself is the single listener for both face and name, and onClick tells
        	// them apart by view id.
        	currentHolder.faceView.setOnClickListener(this);
        	currentHolder.nameView.setOnClickListener(this);

			this.currentNotice = (Notice)notices.get(position);
			// The title reads as the relative time, then four spaces, then the notice title.
			String ts = TimeUtil.toRelativeTime(currentNotice.getUptime());
			currentHolder.titleView.setText(ts + "    " + currentNotice.getTitle());

			currentHolder.messageView.setText(HtmlUtil.fromHtml(currentNotice.getMessage()));
			
			currentHolder.levelView.setText((Customer.getLevelName(currentNotice.getLevel())));
			// applyLevelColor colors currentHolder, so it must run after currentHolder has been
			// set for this row.
			applyLevelColor(currentNotice.getLevel());
			currentHolder.nameView.setText(currentNotice.getName());

			String face = currentNotice.getFace();
			// A face string of 8 characters or fewer counts as absent: the view is hidden and
			// tagged "NA". A longer string is looked up in the shared cache with the view tagged
			// by that string.
			if (null != face && face.length() > 8) {
	    		currentHolder.faceView.setTag(face);
	    		currentHolder.faceView.setVisibility(View.VISIBLE);
				// When the cache has no image yet, the drawable is cleared so a recycled row does
				// not keep the previous notice's face.
				if (!imageCache.get(face, currentHolder.faceView)) {
					// not in cache
					currentHolder.faceView.setImageDrawable(null);
				}
	    		currentHolder.faceView.setTag(face);
			} else {
				currentHolder.faceView.setTag("NA");
				currentHolder.faceView.setVisibility(View.GONE);
			}

			String image = currentNotice.getImage();
			// The notice picture follows the same rule and is shown only when its string is longer
			// than 8 characters.
			if (null != image && image.length() > 8) {
	    		currentHolder.imageView.setTag(image);
	    		currentHolder.imageView.setVisibility(View.VISIBLE);
				if (!imageCache.get(image, currentHolder.imageView)) {
					// not in cache
					currentHolder.imageView.setImageDrawable(null);
				}
	    		currentHolder.imageView.setTag(image);
			} else {
				currentHolder.imageView.setTag("NA");
				currentHolder.imageView.setVisibility(View.GONE);
			}
			
	    }
	    
	    return convertView;
	}

	@Override
	public int getViewTypeCount() {
	    return 2;
	}

	@Override
	public boolean isEnabled(int position) {
		
		return true;
	}
	
	public void applyLevelColor(String level) {

		// Customer.getLevelColor gives a color resource id, which is resolved here to a color
		// value for the level background.
		this.currentHolder.levelView.setBackgroundColor(context.getResources().getColor(Customer.getLevelColor(level)));

	}
	
	Notice currentNotice;
	NoticeItemHolder currentHolder;
	NoticeHeaderHolder headerHolder;
	
	@Override
	public void onClick(View lv) {// 列表项中头像、名字的点击处理
		// The tapped view must sit two levels below the row root whose tag holds the
		// NoticeItemHolder. With any other nesting, the cast fails or reads the wrong tag.
		View ll = (View) lv.getParent().getParent();
    	// This call also overwrites the shared currentHolder with the tapped row's holder.
    	currentHolder = (NoticeItemHolder) ll.getTag();
    	int position = currentHolder.position; 

		Log.d(tag, "onClick pos = " + position);
    	
    	Bundle params = new Bundle();
    	Notice notice = (Notice)notices.get(position);
    	
    	switch(lv.getId()) {
    	  case R.id.user_face:
	    	// The author must be a decimal integer string, since Integer.valueOf throws
	    	// NumberFormatException otherwise. It is passed to UiUser as an int extra.
	    	params.putInt("customer", Integer.valueOf(notice.getAuthor()));
	    	Intent intent = new Intent(context, UiUser.class);
	    	intent.setAction("com.qualalio.gongyiguo.PREVIEWUSER");
	    	intent.putExtras(params);
	    	context.startActivity(intent);
	    	break;
    	  case R.id.user_name:

	    	break;
    	}
    	
	}

}
