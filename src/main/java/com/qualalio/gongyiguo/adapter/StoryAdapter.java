/*
 * Fills one list row per Story from the passed list, reusing inflated rows through a StoryHolder
 * kept as the view's tag. The constructor installs a compress listener on the shared BaseApp image
 * cache, sizing samples from a 200 dp thumbnail. getView then cuts the begin time down to month
 * and day, sets the text fields and asks that cache to put the title image into the row's
 * ImageView. The holder and story fields are overwritten on every getView call and only hold the
 * last row bound.
 */
package com.qualalio.gongyiguo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.service.impl.ImageCache;

import com.qualalio.gongyiguo.base.BaseApp;
import com.qualalio.gongyiguo.base.BaseListAdapter;
import com.qualalio.gongyiguo.base.BaseUi;
import com.qualalio.gongyiguo.model.Story;
import com.qualalio.gongyiguo.util.BitmapFileStore;
import com.qualalio.gongyiguo.util.HtmlUtil;
import com.qualalio.qianyan.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class StoryAdapter extends BaseListAdapter{
	
	private BaseUi activity;
	private LayoutInflater inflater;
	private ArrayList stories;
	Story story;
	StoryHolder holder;
	private ImageCache imageCache;
	int thumbSize;
	int listItemSize;
	public StoryAdapter(BaseUi activity,ArrayList stories){
		this.activity = activity;
		this.inflater=LayoutInflater.from(this.activity);
		this.stories= stories;
		imageCache = BaseApp.imageCache;
		
		// 200 dp converted to pixels for this context; listItemSize takes the same value, so both
		// sizes given to calculateSampleSize are equal.
		thumbSize = BitmapFileStore.dpToPx(inflater.getContext(), 200.0F);
		listItemSize = thumbSize;
		imageCache.setCompressListener(new ImageCache.CompressListener() {
			@Override
			public int getCompressSize(String url) {
				// Reads listItemSize and thumbSize when the cache calls it, not when the listener
				// is created.
				return BitmapFileStore.calculateSampleSize(url,listItemSize,thumbSize);
			}
		});
		
	}
	
	@Override
	public int getCount() {
		return this.stories.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the Story; the item itself lives in stories.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		
		// A null convertView means there is no row to recycle: inflate one, look up its views once
		// and keep them in the tag so reuse skips findViewById.
		if (convertView==null)
		{
			convertView= this.inflater.inflate(R.layout.tpl_list_act, null);
			
			holder=new StoryHolder(this);
			holder.faceView=(ImageView) convertView.findViewById(R.id.app_story_image);
			holder.titleView=(TextView) convertView.findViewById(R.id.app_story_title);
			holder.nameView=(TextView) convertView.findViewById(R.id.app_story_author);
			holder.timeView=(TextView)convertView.findViewById(R.id.app_story_time);
			holder.addressView=(TextView) convertView.findViewById(R.id.app_story_address);
			holder.memberView=(TextView) convertView.findViewById(R.id.app_story_mujuankuan);
			
			convertView.setTag(holder);
		} else
		{
			holder= (StoryHolder)convertView.getTag();
		}
		
		story= (Story)this.stories.get(position);

		// show the begin time as month-day
		String beginTime = story.getBeginTime();
		// Parses the stored begin-time text and rewrites it with only the two-digit month and day.
		SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		SimpleDateFormat  tFormat = new SimpleDateFormat("MM-dd");
		Date date = null;
		try {
			date = sFormat.parse(beginTime);
			holder.timeView.setText(tFormat.format(date));
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		
		holder.titleView.setText(HtmlUtil.fromHtml(story.getTitle()));
		holder.nameView.setText(story.getLongName());
		holder.addressView.setText(story.getAddress());
		// A member count of 12 shows as 会员12人.
		holder.memberView.setText("会员"+story.getMemberCount()+"人");
		
		String imageUrl = story.getTitleImage();
		// The cache sets the image on faceView itself; its returned flag is ignored here, while
		// the study and subject adapters clear the image on false.
		imageCache.get(imageUrl,holder.faceView);
		
		return convertView;
	}	
		
}
